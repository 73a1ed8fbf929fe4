/*
 * Inflates the activity_webdav_backup layout and keeps typed, final references to its root
 * LinearLayout and fifteen child views: two Buttons, an ImageView, a ProgressBar, a RecyclerView,
 * a ConstraintLayout, a WardrobeToolbar and eight TextViews. Either inflate overload ends in bind.
 * bind resolves each child by id beneath the root in a fixed order and builds the binding only
 * when all fifteen are present. Callers then reach each view through its public field and the
 * whole tree through getRoot.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;
import com.torlenor.wardrobe.ui.common.widgets.WardrobeToolbar;

public final class ActivityWebdavBackupBinding implements ViewBinding {
  /**
   * The view bind received, narrowed to LinearLayout; getRoot returns this same object.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as ImageView, not Button, so only ImageView methods are available on it without a cast.
   */
  @NonNull
  public final ImageView btnRefresh;

  @NonNull
  public final Button btnStartBackup;

  @NonNull
  public final Button btnTestConnection;

  @NonNull
  public final ConstraintLayout clConfigSection;

  @NonNull
  public final TextView labelServer;

  @NonNull
  public final TextView labelUsername;

  @NonNull
  public final ProgressBar progressBarBackups;

  @NonNull
  public final RecyclerView rvBackupHistory;

  @NonNull
  public final WardrobeToolbar toolbar;

  @NonNull
  public final TextView tvBackupCount;

  @NonNull
  public final TextView tvConfigStatus;

  @NonNull
  public final TextView tvEmptyBackups;

  @NonNull
  public final TextView tvNoConfig;

  @NonNull
  public final TextView tvServerUrl;

  @NonNull
  public final TextView tvUsername;

  /**
   * Private, so instances come only from bind. Eight parameters are TextViews, so swapping two of
   * them in the call inside bind would still compile but wire the wrong views; the argument order
   * there must follow this list.
   */
  private ActivityWebdavBackupBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView btnRefresh, @NonNull Button btnStartBackup,
      @NonNull Button btnTestConnection, @NonNull ConstraintLayout clConfigSection,
      @NonNull TextView labelServer, @NonNull TextView labelUsername,
      @NonNull ProgressBar progressBarBackups, @NonNull RecyclerView rvBackupHistory,
      @NonNull WardrobeToolbar toolbar, @NonNull TextView tvBackupCount,
      @NonNull TextView tvConfigStatus, @NonNull TextView tvEmptyBackups,
      @NonNull TextView tvNoConfig, @NonNull TextView tvServerUrl, @NonNull TextView tvUsername) {
    this.rootView = rootView;
    this.btnRefresh = btnRefresh;
    this.btnStartBackup = btnStartBackup;
    this.btnTestConnection = btnTestConnection;
    this.clConfigSection = clConfigSection;
    this.labelServer = labelServer;
    this.labelUsername = labelUsername;
    this.progressBarBackups = progressBarBackups;
    this.rvBackupHistory = rvBackupHistory;
    this.toolbar = toolbar;
    this.tvBackupCount = tvBackupCount;
    this.tvConfigStatus = tvConfigStatus;
    this.tvEmptyBackups = tvEmptyBackups;
    this.tvNoConfig = tvNoConfig;
    this.tvServerUrl = tvServerUrl;
    this.tvUsername = tvUsername;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWebdavBackupBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater creates no layout params for the root, so the root's layout_
    // attributes from the XML take no effect here.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWebdavBackupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params. False keeps the inflater from
    // attaching, so the view returned is the layout's own root and not the parent.
    View root = inflater.inflate(R.layout.activity_webdav_backup, parent, false);
    // Setting attachToParent to true needs a non-null parent, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWebdavBackupBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out with its id.
    int id;
    // Falling out of this block without returning means a lookup failed; the code after the block
    // runs only in that case.
    missingId: {
      id = R.id.btn_refresh;
      ImageView btnRefresh = ViewBindings.findChildViewById(rootView, id);
      if (btnRefresh == null) {
        break missingId;
      }

      id = R.id.btn_start_backup;
      Button btnStartBackup = ViewBindings.findChildViewById(rootView, id);
      if (btnStartBackup == null) {
        break missingId;
      }

      id = R.id.btn_test_connection;
      Button btnTestConnection = ViewBindings.findChildViewById(rootView, id);
      if (btnTestConnection == null) {
        break missingId;
      }

      id = R.id.cl_config_section;
      ConstraintLayout clConfigSection = ViewBindings.findChildViewById(rootView, id);
      if (clConfigSection == null) {
        break missingId;
      }

      id = R.id.label_server;
      TextView labelServer = ViewBindings.findChildViewById(rootView, id);
      if (labelServer == null) {
        break missingId;
      }

      id = R.id.label_username;
      TextView labelUsername = ViewBindings.findChildViewById(rootView, id);
      if (labelUsername == null) {
        break missingId;
      }

      id = R.id.progress_bar_backups;
      ProgressBar progressBarBackups = ViewBindings.findChildViewById(rootView, id);
      if (progressBarBackups == null) {
        break missingId;
      }

      id = R.id.rv_backup_history;
      RecyclerView rvBackupHistory = ViewBindings.findChildViewById(rootView, id);
      if (rvBackupHistory == null) {
        break missingId;
      }

      id = R.id.toolbar;
      WardrobeToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_backup_count;
      TextView tvBackupCount = ViewBindings.findChildViewById(rootView, id);
      if (tvBackupCount == null) {
        break missingId;
      }

      id = R.id.tv_config_status;
      TextView tvConfigStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvConfigStatus == null) {
        break missingId;
      }

      id = R.id.tv_empty_backups;
      TextView tvEmptyBackups = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyBackups == null) {
        break missingId;
      }

      id = R.id.tv_no_config;
      TextView tvNoConfig = ViewBindings.findChildViewById(rootView, id);
      if (tvNoConfig == null) {
        break missingId;
      }

      id = R.id.tv_server_url;
      TextView tvServerUrl = ViewBindings.findChildViewById(rootView, id);
      if (tvServerUrl == null) {
        break missingId;
      }

      id = R.id.tv_username;
      TextView tvUsername = ViewBindings.findChildViewById(rootView, id);
      if (tvUsername == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups succeeded. The root must be a LinearLayout; any
      // other root view fails this cast with a ClassCastException.
      return new ActivityWebdavBackupBinding((LinearLayout) rootView, btnRefresh, btnStartBackup,
          btnTestConnection, clConfigSection, labelServer, labelUsername, progressBarBackups,
          rvBackupHistory, toolbar, tvBackupCount, tvConfigStatus, tvEmptyBackups, tvNoConfig,
          tvServerUrl, tvUsername);
    }
    // id holds the first missing id in lookup order. If both btn_test_connection and tv_username
    // are absent, only btn_test_connection is reported, since the walk stops there.
    // getResourceName turns the id into package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
