/*
 * Binds the layout_info_group_card layout to its CardView root and its one child field,
 * llInfoContainer; inflate builds the tree, and bind fails with a NullPointerException naming
 * ll_info_container if that child is absent.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

/**
 * 信息卡片分组容器布局
 */
@SuppressWarnings("all")
public final class LayoutInfoGroupCardBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final LinearLayout llInfoContainer;

  private LayoutInfoGroupCardBinding(@NonNull CardView rootView,
      @NonNull LinearLayout llInfoContainer) {
    this.rootView = rootView;
    this.llInfoContainer = llInfoContainer;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutInfoGroupCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutInfoGroupCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by the addView below, not the inflater; a true attachToParent with a null
    // parent throws NullPointerException.
    View root = inflater.inflate(R.layout.layout_info_group_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutInfoGroupCardBinding bind(@NonNull View rootView) {
    int id;
    // With one lookup, a break can only mean ll_info_container was not found, and id still holds
    // it for the message.
    missingId: {
      id = R.id.ll_info_container;
      LinearLayout llInfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (llInfoContainer == null) {
        break missingId;
      }

      // The root is cast to CardView, so a different root type throws ClassCastException here.
      return new LayoutInfoGroupCardBinding((CardView) rootView, llInfoContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
