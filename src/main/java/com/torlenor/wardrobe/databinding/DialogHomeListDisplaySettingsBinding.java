/*
 * Holds typed references to fourteen views of the dialog_home_list_display_settings layout: seven
 * LinearLayout rows, three SwitchCompat toggles and four TextView value labels. Either inflate
 * overload creates the LinearLayout root from that layout and passes it to bind. bind looks up
 * every view in a fixed sequence and builds the holder only if all of them are present. If one is
 * absent, bind throws and names the first absent id. The fields are final and set once, so a
 * holder stays tied to the tree it was bound from.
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

public final class DialogHomeListDisplaySettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout rowHideWearingStatusBadge;

  @NonNull
  public final LinearLayout rowProperty1;

  @NonNull
  public final LinearLayout rowProperty2;

  @NonNull
  public final LinearLayout rowProperty3;

  @NonNull
  public final LinearLayout rowProperty4;

  @NonNull
  public final LinearLayout rowShowRating;

  @NonNull
  public final LinearLayout rowStatusBadge;

  @NonNull
  public final SwitchCompat switchHideWearingStatusBadge;

  @NonNull
  public final SwitchCompat switchShowRating;

  @NonNull
  public final SwitchCompat switchStatusBadge;

  @NonNull
  public final TextView tvProperty1Value;

  @NonNull
  public final TextView tvProperty2Value;

  @NonNull
  public final TextView tvProperty3Value;

  @NonNull
  public final TextView tvProperty4Value;

  private DialogHomeListDisplaySettingsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout rowHideWearingStatusBadge, @NonNull LinearLayout rowProperty1,
      @NonNull LinearLayout rowProperty2, @NonNull LinearLayout rowProperty3,
      @NonNull LinearLayout rowProperty4, @NonNull LinearLayout rowShowRating,
      @NonNull LinearLayout rowStatusBadge, @NonNull SwitchCompat switchHideWearingStatusBadge,
      @NonNull SwitchCompat switchShowRating, @NonNull SwitchCompat switchStatusBadge,
      @NonNull TextView tvProperty1Value, @NonNull TextView tvProperty2Value,
      @NonNull TextView tvProperty3Value, @NonNull TextView tvProperty4Value) {
    this.rootView = rootView;
    this.rowHideWearingStatusBadge = rowHideWearingStatusBadge;
    this.rowProperty1 = rowProperty1;
    this.rowProperty2 = rowProperty2;
    this.rowProperty3 = rowProperty3;
    this.rowProperty4 = rowProperty4;
    this.rowShowRating = rowShowRating;
    this.rowStatusBadge = rowStatusBadge;
    this.switchHideWearingStatusBadge = switchHideWearingStatusBadge;
    this.switchShowRating = switchShowRating;
    this.switchStatusBadge = switchStatusBadge;
    this.tvProperty1Value = tvProperty1Value;
    this.tvProperty2Value = tvProperty2Value;
    this.tvProperty3Value = tvProperty3Value;
    this.tvProperty4Value = tvProperty4Value;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogHomeListDisplaySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach, so the root comes back detached and without
    // parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogHomeListDisplaySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so its layout params apply to the root. The attach is left to the
    // explicit addView, so inflate never attaches the root on its own.
    View root = inflater.inflate(R.layout.dialog_home_list_display_settings, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null because addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogHomeListDisplaySettingsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the error names the first missing view.
    int id;
    // The labeled block gives each failed lookup a single exit: a break skips the remaining
    // lookups and the return, and falls through to the throw.
    missingId: {
      // Lookups run in this fixed sequence, not the order views sit in the layout. If several
      // views are absent, the error names the earliest one in this sequence.
      id = R.id.row_hide_wearing_status_badge;
      LinearLayout rowHideWearingStatusBadge = ViewBindings.findChildViewById(rootView, id);
      if (rowHideWearingStatusBadge == null) {
        break missingId;
      }

      id = R.id.row_property_1;
      LinearLayout rowProperty1 = ViewBindings.findChildViewById(rootView, id);
      if (rowProperty1 == null) {
        break missingId;
      }

      id = R.id.row_property_2;
      LinearLayout rowProperty2 = ViewBindings.findChildViewById(rootView, id);
      if (rowProperty2 == null) {
        break missingId;
      }

      id = R.id.row_property_3;
      LinearLayout rowProperty3 = ViewBindings.findChildViewById(rootView, id);
      if (rowProperty3 == null) {
        break missingId;
      }

      id = R.id.row_property_4;
      LinearLayout rowProperty4 = ViewBindings.findChildViewById(rootView, id);
      if (rowProperty4 == null) {
        break missingId;
      }

      id = R.id.row_show_rating;
      LinearLayout rowShowRating = ViewBindings.findChildViewById(rootView, id);
      if (rowShowRating == null) {
        break missingId;
      }

      id = R.id.row_status_badge;
      LinearLayout rowStatusBadge = ViewBindings.findChildViewById(rootView, id);
      if (rowStatusBadge == null) {
        break missingId;
      }

      id = R.id.switch_hide_wearing_status_badge;
      SwitchCompat switchHideWearingStatusBadge = ViewBindings.findChildViewById(rootView, id);
      if (switchHideWearingStatusBadge == null) {
        break missingId;
      }

      id = R.id.switch_show_rating;
      SwitchCompat switchShowRating = ViewBindings.findChildViewById(rootView, id);
      if (switchShowRating == null) {
        break missingId;
      }

      id = R.id.switch_status_badge;
      SwitchCompat switchStatusBadge = ViewBindings.findChildViewById(rootView, id);
      if (switchStatusBadge == null) {
        break missingId;
      }

      id = R.id.tv_property_1_value;
      TextView tvProperty1Value = ViewBindings.findChildViewById(rootView, id);
      if (tvProperty1Value == null) {
        break missingId;
      }

      id = R.id.tv_property_2_value;
      TextView tvProperty2Value = ViewBindings.findChildViewById(rootView, id);
      if (tvProperty2Value == null) {
        break missingId;
      }

      id = R.id.tv_property_3_value;
      TextView tvProperty3Value = ViewBindings.findChildViewById(rootView, id);
      if (tvProperty3Value == null) {
        break missingId;
      }

      id = R.id.tv_property_4_value;
      TextView tvProperty4Value = ViewBindings.findChildViewById(rootView, id);
      if (tvProperty4Value == null) {
        break missingId;
      }

      // The root must be a LinearLayout. Any other type makes this cast throw ClassCastException
      // instead of the missing-view error.
      return new DialogHomeListDisplaySettingsBinding((LinearLayout) rootView,
          rowHideWearingStatusBadge, rowProperty1, rowProperty2, rowProperty3, rowProperty4,
          rowShowRating, rowStatusBadge, switchHideWearingStatusBadge, switchShowRating,
          switchStatusBadge, tvProperty1Value, tvProperty2Value, tvProperty3Value,
          tvProperty4Value);
    }
    // id still holds the value set just before the failing lookup. For example, if row_property_3
    // is absent, the break fires at that step with id set to R.id.row_property_3. row_property_4
    // and every later view are never searched, and the message names row_property_3.
    String missingId = rootView.getResources().getResourceName(id);
    // getResourceName gives the full package:type/entry name, which is appended to the fixed
    // prefix. The exception type is NullPointerException even though the cause is a layout that
    // lacks the view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
