/*
 * Binds the item_inspiration_overview_grid layout: a CardView holding an image, a selection icon
 * and a selection overlay view. inflate builds the layout and passes the root to bind. bind
 * resolves the three children in order (image, selection icon, overlay) and fails at the first
 * missing one with a message naming its ID. The bound references are final and fixed for the life
 * of the binding.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

public final class ItemInspirationOverviewGridBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView ivImage;

  @NonNull
  public final ImageView ivSelection;

  /**
   * Typed as plain View, so any view class at this ID satisfies the lookup.
   */
  @NonNull
  public final View viewSelectionOverlay;

  /**
   * Only bind calls this, after all three lookups have returned non-null views.
   */
  private ItemInspirationOverviewGridBinding(@NonNull CardView rootView, @NonNull ImageView ivImage,
      @NonNull ImageView ivSelection, @NonNull View viewSelectionOverlay) {
    this.rootView = rootView;
    this.ivImage = ivImage;
    this.ivSelection = ivSelection;
    this.viewSelectionOverlay = viewSelectionOverlay;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemInspirationOverviewGridBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the card has no container layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemInspirationOverviewGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, so it always returns the CardView itself, which bind
    // needs as its root.
    View root = inflater.inflate(R.layout.item_inspiration_overview_grid, parent, false);
    if (attachToParent) {
      // Requires parent to be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemInspirationOverviewGridBinding bind(@NonNull View rootView) {
    // id records the ID being looked up, so after a break it still names the view that was not
    // found.
    int id;
    missingId: {
      id = R.id.iv_image;
      ImageView ivImage = ViewBindings.findChildViewById(rootView, id);
      if (ivImage == null) {
        break missingId;
      }

      id = R.id.iv_selection;
      ImageView ivSelection = ViewBindings.findChildViewById(rootView, id);
      if (ivSelection == null) {
        break missingId;
      }

      id = R.id.view_selection_overlay;
      View viewSelectionOverlay = ViewBindings.findChildViewById(rootView, id);
      if (viewSelectionOverlay == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a CardView, even after all three
      // children were found.
      return new ItemInspirationOverviewGridBinding((CardView) rootView, ivImage, ivSelection,
          viewSelectionOverlay);
    }
    // For example, if only view_selection_overlay is missing, the image and icon lookups succeed,
    // id ends as R.id.view_selection_overlay, and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
