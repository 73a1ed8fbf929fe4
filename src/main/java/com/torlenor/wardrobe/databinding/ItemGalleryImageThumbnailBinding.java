/*
 * Binds one gallery thumbnail cell, a FrameLayout with an image, a delete icon and a selection
 * border, into one object of typed fields. inflate creates the cell and passes its root to bind.
 * bind finds the three children once, in id order, and throws NullPointerException naming the
 * first missing one. Showing or hiding the border and the delete icon is left to the caller.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

/**
 * 图库网格图片项。{@code item_gallery_image_thumbnail.xml}。
 * <p>
 * 根 FrameLayout 承载 ivImage + ivDelete + vSelectedBorder 三个子视图。
 */
public final class ItemGalleryImageThumbnailBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivDelete;

  @NonNull
  public final ImageView ivImage;

  /**
   * A plain View, typed only as View because the binding needs nothing more than the base class to
   * reference it.
   */
  @NonNull
  public final View vSelectedBorder;

  private ItemGalleryImageThumbnailBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView ivDelete, @NonNull ImageView ivImage, @NonNull View vSelectedBorder) {
    this.rootView = rootView;
    this.ivDelete = ivDelete;
    this.ivImage = ivImage;
    this.vSelectedBorder = vSelectedBorder;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGalleryImageThumbnailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGalleryImageThumbnailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; the cell is added to it below, and only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.item_gallery_image_thumbnail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGalleryImageThumbnailBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Checked in the order iv_delete, iv_image, v_selected_border; for example, if only
      // v_selected_border is absent, the first two lookups succeed and id is
      // R.id.v_selected_border at the throw.
      id = R.id.iv_delete;
      ImageView ivDelete = ViewBindings.findChildViewById(rootView, id);
      if (ivDelete == null) {
        break missingId;
      }

      id = R.id.iv_image;
      ImageView ivImage = ViewBindings.findChildViewById(rootView, id);
      if (ivImage == null) {
        break missingId;
      }

      id = R.id.v_selected_border;
      View vSelectedBorder = ViewBindings.findChildViewById(rootView, id);
      if (vSelectedBorder == null) {
        break missingId;
      }

      // The root must be a FrameLayout; a different root type throws ClassCastException after the
      // children were found.
      return new ItemGalleryImageThumbnailBinding((FrameLayout) rootView, ivDelete, ivImage,
          vSelectedBorder);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
