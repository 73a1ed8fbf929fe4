/*
 * Binds the item_filter_range layout into one object: a title, a label for the current range,
 * minimum and maximum EditText fields, and a LinearLayout holding start and end date labels.
 * inflate creates the tree and passes its root to bind. bind looks up all seven children in a
 * fixed order and stops at the first absent one with a NullPointerException naming it. The binding
 * only holds the views; reading the entered values and updating the labels are left to the caller.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

/**
 * 范围型维度 (最小/最大值输入与日期选择)。{@code item_filter_range.xml}。
 */
public final class ItemFilterRangeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Fields follow the alphabetical order of their ids, not screen order, so the maximum field
   * comes before the minimum in the constructor and in bind.
   */
  @NonNull
  public final EditText etMaxValue;

  @NonNull
  public final EditText etMinValue;

  /**
   * Holds tvStartDate and tvEndDate, so callers can show or hide the whole date row through this
   * one view.
   */
  @NonNull
  public final LinearLayout llDateSelection;

  @NonNull
  public final TextView tvCurrentRange;

  @NonNull
  public final TextView tvEndDate;

  @NonNull
  public final TextView tvRangeTitle;

  @NonNull
  public final TextView tvStartDate;

  /**
   * Private, so each instance comes from bind with all seven views checked as non-null.
   */
  private ItemFilterRangeBinding(@NonNull LinearLayout rootView, @NonNull EditText etMaxValue,
      @NonNull EditText etMinValue, @NonNull LinearLayout llDateSelection,
      @NonNull TextView tvCurrentRange, @NonNull TextView tvEndDate,
      @NonNull TextView tvRangeTitle, @NonNull TextView tvStartDate) {
    this.rootView = rootView;
    this.etMaxValue = etMaxValue;
    this.etMinValue = etMinValue;
    this.llDateSelection = llDateSelection;
    this.tvCurrentRange = tvCurrentRange;
    this.tvEndDate = tvEndDate;
    this.tvRangeTitle = tvRangeTitle;
    this.tvStartDate = tvStartDate;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFilterRangeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFilterRangeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params; attachment happens below, so a true flag with a
    // null parent fails at addView.
    View root = inflater.inflate(R.layout.item_filter_range, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFilterRangeBinding bind(@NonNull View rootView) {
    int id;
    // Seven lookups share one exit. For example, if et_max_value and et_min_value are found but
    // ll_date_selection is not, the block breaks with id equal to R.id.ll_date_selection, and the
    // remaining four lookups never run.
    missingId: {
      id = R.id.et_max_value;
      EditText etMaxValue = ViewBindings.findChildViewById(rootView, id);
      if (etMaxValue == null) {
        break missingId;
      }

      id = R.id.et_min_value;
      EditText etMinValue = ViewBindings.findChildViewById(rootView, id);
      if (etMinValue == null) {
        break missingId;
      }

      id = R.id.ll_date_selection;
      LinearLayout llDateSelection = ViewBindings.findChildViewById(rootView, id);
      if (llDateSelection == null) {
        break missingId;
      }

      id = R.id.tv_current_range;
      TextView tvCurrentRange = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentRange == null) {
        break missingId;
      }

      id = R.id.tv_end_date;
      TextView tvEndDate = ViewBindings.findChildViewById(rootView, id);
      if (tvEndDate == null) {
        break missingId;
      }

      id = R.id.tv_range_title;
      TextView tvRangeTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvRangeTitle == null) {
        break missingId;
      }

      id = R.id.tv_start_date;
      TextView tvStartDate = ViewBindings.findChildViewById(rootView, id);
      if (tvStartDate == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; any other root type throws ClassCastException even
      // after every child was found.
      return new ItemFilterRangeBinding((LinearLayout) rootView, etMaxValue, etMinValue,
          llDateSelection, tvCurrentRange, tvEndDate, tvRangeTitle, tvStartDate);
    }
    // Builds the message from the full resource name of the id that failed, for example
    // <package>:id/tv_start_date.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
