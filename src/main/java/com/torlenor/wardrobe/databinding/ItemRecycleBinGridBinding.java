/*
 * Binds the item_recycle_bin_grid layout, a ConstraintLayout cell holding a CardView, an item
 * image, a selection icon and a ProgressBar. The inflate overloads build the cell and pass its
 * root to bind. bind resolves the four children in order and throws, naming the first missing one,
 * so every field of a returned binding is set.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

public final class ItemRecycleBinGridBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * getRoot returns the ConstraintLayout, not this card; the card is found under the root by its
   * own card_view id.
   */
  @NonNull
  public final CardView cardView;

  @NonNull
  public final ImageView ivItemImage;

  @NonNull
  public final ImageView ivSelectionIcon;

  @NonNull
  public final ProgressBar progressImage;

  private ItemRecycleBinGridBinding(@NonNull ConstraintLayout rootView, @NonNull CardView cardView,
      @NonNull ImageView ivItemImage, @NonNull ImageView ivSelectionIcon,
      @NonNull ProgressBar progressImage) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.ivItemImage = ivItemImage;
    this.ivSelectionIcon = ivSelectionIcon;
    this.progressImage = progressImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRecycleBinGridBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for callers without a parent: no layout params come from a container, and the view
    // is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRecycleBinGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so the return value is the ConstraintLayout root that bind casts;
    // attachment, if requested, follows through addView.
    View root = inflater.inflate(R.layout.item_recycle_bin_grid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRecycleBinGridBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The checks run in the order card_view, iv_item_image, iv_selection_icon, progress_image, and
    // id is assigned before each one. A break therefore leaves id on the first failure, for
    // example progress_image when only the bar is missing.
    missingId: {
      id = R.id.card_view;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.iv_item_image;
      ImageView ivItemImage = ViewBindings.findChildViewById(rootView, id);
      if (ivItemImage == null) {
        break missingId;
      }

      id = R.id.iv_selection_icon;
      ImageView ivSelectionIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivSelectionIcon == null) {
        break missingId;
      }

      id = R.id.progress_image;
      ProgressBar progressImage = ViewBindings.findChildViewById(rootView, id);
      if (progressImage == null) {
        break missingId;
      }

      return new ItemRecycleBinGridBinding((ConstraintLayout) rootView, cardView, ivItemImage,
          ivSelectionIcon, progressImage);
    }
    // Turns the failing int id into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
