/*
 * Binds the two required views of fragment_category_statistics, a RecyclerView and a
 * WardrobeToolbar under a LinearLayout root, to final fields. inflate hands the new root to bind.
 * bind either constructs the binding or throws a NullPointerException naming the first missing id.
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

public final class FragmentCategoryStatisticsBinding implements ViewBinding {
  /**
   * LinearLayout root. bind casts the given view to this type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvCategoryStatistics;

  @NonNull
  public final WardrobeToolbar toolbar;

  private FragmentCategoryStatisticsBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView rvCategoryStatistics, @NonNull WardrobeToolbar toolbar) {
    this.rootView = rootView;
    this.rvCategoryStatistics = rvCategoryStatistics;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCategoryStatisticsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCategoryStatisticsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the inflater returns the layout root. Attaching, when requested, is done
    // by addView, which requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_category_statistics, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCategoryStatisticsBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so a missing one can be named in the exception.
    int id;
    // rv_category_statistics is looked up before toolbar, so if both are missing the exception
    // names rv_category_statistics.
    missingId: {
      id = R.id.rv_category_statistics;
      RecyclerView rvCategoryStatistics = ViewBindings.findChildViewById(rootView, id);
      if (rvCategoryStatistics == null) {
        break missingId;
      }

      id = R.id.toolbar;
      WardrobeToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Only reached with both views found. A root that is not a LinearLayout fails the cast with
      // ClassCastException.
      return new FragmentCategoryStatisticsBinding((LinearLayout) rootView, rvCategoryStatistics,
          toolbar);
    }
    // Builds a readable message from the id of the failed lookup instead of the bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
