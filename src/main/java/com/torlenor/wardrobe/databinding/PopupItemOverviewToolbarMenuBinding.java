/*
 * Binds the popup_item_overview_toolbar_menu layout, under a LinearLayout root, to six typed
 * views. The inflate overloads build the tree and hand its root to bind. bind looks up each id in
 * declared order and builds the binding only once all six are found. Five lookups must yield
 * LinearLayouts, while the divider is typed as plain View, so only the divider accepts any view
 * class.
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

public final class PopupItemOverviewToolbarMenuBinding implements ViewBinding {
  /**
   * The menu root returned by getRoot; all six fields are views inside it.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as LinearLayout, so bind accepts this id only when its view is a LinearLayout or a
   * subclass; any other class fails at the assignment cast.
   */
  @NonNull
  public final LinearLayout buttonDisplaySettings;

  @NonNull
  public final LinearLayout buttonGridFiveColumns;

  @NonNull
  public final LinearLayout buttonGridOneColumn;

  @NonNull
  public final LinearLayout buttonGridThreeColumns;

  @NonNull
  public final LinearLayout buttonSelectItems;

  /**
   * Typed as View, the only field here that accepts a view of any class.
   */
  @NonNull
  public final View dividerDisplaySettings;

  /**
   * Called only from bind, after every lookup has succeeded.
   */
  private PopupItemOverviewToolbarMenuBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout buttonDisplaySettings, @NonNull LinearLayout buttonGridFiveColumns,
      @NonNull LinearLayout buttonGridOneColumn, @NonNull LinearLayout buttonGridThreeColumns,
      @NonNull LinearLayout buttonSelectItems, @NonNull View dividerDisplaySettings) {
    this.rootView = rootView;
    this.buttonDisplaySettings = buttonDisplaySettings;
    this.buttonGridFiveColumns = buttonGridFiveColumns;
    this.buttonGridOneColumn = buttonGridOneColumn;
    this.buttonGridThreeColumns = buttonGridThreeColumns;
    this.buttonSelectItems = buttonSelectItems;
    this.dividerDisplaySettings = dividerDisplaySettings;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupItemOverviewToolbarMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupItemOverviewToolbarMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned view is the layout root. parent, if given, only
    // supplies layout params.
    View root = inflater.inflate(R.layout.popup_item_overview_toolbar_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupItemOverviewToolbarMenuBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Lookups run in the order display settings, five columns, one column, three columns, select
    // items, divider. For example, with button_grid_one_column missing, two lookups succeed, id
    // stays at that id, and the last three are skipped.
    missingId: {
      id = R.id.button_display_settings;
      LinearLayout buttonDisplaySettings = ViewBindings.findChildViewById(rootView, id);
      if (buttonDisplaySettings == null) {
        break missingId;
      }

      id = R.id.button_grid_five_columns;
      LinearLayout buttonGridFiveColumns = ViewBindings.findChildViewById(rootView, id);
      if (buttonGridFiveColumns == null) {
        break missingId;
      }

      id = R.id.button_grid_one_column;
      LinearLayout buttonGridOneColumn = ViewBindings.findChildViewById(rootView, id);
      if (buttonGridOneColumn == null) {
        break missingId;
      }

      id = R.id.button_grid_three_columns;
      LinearLayout buttonGridThreeColumns = ViewBindings.findChildViewById(rootView, id);
      if (buttonGridThreeColumns == null) {
        break missingId;
      }

      id = R.id.button_select_items;
      LinearLayout buttonSelectItems = ViewBindings.findChildViewById(rootView, id);
      if (buttonSelectItems == null) {
        break missingId;
      }

      id = R.id.divider_display_settings;
      View dividerDisplaySettings = ViewBindings.findChildViewById(rootView, id);
      if (dividerDisplaySettings == null) {
        break missingId;
      }

      // Casting the root to LinearLayout throws ClassCastException for any other root type.
      return new PopupItemOverviewToolbarMenuBinding((LinearLayout) rootView, buttonDisplaySettings,
          buttonGridFiveColumns, buttonGridOneColumn, buttonGridThreeColumns, buttonSelectItems,
          dividerDisplaySettings);
    }
    // Converts the id left by the break to its package:type/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
