/*
 * Gives typed access to six views of the activity_cloud_coin_purchase layout, including a purchase
 * button, a package container, a balance row and an ActionDescriptionCellView row. inflate creates
 * the layout and calls bind. bind looks each view up in a fixed order and throws a
 * NullPointerException naming the first missing id, so no partly filled binding is ever returned.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;
import com.torlenor.wardrobe.ui.common.widgets.ActionDescriptionCellView;
import com.torlenor.wardrobe.ui.common.widgets.WardrobeToolbar;

public final class ActivityCloudCoinPurchaseBinding implements ViewBinding {
  /**
   * Private root reference, returned by getRoot as a LinearLayout without any further lookup.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnPurchase;

  @NonNull
  public final LinearLayout cloudCoinPackageContainer;

  @NonNull
  public final LinearLayout rowCloudCoinBalance;

  /**
   * Declared with a custom widget type. The lookup in bind therefore also requires that the view
   * with this id is an ActionDescriptionCellView.
   */
  @NonNull
  public final ActionDescriptionCellView rowSyncPending;

  @NonNull
  public final WardrobeToolbar toolbar;

  @NonNull
  public final TextView tvCloudCoinBalance;

  /**
   * Reached only from bind, after all six references are known to be non-null.
   */
  private ActivityCloudCoinPurchaseBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnPurchase, @NonNull LinearLayout cloudCoinPackageContainer,
      @NonNull LinearLayout rowCloudCoinBalance,
      @NonNull ActionDescriptionCellView rowSyncPending, @NonNull WardrobeToolbar toolbar,
      @NonNull TextView tvCloudCoinBalance) {
    this.rootView = rootView;
    this.btnPurchase = btnPurchase;
    this.cloudCoinPackageContainer = cloudCoinPackageContainer;
    this.rowCloudCoinBalance = rowCloudCoinBalance;
    this.rowSyncPending = rowSyncPending;
    this.toolbar = toolbar;
    this.tvCloudCoinBalance = tvCloudCoinBalance;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCloudCoinPurchaseBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent. The returned root is unattached and must be placed by the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCloudCoinPurchaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view, so it returns the layout root that bind expects. A
    // given parent is used only to resolve layout params.
    View root = inflater.inflate(R.layout.activity_cloud_coin_purchase, parent, false);
    // attachToParent true with a null parent fails at addView, so callers that attach must pass a
    // parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCloudCoinPurchaseBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    // Lookups break out of this block on the first null, with id still naming that view. The
    // return inside the block is reached only when all six are present.
    missingId: {
      id = R.id.btn_purchase;
      Button btnPurchase = ViewBindings.findChildViewById(rootView, id);
      if (btnPurchase == null) {
        break missingId;
      }

      id = R.id.cloud_coin_package_container;
      LinearLayout cloudCoinPackageContainer = ViewBindings.findChildViewById(rootView, id);
      if (cloudCoinPackageContainer == null) {
        break missingId;
      }

      id = R.id.row_cloud_coin_balance;
      LinearLayout rowCloudCoinBalance = ViewBindings.findChildViewById(rootView, id);
      if (rowCloudCoinBalance == null) {
        break missingId;
      }

      id = R.id.row_sync_pending;
      // If a view with this id exists but is not an ActionDescriptionCellView, the assignment
      // throws a ClassCastException instead of taking the null branch.
      ActionDescriptionCellView rowSyncPending = ViewBindings.findChildViewById(rootView, id);
      if (rowSyncPending == null) {
        break missingId;
      }

      id = R.id.toolbar;
      WardrobeToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_cloud_coin_balance;
      TextView tvCloudCoinBalance = ViewBindings.findChildViewById(rootView, id);
      if (tvCloudCoinBalance == null) {
        break missingId;
      }

      // Casts the root to LinearLayout. A layout with a different root type throws a
      // ClassCastException at this point.
      return new ActivityCloudCoinPurchaseBinding((LinearLayout) rootView, btnPurchase,
          cloudCoinPackageContainer, rowCloudCoinBalance, rowSyncPending, toolbar,
          tvCloudCoinBalance);
    }
    // id is the last value assigned before the break, and it is turned into a resource name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
