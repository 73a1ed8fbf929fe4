/*
 * Binds the ten required child views of fragment_category_detail, whose root is a
 * CoordinatorLayout, to typed final fields. Inflation and binding follow the same path as the
 * other bindings shown. inflate builds the tree, and bind looks each id up in order. The binding
 * is constructed only when all ids are found; otherwise a NullPointerException names the first one
 * missing. The layout holds separate empty, error and loading containers alongside the
 * RecyclerView and SwipeRefreshLayout, and this class sets no visibility on any of them.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;
import com.torlenor.wardrobe.ui.common.widgets.CustomFloatingActionButton;
import com.torlenor.wardrobe.ui.common.widgets.WardrobeToolbar;

public final class FragmentCategoryDetailBinding implements ViewBinding {
  /**
   * CoordinatorLayout root. bind casts the given view to this type, so a tree with a different
   * root type fails with ClassCastException.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final Button btnRefreshEmpty;

  @NonNull
  public final Button btnRetry;

  @NonNull
  public final CustomFloatingActionButton fabAdd;

  @NonNull
  public final LinearLayout layoutEmpty;

  @NonNull
  public final LinearLayout layoutError;

  @NonNull
  public final LinearLayout layoutLoading;

  @NonNull
  public final RecyclerView rvSubCategories;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final WardrobeToolbar toolbar;

  @NonNull
  public final TextView tvErrorMessage;

  /**
   * Private, so it is reached only through bind after all ten lookups have succeeded. It only
   * stores the references.
   */
  private FragmentCategoryDetailBinding(@NonNull CoordinatorLayout rootView,
      @NonNull Button btnRefreshEmpty, @NonNull Button btnRetry,
      @NonNull CustomFloatingActionButton fabAdd, @NonNull LinearLayout layoutEmpty,
      @NonNull LinearLayout layoutError, @NonNull LinearLayout layoutLoading,
      @NonNull RecyclerView rvSubCategories, @NonNull SwipeRefreshLayout swipeRefresh,
      @NonNull WardrobeToolbar toolbar, @NonNull TextView tvErrorMessage) {
    this.rootView = rootView;
    this.btnRefreshEmpty = btnRefreshEmpty;
    this.btnRetry = btnRetry;
    this.fabAdd = fabAdd;
    this.layoutEmpty = layoutEmpty;
    this.layoutError = layoutError;
    this.layoutLoading = layoutLoading;
    this.rvSubCategories = rvSubCategories;
    this.swipeRefresh = swipeRefresh;
    this.toolbar = toolbar;
    this.tvErrorMessage = tvErrorMessage;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCategoryDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false, because a true flag calls
   * parent.addView.
   */
  @NonNull
  public static FragmentCategoryDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params, but attachment is left to addView below. This keeps the
    // returned root as the layout's own CoordinatorLayout rather than the parent.
    View root = inflater.inflate(R.layout.fragment_category_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCategoryDetailBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so a missing one can be named in the exception.
    int id;
    // btn_refresh_empty is checked first, so when several views are missing it is the one the
    // exception names.
    missingId: {
      id = R.id.btn_refresh_empty;
      Button btnRefreshEmpty = ViewBindings.findChildViewById(rootView, id);
      if (btnRefreshEmpty == null) {
        break missingId;
      }

      id = R.id.btn_retry;
      Button btnRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnRetry == null) {
        break missingId;
      }

      // fab_add is also used in the calendar layout. Each bind searches only its own rootView, so
      // the two do not interfere.
      id = R.id.fab_add;
      CustomFloatingActionButton fabAdd = ViewBindings.findChildViewById(rootView, id);
      if (fabAdd == null) {
        break missingId;
      }

      id = R.id.layout_empty;
      LinearLayout layoutEmpty = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmpty == null) {
        break missingId;
      }

      id = R.id.layout_error;
      LinearLayout layoutError = ViewBindings.findChildViewById(rootView, id);
      if (layoutError == null) {
        break missingId;
      }

      id = R.id.layout_loading;
      LinearLayout layoutLoading = ViewBindings.findChildViewById(rootView, id);
      if (layoutLoading == null) {
        break missingId;
      }

      id = R.id.rv_sub_categories;
      RecyclerView rvSubCategories = ViewBindings.findChildViewById(rootView, id);
      if (rvSubCategories == null) {
        break missingId;
      }

      id = R.id.swipe_refresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.toolbar;
      WardrobeToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_error_message;
      TextView tvErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorMessage == null) {
        break missingId;
      }

      // All ten lookups succeeded. The cast is the last check, and it fails if rootView is not a
      // CoordinatorLayout.
      return new FragmentCategoryDetailBinding((CoordinatorLayout) rootView, btnRefreshEmpty,
          btnRetry, fabAdd, layoutEmpty, layoutError, layoutLoading, rvSubCategories, swipeRefresh,
          toolbar, tvErrorMessage);
    }
    // Runs only when a lookup broke out of the block. The id left over from that step is turned
    // into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
