/*
 * Binds the occasion management layout: a LinearLayout root with a CustomFloatingActionButton, a
 * RecyclerView and a WardrobeToolbar as required descendants. Both inflate overloads load
 * R.layout.fragment_occasion_management and pass the tree to bind. bind looks up the three ids in
 * a fixed order and either builds the object or throws, naming the first id it could not find.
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
import com.torlenor.wardrobe.ui.common.widgets.CustomFloatingActionButton;
import com.torlenor.wardrobe.ui.common.widgets.WardrobeToolbar;

public final class FragmentOccasionManagementBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as the app's CustomFloatingActionButton, so the layout's fab_add_occasion view must be
   * that class or a subclass for the assignment in bind to succeed.
   */
  @NonNull
  public final CustomFloatingActionButton fabAddOccasion;

  @NonNull
  public final RecyclerView rvOccasionManagement;

  @NonNull
  public final WardrobeToolbar toolbar;

  private FragmentOccasionManagementBinding(@NonNull LinearLayout rootView,
      @NonNull CustomFloatingActionButton fabAddOccasion,
      @NonNull RecyclerView rvOccasionManagement, @NonNull WardrobeToolbar toolbar) {
    this.rootView = rootView;
    this.fabAddOccasion = fabAddOccasion;
    this.rvOccasionManagement = rvOccasionManagement;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOccasionManagementBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): no parent, so the root gets no parent-built
    // layout parameters and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOccasionManagementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the layout root. When
    // attachToParent is true, the root is added to parent afterwards, which requires parent to be
    // non-null.
    View root = inflater.inflate(R.layout.fragment_occasion_management, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOccasionManagementBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // If fab_add_occasion is found but rv_occasion_management is not, the break leaves id equal to
    // R.id.rv_occasion_management, and that name goes into the exception message.
    missingId: {
      id = R.id.fab_add_occasion;
      CustomFloatingActionButton fabAddOccasion = ViewBindings.findChildViewById(rootView, id);
      if (fabAddOccasion == null) {
        break missingId;
      }

      id = R.id.rv_occasion_management;
      RecyclerView rvOccasionManagement = ViewBindings.findChildViewById(rootView, id);
      if (rvOccasionManagement == null) {
        break missingId;
      }

      id = R.id.toolbar;
      WardrobeToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout; any other root type throws
      // ClassCastException here.
      return new FragmentOccasionManagementBinding((LinearLayout) rootView, fabAddOccasion,
          rvOccasionManagement, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
