/*
 * Binds the season statistics layout to a RecyclerView field and a toolbar field. inflate loads
 * the layout and delegates to bind, which checks both children. bind returns a binding only when
 * both exist, and otherwise throws an exception naming the absent one.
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

public final class FragmentSeasonStatisticsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvSeasonStatistics;

  @NonNull
  public final WardrobeToolbar toolbar;

  private FragmentSeasonStatisticsBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView rvSeasonStatistics, @NonNull WardrobeToolbar toolbar) {
    this.rootView = rootView;
    this.rvSeasonStatistics = rvSeasonStatistics;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSeasonStatisticsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSeasonStatisticsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the parent only shapes layout params. The manual addView below
    // needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_season_statistics, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSeasonStatisticsBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block gives one shared failure exit. Because id is assigned before each lookup,
    // a missing toolbar leaves id as R.id.toolbar, while a missing list stops the check at
    // R.id.rv_season_statistics.
    missingId: {
      id = R.id.rv_season_statistics;
      RecyclerView rvSeasonStatistics = ViewBindings.findChildViewById(rootView, id);
      if (rvSeasonStatistics == null) {
        break missingId;
      }

      id = R.id.toolbar;
      WardrobeToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout.
      return new FragmentSeasonStatisticsBinding((LinearLayout) rootView, rvSeasonStatistics,
          toolbar);
    }
    // Converts the failing numeric ID into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
