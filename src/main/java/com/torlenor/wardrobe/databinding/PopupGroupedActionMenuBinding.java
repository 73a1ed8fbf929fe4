/*
 * Wraps the LinearLayout root of the popup_grouped_action_menu layout without any child lookups.
 * bind uses the root as actionContainer, so both fields name the same view, and views added to
 * actionContainer are direct children of the root.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.torlenor.wardrobe.R;

public final class PopupGroupedActionMenuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * An alias of rootView, assigned by bind from the same cast.
   */
  @NonNull
  public final LinearLayout actionContainer;

  private PopupGroupedActionMenuBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout actionContainer) {
    this.rootView = rootView;
    this.actionContainer = actionContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupGroupedActionMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupGroupedActionMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned view is the menu root that bind casts.
    View root = inflater.inflate(R.layout.popup_grouped_action_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupGroupedActionMenuBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Use provided root view directly
    LinearLayout actionContainer = (LinearLayout) rootView;

    // A root of any class other than LinearLayout makes this cast throw ClassCastException.
    return new PopupGroupedActionMenuBinding((LinearLayout) rootView, actionContainer);
  }
}
