/*
 * Binds the layout_info_item layout, whose root is a LinearLayout, to eleven child fields: a
 * ColorDotsView, a TagsDisplayView, two EditTexts, an arrow ImageView, a stepper container and
 * five TextViews. inflate creates the tree from the layout resource and hands its root to bind.
 * bind looks up every child by id in a fixed order and builds the binding only when all are
 * present. The first one missing ends binding with a NullPointerException naming its id, so the
 * layout must contain all eleven children.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;
import com.torlenor.wardrobe.ui.common.widgets.ColorDotsView;
import com.torlenor.wardrobe.ui.common.widgets.TagsDisplayView;

/**
 * 信息项
 */
@SuppressWarnings("all")
public final class LayoutInfoItemBinding implements ViewBinding {
  /**
   * Set from the cast in bind, so the layout's top element must be a LinearLayout; exposed through
   * getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ColorDotsView colorDotsView;

  @NonNull
  public final EditText etInfoInput;

  @NonNull
  public final EditText etStepperValue;

  @NonNull
  public final ImageView ivArrow;

  @NonNull
  public final LinearLayout llStepperContainer;

  /**
   * bind looks this up as a TextView, so the view under status_capsule_view must be a TextView or
   * a subclass of it, or the assignment throws ClassCastException.
   */
  @NonNull
  public final TextView statusCapsuleView;

  @NonNull
  public final TagsDisplayView tagsDisplayView;

  @NonNull
  public final TextView tvInfoTitle;

  @NonNull
  public final TextView tvInfoValue;

  @NonNull
  public final TextView tvStepperDecrease;

  @NonNull
  public final TextView tvStepperIncrease;

  /**
   * Private; only bind calls it, once every lookup has returned a view.
   */
  private LayoutInfoItemBinding(@NonNull LinearLayout rootView,
      @NonNull ColorDotsView colorDotsView, @NonNull EditText etInfoInput,
      @NonNull EditText etStepperValue, @NonNull ImageView ivArrow,
      @NonNull LinearLayout llStepperContainer, @NonNull TextView statusCapsuleView,
      @NonNull TagsDisplayView tagsDisplayView, @NonNull TextView tvInfoTitle,
      @NonNull TextView tvInfoValue, @NonNull TextView tvStepperDecrease,
      @NonNull TextView tvStepperIncrease) {
    this.rootView = rootView;
    this.colorDotsView = colorDotsView;
    this.etInfoInput = etInfoInput;
    this.etStepperValue = etStepperValue;
    this.ivArrow = ivArrow;
    this.llStepperContainer = llStepperContainer;
    this.statusCapsuleView = statusCapsuleView;
    this.tagsDisplayView = tagsDisplayView;
    this.tvInfoTitle = tvInfoTitle;
    this.tvInfoValue = tvInfoValue;
    this.tvStepperDecrease = tvStepperDecrease;
    this.tvStepperIncrease = tvStepperIncrease;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutInfoItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutInfoItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not passed to the inflater; the addView below does the attaching and
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.layout_info_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutInfoItemBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before every lookup, so a break leaves it on the failing child; e.g. if
    // color_dots_view and et_info_input are found but et_stepper_value is not, the message names
    // et_stepper_value and the remaining eight lookups are skipped.
    missingId: {
      id = R.id.color_dots_view;
      ColorDotsView colorDotsView = ViewBindings.findChildViewById(rootView, id);
      if (colorDotsView == null) {
        break missingId;
      }

      id = R.id.et_info_input;
      EditText etInfoInput = ViewBindings.findChildViewById(rootView, id);
      if (etInfoInput == null) {
        break missingId;
      }

      id = R.id.et_stepper_value;
      EditText etStepperValue = ViewBindings.findChildViewById(rootView, id);
      if (etStepperValue == null) {
        break missingId;
      }

      id = R.id.iv_arrow;
      ImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivArrow == null) {
        break missingId;
      }

      id = R.id.ll_stepper_container;
      LinearLayout llStepperContainer = ViewBindings.findChildViewById(rootView, id);
      if (llStepperContainer == null) {
        break missingId;
      }

      id = R.id.status_capsule_view;
      TextView statusCapsuleView = ViewBindings.findChildViewById(rootView, id);
      if (statusCapsuleView == null) {
        break missingId;
      }

      id = R.id.tags_display_view;
      TagsDisplayView tagsDisplayView = ViewBindings.findChildViewById(rootView, id);
      if (tagsDisplayView == null) {
        break missingId;
      }

      id = R.id.tv_info_title;
      TextView tvInfoTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvInfoTitle == null) {
        break missingId;
      }

      id = R.id.tv_info_value;
      TextView tvInfoValue = ViewBindings.findChildViewById(rootView, id);
      if (tvInfoValue == null) {
        break missingId;
      }

      id = R.id.tv_stepper_decrease;
      TextView tvStepperDecrease = ViewBindings.findChildViewById(rootView, id);
      if (tvStepperDecrease == null) {
        break missingId;
      }

      id = R.id.tv_stepper_increase;
      TextView tvStepperIncrease = ViewBindings.findChildViewById(rootView, id);
      if (tvStepperIncrease == null) {
        break missingId;
      }

      return new LayoutInfoItemBinding((LinearLayout) rootView, colorDotsView, etInfoInput,
          etStepperValue, ivArrow, llStepperContainer, statusCapsuleView, tagsDisplayView,
          tvInfoTitle, tvInfoValue, tvStepperDecrease, tvStepperIncrease);
    }
    // Reached only by a break; the integer id is turned into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
