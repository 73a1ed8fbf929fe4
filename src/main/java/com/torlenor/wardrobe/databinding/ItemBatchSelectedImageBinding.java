/*
 * Inflates the item_batch_selected_image layout, or wraps an existing view, and exposes its one
 * image child as a typed field. Both inflate overloads end in bind. bind looks the child up and
 * either builds the binding or throws naming the missing ID.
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

public final class ItemBatchSelectedImageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivItemImage;

  private ItemBatchSelectedImageBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView ivItemImage) {
    // The root is kept as the FrameLayout cast done in bind, and getRoot returns it.
    this.rootView = rootView;
    this.ivItemImage = ivItemImage;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBatchSelectedImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBatchSelectedImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the returned binding wraps the item root. Attaching happens
    // afterwards and fails if parent is null.
    View root = inflater.inflate(R.layout.item_batch_selected_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBatchSelectedImageBinding bind(@NonNull View rootView) {
    int id;
    // With only one lookup, the labelled block simply routes a null result to the exception below.
    missingId: {
      id = R.id.iv_item_image;
      ImageView ivItemImage = ViewBindings.findChildViewById(rootView, id);
      if (ivItemImage == null) {
        break missingId;
      }

      // The cast to FrameLayout throws ClassCastException if the layout's root is of another
      // class.
      return new ItemBatchSelectedImageBinding((FrameLayout) rootView, ivItemImage);
    }
    // The error names the missing ID by its resource name, for example the name of iv_item_image.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
