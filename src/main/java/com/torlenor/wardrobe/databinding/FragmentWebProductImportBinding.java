/*
 * Holds typed references to the views of the fragment_web_product_import layout, whose root is a
 * ConstraintLayout. Both inflate overloads inflate the layout and pass its root to bind. bind
 * checks sixteen child ids in a fixed order, casts the root once for the root field, and passes
 * everything to the private constructor. The first null lookup ends the labeled block and becomes
 * a NullPointerException naming that resource, so no field of a returned binding is null.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

public final class FragmentWebProductImportBinding implements ViewBinding {
  /**
   * Layout root, returned by getRoot; bind casts it to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout addressContainer;

  /**
   * Bound as a plain View, so the view under address_divider may be of any view class.
   */
  @NonNull
  public final View addressDivider;

  @NonNull
  public final AppCompatEditText addressInput;

  @NonNull
  public final LinearLayout bottomToolbar;

  @NonNull
  public final ImageButton btnClose;

  /**
   * btnImport, btnRetry and btnSite are typed TextView, so their layout views need only be a
   * TextView or a subclass, not a Button.
   */
  @NonNull
  public final TextView btnImport;

  @NonNull
  public final TextView btnRetry;

  @NonNull
  public final TextView btnSite;

  @NonNull
  public final ImageButton btnWebBack;

  @NonNull
  public final ImageButton btnWebForward;

  @NonNull
  public final LinearLayout errorContainer;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final ProgressBar pageProgress;

  /**
   * Same object as rootView, so this field and getRoot return one view, not a child of the root.
   */
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final LinearLayout topBar;

  @NonNull
  public final FrameLayout webContainer;

  @NonNull
  public final WebView webView;

  /**
   * Private, so bind is the only caller; the references are stored without checks.
   */
  private FragmentWebProductImportBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout addressContainer, @NonNull View addressDivider,
      @NonNull AppCompatEditText addressInput, @NonNull LinearLayout bottomToolbar,
      @NonNull ImageButton btnClose, @NonNull TextView btnImport, @NonNull TextView btnRetry,
      @NonNull TextView btnSite, @NonNull ImageButton btnWebBack,
      @NonNull ImageButton btnWebForward, @NonNull LinearLayout errorContainer,
      @NonNull TextView errorMessage, @NonNull ProgressBar pageProgress,
      @NonNull ConstraintLayout root, @NonNull LinearLayout topBar,
      @NonNull FrameLayout webContainer, @NonNull WebView webView) {
    this.rootView = rootView;
    this.addressContainer = addressContainer;
    this.addressDivider = addressDivider;
    this.addressInput = addressInput;
    this.bottomToolbar = bottomToolbar;
    this.btnClose = btnClose;
    this.btnImport = btnImport;
    this.btnRetry = btnRetry;
    this.btnSite = btnSite;
    this.btnWebBack = btnWebBack;
    this.btnWebForward = btnWebForward;
    this.errorContainer = errorContainer;
    this.errorMessage = errorMessage;
    this.pageProgress = pageProgress;
    this.root = root;
    this.topBar = topBar;
    this.webContainer = webContainer;
    this.webView = webView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWebProductImportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWebProductImportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params for the root while attach stays false, so the view bound
    // below is the layout root and not the parent.
    View root = inflater.inflate(R.layout.fragment_web_product_import, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWebProductImportBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Each lookup sets id first so that a break leaves the failing id in place; when several
      // views are missing, the earliest in this order is reported.
      id = R.id.address_container;
      LinearLayout addressContainer = ViewBindings.findChildViewById(rootView, id);
      if (addressContainer == null) {
        break missingId;
      }

      id = R.id.address_divider;
      View addressDivider = ViewBindings.findChildViewById(rootView, id);
      if (addressDivider == null) {
        break missingId;
      }

      id = R.id.address_input;
      AppCompatEditText addressInput = ViewBindings.findChildViewById(rootView, id);
      if (addressInput == null) {
        break missingId;
      }

      id = R.id.bottom_toolbar;
      LinearLayout bottomToolbar = ViewBindings.findChildViewById(rootView, id);
      if (bottomToolbar == null) {
        break missingId;
      }

      id = R.id.btn_close;
      ImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_import;
      TextView btnImport = ViewBindings.findChildViewById(rootView, id);
      if (btnImport == null) {
        break missingId;
      }

      id = R.id.btn_retry;
      TextView btnRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnRetry == null) {
        break missingId;
      }

      id = R.id.btn_site;
      TextView btnSite = ViewBindings.findChildViewById(rootView, id);
      if (btnSite == null) {
        break missingId;
      }

      id = R.id.btn_web_back;
      ImageButton btnWebBack = ViewBindings.findChildViewById(rootView, id);
      if (btnWebBack == null) {
        break missingId;
      }

      id = R.id.btn_web_forward;
      ImageButton btnWebForward = ViewBindings.findChildViewById(rootView, id);
      if (btnWebForward == null) {
        break missingId;
      }

      id = R.id.error_container;
      LinearLayout errorContainer = ViewBindings.findChildViewById(rootView, id);
      if (errorContainer == null) {
        break missingId;
      }

      id = R.id.error_message;
      TextView errorMessage = ViewBindings.findChildViewById(rootView, id);
      if (errorMessage == null) {
        break missingId;
      }

      id = R.id.page_progress;
      ProgressBar pageProgress = ViewBindings.findChildViewById(rootView, id);
      if (pageProgress == null) {
        break missingId;
      }

      // The cast sits between the page_progress and top_bar lookups: a root that is not a
      // ConstraintLayout throws ClassCastException here before top_bar, web_container and web_view
      // are checked, even if one of them is also missing.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.top_bar;
      LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.web_container;
      FrameLayout webContainer = ViewBindings.findChildViewById(rootView, id);
      if (webContainer == null) {
        break missingId;
      }

      id = R.id.web_view;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups succeeded; rootView and root are passed as the same
      // cast object.
      return new FragmentWebProductImportBinding((ConstraintLayout) rootView, addressContainer,
          addressDivider, addressInput, bottomToolbar, btnClose, btnImport, btnRetry, btnSite,
          btnWebBack, btnWebForward, errorContainer, errorMessage, pageProgress, root, topBar,
          webContainer, webView);
    }
    // Builds the message from the full resource name of the failed id rather than its integer
    // value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
