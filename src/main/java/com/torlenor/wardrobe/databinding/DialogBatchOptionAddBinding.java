/*
 * Inflates the dialog_batch_option_add layout and keeps typed, final references to its root
 * LinearLayout and eight child views: an EditText, a LinearLayout and six TextViews. bind resolves
 * them by id in a fixed order and calls the private constructor only when all eight exist. A
 * caller holding an instance can therefore use any field without a null check. A missing view
 * makes bind throw instead, naming that view's id.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

public final class DialogBatchOptionAddBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etInput;

  @NonNull
  public final LinearLayout layoutTopBar;

  /**
   * Typed as TextView, as is tvSave, so only TextView and View methods apply without a cast.
   */
  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvPreview;

  @NonNull
  public final TextView tvSave;

  @NonNull
  public final TextView tvSummary;

  @NonNull
  public final TextView tvTip;

  @NonNull
  public final TextView tvTitle;

  /**
   * Six parameters are TextViews, so a reordered argument in bind would compile yet bind the wrong
   * view; that call must follow this order.
   */
  private DialogBatchOptionAddBinding(@NonNull LinearLayout rootView, @NonNull EditText etInput,
      @NonNull LinearLayout layoutTopBar, @NonNull TextView tvCancel, @NonNull TextView tvPreview,
      @NonNull TextView tvSave, @NonNull TextView tvSummary, @NonNull TextView tvTip,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.etInput = etInput;
    this.layoutTopBar = layoutTopBar;
    this.tvCancel = tvCancel;
    this.tvPreview = tvPreview;
    this.tvSave = tvSave;
    this.tvSummary = tvSummary;
    this.tvTip = tvTip;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBatchOptionAddBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBatchOptionAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. Attaching happens below and needs a non-null parent
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_batch_option_add, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBatchOptionAddBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out with its id.
    int id;
    // A break leaves with id naming the missing view, so the return inside runs only when all
    // eight were found.
    missingId: {
      id = R.id.et_input;
      EditText etInput = ViewBindings.findChildViewById(rootView, id);
      if (etInput == null) {
        break missingId;
      }

      id = R.id.layout_top_bar;
      LinearLayout layoutTopBar = ViewBindings.findChildViewById(rootView, id);
      if (layoutTopBar == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tv_preview;
      TextView tvPreview = ViewBindings.findChildViewById(rootView, id);
      if (tvPreview == null) {
        break missingId;
      }

      id = R.id.tv_save;
      TextView tvSave = ViewBindings.findChildViewById(rootView, id);
      if (tvSave == null) {
        break missingId;
      }

      id = R.id.tv_summary;
      TextView tvSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvSummary == null) {
        break missingId;
      }

      id = R.id.tv_tip;
      TextView tvTip = ViewBindings.findChildViewById(rootView, id);
      if (tvTip == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new DialogBatchOptionAddBinding((LinearLayout) rootView, etInput, layoutTopBar,
          tvCancel, tvPreview, tvSave, tvSummary, tvTip, tvTitle);
    }
    // If tv_tip and tv_title are both absent, the walk stops at tv_tip, so only tv_tip is named in
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
