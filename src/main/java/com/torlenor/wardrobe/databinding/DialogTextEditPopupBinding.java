/*
 * Wraps the text-edit popup layout, a LinearLayout root with an input field, three style buttons
 * for alignment, background and colour, a toolbar container and a confirm label. The inflate
 * overloads lead to bind, which finds the six children by id and builds the binding, or throws
 * naming the first id that is missing. The binding gives references only; button actions and text
 * styling are set up by whoever holds it.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

/**
 * Every public field is final and non-null once a binding exists, because only bind constructs
 * one.
 */
public final class DialogTextEditPopupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnTextAlign;

  @NonNull
  public final ImageButton btnTextBackground;

  @NonNull
  public final ImageButton btnTextColor;

  @NonNull
  public final EditText etTextInput;

  @NonNull
  public final LinearLayout llToolbarContainer;

  @NonNull
  public final TextView tvConfirm;

  /**
   * Only bind calls this constructor, with every view already checked for null.
   */
  private DialogTextEditPopupBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnTextAlign, @NonNull ImageButton btnTextBackground,
      @NonNull ImageButton btnTextColor, @NonNull EditText etTextInput,
      @NonNull LinearLayout llToolbarContainer, @NonNull TextView tvConfirm) {
    this.rootView = rootView;
    this.btnTextAlign = btnTextAlign;
    this.btnTextBackground = btnTextBackground;
    this.btnTextColor = btnTextColor;
    this.etTextInput = etTextInput;
    this.llToolbarContainer = llToolbarContainer;
    this.tvConfirm = tvConfirm;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTextEditPopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTextEditPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets the inflater build matching layout params without attaching;
    // attachToParent true needs a non-null parent for the addView call.
    View root = inflater.inflate(R.layout.dialog_text_edit_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTextEditPopupBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The first null lookup leaves this block, skipping the remaining lookups and the return.
    missingId: {
      id = R.id.btn_text_align;
      ImageButton btnTextAlign = ViewBindings.findChildViewById(rootView, id);
      if (btnTextAlign == null) {
        break missingId;
      }

      id = R.id.btn_text_background;
      ImageButton btnTextBackground = ViewBindings.findChildViewById(rootView, id);
      if (btnTextBackground == null) {
        break missingId;
      }

      id = R.id.btn_text_color;
      ImageButton btnTextColor = ViewBindings.findChildViewById(rootView, id);
      if (btnTextColor == null) {
        break missingId;
      }

      id = R.id.et_text_input;
      EditText etTextInput = ViewBindings.findChildViewById(rootView, id);
      if (etTextInput == null) {
        break missingId;
      }

      id = R.id.ll_toolbar_container;
      LinearLayout llToolbarContainer = ViewBindings.findChildViewById(rootView, id);
      if (llToolbarContainer == null) {
        break missingId;
      }

      // The confirm control is a TextView rather than a Button, so the layout must declare
      // tv_confirm as a TextView or a subclass of it.
      id = R.id.tv_confirm;
      TextView tvConfirm = ViewBindings.findChildViewById(rootView, id);
      if (tvConfirm == null) {
        break missingId;
      }

      // The root must be a LinearLayout, otherwise the cast raises ClassCastException even though
      // every child was found.
      return new DialogTextEditPopupBinding((LinearLayout) rootView, btnTextAlign,
          btnTextBackground, btnTextColor, etTextInput, llToolbarContainer, tvConfirm);
    }
    // id holds the failed lookup's value here, so the resource name in the message points to that
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
