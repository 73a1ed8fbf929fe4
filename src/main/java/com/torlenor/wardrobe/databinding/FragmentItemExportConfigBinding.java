/*
 * Binds the fragment_item_export_config layout: a LinearLayout root with a settings container and
 * a toolbar, both required. The inflate overloads create the tree and defer to bind. bind checks
 * settings_container first and then toolbar, and builds the binding only when both are found.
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

import com.torlenor.wardrobe.R;
import com.torlenor.wardrobe.ui.common.widgets.WardrobeToolbar;

public final class FragmentItemExportConfigBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout settingsContainer;

  @NonNull
  public final WardrobeToolbar toolbar;

  private FragmentItemExportConfigBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout settingsContainer, @NonNull WardrobeToolbar toolbar) {
    this.rootView = rootView;
    this.settingsContainer = settingsContainer;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentItemExportConfigBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentItemExportConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflated root as the return value. When attaching, the view is added
    // afterwards, so bind still receives the root.
    View root = inflater.inflate(R.layout.fragment_item_export_config, parent, false);
    // parent must be non-null on this path, since addView is called on it unchecked.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentItemExportConfigBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // If settings_container is missing, id still equals R.id.settings_container at the break, and
    // the toolbar is never searched.
    missingId: {
      id = R.id.settings_container;
      LinearLayout settingsContainer = ViewBindings.findChildViewById(rootView, id);
      if (settingsContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      WardrobeToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast fails with ClassCastException unless the layout root is a LinearLayout.
      return new FragmentItemExportConfigBinding((LinearLayout) rootView, settingsContainer,
          toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, so each field of a returned binding is non-null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
