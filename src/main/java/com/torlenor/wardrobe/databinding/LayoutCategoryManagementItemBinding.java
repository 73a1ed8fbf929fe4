/*
 * Binds a category management row: the category name, its item count, an arrow icon and edit and
 * delete buttons, inside a LinearLayout root. inflate creates the row and hands it to bind, which
 * finds the five children in a fixed order and only then builds the binding. A missing child ends
 * the lookup at once and raises a NullPointerException that names it, so a layout change that
 * drops or renames an id surfaces on first bind.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

/**
 * Exposes the row's views as public final fields; it sets no text and attaches no listeners
 * itself.
 */
public final class LayoutCategoryManagementItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnDelete;

  @NonNull
  public final ImageButton btnEdit;

  @NonNull
  public final ImageView ivArrow;

  @NonNull
  public final TextView tvCategoryName;

  @NonNull
  public final TextView tvItemCount;

  private LayoutCategoryManagementItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnDelete, @NonNull ImageButton btnEdit, @NonNull ImageView ivArrow,
      @NonNull TextView tvCategoryName, @NonNull TextView tvItemCount) {
    this.rootView = rootView;
    this.btnDelete = btnDelete;
    this.btnEdit = btnEdit;
    this.ivArrow = ivArrow;
    this.tvCategoryName = tvCategoryName;
    this.tvItemCount = tvItemCount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCategoryManagementItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the row unattached and without parent layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCategoryManagementItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_category_management_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCategoryManagementItemBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run btn_delete, btn_edit, iv_arrow, tv_category_name, tv_item_count; id tracks the
    // current one so the break path reports exactly the first absent view.
    missingId: {
      id = R.id.btn_delete;
      ImageButton btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btn_edit;
      ImageButton btnEdit = ViewBindings.findChildViewById(rootView, id);
      if (btnEdit == null) {
        break missingId;
      }

      id = R.id.iv_arrow;
      ImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivArrow == null) {
        break missingId;
      }

      id = R.id.tv_category_name;
      TextView tvCategoryName = ViewBindings.findChildViewById(rootView, id);
      if (tvCategoryName == null) {
        break missingId;
      }

      id = R.id.tv_item_count;
      TextView tvItemCount = ViewBindings.findChildViewById(rootView, id);
      if (tvItemCount == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order; the two ImageButtons and the two
      // TextViews share types, so swapping either pair still compiles and silently wires the wrong
      // view to a field.
      return new LayoutCategoryManagementItemBinding((LinearLayout) rootView, btnDelete, btnEdit,
          ivArrow, tvCategoryName, tvItemCount);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
