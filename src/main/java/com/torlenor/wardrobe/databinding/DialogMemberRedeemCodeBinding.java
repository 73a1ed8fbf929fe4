/*
 * Binds the dialog_member_redeem_code layout to an object that holds its LinearLayout root and two
 * text-input views from the Material Components library. inflate creates the views and passes the
 * root to bind. bind finds et_redeem_code and then til_redeem_code by id, throws an error naming
 * the first one that is absent, and otherwise hands both to the private constructor, which stores
 * them.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.torlenor.wardrobe.R;

public final class DialogMemberRedeemCodeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The edit text and its TextInputLayout are found independently by id; bind does not check that
   * the one sits inside the other.
   */
  @NonNull
  public final TextInputEditText etRedeemCode;

  @NonNull
  public final TextInputLayout tilRedeemCode;

  private DialogMemberRedeemCodeBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText etRedeemCode, @NonNull TextInputLayout tilRedeemCode) {
    this.rootView = rootView;
    this.etRedeemCode = etRedeemCode;
    this.tilRedeemCode = tilRedeemCode;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMemberRedeemCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMemberRedeemCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here whatever attachToParent is, so the value returned is the layout's
    // own root, not the parent.
    View root = inflater.inflate(R.layout.dialog_member_redeem_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMemberRedeemCodeBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.et_redeem_code;
      TextInputEditText etRedeemCode = ViewBindings.findChildViewById(rootView, id);
      if (etRedeemCode == null) {
        break missingId;
      }

      id = R.id.til_redeem_code;
      TextInputLayout tilRedeemCode = ViewBindings.findChildViewById(rootView, id);
      if (tilRedeemCode == null) {
        break missingId;
      }

      // Runs only when both lookups succeed; the cast makes a root other than a LinearLayout fail
      // with ClassCastException.
      return new DialogMemberRedeemCodeBinding((LinearLayout) rootView, etRedeemCode, tilRedeemCode);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
