/*
 * Wraps a grid cell layout rooted in a CardView, with an item image, an item name and a mask view.
 * inflate creates the tree and hands it to bind, which resolves the three children in order and
 * builds the holder only when none is missing.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

public final class LayoutItemGridBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView ivItemImage;

  @NonNull
  public final TextView tvItemName;

  /**
   * Typed as plain View, so any widget with id view_mask passes the lookup; callers get no
   * type-specific methods from this field.
   */
  @NonNull
  public final View viewMask;

  private LayoutItemGridBinding(@NonNull CardView rootView, @NonNull ImageView ivItemImage,
      @NonNull TextView tvItemName, @NonNull View viewMask) {
    this.rootView = rootView;
    this.ivItemImage = ivItemImage;
    this.tvItemName = tvItemName;
    this.viewMask = viewMask;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutItemGridBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the card's layout_ attributes are not applied, and a caller that adds
    // it to a list or grid must set layout params itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutItemGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_item_grid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutItemGridBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names it in the error.
    int id;
    missingId: {
      id = R.id.iv_item_image;
      ImageView ivItemImage = ViewBindings.findChildViewById(rootView, id);
      if (ivItemImage == null) {
        break missingId;
      }

      id = R.id.tv_item_name;
      TextView tvItemName = ViewBindings.findChildViewById(rootView, id);
      if (tvItemName == null) {
        break missingId;
      }

      id = R.id.view_mask;
      View viewMask = ViewBindings.findChildViewById(rootView, id);
      if (viewMask == null) {
        break missingId;
      }

      return new LayoutItemGridBinding((CardView) rootView, ivItemImage, tvItemName, viewMask);
    }
    // Reached only through a break, with id holding the failing lookup. For example, id is
    // view_mask when the image and name exist but the mask does not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
