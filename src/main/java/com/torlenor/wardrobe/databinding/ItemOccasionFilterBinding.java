/*
 * Gives typed access to the item_occasion_filter layout, whose root is itself the only bound view,
 * a TextView. bind needs no child lookups and just casts the root.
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

/**
 * 场合筛选Item布局绑定类
 * 
 * 用于ViewBinding引用item_occasion_filter.xml布局文件
 * 提供类型安全的方式访问布局中的视图
 */
public final class ItemOccasionFilterBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  /**
   * The same TextView as rootView and getRoot, since bind passes the root for both.
   */
  @NonNull
  public final TextView tvOccasionName;

  private ItemOccasionFilterBinding(@NonNull TextView rootView,
      @NonNull TextView tvOccasionName) {
    this.rootView = rootView;
    this.tvOccasionName = tvOccasionName;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOccasionFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemOccasionFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_occasion_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOccasionFilterBinding bind(@NonNull View rootView) {
    // Casting null would succeed silently, so without this check the binding would be built with
    // null fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a TextView throws ClassCastException here.
    TextView tvOccasionName = (TextView) rootView;

    return new ItemOccasionFilterBinding((TextView) rootView, tvOccasionName);
  }
}
