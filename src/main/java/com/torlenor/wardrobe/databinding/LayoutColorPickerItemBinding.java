/*
 * Binds one row of the color picker list: a color circle, the color's name and a selection-state
 * icon in a LinearLayout root. inflate builds the row, optionally adds it to a parent, and passes
 * it to bind, which checks the three children and builds the binding only when all exist;
 * otherwise it throws naming the first missing id.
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

/**
 * Fields are final and public, so a caller reads them directly and cannot repoint them to other
 * views.
 */
public final class LayoutColorPickerItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivSelectionState;

  @NonNull
  public final TextView tvColorName;

  @NonNull
  public final View viewColorCircle;

  private LayoutColorPickerItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivSelectionState, @NonNull TextView tvColorName,
      @NonNull View viewColorCircle) {
    this.rootView = rootView;
    this.ivSelectionState = ivSelectionState;
    this.tvColorName = tvColorName;
    this.viewColorCircle = viewColorCircle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutColorPickerItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutColorPickerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here; adding the row is left to the flag below
    // or, when false, to the caller.
    View root = inflater.inflate(R.layout.layout_color_picker_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutColorPickerItemBinding bind(@NonNull View rootView) {
    int id;
    // Order is iv_selection_state, tv_color_name, view_color_circle; if both the name and the
    // circle are missing, only tv_color_name is reported.
    missingId: {
      id = R.id.iv_selection_state;
      ImageView ivSelectionState = ViewBindings.findChildViewById(rootView, id);
      if (ivSelectionState == null) {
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

      // A root that is not a LinearLayout makes this cast throw ClassCastException after all
      // children were found.
      return new LayoutColorPickerItemBinding((LinearLayout) rootView, ivSelectionState, tvColorName,
          viewColorCircle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
