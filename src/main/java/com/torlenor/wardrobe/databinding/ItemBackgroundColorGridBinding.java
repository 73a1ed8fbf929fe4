/*
 * Binds the two child views of the item_background_color_grid layout, which has a FrameLayout root
 * and no text label. Either inflate overload inflates the layout and calls bind. bind finds
 * iv_selected, then view_color_circle, and throws a NullPointerException naming the first one
 * missing, so no field of a returned binding is null.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

public final class ItemBackgroundColorGridBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivSelected;

  /**
   * Bound as a plain View, so the view under view_color_circle may be of any view class.
   */
  @NonNull
  public final View viewColorCircle;

  /**
   * Private, so a binding exists only after bind has found both views.
   */
  private ItemBackgroundColorGridBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView ivSelected, @NonNull View viewColorCircle) {
    this.rootView = rootView;
    this.ivSelected = ivSelected;
    this.viewColorCircle = viewColorCircle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBackgroundColorGridBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBackgroundColorGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies only layout params for the root; a true attachToParent calls addView on
    // it, so it must then be non-null.
    View root = inflater.inflate(R.layout.item_background_color_grid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBackgroundColorGridBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // iv_selected is checked first, so when both ids are absent it is the one reported.
      id = R.id.iv_selected;
      ImageView ivSelected = ViewBindings.findChildViewById(rootView, id);
      if (ivSelected == null) {
        break missingId;
      }

      id = R.id.view_color_circle;
      View viewColorCircle = ViewBindings.findChildViewById(rootView, id);
      if (viewColorCircle == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a FrameLayout.
      return new ItemBackgroundColorGridBinding((FrameLayout) rootView, ivSelected,
          viewColorCircle);
    }
    // Turns the failed integer id into its resource name so the exception message says which view
    // is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
