/*
 * Keeps direct references to the five child views of the item_category_main layout and to its
 * LinearLayout root. Both inflate methods end in bind. bind looks each child up by id in a fixed
 * order, then either builds the holder or throws naming the first view it could not find. The
 * constructor is private, so bind is the only way to get an instance.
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

public final class ItemCategoryMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivExpand;

  @NonNull
  public final ImageView ivSelected;

  @NonNull
  public final LinearLayout llExpandArea;

  @NonNull
  public final LinearLayout llSelectionArea;

  @NonNull
  public final TextView tvCategoryName;

  private ItemCategoryMainBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivExpand,
      @NonNull ImageView ivSelected, @NonNull LinearLayout llExpandArea,
      @NonNull LinearLayout llSelectionArea, @NonNull TextView tvCategoryName) {
    this.rootView = rootView;
    this.ivExpand = ivExpand;
    this.ivSelected = ivSelected;
    this.llExpandArea = llExpandArea;
    this.llSelectionArea = llSelectionArea;
    this.tvCategoryName = tvCategoryName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCategoryMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCategoryMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving parent lets the inflater derive the root's layout params from it. Passing false makes
    // inflate return the new root itself instead of parent. Attaching is then done by hand below,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_category_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCategoryMainBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be reported by name.
    int id;
    // Any break skips the return and lands on the throw with id still naming the missing view. If
    // ivExpand and tvCategoryName are both absent, ivExpand is reported because it is checked
    // first.
    missingId: {
      id = R.id.ivExpand;
      ImageView ivExpand = ViewBindings.findChildViewById(rootView, id);
      if (ivExpand == null) {
        break missingId;
      }

      id = R.id.ivSelected;
      ImageView ivSelected = ViewBindings.findChildViewById(rootView, id);
      if (ivSelected == null) {
        break missingId;
      }

      id = R.id.llExpandArea;
      LinearLayout llExpandArea = ViewBindings.findChildViewById(rootView, id);
      if (llExpandArea == null) {
        break missingId;
      }

      id = R.id.llSelectionArea;
      LinearLayout llSelectionArea = ViewBindings.findChildViewById(rootView, id);
      if (llSelectionArea == null) {
        break missingId;
      }

      id = R.id.tvCategoryName;
      TextView tvCategoryName = ViewBindings.findChildViewById(rootView, id);
      if (tvCategoryName == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a LinearLayout.
      return new ItemCategoryMainBinding((LinearLayout) rootView, ivExpand, ivSelected,
          llExpandArea, llSelectionArea, tvCategoryName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
