/*
 * Binds the fragment_brand_statistics layout, which needs only a statistics RecyclerView and the
 * toolbar under a LinearLayout root. inflate creates the tree and passes it to bind. bind finds
 * both children by ID and then calls the private constructor, which stores them in final fields.
 * If either view is absent, bind throws NullPointerException with that view's resource name
 * instead of returning a binding.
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

@SuppressWarnings("all")
public final class FragmentBrandStatisticsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvBrandStatistics;

  @NonNull
  public final WardrobeToolbar toolbar;

  private FragmentBrandStatisticsBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView rvBrandStatistics, @NonNull WardrobeToolbar toolbar) {
    this.rootView = rootView;
    this.rvBrandStatistics = rvBrandStatistics;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBrandStatisticsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBrandStatisticsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching here keeps root as the layout itself rather than parent; addView attaches it
    // afterwards when requested and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_brand_statistics, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBrandStatisticsBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its ID.
    int id;
    // Checks rv_brand_statistics first, then toolbar; a null from either lookup breaks out with id
    // still set to that ID, so only the first missing view is reported.
    missingId: {
      id = R.id.rv_brand_statistics;
      RecyclerView rvBrandStatistics = ViewBindings.findChildViewById(rootView, id);
      if (rvBrandStatistics == null) {
        break missingId;
      }

      id = R.id.toolbar;
      WardrobeToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new FragmentBrandStatisticsBinding((LinearLayout) rootView, rvBrandStatistics,
          toolbar);
    }
    // Runs only after a break; resolving id to its resource name gives a readable message for the
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
