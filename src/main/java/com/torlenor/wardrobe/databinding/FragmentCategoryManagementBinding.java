/*
 * Binds the three required views of fragment_category_management to final fields: a
 * WardrobeToolbar, a RecyclerView and a CustomFloatingActionButton, all under a LinearLayout root.
 * inflate builds the view tree and passes its root to bind. bind finds each id in order and either
 * constructs the binding or throws a NullPointerException naming the first id it could not find.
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

public final class FragmentCategoryManagementBinding implements ViewBinding {
  /**
   * LinearLayout root. bind's cast requires the inflated tree's root to be a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CustomFloatingActionButton fabAddCategory;

  @NonNull
  public final RecyclerView rvCategoryManagement;

  @NonNull
  public final WardrobeToolbar toolbar;

  private FragmentCategoryManagementBinding(@NonNull LinearLayout rootView,
      @NonNull CustomFloatingActionButton fabAddCategory,
      @NonNull RecyclerView rvCategoryManagement, @NonNull WardrobeToolbar toolbar) {
    this.rootView = rootView;
    this.fabAddCategory = fabAddCategory;
    this.rvCategoryManagement = rvCategoryManagement;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCategoryManagementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCategoryManagementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false returns the layout root itself, which is what bind needs.
    // The parent, if given, only supplies layout params.
    View root = inflater.inflate(R.layout.fragment_category_management, parent, false);
    // With a null parent this branch would fail, so attachToParent must be false when no parent is
    // passed.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCategoryManagementBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so a missing one can be named in the exception.
    int id;
    // Lookups run from fab_add_category to toolbar. The first one that returns null ends the block
    // and decides the id named in the exception.
    missingId: {
      id = R.id.fab_add_category;
      CustomFloatingActionButton fabAddCategory = ViewBindings.findChildViewById(rootView, id);
      if (fabAddCategory == null) {
        break missingId;
      }

      id = R.id.rv_category_management;
      RecyclerView rvCategoryManagement = ViewBindings.findChildViewById(rootView, id);
      if (rvCategoryManagement == null) {
        break missingId;
      }

      id = R.id.toolbar;
      WardrobeToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all three views exist. The root cast is checked here, after the child
      // lookups.
      return new FragmentCategoryManagementBinding((LinearLayout) rootView, fabAddCategory,
          rvCategoryManagement, toolbar);
    }
    // id still refers to the view whose lookup failed, so its resource name identifies exactly
    // which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
