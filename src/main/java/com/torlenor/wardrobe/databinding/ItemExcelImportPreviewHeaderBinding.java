/*
 * Keeps direct references to the two child views of the item_excel_import_preview_header layout
 * and to its LinearLayout root. Both inflate methods end in bind. bind finds btn_batch_supplement
 * and then tv_wardrobe_name, then either builds the holder through the private constructor or
 * throws naming the first id it could not find.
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

public final class ItemExcelImportPreviewHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as a TextView, so the view under btn_batch_supplement must be a TextView or a subclass
   * of it for bind to succeed.
   */
  @NonNull
  public final TextView btnBatchSupplement;

  @NonNull
  public final TextView tvWardrobeName;

  private ItemExcelImportPreviewHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnBatchSupplement, @NonNull TextView tvWardrobeName) {
    this.rootView = rootView;
    this.btnBatchSupplement = btnBatchSupplement;
    this.tvWardrobeName = tvWardrobeName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemExcelImportPreviewHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemExcelImportPreviewHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only provides layout params here. false keeps the returned view the root, and the
    // attach below needs parent to be non-null.
    View root = inflater.inflate(R.layout.item_excel_import_preview_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemExcelImportPreviewHeaderBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.btn_batch_supplement;
      TextView btnBatchSupplement = ViewBindings.findChildViewById(rootView, id);
      if (btnBatchSupplement == null) {
        break missingId;
      }

      id = R.id.tv_wardrobe_name;
      TextView tvWardrobeName = ViewBindings.findChildViewById(rootView, id);
      if (tvWardrobeName == null) {
        break missingId;
      }

      // Fails with ClassCastException if the root is not a LinearLayout.
      return new ItemExcelImportPreviewHeaderBinding((LinearLayout) rootView, btnBatchSupplement,
          tvWardrobeName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
