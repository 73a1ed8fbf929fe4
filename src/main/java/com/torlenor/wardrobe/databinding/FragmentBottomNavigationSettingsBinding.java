/*
 * Maps the fragment_bottom_navigation_settings layout onto typed fields for a settings container,
 * the toolbar and a footer TextView. inflate builds the view tree and calls bind, which resolves
 * the three children by ID in a fixed order. The private constructor only runs once every lookup
 * has returned a view, so callers never see a partially filled binding. A missing view instead
 * ends in a NullPointerException carrying that view's resource name.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;
import com.torlenor.wardrobe.ui.common.widgets.WardrobeToolbar;

@SuppressWarnings("all")
public final class FragmentBottomNavigationSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A LinearLayout child found by ID, separate from the root LinearLayout held in rootView.
   */
  @NonNull
  public final LinearLayout settingsContainer;

  @NonNull
  public final WardrobeToolbar toolbar;

  @NonNull
  public final TextView tvFooter;

  private FragmentBottomNavigationSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout settingsContainer, @NonNull WardrobeToolbar toolbar,
      @NonNull TextView tvFooter) {
    this.rootView = rootView;
    this.settingsContainer = settingsContainer;
    this.toolbar = toolbar;
    this.tvFooter = tvFooter;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBottomNavigationSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBottomNavigationSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false argument keeps the inflater from attaching the tree itself, so root is the layout
    // root and not parent. Attachment, if requested, is done by addView, which needs parent to be
    // non-null.
    View root = inflater.inflate(R.layout.fragment_bottom_navigation_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBottomNavigationSettingsBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its ID.
    int id;
    // Order of checks is settings_container, toolbar, tv_footer; if both toolbar and tv_footer are
    // missing, the break on toolbar wins and tv_footer is never looked up.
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

      id = R.id.tv_footer;
      TextView tvFooter = ViewBindings.findChildViewById(rootView, id);
      if (tvFooter == null) {
        break missingId;
      }

      return new FragmentBottomNavigationSettingsBinding((LinearLayout) rootView, settingsContainer,
          toolbar, tvFooter);
    }
    // id holds whichever lookup broke out of the block, so the message names exactly that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
