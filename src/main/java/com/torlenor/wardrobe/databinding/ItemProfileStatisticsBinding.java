/*
 * Binds the item_profile_statistics layout to typed fields: a LinearLayout holding a title, an
 * icon and an arrow, plus three label/value pairs for items, matches and total price. Callers
 * either inflate it through an inflate overload or attach an existing view with bind. bind checks
 * each of the nine children in turn and builds the binding only when all are present; otherwise it
 * throws, naming the first missing one.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

public final class ItemProfileStatisticsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivStatisticsArrow;

  @NonNull
  public final ImageView ivStatisticsIcon;

  /**
   * tvItemsCount and tvItemsLabel are distinct TextViews, so the number and its label are set
   * independently; the matches and price pairs below follow the same split.
   */
  @NonNull
  public final TextView tvItemsCount;

  @NonNull
  public final TextView tvItemsLabel;

  @NonNull
  public final TextView tvMatchesCount;

  @NonNull
  public final TextView tvMatchesLabel;

  @NonNull
  public final TextView tvPriceLabel;

  @NonNull
  public final TextView tvStatisticsTitle;

  @NonNull
  public final TextView tvTotalPrice;

  private ItemProfileStatisticsBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivStatisticsArrow, @NonNull ImageView ivStatisticsIcon,
      @NonNull TextView tvItemsCount, @NonNull TextView tvItemsLabel,
      @NonNull TextView tvMatchesCount, @NonNull TextView tvMatchesLabel,
      @NonNull TextView tvPriceLabel, @NonNull TextView tvStatisticsTitle,
      @NonNull TextView tvTotalPrice) {
    this.rootView = rootView;
    this.ivStatisticsArrow = ivStatisticsArrow;
    this.ivStatisticsIcon = ivStatisticsIcon;
    this.tvItemsCount = tvItemsCount;
    this.tvItemsLabel = tvItemsLabel;
    this.tvMatchesCount = tvMatchesCount;
    this.tvMatchesLabel = tvMatchesLabel;
    this.tvPriceLabel = tvPriceLabel;
    this.tvStatisticsTitle = tvStatisticsTitle;
    this.tvTotalPrice = tvTotalPrice;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemProfileStatisticsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root gets no layout params from a container and is left
    // detached; the three-argument overload is for when a target ViewGroup is known.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemProfileStatisticsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the layout root itself; were it true, the returned
    // view would be the parent, not the statistics row that bind expects.
    View root = inflater.inflate(R.layout.item_profile_statistics, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemProfileStatisticsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Every lookup stores its id first, so leaving the block through break carries the failing id
    // out. With nine checks in order, a layout missing only tv_total_price passes the first eight
    // and fails on the last.
    missingId: {
      id = R.id.iv_statistics_arrow;
      ImageView ivStatisticsArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivStatisticsArrow == null) {
        break missingId;
      }

      id = R.id.iv_statistics_icon;
      ImageView ivStatisticsIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivStatisticsIcon == null) {
        break missingId;
      }

      id = R.id.tv_items_count;
      TextView tvItemsCount = ViewBindings.findChildViewById(rootView, id);
      if (tvItemsCount == null) {
        break missingId;
      }

      id = R.id.tv_items_label;
      TextView tvItemsLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvItemsLabel == null) {
        break missingId;
      }

      id = R.id.tv_matches_count;
      TextView tvMatchesCount = ViewBindings.findChildViewById(rootView, id);
      if (tvMatchesCount == null) {
        break missingId;
      }

      id = R.id.tv_matches_label;
      TextView tvMatchesLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvMatchesLabel == null) {
        break missingId;
      }

      id = R.id.tv_price_label;
      TextView tvPriceLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvPriceLabel == null) {
        break missingId;
      }

      id = R.id.tv_statistics_title;
      TextView tvStatisticsTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvStatisticsTitle == null) {
        break missingId;
      }

      id = R.id.tv_total_price;
      TextView tvTotalPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalPrice == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeed; the cast throws ClassCastException if a view
      // other than a LinearLayout is passed to bind.
      return new ItemProfileStatisticsBinding((LinearLayout) rootView, ivStatisticsArrow,
          ivStatisticsIcon, tvItemsCount, tvItemsLabel, tvMatchesCount, tvMatchesLabel,
          tvPriceLabel, tvStatisticsTitle, tvTotalPrice);
    }
    // getResourceName turns the int id into its package:type/name form for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
