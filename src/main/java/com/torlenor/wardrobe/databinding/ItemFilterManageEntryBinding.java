/*
 * Binds the item_filter_manage_entry layout, a FrameLayout holding a LinearLayout container with a
 * label and an arrow, into one object. inflate builds the tree and calls bind. bind finds the
 * arrow, the container and the label by id and stores them with the root. Because ViewBindings
 * searches the root's descendants, the label and arrow are found even though they sit inside the
 * container.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

/**
 * 筛选段的管理入口 (文字 + 箭头)。{@code item_filter_manage_entry.xml}。
 */
public final class ItemFilterManageEntryBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivManageArrow;

  /**
   * Parent of the label and arrow in this layout, exposed so callers can work on the whole entry
   * as one view, for example to attach a click handler.
   */
  @NonNull
  public final LinearLayout manageEntryContainer;

  @NonNull
  public final TextView tvManageEntry;

  private ItemFilterManageEntryBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView ivManageArrow, @NonNull LinearLayout manageEntryContainer,
      @NonNull TextView tvManageEntry) {
    this.rootView = rootView;
    this.ivManageArrow = ivManageArrow;
    this.manageEntryContainer = manageEntryContainer;
    this.tvManageEntry = tvManageEntry;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the concrete FrameLayout rather than View, so callers can use FrameLayout methods
    // without a cast.
    return rootView;
  }

  @NonNull
  public static ItemFilterManageEntryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFilterManageEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params; the root is attached by addView below,
    // and only if attachToParent is true.
    View root = inflater.inflate(R.layout.item_filter_manage_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFilterManageEntryBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.iv_manage_arrow;
      ImageView ivManageArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivManageArrow == null) {
        break missingId;
      }

      id = R.id.manage_entry_container;
      LinearLayout manageEntryContainer = ViewBindings.findChildViewById(rootView, id);
      if (manageEntryContainer == null) {
        break missingId;
      }

      id = R.id.tv_manage_entry;
      TextView tvManageEntry = ViewBindings.findChildViewById(rootView, id);
      if (tvManageEntry == null) {
        break missingId;
      }

      return new ItemFilterManageEntryBinding((FrameLayout) rootView, ivManageArrow,
          manageEntryContainer, tvManageEntry);
    }
    // getResourceName turns the missing id into its full name, such as
    // <package>:id/tv_manage_entry, so the exception message tells which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
