/*
 * Holds typed references to the views of the item_home_double_card layout, so callers reach each
 * view without searching for it again. Both inflate methods build the layout and pass its root to
 * bind. bind looks up each required view by ID in a fixed order and throws as soon as one is
 * missing, naming that ID. The root is a CardView and is returned both by getRoot and by the
 * cardView field, so the two refer to the same object.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

public final class ItemHomeDoubleCardBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageButton btnWearIncrement;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final ImageView ivItemImage;

  @NonNull
  public final LinearLayout layoutTextContent;

  @NonNull
  public final TextView tvAvgPrice;

  @NonNull
  public final TextView tvDetail;

  @NonNull
  public final TextView tvItemStatusBadge;

  @NonNull
  public final TextView tvRatingBadge;

  /**
   * Private, so bind is the only place that creates an instance, and every instance has passed all
   * of bind's lookups.
   */
  private ItemHomeDoubleCardBinding(@NonNull CardView rootView,
      @NonNull ImageButton btnWearIncrement, @NonNull CardView cardView,
      @NonNull ImageView ivItemImage, @NonNull LinearLayout layoutTextContent,
      @NonNull TextView tvAvgPrice, @NonNull TextView tvDetail, @NonNull TextView tvItemStatusBadge,
      @NonNull TextView tvRatingBadge) {
    this.rootView = rootView;
    this.btnWearIncrement = btnWearIncrement;
    this.cardView = cardView;
    this.ivItemImage = ivItemImage;
    this.layoutTextContent = layoutTextContent;
    this.tvAvgPrice = tvAvgPrice;
    this.tvDetail = tvDetail;
    this.tvItemStatusBadge = tvItemStatusBadge;
    this.tvRatingBadge = tvRatingBadge;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHomeDoubleCardBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is not attached to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHomeDoubleCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build layout params from parent
    // without adding the view. The inflater then returns the layout root rather than parent, which
    // is the view bind expects.
    View root = inflater.inflate(R.layout.item_home_double_card, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must not be null, or this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHomeDoubleCardBinding bind(@NonNull View rootView) {
    // id is declared outside the labelled block so that after any break it still holds the ID
    // whose lookup failed, and the error message below can use it.
    int id;
    missingId: {
      id = R.id.btn_wear_increment;
      ImageButton btnWearIncrement = ViewBindings.findChildViewById(rootView, id);
      if (btnWearIncrement == null) {
        break missingId;
      }

      // The root itself serves as cardView. The cast throws ClassCastException if the layout root
      // is not a CardView.
      CardView cardView = (CardView) rootView;

      id = R.id.iv_item_image;
      ImageView ivItemImage = ViewBindings.findChildViewById(rootView, id);
      if (ivItemImage == null) {
        break missingId;
      }

      id = R.id.layout_text_content;
      LinearLayout layoutTextContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutTextContent == null) {
        break missingId;
      }

      id = R.id.tv_avg_price;
      TextView tvAvgPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvAvgPrice == null) {
        break missingId;
      }

      id = R.id.tv_detail;
      TextView tvDetail = ViewBindings.findChildViewById(rootView, id);
      if (tvDetail == null) {
        break missingId;
      }

      id = R.id.tv_item_status_badge;
      TextView tvItemStatusBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvItemStatusBadge == null) {
        break missingId;
      }

      id = R.id.tv_rating_badge;
      TextView tvRatingBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvRatingBadge == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeed. The root is cast again for the private
      // rootView field.
      return new ItemHomeDoubleCardBinding((CardView) rootView, btnWearIncrement, cardView,
          ivItemImage, layoutTextContent, tvAvgPrice, tvDetail, tvItemStatusBadge, tvRatingBadge);
    }
    // For example, if iv_item_image is absent, the block breaks with id equal to
    // R.id.iv_item_image, and getResourceName turns that into the ID's full resource name for the
    // message. Lookups stop at the first miss, so only one missing view is reported even when
    // several are absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
