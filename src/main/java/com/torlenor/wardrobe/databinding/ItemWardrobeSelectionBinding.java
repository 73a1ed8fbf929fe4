/*
 * Binds the item_wardrobe_selection layout, a ConstraintLayout holding a card view, a placeholder
 * image, a selection icon, the wardrobe image and a display-property text. Both inflate overloads
 * produce the root and hand it to bind. bind resolves the five children in that order and only
 * then calls the private constructor, so all public fields are set and non-null. The ids here use
 * camel case, so each R.id name matches its field name exactly.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

public final class ItemWardrobeSelectionBinding implements ViewBinding {
  /**
   * Typed as ConstraintLayout, so getRoot returns that type without a cast at call sites.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final ImageView ivPlaceholder;

  @NonNull
  public final ImageView ivSelectionIcon;

  @NonNull
  public final ImageView ivWardrobeImage;

  @NonNull
  public final TextView tvDisplayProperty;

  private ItemWardrobeSelectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView cardView, @NonNull ImageView ivPlaceholder,
      @NonNull ImageView ivSelectionIcon, @NonNull ImageView ivWardrobeImage,
      @NonNull TextView tvDisplayProperty) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.ivPlaceholder = ivPlaceholder;
    this.ivSelectionIcon = ivSelectionIcon;
    this.ivWardrobeImage = ivWardrobeImage;
    this.tvDisplayProperty = tvDisplayProperty;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWardrobeSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's own layout_* attributes are not turned into layout params
    // until a container is involved.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemWardrobeSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_wardrobe_selection, parent, false);
    // The row is added before bind runs, so if a child is missing the exception is thrown while
    // the row is already inside parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWardrobeSelectionBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    missingId: {
      id = R.id.cardView;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      // ivPlaceholder and ivWardrobeImage are separate views looked up by separate ids, and each
      // must exist under the root.
      id = R.id.ivPlaceholder;
      ImageView ivPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (ivPlaceholder == null) {
        break missingId;
      }

      id = R.id.ivSelectionIcon;
      ImageView ivSelectionIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivSelectionIcon == null) {
        break missingId;
      }

      id = R.id.ivWardrobeImage;
      ImageView ivWardrobeImage = ViewBindings.findChildViewById(rootView, id);
      if (ivWardrobeImage == null) {
        break missingId;
      }

      id = R.id.tvDisplayProperty;
      TextView tvDisplayProperty = ViewBindings.findChildViewById(rootView, id);
      if (tvDisplayProperty == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; any other type throws ClassCastException here after
      // all five lookups have succeeded.
      return new ItemWardrobeSelectionBinding((ConstraintLayout) rootView, cardView, ivPlaceholder,
          ivSelectionIcon, ivWardrobeImage, tvDisplayProperty);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
