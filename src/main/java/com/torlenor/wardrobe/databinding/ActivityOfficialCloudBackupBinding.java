/*
 * Binds the views of R.layout.activity_official_cloud_backup into one object of typed, non-null
 * references, following the same pattern as ActivityMemberBinding. Inflation, with or without a
 * parent, always ends in bind. bind checks seventeen child IDs one after another and builds the
 * instance only if every one resolves; the first missing ID aborts with an exception that names
 * it. The resulting object holds only the root and these views.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;
import com.torlenor.wardrobe.ui.common.widgets.ActionDescriptionCellView;
import com.torlenor.wardrobe.ui.common.widgets.WardrobeToolbar;

public final class ActivityOfficialCloudBackupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout cardCloudCoinBalance;

  /**
   * Four fields use the app's ActionDescriptionCellView type. Their IDs must map to that class in
   * the layout, otherwise the typed lookup in bind throws ClassCastException.
   */
  @NonNull
  public final ActionDescriptionCellView cardCloudCoinPurchase;

  @NonNull
  public final ActionDescriptionCellView cardRenewBackup;

  @NonNull
  public final ActionDescriptionCellView cardRestoreBackup;

  @NonNull
  public final LinearLayout cardRestorePointBalance;

  @NonNull
  public final LinearLayout cardStatus;

  @NonNull
  public final ActionDescriptionCellView cardUploadBackup;

  @NonNull
  public final ImageView ivRestorePointHelp;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final WardrobeToolbar toolbar;

  @NonNull
  public final TextView tvCloudCoinBalance;

  @NonNull
  public final TextView tvNote;

  @NonNull
  public final TextView tvRestorePointBalance;

  @NonNull
  public final TextView tvRestorePointExpiry;

  @NonNull
  public final TextView tvStatusDetail;

  @NonNull
  public final TextView tvStatusSubtitle;

  @NonNull
  public final TextView tvStatusTitle;

  /**
   * Only bind calls this, after confirming each view is present. Parameters are positional and
   * several share a type, so the order here and the order of the call in bind must stay aligned.
   */
  private ActivityOfficialCloudBackupBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout cardCloudCoinBalance,
      @NonNull ActionDescriptionCellView cardCloudCoinPurchase,
      @NonNull ActionDescriptionCellView cardRenewBackup,
      @NonNull ActionDescriptionCellView cardRestoreBackup,
      @NonNull LinearLayout cardRestorePointBalance, @NonNull LinearLayout cardStatus,
      @NonNull ActionDescriptionCellView cardUploadBackup, @NonNull ImageView ivRestorePointHelp,
      @NonNull ProgressBar progressBar, @NonNull WardrobeToolbar toolbar,
      @NonNull TextView tvCloudCoinBalance, @NonNull TextView tvNote,
      @NonNull TextView tvRestorePointBalance, @NonNull TextView tvRestorePointExpiry,
      @NonNull TextView tvStatusDetail, @NonNull TextView tvStatusSubtitle,
      @NonNull TextView tvStatusTitle) {
    this.rootView = rootView;
    this.cardCloudCoinBalance = cardCloudCoinBalance;
    this.cardCloudCoinPurchase = cardCloudCoinPurchase;
    this.cardRenewBackup = cardRenewBackup;
    this.cardRestoreBackup = cardRestoreBackup;
    this.cardRestorePointBalance = cardRestorePointBalance;
    this.cardStatus = cardStatus;
    this.cardUploadBackup = cardUploadBackup;
    this.ivRestorePointHelp = ivRestorePointHelp;
    this.progressBar = progressBar;
    this.toolbar = toolbar;
    this.tvCloudCoinBalance = tvCloudCoinBalance;
    this.tvNote = tvNote;
    this.tvRestorePointBalance = tvRestorePointBalance;
    this.tvRestorePointExpiry = tvRestorePointExpiry;
    this.tvStatusDetail = tvStatusDetail;
    this.tvStatusSubtitle = tvStatusSubtitle;
    this.tvStatusTitle = tvStatusTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOfficialCloudBackupBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root's layout_ attributes have no parent to produce layout
    // params and are not applied at inflation.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOfficialCloudBackupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the returned view is the layout root bind expects; when a
    // parent is given, it only supplies layout params at this point.
    View root = inflater.inflate(R.layout.activity_official_cloud_backup, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOfficialCloudBackupBinding bind(@NonNull View rootView) {
    // Tracks the ID being looked up so the error path can name it.
    int id;
    // Any missing view breaks out of this block to the throw below; completing all seventeen
    // lookups reaches the return instead.
    missingId: {
      id = R.id.card_cloud_coin_balance;
      LinearLayout cardCloudCoinBalance = ViewBindings.findChildViewById(rootView, id);
      if (cardCloudCoinBalance == null) {
        break missingId;
      }

      id = R.id.card_cloud_coin_purchase;
      // The declared type drives the cast inside the generic lookup. A view of another class under
      // card_cloud_coin_purchase therefore fails with ClassCastException, not with the
      // missing-view message.
      ActionDescriptionCellView cardCloudCoinPurchase = ViewBindings.findChildViewById(rootView, id);
      if (cardCloudCoinPurchase == null) {
        break missingId;
      }

      id = R.id.card_renew_backup;
      ActionDescriptionCellView cardRenewBackup = ViewBindings.findChildViewById(rootView, id);
      if (cardRenewBackup == null) {
        break missingId;
      }

      id = R.id.card_restore_backup;
      ActionDescriptionCellView cardRestoreBackup = ViewBindings.findChildViewById(rootView, id);
      if (cardRestoreBackup == null) {
        break missingId;
      }

      id = R.id.card_restore_point_balance;
      LinearLayout cardRestorePointBalance = ViewBindings.findChildViewById(rootView, id);
      if (cardRestorePointBalance == null) {
        break missingId;
      }

      id = R.id.card_status;
      LinearLayout cardStatus = ViewBindings.findChildViewById(rootView, id);
      if (cardStatus == null) {
        break missingId;
      }

      id = R.id.card_upload_backup;
      ActionDescriptionCellView cardUploadBackup = ViewBindings.findChildViewById(rootView, id);
      if (cardUploadBackup == null) {
        break missingId;
      }

      id = R.id.iv_restore_point_help;
      ImageView ivRestorePointHelp = ViewBindings.findChildViewById(rootView, id);
      if (ivRestorePointHelp == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      // Lookup order matters only for reporting. If both progress_bar and tv_note were absent, the
      // break here leaves id as R.id.progress_bar, so only that one is named.
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      WardrobeToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_cloud_coin_balance;
      TextView tvCloudCoinBalance = ViewBindings.findChildViewById(rootView, id);
      if (tvCloudCoinBalance == null) {
        break missingId;
      }

      id = R.id.tv_note;
      TextView tvNote = ViewBindings.findChildViewById(rootView, id);
      if (tvNote == null) {
        break missingId;
      }

      id = R.id.tv_restore_point_balance;
      TextView tvRestorePointBalance = ViewBindings.findChildViewById(rootView, id);
      if (tvRestorePointBalance == null) {
        break missingId;
      }

      id = R.id.tv_restore_point_expiry;
      TextView tvRestorePointExpiry = ViewBindings.findChildViewById(rootView, id);
      if (tvRestorePointExpiry == null) {
        break missingId;
      }

      id = R.id.tv_status_detail;
      TextView tvStatusDetail = ViewBindings.findChildViewById(rootView, id);
      if (tvStatusDetail == null) {
        break missingId;
      }

      id = R.id.tv_status_subtitle;
      TextView tvStatusSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvStatusSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_status_title;
      TextView tvStatusTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvStatusTitle == null) {
        break missingId;
      }

      // The root is cast without a type check, so a root that is not a LinearLayout throws
      // ClassCastException here, after all lookups have succeeded.
      return new ActivityOfficialCloudBackupBinding((LinearLayout) rootView, cardCloudCoinBalance,
          cardCloudCoinPurchase, cardRenewBackup, cardRestoreBackup, cardRestorePointBalance,
          cardStatus, cardUploadBackup, ivRestorePointHelp, progressBar, toolbar, tvCloudCoinBalance,
          tvNote, tvRestorePointBalance, tvRestorePointExpiry, tvStatusDetail, tvStatusSubtitle,
          tvStatusTitle);
    }
    // Runs only after a break; getResourceName turns the stored ID into its full resource name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, in keeping with the rule that no field of a built binding is
    // ever null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
