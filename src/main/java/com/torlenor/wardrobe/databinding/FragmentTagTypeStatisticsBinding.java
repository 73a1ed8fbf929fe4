/*
 * Binds the tag type statistics layout, a LinearLayout root with a list and a toolbar, into final
 * fields. Inflating creates the tree and passes it to bind, which looks both children up by ID and
 * either returns a complete binding or throws naming the first ID it could not find.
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

public final class FragmentTagTypeStatisticsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvTagTypeStatistics;

  @NonNull
  public final WardrobeToolbar toolbar;

  private FragmentTagTypeStatisticsBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView rvTagTypeStatistics, @NonNull WardrobeToolbar toolbar) {
    this.rootView = rootView;
    this.rvTagTypeStatistics = rvTagTypeStatistics;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTagTypeStatisticsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the caller must add the root to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTagTypeStatisticsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns this layout's root rather than the parent, which is
    // the view that bind needs.
    View root = inflater.inflate(R.layout.fragment_tag_type_statistics, parent, false);
    // Requires a non-null parent when true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTagTypeStatisticsBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      // Looked up before the toolbar, so with both missing the message names
      // rv_tag_type_statistics.
      id = R.id.rv_tag_type_statistics;
      RecyclerView rvTagTypeStatistics = ViewBindings.findChildViewById(rootView, id);
      if (rvTagTypeStatistics == null) {
        break missingId;
      }

      id = R.id.toolbar;
      WardrobeToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or the cast throws ClassCastException.
      return new FragmentTagTypeStatisticsBinding((LinearLayout) rootView, rvTagTypeStatistics,
          toolbar);
    }
    // Only reached through a break; id names the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
