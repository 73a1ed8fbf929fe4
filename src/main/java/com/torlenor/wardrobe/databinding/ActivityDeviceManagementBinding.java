/*
 * Connects the device-management screen's layout to typed fields. Both inflate methods build the
 * view tree from R.layout.activity_device_management and pass its root to bind. bind looks up six
 * child views by id and either returns a binding that holds all of them or throws, naming the
 * first id it could not find. Callers then reach the scroll area, the device container, the
 * progress bar, the toolbar and the two text views through the public final fields, and reach the
 * root through getRoot.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;
import com.torlenor.wardrobe.ui.common.widgets.WardrobeToolbar;

/**
 * The constructor is private, so instances come only from bind. Every field is therefore non-null
 * and set once for the life of the binding.
 */
public final class ActivityDeviceManagementBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ScrollView contentScroll;

  @NonNull
  public final LinearLayout devicesContainer;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final WardrobeToolbar toolbar;

  @NonNull
  public final TextView tvEmpty;

  @NonNull
  public final TextView tvSummary;

  private ActivityDeviceManagementBinding(@NonNull LinearLayout rootView,
      @NonNull ScrollView contentScroll, @NonNull LinearLayout devicesContainer,
      @NonNull ProgressBar progressBar, @NonNull WardrobeToolbar toolbar,
      @NonNull TextView tvEmpty, @NonNull TextView tvSummary) {
    this.rootView = rootView;
    this.contentScroll = contentScroll;
    this.devicesContainer = devicesContainer;
    this.progressBar = progressBar;
    this.toolbar = toolbar;
    this.tvEmpty = tvEmpty;
    this.tvSummary = tvSummary;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeviceManagementBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the root gets no layout params from a
    // container. The caller is responsible for placing getRoot into the view hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeviceManagementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false as the attach flag, so inflate returns the layout's own root and not
    // parent. parent is still passed so the inflater can build layout params for that root.
    // Attaching is done by hand below, which means attachToParent true also requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.activity_device_management, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDeviceManagementBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // The ids are checked in the order written, and the first null ends the search. If both
    // tv_empty and tv_summary are absent, only tv_empty is reported. A view that exists but has
    // the wrong type fails at the assignment with ClassCastException instead.
    missingId: {
      id = R.id.content_scroll;
      ScrollView contentScroll = ViewBindings.findChildViewById(rootView, id);
      if (contentScroll == null) {
        break missingId;
      }

      id = R.id.devices_container;
      LinearLayout devicesContainer = ViewBindings.findChildViewById(rootView, id);
      if (devicesContainer == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      WardrobeToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_empty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      id = R.id.tv_summary;
      TextView tvSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvSummary == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if bind is given a root that is not a LinearLayout,
      // even when all six children were found.
      return new ActivityDeviceManagementBinding((LinearLayout) rootView, contentScroll,
          devicesContainer, progressBar, toolbar, tvEmpty, tvSummary);
    }
    // getResourceName returns the full package:type/entry form, so the message ends with text like
    // com.torlenor.wardrobe:id/tv_summary.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
