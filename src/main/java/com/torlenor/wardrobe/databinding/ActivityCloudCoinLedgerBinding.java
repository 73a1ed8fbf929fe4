/*
 * Binds four views from the activity_cloud_coin_ledger layout: an entries container, a toolbar and
 * two text views. inflate creates the layout and passes it to bind, while bind checks each id in
 * turn and throws a NullPointerException naming the first id it cannot find. A binding that is
 * returned therefore holds every field non-null.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;
import com.torlenor.wardrobe.ui.common.widgets.WardrobeToolbar;

/**
 * Fields are final and set only by the private constructor, which runs once bind has found all
 * four views.
 */
public final class ActivityCloudCoinLedgerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llEntries;

  @NonNull
  public final WardrobeToolbar toolbar;

  @NonNull
  public final TextView tvCloudCoinBalance;

  @NonNull
  public final TextView tvEmpty;

  private ActivityCloudCoinLedgerBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout llEntries, @NonNull WardrobeToolbar toolbar,
      @NonNull TextView tvCloudCoinBalance, @NonNull TextView tvEmpty) {
    this.rootView = rootView;
    this.llEntries = llEntries;
    this.toolbar = toolbar;
    this.tvCloudCoinBalance = tvCloudCoinBalance;
    this.tvEmpty = tvEmpty;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCloudCoinLedgerBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds the layout without a parent. The root stays unattached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCloudCoinLedgerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the call returns the layout's own root, which bind needs, rather
    // than the parent. Attachment, if requested, happens on the next line.
    View root = inflater.inflate(R.layout.activity_cloud_coin_ledger, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCloudCoinLedgerBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    // Every null lookup breaks out with id still pointing at that view. If both ll_entries and
    // tv_empty were missing, ll_entries would be reported, since it is checked first.
    missingId: {
      id = R.id.ll_entries;
      LinearLayout llEntries = ViewBindings.findChildViewById(rootView, id);
      if (llEntries == null) {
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

      id = R.id.tv_empty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws a ClassCastException.
      return new ActivityCloudCoinLedgerBinding((LinearLayout) rootView, llEntries, toolbar,
          tvCloudCoinBalance, tvEmpty);
    }
    // Resolves the numeric id to its resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
