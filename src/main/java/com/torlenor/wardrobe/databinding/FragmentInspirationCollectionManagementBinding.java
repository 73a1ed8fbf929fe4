/*
 * Wraps the views of the fragment_inspiration_collection_management layout: a LinearLayout root
 * with an add-collection button, a RecyclerView and a toolbar as typed fields. inflate produces
 * the tree and passes its root to bind, and bind may also be called on a tree inflated elsewhere.
 * bind must find all three children before the constructor is reached, so callers can use each
 * field without null checks.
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

public final class FragmentInspirationCollectionManagementBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CustomFloatingActionButton fabAddCollection;

  @NonNull
  public final RecyclerView rvCollectionManagement;

  @NonNull
  public final WardrobeToolbar toolbar;

  /**
   * Private; bind is the only path to an instance, and it calls this only after all three lookups
   * returned views.
   */
  private FragmentInspirationCollectionManagementBinding(@NonNull LinearLayout rootView,
      @NonNull CustomFloatingActionButton fabAddCollection,
      @NonNull RecyclerView rvCollectionManagement, @NonNull WardrobeToolbar toolbar) {
    this.rootView = rootView;
    this.fabAddCollection = fabAddCollection;
    this.rvCollectionManagement = rvCollectionManagement;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInspirationCollectionManagementBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInspirationCollectionManagementBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed for layout params only; attachToRoot is false, so inflate returns the
    // layout root itself.
    View root = inflater.inflate(R.layout.fragment_inspiration_collection_management, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true fails here with NullPointerException before bind
      // runs.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInspirationCollectionManagementBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.fab_add_collection;
      CustomFloatingActionButton fabAddCollection = ViewBindings.findChildViewById(rootView, id);
      if (fabAddCollection == null) {
        break missingId;
      }

      id = R.id.rv_collection_management;
      RecyclerView rvCollectionManagement = ViewBindings.findChildViewById(rootView, id);
      if (rvCollectionManagement == null) {
        break missingId;
      }

      id = R.id.toolbar;
      WardrobeToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new FragmentInspirationCollectionManagementBinding((LinearLayout) rootView,
          fabAddCollection, rvCollectionManagement, toolbar);
    }
    // getResourceName turns the failing int ID back into its resource name for the message. For
    // example, if only the toolbar is missing, id is R.id.toolbar at this point.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
