/*
 * Turns the activity_pin_editor layout into one object whose public final fields hold typed
 * references to its views, so callers need no findViewById of their own. Control runs inflate,
 * then bind, then the private constructor. inflate builds the view tree. bind looks up each
 * required child by id, and only when every lookup succeeds does it call the constructor to store
 * them. A missing view stops binding with a NullPointerException naming the first absent id, so a
 * caller gets either a fully populated binding or none. The object keeps no state beyond these
 * references into the view tree.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;
import com.torlenor.wardrobe.ui.common.widgets.WardrobeToolbar;
import com.torlenor.wardrobe.ui.pin.PinTextInputEditText;
import com.torlenor.wardrobe.ui.pin.StickerContainerView;

/**
 * Instances come only from bind, so every field has passed a null check there, except rootLayout,
 * which is the root itself and needs none.
 */
public final class ActivityPinEditorBinding implements ViewBinding {
  /**
   * Same object as rootLayout, because bind passes the root view for both; getRoot returns this
   * one.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout backgroundColorContent;

  @NonNull
  public final HorizontalScrollView backgroundColorScroll;

  @NonNull
  public final LinearLayout backgroundImageContent;

  @NonNull
  public final HorizontalScrollView backgroundImageScroll;

  @NonNull
  public final LinearLayout backgroundPanel;

  @NonNull
  public final LinearLayout backgroundRatioContent;

  @NonNull
  public final HorizontalScrollView backgroundRatioScroll;

  @NonNull
  public final LinearLayout bottomToolbar;

  @NonNull
  public final LinearLayout btnAlbum;

  @NonNull
  public final LinearLayout btnBackground;

  @NonNull
  public final ImageButton btnDismissBackgroundPanel;

  @NonNull
  public final ImageButton btnDismissTextPanel;

  @NonNull
  public final LinearLayout btnItems;

  @NonNull
  public final LinearLayout btnLayerBack;

  @NonNull
  public final LinearLayout btnLayerDown;

  @NonNull
  public final LinearLayout btnLayerFront;

  @NonNull
  public final LinearLayout btnLayerOriginal;

  @NonNull
  public final LinearLayout btnLayerUp;

  @NonNull
  public final ImageButton btnShowTextColors;

  @NonNull
  public final LinearLayout btnText;

  @NonNull
  public final ImageButton btnTextAlign;

  @NonNull
  public final ImageButton btnTextStyle;

  @NonNull
  public final FrameLayout canvasContainer;

  @NonNull
  public final ConstraintLayout editorArea;

  @NonNull
  public final PinTextInputEditText etTextInput;

  @NonNull
  public final LinearLayout layerOrderToolbar;

  /**
   * Filled without an id lookup: bind casts the root view to ConstraintLayout, so this can never
   * be reported as missing.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final StickerContainerView stickerContainer;

  @NonNull
  public final LinearLayout textColorContent;

  @NonNull
  public final HorizontalScrollView textColorScroll;

  @NonNull
  public final LinearLayout textPanel;

  @NonNull
  public final WardrobeToolbar toolbar;

  /**
   * Private and called only from bind after every lookup has succeeded. The argument order must
   * match that call exactly: many parameters share a type, so swapping two LinearLayout arguments
   * would still compile and silently bind the wrong views to the fields.
   */
  private ActivityPinEditorBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout backgroundColorContent,
      @NonNull HorizontalScrollView backgroundColorScroll,
      @NonNull LinearLayout backgroundImageContent,
      @NonNull HorizontalScrollView backgroundImageScroll, @NonNull LinearLayout backgroundPanel,
      @NonNull LinearLayout backgroundRatioContent,
      @NonNull HorizontalScrollView backgroundRatioScroll, @NonNull LinearLayout bottomToolbar,
      @NonNull LinearLayout btnAlbum, @NonNull LinearLayout btnBackground,
      @NonNull ImageButton btnDismissBackgroundPanel, @NonNull ImageButton btnDismissTextPanel,
      @NonNull LinearLayout btnItems, @NonNull LinearLayout btnLayerBack,
      @NonNull LinearLayout btnLayerDown, @NonNull LinearLayout btnLayerFront,
      @NonNull LinearLayout btnLayerOriginal, @NonNull LinearLayout btnLayerUp,
      @NonNull ImageButton btnShowTextColors, @NonNull LinearLayout btnText,
      @NonNull ImageButton btnTextAlign, @NonNull ImageButton btnTextStyle,
      @NonNull FrameLayout canvasContainer, @NonNull ConstraintLayout editorArea,
      @NonNull PinTextInputEditText etTextInput, @NonNull LinearLayout layerOrderToolbar,
      @NonNull ConstraintLayout rootLayout, @NonNull StickerContainerView stickerContainer,
      @NonNull LinearLayout textColorContent, @NonNull HorizontalScrollView textColorScroll,
      @NonNull LinearLayout textPanel, @NonNull WardrobeToolbar toolbar) {
    this.rootView = rootView;
    this.backgroundColorContent = backgroundColorContent;
    this.backgroundColorScroll = backgroundColorScroll;
    this.backgroundImageContent = backgroundImageContent;
    this.backgroundImageScroll = backgroundImageScroll;
    this.backgroundPanel = backgroundPanel;
    this.backgroundRatioContent = backgroundRatioContent;
    this.backgroundRatioScroll = backgroundRatioScroll;
    this.bottomToolbar = bottomToolbar;
    this.btnAlbum = btnAlbum;
    this.btnBackground = btnBackground;
    this.btnDismissBackgroundPanel = btnDismissBackgroundPanel;
    this.btnDismissTextPanel = btnDismissTextPanel;
    this.btnItems = btnItems;
    this.btnLayerBack = btnLayerBack;
    this.btnLayerDown = btnLayerDown;
    this.btnLayerFront = btnLayerFront;
    this.btnLayerOriginal = btnLayerOriginal;
    this.btnLayerUp = btnLayerUp;
    this.btnShowTextColors = btnShowTextColors;
    this.btnText = btnText;
    this.btnTextAlign = btnTextAlign;
    this.btnTextStyle = btnTextStyle;
    this.canvasContainer = canvasContainer;
    this.editorArea = editorArea;
    this.etTextInput = etTextInput;
    this.layerOrderToolbar = layerOrderToolbar;
    this.rootLayout = rootLayout;
    this.stickerContainer = stickerContainer;
    this.textColorContent = textColorContent;
    this.textColorScroll = textColorScroll;
    this.textPanel = textPanel;
    this.toolbar = toolbar;
  }

  /**
   * Returns the view bind received, so every field refers to a descendant of it (or to it, for
   * rootLayout).
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the root has no parent LayoutParams to resolve its layout attributes
   * against and is attached nowhere.
   */
  @NonNull
  public static ActivityPinEditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPinEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, because with true LayoutInflater returns the parent
    // instead of the new root, and bind needs the root. Passing parent still lets the root's
    // LayoutParams be built for that parent.
    View root = inflater.inflate(R.layout.activity_pin_editor, parent, false);
    // Attaching is done by hand here; with attachToParent true and a null parent, addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be the root of this layout and a ConstraintLayout; otherwise the casts below
   * throw ClassCastException.
   */
  @NonNull
  public static ActivityPinEditorBinding bind(@NonNull View rootView) {
    // Updated before each lookup, so after a break it still holds the id of the view that was not
    // found.
    int id;
    // Every failed lookup breaks out of this labeled block to the error path after it. The block
    // ends in a return, so the error path runs only after a break.
    missingId: {
      id = R.id.backgroundColorContent;
      // findChildViewById searches the root's children, not the root itself, and returns null when
      // nothing matches. Its result type follows the variable, so a view of another class under
      // this id gives ClassCastException rather than null.
      LinearLayout backgroundColorContent = ViewBindings.findChildViewById(rootView, id);
      if (backgroundColorContent == null) {
        break missingId;
      }

      // Lookups follow field order, so when several views are missing the message names only the
      // first. For example, with both btnAlbum and toolbar absent, the loop breaks at btnAlbum.
      id = R.id.backgroundColorScroll;
      HorizontalScrollView backgroundColorScroll = ViewBindings.findChildViewById(rootView, id);
      if (backgroundColorScroll == null) {
        break missingId;
      }

      id = R.id.backgroundImageContent;
      LinearLayout backgroundImageContent = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImageContent == null) {
        break missingId;
      }

      id = R.id.backgroundImageScroll;
      HorizontalScrollView backgroundImageScroll = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImageScroll == null) {
        break missingId;
      }

      id = R.id.backgroundPanel;
      LinearLayout backgroundPanel = ViewBindings.findChildViewById(rootView, id);
      if (backgroundPanel == null) {
        break missingId;
      }

      id = R.id.backgroundRatioContent;
      LinearLayout backgroundRatioContent = ViewBindings.findChildViewById(rootView, id);
      if (backgroundRatioContent == null) {
        break missingId;
      }

      id = R.id.backgroundRatioScroll;
      HorizontalScrollView backgroundRatioScroll = ViewBindings.findChildViewById(rootView, id);
      if (backgroundRatioScroll == null) {
        break missingId;
      }

      id = R.id.bottomToolbar;
      LinearLayout bottomToolbar = ViewBindings.findChildViewById(rootView, id);
      if (bottomToolbar == null) {
        break missingId;
      }

      id = R.id.btnAlbum;
      LinearLayout btnAlbum = ViewBindings.findChildViewById(rootView, id);
      if (btnAlbum == null) {
        break missingId;
      }

      id = R.id.btnBackground;
      LinearLayout btnBackground = ViewBindings.findChildViewById(rootView, id);
      if (btnBackground == null) {
        break missingId;
      }

      id = R.id.btnDismissBackgroundPanel;
      ImageButton btnDismissBackgroundPanel = ViewBindings.findChildViewById(rootView, id);
      if (btnDismissBackgroundPanel == null) {
        break missingId;
      }

      id = R.id.btnDismissTextPanel;
      ImageButton btnDismissTextPanel = ViewBindings.findChildViewById(rootView, id);
      if (btnDismissTextPanel == null) {
        break missingId;
      }

      id = R.id.btnItems;
      LinearLayout btnItems = ViewBindings.findChildViewById(rootView, id);
      if (btnItems == null) {
        break missingId;
      }

      id = R.id.btnLayerBack;
      LinearLayout btnLayerBack = ViewBindings.findChildViewById(rootView, id);
      if (btnLayerBack == null) {
        break missingId;
      }

      id = R.id.btnLayerDown;
      LinearLayout btnLayerDown = ViewBindings.findChildViewById(rootView, id);
      if (btnLayerDown == null) {
        break missingId;
      }

      id = R.id.btnLayerFront;
      LinearLayout btnLayerFront = ViewBindings.findChildViewById(rootView, id);
      if (btnLayerFront == null) {
        break missingId;
      }

      id = R.id.btnLayerOriginal;
      LinearLayout btnLayerOriginal = ViewBindings.findChildViewById(rootView, id);
      if (btnLayerOriginal == null) {
        break missingId;
      }

      id = R.id.btnLayerUp;
      LinearLayout btnLayerUp = ViewBindings.findChildViewById(rootView, id);
      if (btnLayerUp == null) {
        break missingId;
      }

      id = R.id.btnShowTextColors;
      ImageButton btnShowTextColors = ViewBindings.findChildViewById(rootView, id);
      if (btnShowTextColors == null) {
        break missingId;
      }

      id = R.id.btnText;
      LinearLayout btnText = ViewBindings.findChildViewById(rootView, id);
      if (btnText == null) {
        break missingId;
      }

      id = R.id.btnTextAlign;
      ImageButton btnTextAlign = ViewBindings.findChildViewById(rootView, id);
      if (btnTextAlign == null) {
        break missingId;
      }

      id = R.id.btnTextStyle;
      ImageButton btnTextStyle = ViewBindings.findChildViewById(rootView, id);
      if (btnTextStyle == null) {
        break missingId;
      }

      id = R.id.canvasContainer;
      FrameLayout canvasContainer = ViewBindings.findChildViewById(rootView, id);
      if (canvasContainer == null) {
        break missingId;
      }

      id = R.id.editorArea;
      ConstraintLayout editorArea = ViewBindings.findChildViewById(rootView, id);
      if (editorArea == null) {
        break missingId;
      }

      id = R.id.etTextInput;
      // The layout must declare PinTextInputEditText (or a subclass) under this id, or the
      // assignment fails with ClassCastException.
      PinTextInputEditText etTextInput = ViewBindings.findChildViewById(rootView, id);
      if (etTextInput == null) {
        break missingId;
      }

      id = R.id.layerOrderToolbar;
      LinearLayout layerOrderToolbar = ViewBindings.findChildViewById(rootView, id);
      if (layerOrderToolbar == null) {
        break missingId;
      }

      // No break can happen here; id keeps the value for layerOrderToolbar, which was found, and
      // the next lookup overwrites it.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = R.id.stickerContainer;
      StickerContainerView stickerContainer = ViewBindings.findChildViewById(rootView, id);
      if (stickerContainer == null) {
        break missingId;
      }

      id = R.id.textColorContent;
      LinearLayout textColorContent = ViewBindings.findChildViewById(rootView, id);
      if (textColorContent == null) {
        break missingId;
      }

      id = R.id.textColorScroll;
      HorizontalScrollView textColorScroll = ViewBindings.findChildViewById(rootView, id);
      if (textColorScroll == null) {
        break missingId;
      }

      id = R.id.textPanel;
      LinearLayout textPanel = ViewBindings.findChildViewById(rootView, id);
      if (textPanel == null) {
        break missingId;
      }

      id = R.id.toolbar;
      WardrobeToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all lookups returned non-null. The root is cast once more for rootView,
      // so rootView and rootLayout end up as the same reference.
      return new ActivityPinEditorBinding((ConstraintLayout) rootView, backgroundColorContent,
          backgroundColorScroll, backgroundImageContent, backgroundImageScroll, backgroundPanel,
          backgroundRatioContent, backgroundRatioScroll, bottomToolbar, btnAlbum, btnBackground,
          btnDismissBackgroundPanel, btnDismissTextPanel, btnItems, btnLayerBack, btnLayerDown,
          btnLayerFront, btnLayerOriginal, btnLayerUp, btnShowTextColors, btnText, btnTextAlign,
          btnTextStyle, canvasContainer, editorArea, etTextInput, layerOrderToolbar, rootLayout,
          stickerContainer, textColorContent, textColorScroll, textPanel, toolbar);
    }
    // getResourceName turns the failed id into its full "package:id/entry" name, so the message
    // shows which view is absent rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // Unchecked, so callers need no try block; it means the inflated layout lacks a view with one
    // of the ids these fields expect.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
