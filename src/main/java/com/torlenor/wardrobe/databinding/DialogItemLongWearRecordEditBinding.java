/*
 * Holds typed references to the views that bind needs from the dialog_item_long_wear_record_edit
 * layout, so callers reach the save button, the days field, the date rows and the status segment
 * without repeating id lookups. inflate builds the view tree from the layout resource and hands
 * its root to bind. bind resolves each required child by id in a fixed order and stops at the
 * first one that is absent; the private constructor only stores what bind found. After that the
 * object just exposes the same views and keeps no other state.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

/**
 * Every public field is final and set once by the constructor, so a binding can never be pointed
 * at another view tree; to bind a new tree, call bind again on its root.
 */
public final class DialogItemLongWearRecordEditBinding implements ViewBinding {
  /**
   * Kept private and typed as LinearLayout; callers reach it only through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as TextView rather than a button class, so clicks on it are handled through the generic
   * View listener methods.
   */
  @NonNull
  public final TextView btnSaveRecord;

  /**
   * The only EditText among these fields, so it is the single place in this binding that accepts
   * typed input.
   */
  @NonNull
  public final EditText etDays;

  @NonNull
  public final LinearLayout groupDates;

  @NonNull
  public final LinearLayout groupDays;

  @NonNull
  public final ImageView ivCutoffArrow;

  @NonNull
  public final ImageView ivEndArrow;

  @NonNull
  public final ImageView ivStartArrow;

  @NonNull
  public final LinearLayout layoutSaveContainer;

  @NonNull
  public final LinearLayout llInputMode;

  @NonNull
  public final LinearLayout llStatusSegment;

  @NonNull
  public final LinearLayout rowCutoffDate;

  @NonNull
  public final LinearLayout rowDaysCount;

  @NonNull
  public final LinearLayout rowEndDate;

  @NonNull
  public final LinearLayout rowStartDate;

  @NonNull
  public final ScrollView scrollRecordContent;

  @NonNull
  public final TextView tvCutoffDate;

  @NonNull
  public final TextView tvCutoffLabel;

  @NonNull
  public final TextView tvDaysLabel;

  @NonNull
  public final TextView tvDaysUnit;

  @NonNull
  public final TextView tvEndDate;

  @NonNull
  public final TextView tvEndLabel;

  @NonNull
  public final TextView tvEstimatedStart;

  @NonNull
  public final TextView tvModeDates;

  @NonNull
  public final TextView tvModeDays;

  @NonNull
  public final TextView tvOngoingHint;

  @NonNull
  public final TextView tvStartDate;

  @NonNull
  public final TextView tvStartLabel;

  @NonNull
  public final TextView tvStatusEnded;

  @NonNull
  public final TextView tvStatusOngoing;

  /**
   * Only bind calls this, and only after every lookup has succeeded, so no argument is null. The
   * argument order must match the call in bind exactly: many neighbours share a type, such as the
   * four LinearLayout rows or the TextView labels, and swapping two of them would still compile
   * but wire the wrong views.
   */
  private DialogItemLongWearRecordEditBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnSaveRecord, @NonNull EditText etDays, @NonNull LinearLayout groupDates,
      @NonNull LinearLayout groupDays, @NonNull ImageView ivCutoffArrow,
      @NonNull ImageView ivEndArrow, @NonNull ImageView ivStartArrow,
      @NonNull LinearLayout layoutSaveContainer, @NonNull LinearLayout llInputMode,
      @NonNull LinearLayout llStatusSegment, @NonNull LinearLayout rowCutoffDate,
      @NonNull LinearLayout rowDaysCount, @NonNull LinearLayout rowEndDate,
      @NonNull LinearLayout rowStartDate, @NonNull ScrollView scrollRecordContent,
      @NonNull TextView tvCutoffDate, @NonNull TextView tvCutoffLabel,
      @NonNull TextView tvDaysLabel, @NonNull TextView tvDaysUnit, @NonNull TextView tvEndDate,
      @NonNull TextView tvEndLabel, @NonNull TextView tvEstimatedStart,
      @NonNull TextView tvModeDates, @NonNull TextView tvModeDays, @NonNull TextView tvOngoingHint,
      @NonNull TextView tvStartDate, @NonNull TextView tvStartLabel,
      @NonNull TextView tvStatusEnded, @NonNull TextView tvStatusOngoing) {
    this.rootView = rootView;
    this.btnSaveRecord = btnSaveRecord;
    this.etDays = etDays;
    this.groupDates = groupDates;
    this.groupDays = groupDays;
    this.ivCutoffArrow = ivCutoffArrow;
    this.ivEndArrow = ivEndArrow;
    this.ivStartArrow = ivStartArrow;
    this.layoutSaveContainer = layoutSaveContainer;
    this.llInputMode = llInputMode;
    this.llStatusSegment = llStatusSegment;
    this.rowCutoffDate = rowCutoffDate;
    this.rowDaysCount = rowDaysCount;
    this.rowEndDate = rowEndDate;
    this.rowStartDate = rowStartDate;
    this.scrollRecordContent = scrollRecordContent;
    this.tvCutoffDate = tvCutoffDate;
    this.tvCutoffLabel = tvCutoffLabel;
    this.tvDaysLabel = tvDaysLabel;
    this.tvDaysUnit = tvDaysUnit;
    this.tvEndDate = tvEndDate;
    this.tvEndLabel = tvEndLabel;
    this.tvEstimatedStart = tvEstimatedStart;
    this.tvModeDates = tvModeDates;
    this.tvModeDays = tvModeDays;
    this.tvOngoingHint = tvOngoingHint;
    this.tvStartDate = tvStartDate;
    this.tvStartLabel = tvStartLabel;
    this.tvStatusEnded = tvStatusEnded;
    this.tvStatusOngoing = tvStatusOngoing;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same object bind received, already narrowed from View to LinearLayout by the
    // cast in bind.
    return rootView;
  }

  @NonNull
  public static DialogItemLongWearRecordEditBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and false, so the root's own layout attributes have no parent to be turned
    // into layout params, and the view comes back detached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogItemLongWearRecordEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, even when the caller asks to attach, so inflate returns
    // the layout's own root rather than the parent; the parent is still passed so the root gets
    // layout params that fit it.
    View root = inflater.inflate(R.layout.dialog_item_long_wear_record_edit, parent, false);
    // With attachToParent true and a null parent, addView throws a NullPointerException, so
    // callers that pass true must supply a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so if a child view is missing the exception is thrown after the
    // root has already been added to the parent.
    return bind(root);
  }

  @NonNull
  public static DialogItemLongWearRecordEditBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    // Labeled block: a failed lookup breaks out to the error path below with id still holding the
    // value that failed, and only the full success path returns from inside the block.
    missingId: {
      id = R.id.btn_save_record;
      // findChildViewById searches rootView's descendants for the id. The first null ends the
      // search and later ids are never looked up. For example, if both et_days and tv_end_date
      // were absent, the message would name et_days, because it is checked second.
      TextView btnSaveRecord = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveRecord == null) {
        break missingId;
      }

      id = R.id.et_days;
      EditText etDays = ViewBindings.findChildViewById(rootView, id);
      if (etDays == null) {
        break missingId;
      }

      id = R.id.group_dates;
      LinearLayout groupDates = ViewBindings.findChildViewById(rootView, id);
      if (groupDates == null) {
        break missingId;
      }

      id = R.id.group_days;
      LinearLayout groupDays = ViewBindings.findChildViewById(rootView, id);
      if (groupDays == null) {
        break missingId;
      }

      id = R.id.iv_cutoff_arrow;
      ImageView ivCutoffArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivCutoffArrow == null) {
        break missingId;
      }

      id = R.id.iv_end_arrow;
      ImageView ivEndArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivEndArrow == null) {
        break missingId;
      }

      id = R.id.iv_start_arrow;
      ImageView ivStartArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivStartArrow == null) {
        break missingId;
      }

      id = R.id.layout_save_container;
      LinearLayout layoutSaveContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutSaveContainer == null) {
        break missingId;
      }

      id = R.id.ll_input_mode;
      LinearLayout llInputMode = ViewBindings.findChildViewById(rootView, id);
      if (llInputMode == null) {
        break missingId;
      }

      id = R.id.ll_status_segment;
      LinearLayout llStatusSegment = ViewBindings.findChildViewById(rootView, id);
      if (llStatusSegment == null) {
        break missingId;
      }

      id = R.id.row_cutoff_date;
      LinearLayout rowCutoffDate = ViewBindings.findChildViewById(rootView, id);
      if (rowCutoffDate == null) {
        break missingId;
      }

      id = R.id.row_days_count;
      LinearLayout rowDaysCount = ViewBindings.findChildViewById(rootView, id);
      if (rowDaysCount == null) {
        break missingId;
      }

      id = R.id.row_end_date;
      LinearLayout rowEndDate = ViewBindings.findChildViewById(rootView, id);
      if (rowEndDate == null) {
        break missingId;
      }

      id = R.id.row_start_date;
      LinearLayout rowStartDate = ViewBindings.findChildViewById(rootView, id);
      if (rowStartDate == null) {
        break missingId;
      }

      id = R.id.scroll_record_content;
      ScrollView scrollRecordContent = ViewBindings.findChildViewById(rootView, id);
      if (scrollRecordContent == null) {
        break missingId;
      }

      id = R.id.tv_cutoff_date;
      TextView tvCutoffDate = ViewBindings.findChildViewById(rootView, id);
      if (tvCutoffDate == null) {
        break missingId;
      }

      id = R.id.tv_cutoff_label;
      TextView tvCutoffLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvCutoffLabel == null) {
        break missingId;
      }

      id = R.id.tv_days_label;
      TextView tvDaysLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvDaysLabel == null) {
        break missingId;
      }

      id = R.id.tv_days_unit;
      TextView tvDaysUnit = ViewBindings.findChildViewById(rootView, id);
      if (tvDaysUnit == null) {
        break missingId;
      }

      id = R.id.tv_end_date;
      TextView tvEndDate = ViewBindings.findChildViewById(rootView, id);
      if (tvEndDate == null) {
        break missingId;
      }

      id = R.id.tv_end_label;
      TextView tvEndLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvEndLabel == null) {
        break missingId;
      }

      id = R.id.tv_estimated_start;
      TextView tvEstimatedStart = ViewBindings.findChildViewById(rootView, id);
      if (tvEstimatedStart == null) {
        break missingId;
      }

      id = R.id.tv_mode_dates;
      TextView tvModeDates = ViewBindings.findChildViewById(rootView, id);
      if (tvModeDates == null) {
        break missingId;
      }

      id = R.id.tv_mode_days;
      TextView tvModeDays = ViewBindings.findChildViewById(rootView, id);
      if (tvModeDays == null) {
        break missingId;
      }

      id = R.id.tv_ongoing_hint;
      TextView tvOngoingHint = ViewBindings.findChildViewById(rootView, id);
      if (tvOngoingHint == null) {
        break missingId;
      }

      id = R.id.tv_start_date;
      TextView tvStartDate = ViewBindings.findChildViewById(rootView, id);
      if (tvStartDate == null) {
        break missingId;
      }

      id = R.id.tv_start_label;
      TextView tvStartLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvStartLabel == null) {
        break missingId;
      }

      id = R.id.tv_status_ended;
      TextView tvStatusEnded = ViewBindings.findChildViewById(rootView, id);
      if (tvStatusEnded == null) {
        break missingId;
      }

      id = R.id.tv_status_ongoing;
      TextView tvStatusOngoing = ViewBindings.findChildViewById(rootView, id);
      if (tvStatusOngoing == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout; any other root type throws
      // ClassCastException here, even after all thirty lookups have passed.
      return new DialogItemLongWearRecordEditBinding((LinearLayout) rootView, btnSaveRecord,
          etDays, groupDates, groupDays, ivCutoffArrow, ivEndArrow, ivStartArrow,
          layoutSaveContainer, llInputMode, llStatusSegment, rowCutoffDate, rowDaysCount, rowEndDate,
          rowStartDate, scrollRecordContent, tvCutoffDate, tvCutoffLabel, tvDaysLabel, tvDaysUnit,
          tvEndDate, tvEndLabel, tvEstimatedStart, tvModeDates, tvModeDays, tvOngoingHint,
          tvStartDate, tvStartLabel, tvStatusEnded, tvStatusOngoing);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message; if
    // these resources do not know the id, it throws Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as a NullPointerException, so code that wants to catch a layout
    // mismatch must catch this type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
