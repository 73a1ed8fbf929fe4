/*
 * Wraps an inflated activity_try_on_model_picker hierarchy, rooted at a LinearLayout, exposing a
 * GridLayout and a toolbar as public final fields. inflate builds the views, adds them to parent
 * only when attachToParent is true, and hands the root to bind, which returns an instance only
 * when both IDs resolve.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;
import com.torlenor.wardrobe.ui.common.widgets.WardrobeToolbar;

public final class ActivityTryOnModelPickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final GridLayout modelGrid;

  @NonNull
  public final WardrobeToolbar toolbar;

  private ActivityTryOnModelPickerBinding(@NonNull LinearLayout rootView,
      @NonNull GridLayout modelGrid, @NonNull WardrobeToolbar toolbar) {
    this.rootView = rootView;
    this.modelGrid = modelGrid;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTryOnModelPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTryOnModelPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used here only for layout params; attachment happens via addView, which needs a
    // non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_try_on_model_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTryOnModelPickerBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      // The field type is android.widget.GridLayout, so the layout element with this ID must be
      // that class; a grid of another class fails the cast on assignment.
      id = R.id.model_grid;
      GridLayout modelGrid = ViewBindings.findChildViewById(rootView, id);
      if (modelGrid == null) {
        break missingId;
      }

      id = R.id.toolbar;
      WardrobeToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when both lookups succeeded; the root cast throws ClassCastException if the
      // layout's root is not a LinearLayout.
      return new ActivityTryOnModelPickerBinding((LinearLayout) rootView, modelGrid, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
