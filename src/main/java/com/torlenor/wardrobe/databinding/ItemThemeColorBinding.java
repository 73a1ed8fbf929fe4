/*
 * Wraps the item_theme_color layout and gives typed access to its selection icon, theme-name text
 * and colour swatch. There are two routes to a binding: inflate the layout through one of the two
 * inflate methods, or hand an existing view to bind. Both routes end in bind, which looks up every
 * child by id before the private constructor stores the references. A binding is only created when
 * all three children are present, so its public fields are never null.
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

public final class ItemThemeColorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivSelected;

  @NonNull
  public final TextView tvThemeName;

  @NonNull
  public final View viewSwatch;

  private ItemThemeColorBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivSelected,
      @NonNull TextView tvThemeName, @NonNull View viewSwatch) {
    this.rootView = rootView;
    this.ivSelected = ivSelected;
    this.tvThemeName = tvThemeName;
    this.viewSwatch = viewSwatch;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemThemeColorBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent means the inflater has no container from which to derive layout params for
    // the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemThemeColorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is passed as false even when attaching, because then inflate returns the inflated row
    // rather than parent, and the row is the view bind needs as its root.
    View root = inflater.inflate(R.layout.item_theme_color, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemThemeColorBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    missingId: {
      // The id is assigned before each lookup so that after a break it still names the failing
      // view. For example, if iv_selected is found but tv_theme_name is not, the message names
      // tv_theme_name.
      id = R.id.iv_selected;
      ImageView ivSelected = ViewBindings.findChildViewById(rootView, id);
      if (ivSelected == null) {
        break missingId;
      }

      id = R.id.tv_theme_name;
      TextView tvThemeName = ViewBindings.findChildViewById(rootView, id);
      if (tvThemeName == null) {
        break missingId;
      }

      id = R.id.view_swatch;
      View viewSwatch = ViewBindings.findChildViewById(rootView, id);
      if (viewSwatch == null) {
        break missingId;
      }

      return new ItemThemeColorBinding((LinearLayout) rootView, ivSelected, tvThemeName,
          viewSwatch);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
