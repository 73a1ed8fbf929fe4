/*
 * Binds a layout whose root is itself a RecyclerView of export options. inflate creates it and
 * passes it to bind, which performs no child lookups and simply casts the root, so the binding
 * never reports a missing view.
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

/**
 * rootView and rvExportOptions end up as the same RecyclerView instance.
 */
public final class LayoutExportOptionsBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  @NonNull
  public final RecyclerView rvExportOptions;

  private LayoutExportOptionsBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView rvExportOptions) {
    this.rootView = rootView;
    this.rvExportOptions = rvExportOptions;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutExportOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutExportOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_export_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutExportOptionsBinding bind(@NonNull View rootView) {
    // With no child lookup to fail first, this check is what stops a null root; casting null
    // succeeds in Java, so without it the null would be stored in both fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type throws ClassCastException here.
    RecyclerView rvExportOptions = (RecyclerView) rootView;

    return new LayoutExportOptionsBinding((RecyclerView) rootView, rvExportOptions);
  }
}
