/*
 * Binds the main wardrobe layout, a CoordinatorLayout root with 21 required children, into final
 * public fields. The children are buttons, list views, loading, empty and error layouts, text
 * views, a swipe-refresh container and a toolbar. Both inflate overloads build the view tree and
 * pass it to bind, which looks up all 21 IDs in a fixed order. It builds the binding only if every
 * lookup succeeds, and otherwise throws on the first one missing, so callers never see a null
 * field. Which of the loading, empty or error layouts is shown is left to callers; nothing here
 * changes visibility.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.torlenor.wardrobe.R;
import com.torlenor.wardrobe.ui.common.widgets.CustomFloatingActionButton;
import com.torlenor.wardrobe.ui.common.widgets.WardrobeToolbar;

public final class FragmentWardrobeBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Declared as MaterialButton, unlike the two plain Button fields, so bind casts the found view
   * to that class.
   */
  @NonNull
  public final MaterialButton btnCreateItemEmpty;

  @NonNull
  public final Button btnRefreshEmpty;

  @NonNull
  public final Button btnRetry;

  @NonNull
  public final CustomFloatingActionButton fabAdd;

  @NonNull
  public final ImageView ivHomeListEmptyIllustration;

  /**
   * The layout fields run in alphabetical order, the same order bind checks them and the
   * constructor takes them.
   */
  @NonNull
  public final LinearLayout layoutCardEmptyContent;

  @NonNull
  public final LinearLayout layoutEmpty;

  @NonNull
  public final LinearLayout layoutError;

  @NonNull
  public final LinearLayout layoutListEmptyContent;

  @NonNull
  public final LinearLayout layoutListFilters;

  @NonNull
  public final LinearLayout layoutLoading;

  /**
   * Three separate lists, each bound to its own ID; the binding keeps them apart and sets no
   * adapter or layout manager on any of them.
   */
  @NonNull
  public final RecyclerView rvCategories;

  @NonNull
  public final RecyclerView rvMainCategories;

  @NonNull
  public final RecyclerView rvSubCategories;

  /**
   * The refresh container is itself a required child found by ID under the root, not the root
   * itself.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final WardrobeToolbar toolbar;

  @NonNull
  public final TextView tvEmptyDesc;

  @NonNull
  public final TextView tvEmptyTitle;

  @NonNull
  public final TextView tvErrorMessage;

  @NonNull
  public final TextView tvHomeListEmptyDesc;

  @NonNull
  public final TextView tvHomeListEmptyTitle;

  /**
   * Private, with parameters in the same order as the lookups in bind; swapping two arguments of
   * the same type would still compile but bind the wrong views.
   */
  private FragmentWardrobeBinding(@NonNull CoordinatorLayout rootView,
      @NonNull MaterialButton btnCreateItemEmpty, @NonNull Button btnRefreshEmpty,
      @NonNull Button btnRetry, @NonNull CustomFloatingActionButton fabAdd,
      @NonNull ImageView ivHomeListEmptyIllustration,
      @NonNull LinearLayout layoutCardEmptyContent, @NonNull LinearLayout layoutEmpty,
      @NonNull LinearLayout layoutError, @NonNull LinearLayout layoutListEmptyContent,
      @NonNull LinearLayout layoutListFilters, @NonNull LinearLayout layoutLoading,
      @NonNull RecyclerView rvCategories, @NonNull RecyclerView rvMainCategories,
      @NonNull RecyclerView rvSubCategories, @NonNull SwipeRefreshLayout swipeRefresh,
      @NonNull WardrobeToolbar toolbar, @NonNull TextView tvEmptyDesc,
      @NonNull TextView tvEmptyTitle, @NonNull TextView tvErrorMessage,
      @NonNull TextView tvHomeListEmptyDesc, @NonNull TextView tvHomeListEmptyTitle) {
    this.rootView = rootView;
    this.btnCreateItemEmpty = btnCreateItemEmpty;
    this.btnRefreshEmpty = btnRefreshEmpty;
    this.btnRetry = btnRetry;
    this.fabAdd = fabAdd;
    this.ivHomeListEmptyIllustration = ivHomeListEmptyIllustration;
    this.layoutCardEmptyContent = layoutCardEmptyContent;
    this.layoutEmpty = layoutEmpty;
    this.layoutError = layoutError;
    this.layoutListEmptyContent = layoutListEmptyContent;
    this.layoutListFilters = layoutListFilters;
    this.layoutLoading = layoutLoading;
    this.rvCategories = rvCategories;
    this.rvMainCategories = rvMainCategories;
    this.rvSubCategories = rvSubCategories;
    this.swipeRefresh = swipeRefresh;
    this.toolbar = toolbar;
    this.tvEmptyDesc = tvEmptyDesc;
    this.tvEmptyTitle = tvEmptyTitle;
    this.tvErrorMessage = tvErrorMessage;
    this.tvHomeListEmptyDesc = tvHomeListEmptyDesc;
    this.tvHomeListEmptyTitle = tvHomeListEmptyTitle;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWardrobeBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root gets no parent layout parameters and is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWardrobeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the CoordinatorLayout root rather than the parent,
    // which bind requires.
    View root = inflater.inflate(R.layout.fragment_wardrobe, parent, false);
    // Requires a non-null parent when true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWardrobeBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      // Each lookup assigns id first, so that after a break id names the view that failed.
      id = R.id.btn_create_item_empty;
      // A view with this ID of a class other than MaterialButton makes this assignment throw
      // ClassCastException, not fall through to the missing-ID path.
      MaterialButton btnCreateItemEmpty = ViewBindings.findChildViewById(rootView, id);
      if (btnCreateItemEmpty == null) {
        break missingId;
      }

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

      id = R.id.fab_add;
      CustomFloatingActionButton fabAdd = ViewBindings.findChildViewById(rootView, id);
      if (fabAdd == null) {
        break missingId;
      }

      id = R.id.iv_home_list_empty_illustration;
      ImageView ivHomeListEmptyIllustration = ViewBindings.findChildViewById(rootView, id);
      if (ivHomeListEmptyIllustration == null) {
        break missingId;
      }

      id = R.id.layout_card_empty_content;
      LinearLayout layoutCardEmptyContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutCardEmptyContent == null) {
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

      id = R.id.layout_list_empty_content;
      LinearLayout layoutListEmptyContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutListEmptyContent == null) {
        break missingId;
      }

      id = R.id.layout_list_filters;
      LinearLayout layoutListFilters = ViewBindings.findChildViewById(rootView, id);
      if (layoutListFilters == null) {
        break missingId;
      }

      id = R.id.layout_loading;
      LinearLayout layoutLoading = ViewBindings.findChildViewById(rootView, id);
      if (layoutLoading == null) {
        break missingId;
      }

      // The three list lookups run one after another; with rv_categories present but
      // rv_main_categories missing, the break happens at the second and the remaining lookups are
      // skipped.
      id = R.id.rv_categories;
      RecyclerView rvCategories = ViewBindings.findChildViewById(rootView, id);
      if (rvCategories == null) {
        break missingId;
      }

      id = R.id.rv_main_categories;
      RecyclerView rvMainCategories = ViewBindings.findChildViewById(rootView, id);
      if (rvMainCategories == null) {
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

      // All six files bind the toolbar under the same ID, so any code that looks it up that way
      // works on each of these layouts.
      id = R.id.toolbar;
      WardrobeToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_empty_desc;
      TextView tvEmptyDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyDesc == null) {
        break missingId;
      }

      id = R.id.tv_empty_title;
      TextView tvEmptyTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyTitle == null) {
        break missingId;
      }

      id = R.id.tv_error_message;
      TextView tvErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorMessage == null) {
        break missingId;
      }

      id = R.id.tv_home_list_empty_desc;
      TextView tvHomeListEmptyDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvHomeListEmptyDesc == null) {
        break missingId;
      }

      // Last of the 21 checks; passing it means every field is non-null.
      id = R.id.tv_home_list_empty_title;
      TextView tvHomeListEmptyTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvHomeListEmptyTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException unless the root is a CoordinatorLayout.
      return new FragmentWardrobeBinding((CoordinatorLayout) rootView, btnCreateItemEmpty,
          btnRefreshEmpty, btnRetry, fabAdd, ivHomeListEmptyIllustration, layoutCardEmptyContent,
          layoutEmpty, layoutError, layoutListEmptyContent, layoutListFilters, layoutLoading,
          rvCategories, rvMainCategories, rvSubCategories, swipeRefresh, toolbar, tvEmptyDesc,
          tvEmptyTitle, tvErrorMessage, tvHomeListEmptyDesc, tvHomeListEmptyTitle);
    }
    // Only reached through a break. If, for example, btn_retry and toolbar are both absent, the
    // break at the third check fires first and the message names btn_retry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
