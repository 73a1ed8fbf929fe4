/*
 * Binds the views of the item_extra_image_manager layout into one object, so callers read typed
 * fields instead of searching the tree each time. The inflate overloads build the view tree and
 * pass its root to bind. bind looks up the card, the delete icon and the image by id and stores
 * them with the root. bind needs a root that is a SquareFrameLayout and that holds all three ids;
 * otherwise it throws before any object is built.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.torlenor.wardrobe.R;
import com.torlenor.wardrobe.ui.common.widgets.SquareFrameLayout;

/**
 * 附加图片管理条目 -> {@code item_extra_image_manager.xml}。根视图为 {@link SquareFrameLayout},
 * 内部:MaterialCardView 承载缩略图,另有一个 ImageView 提供删除入口。
 */
public final class ItemExtraImageManagerBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which returns the concrete SquareFrameLayout type so
   * callers need no cast.
   */
  @NonNull
  private final SquareFrameLayout rootView;

  @NonNull
  public final MaterialCardView cardImage;

  @NonNull
  public final ImageView ivDelete;

  @NonNull
  public final ImageView ivImage;

  private ItemExtraImageManagerBinding(@NonNull SquareFrameLayout rootView,
      @NonNull MaterialCardView cardImage, @NonNull ImageView ivDelete,
      @NonNull ImageView ivImage) {
    this.rootView = rootView;
    this.cardImage = cardImage;
    this.ivDelete = ivDelete;
    this.ivImage = ivImage;
  }

  @Override
  @NonNull
  public SquareFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemExtraImageManagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemExtraImageManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach. A non-null parent still supplies layout params
    // for the root. Attaching then depends only on the flag, so attachToParent true with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.item_extra_image_manager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemExtraImageManagerBinding bind(@NonNull View rootView) {
    int id;
    // Any failed lookup breaks out of this labeled block with id still holding the view that was
    // not found. For example, if card_image is found but iv_delete is not, id is R.id.iv_delete
    // when the error message is built below.
    missingId: {
      id = R.id.card_image;
      MaterialCardView cardImage = ViewBindings.findChildViewById(rootView, id);
      if (cardImage == null) {
        break missingId;
      }

      id = R.id.iv_delete;
      ImageView ivDelete = ViewBindings.findChildViewById(rootView, id);
      if (ivDelete == null) {
        break missingId;
      }

      id = R.id.iv_image;
      ImageView ivImage = ViewBindings.findChildViewById(rootView, id);
      if (ivImage == null) {
        break missingId;
      }

      return new ItemExtraImageManagerBinding((SquareFrameLayout) rootView, cardImage, ivDelete,
          ivImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
