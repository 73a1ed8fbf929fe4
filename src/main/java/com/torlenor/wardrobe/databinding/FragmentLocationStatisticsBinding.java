/*
 * Holds direct references to the two views of the location statistics layout, the toolbar and the
 * statistics list. inflate inflates the layout and passes its root to bind, and bind looks up both
 * children before calling the private constructor. When either child is missing, bind throws a
 * NullPointerException naming it.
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

/** View binding for the location statistics screen. */
public final class FragmentLocationStatisticsBinding implements ViewBinding {
  /**
   * Private and exposed through getRoot; bind casts the root to LinearLayout, so any other root
   * type throws ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvLocationStatistics;

  @NonNull
  public final WardrobeToolbar toolbar;

  private FragmentLocationStatisticsBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView rvLocationStatistics, @NonNull WardrobeToolbar toolbar) {
    this.rootView = rootView;
    this.rvLocationStatistics = rvLocationStatistics;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLocationStatisticsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root stays detached and gets no container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLocationStatisticsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached; when attachToParent is true, parent must be non-null for the
    // addView call below.
    View root = inflater.inflate(R.layout.fragment_location_statistics, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLocationStatisticsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // A failed lookup breaks out of this labeled block, leaving id on the failed id for the error
    // message.
    missingId: {
      id = R.id.rv_location_statistics;
      RecyclerView rvLocationStatistics = ViewBindings.findChildViewById(rootView, id);
      if (rvLocationStatistics == null) {
        break missingId;
      }

      id = R.id.toolbar;
      WardrobeToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when both the list and the toolbar were found.
      return new FragmentLocationStatisticsBinding((LinearLayout) rootView, rvLocationStatistics,
          toolbar);
    }
    // For example, if rv_location_statistics is missing, the toolbar is never looked up and the
    // name has the form package:id/rv_location_statistics.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
