/*
 * Binds the options management layout: a LinearLayout root with a RecyclerView and a
 * WardrobeToolbar as required descendants. The inflate overloads load
 * R.layout.fragment_options_management and hand the tree to bind. bind looks up
 * rv_options_management first, then toolbar. It throws a NullPointerException naming the first one
 * it cannot find.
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

public final class FragmentOptionsManagementBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvOptionsManagement;

  @NonNull
  public final WardrobeToolbar toolbar;

  private FragmentOptionsManagementBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView rvOptionsManagement, @NonNull WardrobeToolbar toolbar) {
    this.rootView = rootView;
    this.rvOptionsManagement = rvOptionsManagement;
    this.toolbar = toolbar;
  }

  /**
   * Returns the LinearLayout stored at bind time; when inflated unattached, this is the view the
   * caller must place in the hierarchy.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOptionsManagementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must not be null: the inflater call accepts a null parent,
   * but parent.addView then throws NullPointerException.
   */
  @NonNull
  public static FragmentOptionsManagementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_options_management, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOptionsManagementBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // If rv_options_management is absent, the toolbar lookup never runs, since the break exits
    // with id still set to the RecyclerView's id.
    missingId: {
      id = R.id.rv_options_management;
      RecyclerView rvOptionsManagement = ViewBindings.findChildViewById(rootView, id);
      if (rvOptionsManagement == null) {
        break missingId;
      }

      id = R.id.toolbar;
      WardrobeToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new FragmentOptionsManagementBinding((LinearLayout) rootView, rvOptionsManagement,
          toolbar);
    }
    // getResourceName yields the id's full package:id/entry name for the message text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
