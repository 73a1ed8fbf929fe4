/*
 * Binds the layout_image_edit_popup layout, whose root is a LinearLayout, to fourteen typed child
 * fields: five LinearLayout rows, five TextViews and four plain Views named as separators. inflate
 * creates the tree from the layout resource and gives the root to bind. bind looks up all fourteen
 * children by id in a fixed order and builds the binding only when none is missing. The first
 * missing child stops the lookup and is reported by resource name in a NullPointerException.
 * getRoot returns the same LinearLayout that bind cast from the root.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

/**
 * Holds references only; every field is final and set once, from the views found at bind time.
 */
@SuppressWarnings("all")
public final class LayoutImageEditPopupBinding implements ViewBinding {
  /**
   * Cast from the root in bind, so the layout's top element must be a LinearLayout or bind throws
   * ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llAutoCutout;

  @NonNull
  public final LinearLayout llCropRotate;

  @NonNull
  public final LinearLayout llImageVariant;

  @NonNull
  public final LinearLayout llManualCutout;

  @NonNull
  public final LinearLayout llReplaceImage;

  @NonNull
  public final TextView tvAutoCutout;

  @NonNull
  public final TextView tvCropRotate;

  @NonNull
  public final TextView tvImageVariant;

  @NonNull
  public final TextView tvManualCutout;

  @NonNull
  public final TextView tvReplaceImage;

  /**
   * The four separators are typed only as View, so callers get just the View API for them, such as
   * visibility.
   */
  @NonNull
  public final View viewSeparatorAutoManual;

  @NonNull
  public final View viewSeparatorCropVariant;

  @NonNull
  public final View viewSeparatorManualCrop;

  @NonNull
  public final View viewSeparatorVariantReplace;

  /**
   * Private; bind is the only path in, and it passes views it has already checked against null.
   */
  private LayoutImageEditPopupBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout llAutoCutout, @NonNull LinearLayout llCropRotate,
      @NonNull LinearLayout llImageVariant, @NonNull LinearLayout llManualCutout,
      @NonNull LinearLayout llReplaceImage, @NonNull TextView tvAutoCutout,
      @NonNull TextView tvCropRotate, @NonNull TextView tvImageVariant,
      @NonNull TextView tvManualCutout, @NonNull TextView tvReplaceImage,
      @NonNull View viewSeparatorAutoManual, @NonNull View viewSeparatorCropVariant,
      @NonNull View viewSeparatorManualCrop, @NonNull View viewSeparatorVariantReplace) {
    this.rootView = rootView;
    this.llAutoCutout = llAutoCutout;
    this.llCropRotate = llCropRotate;
    this.llImageVariant = llImageVariant;
    this.llManualCutout = llManualCutout;
    this.llReplaceImage = llReplaceImage;
    this.tvAutoCutout = tvAutoCutout;
    this.tvCropRotate = tvCropRotate;
    this.tvImageVariant = tvImageVariant;
    this.tvManualCutout = tvManualCutout;
    this.tvReplaceImage = tvReplaceImage;
    this.viewSeparatorAutoManual = viewSeparatorAutoManual;
    this.viewSeparatorCropVariant = viewSeparatorCropVariant;
    this.viewSeparatorManualCrop = viewSeparatorManualCrop;
    this.viewSeparatorVariantReplace = viewSeparatorVariantReplace;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutImageEditPopupBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the popup root is not attached and gets no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutImageEditPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the addView below rather than the inflater; if attachToParent is true,
    // parent must be non-null.
    View root = inflater.inflate(R.layout.layout_image_edit_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutImageEditPopupBinding bind(@NonNull View rootView) {
    int id;
    // Each id is set before its lookup, so a break leaves id on the view that was absent; e.g.
    // with the five ll_ rows and tv_auto_cutout found but tv_crop_rotate missing, tv_crop_rotate
    // is named and the separator lookups never run.
    missingId: {
      id = R.id.ll_auto_cutout;
      LinearLayout llAutoCutout = ViewBindings.findChildViewById(rootView, id);
      if (llAutoCutout == null) {
        break missingId;
      }

      id = R.id.ll_crop_rotate;
      LinearLayout llCropRotate = ViewBindings.findChildViewById(rootView, id);
      if (llCropRotate == null) {
        break missingId;
      }

      id = R.id.ll_image_variant;
      LinearLayout llImageVariant = ViewBindings.findChildViewById(rootView, id);
      if (llImageVariant == null) {
        break missingId;
      }

      id = R.id.ll_manual_cutout;
      LinearLayout llManualCutout = ViewBindings.findChildViewById(rootView, id);
      if (llManualCutout == null) {
        break missingId;
      }

      id = R.id.ll_replace_image;
      LinearLayout llReplaceImage = ViewBindings.findChildViewById(rootView, id);
      if (llReplaceImage == null) {
        break missingId;
      }

      id = R.id.tv_auto_cutout;
      TextView tvAutoCutout = ViewBindings.findChildViewById(rootView, id);
      if (tvAutoCutout == null) {
        break missingId;
      }

      id = R.id.tv_crop_rotate;
      TextView tvCropRotate = ViewBindings.findChildViewById(rootView, id);
      if (tvCropRotate == null) {
        break missingId;
      }

      id = R.id.tv_image_variant;
      TextView tvImageVariant = ViewBindings.findChildViewById(rootView, id);
      if (tvImageVariant == null) {
        break missingId;
      }

      id = R.id.tv_manual_cutout;
      TextView tvManualCutout = ViewBindings.findChildViewById(rootView, id);
      if (tvManualCutout == null) {
        break missingId;
      }

      id = R.id.tv_replace_image;
      TextView tvReplaceImage = ViewBindings.findChildViewById(rootView, id);
      if (tvReplaceImage == null) {
        break missingId;
      }

      id = R.id.view_separator_auto_manual;
      View viewSeparatorAutoManual = ViewBindings.findChildViewById(rootView, id);
      if (viewSeparatorAutoManual == null) {
        break missingId;
      }

      id = R.id.view_separator_crop_variant;
      View viewSeparatorCropVariant = ViewBindings.findChildViewById(rootView, id);
      if (viewSeparatorCropVariant == null) {
        break missingId;
      }

      id = R.id.view_separator_manual_crop;
      View viewSeparatorManualCrop = ViewBindings.findChildViewById(rootView, id);
      if (viewSeparatorManualCrop == null) {
        break missingId;
      }

      id = R.id.view_separator_variant_replace;
      View viewSeparatorVariantReplace = ViewBindings.findChildViewById(rootView, id);
      if (viewSeparatorVariantReplace == null) {
        break missingId;
      }

      // Reached only after all fourteen lookups succeeded.
      return new LayoutImageEditPopupBinding((LinearLayout) rootView, llAutoCutout, llCropRotate,
          llImageVariant, llManualCutout, llReplaceImage, tvAutoCutout, tvCropRotate,
          tvImageVariant, tvManualCutout, tvReplaceImage, viewSeparatorAutoManual,
          viewSeparatorCropVariant, viewSeparatorManualCrop, viewSeparatorVariantReplace);
    }
    // The name lookup uses the root's resources, so the message shows the id's resource name
    // rather than its integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
