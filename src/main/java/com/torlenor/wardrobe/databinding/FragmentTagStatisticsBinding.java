/*
 * Binds the tag statistics layout, a LinearLayout root holding a list and a toolbar, into final
 * fields read by callers. Inflating creates the tree and passes it to bind, which checks both
 * children by ID and throws on the first one absent instead of returning a partial binding.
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

public final class FragmentTagStatisticsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvTagStatistics;

  @NonNull
  public final WardrobeToolbar toolbar;

  private FragmentTagStatisticsBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView rvTagStatistics, @NonNull WardrobeToolbar toolbar) {
    this.rootView = rootView;
    this.rvTagStatistics = rvTagStatistics;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTagStatisticsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTagStatisticsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view as the layout root rather than the parent; the parent is still
    // passed so the root gets layout parameters from it.
    View root = inflater.inflate(R.layout.fragment_tag_statistics, parent, false);
    // Requires a non-null parent when true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTagStatisticsBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      // The list is checked first, so if both views are missing the error names rv_tag_statistics.
      id = R.id.rv_tag_statistics;
      RecyclerView rvTagStatistics = ViewBindings.findChildViewById(rootView, id);
      if (rvTagStatistics == null) {
        break missingId;
      }

      id = R.id.toolbar;
      WardrobeToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root must be a LinearLayout or the cast throws ClassCastException.
      return new FragmentTagStatisticsBinding((LinearLayout) rootView, rvTagStatistics, toolbar);
    }
    // id still holds the lookup that broke out of the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
