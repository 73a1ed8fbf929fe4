/*
 * Gives typed references to the views of the dialog_batch_smart_input layout, so callers can use
 * its input field, buttons, progress bar and containers without looking each one up. An instance
 * comes only from inflate or bind. inflate builds the view tree from the layout and passes its
 * root to bind, which finds the fourteen child views by id and hands them, with the root, to the
 * private constructor. If any of them is absent, bind throws instead of returning, so every field
 * of a returned instance holds a view found in that tree.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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

public final class DialogBatchSmartInputBinding implements ViewBinding {
  /**
   * Kept private and reached through getRoot; its type is ConstraintLayout because bind casts the
   * root to that class.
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
  public final TextView btnRecognize;

  @NonNull
  public final TextView btnVoice;

  @NonNull
  public final EditText etInput;

  @NonNull
  public final LinearLayout headerContainer;

  @NonNull
  public final LinearLayout inputCard;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final LinearLayout recognitionContainer;

  @NonNull
  public final ScrollView scrollContent;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, so bind is the only route to an instance; it only stores views that bind has already
   * checked for null.
   */
  private DialogBatchSmartInputBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout bottomApplyBar, @NonNull TextView btnApply, @NonNull ImageButton btnBack,
      @NonNull ImageButton btnClear, @NonNull TextView btnRecognize, @NonNull TextView btnVoice,
      @NonNull EditText etInput, @NonNull LinearLayout headerContainer,
      @NonNull LinearLayout inputCard, @NonNull ProgressBar progressBar,
      @NonNull LinearLayout recognitionContainer, @NonNull ScrollView scrollContent,
      @NonNull TextView tvStatus, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.bottomApplyBar = bottomApplyBar;
    this.btnApply = btnApply;
    this.btnBack = btnBack;
    this.btnClear = btnClear;
    this.btnRecognize = btnRecognize;
    this.btnVoice = btnVoice;
    this.etInput = etInput;
    this.headerContainer = headerContainer;
    this.inputCard = inputCard;
    this.progressBar = progressBar;
    this.recognitionContainer = recognitionContainer;
    this.scrollContent = scrollContent;
    this.tvStatus = tvStatus;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so layout attributes on the layout's root element are not applied to
   * any container and the result is not attached.
   */
  @NonNull
  public static DialogBatchSmartInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBatchSmartInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attaching, so the parent only supplies the root's layout
    // parameters and inflate returns the layout's own root, which is what bind needs, rather than
    // the parent; the add below does the attaching.
    View root = inflater.inflate(R.layout.dialog_batch_smart_input, parent, false);
    // When attachToParent is true the caller must pass a non-null parent, as addView is called on
    // it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each required child in a fixed order; for example, if bottom_apply_bar and btn_apply
   * are found but btn_back is not, the third lookup breaks out with id still equal to
   * R.id.btn_back, the later ids are never checked, and the message names btn_back.
   */
  @NonNull
  public static DialogBatchSmartInputBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // A break leaves this block past the return, so the code after it runs only when a lookup has
    // failed.
    missingId: {
      id = R.id.bottom_apply_bar;
      // findChildViewById returns null when the id is not found among the views under rootView;
      // its generic result is cast to the declared type, so a view of another class with this id
      // throws ClassCastException instead.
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

      id = R.id.btn_recognize;
      TextView btnRecognize = ViewBindings.findChildViewById(rootView, id);
      if (btnRecognize == null) {
        break missingId;
      }

      id = R.id.btn_voice;
      TextView btnVoice = ViewBindings.findChildViewById(rootView, id);
      if (btnVoice == null) {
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

      id = R.id.input_card;
      LinearLayout inputCard = ViewBindings.findChildViewById(rootView, id);
      if (inputCard == null) {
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

      // The root of the layout must be a ConstraintLayout, or this cast throws ClassCastException
      // before any instance exists.
      return new DialogBatchSmartInputBinding((ConstraintLayout) rootView, bottomApplyBar, btnApply,
          btnBack, btnClear, btnRecognize, btnVoice, etInput, headerContainer, inputCard,
          progressBar, recognitionContainer, scrollContent, tvStatus, tvTitle);
    }
    // getResourceName turns the numeric id into its package:type/entry name so the message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
