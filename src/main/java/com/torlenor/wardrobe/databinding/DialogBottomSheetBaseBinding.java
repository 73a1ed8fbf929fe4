/*
 * Collects typed references to the header, action and content views of the
 * dialog_bottom_sheet_base layout, so callers can set the title, wire the left and right actions
 * and fill the content container without their own lookups. inflate builds the tree from the
 * layout and passes its root to bind. bind finds the thirteen child views by id in a set order and
 * gives them, with the root, to the private constructor. A missing child makes bind throw, so a
 * returned instance never holds a null view.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

public final class DialogBottomSheetBaseBinding implements ViewBinding {
  /**
   * Reached through getRoot; bind casts the root to LinearLayout, so the layout's root element
   * must be one.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivLeftImageColorPick;

  @NonNull
  public final ImageView ivLeftSettings;

  @NonNull
  public final RelativeLayout layoutHeader;

  @NonNull
  public final LinearLayout llContentContainer;

  @NonNull
  public final LinearLayout llLeftActions;

  @NonNull
  public final LinearLayout llLeftSettings;

  @NonNull
  public final LinearLayout llRightActions;

  @NonNull
  public final TextView tvLeftSettings;

  @NonNull
  public final TextView tvRightClear;

  @NonNull
  public final TextView tvRightConfirm;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final View viewHeaderDragHandle;

  @NonNull
  public final View viewSeparator;

  /**
   * Only bind calls this, after every view has passed its null check; the fields are final and
   * never reassigned.
   */
  private DialogBottomSheetBaseBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivLeftImageColorPick, @NonNull ImageView ivLeftSettings,
      @NonNull RelativeLayout layoutHeader, @NonNull LinearLayout llContentContainer,
      @NonNull LinearLayout llLeftActions, @NonNull LinearLayout llLeftSettings,
      @NonNull LinearLayout llRightActions, @NonNull TextView tvLeftSettings,
      @NonNull TextView tvRightClear, @NonNull TextView tvRightConfirm, @NonNull TextView tvTitle,
      @NonNull View viewHeaderDragHandle, @NonNull View viewSeparator) {
    this.rootView = rootView;
    this.ivLeftImageColorPick = ivLeftImageColorPick;
    this.ivLeftSettings = ivLeftSettings;
    this.layoutHeader = layoutHeader;
    this.llContentContainer = llContentContainer;
    this.llLeftActions = llLeftActions;
    this.llLeftSettings = llLeftSettings;
    this.llRightActions = llRightActions;
    this.tvLeftSettings = tvLeftSettings;
    this.tvRightClear = tvRightClear;
    this.tvRightConfirm = tvRightConfirm;
    this.tvTitle = tvTitle;
    this.viewHeaderDragHandle = viewHeaderDragHandle;
    this.viewSeparator = viewSeparator;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBottomSheetBaseBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for inflating without a parent: the root is neither attached nor given layout
    // parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBottomSheetBaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false lets it supply layout parameters while inflate
    // still returns the layout's root; attaching through inflate would return the parent, and bind
    // would then search and cast the wrong view.
    View root = inflater.inflate(R.layout.dialog_bottom_sheet_base, parent, false);
    // attachToParent true needs a non-null parent, since addView is called on it without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves every required child or throws NullPointerException naming the first one not found;
   * for example, with iv_left_image_color_pick present and iv_left_settings absent, the second
   * lookup breaks out with id equal to R.id.iv_left_settings, and no later view is looked up.
   */
  @NonNull
  public static DialogBottomSheetBaseBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Breaking out of this labelled block skips the return below, so the exception code runs only
    // after a failed lookup.
    missingId: {
      id = R.id.iv_left_image_color_pick;
      ImageView ivLeftImageColorPick = ViewBindings.findChildViewById(rootView, id);
      if (ivLeftImageColorPick == null) {
        break missingId;
      }

      id = R.id.iv_left_settings;
      ImageView ivLeftSettings = ViewBindings.findChildViewById(rootView, id);
      if (ivLeftSettings == null) {
        break missingId;
      }

      id = R.id.layout_header;
      RelativeLayout layoutHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutHeader == null) {
        break missingId;
      }

      id = R.id.ll_content_container;
      LinearLayout llContentContainer = ViewBindings.findChildViewById(rootView, id);
      if (llContentContainer == null) {
        break missingId;
      }

      id = R.id.ll_left_actions;
      LinearLayout llLeftActions = ViewBindings.findChildViewById(rootView, id);
      if (llLeftActions == null) {
        break missingId;
      }

      id = R.id.ll_left_settings;
      LinearLayout llLeftSettings = ViewBindings.findChildViewById(rootView, id);
      if (llLeftSettings == null) {
        break missingId;
      }

      id = R.id.ll_right_actions;
      LinearLayout llRightActions = ViewBindings.findChildViewById(rootView, id);
      if (llRightActions == null) {
        break missingId;
      }

      id = R.id.tv_left_settings;
      TextView tvLeftSettings = ViewBindings.findChildViewById(rootView, id);
      if (tvLeftSettings == null) {
        break missingId;
      }

      id = R.id.tv_right_clear;
      TextView tvRightClear = ViewBindings.findChildViewById(rootView, id);
      if (tvRightClear == null) {
        break missingId;
      }

      id = R.id.tv_right_confirm;
      TextView tvRightConfirm = ViewBindings.findChildViewById(rootView, id);
      if (tvRightConfirm == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.view_header_drag_handle;
      // Declared as plain View, so any view class with this id satisfies the lookup; only absence
      // fails it.
      View viewHeaderDragHandle = ViewBindings.findChildViewById(rootView, id);
      if (viewHeaderDragHandle == null) {
        break missingId;
      }

      id = R.id.view_separator;
      View viewSeparator = ViewBindings.findChildViewById(rootView, id);
      if (viewSeparator == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a LinearLayout.
      return new DialogBottomSheetBaseBinding((LinearLayout) rootView, ivLeftImageColorPick,
          ivLeftSettings, layoutHeader, llContentContainer, llLeftActions, llLeftSettings,
          llRightActions, tvLeftSettings, tvRightClear, tvRightConfirm, tvTitle,
          viewHeaderDragHandle, viewSeparator);
    }
    // The id is still the one assigned before the failed lookup, and getResourceName gives its
    // readable package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
