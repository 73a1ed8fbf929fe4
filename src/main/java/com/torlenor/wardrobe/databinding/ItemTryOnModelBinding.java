/*
 * Binds the item_try_on_model layout, whose FrameLayout root is also the model card, and exposes
 * the model image and the selected label. Both inflate overloads end in bind. bind looks up the
 * image and the label by id but takes the card straight from the root. The private constructor is
 * reached only after both looked-up children are found.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

public final class ItemTryOnModelBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivModel;

  /**
   * Refers to the same object as rootView, since the card is the layout's root.
   */
  @NonNull
  public final FrameLayout modelCard;

  @NonNull
  public final TextView tvSelected;

  private ItemTryOnModelBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivModel,
      @NonNull FrameLayout modelCard, @NonNull TextView tvSelected) {
    this.rootView = rootView;
    this.ivModel = ivModel;
    this.modelCard = modelCard;
    this.tvSelected = tvSelected;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTryOnModelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTryOnModelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_try_on_model, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTryOnModelBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    missingId: {
      id = R.id.iv_model;
      ImageView ivModel = ViewBindings.findChildViewById(rootView, id);
      if (ivModel == null) {
        break missingId;
      }

      // The card is the root itself, so it is obtained by cast and needs no lookup or missing
      // check. id keeps the value R.id.iv_model across this step.
      FrameLayout modelCard = (FrameLayout) rootView;

      id = R.id.tv_selected;
      TextView tvSelected = ViewBindings.findChildViewById(rootView, id);
      if (tvSelected == null) {
        break missingId;
      }

      // rootView is cast a second time for the root field; it and modelCard end up as the same
      // view.
      return new ItemTryOnModelBinding((FrameLayout) rootView, ivModel, modelCard, tvSelected);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
