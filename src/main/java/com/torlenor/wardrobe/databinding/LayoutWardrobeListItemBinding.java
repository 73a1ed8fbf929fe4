/*
 * Gives typed access to a wardrobe list row under a LinearLayout root: delete, edit and
 * main-wardrobe icons, a title container and two text views. inflate builds the row from
 * layout_wardrobe_list_item and calls bind. bind looks up each of the six children by ID and
 * throws on the first one missing, so a returned binding has every field set.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

public final class LayoutWardrobeListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivDelete;

  @NonNull
  public final ImageView ivEdit;

  @NonNull
  public final ImageView ivMainWardrobe;

  @NonNull
  public final LinearLayout llTitleContainer;

  @NonNull
  public final TextView tvCurrentLabel;

  @NonNull
  public final TextView tvTitle;

  /**
   * Only bind calls this constructor, after all six views have been found.
   */
  private LayoutWardrobeListItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivDelete,
      @NonNull ImageView ivEdit, @NonNull ImageView ivMainWardrobe,
      @NonNull LinearLayout llTitleContainer, @NonNull TextView tvCurrentLabel,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.ivDelete = ivDelete;
    this.ivEdit = ivEdit;
    this.ivMainWardrobe = ivMainWardrobe;
    this.llTitleContainer = llTitleContainer;
    this.tvCurrentLabel = tvCurrentLabel;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutWardrobeListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutWardrobeListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached keeps the row as the returned view. When attachToParent is true, the
    // row is added to parent afterwards.
    View root = inflater.inflate(R.layout.layout_wardrobe_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutWardrobeListItemBinding bind(@NonNull View rootView) {
    // id is overwritten before each lookup, so it names whichever view broke the chain.
    int id;
    missingId: {
      id = R.id.iv_delete;
      // Lookups run in field order. The first absent ID stops the chain, and later IDs are never
      // checked.
      ImageView ivDelete = ViewBindings.findChildViewById(rootView, id);
      if (ivDelete == null) {
        break missingId;
      }

      id = R.id.iv_edit;
      ImageView ivEdit = ViewBindings.findChildViewById(rootView, id);
      if (ivEdit == null) {
        break missingId;
      }

      id = R.id.iv_main_wardrobe;
      ImageView ivMainWardrobe = ViewBindings.findChildViewById(rootView, id);
      if (ivMainWardrobe == null) {
        break missingId;
      }

      id = R.id.ll_title_container;
      LinearLayout llTitleContainer = ViewBindings.findChildViewById(rootView, id);
      if (llTitleContainer == null) {
        break missingId;
      }

      id = R.id.tv_current_label;
      TextView tvCurrentLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentLabel == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new LayoutWardrobeListItemBinding((LinearLayout) rootView, ivDelete, ivEdit,
          ivMainWardrobe, llTitleContainer, tvCurrentLabel, tvTitle);
    }
    // For example, a layout without iv_edit passes the delete check and breaks at the second
    // check, and the message ends with the iv_edit resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
