/*
 * Keeps direct references to the seven child views of the item_excel_import_preview layout and to
 * its FrameLayout root. Either inflate method ends in bind. bind looks each child up by id, from
 * btn_edit through tv_title, then either builds the holder or throws naming the first id not
 * found. The private constructor only stores what bind found, so every field points into the tree
 * that bind was given.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

public final class ItemExcelImportPreviewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Held as a FrameLayout, so the view carrying btn_edit must be a FrameLayout or bind fails with
   * ClassCastException.
   */
  @NonNull
  public final FrameLayout btnEdit;

  /**
   * Typed as a plain View, so any view type under divider is accepted.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final ImageView ivArrow;

  @NonNull
  public final ImageView ivPreview;

  @NonNull
  public final ImageView ivSelection;

  @NonNull
  public final TextView tvDetail;

  @NonNull
  public final TextView tvTitle;

  private ItemExcelImportPreviewBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout btnEdit, @NonNull View divider, @NonNull ImageView ivArrow,
      @NonNull ImageView ivPreview, @NonNull ImageView ivSelection, @NonNull TextView tvDetail,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnEdit = btnEdit;
    this.divider = divider;
    this.ivArrow = ivArrow;
    this.ivPreview = ivPreview;
    this.ivSelection = ivSelection;
    this.tvDetail = tvDetail;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemExcelImportPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemExcelImportPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false, inflate returns the new root instead of parent, while parent still provides the
    // root's layout params. Passing true below requires parent to be non-null.
    View root = inflater.inflate(R.layout.item_excel_import_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemExcelImportPreviewBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be reported by name.
    int id;
    // A break ends the block with id naming the missing view. If iv_preview and tv_title are both
    // absent, iv_preview is reported because it comes first.
    missingId: {
      id = R.id.btn_edit;
      FrameLayout btnEdit = ViewBindings.findChildViewById(rootView, id);
      if (btnEdit == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.iv_arrow;
      ImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivArrow == null) {
        break missingId;
      }

      id = R.id.iv_preview;
      ImageView ivPreview = ViewBindings.findChildViewById(rootView, id);
      if (ivPreview == null) {
        break missingId;
      }

      id = R.id.iv_selection;
      ImageView ivSelection = ViewBindings.findChildViewById(rootView, id);
      if (ivSelection == null) {
        break missingId;
      }

      id = R.id.tv_detail;
      TextView tvDetail = ViewBindings.findChildViewById(rootView, id);
      if (tvDetail == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root must be a FrameLayout, otherwise this cast throws ClassCastException.
      return new ItemExcelImportPreviewBinding((FrameLayout) rootView, btnEdit, divider, ivArrow,
          ivPreview, ivSelection, tvDetail, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
