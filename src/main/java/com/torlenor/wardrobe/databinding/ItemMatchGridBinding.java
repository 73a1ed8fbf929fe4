/*
 * Gives typed access to the item_match_grid layout, a ConstraintLayout root holding a CardView, an
 * image and a ProgressBar. inflate builds the tree, and bind finds card_view, iv_match_image and
 * progress_image in that order. It returns a binding only when all three exist.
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

public final class ItemMatchGridBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Located by searching below the root, so the card is a descendant of the ConstraintLayout
   * rather than the root itself.
   */
  @NonNull
  public final CardView cardView;

  @NonNull
  public final ImageView ivMatchImage;

  @NonNull
  public final ProgressBar progressImage;

  private ItemMatchGridBinding(@NonNull ConstraintLayout rootView, @NonNull CardView cardView,
      @NonNull ImageView ivMatchImage, @NonNull ProgressBar progressImage) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.ivMatchImage = ivMatchImage;
    this.progressImage = progressImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMatchGridBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMatchGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the returned view is the new root that bind expects.
    View root = inflater.inflate(R.layout.item_match_grid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMatchGridBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks with id left at the missing view. For example, an absent
    // progress_image leaves id equal to R.id.progress_image after the other two were found.
    missingId: {
      id = R.id.card_view;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.iv_match_image;
      ImageView ivMatchImage = ViewBindings.findChildViewById(rootView, id);
      if (ivMatchImage == null) {
        break missingId;
      }

      id = R.id.progress_image;
      ProgressBar progressImage = ViewBindings.findChildViewById(rootView, id);
      if (progressImage == null) {
        break missingId;
      }

      // The root cast comes last, so a root that is not a ConstraintLayout throws
      // ClassCastException only once every child has been found.
      return new ItemMatchGridBinding((ConstraintLayout) rootView, cardView, ivMatchImage,
          progressImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
