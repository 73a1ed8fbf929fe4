/*
 * Wraps the LinearLayout root of the popup_attach_action_menu layout in a binding without looking
 * up any child ids. bind uses the root itself as the action container, so both fields refer to one
 * view, and views added to actionContainer become direct children of the root.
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

public final class PopupAttachActionMenuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The same object as rootView; bind assigns both from one cast.
   */
  @NonNull
  public final LinearLayout actionContainer;

  private PopupAttachActionMenuBinding(@NonNull LinearLayout rootView,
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
  public static PopupAttachActionMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupAttachActionMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned view is the inflated LinearLayout that bind casts.
    View root = inflater.inflate(R.layout.popup_attach_action_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupAttachActionMenuBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Use provided root view directly
    LinearLayout actionContainer = (LinearLayout) rootView;

    // Throws ClassCastException if the layout's root is not a LinearLayout. No child ids are
    // checked.
    return new PopupAttachActionMenuBinding((LinearLayout) rootView, actionContainer);
  }
}
