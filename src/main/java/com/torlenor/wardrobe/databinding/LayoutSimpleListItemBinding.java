/*
 * View binding for the layout_simple_list_item layout. It holds typed references to the row's
 * arrow, delete and edit icons, title container, count and title. inflate always inflates without
 * attaching and adds the view to the parent only when asked; bind wraps an existing view. bind
 * looks up each child by ID in turn and throws with the resource name of the first one missing.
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

/**
 * Every field is non-null once built, because bind refuses to construct a binding with a missing
 * child.
 */
public final class LayoutSimpleListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivArrow;

  @NonNull
  public final ImageView ivDelete;

  @NonNull
  public final ImageView ivEdit;

  @NonNull
  public final LinearLayout llTitleContainer;

  @NonNull
  public final TextView tvCount;

  @NonNull
  public final TextView tvTitle;

  private LayoutSimpleListItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivArrow,
      @NonNull ImageView ivDelete, @NonNull ImageView ivEdit,
      @NonNull LinearLayout llTitleContainer, @NonNull TextView tvCount, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.ivArrow = ivArrow;
    this.ivDelete = ivDelete;
    this.ivEdit = ivEdit;
    this.llTitleContainer = llTitleContainer;
    this.tvCount = tvCount;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSimpleListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSimpleListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent gives the root its layout params; the view is added to the parent by hand
    // below.
    View root = inflater.inflate(R.layout.layout_simple_list_item, parent, false);
    if (attachToParent) {
      // A caller that passes attachToParent as true must also pass a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSimpleListItemBinding bind(@NonNull View rootView) {
    int id;
    // Any missing view breaks out of this labelled block with id still holding the ID being
    // sought, which the code after the block reports.
    missingId: {
      id = R.id.iv_arrow;
      ImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivArrow == null) {
        break missingId;
      }

      id = R.id.iv_delete;
      ImageView ivDelete = ViewBindings.findChildViewById(rootView, id);
      if (ivDelete == null) {
        break missingId;
      }

      id = R.id.iv_edit;
      ImageView ivEdit = ViewBindings.findChildViewById(rootView, id);
      if (ivEdit == null) {
        break missingId;
      }

      id = R.id.ll_title_container;
      LinearLayout llTitleContainer = ViewBindings.findChildViewById(rootView, id);
      if (llTitleContainer == null) {
        break missingId;
      }

      id = R.id.tv_count;
      TextView tvCount = ViewBindings.findChildViewById(rootView, id);
      if (tvCount == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The layout's root must be a LinearLayout; any other type makes this cast throw
      // ClassCastException.
      return new LayoutSimpleListItemBinding((LinearLayout) rootView, ivArrow, ivDelete, ivEdit,
          llTitleContainer, tvCount, tvTitle);
    }
    // Example: if tv_count is absent, the message ends with its full resource name, of the form
    // package:id/tv_count.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
