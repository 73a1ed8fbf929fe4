/*
 * Wraps the views of the fragment_color_management layout in one object with typed fields: a
 * CoordinatorLayout root, an add button, a RecyclerView and a toolbar. inflate builds the view
 * tree from the layout, attaches it to a parent only if asked, and passes the root to bind. bind
 * can also be called directly on a tree that is already inflated. bind resolves every child by ID
 * before the private constructor runs, so an instance exists only once all three views were found.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;
import com.torlenor.wardrobe.ui.common.widgets.CustomFloatingActionButton;
import com.torlenor.wardrobe.ui.common.widgets.WardrobeToolbar;

public final class FragmentColorManagementBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final CustomFloatingActionButton fabAddColor;

  @NonNull
  public final RecyclerView rvColorManagement;

  @NonNull
  public final WardrobeToolbar toolbar;

  /**
   * Private, so instances come only from bind, after each child view was found.
   */
  private FragmentColorManagementBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CustomFloatingActionButton fabAddColor,
      @NonNull RecyclerView rvColorManagement, @NonNull WardrobeToolbar toolbar) {
    this.rootView = rootView;
    this.fabAddColor = fabAddColor;
    this.rvColorManagement = rvColorManagement;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentColorManagementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentColorManagementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false and adding the root by hand keeps the returned View equal
    // to the layout root, which is what bind expects. A non-null parent still supplies the layout
    // params.
    View root = inflater.inflate(R.layout.fragment_color_management, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentColorManagementBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.fab_add_color;
      CustomFloatingActionButton fabAddColor = ViewBindings.findChildViewById(rootView, id);
      if (fabAddColor == null) {
        break missingId;
      }

      id = R.id.rv_color_management;
      RecyclerView rvColorManagement = ViewBindings.findChildViewById(rootView, id);
      if (rvColorManagement == null) {
        break missingId;
      }

      id = R.id.toolbar;
      WardrobeToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new FragmentColorManagementBinding((CoordinatorLayout) rootView, fabAddColor,
          rvColorManagement, toolbar);
    }
    // id still holds the ID of the failed lookup. So with the button found but no RecyclerView,
    // the message names the rv_color_management resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
