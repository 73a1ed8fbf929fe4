/*
 * Binds the activity_random_match_rule_edit layout, whose root is a CoordinatorLayout, to typed
 * final fields: a rule-name edit field, category and item sections, a progress bar and a toolbar.
 * inflate creates the view tree and hands the root to bind. bind finds each required child by id
 * and only then calls the private constructor. The first absent id ends binding with a
 * NullPointerException naming it, so no caller ever holds a partly filled binding.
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
import androidx.appcompat.widget.AppCompatEditText;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;
import com.torlenor.wardrobe.ui.common.widgets.FlowLayout;
import com.torlenor.wardrobe.ui.common.widgets.WardrobeToolbar;

/**
 * Unlike the pin editor binding, this one has no field for the root; the CoordinatorLayout is
 * reachable only through getRoot.
 */
public final class ActivityRandomMatchRuleEditBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final TextView btnSelectCategories;

  @NonNull
  public final AppCompatEditText etRuleName;

  @NonNull
  public final FlowLayout layoutCategoryRows;

  @NonNull
  public final LinearLayout layoutSelectedItems;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final WardrobeToolbar toolbar;

  @NonNull
  public final TextView tvCategoriesSectionTitle;

  @NonNull
  public final TextView tvDescriptionLabel;

  @NonNull
  public final TextView tvItemsSectionTitle;

  @NonNull
  public final FrameLayout viewCategoryAddDivider;

  /**
   * Private, so every instance carries views already checked by bind. Several parameters are
   * TextView, so argument order must match bind's call or fields would point at the wrong labels.
   */
  private ActivityRandomMatchRuleEditBinding(@NonNull CoordinatorLayout rootView,
      @NonNull TextView btnSelectCategories, @NonNull AppCompatEditText etRuleName,
      @NonNull FlowLayout layoutCategoryRows, @NonNull LinearLayout layoutSelectedItems,
      @NonNull ProgressBar progressBar, @NonNull WardrobeToolbar toolbar,
      @NonNull TextView tvCategoriesSectionTitle, @NonNull TextView tvDescriptionLabel,
      @NonNull TextView tvItemsSectionTitle, @NonNull FrameLayout viewCategoryAddDivider) {
    this.rootView = rootView;
    this.btnSelectCategories = btnSelectCategories;
    this.etRuleName = etRuleName;
    this.layoutCategoryRows = layoutCategoryRows;
    this.layoutSelectedItems = layoutSelectedItems;
    this.progressBar = progressBar;
    this.toolbar = toolbar;
    this.tvCategoriesSectionTitle = tvCategoriesSectionTitle;
    this.tvDescriptionLabel = tvDescriptionLabel;
    this.tvItemsSectionTitle = tvItemsSectionTitle;
    this.viewCategoryAddDivider = viewCategoryAddDivider;
  }

  /**
   * Returns the view passed to bind; all other fields are its descendants.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRandomMatchRuleEditBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attaching, for activities that hand the root to setContentView
    // themselves.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRandomMatchRuleEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the call returns the new root rather than the parent; attaching, if
    // asked for, happens just below.
    View root = inflater.inflate(R.layout.activity_random_match_rule_edit, parent, false);
    // attachToParent true with a null parent makes addView throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be this layout's root and a CoordinatorLayout, or the final cast throws
   * ClassCastException.
   */
  @NonNull
  public static ActivityRandomMatchRuleEditBinding bind(@NonNull View rootView) {
    // Last id tried; after a break it names the missing view for the exception message.
    int id;
    missingId: {
      id = R.id.btnSelectCategories;
      // Searches the root's children and returns null if no view has this id; a view of a
      // different class under the id throws ClassCastException instead.
      TextView btnSelectCategories = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectCategories == null) {
        break missingId;
      }

      id = R.id.etRuleName;
      AppCompatEditText etRuleName = ViewBindings.findChildViewById(rootView, id);
      if (etRuleName == null) {
        break missingId;
      }

      id = R.id.layoutCategoryRows;
      // The layout must use FlowLayout, or a subclass, for this id, since the lookup's result is
      // cast to that type.
      FlowLayout layoutCategoryRows = ViewBindings.findChildViewById(rootView, id);
      if (layoutCategoryRows == null) {
        break missingId;
      }

      id = R.id.layoutSelectedItems;
      LinearLayout layoutSelectedItems = ViewBindings.findChildViewById(rootView, id);
      if (layoutSelectedItems == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      WardrobeToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvCategoriesSectionTitle;
      TextView tvCategoriesSectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCategoriesSectionTitle == null) {
        break missingId;
      }

      id = R.id.tvDescriptionLabel;
      TextView tvDescriptionLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvDescriptionLabel == null) {
        break missingId;
      }

      id = R.id.tvItemsSectionTitle;
      TextView tvItemsSectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvItemsSectionTitle == null) {
        break missingId;
      }

      id = R.id.viewCategoryAddDivider;
      FrameLayout viewCategoryAddDivider = ViewBindings.findChildViewById(rootView, id);
      if (viewCategoryAddDivider == null) {
        break missingId;
      }

      // Runs only if all ten lookups found a view.
      return new ActivityRandomMatchRuleEditBinding((CoordinatorLayout) rootView,
          btnSelectCategories, etRuleName, layoutCategoryRows, layoutSelectedItems, progressBar,
          toolbar, tvCategoriesSectionTitle, tvDescriptionLabel, tvItemsSectionTitle,
          viewCategoryAddDivider);
    }
    // Lookups run in field order, so with several ids absent only the first is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
