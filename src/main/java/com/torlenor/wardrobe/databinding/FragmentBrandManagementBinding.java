/*
 * Binds the fragment_brand_management layout: an add button, a fast scroll index view, the brand
 * RecyclerView, the toolbar and an index hint TextView. The two inflate overloads differ only in
 * whether a parent container is supplied and whether the new tree is added to it; both end in
 * bind. bind resolves the five children by ID one after another and builds the binding only if all
 * are present. The root LinearLayout is kept private and handed out through getRoot.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;
import com.torlenor.wardrobe.ui.common.widgets.CustomFloatingActionButton;
import com.torlenor.wardrobe.ui.common.widgets.FastScrollIndexView;
import com.torlenor.wardrobe.ui.common.widgets.WardrobeToolbar;

@SuppressWarnings("all")
public final class FragmentBrandManagementBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CustomFloatingActionButton fabAddBrand;

  /**
   * Custom widget found by ID like the others; bind returns it with no further setup.
   */
  @NonNull
  public final FastScrollIndexView fastScrollIndex;

  @NonNull
  public final RecyclerView rvBrandManagement;

  @NonNull
  public final WardrobeToolbar toolbar;

  /**
   * TextView found by ID; bind fills it in with no further setup.
   */
  @NonNull
  public final TextView tvIndexHint;

  private FragmentBrandManagementBinding(@NonNull LinearLayout rootView,
      @NonNull CustomFloatingActionButton fabAddBrand, @NonNull FastScrollIndexView fastScrollIndex,
      @NonNull RecyclerView rvBrandManagement, @NonNull WardrobeToolbar toolbar,
      @NonNull TextView tvIndexHint) {
    this.rootView = rootView;
    this.fabAddBrand = fabAddBrand;
    this.fastScrollIndex = fastScrollIndex;
    this.rvBrandManagement = rvBrandManagement;
    this.toolbar = toolbar;
    this.tvIndexHint = tvIndexHint;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBrandManagementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBrandManagementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater builds layout params from parent but does not attach, so it returns the layout
    // root; attaching is done below only when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_brand_management, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBrandManagementBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its ID.
    int id;
    // Five lookups in this order: fab_add_brand, fast_scroll_index, rv_brand_management, toolbar,
    // tv_index_hint. For example, if fast_scroll_index is absent the second check breaks out, id
    // stays at that ID, and the last three views are never looked up.
    missingId: {
      id = R.id.fab_add_brand;
      CustomFloatingActionButton fabAddBrand = ViewBindings.findChildViewById(rootView, id);
      if (fabAddBrand == null) {
        break missingId;
      }

      id = R.id.fast_scroll_index;
      FastScrollIndexView fastScrollIndex = ViewBindings.findChildViewById(rootView, id);
      if (fastScrollIndex == null) {
        break missingId;
      }

      id = R.id.rv_brand_management;
      RecyclerView rvBrandManagement = ViewBindings.findChildViewById(rootView, id);
      if (rvBrandManagement == null) {
        break missingId;
      }

      id = R.id.toolbar;
      WardrobeToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_index_hint;
      TextView tvIndexHint = ViewBindings.findChildViewById(rootView, id);
      if (tvIndexHint == null) {
        break missingId;
      }

      // Runs only when all five lookups succeeded; the cast throws ClassCastException if the
      // layout root is not a LinearLayout.
      return new FragmentBrandManagementBinding((LinearLayout) rootView, fabAddBrand,
          fastScrollIndex, rvBrandManagement, toolbar, tvIndexHint);
    }
    // Converts the failed numeric ID into its resource name so the NullPointerException message
    // names the missing view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
