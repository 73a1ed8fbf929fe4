/*
 * Binds the item_filter_option layout, a LinearLayout row with a selection mark and an option
 * name, into an object with two public view fields. inflate creates the row and hands its root to
 * bind. bind resolves both children, throwing NullPointerException with the missing id's name if
 * either is absent.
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
 * 维度段内的单个选项项。{@code item_filter_option.xml}。
 */
public final class ItemFilterOptionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Shares the iv_selected id with the colour filter row, but each bind call searches only below
   * the root it is given, so the two layouts do not clash.
   */
  @NonNull
  public final ImageView ivSelected;

  @NonNull
  public final TextView tvOptionName;

  private ItemFilterOptionBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivSelected,
      @NonNull TextView tvOptionName) {
    this.rootView = rootView;
    this.ivSelected = ivSelected;
    this.tvOptionName = tvOptionName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFilterOptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFilterOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached; it is added to the parent by hand only when attachToParent is
    // true, and in that case parent must not be null.
    View root = inflater.inflate(R.layout.item_filter_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFilterOptionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.iv_selected;
      // If this lookup fails, id is still R.id.iv_selected when control leaves the block, and that
      // name goes into the error.
      ImageView ivSelected = ViewBindings.findChildViewById(rootView, id);
      if (ivSelected == null) {
        break missingId;
      }

      id = R.id.tv_option_name;
      TextView tvOptionName = ViewBindings.findChildViewById(rootView, id);
      if (tvOptionName == null) {
        break missingId;
      }

      // Reached only when both lookups succeed; the cast to LinearLayout throws ClassCastException
      // if the root is of another type.
      return new ItemFilterOptionBinding((LinearLayout) rootView, ivSelected, tvOptionName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
