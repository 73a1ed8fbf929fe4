/*
 * Collects the views of the layout dialog_privacy_consent: a title, a ScrollView, a message, an
 * accept Button and a reject control typed as TextView. Control flows from inflate through bind.
 * bind fetches the five children by id in a fixed order and fails on the first one that is absent.
 * Only a fully resolved set reaches the private constructor, and the final fields then give typed
 * access to each view.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

public final class DialogPrivacyConsentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnPrivacyAccept;

  @NonNull
  public final ScrollView svPrivacyContent;

  @NonNull
  public final TextView tvPrivacyMessage;

  /**
   * Reject is typed TextView while accept is a Button, so Button-only calls on reject need a cast.
   */
  @NonNull
  public final TextView tvPrivacyReject;

  @NonNull
  public final TextView tvPrivacyTitle;

  private DialogPrivacyConsentBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnPrivacyAccept, @NonNull ScrollView svPrivacyContent,
      @NonNull TextView tvPrivacyMessage, @NonNull TextView tvPrivacyReject,
      @NonNull TextView tvPrivacyTitle) {
    this.rootView = rootView;
    this.btnPrivacyAccept = btnPrivacyAccept;
    this.svPrivacyContent = svPrivacyContent;
    this.tvPrivacyMessage = tvPrivacyMessage;
    this.tvPrivacyReject = tvPrivacyReject;
    this.tvPrivacyTitle = tvPrivacyTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPrivacyConsentBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the root without layout params derived from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPrivacyConsentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only shapes layout params here. The root is added to it below only
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_privacy_consent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPrivacyConsentBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id kept for the error message.
    int id;
    // If btn_privacy_accept is missing, the error names it even when later views are missing too.
    missingId: {
      id = R.id.btn_privacy_accept;
      // Assigning to a Button local casts the found view, so a child with the right id but another
      // class throws ClassCastException instead of breaking out.
      Button btnPrivacyAccept = ViewBindings.findChildViewById(rootView, id);
      if (btnPrivacyAccept == null) {
        break missingId;
      }

      id = R.id.sv_privacy_content;
      ScrollView svPrivacyContent = ViewBindings.findChildViewById(rootView, id);
      if (svPrivacyContent == null) {
        break missingId;
      }

      id = R.id.tv_privacy_message;
      TextView tvPrivacyMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvPrivacyMessage == null) {
        break missingId;
      }

      id = R.id.tv_privacy_reject;
      TextView tvPrivacyReject = ViewBindings.findChildViewById(rootView, id);
      if (tvPrivacyReject == null) {
        break missingId;
      }

      id = R.id.tv_privacy_title;
      TextView tvPrivacyTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPrivacyTitle == null) {
        break missingId;
      }

      // The root must itself be a LinearLayout for this cast to succeed.
      return new DialogPrivacyConsentBinding((LinearLayout) rootView, btnPrivacyAccept,
          svPrivacyContent, tvPrivacyMessage, tvPrivacyReject, tvPrivacyTitle);
    }
    // Only reached through a break, with id left at the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
