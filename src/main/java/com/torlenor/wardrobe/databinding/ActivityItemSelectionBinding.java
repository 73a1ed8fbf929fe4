/*
 * Binds the item-selection screen's layout to typed fields. The inflate overloads build the view
 * tree from R.layout.activity_item_selection and pass its root to bind. bind resolves seventeen
 * child views by id and stores them with the CoordinatorLayout root. Every path ends in bind, so
 * inflating and binding an existing view give the same kind of object. Every field is final and
 * set once in the private constructor, so an instance is tied to the one view tree it was bound
 * to.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;
import com.torlenor.wardrobe.ui.common.widgets.WardrobeToolbar;

public final class ActivityItemSelectionBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final TextView btnConfirm;

  @NonNull
  public final TextView btnCreateMatch;

  @NonNull
  public final View dividerTop;

  @NonNull
  public final ConstraintLayout layoutBottomPreview;

  @NonNull
  public final LinearLayout layoutCategoryFilters;

  @NonNull
  public final LinearLayout layoutEmpty;

  @NonNull
  public final FrameLayout layoutItemsContainer;

  @NonNull
  public final LinearLayout layoutLoading;

  @NonNull
  public final LinearLayout layoutMainContent;

  @NonNull
  public final RecyclerView rvItems;

  @NonNull
  public final RecyclerView rvPrimaryCategories;

  @NonNull
  public final RecyclerView rvSecondaryCategories;

  @NonNull
  public final RecyclerView rvSelectedItems;

  @NonNull
  public final WardrobeToolbar toolbar;

  @NonNull
  public final TextView tvEmptySubtitle;

  @NonNull
  public final TextView tvEmptyTitle;

  /**
   * Private, so instances come only from bind, which has already checked that every argument is
   * non-null.
   */
  private ActivityItemSelectionBinding(@NonNull CoordinatorLayout rootView,
      @NonNull TextView btnCancel, @NonNull TextView btnConfirm,
      @NonNull TextView btnCreateMatch, @NonNull View dividerTop,
      @NonNull ConstraintLayout layoutBottomPreview,
      @NonNull LinearLayout layoutCategoryFilters, @NonNull LinearLayout layoutEmpty,
      @NonNull FrameLayout layoutItemsContainer, @NonNull LinearLayout layoutLoading,
      @NonNull LinearLayout layoutMainContent, @NonNull RecyclerView rvItems,
      @NonNull RecyclerView rvPrimaryCategories, @NonNull RecyclerView rvSecondaryCategories,
      @NonNull RecyclerView rvSelectedItems, @NonNull WardrobeToolbar toolbar,
      @NonNull TextView tvEmptySubtitle, @NonNull TextView tvEmptyTitle) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnConfirm = btnConfirm;
    this.btnCreateMatch = btnCreateMatch;
    this.dividerTop = dividerTop;
    this.layoutBottomPreview = layoutBottomPreview;
    this.layoutCategoryFilters = layoutCategoryFilters;
    this.layoutEmpty = layoutEmpty;
    this.layoutItemsContainer = layoutItemsContainer;
    this.layoutLoading = layoutLoading;
    this.layoutMainContent = layoutMainContent;
    this.rvItems = rvItems;
    this.rvPrimaryCategories = rvPrimaryCategories;
    this.rvSecondaryCategories = rvSecondaryCategories;
    this.rvSelectedItems = rvSelectedItems;
    this.toolbar = toolbar;
    this.tvEmptySubtitle = tvEmptySubtitle;
    this.tvEmptyTitle = tvEmptyTitle;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityItemSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the XML root gets no LayoutParams resolved
    // against a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityItemSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false here even when attachToParent is true. The parent only supplies
    // LayoutParams, and attaching is done below. If the inflater attached, it would return the
    // parent rather than the new root, and bind would then look up ids in the wrong view.
    View root = inflater.inflate(R.layout.activity_item_selection, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here, so the Nullable
      // parent is valid only when attachToParent is false.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityItemSelectionBinding bind(@NonNull View rootView) {
    // Holds the id currently being looked up, so after a break it still names the view that was
    // missing.
    int id;
    // Labeled block: any missing view breaks out to the error path after it. Reaching the return
    // inside means all seventeen lookups found a view.
    missingId: {
      id = R.id.btn_cancel;
      // findChildViewById searches rootView's descendants, and its generic result is cast to
      // TextView on assignment. A view of another class under this id therefore throws
      // ClassCastException instead of giving null.
      TextView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      // Lookups run in a fixed order, so only the first absent id is reported. For example, if
      // btn_confirm and toolbar are both missing, the error names btn_confirm.
      id = R.id.btn_confirm;
      TextView btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.btn_create_match;
      TextView btnCreateMatch = ViewBindings.findChildViewById(rootView, id);
      if (btnCreateMatch == null) {
        break missingId;
      }

      id = R.id.divider_top;
      View dividerTop = ViewBindings.findChildViewById(rootView, id);
      if (dividerTop == null) {
        break missingId;
      }

      id = R.id.layout_bottom_preview;
      ConstraintLayout layoutBottomPreview = ViewBindings.findChildViewById(rootView, id);
      if (layoutBottomPreview == null) {
        break missingId;
      }

      id = R.id.layout_category_filters;
      LinearLayout layoutCategoryFilters = ViewBindings.findChildViewById(rootView, id);
      if (layoutCategoryFilters == null) {
        break missingId;
      }

      id = R.id.layout_empty;
      LinearLayout layoutEmpty = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmpty == null) {
        break missingId;
      }

      id = R.id.layout_items_container;
      FrameLayout layoutItemsContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutItemsContainer == null) {
        break missingId;
      }

      id = R.id.layout_loading;
      LinearLayout layoutLoading = ViewBindings.findChildViewById(rootView, id);
      if (layoutLoading == null) {
        break missingId;
      }

      id = R.id.layout_main_content;
      LinearLayout layoutMainContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutMainContent == null) {
        break missingId;
      }

      id = R.id.rv_items;
      RecyclerView rvItems = ViewBindings.findChildViewById(rootView, id);
      if (rvItems == null) {
        break missingId;
      }

      id = R.id.rv_primary_categories;
      RecyclerView rvPrimaryCategories = ViewBindings.findChildViewById(rootView, id);
      if (rvPrimaryCategories == null) {
        break missingId;
      }

      id = R.id.rv_secondary_categories;
      RecyclerView rvSecondaryCategories = ViewBindings.findChildViewById(rootView, id);
      if (rvSecondaryCategories == null) {
        break missingId;
      }

      id = R.id.rv_selected_items;
      RecyclerView rvSelectedItems = ViewBindings.findChildViewById(rootView, id);
      if (rvSelectedItems == null) {
        break missingId;
      }

      id = R.id.toolbar;
      WardrobeToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_empty_subtitle;
      TextView tvEmptySubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptySubtitle == null) {
        break missingId;
      }

      id = R.id.tv_empty_title;
      TextView tvEmptyTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyTitle == null) {
        break missingId;
      }

      // Needs the layout root to be a CoordinatorLayout. Any other root type fails here with
      // ClassCastException, and only after every child was found.
      return new ActivityItemSelectionBinding((CoordinatorLayout) rootView, btnCancel, btnConfirm,
          btnCreateMatch, dividerTop, layoutBottomPreview, layoutCategoryFilters, layoutEmpty,
          layoutItemsContainer, layoutLoading, layoutMainContent, rvItems, rvPrimaryCategories,
          rvSecondaryCategories, rvSelectedItems, toolbar, tvEmptySubtitle, tvEmptyTitle);
    }
    // Turns the numeric id into its full resource name (package:type/entry form, ending in
    // id/tv_empty_title for the last lookup) so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, so a layout lacking any required id fails at bind time
    // rather than when a field is first used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
