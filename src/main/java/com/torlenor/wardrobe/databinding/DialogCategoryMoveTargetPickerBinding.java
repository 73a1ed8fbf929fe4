/*
 * Wraps the dialog_category_move_target_picker layout, whose root is a ScrollView holding the
 * ll_move_targets LinearLayout; inflate builds the tree and calls bind, which finds that child or
 * throws.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

public final class DialogCategoryMoveTargetPickerBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout llMoveTargets;

  private DialogCategoryMoveTargetPickerBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout llMoveTargets) {
    this.rootView = rootView;
    this.llMoveTargets = llMoveTargets;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCategoryMoveTargetPickerBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root is returned detached and without container-derived layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCategoryMoveTargetPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_category_move_target_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCategoryMoveTargetPickerBinding bind(@NonNull View rootView) {
    // findChildViewById searches below the root, so a missing ll_move_targets gives null, and the
    // exception names it via getResourceName.
    int id = R.id.ll_move_targets;
    LinearLayout llMoveTargets = ViewBindings.findChildViewById(rootView, id);
    if (llMoveTargets == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // Casts the root to ScrollView, so the layout's root must be one or a ClassCastException
    // follows.
    return new DialogCategoryMoveTargetPickerBinding((ScrollView) rootView, llMoveTargets);
  }
}
