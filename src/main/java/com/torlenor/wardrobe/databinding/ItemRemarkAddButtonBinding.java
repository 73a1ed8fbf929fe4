/*
 * Binds the item_remark_add_button layout, a FrameLayout around one add icon. inflate builds the
 * tree and passes its root to bind, which requires iv_add_icon and throws at once, naming it, if
 * it is absent.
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

public final class ItemRemarkAddButtonBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivAddIcon;

  private ItemRemarkAddButtonBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivAddIcon) {
    this.rootView = rootView;
    this.ivAddIcon = ivAddIcon;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRemarkAddButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRemarkAddButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attaching, when asked for, is done by addView.
    View root = inflater.inflate(R.layout.item_remark_add_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRemarkAddButtonBinding bind(@NonNull View rootView) {
    int id = R.id.iv_add_icon;
    ImageView ivAddIcon = ViewBindings.findChildViewById(rootView, id);
    if (ivAddIcon == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources()
              .getResourceName(id)));
    }

    // The root must be a FrameLayout, or the cast throws ClassCastException.
    return new ItemRemarkAddButtonBinding((FrameLayout) rootView, ivAddIcon);
  }
}
