/*
 * Wraps an inflated activity_random_matches hierarchy, whose root must be a CoordinatorLayout, in
 * an object whose public final fields hold its 11 required child views. Callers either hand a
 * LayoutInflater to inflate, which builds the hierarchy and passes it to bind, or call bind
 * directly on a view they already hold. bind resolves every ID in a fixed sequence and either
 * returns a fully populated instance or throws, so a holder never sees a partly bound object.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.torlenor.wardrobe.R;
import com.torlenor.wardrobe.ui.common.widgets.FlowLayout;
import com.torlenor.wardrobe.ui.common.widgets.WardrobeToolbar;

public final class ActivityRandomMatchesBinding implements ViewBinding {
  /**
   * Private and exposed only through getRoot, so callers can read the root but cannot replace it.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Each public view field is set once in the constructor; because bind rejects a null lookup
   * before constructing, none of these is null on a built instance.
   */
  @NonNull
  public final FrameLayout btnEditRule;

  @NonNull
  public final TextView btnReloadEmpty;

  @NonNull
  public final LinearLayout layoutEmpty;

  @NonNull
  public final MaterialCardView layoutRuleHeader;

  @NonNull
  public final FlowLayout layoutRuleTokens;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView rvResults;

  @NonNull
  public final NestedScrollView scrollContent;

  @NonNull
  public final WardrobeToolbar toolbar;

  @NonNull
  public final TextView tvMatchesSectionTitle;

  @NonNull
  public final TextView tvRuleName;

  /**
   * Private, so bind is the only path to an instance; the arguments are stored as given, without
   * further checks.
   */
  private ActivityRandomMatchesBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FrameLayout btnEditRule, @NonNull TextView btnReloadEmpty,
      @NonNull LinearLayout layoutEmpty, @NonNull MaterialCardView layoutRuleHeader,
      @NonNull FlowLayout layoutRuleTokens, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView rvResults, @NonNull NestedScrollView scrollContent,
      @NonNull WardrobeToolbar toolbar, @NonNull TextView tvMatchesSectionTitle,
      @NonNull TextView tvRuleName) {
    this.rootView = rootView;
    this.btnEditRule = btnEditRule;
    this.btnReloadEmpty = btnReloadEmpty;
    this.layoutEmpty = layoutEmpty;
    this.layoutRuleHeader = layoutRuleHeader;
    this.layoutRuleTokens = layoutRuleTokens;
    this.progressBar = progressBar;
    this.rvResults = rvResults;
    this.scrollContent = scrollContent;
    this.toolbar = toolbar;
    this.tvMatchesSectionTitle = tvMatchesSectionTitle;
    this.tvRuleName = tvRuleName;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflate(inflater, null, false): the root is built detached and gets no parent to
   * derive its layout params from.
   */
  @NonNull
  public static ActivityRandomMatchesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRandomMatchesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToParent false and attaches by hand below; passing parent still
    // lets the inflater create layout params that suit that parent's type.
    View root = inflater.inflate(R.layout.activity_random_matches, parent, false);
    // parent must be non-null whenever attachToParent is true, otherwise addView is called on null
    // and throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after attaching, so if a required view is missing the root has already been added
    // to parent when the exception is thrown.
    return bind(root);
  }

  @NonNull
  public static ActivityRandomMatchesBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    // Each step stores the ID before its lookup so that a break leaves id holding the one that
    // failed; if both toolbar and tvRuleName were absent, toolbar is reached first and only its
    // name is reported.
    missingId: {
      id = R.id.btnEditRule;
      // The generic result is cast to the local's type, so a view that has this ID but is of
      // another class throws ClassCastException here instead of yielding null.
      FrameLayout btnEditRule = ViewBindings.findChildViewById(rootView, id);
      if (btnEditRule == null) {
        break missingId;
      }

      id = R.id.btnReloadEmpty;
      TextView btnReloadEmpty = ViewBindings.findChildViewById(rootView, id);
      if (btnReloadEmpty == null) {
        break missingId;
      }

      id = R.id.layoutEmpty;
      LinearLayout layoutEmpty = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmpty == null) {
        break missingId;
      }

      id = R.id.layoutRuleHeader;
      MaterialCardView layoutRuleHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutRuleHeader == null) {
        break missingId;
      }

      id = R.id.layoutRuleTokens;
      FlowLayout layoutRuleTokens = ViewBindings.findChildViewById(rootView, id);
      if (layoutRuleTokens == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rvResults;
      RecyclerView rvResults = ViewBindings.findChildViewById(rootView, id);
      if (rvResults == null) {
        break missingId;
      }

      id = R.id.scrollContent;
      NestedScrollView scrollContent = ViewBindings.findChildViewById(rootView, id);
      if (scrollContent == null) {
        break missingId;
      }

      id = R.id.toolbar;
      WardrobeToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvMatchesSectionTitle;
      TextView tvMatchesSectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvMatchesSectionTitle == null) {
        break missingId;
      }

      id = R.id.tvRuleName;
      TextView tvRuleName = ViewBindings.findChildViewById(rootView, id);
      if (tvRuleName == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the inflated root is not a CoordinatorLayout.
      return new ActivityRandomMatchesBinding((CoordinatorLayout) rootView, btnEditRule,
          btnReloadEmpty, layoutEmpty, layoutRuleHeader, layoutRuleTokens, progressBar, rvResults,
          scrollContent, toolbar, tvMatchesSectionTitle, tvRuleName);
    }
    // Reached only through a break; getResourceName turns the integer ID into its
    // package:type/entry name for a readable message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
