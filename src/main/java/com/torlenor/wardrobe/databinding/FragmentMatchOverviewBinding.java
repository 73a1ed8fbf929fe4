/*
 * Holds final references to the nineteen views inside the match overview layout, plus its root, so
 * callers can reach them without looking them up again. A caller gets an instance from either
 * inflate overload or by passing an already inflated tree to bind. Both inflate overloads load
 * R.layout.fragment_match_overview and end in bind. bind resolves every id in a fixed order and
 * builds the object only when all nineteen are found. Otherwise it throws a NullPointerException
 * naming the first id it could not find. The root is kept as a LinearLayout and is reachable only
 * through getRoot.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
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

public final class FragmentMatchOverviewBinding implements ViewBinding {
  /**
   * The root of the bound tree, typed as LinearLayout because bind casts the passed view to that
   * type; it is exposed only through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field below is set once by the constructor from a lookup in bind and is never
   * null, since bind throws before construction if any lookup returns null.
   */
  @NonNull
  public final LinearLayout bottomToolbar;

  @NonNull
  public final TextView btnDeleteMatches;

  /**
   * btnFilter and btnSort are typed as LinearLayout, not Button. If the layout gives these ids to
   * a view of another type, the lookup's assignment in bind fails with ClassCastException instead
   * of the missing-id exception.
   */
  @NonNull
  public final LinearLayout btnFilter;

  @NonNull
  public final TextView btnMoveMatches;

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

  /**
   * toolbar uses the app's WardrobeToolbar type, so the view with id toolbar must be that class or
   * a subclass for the lookup in bind to succeed.
   */
  @NonNull
  public final WardrobeToolbar toolbar;

  @NonNull
  public final FrameLayout toolbarContainer;

  @NonNull
  public final TextView tvEmptyMessage;

  @NonNull
  public final TextView tvErrorMessage;

  @NonNull
  public final TextView tvFilterText;

  @NonNull
  public final TextView tvSortText;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private FragmentMatchOverviewBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout bottomToolbar, @NonNull TextView btnDeleteMatches,
      @NonNull LinearLayout btnFilter, @NonNull TextView btnMoveMatches, @NonNull Button btnRetry,
      @NonNull LinearLayout btnSort, @NonNull ImageView ivFilterIcon,
      @NonNull ImageView ivSortIcon, @NonNull LinearLayout layoutEmpty,
      @NonNull LinearLayout layoutError, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView rvItems, @NonNull LinearLayout selectionToolbar,
      @NonNull WardrobeToolbar toolbar, @NonNull FrameLayout toolbarContainer,
      @NonNull TextView tvEmptyMessage, @NonNull TextView tvErrorMessage,
      @NonNull TextView tvFilterText, @NonNull TextView tvSortText) {
    this.rootView = rootView;
    this.bottomToolbar = bottomToolbar;
    this.btnDeleteMatches = btnDeleteMatches;
    this.btnFilter = btnFilter;
    this.btnMoveMatches = btnMoveMatches;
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
    this.toolbarContainer = toolbarContainer;
    this.tvEmptyMessage = tvEmptyMessage;
    this.tvErrorMessage = tvErrorMessage;
    this.tvFilterText = tvFilterText;
    this.tvSortText = tvSortText;
  }

  /**
   * Returns the root stored at bind time; after inflate with attachToParent true, this is the same
   * view that was already added to the parent.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): with no parent, the root's layout_ attributes get no
   * parent-built layout parameters, and the caller must add the root to a container.
   */
  @NonNull
  public static FragmentMatchOverviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent is given to the inflater only so it can build layout parameters for the root. When
   * attachToParent is true, parent must be non-null, or parent.addView throws
   * NullPointerException.
   */
  @NonNull
  public static FragmentMatchOverviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_match_overview, parent, false);
    // Attaching here instead of through the inflater keeps the bound root equal to the layout root
    // in both cases, because LayoutInflater returns the parent, not the layout root, when it
    // attaches itself.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Does no inflating, so it can bind any existing tree whose root is a LinearLayout and whose
   * descendants carry all nineteen ids.
   */
  @NonNull
  public static FragmentMatchOverviewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its id before the lookup, so when a break leaves the block, id still names
    // the view that was absent. For example, if rv_items is missing, the eleven lookups before it
    // succeed, id equals R.id.rv_items at the break, and the later lookups never run.
    missingId: {
      id = R.id.bottom_toolbar;
      LinearLayout bottomToolbar = ViewBindings.findChildViewById(rootView, id);
      if (bottomToolbar == null) {
        break missingId;
      }

      id = R.id.btn_delete_matches;
      TextView btnDeleteMatches = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteMatches == null) {
        break missingId;
      }

      id = R.id.btn_filter;
      LinearLayout btnFilter = ViewBindings.findChildViewById(rootView, id);
      if (btnFilter == null) {
        break missingId;
      }

      id = R.id.btn_move_matches;
      TextView btnMoveMatches = ViewBindings.findChildViewById(rootView, id);
      if (btnMoveMatches == null) {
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

      id = R.id.toolbar;
      WardrobeToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_container;
      FrameLayout toolbarContainer = ViewBindings.findChildViewById(rootView, id);
      if (toolbarContainer == null) {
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

      // Reached only when all nineteen lookups returned views; the cast then throws
      // ClassCastException if the root is not a LinearLayout.
      return new FragmentMatchOverviewBinding((LinearLayout) rootView, bottomToolbar,
          btnDeleteMatches, btnFilter, btnMoveMatches, btnRetry, btnSort, ivFilterIcon, ivSortIcon,
          layoutEmpty, layoutError, progressBar, rvItems, selectionToolbar, toolbar, toolbarContainer,
          tvEmptyMessage, tvErrorMessage, tvFilterText, tvSortText);
    }
    // getResourceName turns the numeric id into its full package:id/entry name, so the message
    // shows a readable id rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception type is NullPointerException, so code that wants to handle a layout lacking
    // one of these views must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
