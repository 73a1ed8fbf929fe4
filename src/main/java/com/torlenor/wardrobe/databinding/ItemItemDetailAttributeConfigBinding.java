/*
 * Gives typed access to the views of the item_item_detail_attribute_config layout, a LinearLayout
 * root holding a divider, two images and three text views. Both inflate overloads build the tree
 * and pass it to bind, which also accepts a view that is already inflated. bind resolves each
 * child once by id and either returns a binding with every field set or throws naming the first id
 * it could not find.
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

public final class ItemItemDetailAttributeConfigBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View divider;

  @NonNull
  public final ImageView ivArrow;

  @NonNull
  public final ImageView ivDragHandle;

  @NonNull
  public final LinearLayout rootContainer;

  @NonNull
  public final TextView tvMode;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView tvTitle;

  private ItemItemDetailAttributeConfigBinding(@NonNull LinearLayout rootView, @NonNull View divider,
      @NonNull ImageView ivArrow, @NonNull ImageView ivDragHandle,
      @NonNull LinearLayout rootContainer, @NonNull TextView tvMode, @NonNull TextView tvSubtitle,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.divider = divider;
    this.ivArrow = ivArrow;
    this.ivDragHandle = ivDragHandle;
    this.rootContainer = rootContainer;
    this.tvMode = tvMode;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemItemDetailAttributeConfigBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes have no parent to build LayoutParams from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemItemDetailAttributeConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so inflate returns the new root itself, which is what bind
    // needs. Attaching is done by addView below, and that call needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.item_item_detail_attribute_config, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemItemDetailAttributeConfigBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before searching, so a null result breaks out with id still naming
    // the missing view. Example: if divider, iv_arrow and iv_drag_handle are found but tv_mode is
    // absent, the break leaves id equal to R.id.tv_mode.
    missingId: {
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.iv_arrow;
      ImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivArrow == null) {
        break missingId;
      }

      id = R.id.iv_drag_handle;
      ImageView ivDragHandle = ViewBindings.findChildViewById(rootView, id);
      if (ivDragHandle == null) {
        break missingId;
      }

      // The container is the root itself, so it is cast rather than searched for. A root that is
      // not a LinearLayout throws ClassCastException here.
      LinearLayout rootContainer = (LinearLayout) rootView;

      id = R.id.tv_mode;
      TextView tvMode = ViewBindings.findChildViewById(rootView, id);
      if (tvMode == null) {
        break missingId;
      }

      id = R.id.tv_subtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new ItemItemDetailAttributeConfigBinding((LinearLayout) rootView, divider, ivArrow,
          ivDragHandle, rootContainer, tvMode, tvSubtitle, tvTitle);
    }
    // getResourceName turns the stored id into a name of the form package:id/tv_mode for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
