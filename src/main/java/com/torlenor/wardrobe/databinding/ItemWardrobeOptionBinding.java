/*
 * Binds the item_wardrobe_option layout to typed fields: a selection indicator image and a name
 * label under a LinearLayout root. inflate builds the view tree and passes it to bind. bind looks
 * up each child in a fixed order and fails with the first id it cannot find.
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

public final class ItemWardrobeOptionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivSelectionIndicator;

  @NonNull
  public final TextView tvWardrobeName;

  private ItemWardrobeOptionBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivSelectionIndicator, @NonNull TextView tvWardrobeName) {
    this.rootView = rootView;
    this.ivSelectionIndicator = ivSelectionIndicator;
    this.tvWardrobeName = tvWardrobeName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWardrobeOptionBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, LayoutInflater ignores the layout_* attributes on the layout's root
    // element.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemWardrobeOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false, so the parent only supplies layout params. Attaching is
    // done separately by addView, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_wardrobe_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWardrobeOptionBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The indicator is checked before the name. If both views are missing, the exception names
      // iv_selection_indicator.
      id = R.id.iv_selection_indicator;
      ImageView ivSelectionIndicator = ViewBindings.findChildViewById(rootView, id);
      if (ivSelectionIndicator == null) {
        break missingId;
      }

      id = R.id.tv_wardrobe_name;
      TextView tvWardrobeName = ViewBindings.findChildViewById(rootView, id);
      if (tvWardrobeName == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so a root of any other type throws ClassCastException
      // rather than the missing-view error.
      return new ItemWardrobeOptionBinding((LinearLayout) rootView, ivSelectionIndicator,
          tvWardrobeName);
    }
    // Turns the numeric id into its resource name, so the exception message names the view that is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
