/*
 * Wraps the tag management screen's layout: its root plus three required children, an add button,
 * a list and a toolbar, are exposed as fields. Both inflate overloads build the view tree and hand
 * it to bind, which looks each child up by ID and only constructs the binding once all three are
 * found. Otherwise it throws, naming the first missing ID. The fields are final and set once, so a
 * binding keeps pointing at the same views for its whole life.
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

public final class FragmentTagManagementBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CustomFloatingActionButton fabAddTag;

  @NonNull
  public final RecyclerView rvTagManagement;

  @NonNull
  public final WardrobeToolbar toolbar;

  /**
   * Private, so every instance comes from bind and every field has already passed its null check.
   */
  private FragmentTagManagementBinding(@NonNull LinearLayout rootView,
      @NonNull CustomFloatingActionButton fabAddTag, @NonNull RecyclerView rvTagManagement,
      @NonNull WardrobeToolbar toolbar) {
    this.rootView = rootView;
    this.fabAddTag = fabAddTag;
    this.rvTagManagement = rvTagManagement;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTagManagementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTagManagementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false so that inflate returns the layout's own root rather than
    // the parent, which is the view bind needs; attaching is done afterwards by hand.
    View root = inflater.inflate(R.layout.fragment_tag_management, parent, false);
    // When this is true, parent must be non-null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTagManagementBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.fab_add_tag;
      CustomFloatingActionButton fabAddTag = ViewBindings.findChildViewById(rootView, id);
      if (fabAddTag == null) {
        break missingId;
      }

      id = R.id.rv_tag_management;
      RecyclerView rvTagManagement = ViewBindings.findChildViewById(rootView, id);
      if (rvTagManagement == null) {
        break missingId;
      }

      id = R.id.toolbar;
      WardrobeToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the view handed to bind is not a LinearLayout.
      return new FragmentTagManagementBinding((LinearLayout) rootView, fabAddTag, rvTagManagement,
          toolbar);
    }
    // Only reached through a break, with id holding the ID that failed; getResourceName gives its
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
