/*
 * Binds the match-selection layout to a CoordinatorLayout root and thirteen typed children. These
 * are the cancel and confirm buttons, a divider, the bottom preview, the empty, loading and
 * main-content layouts, the matches container, the occasion filter row, three RecyclerViews and
 * the toolbar. The single-argument inflate delegates to the three-argument one, which inflates
 * unattached, optionally adds the root to parent, then calls bind. bind checks the ids in a fixed
 * order, so the error always names the earliest missing one.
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

public final class ActivityMatchSelectionBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final TextView btnConfirm;

  @NonNull
  public final View dividerTop;

  @NonNull
  public final ConstraintLayout layoutBottomPreview;

  @NonNull
  public final LinearLayout layoutEmpty;

  @NonNull
  public final LinearLayout layoutLoading;

  @NonNull
  public final LinearLayout layoutMainContent;

  @NonNull
  public final FrameLayout layoutMatchesContainer;

  @NonNull
  public final LinearLayout layoutOccasionFilters;

  @NonNull
  public final RecyclerView rvMatches;

  @NonNull
  public final RecyclerView rvOccasions;

  @NonNull
  public final RecyclerView rvSelectedMatches;

  @NonNull
  public final WardrobeToolbar toolbar;

  /**
   * Private, so a binding exists only once bind has confirmed all thirteen children.
   */
  private ActivityMatchSelectionBinding(@NonNull CoordinatorLayout rootView,
      @NonNull TextView btnCancel, @NonNull TextView btnConfirm, @NonNull View dividerTop,
      @NonNull ConstraintLayout layoutBottomPreview, @NonNull LinearLayout layoutEmpty,
      @NonNull LinearLayout layoutLoading, @NonNull LinearLayout layoutMainContent,
      @NonNull FrameLayout layoutMatchesContainer,
      @NonNull LinearLayout layoutOccasionFilters, @NonNull RecyclerView rvMatches,
      @NonNull RecyclerView rvOccasions, @NonNull RecyclerView rvSelectedMatches,
      @NonNull WardrobeToolbar toolbar) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnConfirm = btnConfirm;
    this.dividerTop = dividerTop;
    this.layoutBottomPreview = layoutBottomPreview;
    this.layoutEmpty = layoutEmpty;
    this.layoutLoading = layoutLoading;
    this.layoutMainContent = layoutMainContent;
    this.layoutMatchesContainer = layoutMatchesContainer;
    this.layoutOccasionFilters = layoutOccasionFilters;
    this.rvMatches = rvMatches;
    this.rvOccasions = rvOccasions;
    this.rvSelectedMatches = rvSelectedMatches;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMatchSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so no LayoutParams from a parent are applied to the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMatchSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is deliberately not forwarded. An attaching inflate returns the parent, and
    // bind needs the layout root.
    View root = inflater.inflate(R.layout.activity_match_selection, parent, false);
    if (attachToParent) {
      // addView on a null parent throws NullPointerException, so callers asking to attach must
      // supply a parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMatchSelectionBinding bind(@NonNull View rootView) {
    // Updated before each lookup. When a view is missing, the break leaves this holding the id the
    // error should report.
    int id;
    // Falling out of this block is the failure path. The only normal exit is the return at its
    // end.
    missingId: {
      id = R.id.btn_cancel;
      // findChildViewById searches below rootView, and the result is cast to TextView when
      // assigned. A view of another class under this id raises ClassCastException rather than
      // null.
      TextView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_confirm;
      TextView btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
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

      id = R.id.layout_empty;
      LinearLayout layoutEmpty = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmpty == null) {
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

      id = R.id.layout_matches_container;
      FrameLayout layoutMatchesContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutMatchesContainer == null) {
        break missingId;
      }

      id = R.id.layout_occasion_filters;
      LinearLayout layoutOccasionFilters = ViewBindings.findChildViewById(rootView, id);
      if (layoutOccasionFilters == null) {
        break missingId;
      }

      // If, for example, both rv_matches and toolbar are absent, the break happens here and the
      // message names rv_matches, since toolbar is checked later.
      id = R.id.rv_matches;
      RecyclerView rvMatches = ViewBindings.findChildViewById(rootView, id);
      if (rvMatches == null) {
        break missingId;
      }

      id = R.id.rv_occasions;
      RecyclerView rvOccasions = ViewBindings.findChildViewById(rootView, id);
      if (rvOccasions == null) {
        break missingId;
      }

      id = R.id.rv_selected_matches;
      RecyclerView rvSelectedMatches = ViewBindings.findChildViewById(rootView, id);
      if (rvSelectedMatches == null) {
        break missingId;
      }

      id = R.id.toolbar;
      WardrobeToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root must be a CoordinatorLayout, and a mismatch throws ClassCastException only after
      // all thirteen lookups passed.
      return new ActivityMatchSelectionBinding((CoordinatorLayout) rootView, btnCancel, btnConfirm,
          dividerTop, layoutBottomPreview, layoutEmpty, layoutLoading, layoutMainContent,
          layoutMatchesContainer, layoutOccasionFilters, rvMatches, rvOccasions,
          rvSelectedMatches, toolbar);
    }
    // Converts the failed id into its resource name so the exception text identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    // Surfaces a layout that lacks a required id as NullPointerException at bind time, before any
    // field could be read as null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
