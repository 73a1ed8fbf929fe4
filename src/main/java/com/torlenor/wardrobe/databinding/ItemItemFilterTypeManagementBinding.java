/*
 * Gives typed access to the item_item_filter_type_management layout, a LinearLayout root with a
 * divider, a drag handle image, a SwitchCompat and a title text view. inflate builds the tree and
 * passes it to bind. bind resolves every child by id in a fixed order and returns a fully set
 * binding, or throws for the first id it does not find.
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
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

public final class ItemItemFilterTypeManagementBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View divider;

  @NonNull
  public final ImageView ivDragHandle;

  /**
   * Refers to the root LinearLayout, the same object that getRoot returns.
   */
  @NonNull
  public final LinearLayout rootContainer;

  @NonNull
  public final SwitchCompat switchVisible;

  @NonNull
  public final TextView tvTitle;

  private ItemItemFilterTypeManagementBinding(@NonNull LinearLayout rootView,
      @NonNull View divider, @NonNull ImageView ivDragHandle,
      @NonNull LinearLayout rootContainer, @NonNull SwitchCompat switchVisible,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.divider = divider;
    this.ivDragHandle = ivDragHandle;
    this.rootContainer = rootContainer;
    this.switchVisible = switchVisible;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemItemFilterTypeManagementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemItemFilterTypeManagementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the call returns the new root rather than the parent. addView
    // attaches it afterwards, before bind has checked its children.
    View root = inflater.inflate(R.layout.item_item_filter_type_management, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemItemFilterTypeManagementBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each search so that a break carries the missing id out of the block. For
    // example, a layout lacking switch_visible leaves id equal to R.id.switch_visible.
    missingId: {
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.iv_drag_handle;
      ImageView ivDragHandle = ViewBindings.findChildViewById(rootView, id);
      if (ivDragHandle == null) {
        break missingId;
      }

      LinearLayout rootContainer = (LinearLayout) rootView;

      id = R.id.switch_visible;
      // The found view is cast to SwitchCompat on assignment, so a view with this id but of
      // another class throws ClassCastException instead of breaking.
      SwitchCompat switchVisible = ViewBindings.findChildViewById(rootView, id);
      if (switchVisible == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new ItemItemFilterTypeManagementBinding((LinearLayout) rootView, divider, ivDragHandle,
          rootContainer, switchVisible, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
