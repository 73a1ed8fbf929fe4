/*
 * Binds the mark-editor layout to its ConstraintLayout root and six children: two FrameLayout
 * containers, the MarkOverlayView, the photo ImageView, the tips TextView and the toolbar. inflate
 * creates the tree and passes its root to bind, which resolves each id in turn. A missing id
 * aborts with its resource name, and no binding is created. The ids here are camelCase, matching
 * the field names one for one.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;
import com.torlenor.wardrobe.ui.common.widgets.WardrobeToolbar;
import com.torlenor.wardrobe.ui.mark.MarkOverlayView;

public final class ActivityMarkEditorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout bottomTipsContainer;

  @NonNull
  public final FrameLayout contentContainer;

  @NonNull
  public final MarkOverlayView markOverlay;

  @NonNull
  public final ImageView photoView;

  @NonNull
  public final TextView tipsText;

  @NonNull
  public final WardrobeToolbar toolbar;

  /**
   * Private constructor; bind is the only caller, after all six lookups have found a view.
   */
  private ActivityMarkEditorBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout bottomTipsContainer, @NonNull FrameLayout contentContainer,
      @NonNull MarkOverlayView markOverlay, @NonNull ImageView photoView,
      @NonNull TextView tipsText, @NonNull WardrobeToolbar toolbar) {
    this.rootView = rootView;
    this.bottomTipsContainer = bottomTipsContainer;
    this.contentContainer = contentContainer;
    this.markOverlay = markOverlay;
    this.photoView = photoView;
    this.tipsText = tipsText;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMarkEditorBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent, so the root is neither attached nor given parent-derived LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMarkEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached so the returned View is the ConstraintLayout root that bind
    // casts.
    View root = inflater.inflate(R.layout.activity_mark_editor, parent, false);
    if (attachToParent) {
      // parent must be non-null here despite its Nullable annotation, or addView throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMarkEditorBinding bind(@NonNull View rootView) {
    // Set before each lookup, so after a break it holds the id that was not found.
    int id;
    // Any null lookup breaks out of this block to the error path, skipping the constructor.
    missingId: {
      id = R.id.bottomTipsContainer;
      FrameLayout bottomTipsContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomTipsContainer == null) {
        break missingId;
      }

      id = R.id.contentContainer;
      FrameLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.markOverlay;
      // The generic lookup is cast to MarkOverlayView on assignment. A different view class under
      // markOverlay throws ClassCastException, not the missing-view error.
      MarkOverlayView markOverlay = ViewBindings.findChildViewById(rootView, id);
      if (markOverlay == null) {
        break missingId;
      }

      id = R.id.photoView;
      ImageView photoView = ViewBindings.findChildViewById(rootView, id);
      if (photoView == null) {
        break missingId;
      }

      id = R.id.tipsText;
      TextView tipsText = ViewBindings.findChildViewById(rootView, id);
      if (tipsText == null) {
        break missingId;
      }

      id = R.id.toolbar;
      WardrobeToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout. This cast is checked only after every child lookup
      // succeeded.
      return new ActivityMarkEditorBinding((ConstraintLayout) rootView, bottomTipsContainer,
          contentContainer, markOverlay, photoView, tipsText, toolbar);
    }
    // getResourceName expands the int id into a named resource for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
