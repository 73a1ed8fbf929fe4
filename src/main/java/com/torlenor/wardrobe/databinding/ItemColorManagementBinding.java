/*
 * Keeps direct references to the five child views of the item_color_management layout and to its
 * LinearLayout root. Callers inflate through either inflate method or hand an already inflated
 * view to bind. bind finds each child by id in a fixed order, from iv_arrow_right to
 * view_color_preview, so the first absent one is the one named in the error. The fields are final
 * and set only by the private constructor that bind calls.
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

public final class ItemColorManagementBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivArrowRight;

  @NonNull
  public final ImageView ivDelete;

  @NonNull
  public final TextView tvColorCount;

  @NonNull
  public final TextView tvColorName;

  /**
   * Typed as a plain View, so any view type carrying view_color_preview is accepted.
   */
  @NonNull
  public final View viewColorPreview;

  private ItemColorManagementBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivArrowRight, @NonNull ImageView ivDelete, @NonNull TextView tvColorCount,
      @NonNull TextView tvColorName, @NonNull View viewColorPreview) {
    this.rootView = rootView;
    this.ivArrowRight = ivArrowRight;
    this.ivDelete = ivDelete;
    this.tvColorCount = tvColorCount;
    this.tvColorName = tvColorName;
    this.viewColorPreview = viewColorPreview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemColorManagementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemColorManagementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, supplies layout params for the root, and false keeps the returned
    // view the inflated root rather than parent.
    View root = inflater.inflate(R.layout.item_color_management, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemColorManagementBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.iv_arrow_right;
      ImageView ivArrowRight = ViewBindings.findChildViewById(rootView, id);
      if (ivArrowRight == null) {
        break missingId;
      }

      id = R.id.iv_delete;
      ImageView ivDelete = ViewBindings.findChildViewById(rootView, id);
      if (ivDelete == null) {
        break missingId;
      }

      id = R.id.tv_color_count;
      // The lookup is generic, so a view with this id that is not a TextView fails here with
      // ClassCastException instead of yielding null.
      TextView tvColorCount = ViewBindings.findChildViewById(rootView, id);
      if (tvColorCount == null) {
        break missingId;
      }

      id = R.id.tv_color_name;
      TextView tvColorName = ViewBindings.findChildViewById(rootView, id);
      if (tvColorName == null) {
        break missingId;
      }

      id = R.id.view_color_preview;
      View viewColorPreview = ViewBindings.findChildViewById(rootView, id);
      if (viewColorPreview == null) {
        break missingId;
      }

      return new ItemColorManagementBinding((LinearLayout) rootView, ivArrowRight, ivDelete,
          tvColorCount, tvColorName, viewColorPreview);
    }
    // Reached only through a break; getResourceName turns the stored id into its full
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
