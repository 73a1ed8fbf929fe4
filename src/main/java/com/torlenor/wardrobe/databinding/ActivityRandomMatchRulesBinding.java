/*
 * Binds the activity_random_match_rules layout, rooted in a CoordinatorLayout, to final fields for
 * a create-rule button, an empty-state layout, a progress bar, a rules RecyclerView and a toolbar.
 * inflate builds the tree and calls bind, which checks each id in turn before the private
 * constructor stores the views. A missing id ends binding with a NullPointerException that names
 * it.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;
import com.torlenor.wardrobe.ui.common.widgets.CustomFloatingActionButton;
import com.torlenor.wardrobe.ui.common.widgets.WardrobeToolbar;

/**
 * Instances exist only via bind, so all five view fields are non-null.
 */
public final class ActivityRandomMatchRulesBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final CustomFloatingActionButton btnCreateRule;

  @NonNull
  public final LinearLayout layoutEmpty;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView rvRules;

  @NonNull
  public final WardrobeToolbar toolbar;

  private ActivityRandomMatchRulesBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CustomFloatingActionButton btnCreateRule, @NonNull LinearLayout layoutEmpty,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView rvRules,
      @NonNull WardrobeToolbar toolbar) {
    this.rootView = rootView;
    this.btnCreateRule = btnCreateRule;
    this.layoutEmpty = layoutEmpty;
    this.progressBar = progressBar;
    this.rvRules = rvRules;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRandomMatchRulesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRandomMatchRulesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the root itself is returned; a true attachToParent then
    // needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.activity_random_match_rules, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be the root of this layout and a CoordinatorLayout, or the cast in the return
   * throws ClassCastException.
   */
  @NonNull
  public static ActivityRandomMatchRulesBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnCreateRule;
      // Looks only among the root's children; null here means the layout has no view with this id,
      // and a view of another class under it throws ClassCastException.
      CustomFloatingActionButton btnCreateRule = ViewBindings.findChildViewById(rootView, id);
      if (btnCreateRule == null) {
        break missingId;
      }

      id = R.id.layoutEmpty;
      LinearLayout layoutEmpty = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmpty == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rvRules;
      RecyclerView rvRules = ViewBindings.findChildViewById(rootView, id);
      if (rvRules == null) {
        break missingId;
      }

      id = R.id.toolbar;
      WardrobeToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all five lookups succeeded.
      return new ActivityRandomMatchRulesBinding((CoordinatorLayout) rootView, btnCreateRule,
          layoutEmpty, progressBar, rvRules, toolbar);
    }
    // id still holds the first id that failed; getResourceName expands it into a readable
    // "package:id/entry" name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
