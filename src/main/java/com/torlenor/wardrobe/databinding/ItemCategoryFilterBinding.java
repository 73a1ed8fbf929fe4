/*
 * Inflates the item_category_filter layout, whose root is itself a TextView, and exposes that
 * TextView both as getRoot and as tvCategoryName. With no children to look up, bind only
 * null-checks the view and casts it, so it cannot fail on a missing ID.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.torlenor.wardrobe.R;

public final class ItemCategoryFilterBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView tvCategoryName;

  private ItemCategoryFilterBinding(@NonNull TextView rootView,
      @NonNull TextView tvCategoryName) {
    this.rootView = rootView;
    this.tvCategoryName = tvCategoryName;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCategoryFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCategoryFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching; when attaching is requested, the parent must be non-null.
    View root = inflater.inflate(R.layout.item_category_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCategoryFilterBinding bind(@NonNull View rootView) {
    // The only failure path is a null argument, which throws a NullPointerException whose message
    // is simply rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root doubles as the category-name field. A root that is not a TextView throws
    // ClassCastException here.
    TextView tvCategoryName = (TextView) rootView;

    return new ItemCategoryFilterBinding((TextView) rootView, tvCategoryName);
  }
}
