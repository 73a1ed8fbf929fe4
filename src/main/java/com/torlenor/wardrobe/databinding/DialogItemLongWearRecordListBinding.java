/*
 * Wraps the dialog_item_long_wear_record_list layout in an object that holds its root plus a
 * RecyclerView and a TextView. inflate creates the views from the layout and passes the root to
 * bind; bind finds rv_records and then tv_empty, and throws naming the first one missing. The root
 * is cast to LinearLayout. The object keeps only these final references, so the adapter and the
 * text are set by the caller on the views it exposes.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

public final class DialogItemLongWearRecordListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvRecords;

  @NonNull
  public final TextView tvEmpty;

  private DialogItemLongWearRecordListBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView rvRecords, @NonNull TextView tvEmpty) {
    this.rootView = rootView;
    this.rvRecords = rvRecords;
    this.tvEmpty = tvEmpty;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogItemLongWearRecordListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogItemLongWearRecordListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false regardless of attachToParent; adding the view to the parent happens
    // separately below, and the call returns the layout root itself.
    View root = inflater.inflate(R.layout.dialog_item_long_wear_record_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogItemLongWearRecordListBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.rv_records;
      RecyclerView rvRecords = ViewBindings.findChildViewById(rootView, id);
      if (rvRecords == null) {
        break missingId;
      }

      id = R.id.tv_empty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      // Reached only when both lookups return non-null; a root that is not a LinearLayout fails
      // this cast with ClassCastException.
      return new DialogItemLongWearRecordListBinding((LinearLayout) rootView, rvRecords, tvEmpty);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
