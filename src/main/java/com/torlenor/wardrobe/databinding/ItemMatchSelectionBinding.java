/*
 * Gives typed access to the item_match_selection layout, a ConstraintLayout root with a CardView
 * and three images. inflate builds the tree, and bind finds the card and the images by id. It
 * returns a binding only when all four exist and otherwise throws with the first missing id.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

public final class ItemMatchSelectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final ImageView ivMatchImage;

  @NonNull
  public final ImageView ivPlaceholder;

  @NonNull
  public final ImageView ivSelectionIcon;

  private ItemMatchSelectionBinding(@NonNull ConstraintLayout rootView, @NonNull CardView cardView,
      @NonNull ImageView ivMatchImage, @NonNull ImageView ivPlaceholder,
      @NonNull ImageView ivSelectionIcon) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.ivMatchImage = ivMatchImage;
    this.ivPlaceholder = ivPlaceholder;
    this.ivSelectionIcon = ivSelectionIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMatchSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMatchSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view as the new root that bind casts.
    View root = inflater.inflate(R.layout.item_match_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMatchSelectionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The ids here are the camelCase cardView, ivMatchImage, ivPlaceholder and ivSelectionIcon,
      // unlike the snake_case card_view and iv_match_image used by the match grid binding. The
      // layout must declare these exact names.
      id = R.id.cardView;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.ivMatchImage;
      ImageView ivMatchImage = ViewBindings.findChildViewById(rootView, id);
      if (ivMatchImage == null) {
        break missingId;
      }

      // Each failed search breaks with id set to that view. For example, a missing ivPlaceholder
      // leaves id equal to R.id.ivPlaceholder, and ivSelectionIcon is never searched.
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

      // The root is cast to ConstraintLayout only after the four lookups succeed.
      return new ItemMatchSelectionBinding((ConstraintLayout) rootView, cardView, ivMatchImage,
          ivPlaceholder, ivSelectionIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
