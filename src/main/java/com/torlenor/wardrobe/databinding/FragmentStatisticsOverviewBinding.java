/*
 * Binds the fragment_statistics_overview layout, a LinearLayout root with a RecyclerView and a
 * WardrobeToolbar, to an object with typed, final references. The inflate overloads inflate the
 * layout and delegate to bind, and bind throws if either view is absent.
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

public final class FragmentStatisticsOverviewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvStatisticsOverview;

  @NonNull
  public final WardrobeToolbar toolbar;

  /**
   * Only bind calls this constructor, after confirming that both arguments are non-null.
   */
  private FragmentStatisticsOverviewBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView rvStatisticsOverview, @NonNull WardrobeToolbar toolbar) {
    this.rootView = rootView;
    this.rvStatisticsOverview = rvStatisticsOverview;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentStatisticsOverviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentStatisticsOverviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done separately below, so that root is the inflated LinearLayout and not
    // parent. A null parent combined with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.fragment_statistics_overview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentStatisticsOverviewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Lookups run in the order of the field names. If the RecyclerView is missing, the toolbar
      // is never searched for, and only rv_statistics_overview is named.
      id = R.id.rv_statistics_overview;
      RecyclerView rvStatisticsOverview = ViewBindings.findChildViewById(rootView, id);
      if (rvStatisticsOverview == null) {
        break missingId;
      }

      id = R.id.toolbar;
      WardrobeToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The LinearLayout cast comes after both lookups, so a missing id is reported before any
      // root-type mismatch.
      return new FragmentStatisticsOverviewBinding((LinearLayout) rootView, rvStatisticsOverview,
          toolbar);
    }
    // Turns the id left over from the failed lookup into its full package:id/name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
