/*
 * Binds a two-segment control rooted in a ConstraintLayout: a LinearLayout container plus left and
 * right segments held as TextViews. inflate creates the tree and hands it to bind. bind looks up
 * the left segment, the right segment, then the container, and returns a holder only when all
 * three exist.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

public final class LayoutSegmentedControlBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The segments are bound as TextView despite their names, so any widget that subclasses
   * TextView, such as Button, also passes the lookup.
   */
  @NonNull
  public final TextView btnSegmentLeft;

  @NonNull
  public final TextView btnSegmentRight;

  @NonNull
  public final LinearLayout containerSegmented;

  private LayoutSegmentedControlBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView btnSegmentLeft, @NonNull TextView btnSegmentRight,
      @NonNull LinearLayout containerSegmented) {
    this.rootView = rootView;
    this.btnSegmentLeft = btnSegmentLeft;
    this.btnSegmentRight = btnSegmentRight;
    this.containerSegmented = containerSegmented;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSegmentedControlBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's layout_ attributes do not become layout params
    // until the caller attaches it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSegmentedControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false stops the inflater from attaching. The addView below attaches instead and
    // throws NullPointerException if parent is null while attachToParent is true.
    View root = inflater.inflate(R.layout.layout_segmented_control, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSegmentedControlBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names it in the error.
    int id;
    missingId: {
      id = R.id.btn_segment_left;
      TextView btnSegmentLeft = ViewBindings.findChildViewById(rootView, id);
      if (btnSegmentLeft == null) {
        break missingId;
      }

      id = R.id.btn_segment_right;
      TextView btnSegmentRight = ViewBindings.findChildViewById(rootView, id);
      if (btnSegmentRight == null) {
        break missingId;
      }

      id = R.id.container_segmented;
      LinearLayout containerSegmented = ViewBindings.findChildViewById(rootView, id);
      if (containerSegmented == null) {
        break missingId;
      }

      // The cast to ConstraintLayout runs only after all three lookups succeed, and it throws
      // ClassCastException for any other root type.
      return new LayoutSegmentedControlBinding((ConstraintLayout) rootView, btnSegmentLeft,
          btnSegmentRight, containerSegmented);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
