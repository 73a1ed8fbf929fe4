/*
 * Binds the views of the layout_generic_card layout to typed fields so callers can reach them
 * without repeated lookups. inflate builds the view tree from the layout resource and hands the
 * root to bind. bind looks up each required child by id and builds the binding only if every one
 * is present. A missing child stops binding with a NullPointerException naming that id, and a root
 * that is not a CardView fails the cast. getRoot returns the top of the tree.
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
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

/**
 * 通用卡片容器布局
 */
@SuppressWarnings("all")
public final class LayoutGenericCardBinding implements ViewBinding {
  /**
   * Kept private and reached through getRoot; bind fills it by casting the inflated root, so the
   * layout's top element must be a CardView.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView ivAdd;

  @NonNull
  public final ImageView ivArrow;

  @NonNull
  public final ImageView ivMore;

  @NonNull
  public final LinearLayout llTitleArea;

  @NonNull
  public final RecyclerView rvList;

  @NonNull
  public final TextView tvCount;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private so that instances come only from bind, which has already checked each child against
   * null.
   */
  private LayoutGenericCardBinding(@NonNull CardView rootView, @NonNull ImageView ivAdd,
      @NonNull ImageView ivArrow, @NonNull ImageView ivMore, @NonNull LinearLayout llTitleArea,
      @NonNull RecyclerView rvList, @NonNull TextView tvCount, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.ivAdd = ivAdd;
    this.ivArrow = ivArrow;
    this.ivMore = ivMore;
    this.llTitleArea = llTitleArea;
    this.rvList = rvList;
    this.tvCount = tvCount;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutGenericCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the root gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutGenericCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout params are made for it; attaching is always
    // false here and is done by the addView below, so with attachToParent true a null parent
    // throws NullPointerException.
    View root = inflater.inflate(R.layout.layout_generic_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutGenericCardBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned before each lookup so that after a break it still holds the id that failed;
    // e.g. if iv_add is found but iv_arrow is not, the message names iv_arrow and the later ids
    // are never tried.
    missingId: {
      id = R.id.iv_add;
      ImageView ivAdd = ViewBindings.findChildViewById(rootView, id);
      if (ivAdd == null) {
        break missingId;
      }

      id = R.id.iv_arrow;
      ImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivArrow == null) {
        break missingId;
      }

      id = R.id.iv_more;
      ImageView ivMore = ViewBindings.findChildViewById(rootView, id);
      if (ivMore == null) {
        break missingId;
      }

      id = R.id.ll_title_area;
      LinearLayout llTitleArea = ViewBindings.findChildViewById(rootView, id);
      if (llTitleArea == null) {
        break missingId;
      }

      id = R.id.rv_list;
      RecyclerView rvList = ViewBindings.findChildViewById(rootView, id);
      if (rvList == null) {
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

      return new LayoutGenericCardBinding((CardView) rootView, ivAdd, ivArrow, ivMore,
          llTitleArea, rvList, tvCount, tvTitle);
    }
    // Reached only by a break; the numeric id is turned into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
