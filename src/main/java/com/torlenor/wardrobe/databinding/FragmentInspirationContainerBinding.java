/*
 * Wraps the two children of the fragment_inspiration_container layout, a toolbar and a ViewPager2,
 * under a ConstraintLayout root. inflate creates the tree and hands the root to bind. bind finds
 * both children by ID and either returns the binding or throws, naming the missing one.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.torlenor.wardrobe.R;
import com.torlenor.wardrobe.ui.common.widgets.WardrobeToolbar;

public final class FragmentInspirationContainerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final WardrobeToolbar toolbar;

  @NonNull
  public final ViewPager2 viewPager;

  private FragmentInspirationContainerBinding(@NonNull ConstraintLayout rootView,
      @NonNull WardrobeToolbar toolbar, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInspirationContainerBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, leaving placement in a hierarchy to the
    // caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInspirationContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_inspiration_container, parent, false);
    // When attaching, the parent receives the root only after inflation, and bind still gets the
    // root, not the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInspirationContainerBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.toolbar;
      WardrobeToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout, else it throws
      // ClassCastException.
      return new FragmentInspirationContainerBinding((ConstraintLayout) rootView, toolbar,
          viewPager);
    }
    // id is R.id.toolbar if the first lookup failed and R.id.view_pager if only the second did, so
    // the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
