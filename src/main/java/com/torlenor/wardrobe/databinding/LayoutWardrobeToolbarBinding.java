/*
 * Binds the views of the layout_wardrobe_toolbar layout to typed fields so callers need no
 * repeated lookups. The inflate overloads build the view tree from the layout resource and hand
 * its root to bind. bind resolves eighteen child ids in a fixed order and passes them, with the
 * root cast to ConstraintLayout, to the private constructor. Every reference is final and set
 * once, and each one points into the tree that getRoot returns.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;
import com.torlenor.wardrobe.ui.common.widgets.SegmentedControl;

/** Wardrobe-specific toolbar layout with support for custom center content & right buttons. */
public final class LayoutWardrobeToolbarBinding implements ViewBinding {
  /**
   * The tree's top view, which is the object bind received cast to ConstraintLayout, and the value
   * getRoot returns.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Found under R.id.btn_back. Like every public view field here it is non-null after
   * construction, because bind throws rather than pass on a missing view.
   */
  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final ImageView btnLeft;

  @NonNull
  public final ImageView btnRight1;

  @NonNull
  public final ImageView btnRight2;

  @NonNull
  public final ImageView btnRight3;

  @NonNull
  public final LinearLayout containerCenterTitle;

  @NonNull
  public final LinearLayout containerLeftTitle;

  @NonNull
  public final FrameLayout containerRightButton2;

  @NonNull
  public final LinearLayout containerRightButtons;

  /**
   * A ConstraintLayout Guideline only anchors constraints and draws nothing, but bind still
   * requires it and throws when it is absent.
   */
  @NonNull
  public final Guideline guidelineCenter;

  @NonNull
  public final ImageView ivDropdownArrow;

  @NonNull
  public final ImageView ivLeftDropdownArrow;

  /**
   * The lookup result is cast to SegmentedControl at assignment, so a view of another class under
   * this id makes bind fail with ClassCastException instead of the missing-view error.
   */
  @NonNull
  public final SegmentedControl segmentedControl;

  @NonNull
  public final TextView tvCenterDropdownTitle;

  @NonNull
  public final TextView tvCenterTitle;

  @NonNull
  public final TextView tvLeftAction;

  @NonNull
  public final TextView tvLeftTitle;

  @NonNull
  public final TextView tvRightText;

  /**
   * Called only from bind, after every lookup has succeeded, so no argument arrives null.
   */
  private LayoutWardrobeToolbarBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView btnBack,
      @NonNull ImageView btnLeft, @NonNull ImageView btnRight1, @NonNull ImageView btnRight2,
      @NonNull ImageView btnRight3, @NonNull LinearLayout containerCenterTitle,
      @NonNull LinearLayout containerLeftTitle, @NonNull FrameLayout containerRightButton2,
      @NonNull LinearLayout containerRightButtons, @NonNull Guideline guidelineCenter,
      @NonNull ImageView ivDropdownArrow, @NonNull ImageView ivLeftDropdownArrow,
      @NonNull SegmentedControl segmentedControl, @NonNull TextView tvCenterDropdownTitle,
      @NonNull TextView tvCenterTitle, @NonNull TextView tvLeftAction, @NonNull TextView tvLeftTitle,
      @NonNull TextView tvRightText) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnLeft = btnLeft;
    this.btnRight1 = btnRight1;
    this.btnRight2 = btnRight2;
    this.btnRight3 = btnRight3;
    this.containerCenterTitle = containerCenterTitle;
    this.containerLeftTitle = containerLeftTitle;
    this.containerRightButton2 = containerRightButton2;
    this.containerRightButtons = containerRightButtons;
    this.guidelineCenter = guidelineCenter;
    this.ivDropdownArrow = ivDropdownArrow;
    this.ivLeftDropdownArrow = ivLeftDropdownArrow;
    this.segmentedControl = segmentedControl;
    this.tvCenterDropdownTitle = tvCenterDropdownTitle;
    this.tvCenterTitle = tvCenterTitle;
    this.tvLeftAction = tvLeftAction;
    this.tvLeftTitle = tvLeftTitle;
    this.tvRightText = tvRightText;
  }

  /**
   * Narrows the ViewBinding return type to ConstraintLayout, so callers can use it without a cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the inflater builds no layout params for the root and attaches it
   * nowhere. The caller must add getRoot to a hierarchy.
   */
  @NonNull
  public static LayoutWardrobeToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutWardrobeToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the inflater can build the root's layout params, and attachToRoot
    // is always false. This makes the returned View the layout's own root rather than parent,
    // which is what bind needs for its cast.
    View root = inflater.inflate(R.layout.layout_wardrobe_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Does no inflation itself and works on any tree whose root is a ConstraintLayout and which
   * holds all eighteen ids.
   */
  @NonNull
  public static LayoutWardrobeToolbarBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each step sets id before its lookup, so a break leaves id at the failed one. For example, if
    // btn_right_2 and tv_left_title are both absent, the search stops at btn_right_2 and the later
    // ids are never looked up.
    missingId: {
      id = R.id.btn_back;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_left;
      ImageView btnLeft = ViewBindings.findChildViewById(rootView, id);
      if (btnLeft == null) {
        break missingId;
      }

      id = R.id.btn_right_1;
      ImageView btnRight1 = ViewBindings.findChildViewById(rootView, id);
      if (btnRight1 == null) {
        break missingId;
      }

      id = R.id.btn_right_2;
      ImageView btnRight2 = ViewBindings.findChildViewById(rootView, id);
      if (btnRight2 == null) {
        break missingId;
      }

      id = R.id.btn_right_3;
      ImageView btnRight3 = ViewBindings.findChildViewById(rootView, id);
      if (btnRight3 == null) {
        break missingId;
      }

      id = R.id.container_center_title;
      LinearLayout containerCenterTitle = ViewBindings.findChildViewById(rootView, id);
      if (containerCenterTitle == null) {
        break missingId;
      }

      id = R.id.container_left_title;
      LinearLayout containerLeftTitle = ViewBindings.findChildViewById(rootView, id);
      if (containerLeftTitle == null) {
        break missingId;
      }

      id = R.id.container_right_button_2;
      FrameLayout containerRightButton2 = ViewBindings.findChildViewById(rootView, id);
      if (containerRightButton2 == null) {
        break missingId;
      }

      id = R.id.container_right_buttons;
      LinearLayout containerRightButtons = ViewBindings.findChildViewById(rootView, id);
      if (containerRightButtons == null) {
        break missingId;
      }

      id = R.id.guideline_center;
      Guideline guidelineCenter = ViewBindings.findChildViewById(rootView, id);
      if (guidelineCenter == null) {
        break missingId;
      }

      id = R.id.iv_dropdown_arrow;
      ImageView ivDropdownArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivDropdownArrow == null) {
        break missingId;
      }

      id = R.id.iv_left_dropdown_arrow;
      ImageView ivLeftDropdownArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivLeftDropdownArrow == null) {
        break missingId;
      }

      id = R.id.segmented_control;
      SegmentedControl segmentedControl = ViewBindings.findChildViewById(rootView, id);
      if (segmentedControl == null) {
        break missingId;
      }

      id = R.id.tv_center_dropdown_title;
      TextView tvCenterDropdownTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCenterDropdownTitle == null) {
        break missingId;
      }

      id = R.id.tv_center_title;
      TextView tvCenterTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCenterTitle == null) {
        break missingId;
      }

      id = R.id.tv_left_action;
      TextView tvLeftAction = ViewBindings.findChildViewById(rootView, id);
      if (tvLeftAction == null) {
        break missingId;
      }

      id = R.id.tv_left_title;
      TextView tvLeftTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvLeftTitle == null) {
        break missingId;
      }

      id = R.id.tv_right_text;
      TextView tvRightText = ViewBindings.findChildViewById(rootView, id);
      if (tvRightText == null) {
        break missingId;
      }

      // Reached only when all eighteen lookups succeeded. The root cast throws ClassCastException
      // if the layout's root is not a ConstraintLayout.
      return new LayoutWardrobeToolbarBinding((ConstraintLayout) rootView, btnBack, btnLeft,
          btnRight1, btnRight2, btnRight3, containerCenterTitle, containerLeftTitle,
          containerRightButton2, containerRightButtons, guidelineCenter, ivDropdownArrow,
          ivLeftDropdownArrow, segmentedControl, tvCenterDropdownTitle, tvCenterTitle, tvLeftAction,
          tvLeftTitle, tvRightText);
    }
    // Runs only after a break. getResourceName turns the numeric id into its package:type/entry
    // name, so the message ends with, for example, id/btn_back.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
