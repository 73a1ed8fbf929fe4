/*
 * Gives typed access to the item_match_occasion_page layout, a FrameLayout root holding a
 * RecyclerView and an empty-state LinearLayout with an illustration, a title, a description and a
 * MaterialButton. inflate builds the tree, and bind resolves all six children by id in a fixed
 * order. It returns a binding only when every one is found.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.torlenor.wardrobe.R;

public final class ItemMatchOccasionPageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialButton btnCreateMatchEmpty;

  @NonNull
  public final ImageView ivMatchEmptyIllustration;

  @NonNull
  public final LinearLayout layoutEmpty;

  @NonNull
  public final RecyclerView rvMatches;

  @NonNull
  public final TextView tvEmptyDesc;

  @NonNull
  public final TextView tvEmptyTitle;

  private ItemMatchOccasionPageBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialButton btnCreateMatchEmpty, @NonNull ImageView ivMatchEmptyIllustration,
      @NonNull LinearLayout layoutEmpty, @NonNull RecyclerView rvMatches,
      @NonNull TextView tvEmptyDesc, @NonNull TextView tvEmptyTitle) {
    this.rootView = rootView;
    this.btnCreateMatchEmpty = btnCreateMatchEmpty;
    this.ivMatchEmptyIllustration = ivMatchEmptyIllustration;
    this.layoutEmpty = layoutEmpty;
    this.rvMatches = rvMatches;
    this.tvEmptyDesc = tvEmptyDesc;
    this.tvEmptyTitle = tvEmptyTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMatchOccasionPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMatchOccasionPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so inflate returns this page's root rather than the parent. addView
    // then attaches it when asked.
    View root = inflater.inflate(R.layout.item_match_occasion_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMatchOccasionPageBinding bind(@NonNull View rootView) {
    int id;
    // The search order is btn_create_match_empty, iv_match_empty_illustration, layout_empty,
    // rv_matches, tv_empty_desc, tv_empty_title. The first one missing ends the block with its id
    // in id. So for a layout lacking both rv_matches and tv_empty_title, the message names
    // rv_matches.
    missingId: {
      id = R.id.btn_create_match_empty;
      MaterialButton btnCreateMatchEmpty = ViewBindings.findChildViewById(rootView, id);
      if (btnCreateMatchEmpty == null) {
        break missingId;
      }

      id = R.id.iv_match_empty_illustration;
      ImageView ivMatchEmptyIllustration = ViewBindings.findChildViewById(rootView, id);
      if (ivMatchEmptyIllustration == null) {
        break missingId;
      }

      id = R.id.layout_empty;
      LinearLayout layoutEmpty = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmpty == null) {
        break missingId;
      }

      id = R.id.rv_matches;
      // The lookup result is cast to RecyclerView on assignment, so a view with this id but of
      // another class throws ClassCastException rather than breaking.
      RecyclerView rvMatches = ViewBindings.findChildViewById(rootView, id);
      if (rvMatches == null) {
        break missingId;
      }

      id = R.id.tv_empty_desc;
      TextView tvEmptyDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyDesc == null) {
        break missingId;
      }

      id = R.id.tv_empty_title;
      TextView tvEmptyTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyTitle == null) {
        break missingId;
      }

      // The root is cast to FrameLayout only after all six children were found.
      return new ItemMatchOccasionPageBinding((FrameLayout) rootView, btnCreateMatchEmpty,
          ivMatchEmptyIllustration, layoutEmpty, rvMatches, tvEmptyDesc, tvEmptyTitle);
    }
    // Turns the id left by the break into its resource name for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
