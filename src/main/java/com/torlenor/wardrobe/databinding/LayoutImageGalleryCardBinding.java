/*
 * Binds the layout_image_gallery_card layout to typed fields: an image container, an edit icon, a
 * main image, a MainImagePagerRecyclerView, a thumbnail container, a thumbnail RecyclerView, a
 * manage label and a divider. inflate creates the tree and hands its root to bind, which needs all
 * eight children found by id before it builds the binding. The first child not found ends binding
 * with a NullPointerException naming its id. The root must also be a CardView for the cast, and
 * getRoot returns that CardView.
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
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;
import com.torlenor.wardrobe.ui.common.widgets.MainImagePagerRecyclerView;

/**
 * 图片展示卡片布局
 */
@SuppressWarnings("all")
public final class LayoutImageGalleryCardBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final FrameLayout flImageContainer;

  @NonNull
  public final ImageView ivEditImage;

  @NonNull
  public final ImageView ivMainImage;

  @NonNull
  public final LinearLayout llThumbnailContainer;

  /**
   * Declared as the custom pager type so callers can use its own API without a cast; bind assigns
   * it from findChildViewById's generic return, so a view of another type under that id would fail
   * with ClassCastException.
   */
  @NonNull
  public final MainImagePagerRecyclerView rvMainImagePager;

  @NonNull
  public final RecyclerView rvThumbnails;

  @NonNull
  public final TextView tvManageImages;

  @NonNull
  public final View vDivider;

  /**
   * Private; instances come only from bind after every child was found.
   */
  private LayoutImageGalleryCardBinding(@NonNull CardView rootView,
      @NonNull FrameLayout flImageContainer, @NonNull ImageView ivEditImage,
      @NonNull ImageView ivMainImage, @NonNull LinearLayout llThumbnailContainer,
      @NonNull MainImagePagerRecyclerView rvMainImagePager, @NonNull RecyclerView rvThumbnails,
      @NonNull TextView tvManageImages, @NonNull View vDivider) {
    this.rootView = rootView;
    this.flImageContainer = flImageContainer;
    this.ivEditImage = ivEditImage;
    this.ivMainImage = ivMainImage;
    this.llThumbnailContainer = llThumbnailContainer;
    this.rvMainImagePager = rvMainImagePager;
    this.rvThumbnails = rvThumbnails;
    this.tvManageImages = tvManageImages;
    this.vDivider = vDivider;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutImageGalleryCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate with a null parent and attachToParent false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutImageGalleryCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params here; adding to it happens below and needs
    // parent non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_image_gallery_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutImageGalleryCardBinding bind(@NonNull View rootView) {
    int id;
    // A break leaves id on the lookup that failed; for example, if the first four children are
    // found and rv_main_image_pager is not, the message names rv_main_image_pager and the rest are
    // skipped.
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

      id = R.id.iv_main_image;
      ImageView ivMainImage = ViewBindings.findChildViewById(rootView, id);
      if (ivMainImage == null) {
        break missingId;
      }

      id = R.id.ll_thumbnail_container;
      LinearLayout llThumbnailContainer = ViewBindings.findChildViewById(rootView, id);
      if (llThumbnailContainer == null) {
        break missingId;
      }

      id = R.id.rv_main_image_pager;
      MainImagePagerRecyclerView rvMainImagePager = ViewBindings.findChildViewById(rootView, id);
      if (rvMainImagePager == null) {
        break missingId;
      }

      id = R.id.rv_thumbnails;
      RecyclerView rvThumbnails = ViewBindings.findChildViewById(rootView, id);
      if (rvThumbnails == null) {
        break missingId;
      }

      id = R.id.tv_manage_images;
      TextView tvManageImages = ViewBindings.findChildViewById(rootView, id);
      if (tvManageImages == null) {
        break missingId;
      }

      id = R.id.v_divider;
      View vDivider = ViewBindings.findChildViewById(rootView, id);
      if (vDivider == null) {
        break missingId;
      }

      // All eight lookups have succeeded here; the cast to CardView is the last check.
      return new LayoutImageGalleryCardBinding((CardView) rootView, flImageContainer, ivEditImage,
          ivMainImage, llThumbnailContainer, rvMainImagePager, rvThumbnails, tvManageImages,
          vDivider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
