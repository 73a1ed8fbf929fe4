/*
 * Gives typed access to the three required views of the fragment_body_data layout: a floating add
 * button, a RecyclerView and the toolbar. inflate creates the layout and delegates to bind. bind
 * looks up each child by ID and builds the binding only when none is missing; otherwise it throws
 * NullPointerException naming the first absent ID. The root is a LinearLayout and is reached only
 * through getRoot.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;
import com.torlenor.wardrobe.ui.common.widgets.CustomFloatingActionButton;
import com.torlenor.wardrobe.ui.common.widgets.WardrobeToolbar;

@SuppressWarnings("all")
public final class FragmentBodyDataBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CustomFloatingActionButton fabAddBodyData;

  @NonNull
  public final RecyclerView rvBodyData;

  @NonNull
  public final WardrobeToolbar toolbar;

  private FragmentBodyDataBinding(@NonNull LinearLayout rootView,
      @NonNull CustomFloatingActionButton fabAddBodyData, @NonNull RecyclerView rvBodyData,
      @NonNull WardrobeToolbar toolbar) {
    this.rootView = rootView;
    this.fabAddBodyData = fabAddBodyData;
    this.rvBodyData = rvBodyData;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBodyDataBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBodyDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the returned View is the layout root rather than parent;
    // parent only supplies layout params. When attachToParent is true, addView needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.fragment_body_data, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBodyDataBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its ID.
    int id;
    // Checks fab_add_body_data, rv_body_data, then toolbar; a break on any null skips the return
    // and falls through to the throw with id still holding the failed lookup.
    missingId: {
      id = R.id.fab_add_body_data;
      CustomFloatingActionButton fabAddBodyData = ViewBindings.findChildViewById(rootView, id);
      if (fabAddBodyData == null) {
        break missingId;
      }

      id = R.id.rv_body_data;
      RecyclerView rvBodyData = ViewBindings.findChildViewById(rootView, id);
      if (rvBodyData == null) {
        break missingId;
      }

      id = R.id.toolbar;
      WardrobeToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only after all three lookups succeed; the cast throws ClassCastException if the
      // root is not a LinearLayout.
      return new FragmentBodyDataBinding((LinearLayout) rootView, fabAddBodyData, rvBodyData,
          toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
