/*
 * Holds direct references to the views of the location management layout: the toolbar, a
 * horizontally scrolling breadcrumb row, the location list and an add button. inflate inflates the
 * layout and passes its root to bind, and bind looks up all five children by id before calling the
 * private constructor. When a lookup fails, bind throws a NullPointerException naming the missing
 * id instead of returning a binding.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;
import com.torlenor.wardrobe.ui.common.widgets.CustomFloatingActionButton;
import com.torlenor.wardrobe.ui.common.widgets.WardrobeToolbar;

/** View binding for the location management screen. */
public final class FragmentLocationManagementBinding implements ViewBinding {
  /**
   * Private and exposed through getRoot; bind casts the root to LinearLayout, so a root of another
   * type throws ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CustomFloatingActionButton fabAddLocation;

  @NonNull
  public final LinearLayout llLocationBreadcrumb;

  @NonNull
  public final RecyclerView rvLocationManagement;

  @NonNull
  public final HorizontalScrollView svLocationBreadcrumb;

  @NonNull
  public final WardrobeToolbar toolbar;

  private FragmentLocationManagementBinding(@NonNull LinearLayout rootView,
      @NonNull CustomFloatingActionButton fabAddLocation,
      @NonNull LinearLayout llLocationBreadcrumb, @NonNull RecyclerView rvLocationManagement,
      @NonNull HorizontalScrollView svLocationBreadcrumb, @NonNull WardrobeToolbar toolbar) {
    this.rootView = rootView;
    this.fabAddLocation = fabAddLocation;
    this.llLocationBreadcrumb = llLocationBreadcrumb;
    this.rvLocationManagement = rvLocationManagement;
    this.svLocationBreadcrumb = svLocationBreadcrumb;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLocationManagementBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no container layout parameters and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLocationManagementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached and attaches below if asked; when attachToParent is true, parent
    // must be non-null, because addView is called on it directly.
    View root = inflater.inflate(R.layout.fragment_location_management, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLocationManagementBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // A failed lookup breaks out of this labeled block with id still set to the failed id, so the
    // error path can name it.
    missingId: {
      id = R.id.fab_add_location;
      // The result is assigned to the project's own button type, so a view with this id of an
      // unrelated class fails with ClassCastException here.
      CustomFloatingActionButton fabAddLocation = ViewBindings.findChildViewById(rootView, id);
      if (fabAddLocation == null) {
        break missingId;
      }

      id = R.id.ll_location_breadcrumb;
      LinearLayout llLocationBreadcrumb = ViewBindings.findChildViewById(rootView, id);
      if (llLocationBreadcrumb == null) {
        break missingId;
      }

      id = R.id.rv_location_management;
      RecyclerView rvLocationManagement = ViewBindings.findChildViewById(rootView, id);
      if (rvLocationManagement == null) {
        break missingId;
      }

      id = R.id.sv_location_breadcrumb;
      HorizontalScrollView svLocationBreadcrumb = ViewBindings.findChildViewById(rootView, id);
      if (svLocationBreadcrumb == null) {
        break missingId;
      }

      id = R.id.toolbar;
      WardrobeToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only after all five lookups have found a view.
      return new FragmentLocationManagementBinding((LinearLayout) rootView, fabAddLocation,
          llLocationBreadcrumb, rvLocationManagement, svLocationBreadcrumb, toolbar);
    }
    // For example, if fab_add_location is found but ll_location_breadcrumb is not, id holds
    // R.id.ll_location_breadcrumb and the name has the form package:id/ll_location_breadcrumb.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
