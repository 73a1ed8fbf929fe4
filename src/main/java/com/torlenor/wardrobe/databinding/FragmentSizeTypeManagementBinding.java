/*
 * Binds the size-type management layout: a LinearLayout root, a floating add button, a
 * RecyclerView and a toolbar, each kept as a final non-null field. Callers get an instance only
 * through inflate or bind. inflate builds the view tree from the layout resource and hands it to
 * bind. bind checks the three children in order and throws NullPointerException naming the first
 * absent one.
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
 * Fragment尺码类型管理页面视图绑定
 * 
 */
public final class FragmentSizeTypeManagementBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CustomFloatingActionButton fabAddSizeType;

  @NonNull
  public final RecyclerView rvSizeTypeManagement;

  @NonNull
  public final WardrobeToolbar toolbar;

  private FragmentSizeTypeManagementBinding(@NonNull LinearLayout rootView,
      @NonNull CustomFloatingActionButton fabAddSizeType,
      @NonNull RecyclerView rvSizeTypeManagement, @NonNull WardrobeToolbar toolbar) {
    this.rootView = rootView;
    this.fabAddSizeType = fabAddSizeType;
    this.rvSizeTypeManagement = rvSizeTypeManagement;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSizeTypeManagementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSizeTypeManagementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can create layout params for the root;
    // attachToRoot stays false. The addView below does the attaching and needs a non-null parent
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_size_type_management, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSizeTypeManagementBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block is left either by returning a complete binding or by break. Only the break
    // path reaches the code after it, where id still holds the last ID tried, e.g.
    // R.id.rv_size_type_management if the list is missing.
    missingId: {
      id = R.id.fab_add_size_type;
      CustomFloatingActionButton fabAddSizeType = ViewBindings.findChildViewById(rootView, id);
      if (fabAddSizeType == null) {
        break missingId;
      }

      id = R.id.rv_size_type_management;
      RecyclerView rvSizeTypeManagement = ViewBindings.findChildViewById(rootView, id);
      if (rvSizeTypeManagement == null) {
        break missingId;
      }

      id = R.id.toolbar;
      WardrobeToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new FragmentSizeTypeManagementBinding((LinearLayout) rootView, fabAddSizeType,
          rvSizeTypeManagement, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
