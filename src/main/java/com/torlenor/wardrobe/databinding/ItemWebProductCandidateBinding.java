/*
 * Binds the item_web_product_candidate layout, a MaterialCardView that is also exposed as
 * candidateContainer, holding the product image, a selection indicator and a selection overlay.
 * Both inflate overloads end in bind. bind takes the container directly from the root and then
 * looks up the three children, throwing for the first one that is absent.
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

import com.google.android.material.card.MaterialCardView;
import com.torlenor.wardrobe.R;

public final class ItemWebProductCandidateBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * Same object as rootView, set from the root in bind.
   */
  @NonNull
  public final MaterialCardView candidateContainer;

  @NonNull
  public final ImageView image;

  @NonNull
  public final ImageView selectionIndicator;

  @NonNull
  public final View selectionOverlay;

  private ItemWebProductCandidateBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialCardView candidateContainer, @NonNull ImageView image,
      @NonNull ImageView selectionIndicator, @NonNull View selectionOverlay) {
    this.rootView = rootView;
    this.candidateContainer = candidateContainer;
    this.image = image;
    this.selectionIndicator = selectionIndicator;
    this.selectionOverlay = selectionOverlay;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWebProductCandidateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemWebProductCandidateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_web_product_candidate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWebProductCandidateBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    missingId: {
      // Taken by casting the root before any id is assigned, so it needs no missing check. A root
      // that is not a MaterialCardView fails here with a ClassCastException.
      MaterialCardView candidateContainer = (MaterialCardView) rootView;

      // From here each id is set before its lookup. With image present but selection_indicator
      // absent, id holds R.id.selection_indicator at the break, and that name is reported.
      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.selection_indicator;
      ImageView selectionIndicator = ViewBindings.findChildViewById(rootView, id);
      if (selectionIndicator == null) {
        break missingId;
      }

      id = R.id.selection_overlay;
      View selectionOverlay = ViewBindings.findChildViewById(rootView, id);
      if (selectionOverlay == null) {
        break missingId;
      }

      // The root field and candidateContainer both receive this one card view.
      return new ItemWebProductCandidateBinding((MaterialCardView) rootView, candidateContainer,
          image, selectionIndicator, selectionOverlay);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
