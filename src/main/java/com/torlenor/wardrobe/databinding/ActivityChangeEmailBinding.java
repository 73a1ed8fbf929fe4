/*
 * Wraps the views of the activity_change_email layout in one object, so callers use typed final
 * fields instead of repeated id lookups. A caller either calls inflate, which builds the layout
 * and passes its root to bind, or calls bind on a view tree it already has. bind looks up twelve
 * child views by id in a fixed order and stops at the first one it cannot find, throwing a
 * NullPointerException that names that id. As a result, a binding that is returned has every field
 * non-null, and each field is set once and never reassigned.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.torlenor.wardrobe.R;
import com.torlenor.wardrobe.ui.common.widgets.WardrobeToolbar;

public final class ActivityChangeEmailBinding implements ViewBinding {
  /**
   * Holds the root of the bound tree. It is private and reached through getRoot, which returns the
   * narrower LinearLayout type the constructor received.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton btnSubmit;

  @NonNull
  public final ScrollView contentScroll;

  @NonNull
  public final TextInputEditText etCurrentCode;

  @NonNull
  public final TextInputEditText etNewCode;

  @NonNull
  public final TextInputEditText etNewEmail;

  @NonNull
  public final TextInputLayout tilCurrentCode;

  @NonNull
  public final TextInputLayout tilNewCode;

  @NonNull
  public final TextInputLayout tilNewEmail;

  @NonNull
  public final WardrobeToolbar toolbar;

  @NonNull
  public final TextView tvCurrentEmailValue;

  @NonNull
  public final TextView tvSendCurrentCode;

  @NonNull
  public final TextView tvSendNewCode;

  /**
   * The constructor is private, so a binding can only come from bind, after every lookup has
   * succeeded. It stores the references as given and does not check them again.
   */
  private ActivityChangeEmailBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton btnSubmit, @NonNull ScrollView contentScroll,
      @NonNull TextInputEditText etCurrentCode, @NonNull TextInputEditText etNewCode,
      @NonNull TextInputEditText etNewEmail, @NonNull TextInputLayout tilCurrentCode,
      @NonNull TextInputLayout tilNewCode, @NonNull TextInputLayout tilNewEmail,
      @NonNull WardrobeToolbar toolbar, @NonNull TextView tvCurrentEmailValue,
      @NonNull TextView tvSendCurrentCode, @NonNull TextView tvSendNewCode) {
    this.rootView = rootView;
    this.btnSubmit = btnSubmit;
    this.contentScroll = contentScroll;
    this.etCurrentCode = etCurrentCode;
    this.etNewCode = etNewCode;
    this.etNewEmail = etNewEmail;
    this.tilCurrentCode = tilCurrentCode;
    this.tilNewCode = tilNewCode;
    this.tilNewEmail = tilNewEmail;
    this.toolbar = toolbar;
    this.tvCurrentEmailValue = tvCurrentEmailValue;
    this.tvSendCurrentCode = tvSendCurrentCode;
    this.tvSendNewCode = tvSendNewCode;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChangeEmailBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is neither attached nor given layout params from a
    // container. The caller must place getRoot() somewhere itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChangeEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, because LayoutInflater would otherwise return the parent
    // rather than the layout's own root, and bind needs that root. The parent is still passed so
    // the root's layout params are resolved against it.
    View root = inflater.inflate(R.layout.activity_change_email, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after attaching, so if a view is missing the exception is thrown with the root
    // already added to parent.
    return bind(root);
  }

  @NonNull
  public static ActivityChangeEmailBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    // The labeled block sends every failed lookup to one shared error path. Code after the block
    // runs only when some view was not found.
    missingId: {
      // Lookups run in this order. If both et_new_code and toolbar were missing, the exception
      // would name et_new_code, because the break happens before toolbar is ever looked up.
      id = R.id.btn_submit;
      // findChildViewById returns null when no view with the id exists below rootView. A view of a
      // different class with this id fails instead with a ClassCastException, at the assignment to
      // the declared type.
      AppCompatButton btnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmit == null) {
        break missingId;
      }

      id = R.id.content_scroll;
      ScrollView contentScroll = ViewBindings.findChildViewById(rootView, id);
      if (contentScroll == null) {
        break missingId;
      }

      id = R.id.et_current_code;
      TextInputEditText etCurrentCode = ViewBindings.findChildViewById(rootView, id);
      if (etCurrentCode == null) {
        break missingId;
      }

      id = R.id.et_new_code;
      TextInputEditText etNewCode = ViewBindings.findChildViewById(rootView, id);
      if (etNewCode == null) {
        break missingId;
      }

      id = R.id.et_new_email;
      TextInputEditText etNewEmail = ViewBindings.findChildViewById(rootView, id);
      if (etNewEmail == null) {
        break missingId;
      }

      id = R.id.til_current_code;
      TextInputLayout tilCurrentCode = ViewBindings.findChildViewById(rootView, id);
      if (tilCurrentCode == null) {
        break missingId;
      }

      id = R.id.til_new_code;
      TextInputLayout tilNewCode = ViewBindings.findChildViewById(rootView, id);
      if (tilNewCode == null) {
        break missingId;
      }

      id = R.id.til_new_email;
      TextInputLayout tilNewEmail = ViewBindings.findChildViewById(rootView, id);
      if (tilNewEmail == null) {
        break missingId;
      }

      id = R.id.toolbar;
      WardrobeToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_current_email_value;
      TextView tvCurrentEmailValue = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentEmailValue == null) {
        break missingId;
      }

      id = R.id.tv_send_current_code;
      TextView tvSendCurrentCode = ViewBindings.findChildViewById(rootView, id);
      if (tvSendCurrentCode == null) {
        break missingId;
      }

      id = R.id.tv_send_new_code;
      TextView tvSendNewCode = ViewBindings.findChildViewById(rootView, id);
      if (tvSendNewCode == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout. Any other root type throws a
      // ClassCastException here, even after all twelve lookups have succeeded.
      return new ActivityChangeEmailBinding((LinearLayout) rootView, btnSubmit, contentScroll,
          etCurrentCode, etNewCode, etNewEmail, tilCurrentCode, tilNewCode, tilNewEmail, toolbar,
          tvCurrentEmailValue, tvSendCurrentCode, tvSendNewCode);
    }
    // id still holds the value assigned just before the failed lookup. getResourceName turns it
    // into the full resource name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
