/*
 * Binds the item_inspiration_thumbnail layout: a CardView holding a delete button and an image.
 * inflate builds the layout and hands it to bind. bind looks up the delete button first, then the
 * image, and throws naming the first ID it cannot find.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

public final class ItemInspirationThumbnailBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageButton btnDelete;

  @NonNull
  public final ImageView ivImage;

  /**
   * Only bind calls this, after both lookups have succeeded.
   */
  private ItemInspirationThumbnailBinding(@NonNull CardView rootView,
      @NonNull ImageButton btnDelete, @NonNull ImageView ivImage) {
    this.rootView = rootView;
    this.btnDelete = btnDelete;
    this.ivImage = ivImage;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemInspirationThumbnailBinding inflate(@NonNull LayoutInflater inflater) {
    // The thumbnail is inflated without a parent, so it has no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemInspirationThumbnailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the returned view is the thumbnail's own CardView.
    View root = inflater.inflate(R.layout.item_inspiration_thumbnail, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemInspirationThumbnailBinding bind(@NonNull View rootView) {
    // id keeps the ID whose lookup failed, for the error message.
    int id;
    missingId: {
      id = R.id.btn_delete;
      ImageButton btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.iv_image;
      ImageView ivImage = ViewBindings.findChildViewById(rootView, id);
      if (ivImage == null) {
        break missingId;
      }

      // The root must be a CardView, or this cast throws ClassCastException.
      return new ItemInspirationThumbnailBinding((CardView) rootView, btnDelete, ivImage);
    }
    // If both views are missing, only btn_delete is reported, because it is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
