/*
 * Binds the layout_image_display_card layout to typed fields: an image container frame, two image
 * views and a MarkOverlayView. inflate creates the tree and passes its root to bind, which must
 * find all four children by id before it builds the binding. The first absent child ends binding
 * with a NullPointerException that names it. The root is cast to CardView, which getRoot then
 * returns.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;
import com.torlenor.wardrobe.ui.mark.MarkOverlayView;

/**
 * 图片展示卡片布局
 */
@SuppressWarnings("all")
public final class LayoutImageDisplayCardBinding implements ViewBinding {
  /**
   * Filled by the cast in bind, so the layout's top element must be a CardView.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final FrameLayout flImageContainer;

  @NonNull
  public final ImageView ivEditImage;

  @NonNull
  public final ImageView ivItemImage;

  @NonNull
  public final MarkOverlayView markPreviewOverlay;

  private LayoutImageDisplayCardBinding(@NonNull CardView rootView,
      @NonNull FrameLayout flImageContainer, @NonNull ImageView ivEditImage,
      @NonNull ImageView ivItemImage, @NonNull MarkOverlayView markPreviewOverlay) {
    this.rootView = rootView;
    this.flImageContainer = flImageContainer;
    this.ivEditImage = ivEditImage;
    this.ivItemImage = ivItemImage;
    this.markPreviewOverlay = markPreviewOverlay;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutImageDisplayCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with a null parent and attachToParent false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutImageDisplayCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never handed to the inflater; the root is added with addView only when
    // asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_image_display_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutImageDisplayCardBinding bind(@NonNull View rootView) {
    int id;
    // Every failed lookup breaks out with id still set to the view it sought; so if
    // fl_image_container is found but iv_edit_image is not, only iv_edit_image is reported.
    missingId: {
      id = R.id.fl_image_container;
      FrameLayout flImageContainer = ViewBindings.findChildViewById(rootView, id);
      if (flImageContainer == null) {
        break missingId;
      }

      id = R.id.iv_edit_image;
      ImageView ivEditImage = ViewBindings.findChildViewById(rootView, id);
      if (ivEditImage == null) {
        break missingId;
      }

      id = R.id.iv_item_image;
      ImageView ivItemImage = ViewBindings.findChildViewById(rootView, id);
      if (ivItemImage == null) {
        break missingId;
      }

      id = R.id.mark_preview_overlay;
      MarkOverlayView markPreviewOverlay = ViewBindings.findChildViewById(rootView, id);
      if (markPreviewOverlay == null) {
        break missingId;
      }

      // Built only when all four lookups returned views.
      return new LayoutImageDisplayCardBinding((CardView) rootView, flImageContainer, ivEditImage,
          ivItemImage, markPreviewOverlay);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
