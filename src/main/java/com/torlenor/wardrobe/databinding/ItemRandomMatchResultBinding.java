/*
 * Binds the item_random_match_result layout, whose root is a MaterialCardView wrapping a
 * LinearLayout container. Either inflate overload creates the card and passes it to bind. bind
 * requires layoutItemsContainer and throws, naming it, if that child is absent; getRoot returns
 * the card typed as a MaterialCardView.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.torlenor.wardrobe.R;

public final class ItemRandomMatchResultBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * Exposed as a LinearLayout, so callers can add or remove child views through it directly.
   */
  @NonNull
  public final LinearLayout layoutItemsContainer;

  private ItemRandomMatchResultBinding(@NonNull MaterialCardView rootView,
      @NonNull LinearLayout layoutItemsContainer) {
    this.rootView = rootView;
    this.layoutItemsContainer = layoutItemsContainer;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRandomMatchResultBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attachment, the card is returned detached and without layout
    // params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRandomMatchResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_random_match_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRandomMatchResultBinding bind(@NonNull View rootView) {
    int id = R.id.layoutItemsContainer;
    LinearLayout layoutItemsContainer = ViewBindings.findChildViewById(rootView, id);
    if (layoutItemsContainer == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources()
              .getResourceName(id)));
    }

    // Throws ClassCastException if the view given to bind is not a MaterialCardView.
    return new ItemRandomMatchResultBinding((MaterialCardView) rootView, layoutItemsContainer);
  }
}
