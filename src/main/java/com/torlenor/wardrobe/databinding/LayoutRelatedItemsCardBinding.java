/*
 * Binds a card rooted in a CardView that shows related items. It has a header row with a title, a
 * count and an arrow, a horizontally scrolling items container and an empty-state text. inflate
 * creates the tree and routes it through bind, which resolves all seven children in a fixed order
 * before building the holder, so a returned instance has every field set.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

/**
 * Fields are final and assigned once in the private constructor, which only bind calls.
 */
public final class LayoutRelatedItemsCardBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView ivArrow;

  @NonNull
  public final LinearLayout layoutHeader;

  @NonNull
  public final LinearLayout layoutItemsContainer;

  @NonNull
  public final HorizontalScrollView scrollRelatedItems;

  @NonNull
  public final TextView tvCount;

  @NonNull
  public final TextView tvEmpty;

  @NonNull
  public final TextView tvTitle;

  private LayoutRelatedItemsCardBinding(@NonNull CardView rootView, @NonNull ImageView ivArrow,
      @NonNull LinearLayout layoutHeader, @NonNull LinearLayout layoutItemsContainer,
      @NonNull HorizontalScrollView scrollRelatedItems, @NonNull TextView tvCount,
      @NonNull TextView tvEmpty, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.ivArrow = ivArrow;
    this.layoutHeader = layoutHeader;
    this.layoutItemsContainer = layoutItemsContainer;
    this.scrollRelatedItems = scrollRelatedItems;
    this.tvCount = tvCount;
    this.tvEmpty = tvEmpty;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutRelatedItemsCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent and no attach, so the card root gets no layout params from
    // its XML layout_ attributes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutRelatedItemsCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The addView below attaches the root, not the inflater. parent still supplies layout params,
    // and attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.layout_related_items_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutRelatedItemsCardBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names it in the error.
    int id;
    missingId: {
      // Lookups run in field order. With both tv_empty and tv_title missing, tv_empty is reported
      // because its check runs first.
      id = R.id.iv_arrow;
      ImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivArrow == null) {
        break missingId;
      }

      id = R.id.layout_header;
      LinearLayout layoutHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutHeader == null) {
        break missingId;
      }

      id = R.id.layout_items_container;
      LinearLayout layoutItemsContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutItemsContainer == null) {
        break missingId;
      }

      id = R.id.scroll_related_items;
      HorizontalScrollView scrollRelatedItems = ViewBindings.findChildViewById(rootView, id);
      if (scrollRelatedItems == null) {
        break missingId;
      }

      id = R.id.tv_count;
      TextView tvCount = ViewBindings.findChildViewById(rootView, id);
      if (tvCount == null) {
        break missingId;
      }

      id = R.id.tv_empty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeed; the cast throws ClassCastException if the
      // root is not a CardView.
      return new LayoutRelatedItemsCardBinding((CardView) rootView, ivArrow, layoutHeader,
          layoutItemsContainer, scrollRelatedItems, tvCount, tvEmpty, tvTitle);
    }
    // getResourceName maps the int id to its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
