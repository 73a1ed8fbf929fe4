/*
 * Binds the view_cutout_editor layout to typed references: inflate inflates that layout and hands
 * its root to bind, which looks up 22 required child views by ID, stops at the first one that is
 * absent and throws, and otherwise passes the root and every child to the private constructor. The
 * resulting object keeps these views in final fields, with getRoot returning the root
 * LinearLayout. Callers can also call bind directly on an already inflated view, but that root
 * must be a LinearLayout and contain every listed ID.
 */
package com.torlenor.cutout.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.cutout.ui.CutoutCanvasView;
import com.torlenor.cutout.ui.R;

/**
 * Instances are created only through bind, so every field is non-null once an instance is
 * returned; the fields are final and never reassigned.
 */
public final class ViewCutoutEditorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout brushControls;

  @NonNull
  public final SeekBar brushSize;

  @NonNull
  public final TextView brushSizeValue;

  @NonNull
  public final TextView btnKeep;

  @NonNull
  public final TextView btnLasso;

  @NonNull
  public final TextView btnManual;

  @NonNull
  public final TextView btnPreview;

  @NonNull
  public final TextView btnRedo;

  @NonNull
  public final TextView btnRefine;

  @NonNull
  public final TextView btnRemove;

  @NonNull
  public final TextView btnResetCutout;

  @NonNull
  public final TextView btnSmart;

  @NonNull
  public final TextView btnUndo;

  @NonNull
  public final LinearLayout controlsPanel;

  @NonNull
  public final CutoutCanvasView cutoutCanvas;

  @NonNull
  public final LinearLayout floatingActions;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final LinearLayout operationRow;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final LinearLayout statusPanel;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final LinearLayout toolTypeRow;

  /**
   * Only stores the references it is given; all checks for missing views happen in bind before
   * this is called.
   */
  private ViewCutoutEditorBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout brushControls, @NonNull SeekBar brushSize,
      @NonNull TextView brushSizeValue, @NonNull TextView btnKeep, @NonNull TextView btnLasso,
      @NonNull TextView btnManual, @NonNull TextView btnPreview, @NonNull TextView btnRedo,
      @NonNull TextView btnRefine, @NonNull TextView btnRemove, @NonNull TextView btnResetCutout,
      @NonNull TextView btnSmart, @NonNull TextView btnUndo, @NonNull LinearLayout controlsPanel,
      @NonNull CutoutCanvasView cutoutCanvas, @NonNull LinearLayout floatingActions,
      @NonNull TextView hintText, @NonNull LinearLayout operationRow,
      @NonNull ProgressBar progress, @NonNull LinearLayout statusPanel,
      @NonNull TextView statusText, @NonNull LinearLayout toolTypeRow) {
    this.rootView = rootView;
    this.brushControls = brushControls;
    this.brushSize = brushSize;
    this.brushSizeValue = brushSizeValue;
    this.btnKeep = btnKeep;
    this.btnLasso = btnLasso;
    this.btnManual = btnManual;
    this.btnPreview = btnPreview;
    this.btnRedo = btnRedo;
    this.btnRefine = btnRefine;
    this.btnRemove = btnRemove;
    this.btnResetCutout = btnResetCutout;
    this.btnSmart = btnSmart;
    this.btnUndo = btnUndo;
    this.controlsPanel = controlsPanel;
    this.cutoutCanvas = cutoutCanvas;
    this.floatingActions = floatingActions;
    this.hintText = hintText;
    this.operationRow = operationRow;
    this.progress = progress;
    this.statusPanel = statusPanel;
    this.statusText = statusText;
    this.toolTypeRow = toolTypeRow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the root received by bind, typed as LinearLayout rather than the plain View of the
    // ViewBinding interface.
    return rootView;
  }

  @NonNull
  public static ViewCutoutEditorBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent, so the root is neither attached nor given layout parameters from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewCutoutEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach; when parent is non-null it still supplies layout
    // parameters for the root, and attaching is done separately below.
    View root = inflater.inflate(R.layout.view_cutout_editor, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true; with a null parent this addView call
      // throws a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewCutoutEditorBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still holds the ID of the
    // lookup that failed.
    int id;
    // Each lookup below assigns id first and breaks out of this block on null, so control reaches
    // the throw only for a missing view and reaches the return only when all 22 were found.
    missingId:
    {
      id = R.id.brushControls;
      // findChildViewById is generic, so its result is cast to the declared type here; a view with
      // this ID but of another class would throw ClassCastException.
      LinearLayout brushControls = ViewBindings.findChildViewById(rootView, id);
      if (brushControls == null) {
        break missingId;
      }

      id = R.id.brushSize;
      SeekBar brushSize = ViewBindings.findChildViewById(rootView, id);
      if (brushSize == null) {
        break missingId;
      }

      id = R.id.brushSizeValue;
      TextView brushSizeValue = ViewBindings.findChildViewById(rootView, id);
      if (brushSizeValue == null) {
        break missingId;
      }

      id = R.id.btnKeep;
      TextView btnKeep = ViewBindings.findChildViewById(rootView, id);
      if (btnKeep == null) {
        break missingId;
      }

      id = R.id.btnLasso;
      TextView btnLasso = ViewBindings.findChildViewById(rootView, id);
      if (btnLasso == null) {
        break missingId;
      }

      id = R.id.btnManual;
      TextView btnManual = ViewBindings.findChildViewById(rootView, id);
      if (btnManual == null) {
        break missingId;
      }

      id = R.id.btnPreview;
      TextView btnPreview = ViewBindings.findChildViewById(rootView, id);
      if (btnPreview == null) {
        break missingId;
      }

      id = R.id.btnRedo;
      TextView btnRedo = ViewBindings.findChildViewById(rootView, id);
      if (btnRedo == null) {
        break missingId;
      }

      id = R.id.btnRefine;
      TextView btnRefine = ViewBindings.findChildViewById(rootView, id);
      if (btnRefine == null) {
        break missingId;
      }

      id = R.id.btnRemove;
      TextView btnRemove = ViewBindings.findChildViewById(rootView, id);
      if (btnRemove == null) {
        break missingId;
      }

      id = R.id.btnResetCutout;
      TextView btnResetCutout = ViewBindings.findChildViewById(rootView, id);
      if (btnResetCutout == null) {
        break missingId;
      }

      id = R.id.btnSmart;
      TextView btnSmart = ViewBindings.findChildViewById(rootView, id);
      if (btnSmart == null) {
        break missingId;
      }

      id = R.id.btnUndo;
      TextView btnUndo = ViewBindings.findChildViewById(rootView, id);
      if (btnUndo == null) {
        break missingId;
      }

      id = R.id.controlsPanel;
      LinearLayout controlsPanel = ViewBindings.findChildViewById(rootView, id);
      if (controlsPanel == null) {
        break missingId;
      }

      id = R.id.cutoutCanvas;
      CutoutCanvasView cutoutCanvas = ViewBindings.findChildViewById(rootView, id);
      if (cutoutCanvas == null) {
        break missingId;
      }

      id = R.id.floatingActions;
      LinearLayout floatingActions = ViewBindings.findChildViewById(rootView, id);
      if (floatingActions == null) {
        break missingId;
      }

      id = R.id.hintText;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = R.id.operationRow;
      LinearLayout operationRow = ViewBindings.findChildViewById(rootView, id);
      if (operationRow == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.statusPanel;
      LinearLayout statusPanel = ViewBindings.findChildViewById(rootView, id);
      if (statusPanel == null) {
        break missingId;
      }

      id = R.id.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.toolTypeRow;
      LinearLayout toolTypeRow = ViewBindings.findChildViewById(rootView, id);
      if (toolTypeRow == null) {
        break missingId;
      }

      // The cast needs the root to be a LinearLayout; the argument order must match the
      // constructor's parameter list, since many neighbouring parameters share the TextView type
      // and a swap would still compile.
      return new ViewCutoutEditorBinding((LinearLayout) rootView, brushControls, brushSize,
          brushSizeValue, btnKeep, btnLasso, btnManual, btnPreview, btnRedo, btnRefine, btnRemove,
          btnResetCutout, btnSmart, btnUndo, controlsPanel, cutoutCanvas, floatingActions, hintText,
          operationRow, progress, statusPanel, statusText, toolTypeRow);
    }
    // Reached only after a break; for example, if brushControls, brushSize and brushSizeValue are
    // found but btnKeep is not, id holds R.id.btnKeep, its resource name goes into the message,
    // and later views are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing ID is reported, in the order the lookups appear above, so restoring
    // one view may reveal the next missing one.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
