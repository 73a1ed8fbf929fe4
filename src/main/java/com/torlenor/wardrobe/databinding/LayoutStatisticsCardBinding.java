/*
 * Gives typed access to the statistics card's views under a LinearLayout root: two images, two
 * separators and seven text views. inflate creates the tree from layout_statistics_card and hands
 * the root to bind, which looks up all eleven children by ID in a fixed order. A binding is built
 * only when every lookup finds a view, so each public field is non-null once a binding exists.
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

public final class LayoutStatisticsCardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivStatisticsArrow;

  @NonNull
  public final ImageView ivStatisticsIcon;

  @NonNull
  public final View separator1;

  @NonNull
  public final View separator2;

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

  /**
   * The constructor is private, so bindings come only from bind, which checks each view first.
   */
  private LayoutStatisticsCardBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivStatisticsArrow, @NonNull ImageView ivStatisticsIcon,
      @NonNull View separator1, @NonNull View separator2, @NonNull TextView tvItemsCount,
      @NonNull TextView tvItemsLabel, @NonNull TextView tvMatchesCount,
      @NonNull TextView tvMatchesLabel, @NonNull TextView tvPriceLabel,
      @NonNull TextView tvStatisticsTitle, @NonNull TextView tvTotalPrice) {
    this.rootView = rootView;
    this.ivStatisticsArrow = ivStatisticsArrow;
    this.ivStatisticsIcon = ivStatisticsIcon;
    this.separator1 = separator1;
    this.separator2 = separator2;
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
  public static LayoutStatisticsCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutStatisticsCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params. The card is attached afterwards with addView, so
    // bind receives the card root.
    View root = inflater.inflate(R.layout.layout_statistics_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutStatisticsCardBinding bind(@NonNull View rootView) {
    // id always holds the ID being looked up, so when a check breaks out of the labeled block, id
    // names the view that was missing.
    int id;
    missingId: {
      id = R.id.iv_statistics_arrow;
      // findChildViewById searches the views inside rootView, and a null result means the layout
      // has no view with this ID.
      ImageView ivStatisticsArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivStatisticsArrow == null) {
        break missingId;
      }

      id = R.id.iv_statistics_icon;
      ImageView ivStatisticsIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivStatisticsIcon == null) {
        break missingId;
      }

      id = R.id.separator1;
      View separator1 = ViewBindings.findChildViewById(rootView, id);
      if (separator1 == null) {
        break missingId;
      }

      id = R.id.separator2;
      View separator2 = ViewBindings.findChildViewById(rootView, id);
      if (separator2 == null) {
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

      // This line is reached only after all eleven lookups returned views. The cast throws
      // ClassCastException if the root is not a LinearLayout.
      return new LayoutStatisticsCardBinding((LinearLayout) rootView, ivStatisticsArrow,
          ivStatisticsIcon, separator1, separator2, tvItemsCount, tvItemsLabel, tvMatchesCount,
          tvMatchesLabel, tvPriceLabel, tvStatisticsTitle, tvTotalPrice);
    }
    // Example: if tv_matches_count is absent, the first six checks pass and the seventh breaks
    // with id set to R.id.tv_matches_count. getResourceName then gives a name of the form
    // package:id/tv_matches_count for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // bind throws instead of returning null, so callers never hold a binding with an absent view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
