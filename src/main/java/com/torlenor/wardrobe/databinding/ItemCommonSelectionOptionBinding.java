/*
 * Keeps direct references to the three child views of the item_common_selection_option layout and
 * to its LinearLayout root. Both inflate methods finish in bind. bind looks up iv_child_arrow,
 * iv_selection_state and tv_option_name in that order, then either builds the holder or throws
 * naming the first one not found.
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

public final class ItemCommonSelectionOptionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivChildArrow;

  @NonNull
  public final ImageView ivSelectionState;

  @NonNull
  public final TextView tvOptionName;

  private ItemCommonSelectionOptionBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivChildArrow, @NonNull ImageView ivSelectionState,
      @NonNull TextView tvOptionName) {
    this.rootView = rootView;
    this.ivChildArrow = ivChildArrow;
    this.ivSelectionState = ivSelectionState;
    this.tvOptionName = tvOptionName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCommonSelectionOptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCommonSelectionOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with parent but false applies parent's layout params to the root while inflate
    // still returns the root. The attach step below then needs parent to be non-null.
    View root = inflater.inflate(R.layout.item_common_selection_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCommonSelectionOptionBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be reported by name.
    int id;
    // A break leaves this block with id set to the missing view, skipping the return. If
    // iv_selection_state and tv_option_name are both absent, iv_selection_state is named.
    missingId: {
      id = R.id.iv_child_arrow;
      ImageView ivChildArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivChildArrow == null) {
        break missingId;
      }

      id = R.id.iv_selection_state;
      ImageView ivSelectionState = ViewBindings.findChildViewById(rootView, id);
      if (ivSelectionState == null) {
        break missingId;
      }

      id = R.id.tv_option_name;
      TextView tvOptionName = ViewBindings.findChildViewById(rootView, id);
      if (tvOptionName == null) {
        break missingId;
      }

      return new ItemCommonSelectionOptionBinding((LinearLayout) rootView, ivChildArrow,
          ivSelectionState, tvOptionName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces as an unchecked NullPointerException, so callers are not forced to
    // handle it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
