/*
 * Binds the brand picker's content layout: a RecyclerView of brands, a fast-scroll index strip and
 * an index hint label, all under a RelativeLayout root. inflate creates the tree and passes it to
 * bind, which looks up the three children in a fixed order and builds the binding only when all
 * are present. Callers keep the returned object to reach these views without further lookups.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;
import com.torlenor.wardrobe.ui.common.widgets.FastScrollIndexView;

public final class LayoutBrandPickerContentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FastScrollIndexView fastScrollIndex;

  @NonNull
  public final RecyclerView rvBrands;

  @NonNull
  public final TextView tvIndexHint;

  private LayoutBrandPickerContentBinding(@NonNull RelativeLayout rootView,
      @NonNull FastScrollIndexView fastScrollIndex, @NonNull RecyclerView rvBrands,
      @NonNull TextView tvIndexHint) {
    this.rootView = rootView;
    this.fastScrollIndex = fastScrollIndex;
    this.rvBrands = rvBrands;
    this.tvIndexHint = tvIndexHint;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutBrandPickerContentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout parameters from a container and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBrandPickerContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_brand_picker_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBrandPickerContentBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run fastScrollIndex, then rvBrands, then tvIndexHint; the first null breaks out with
    // id still set to that view, so only the earliest missing one is reported.
    missingId: {
      id = R.id.fastScrollIndex;
      FastScrollIndexView fastScrollIndex = ViewBindings.findChildViewById(rootView, id);
      if (fastScrollIndex == null) {
        break missingId;
      }

      id = R.id.rvBrands;
      RecyclerView rvBrands = ViewBindings.findChildViewById(rootView, id);
      if (rvBrands == null) {
        break missingId;
      }

      id = R.id.tvIndexHint;
      TextView tvIndexHint = ViewBindings.findChildViewById(rootView, id);
      if (tvIndexHint == null) {
        break missingId;
      }

      // The root is cast only after all children are found, so a missing child is reported before
      // a wrong root type would raise ClassCastException.
      return new LayoutBrandPickerContentBinding((RelativeLayout) rootView, fastScrollIndex,
          rvBrands, tvIndexHint);
    }
    // getResourceName turns the numeric id into a readable name of the form package:id/entry for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
