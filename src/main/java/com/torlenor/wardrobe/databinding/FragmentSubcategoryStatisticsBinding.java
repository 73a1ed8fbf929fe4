/*
 * Binds the fragment_subcategory_statistics layout, a LinearLayout root holding a RecyclerView and
 * a WardrobeToolbar, to an object with typed, final references. The inflate overloads produce the
 * tree and delegate to bind, which either finds both views or throws.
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

public final class FragmentSubcategoryStatisticsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvSubcategoryStatistics;

  @NonNull
  public final WardrobeToolbar toolbar;

  private FragmentSubcategoryStatisticsBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView rvSubcategoryStatistics, @NonNull WardrobeToolbar toolbar) {
    this.rootView = rootView;
    this.rvSubcategoryStatistics = rvSubcategoryStatistics;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSubcategoryStatisticsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSubcategoryStatisticsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that root is this layout's LinearLayout. parent only supplies
    // layout parameters and must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_subcategory_statistics, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSubcategoryStatisticsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The RecyclerView is looked up first. If it is absent, the toolbar is not searched for, and
      // the error names rv_subcategory_statistics.
      id = R.id.rv_subcategory_statistics;
      RecyclerView rvSubcategoryStatistics = ViewBindings.findChildViewById(rootView, id);
      if (rvSubcategoryStatistics == null) {
        break missingId;
      }

      id = R.id.toolbar;
      WardrobeToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only with both views non-null. A root that is not a LinearLayout fails here with
      // ClassCastException.
      return new FragmentSubcategoryStatisticsBinding((LinearLayout) rootView,
          rvSubcategoryStatistics, toolbar);
    }
    // id still holds the id whose lookup returned null, and getResourceName expands it for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
