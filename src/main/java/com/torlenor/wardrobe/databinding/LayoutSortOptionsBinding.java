/*
 * Wraps a layout whose root is itself the RecyclerView, so the root and rvSortOptions are the same
 * object. bind does no lookup by ID: it casts the given view directly.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.torlenor.wardrobe.R;

public final class LayoutSortOptionsBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  @NonNull
  public final RecyclerView rvSortOptions;

  private LayoutSortOptionsBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView rvSortOptions) {
    this.rootView = rootView;
    this.rvSortOptions = rvSortOptions;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSortOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSortOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated without attaching, so the returned view is the layout root. The parent,
    // if there is one, only supplies layout params.
    View root = inflater.inflate(R.layout.layout_sort_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSortOptionsBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A view that is not a RecyclerView makes this cast throw ClassCastException.
    RecyclerView rvSortOptions = (RecyclerView) rootView;

    return new LayoutSortOptionsBinding((RecyclerView) rootView, rvSortOptions);
  }
}
