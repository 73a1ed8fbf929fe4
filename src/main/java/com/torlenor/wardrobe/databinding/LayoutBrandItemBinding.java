/*
 * Wraps the brand list row layout so callers reach its selection icon and brand name as typed
 * fields instead of repeated lookups. Either inflate variant builds the view tree and hands it to
 * bind, which checks that each required child exists and throws naming the first one absent; bind
 * can also be used on a view inflated elsewhere.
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
 * All fields are final and set once at bind time, so a binding stays tied to the one view tree it
 * was built from.
 */
public final class LayoutBrandItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout itemRoot;

  @NonNull
  public final ImageView ivSelected;

  @NonNull
  public final TextView tvBrandName;

  private LayoutBrandItemBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout itemRoot,
      @NonNull ImageView ivSelected, @NonNull TextView tvBrandName) {
    this.rootView = rootView;
    this.itemRoot = itemRoot;
    this.ivSelected = ivSelected;
    this.tvBrandName = tvBrandName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutBrandItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBrandItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attachToParent is false still lets the inflater give the root the
    // parent's layout parameters; attaching happens only on request, and then parent must be
    // non-null.
    View root = inflater.inflate(R.layout.layout_brand_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBrandItemBinding bind(@NonNull View rootView) {
    // itemRoot is the root itself, so itemRoot and getRoot() return the same LinearLayout; a root
    // of another type fails here with ClassCastException.
    LinearLayout itemRoot = (LinearLayout) rootView;

    int id;
    // id always holds the id last looked up, so a break leaves it naming the missing view: if only
    // tvBrandName is absent, the exception names tvBrandName, not ivSelected.
    missingId: {
      id = R.id.ivSelected;
      ImageView ivSelected = ViewBindings.findChildViewById(rootView, id);
      if (ivSelected == null) {
        break missingId;
      }

      id = R.id.tvBrandName;
      TextView tvBrandName = ViewBindings.findChildViewById(rootView, id);
      if (tvBrandName == null) {
        break missingId;
      }

      return new LayoutBrandItemBinding((LinearLayout) rootView, itemRoot, ivSelected, tvBrandName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
