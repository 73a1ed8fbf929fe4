/*
 * Binds the size-type statistics layout: a LinearLayout root plus a RecyclerView and a toolbar.
 * inflate turns the layout resource into views and delegates to bind. bind also works on an
 * already inflated tree, and it either resolves both children or throws naming the missing one.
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

/**
 * 尺码类型统计Fragment视图绑定类
 * 
 */
public final class FragmentSizeTypeStatisticsBinding implements ViewBinding {
  /**
   * Returned by getRoot; its type matches the cast made in bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvSizeTypeStatistics;

  @NonNull
  public final WardrobeToolbar toolbar;

  private FragmentSizeTypeStatisticsBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView rvSizeTypeStatistics, @NonNull WardrobeToolbar toolbar) {
    this.rootView = rootView;
    this.rvSizeTypeStatistics = rvSizeTypeStatistics;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSizeTypeStatisticsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSizeTypeStatisticsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_size_type_statistics, parent, false);
    // Attaching is done here rather than by the inflater, so bind always receives the inflated
    // root itself and not the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSizeTypeStatisticsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.rv_size_type_statistics;
      RecyclerView rvSizeTypeStatistics = ViewBindings.findChildViewById(rootView, id);
      if (rvSizeTypeStatistics == null) {
        break missingId;
      }

      id = R.id.toolbar;
      WardrobeToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new FragmentSizeTypeStatisticsBinding((LinearLayout) rootView, rvSizeTypeStatistics,
          toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Lookups are checked in order, so if both children are missing, only the list's ID appears in
    // the message, because it is checked first.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
