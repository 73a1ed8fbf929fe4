/*
 * Binds the views of the activity_account_center layout to typed fields: an account info
 * container, delete-account and logout buttons, a scroll view and the toolbar. inflate builds the
 * layout without attaching it, adds it to the parent if asked, then calls bind. bind looks up each
 * view in a fixed order and throws a NullPointerException naming the first missing id. The root
 * must be a LinearLayout, and getRoot returns it.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;
import com.torlenor.wardrobe.ui.common.widgets.WardrobeToolbar;

public final class ActivityAccountCenterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout accountInfoContainer;

  @NonNull
  public final AppCompatButton btnDeleteAccount;

  @NonNull
  public final AppCompatButton btnLogout;

  @NonNull
  public final ScrollView contentScroll;

  @NonNull
  public final WardrobeToolbar toolbar;

  private ActivityAccountCenterBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout accountInfoContainer, @NonNull AppCompatButton btnDeleteAccount,
      @NonNull AppCompatButton btnLogout, @NonNull ScrollView contentScroll,
      @NonNull WardrobeToolbar toolbar) {
    this.rootView = rootView;
    this.accountInfoContainer = accountInfoContainer;
    this.btnDeleteAccount = btnDeleteAccount;
    this.btnLogout = btnLogout;
    this.contentScroll = contentScroll;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAccountCenterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAccountCenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout parameters; the attach flag is handled by the next
    // step.
    View root = inflater.inflate(R.layout.activity_account_center, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAccountCenterBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Lookups run in alphabetical id order, which decides the reported id when several are
    // missing. For example, if both btn_logout and toolbar are absent, the error names btn_logout.
    missingId: {
      id = R.id.account_info_container;
      LinearLayout accountInfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (accountInfoContainer == null) {
        break missingId;
      }

      id = R.id.btn_delete_account;
      AppCompatButton btnDeleteAccount = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteAccount == null) {
        break missingId;
      }

      id = R.id.btn_logout;
      AppCompatButton btnLogout = ViewBindings.findChildViewById(rootView, id);
      if (btnLogout == null) {
        break missingId;
      }

      id = R.id.content_scroll;
      ScrollView contentScroll = ViewBindings.findChildViewById(rootView, id);
      if (contentScroll == null) {
        break missingId;
      }

      id = R.id.toolbar;
      WardrobeToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Built only after all five views were found, so every public field is non-null.
      return new ActivityAccountCenterBinding((LinearLayout) rootView, accountInfoContainer,
          btnDeleteAccount, btnLogout, contentScroll, toolbar);
    }
    // Resources.getResourceName turns the failing id into its full resource name for the error
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
