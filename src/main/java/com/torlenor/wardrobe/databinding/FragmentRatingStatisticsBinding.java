/*
 * Connects the rating statistics layout to a binding object with a RecyclerView field and a
 * toolbar field. Callers get it either from inflate, which loads the layout and then calls bind,
 * or from bind alone when they already hold the inflated root. The constructor is private and is
 * reached only after both lookups succeed, so neither field is ever null.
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

public final class FragmentRatingStatisticsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvRatingStatistics;

  @NonNull
  public final WardrobeToolbar toolbar;

  private FragmentRatingStatisticsBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView rvRatingStatistics, @NonNull WardrobeToolbar toolbar) {
    this.rootView = rootView;
    this.rvRatingStatistics = rvRatingStatistics;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRatingStatisticsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRatingStatisticsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself. When attachToParent is true the view is added
    // with addView, so parent must not be null in that case.
    View root = inflater.inflate(R.layout.fragment_rating_statistics, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRatingStatisticsBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block acts as a single exit for failures. Every lookup that returns null breaks
    // out with id still holding that lookup's ID, so only the first gap in check order is
    // reported.
    missingId: {
      id = R.id.rv_rating_statistics;
      RecyclerView rvRatingStatistics = ViewBindings.findChildViewById(rootView, id);
      if (rvRatingStatistics == null) {
        break missingId;
      }

      id = R.id.toolbar;
      WardrobeToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new FragmentRatingStatisticsBinding((LinearLayout) rootView, rvRatingStatistics,
          toolbar);
    }
    // getResourceName converts the numeric ID to its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
