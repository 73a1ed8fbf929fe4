/*
 * Binds the wardrobe management layout, a LinearLayout root with an add button, a list and a
 * toolbar, into final public fields. The inflate overloads create the tree and call bind, which
 * looks up each child by ID in order and returns a binding only when all three exist, otherwise
 * throwing with the first missing ID. The private constructor just stores the checked views.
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

public final class FragmentWardrobeManagementBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CustomFloatingActionButton fabAddWardrobe;

  @NonNull
  public final RecyclerView rvWardrobeManagement;

  @NonNull
  public final WardrobeToolbar toolbar;

  /**
   * Private so that instances only come from bind, after every view has been checked.
   */
  private FragmentWardrobeManagementBinding(@NonNull LinearLayout rootView,
      @NonNull CustomFloatingActionButton fabAddWardrobe,
      @NonNull RecyclerView rvWardrobeManagement, @NonNull WardrobeToolbar toolbar) {
    this.rootView = rootView;
    this.fabAddWardrobe = fabAddWardrobe;
    this.rvWardrobeManagement = rvWardrobeManagement;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWardrobeManagementBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the caller must place the returned root
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWardrobeManagementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout root, not the parent, so bind receives the
    // right view.
    View root = inflater.inflate(R.layout.fragment_wardrobe_management, parent, false);
    // When true, parent must be non-null since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWardrobeManagementBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.fab_add_wardrobe;
      CustomFloatingActionButton fabAddWardrobe = ViewBindings.findChildViewById(rootView, id);
      if (fabAddWardrobe == null) {
        break missingId;
      }

      id = R.id.rv_wardrobe_management;
      RecyclerView rvWardrobeManagement = ViewBindings.findChildViewById(rootView, id);
      if (rvWardrobeManagement == null) {
        break missingId;
      }

      id = R.id.toolbar;
      WardrobeToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new FragmentWardrobeManagementBinding((LinearLayout) rootView, fabAddWardrobe,
          rvWardrobeManagement, toolbar);
    }
    // Only reached through a break; id holds the failed lookup, turned into its package:type/entry
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
