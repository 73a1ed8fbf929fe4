/*
 * Holds the root LinearLayout of an overview menu and its two LinearLayout rows for display
 * settings and selection. bind checks for both rows, display settings first, and only then builds
 * the holder; inflate produces a view tree and passes it through bind.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

public final class LayoutItemOverviewMenuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llDisplaySettings;

  @NonNull
  public final LinearLayout llSelection;

  /**
   * Private, so instances come only from bind, after both rows have been found.
   */
  private LayoutItemOverviewMenuBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout llDisplaySettings, @NonNull LinearLayout llSelection) {
    this.rootView = rootView;
    this.llDisplaySettings = llDisplaySettings;
    this.llSelection = llSelection;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutItemOverviewMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutItemOverviewMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching. The addView below attaches instead, using
    // parent for layout params, and it needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_item_overview_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutItemOverviewMenuBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names it in the error.
    int id;
    missingId: {
      id = R.id.ll_display_settings;
      LinearLayout llDisplaySettings = ViewBindings.findChildViewById(rootView, id);
      if (llDisplaySettings == null) {
        break missingId;
      }

      id = R.id.ll_selection;
      LinearLayout llSelection = ViewBindings.findChildViewById(rootView, id);
      if (llSelection == null) {
        break missingId;
      }

      // If the root is not a LinearLayout, this cast throws ClassCastException even though both
      // rows were found.
      return new LayoutItemOverviewMenuBinding((LinearLayout) rootView, llDisplaySettings,
          llSelection);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
