/*
 * Gives typed access to the item_item_long_wear_record layout, a LinearLayout root holding three
 * text views. inflate builds the tree, and bind resolves tv_days, tv_delete and tv_range in that
 * order, throwing for the first one missing.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

public final class ItemItemLongWearRecordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvDays;

  @NonNull
  public final TextView tvDelete;

  @NonNull
  public final TextView tvRange;

  private ItemItemLongWearRecordBinding(@NonNull LinearLayout rootView, @NonNull TextView tvDays,
      @NonNull TextView tvDelete, @NonNull TextView tvRange) {
    this.rootView = rootView;
    this.tvDays = tvDays;
    this.tvDelete = tvDelete;
    this.tvRange = tvRange;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemItemLongWearRecordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemItemLongWearRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets inflation build LayoutParams for it, while attachToRoot false keeps
    // the returned view as the new root.
    View root = inflater.inflate(R.layout.item_item_long_wear_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemItemLongWearRecordBinding bind(@NonNull View rootView) {
    int id;
    // If tv_days and tv_delete are found but tv_range is not, the break leaves id equal to
    // R.id.tv_range and the message names that id.
    missingId: {
      id = R.id.tv_days;
      TextView tvDays = ViewBindings.findChildViewById(rootView, id);
      if (tvDays == null) {
        break missingId;
      }

      id = R.id.tv_delete;
      TextView tvDelete = ViewBindings.findChildViewById(rootView, id);
      if (tvDelete == null) {
        break missingId;
      }

      id = R.id.tv_range;
      TextView tvRange = ViewBindings.findChildViewById(rootView, id);
      if (tvRange == null) {
        break missingId;
      }

      // The root is cast only after all three lookups succeed, so a missing child is reported
      // before a root of the wrong class could throw ClassCastException.
      return new ItemItemLongWearRecordBinding((LinearLayout) rootView, tvDays, tvDelete, tvRange);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
