/*
 * Connects the email-code sign-in screen's layout to fifteen typed child views plus its
 * LinearLayout root. The inflate overloads build the tree from R.layout.activity_email_code_auth
 * and hand its root to bind. bind resolves each child by id in a fixed order and builds the
 * binding only when every lookup succeeds. Otherwise it throws a NullPointerException carrying the
 * resource name of the first id that was missing. The resulting fields give callers direct access
 * to the email, code and password inputs with their TextInputLayout wrappers, the agreement
 * checkbox and text, the send-code text, the submit button and the toolbar.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.torlenor.wardrobe.R;
import com.torlenor.wardrobe.ui.common.widgets.WardrobeToolbar;

/**
 * Built only through bind, because the constructor is private. A binding therefore never exists
 * with a missing view, and its fields cannot be reassigned.
 */
public final class ActivityEmailCodeAuthBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout agreementContainer;

  @NonNull
  public final AppCompatButton btnSubmit;

  @NonNull
  public final AppCompatCheckBox checkboxAgreement;

  @NonNull
  public final ScrollView contentScroll;

  @NonNull
  public final TextInputEditText etCode;

  @NonNull
  public final TextInputEditText etEmail;

  @NonNull
  public final TextInputEditText etPassword;

  @NonNull
  public final LinearLayout passwordContainer;

  /**
   * Declared as a plain View, so any view type with the id password_divider satisfies bind, and
   * callers get only View methods on it.
   */
  @NonNull
  public final View passwordDivider;

  @NonNull
  public final TextInputLayout tilCode;

  @NonNull
  public final TextInputLayout tilEmail;

  @NonNull
  public final TextInputLayout tilPassword;

  @NonNull
  public final WardrobeToolbar toolbar;

  @NonNull
  public final TextView tvAgreementText;

  @NonNull
  public final TextView tvSendCode;

  /**
   * Arguments are positional and several share a type: three TextInputEditText, three
   * TextInputLayout and three LinearLayout counting the root. Swapping two of the same type still
   * compiles and silently binds the wrong widget to a field. Any edit here has to keep the order
   * matching the call at the end of bind.
   */
  private ActivityEmailCodeAuthBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout agreementContainer, @NonNull AppCompatButton btnSubmit,
      @NonNull AppCompatCheckBox checkboxAgreement, @NonNull ScrollView contentScroll,
      @NonNull TextInputEditText etCode, @NonNull TextInputEditText etEmail,
      @NonNull TextInputEditText etPassword, @NonNull LinearLayout passwordContainer,
      @NonNull View passwordDivider, @NonNull TextInputLayout tilCode,
      @NonNull TextInputLayout tilEmail, @NonNull TextInputLayout tilPassword,
      @NonNull WardrobeToolbar toolbar, @NonNull TextView tvAgreementText,
      @NonNull TextView tvSendCode) {
    this.rootView = rootView;
    this.agreementContainer = agreementContainer;
    this.btnSubmit = btnSubmit;
    this.checkboxAgreement = checkboxAgreement;
    this.contentScroll = contentScroll;
    this.etCode = etCode;
    this.etEmail = etEmail;
    this.etPassword = etPassword;
    this.passwordContainer = passwordContainer;
    this.passwordDivider = passwordDivider;
    this.tilCode = tilCode;
    this.tilEmail = tilEmail;
    this.tilPassword = tilPassword;
    this.toolbar = toolbar;
    this.tvAgreementText = tvAgreementText;
    this.tvSendCode = tvSendCode;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEmailCodeAuthBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating without a parent leaves the root detached and without container layout params. The
    // caller must add getRoot to the hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEmailCodeAuthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed so that inflate returns the inflated root, which is what bind needs. Passing
    // parent only lets the inflater derive layout params. When attachToParent is true, parent must
    // be non-null, because addView is called on it directly.
    View root = inflater.inflate(R.layout.activity_email_code_auth, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEmailCodeAuthBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Fifteen lookups run in the order agreement_container through tv_send_code. With etEmail and
    // tvSendCode both absent, the message names et_email, because it is checked first. The generic
    // findChildViewById result is cast to each local's declared type, so a view of another class
    // fails with ClassCastException instead of reaching the break.
    missingId: {
      id = R.id.agreement_container;
      LinearLayout agreementContainer = ViewBindings.findChildViewById(rootView, id);
      if (agreementContainer == null) {
        break missingId;
      }

      id = R.id.btn_submit;
      AppCompatButton btnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmit == null) {
        break missingId;
      }

      id = R.id.checkbox_agreement;
      AppCompatCheckBox checkboxAgreement = ViewBindings.findChildViewById(rootView, id);
      if (checkboxAgreement == null) {
        break missingId;
      }

      id = R.id.content_scroll;
      ScrollView contentScroll = ViewBindings.findChildViewById(rootView, id);
      if (contentScroll == null) {
        break missingId;
      }

      id = R.id.et_code;
      TextInputEditText etCode = ViewBindings.findChildViewById(rootView, id);
      if (etCode == null) {
        break missingId;
      }

      id = R.id.et_email;
      TextInputEditText etEmail = ViewBindings.findChildViewById(rootView, id);
      if (etEmail == null) {
        break missingId;
      }

      id = R.id.et_password;
      TextInputEditText etPassword = ViewBindings.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.password_container;
      LinearLayout passwordContainer = ViewBindings.findChildViewById(rootView, id);
      if (passwordContainer == null) {
        break missingId;
      }

      id = R.id.password_divider;
      // Because the local is typed View, this lookup only fails when no view has the id, never
      // because of its class.
      View passwordDivider = ViewBindings.findChildViewById(rootView, id);
      if (passwordDivider == null) {
        break missingId;
      }

      id = R.id.til_code;
      TextInputLayout tilCode = ViewBindings.findChildViewById(rootView, id);
      if (tilCode == null) {
        break missingId;
      }

      id = R.id.til_email;
      TextInputLayout tilEmail = ViewBindings.findChildViewById(rootView, id);
      if (tilEmail == null) {
        break missingId;
      }

      id = R.id.til_password;
      TextInputLayout tilPassword = ViewBindings.findChildViewById(rootView, id);
      if (tilPassword == null) {
        break missingId;
      }

      id = R.id.toolbar;
      WardrobeToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_agreement_text;
      TextView tvAgreementText = ViewBindings.findChildViewById(rootView, id);
      if (tvAgreementText == null) {
        break missingId;
      }

      id = R.id.tv_send_code;
      TextView tvSendCode = ViewBindings.findChildViewById(rootView, id);
      if (tvSendCode == null) {
        break missingId;
      }

      // Reached only after all fifteen lookups returned non-null. The cast of rootView to
      // LinearLayout still throws if the layout's root is of another type.
      return new ActivityEmailCodeAuthBinding((LinearLayout) rootView, agreementContainer, btnSubmit,
          checkboxAgreement, contentScroll, etCode, etEmail, etPassword, passwordContainer,
          passwordDivider, tilCode, tilEmail, tilPassword, toolbar, tvAgreementText, tvSendCode);
    }
    // The resource name has the form package:id/entry, for example
    // com.torlenor.wardrobe:id/et_password, so the message identifies the exact missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
