/*
 * Holds the views of the layout dialog_permission_reason: a title, a message, and cancel and
 * continue controls, all typed as TextView. inflate creates the layout and calls bind. bind looks
 * up each child by id beneath the given root and stops at the first one it cannot find. It builds
 * the binding only when all four are present, so code that reads the final fields needs no null
 * checks.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

public final class DialogPermissionReasonBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The cancel and continue controls are declared as TextView, so only TextView members can be
   * reached through these fields without a cast.
   */
  @NonNull
  public final TextView btnPermissionCancel;

  @NonNull
  public final TextView btnPermissionContinue;

  @NonNull
  public final TextView tvPermissionMessage;

  @NonNull
  public final TextView tvPermissionTitle;

  /**
   * Private, so instances come only from bind, which has already checked every argument.
   */
  private DialogPermissionReasonBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnPermissionCancel, @NonNull TextView btnPermissionContinue,
      @NonNull TextView tvPermissionMessage, @NonNull TextView tvPermissionTitle) {
    this.rootView = rootView;
    this.btnPermissionCancel = btnPermissionCancel;
    this.btnPermissionContinue = btnPermissionContinue;
    this.tvPermissionMessage = tvPermissionMessage;
    this.tvPermissionTitle = tvPermissionTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPermissionReasonBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPermissionReasonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_permission_reason, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPermissionReasonBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id kept for the error message.
    int id;
    // Lookups run cancel, continue, message, title: if message and title are both absent, the
    // exception names tv_permission_message.
    missingId: {
      id = R.id.btn_permission_cancel;
      TextView btnPermissionCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnPermissionCancel == null) {
        break missingId;
      }

      id = R.id.btn_permission_continue;
      TextView btnPermissionContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnPermissionContinue == null) {
        break missingId;
      }

      id = R.id.tv_permission_message;
      TextView tvPermissionMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvPermissionMessage == null) {
        break missingId;
      }

      id = R.id.tv_permission_title;
      TextView tvPermissionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPermissionTitle == null) {
        break missingId;
      }

      // Casting the root to LinearLayout ties the binding to that root type in the layout.
      return new DialogPermissionReasonBinding((LinearLayout) rootView, btnPermissionCancel,
          btnPermissionContinue, tvPermissionMessage, tvPermissionTitle);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
