/*
 * Binds the views of the layout_wear_stats_card layout, whose root must be a CardView, to typed
 * public fields. The inflate overloads build the tree from the layout resource and pass its root
 * to bind. bind resolves fifteen child ids in a fixed order and, only if all exist, hands them
 * with the root cast to CardView to the private constructor. A missing id ends binding with an
 * exception naming it, so a returned instance has every field filled.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

public final class LayoutWearStatsCardBinding implements ViewBinding {
  /**
   * The card itself, as returned by getRoot; each other field points to a view inside it.
   */
  @NonNull
  private final CardView rootView;

  /**
   * Typed as EditText rather than TextView, so getText on it returns an Editable the caller can
   * change.
   */
  @NonNull
  public final EditText etManualCount;

  @NonNull
  public final LinearLayout groupCountContent;

  @NonNull
  public final LinearLayout groupLongWearContent;

  @NonNull
  public final LinearLayout llLongWearDaysRow;

  @NonNull
  public final LinearLayout llSegment;

  @NonNull
  public final TextView tvCalendarCount;

  /**
   * Declared as TextView, so the layout may use any TextView subclass under this id, such as a
   * Button.
   */
  @NonNull
  public final TextView tvDecrease;

  @NonNull
  public final TextView tvIncrease;

  @NonNull
  public final TextView tvLongWearAction;

  @NonNull
  public final TextView tvLongWearDays;

  @NonNull
  public final TextView tvLongWearRecords;

  @NonNull
  public final TextView tvLongWearStart;

  @NonNull
  public final TextView tvSegmentCount;

  @NonNull
  public final TextView tvSegmentLongWear;

  @NonNull
  public final TextView tvSummary;

  /**
   * Private, with bind as its only caller. It stores the references without checking them.
   */
  private LayoutWearStatsCardBinding(@NonNull CardView rootView, @NonNull EditText etManualCount,
      @NonNull LinearLayout groupCountContent, @NonNull LinearLayout groupLongWearContent,
      @NonNull LinearLayout llLongWearDaysRow, @NonNull LinearLayout llSegment,
      @NonNull TextView tvCalendarCount, @NonNull TextView tvDecrease, @NonNull TextView tvIncrease,
      @NonNull TextView tvLongWearAction, @NonNull TextView tvLongWearDays,
      @NonNull TextView tvLongWearRecords, @NonNull TextView tvLongWearStart,
      @NonNull TextView tvSegmentCount, @NonNull TextView tvSegmentLongWear,
      @NonNull TextView tvSummary) {
    this.rootView = rootView;
    this.etManualCount = etManualCount;
    this.groupCountContent = groupCountContent;
    this.groupLongWearContent = groupLongWearContent;
    this.llLongWearDaysRow = llLongWearDaysRow;
    this.llSegment = llSegment;
    this.tvCalendarCount = tvCalendarCount;
    this.tvDecrease = tvDecrease;
    this.tvIncrease = tvIncrease;
    this.tvLongWearAction = tvLongWearAction;
    this.tvLongWearDays = tvLongWearDays;
    this.tvLongWearRecords = tvLongWearRecords;
    this.tvLongWearStart = tvLongWearStart;
    this.tvSegmentCount = tvSegmentCount;
    this.tvSegmentLongWear = tvSegmentLongWear;
    this.tvSummary = tvSummary;
  }

  /**
   * Narrows the ViewBinding return type to CardView, so callers can use card methods without a
   * cast.
   */
  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Same as passing a null parent and false, so the card gets no parent-generated layout params.
   */
  @NonNull
  public static LayoutWearStatsCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutWearStatsCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the returned View is the card itself. When parent is given,
    // it only supplies layout params.
    View root = inflater.inflate(R.layout.layout_wear_stats_card, parent, false);
    if (attachToParent) {
      // When attachToParent is true, the card is appended as parent's last child before bind runs.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The lookups follow the field declaration order, so the first absent id in that order decides
   * the error.
   */
  @NonNull
  public static LayoutWearStatsCardBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // For example, with ll_segment missing, the four lookups before it succeed, id is left at
    // R.id.ll_segment, and the break skips the remaining ten.
    missingId: {
      id = R.id.et_manual_count;
      // Each result is cast to its declared local type at assignment, so a view of the wrong class
      // raises ClassCastException instead of the missing-view error.
      EditText etManualCount = ViewBindings.findChildViewById(rootView, id);
      if (etManualCount == null) {
        break missingId;
      }

      id = R.id.group_count_content;
      LinearLayout groupCountContent = ViewBindings.findChildViewById(rootView, id);
      if (groupCountContent == null) {
        break missingId;
      }

      id = R.id.group_long_wear_content;
      LinearLayout groupLongWearContent = ViewBindings.findChildViewById(rootView, id);
      if (groupLongWearContent == null) {
        break missingId;
      }

      id = R.id.ll_long_wear_days_row;
      LinearLayout llLongWearDaysRow = ViewBindings.findChildViewById(rootView, id);
      if (llLongWearDaysRow == null) {
        break missingId;
      }

      id = R.id.ll_segment;
      LinearLayout llSegment = ViewBindings.findChildViewById(rootView, id);
      if (llSegment == null) {
        break missingId;
      }

      id = R.id.tv_calendar_count;
      TextView tvCalendarCount = ViewBindings.findChildViewById(rootView, id);
      if (tvCalendarCount == null) {
        break missingId;
      }

      id = R.id.tv_decrease;
      TextView tvDecrease = ViewBindings.findChildViewById(rootView, id);
      if (tvDecrease == null) {
        break missingId;
      }

      id = R.id.tv_increase;
      TextView tvIncrease = ViewBindings.findChildViewById(rootView, id);
      if (tvIncrease == null) {
        break missingId;
      }

      id = R.id.tv_long_wear_action;
      TextView tvLongWearAction = ViewBindings.findChildViewById(rootView, id);
      if (tvLongWearAction == null) {
        break missingId;
      }

      id = R.id.tv_long_wear_days;
      TextView tvLongWearDays = ViewBindings.findChildViewById(rootView, id);
      if (tvLongWearDays == null) {
        break missingId;
      }

      id = R.id.tv_long_wear_records;
      TextView tvLongWearRecords = ViewBindings.findChildViewById(rootView, id);
      if (tvLongWearRecords == null) {
        break missingId;
      }

      id = R.id.tv_long_wear_start;
      TextView tvLongWearStart = ViewBindings.findChildViewById(rootView, id);
      if (tvLongWearStart == null) {
        break missingId;
      }

      id = R.id.tv_segment_count;
      TextView tvSegmentCount = ViewBindings.findChildViewById(rootView, id);
      if (tvSegmentCount == null) {
        break missingId;
      }

      id = R.id.tv_segment_long_wear;
      TextView tvSegmentLongWear = ViewBindings.findChildViewById(rootView, id);
      if (tvSegmentLongWear == null) {
        break missingId;
      }

      id = R.id.tv_summary;
      TextView tvSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvSummary == null) {
        break missingId;
      }

      // All fifteen views were found at this point. The CardView cast is the last check and throws
      // ClassCastException for any other root type.
      return new LayoutWearStatsCardBinding((CardView) rootView, etManualCount, groupCountContent,
          groupLongWearContent, llLongWearDaysRow, llSegment, tvCalendarCount, tvDecrease,
          tvIncrease, tvLongWearAction, tvLongWearDays, tvLongWearRecords, tvLongWearStart,
          tvSegmentCount, tvSegmentLongWear, tvSummary);
    }
    // id still holds the failed lookup. getResourceName converts it to package:type/entry form so
    // the message names the view readably.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
