/*
 * Binds the activity_cutout_editor layout's two views, a CutoutEditorView and a toolbar, to final
 * fields. inflate builds the layout and passes the root to bind, which looks up each id in order
 * and throws a NullPointerException naming the first one it cannot find.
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

import com.torlenor.cutout.ui.CutoutEditorView;
import com.torlenor.wardrobe.R;
import com.torlenor.wardrobe.ui.common.widgets.WardrobeToolbar;

public final class ActivityCutoutEditorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CutoutEditorView cutoutEditor;

  @NonNull
  public final WardrobeToolbar toolbar;

  /**
   * Private, so instances exist only after both lookups in bind have succeeded.
   */
  private ActivityCutoutEditorBinding(@NonNull LinearLayout rootView,
      @NonNull CutoutEditorView cutoutEditor, @NonNull WardrobeToolbar toolbar) {
    this.rootView = rootView;
    this.cutoutEditor = cutoutEditor;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCutoutEditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCutoutEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the result is the layout root itself. Attaching, when asked
    // for, is done by hand on the next line and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_cutout_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCutoutEditorBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    // The editor is checked before the toolbar. If both were missing, cutoutEditor would be the id
    // named in the exception.
    missingId: {
      id = R.id.cutoutEditor;
      CutoutEditorView cutoutEditor = ViewBindings.findChildViewById(rootView, id);
      if (cutoutEditor == null) {
        break missingId;
      }

      id = R.id.toolbar;
      WardrobeToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws a ClassCastException.
      return new ActivityCutoutEditorBinding((LinearLayout) rootView, cutoutEditor, toolbar);
    }
    // Reached only through a break. id then holds the view that was not found, and its resource
    // name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
