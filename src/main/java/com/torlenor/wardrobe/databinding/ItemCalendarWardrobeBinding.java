/*
 * Inflates the item_calendar_wardrobe layout, or wraps an existing view, and exposes the card,
 * several image views, an overlay and a badge text view as typed fields. Unlike the other item
 * bindings here, this layout's IDs are camelCase, so they are used as they stand. Both inflate
 * overloads end in bind. bind checks each required child and throws with the name of the first
 * missing one.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

public final class ItemCalendarWardrobeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The card is a child found by ID, distinct from the ConstraintLayout root, so its absence is
   * caught in bind.
   */
  @NonNull
  public final CardView cardContainer;

  @NonNull
  public final ImageView ivDragHandle;

  @NonNull
  public final ImageView ivPlaceholder;

  @NonNull
  public final ImageView ivSelection;

  @NonNull
  public final ImageView ivWardrobeImage;

  /**
   * Typed as a plain View, so any view class with the ID overlay passes the lookup.
   */
  @NonNull
  public final View overlay;

  @NonNull
  public final TextView tvCoverBadge;

  private ItemCalendarWardrobeBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView cardContainer, @NonNull ImageView ivDragHandle,
      @NonNull ImageView ivPlaceholder, @NonNull ImageView ivSelection,
      @NonNull ImageView ivWardrobeImage, @NonNull View overlay, @NonNull TextView tvCoverBadge) {
    this.rootView = rootView;
    this.cardContainer = cardContainer;
    this.ivDragHandle = ivDragHandle;
    this.ivPlaceholder = ivPlaceholder;
    this.ivSelection = ivSelection;
    this.ivWardrobeImage = ivWardrobeImage;
    this.overlay = overlay;
    this.tvCoverBadge = tvCoverBadge;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCalendarWardrobeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCalendarWardrobeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the binding wraps this item's root. Attaching is done
    // explicitly and needs a non-null parent.
    View root = inflater.inflate(R.layout.item_calendar_wardrobe, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCalendarWardrobeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups go in a fixed order; the first null breaks out with that ID kept in id for the
    // message.
    missingId: {
      id = R.id.cardContainer;
      CardView cardContainer = ViewBindings.findChildViewById(rootView, id);
      if (cardContainer == null) {
        break missingId;
      }

      id = R.id.ivDragHandle;
      ImageView ivDragHandle = ViewBindings.findChildViewById(rootView, id);
      if (ivDragHandle == null) {
        break missingId;
      }

      id = R.id.ivPlaceholder;
      ImageView ivPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (ivPlaceholder == null) {
        break missingId;
      }

      id = R.id.ivSelection;
      ImageView ivSelection = ViewBindings.findChildViewById(rootView, id);
      if (ivSelection == null) {
        break missingId;
      }

      id = R.id.ivWardrobeImage;
      ImageView ivWardrobeImage = ViewBindings.findChildViewById(rootView, id);
      if (ivWardrobeImage == null) {
        break missingId;
      }

      id = R.id.overlay;
      View overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      id = R.id.tvCoverBadge;
      TextView tvCoverBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvCoverBadge == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a ConstraintLayout.
      return new ItemCalendarWardrobeBinding((ConstraintLayout) rootView, cardContainer, ivDragHandle,
          ivPlaceholder, ivSelection, ivWardrobeImage, overlay, tvCoverBadge);
    }
    // The resource name gives a readable ID in the error. Resources.NotFoundException is thrown
    // instead if the ID has no name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
