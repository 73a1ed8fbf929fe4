/*
 * Holds typed references to the size-management layout: its LinearLayout root, an add button, a
 * RecyclerView and a toolbar. Both inflate overloads lead into bind, which looks up each child by
 * ID in a fixed order. It either builds the binding or throws an exception naming the first
 * missing ID. All fields are final and set once in the private constructor.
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

/**
 * 尺寸管理页面ViewBinding类
 * 
 */
public final class FragmentSizeManagementBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CustomFloatingActionButton fabAddSize;

  @NonNull
  public final RecyclerView rvSizeManagement;

  @NonNull
  public final WardrobeToolbar toolbar;

  private FragmentSizeManagementBinding(@NonNull LinearLayout rootView,
      @NonNull CustomFloatingActionButton fabAddSize, @NonNull RecyclerView rvSizeManagement,
      @NonNull WardrobeToolbar toolbar) {
    this.rootView = rootView;
    this.fabAddSize = fabAddSize;
    this.rvSizeManagement = rvSizeManagement;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSizeManagementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSizeManagementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the parent only supplies layout params. Attaching is
    // done by the explicit addView below, which throws NullPointerException if attachToParent is
    // true but parent is null.
    View root = inflater.inflate(R.layout.fragment_size_management, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSizeManagementBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup so that a break leaves it naming the view that was not found.
    // For example, a layout lacking the toolbar exits with id equal to R.id.toolbar.
    missingId: {
      id = R.id.fab_add_size;
      CustomFloatingActionButton fabAddSize = ViewBindings.findChildViewById(rootView, id);
      if (fabAddSize == null) {
        break missingId;
      }

      id = R.id.rv_size_management;
      RecyclerView rvSizeManagement = ViewBindings.findChildViewById(rootView, id);
      if (rvSizeManagement == null) {
        break missingId;
      }

      id = R.id.toolbar;
      WardrobeToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new FragmentSizeManagementBinding((LinearLayout) rootView, fabAddSize,
          rvSizeManagement, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
