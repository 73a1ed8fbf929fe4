/*
 * Binds the price statistics layout: a LinearLayout root with a RecyclerView and a
 * WardrobeToolbar. Both inflate overloads load R.layout.fragment_price_statistics and call bind,
 * and bind can also wrap a tree inflated elsewhere. bind looks up both ids in order and builds the
 * object only if neither is missing. Otherwise it throws with the missing id's resource name.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;
import com.torlenor.wardrobe.ui.common.widgets.WardrobeToolbar;

public final class FragmentPriceStatisticsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Both public fields are set only by the constructor, which only bind calls, and are final, so
   * they are never null and never reassigned.
   */
  @NonNull
  public final RecyclerView rvPriceStatistics;

  @NonNull
  public final WardrobeToolbar toolbar;

  private FragmentPriceStatisticsBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView rvPriceStatistics, @NonNull WardrobeToolbar toolbar) {
    this.rootView = rootView;
    this.rvPriceStatistics = rvPriceStatistics;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and no attaching; the caller adds getRoot to a container itself.
   */
  @NonNull
  public static FragmentPriceStatisticsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPriceStatisticsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When parent is non-null, the root's layout parameters come from it. The inflater is told not
    // to attach, so it returns the layout root itself rather than the parent.
    View root = inflater.inflate(R.layout.fragment_price_statistics, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPriceStatisticsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run as rv_price_statistics, then toolbar. A break on the first leaves id as
    // R.id.rv_price_statistics, and the toolbar is never searched.
    missingId: {
      id = R.id.rv_price_statistics;
      RecyclerView rvPriceStatistics = ViewBindings.findChildViewById(rootView, id);
      if (rvPriceStatistics == null) {
        break missingId;
      }

      id = R.id.toolbar;
      WardrobeToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; otherwise ClassCastException is
      // thrown after both lookups succeed.
      return new FragmentPriceStatisticsBinding((LinearLayout) rootView, rvPriceStatistics,
          toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
