/*
 * Inflates the dialog_webdav_config layout and binds typed references to its root LinearLayout and
 * ten views under it, among them three TextInputEditText fields, a SwitchCompat and a
 * WardrobeToolbar. Both inflate overloads end in bind, which searches for each view in order and
 * throws a NullPointerException naming the first one not found, so the private constructor only
 * receives non-null views.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.torlenor.wardrobe.R;
import com.torlenor.wardrobe.ui.common.widgets.WardrobeToolbar;

public final class DialogWebdavConfigBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnHelp;

  @NonNull
  public final Button btnSave;

  /**
   * etPassword, etServerUrl and etUsername share one type, so only their ids keep them apart;
   * swapping two lookups would still compile.
   */
  @NonNull
  public final TextInputEditText etPassword;

  @NonNull
  public final TextInputEditText etServerUrl;

  @NonNull
  public final TextInputEditText etUsername;

  @NonNull
  public final ImageView ivInfo;

  /**
   * If the layout declares a different switch class for switch_compatibility_mode, the assignment
   * in bind throws ClassCastException.
   */
  @NonNull
  public final SwitchCompat switchCompatibilityMode;

  /**
   * The layout must declare toolbar with the WardrobeToolbar class or a subclass of it, or bind
   * fails on the cast.
   */
  @NonNull
  public final WardrobeToolbar toolbar;

  @NonNull
  public final TextView tvCompatibilityModeHelp;

  /**
   * Argument order must match the call in bind; several parameters are Buttons or
   * TextInputEditTexts, so a swap would compile but bind the wrong view.
   */
  private DialogWebdavConfigBinding(@NonNull LinearLayout rootView, @NonNull Button btnCancel,
      @NonNull Button btnHelp, @NonNull Button btnSave, @NonNull TextInputEditText etPassword,
      @NonNull TextInputEditText etServerUrl, @NonNull TextInputEditText etUsername,
      @NonNull ImageView ivInfo, @NonNull SwitchCompat switchCompatibilityMode,
      @NonNull WardrobeToolbar toolbar, @NonNull TextView tvCompatibilityModeHelp) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnHelp = btnHelp;
    this.btnSave = btnSave;
    this.etPassword = etPassword;
    this.etServerUrl = etServerUrl;
    this.etUsername = etUsername;
    this.ivInfo = ivInfo;
    this.switchCompatibilityMode = switchCompatibilityMode;
    this.toolbar = toolbar;
    this.tvCompatibilityModeHelp = tvCompatibilityModeHelp;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogWebdavConfigBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root gets no container layout params and is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogWebdavConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; the parent, if any, only shapes layout params, and the inflated
    // LinearLayout is what bind receives.
    View root = inflater.inflate(R.layout.dialog_webdav_config, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent throws here, before bind runs.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogWebdavConfigBinding bind(@NonNull View rootView) {
    // id always holds the last looked-up view, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.btn_cancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_help;
      Button btnHelp = ViewBindings.findChildViewById(rootView, id);
      if (btnHelp == null) {
        break missingId;
      }

      id = R.id.btn_save;
      Button btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.et_password;
      TextInputEditText etPassword = ViewBindings.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.et_server_url;
      TextInputEditText etServerUrl = ViewBindings.findChildViewById(rootView, id);
      if (etServerUrl == null) {
        break missingId;
      }

      id = R.id.et_username;
      TextInputEditText etUsername = ViewBindings.findChildViewById(rootView, id);
      if (etUsername == null) {
        break missingId;
      }

      id = R.id.iv_info;
      ImageView ivInfo = ViewBindings.findChildViewById(rootView, id);
      if (ivInfo == null) {
        break missingId;
      }

      id = R.id.switch_compatibility_mode;
      SwitchCompat switchCompatibilityMode = ViewBindings.findChildViewById(rootView, id);
      if (switchCompatibilityMode == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // If the id toolbar occurs more than once under the root, the first match in child order is
      // the one bound.
      WardrobeToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_compatibility_mode_help;
      TextView tvCompatibilityModeHelp = ViewBindings.findChildViewById(rootView, id);
      if (tvCompatibilityModeHelp == null) {
        break missingId;
      }

      // The root is cast to LinearLayout; a different root type throws ClassCastException even
      // when every child was found.
      return new DialogWebdavConfigBinding((LinearLayout) rootView, btnCancel, btnHelp, btnSave,
          etPassword, etServerUrl, etUsername, ivInfo, switchCompatibilityMode, toolbar,
          tvCompatibilityModeHelp);
    }
    // Only reached by a break, so id is the first absent view in lookup order, e.g. btn_help when
    // it and tv_compatibility_mode_help are both missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
