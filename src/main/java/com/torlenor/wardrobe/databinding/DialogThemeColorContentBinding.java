/*
 * Wraps the theme-colour dialog content, whose whole layout is a single RecyclerView. inflate
 * leads to bind, which wraps the given view directly with no child lookup, so the root and
 * rvThemeColors are the same object.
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

public final class DialogThemeColorContentBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  @NonNull
  public final RecyclerView rvThemeColors;

  private DialogThemeColorContentBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView rvThemeColors) {
    this.rootView = rootView;
    this.rvThemeColors = rvThemeColors;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogThemeColorContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogThemeColorContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_theme_color_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogThemeColorContentBinding bind(@NonNull View rootView) {
    // With no child lookups, this check stands in for the missing-view error, so null input fails
    // here with the message "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The list is the root itself, so a cast replaces any lookup; a root of another type raises
    // ClassCastException.
    RecyclerView rvThemeColors = (RecyclerView) rootView;

    // Both fields receive the same reference, so getRoot and rvThemeColors return the same view.
    return new DialogThemeColorContentBinding((RecyclerView) rootView, rvThemeColors);
  }
}
