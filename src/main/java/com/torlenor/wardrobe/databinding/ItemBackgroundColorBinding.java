/*
 * Binds the three child views of the item_background_color layout, which has a LinearLayout root.
 * Either inflate overload inflates the layout and calls bind. bind looks up iv_selected,
 * tv_color_name and view_color_circle in that order, then builds the binding only if all three
 * exist. Otherwise it throws a NullPointerException naming the first missing resource.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

public final class ItemBackgroundColorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivSelected;

  @NonNull
  public final TextView tvColorName;

  /**
   * Bound as a plain View, so the view under view_color_circle may be of any view class.
   */
  @NonNull
  public final View viewColorCircle;

  /**
   * Private, so every binding comes from bind with all three views found.
   */
  private ItemBackgroundColorBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivSelected,
      @NonNull TextView tvColorName, @NonNull View viewColorCircle) {
    this.rootView = rootView;
    this.ivSelected = ivSelected;
    this.tvColorName = tvColorName;
    this.viewColorCircle = viewColorCircle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBackgroundColorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBackgroundColorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies only layout params for the root while attach stays false; attaching,
    // when requested, happens through addView and requires a non-null parent.
    View root = inflater.inflate(R.layout.item_background_color, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBackgroundColorBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // The lookup order decides the reported id: with iv_selected and view_color_circle both
      // absent, the message names iv_selected.
      id = R.id.iv_selected;
      ImageView ivSelected = ViewBindings.findChildViewById(rootView, id);
      if (ivSelected == null) {
        break missingId;
      }

      id = R.id.tv_color_name;
      TextView tvColorName = ViewBindings.findChildViewById(rootView, id);
      if (tvColorName == null) {
        break missingId;
      }

      id = R.id.view_color_circle;
      View viewColorCircle = ViewBindings.findChildViewById(rootView, id);
      if (viewColorCircle == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a LinearLayout.
      return new ItemBackgroundColorBinding((LinearLayout) rootView, ivSelected, tvColorName,
          viewColorCircle);
    }
    // Reports the full resource name of the failed id, not its integer value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
