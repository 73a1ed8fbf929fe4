/*
 * Binds a remark card rooted in a CardView, holding a title, an editable remark text, an
 * image-edit icon and an images view. Both inflate overloads end in bind, which resolves the four
 * children in order. It builds the holder only if none is missing, so no field is null on return.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

public final class LayoutRemarkCardBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final EditText etRemarkText;

  @NonNull
  public final ImageView ivEditImages;

  /**
   * Held as plain View, so any widget with id rv_images passes the lookup; callers must cast it to
   * use it as a specific type.
   */
  @NonNull
  public final View rvImages;

  @NonNull
  public final TextView tvTitle;

  private LayoutRemarkCardBinding(@NonNull CardView rootView, @NonNull EditText etRemarkText,
      @NonNull ImageView ivEditImages, @NonNull View rvImages, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.etRemarkText = etRemarkText;
    this.ivEditImages = ivEditImages;
    this.rvImages = rvImages;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutRemarkCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutRemarkCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches. The addView below attaches when attachToParent is true, and then
    // parent must be non-null.
    View root = inflater.inflate(R.layout.layout_remark_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutRemarkCardBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names it in the error.
    int id;
    missingId: {
      id = R.id.et_remark_text;
      EditText etRemarkText = ViewBindings.findChildViewById(rootView, id);
      if (etRemarkText == null) {
        break missingId;
      }

      id = R.id.iv_edit_images;
      ImageView ivEditImages = ViewBindings.findChildViewById(rootView, id);
      if (ivEditImages == null) {
        break missingId;
      }

      id = R.id.rv_images;
      View rvImages = ViewBindings.findChildViewById(rootView, id);
      if (rvImages == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Casts to CardView only after all four lookups pass; a root of another type throws
      // ClassCastException here.
      return new LayoutRemarkCardBinding((CardView) rootView, etRemarkText, ivEditImages, rvImages,
          tvTitle);
    }
    // For example, with et_remark_text present and iv_edit_images absent, the block breaks at
    // iv_edit_images and this message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
