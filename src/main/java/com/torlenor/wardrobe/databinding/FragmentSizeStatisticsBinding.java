/*
 * Binds the size-statistics layout, exposing its LinearLayout root, a RecyclerView and a toolbar
 * as final fields. The inflate overloads create the view tree and pass it to bind. bind resolves
 * both children by ID and fails on the first one that is absent.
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
 * 尺码统计Fragment视图绑定类
 * 
 */
public final class FragmentSizeStatisticsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvSizeStatistics;

  @NonNull
  public final WardrobeToolbar toolbar;

  private FragmentSizeStatisticsBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView rvSizeStatistics, @NonNull WardrobeToolbar toolbar) {
    this.rootView = rootView;
    this.rvSizeStatistics = rvSizeStatistics;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSizeStatisticsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has nothing to derive layout params from, and the root is never
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSizeStatisticsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_size_statistics, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSizeStatisticsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.rv_size_statistics;
      RecyclerView rvSizeStatistics = ViewBindings.findChildViewById(rootView, id);
      if (rvSizeStatistics == null) {
        break missingId;
      }

      id = R.id.toolbar;
      WardrobeToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so binding a view tree whose root is another type throws
      // ClassCastException even when both children were found.
      return new FragmentSizeStatisticsBinding((LinearLayout) rootView, rvSizeStatistics, toolbar);
    }
    // getResourceName yields the full package:type/entry name, so the message identifies the ID
    // that the break left in id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
