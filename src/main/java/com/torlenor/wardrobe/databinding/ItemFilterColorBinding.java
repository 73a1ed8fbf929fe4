/*
 * Binds the item_filter_color layout, a LinearLayout row with a selection mark, a colour name and
 * a colour indicator view, into one object of typed fields. inflate creates the row and passes it
 * to bind. bind resolves each child once, in a fixed order, and stops at the first id it cannot
 * find by throwing NullPointerException.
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
 * 颜色筛选单项。{@code item_filter_color.xml}。
 */
public final class ItemFilterColorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivSelected;

  @NonNull
  public final TextView tvColorName;

  /**
   * Held as a plain View, because only the View API is needed to reach it; the binding does not
   * set its colour.
   */
  @NonNull
  public final View viewColorIndicator;

  private ItemFilterColorBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivSelected,
      @NonNull TextView tvColorName, @NonNull View viewColorIndicator) {
    this.rootView = rootView;
    this.ivSelected = ivSelected;
    this.tvColorName = tvColorName;
    this.viewColorIndicator = viewColorIndicator;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFilterColorBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to resolve the root's layout_ attributes
    // against, so they are dropped. Use the three-argument form when the row is placed in a known
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFilterColorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_filter_color, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFilterColorBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in the order iv_selected, tv_color_name, view_color_indicator, so when several
      // views are absent the error names the earliest one in this sequence.
      id = R.id.iv_selected;
      ImageView ivSelected = ViewBindings.findChildViewById(rootView, id);
      if (ivSelected == null) {
        break missingId;
      }

      id = R.id.tv_color_name;
      TextView tvColorName = ViewBindings.findChildViewById(rootView, id);
      if (tvColorName == null) {
        break missingId;
      }

      id = R.id.view_color_indicator;
      View viewColorIndicator = ViewBindings.findChildViewById(rootView, id);
      if (viewColorIndicator == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout. Binding any other view throws
      // ClassCastException here, after all three children were found.
      return new ItemFilterColorBinding((LinearLayout) rootView, ivSelected, tvColorName,
          viewColorIndicator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
