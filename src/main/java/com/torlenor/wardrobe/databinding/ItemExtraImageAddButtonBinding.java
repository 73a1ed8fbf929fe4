/*
 * Keeps a direct reference to the single child view of the item_extra_image_add_button layout,
 * whose root is a SquareFrameLayout. Both inflate methods end in bind. bind needs only one lookup,
 * so a single null check on iv_add_icon leads straight to the throw.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;
import com.torlenor.wardrobe.ui.common.widgets.SquareFrameLayout;

public final class ItemExtraImageAddButtonBinding implements ViewBinding {
  @NonNull
  private final SquareFrameLayout rootView;

  @NonNull
  public final ImageView ivAddIcon;

  private ItemExtraImageAddButtonBinding(@NonNull SquareFrameLayout rootView,
      @NonNull ImageView ivAddIcon) {
    this.rootView = rootView;
    this.ivAddIcon = ivAddIcon;
  }

  @Override
  @NonNull
  public SquareFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemExtraImageAddButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemExtraImageAddButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent lends the root its layout params while false keeps the returned view the root.
    // Passing true later needs a non-null parent.
    View root = inflater.inflate(R.layout.item_extra_image_add_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemExtraImageAddButtonBinding bind(@NonNull View rootView) {
    int id = R.id.iv_add_icon;
    ImageView ivAddIcon = ViewBindings.findChildViewById(rootView, id);
    if (ivAddIcon == null) {
      // The message carries the full package:type/entry name from getResourceName.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast throws ClassCastException if the root is not a SquareFrameLayout.
    return new ItemExtraImageAddButtonBinding((SquareFrameLayout) rootView, ivAddIcon);
  }
}
