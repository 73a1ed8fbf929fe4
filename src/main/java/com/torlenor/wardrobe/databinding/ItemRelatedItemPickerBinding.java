/*
 * Binds the item_related_item_picker layout to typed fields: a MaterialCardView with an item
 * image, a name, a selected icon and a plain View overlay. Either inflate overload creates the
 * card and hands it to bind. bind finds all four children in order and throws with the name of the
 * first missing id; otherwise it returns a binding whose getRoot is the card.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.torlenor.wardrobe.R;

public final class ItemRelatedItemPickerBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageView ivItemImage;

  @NonNull
  public final ImageView ivSelectedIcon;

  @NonNull
  public final TextView tvItemName;

  /**
   * Typed only as View, so any widget with the v_selected_overlay id is accepted; through this
   * field, callers reach only generic View properties such as visibility or alpha without a cast.
   */
  @NonNull
  public final View vSelectedOverlay;

  private ItemRelatedItemPickerBinding(@NonNull MaterialCardView rootView,
      @NonNull ImageView ivItemImage, @NonNull ImageView ivSelectedIcon,
      @NonNull TextView tvItemName, @NonNull View vSelectedOverlay) {
    this.rootView = rootView;
    this.ivItemImage = ivItemImage;
    this.ivSelectedIcon = ivSelectedIcon;
    this.tvItemName = tvItemName;
    this.vSelectedOverlay = vSelectedOverlay;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRelatedItemPickerBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRelatedItemPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so inflate returns the card itself, which bind casts; the addView
    // below does the attaching.
    View root = inflater.inflate(R.layout.item_related_item_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRelatedItemPickerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup, so a break leaves it on the missing view; a card lacking
    // tv_item_name stops there, and v_selected_overlay is never checked.
    missingId: {
      id = R.id.iv_item_image;
      ImageView ivItemImage = ViewBindings.findChildViewById(rootView, id);
      if (ivItemImage == null) {
        break missingId;
      }

      id = R.id.iv_selected_icon;
      ImageView ivSelectedIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivSelectedIcon == null) {
        break missingId;
      }

      id = R.id.tv_item_name;
      TextView tvItemName = ViewBindings.findChildViewById(rootView, id);
      if (tvItemName == null) {
        break missingId;
      }

      id = R.id.v_selected_overlay;
      View vSelectedOverlay = ViewBindings.findChildViewById(rootView, id);
      if (vSelectedOverlay == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root passed to bind is not a MaterialCardView.
      return new ItemRelatedItemPickerBinding((MaterialCardView) rootView, ivItemImage,
          ivSelectedIcon, tvItemName, vSelectedOverlay);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
