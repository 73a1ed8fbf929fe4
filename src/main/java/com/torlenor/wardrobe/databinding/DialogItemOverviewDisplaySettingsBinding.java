/*
 * Turns the dialog_item_overview_display_settings layout into an object with typed fields for its
 * four setting rows, two switches and two value labels. inflate creates the views from the layout
 * and passes the root to bind. bind looks up each child by id in the order listed, throws on the
 * first one missing, and builds the object only when all eight are found. The fields are final, so
 * toggling a switch or changing a label's text is done on these views directly rather than by
 * replacing them.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

public final class DialogItemOverviewDisplaySettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout rowDisplayMode;

  @NonNull
  public final LinearLayout rowFixedProperty;

  @NonNull
  public final LinearLayout rowHideWearingStatusBadge;

  @NonNull
  public final LinearLayout rowStatusBadge;

  /**
   * SwitchCompat comes from androidx appcompat, so this layout needs that library; bind would
   * return null for the id, and fail, only if the view were absent, not if it were a different
   * switch class, which would instead fail at the assignment with ClassCastException.
   */
  @NonNull
  public final SwitchCompat switchHideWearingStatusBadge;

  @NonNull
  public final SwitchCompat switchStatusBadge;

  @NonNull
  public final TextView tvDisplayModeValue;

  @NonNull
  public final TextView tvFixedPropertyValue;

  /**
   * The argument order must match the call in bind: the four LinearLayout rows, the two
   * SwitchCompat views and the two TextViews each sit next to one of the same type, so swapping a
   * pair would still compile but attach the wrong view to a field.
   */
  private DialogItemOverviewDisplaySettingsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout rowDisplayMode, @NonNull LinearLayout rowFixedProperty,
      @NonNull LinearLayout rowHideWearingStatusBadge, @NonNull LinearLayout rowStatusBadge,
      @NonNull SwitchCompat switchHideWearingStatusBadge, @NonNull SwitchCompat switchStatusBadge,
      @NonNull TextView tvDisplayModeValue, @NonNull TextView tvFixedPropertyValue) {
    this.rootView = rootView;
    this.rowDisplayMode = rowDisplayMode;
    this.rowFixedProperty = rowFixedProperty;
    this.rowHideWearingStatusBadge = rowHideWearingStatusBadge;
    this.rowStatusBadge = rowStatusBadge;
    this.switchHideWearingStatusBadge = switchHideWearingStatusBadge;
    this.switchStatusBadge = switchStatusBadge;
    this.tvDisplayModeValue = tvDisplayModeValue;
    this.tvFixedPropertyValue = tvFixedPropertyValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogItemOverviewDisplaySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogItemOverviewDisplaySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, so the returned value is the layout root itself;
    // the parent is used only to build that root's layout params.
    View root = inflater.inflate(R.layout.dialog_item_overview_display_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogItemOverviewDisplaySettingsBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.row_display_mode;
      LinearLayout rowDisplayMode = ViewBindings.findChildViewById(rootView, id);
      if (rowDisplayMode == null) {
        break missingId;
      }

      id = R.id.row_fixed_property;
      LinearLayout rowFixedProperty = ViewBindings.findChildViewById(rootView, id);
      if (rowFixedProperty == null) {
        break missingId;
      }

      id = R.id.row_hide_wearing_status_badge;
      LinearLayout rowHideWearingStatusBadge = ViewBindings.findChildViewById(rootView, id);
      if (rowHideWearingStatusBadge == null) {
        break missingId;
      }

      id = R.id.row_status_badge;
      LinearLayout rowStatusBadge = ViewBindings.findChildViewById(rootView, id);
      if (rowStatusBadge == null) {
        break missingId;
      }

      id = R.id.switch_hide_wearing_status_badge;
      // The two switches are looked up separately from their rows; bind does not check that a
      // switch sits inside the row with the matching name.
      SwitchCompat switchHideWearingStatusBadge = ViewBindings.findChildViewById(rootView, id);
      if (switchHideWearingStatusBadge == null) {
        break missingId;
      }

      id = R.id.switch_status_badge;
      SwitchCompat switchStatusBadge = ViewBindings.findChildViewById(rootView, id);
      if (switchStatusBadge == null) {
        break missingId;
      }

      id = R.id.tv_display_mode_value;
      TextView tvDisplayModeValue = ViewBindings.findChildViewById(rootView, id);
      if (tvDisplayModeValue == null) {
        break missingId;
      }

      id = R.id.tv_fixed_property_value;
      TextView tvFixedPropertyValue = ViewBindings.findChildViewById(rootView, id);
      if (tvFixedPropertyValue == null) {
        break missingId;
      }

      // Runs only after all eight lookups succeed; a root that is not a LinearLayout makes this
      // cast throw ClassCastException.
      return new DialogItemOverviewDisplaySettingsBinding((LinearLayout) rootView, rowDisplayMode,
          rowFixedProperty, rowHideWearingStatusBadge, rowStatusBadge, switchHideWearingStatusBadge,
          switchStatusBadge, tvDisplayModeValue, tvFixedPropertyValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
