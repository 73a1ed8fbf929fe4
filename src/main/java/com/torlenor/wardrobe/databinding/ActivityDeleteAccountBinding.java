/*
 * Collects seven views of the activity_delete_account layout into one object with non-null final
 * fields. inflate creates the view tree and passes its root to bind. bind finds each child by id
 * in a fixed order and throws a NullPointerException naming the first id it cannot find. Only the
 * static factories create instances, so any binding a caller holds has all seven views resolved.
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

public final class ActivityDeleteAccountBinding implements ViewBinding {
  /**
   * The root is kept private and returned by getRoot with its LinearLayout type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton btnSubmit;

  @NonNull
  public final ScrollView contentScroll;

  @NonNull
  public final TextInputEditText etCode;

  @NonNull
  public final TextInputLayout tilCode;

  @NonNull
  public final WardrobeToolbar toolbar;

  @NonNull
  public final TextView tvEmailValue;

  @NonNull
  public final TextView tvSendCode;

  /**
   * The private constructor is used only by bind, after all seven lookups have returned views. It
   * stores them without further checks.
   */
  private ActivityDeleteAccountBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton btnSubmit, @NonNull ScrollView contentScroll,
      @NonNull TextInputEditText etCode, @NonNull TextInputLayout tilCode,
      @NonNull WardrobeToolbar toolbar, @NonNull TextView tvEmailValue,
      @NonNull TextView tvSendCode) {
    this.rootView = rootView;
    this.btnSubmit = btnSubmit;
    this.contentScroll = contentScroll;
    this.etCode = etCode;
    this.tilCode = tilCode;
    this.toolbar = toolbar;
    this.tvEmailValue = tvEmailValue;
    this.tvSendCode = tvSendCode;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeleteAccountBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root is not attached and gets no container layout params. The caller
    // must place it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeleteAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false so the inflater returns the layout's root instead of the
    // parent. The parent only shapes the layout params.
    View root = inflater.inflate(R.layout.activity_delete_account, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDeleteAccountBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    // A failed lookup breaks out with id unchanged. The code after this block builds the error
    // from that id.
    missingId: {
      id = R.id.btn_submit;
      AppCompatButton btnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmit == null) {
        break missingId;
      }

      id = R.id.content_scroll;
      ScrollView contentScroll = ViewBindings.findChildViewById(rootView, id);
      if (contentScroll == null) {
        break missingId;
      }

      // et_code is checked before til_code. If both were absent, the message would report et_code.
      id = R.id.et_code;
      TextInputEditText etCode = ViewBindings.findChildViewById(rootView, id);
      if (etCode == null) {
        break missingId;
      }

      id = R.id.til_code;
      TextInputLayout tilCode = ViewBindings.findChildViewById(rootView, id);
      if (tilCode == null) {
        break missingId;
      }

      id = R.id.toolbar;
      WardrobeToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_email_value;
      TextView tvEmailValue = ViewBindings.findChildViewById(rootView, id);
      if (tvEmailValue == null) {
        break missingId;
      }

      id = R.id.tv_send_code;
      TextView tvSendCode = ViewBindings.findChildViewById(rootView, id);
      if (tvSendCode == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout. It throws a ClassCastException
      // otherwise, even after every lookup has passed.
      return new ActivityDeleteAccountBinding((LinearLayout) rootView, btnSubmit, contentScroll,
          etCode, tilCode, toolbar, tvEmailValue, tvSendCode);
    }
    // getResourceName gives the full resource name of the missing view, so the exception message
    // points to the exact id the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
