/*
 * Binds the item_home_single_list layout: a LinearLayout row holding an image, a status badge and
 * four numbered pairs of title and value TextViews. inflate builds the tree and passes its root to
 * bind. bind looks up the ten children by ID in a fixed order: image, badge, titles 1 to 4, then
 * values 1 to 4. The first absent child ends the search and raises an exception naming its ID;
 * otherwise all ten references are stored in final fields.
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

public final class ItemHomeSingleListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivItemImage;

  @NonNull
  public final TextView tvItemStatusBadge;

  @NonNull
  public final TextView tvTitle1;

  @NonNull
  public final TextView tvTitle2;

  @NonNull
  public final TextView tvTitle3;

  @NonNull
  public final TextView tvTitle4;

  @NonNull
  public final TextView tvValue1;

  @NonNull
  public final TextView tvValue2;

  @NonNull
  public final TextView tvValue3;

  @NonNull
  public final TextView tvValue4;

  /**
   * Only bind calls this, after confirming each of the ten views exists, so none of the fields is
   * ever null.
   */
  private ItemHomeSingleListBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivItemImage, @NonNull TextView tvItemStatusBadge,
      @NonNull TextView tvTitle1, @NonNull TextView tvTitle2, @NonNull TextView tvTitle3,
      @NonNull TextView tvTitle4, @NonNull TextView tvValue1, @NonNull TextView tvValue2,
      @NonNull TextView tvValue3, @NonNull TextView tvValue4) {
    this.rootView = rootView;
    this.ivItemImage = ivItemImage;
    this.tvItemStatusBadge = tvItemStatusBadge;
    this.tvTitle1 = tvTitle1;
    this.tvTitle2 = tvTitle2;
    this.tvTitle3 = tvTitle3;
    this.tvTitle4 = tvTitle4;
    this.tvValue1 = tvValue1;
    this.tvValue2 = tvValue2;
    this.tvValue3 = tvValue3;
    this.tvValue4 = tvValue4;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHomeSingleListBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the row receives no container layout params until it is added to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHomeSingleListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false here even when a parent is given, so the inflater returns the row's own
    // LinearLayout, not parent.
    View root = inflater.inflate(R.layout.item_home_single_list, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHomeSingleListBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up, so when a break exits the block it names the view that was
    // missing.
    int id;
    missingId: {
      id = R.id.iv_item_image;
      ImageView ivItemImage = ViewBindings.findChildViewById(rootView, id);
      if (ivItemImage == null) {
        break missingId;
      }

      id = R.id.tv_item_status_badge;
      TextView tvItemStatusBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvItemStatusBadge == null) {
        break missingId;
      }

      // Each titles lookup, and later each values lookup, follows ascending number order. If
      // tv_title_2 and tv_value_1 are both absent, the error names tv_title_2, since titles are
      // checked first.
      id = R.id.tv_title_1;
      TextView tvTitle1 = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle1 == null) {
        break missingId;
      }

      id = R.id.tv_title_2;
      TextView tvTitle2 = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle2 == null) {
        break missingId;
      }

      id = R.id.tv_title_3;
      TextView tvTitle3 = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle3 == null) {
        break missingId;
      }

      id = R.id.tv_title_4;
      TextView tvTitle4 = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle4 == null) {
        break missingId;
      }

      id = R.id.tv_value_1;
      TextView tvValue1 = ViewBindings.findChildViewById(rootView, id);
      if (tvValue1 == null) {
        break missingId;
      }

      id = R.id.tv_value_2;
      TextView tvValue2 = ViewBindings.findChildViewById(rootView, id);
      if (tvValue2 == null) {
        break missingId;
      }

      id = R.id.tv_value_3;
      TextView tvValue3 = ViewBindings.findChildViewById(rootView, id);
      if (tvValue3 == null) {
        break missingId;
      }

      id = R.id.tv_value_4;
      TextView tvValue4 = ViewBindings.findChildViewById(rootView, id);
      if (tvValue4 == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout and throws ClassCastException
      // otherwise.
      return new ItemHomeSingleListBinding((LinearLayout) rootView, ivItemImage, tvItemStatusBadge,
          tvTitle1, tvTitle2, tvTitle3, tvTitle4, tvValue1, tvValue2, tvValue3, tvValue4);
    }
    // getResourceName turns the numeric ID into its resource name, so the exception message shows
    // which required view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
