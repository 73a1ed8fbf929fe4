/*
 * Turns the smart-input dialog layout into one object holding typed references to its root
 * ConstraintLayout and seventeen child views, so callers reach widgets through fields instead of
 * repeated findViewById calls. Each inflate overload leads to bind, which looks up every child by
 * id and passes the results to the private constructor. The fields are final and set once, so a
 * binding always reflects the view tree it was built from. If any required view is absent, bind
 * throws instead of returning a partly filled binding.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;
import com.torlenor.wardrobe.ui.common.widgets.SegmentedControl;

/**
 * Instances exist only through bind, so every public field is non-null for as long as the binding
 * is held.
 */
public final class DialogSmartInputBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which returns the concrete ConstraintLayout type
   * rather than plain View.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout bottomApplyBar;

  @NonNull
  public final TextView btnApply;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final ImageButton btnClear;

  @NonNull
  public final TextView btnInputAction;

  @NonNull
  public final TextView btnRecognize;

  @NonNull
  public final EditText etInput;

  @NonNull
  public final LinearLayout headerContainer;

  @NonNull
  public final LinearLayout inputActionRow;

  @NonNull
  public final ConstraintLayout inputCard;

  @NonNull
  public final FrameLayout inputTextArea;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final LinearLayout recognitionContainer;

  @NonNull
  public final ScrollView scrollContent;

  /**
   * A project widget type, so the layout must declare this id on that class or a subclass for the
   * assignment in bind to succeed.
   */
  @NonNull
  public final SegmentedControl segmentedControl;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvTitle;

  private DialogSmartInputBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout bottomApplyBar, @NonNull TextView btnApply,
      @NonNull ImageButton btnBack, @NonNull ImageButton btnClear,
      @NonNull TextView btnInputAction, @NonNull TextView btnRecognize, @NonNull EditText etInput,
      @NonNull LinearLayout headerContainer, @NonNull LinearLayout inputActionRow,
      @NonNull ConstraintLayout inputCard, @NonNull FrameLayout inputTextArea,
      @NonNull ProgressBar progressBar, @NonNull LinearLayout recognitionContainer,
      @NonNull ScrollView scrollContent, @NonNull SegmentedControl segmentedControl,
      @NonNull TextView tvStatus, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.bottomApplyBar = bottomApplyBar;
    this.btnApply = btnApply;
    this.btnBack = btnBack;
    this.btnClear = btnClear;
    this.btnInputAction = btnInputAction;
    this.btnRecognize = btnRecognize;
    this.etInput = etInput;
    this.headerContainer = headerContainer;
    this.inputActionRow = inputActionRow;
    this.inputCard = inputCard;
    this.inputTextArea = inputTextArea;
    this.progressBar = progressBar;
    this.recognitionContainer = recognitionContainer;
    this.scrollContent = scrollContent;
    this.segmentedControl = segmentedControl;
    this.tvStatus = tvStatus;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Narrows the ViewBinding return type so callers can use ConstraintLayout methods on the root
    // without a cast.
    return rootView;
  }

  @NonNull
  public static DialogSmartInputBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attaching, the root is built without parent layout params, which
    // suits content handed to a dialog or set later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSmartInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root from it,
    // while attaching is always deferred to the explicit addView below.
    View root = inflater.inflate(R.layout.dialog_smart_input, parent, false);
    // Passing true requires a non-null parent, because the addView call is made on the parent
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSmartInputBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Every failed lookup breaks out of this labelled block to the shared error path below, so the
    // success path has one return and the failure path is written once.
    missingId: {
      // id is updated before each lookup, so when a break happens it still holds the id of the
      // view that was not found.
      id = R.id.bottom_apply_bar;
      // The lookup searches the root's children and returns null when the id is not among them,
      // which is what each break below tests for.
      LinearLayout bottomApplyBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomApplyBar == null) {
        break missingId;
      }

      id = R.id.btn_apply;
      TextView btnApply = ViewBindings.findChildViewById(rootView, id);
      if (btnApply == null) {
        break missingId;
      }

      id = R.id.btn_back;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_clear;
      ImageButton btnClear = ViewBindings.findChildViewById(rootView, id);
      if (btnClear == null) {
        break missingId;
      }

      id = R.id.btn_input_action;
      TextView btnInputAction = ViewBindings.findChildViewById(rootView, id);
      if (btnInputAction == null) {
        break missingId;
      }

      id = R.id.btn_recognize;
      TextView btnRecognize = ViewBindings.findChildViewById(rootView, id);
      if (btnRecognize == null) {
        break missingId;
      }

      id = R.id.et_input;
      EditText etInput = ViewBindings.findChildViewById(rootView, id);
      if (etInput == null) {
        break missingId;
      }

      id = R.id.header_container;
      LinearLayout headerContainer = ViewBindings.findChildViewById(rootView, id);
      if (headerContainer == null) {
        break missingId;
      }

      id = R.id.input_action_row;
      LinearLayout inputActionRow = ViewBindings.findChildViewById(rootView, id);
      if (inputActionRow == null) {
        break missingId;
      }

      id = R.id.input_card;
      ConstraintLayout inputCard = ViewBindings.findChildViewById(rootView, id);
      if (inputCard == null) {
        break missingId;
      }

      id = R.id.input_text_area;
      FrameLayout inputTextArea = ViewBindings.findChildViewById(rootView, id);
      if (inputTextArea == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recognition_container;
      LinearLayout recognitionContainer = ViewBindings.findChildViewById(rootView, id);
      if (recognitionContainer == null) {
        break missingId;
      }

      id = R.id.scroll_content;
      ScrollView scrollContent = ViewBindings.findChildViewById(rootView, id);
      if (scrollContent == null) {
        break missingId;
      }

      id = R.id.segmented_control;
      SegmentedControl segmentedControl = ViewBindings.findChildViewById(rootView, id);
      if (segmentedControl == null) {
        break missingId;
      }

      id = R.id.tv_status;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast assumes the layout's top element is a ConstraintLayout; any other root type
      // raises ClassCastException here, after all child lookups have passed.
      return new DialogSmartInputBinding((ConstraintLayout) rootView, bottomApplyBar, btnApply,
          btnBack, btnClear, btnInputAction, btnRecognize, etInput, headerContainer,
          inputActionRow, inputCard, inputTextArea, progressBar, recognitionContainer,
          scrollContent, segmentedControl, tvStatus, tvTitle);
    }
    // Turns the id that failed into its resource name, so a missing btn_back would give a message
    // ending in "id/btn_back".
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing view is reported, because the block is left at the first null lookup.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
