/*
 * Binds the item_gallery_add_button layout, which has one ImageView icon, into an object that
 * holds it with its FrameLayout root. inflate creates the view and calls bind, which either
 * returns the binding or throws NullPointerException when iv_add_icon is absent.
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
 * 图库网格中的「添加」按钮。{@code item_gallery_add_button.xml}。
 * <p>
 * 仅 FrameLayout + ImageView。
 */
public final class ItemGalleryAddButtonBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivAddIcon;

  private ItemGalleryAddButtonBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView ivAddIcon) {
    this.rootView = rootView;
    this.ivAddIcon = ivAddIcon;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGalleryAddButtonBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root's layout_ attributes are not resolved against any container;
    // pass the grid's parent through the other overload to keep them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGalleryAddButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_gallery_add_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGalleryAddButtonBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // With a single lookup, the labeled block has one way out: id is always R.id.iv_add_icon
      // when the error is thrown.
      id = R.id.iv_add_icon;
      ImageView ivAddIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivAddIcon == null) {
        break missingId;
      }

      // The cast requires a FrameLayout root; any other root throws ClassCastException here.
      return new ItemGalleryAddButtonBinding((FrameLayout) rootView, ivAddIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
