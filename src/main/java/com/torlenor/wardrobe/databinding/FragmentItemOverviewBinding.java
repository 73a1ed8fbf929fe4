/*
 * Holds direct references to the views of the item overview layout: the toolbars, the item list,
 * the progress, empty and error containers, the filter and sort controls, and the selection action
 * buttons. Callers get an instance from inflate, which inflates the layout and passes its root to
 * bind, or they call bind on a root they already inflated. bind looks up each required child by id
 * in a fixed order and builds the binding only when all are found. Otherwise it throws a
 * NullPointerException naming the first missing id. The view fields are final, so a binding never
 * changes which views it references.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;
import com.torlenor.wardrobe.ui.common.widgets.WardrobeToolbar;

/** View binding for the item overview screen. */
public final class FragmentItemOverviewBinding implements ViewBinding {
  /**
   * Private and exposed through getRoot; bind casts the passed root to LinearLayout, so a root of
   * another type fails with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout bottomToolbar;

  @NonNull
  public final TextView btnBatchEditItems;

  @NonNull
  public final TextView btnCopyItems;

  @NonNull
  public final TextView btnDeleteItems;

  /**
   * Typed as LinearLayout, not a button class, so callers reach it only through the LinearLayout
   * and View API.
   */
  @NonNull
  public final LinearLayout btnFilter;

  @NonNull
  public final TextView btnMoveItems;

  /**
   * The only field typed as Button; the other action controls are declared as TextView or
   * LinearLayout.
   */
  @NonNull
  public final Button btnRetry;

  @NonNull
  public final LinearLayout btnSort;

  @NonNull
  public final ImageView ivFilterIcon;

  @NonNull
  public final ImageView ivSortIcon;

  @NonNull
  public final LinearLayout layoutEmpty;

  @NonNull
  public final LinearLayout layoutError;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView rvItems;

  @NonNull
  public final LinearLayout selectionToolbar;

  @NonNull
  public final WardrobeToolbar toolbar;

  @NonNull
  public final TextView tvEmptyMessage;

  @NonNull
  public final TextView tvErrorMessage;

  @NonNull
  public final TextView tvFilterText;

  @NonNull
  public final TextView tvSortText;

  /**
   * Private so that only bind, after checking every view for null, can create a binding.
   */
  private FragmentItemOverviewBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout bottomToolbar, @NonNull TextView btnBatchEditItems,
      @NonNull TextView btnCopyItems, @NonNull TextView btnDeleteItems,
      @NonNull LinearLayout btnFilter, @NonNull TextView btnMoveItems, @NonNull Button btnRetry,
      @NonNull LinearLayout btnSort, @NonNull ImageView ivFilterIcon,
      @NonNull ImageView ivSortIcon, @NonNull LinearLayout layoutEmpty,
      @NonNull LinearLayout layoutError, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView rvItems, @NonNull LinearLayout selectionToolbar,
      @NonNull WardrobeToolbar toolbar, @NonNull TextView tvEmptyMessage,
      @NonNull TextView tvErrorMessage, @NonNull TextView tvFilterText,
      @NonNull TextView tvSortText) {
    this.rootView = rootView;
    this.bottomToolbar = bottomToolbar;
    this.btnBatchEditItems = btnBatchEditItems;
    this.btnCopyItems = btnCopyItems;
    this.btnDeleteItems = btnDeleteItems;
    this.btnFilter = btnFilter;
    this.btnMoveItems = btnMoveItems;
    this.btnRetry = btnRetry;
    this.btnSort = btnSort;
    this.ivFilterIcon = ivFilterIcon;
    this.ivSortIcon = ivSortIcon;
    this.layoutEmpty = layoutEmpty;
    this.layoutError = layoutError;
    this.progressBar = progressBar;
    this.rvItems = rvItems;
    this.selectionToolbar = selectionToolbar;
    this.toolbar = toolbar;
    this.tvEmptyMessage = tvEmptyMessage;
    this.tvErrorMessage = tvErrorMessage;
    this.tvFilterText = tvFilterText;
    this.tvSortText = tvSortText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentItemOverviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout parameters from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentItemOverviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached and attaches below if asked; a non-null parent still supplies
    // layout parameters during inflation.
    View root = inflater.inflate(R.layout.fragment_item_overview, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentItemOverviewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // Labeled block: a failed lookup breaks out of it, skips the return and leaves id holding the
    // id that failed, which the error path then reports.
    missingId: {
      // Lookups run in this fixed order, not in layout order; if several views are missing, the
      // one checked first here is the one reported.
      id = R.id.bottom_toolbar;
      LinearLayout bottomToolbar = ViewBindings.findChildViewById(rootView, id);
      if (bottomToolbar == null) {
        break missingId;
      }

      id = R.id.btn_batch_edit_items;
      TextView btnBatchEditItems = ViewBindings.findChildViewById(rootView, id);
      if (btnBatchEditItems == null) {
        break missingId;
      }

      id = R.id.btn_copy_items;
      TextView btnCopyItems = ViewBindings.findChildViewById(rootView, id);
      if (btnCopyItems == null) {
        break missingId;
      }

      id = R.id.btn_delete_items;
      TextView btnDeleteItems = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteItems == null) {
        break missingId;
      }

      id = R.id.btn_filter;
      LinearLayout btnFilter = ViewBindings.findChildViewById(rootView, id);
      if (btnFilter == null) {
        break missingId;
      }

      id = R.id.btn_move_items;
      TextView btnMoveItems = ViewBindings.findChildViewById(rootView, id);
      if (btnMoveItems == null) {
        break missingId;
      }

      id = R.id.btn_retry;
      Button btnRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnRetry == null) {
        break missingId;
      }

      id = R.id.btn_sort;
      LinearLayout btnSort = ViewBindings.findChildViewById(rootView, id);
      if (btnSort == null) {
        break missingId;
      }

      id = R.id.iv_filter_icon;
      ImageView ivFilterIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivFilterIcon == null) {
        break missingId;
      }

      id = R.id.iv_sort_icon;
      ImageView ivSortIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivSortIcon == null) {
        break missingId;
      }

      // A lookup by id does not depend on visibility, so views hidden at runtime, such as this
      // one, must still be present in the layout.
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

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rv_items;
      RecyclerView rvItems = ViewBindings.findChildViewById(rootView, id);
      if (rvItems == null) {
        break missingId;
      }

      id = R.id.selection_toolbar;
      LinearLayout selectionToolbar = ViewBindings.findChildViewById(rootView, id);
      if (selectionToolbar == null) {
        break missingId;
      }

      // The lookup is scoped to this root, so other layouts that also use the id toolbar do not
      // interfere.
      id = R.id.toolbar;
      WardrobeToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_empty_message;
      TextView tvEmptyMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyMessage == null) {
        break missingId;
      }

      id = R.id.tv_error_message;
      TextView tvErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorMessage == null) {
        break missingId;
      }

      id = R.id.tv_filter_text;
      TextView tvFilterText = ViewBindings.findChildViewById(rootView, id);
      if (tvFilterText == null) {
        break missingId;
      }

      id = R.id.tv_sort_text;
      TextView tvSortText = ViewBindings.findChildViewById(rootView, id);
      if (tvSortText == null) {
        break missingId;
      }

      // Reached only after all twenty child lookups have found a view.
      return new FragmentItemOverviewBinding((LinearLayout) rootView, bottomToolbar,
          btnBatchEditItems, btnCopyItems, btnDeleteItems, btnFilter, btnMoveItems, btnRetry,
          btnSort, ivFilterIcon, ivSortIcon, layoutEmpty, layoutError, progressBar, rvItems,
          selectionToolbar, toolbar, tvEmptyMessage, tvErrorMessage, tvFilterText, tvSortText);
    }
    // Turns the failed id into its resource name; for example, if the first nineteen lookups
    // succeed and tv_sort_text is missing, the name has the form package:id/tv_sort_text.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing view is named, because lookups stop at the first failure.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
