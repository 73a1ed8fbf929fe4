/*
 * Binds a layout whose children, a color name text and a color dot, are inflated straight into a
 * caller's container, with that container acting as the root. The only inflate form requires a
 * parent, adds the children to it and calls bind on the parent itself, so the binding's root is
 * the container passed in.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

/**
 * Typed as plain View since the root is whatever container receives the children.
 */
public final class LayoutColorTagButtonBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView tvColorName;

  @NonNull
  public final View viewColorDot;

  private LayoutColorTagButtonBinding(@NonNull View rootView, @NonNull TextView tvColorName,
      @NonNull View viewColorDot) {
    this.rootView = rootView;
    this.tvColorName = tvColorName;
    this.viewColorDot = viewColorDot;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutColorTagButtonBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The @NonNull annotation is not enforced at run time, so a null parent is rejected here with
    // a clear message instead of failing inside inflation.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated content to parent, so parent, not a new root,
    // is what bind searches.
    inflater.inflate(R.layout.layout_color_tag_button, parent);
    return bind(parent);
  }

  @NonNull
  public static LayoutColorTagButtonBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tv_color_name;
      TextView tvColorName = ViewBindings.findChildViewById(rootView, id);
      if (tvColorName == null) {
        break missingId;
      }

      id = R.id.view_color_dot;
      View viewColorDot = ViewBindings.findChildViewById(rootView, id);
      if (viewColorDot == null) {
        break missingId;
      }

      // rootView is stored uncast, so any view type passes as long as both children are found
      // under it.
      return new LayoutColorTagButtonBinding(rootView, tvColorName, viewColorDot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
