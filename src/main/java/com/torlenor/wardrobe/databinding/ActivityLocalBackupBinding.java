/*
 * Binds the local-backup screen's layout, whose root is a LinearLayout, to seven typed children:
 * two ActionDescriptionCellView cards, a progress bar, a RecyclerView, the toolbar and two
 * TextViews. Both inflate overloads end in bind. bind looks the children up in a fixed order and
 * either builds the binding or throws, naming the first id it could not find.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;
import com.torlenor.wardrobe.ui.common.widgets.ActionDescriptionCellView;
import com.torlenor.wardrobe.ui.common.widgets.WardrobeToolbar;

public final class ActivityLocalBackupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ActionDescriptionCellView cardExportCrossPlatformBackup;

  @NonNull
  public final ActionDescriptionCellView cardImportLocalBackup;

  @NonNull
  public final ProgressBar progressBarImportedBackups;

  @NonNull
  public final RecyclerView rvImportedBackups;

  @NonNull
  public final WardrobeToolbar toolbar;

  @NonNull
  public final TextView tvBackupCount;

  @NonNull
  public final TextView tvEmptyBackups;

  /**
   * Private, so every instance passes through bind's checks and every public field is non-null.
   */
  private ActivityLocalBackupBinding(@NonNull LinearLayout rootView,
      @NonNull ActionDescriptionCellView cardExportCrossPlatformBackup,
      @NonNull ActionDescriptionCellView cardImportLocalBackup,
      @NonNull ProgressBar progressBarImportedBackups, @NonNull RecyclerView rvImportedBackups,
      @NonNull WardrobeToolbar toolbar, @NonNull TextView tvBackupCount,
      @NonNull TextView tvEmptyBackups) {
    this.rootView = rootView;
    this.cardExportCrossPlatformBackup = cardExportCrossPlatformBackup;
    this.cardImportLocalBackup = cardImportLocalBackup;
    this.progressBarImportedBackups = progressBarImportedBackups;
    this.rvImportedBackups = rvImportedBackups;
    this.toolbar = toolbar;
    this.tvBackupCount = tvBackupCount;
    this.tvEmptyBackups = tvEmptyBackups;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLocalBackupBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the XML root's layout attributes are not turned into
    // LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLocalBackupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so the returned View is the layout's own root, which bind
    // expects. Attaching, when asked for, happens on the next lines.
    View root = inflater.inflate(R.layout.activity_local_backup, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if parent is null while attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLocalBackupBinding bind(@NonNull View rootView) {
    // Tracks the id of the current lookup, so the error path can name the one that failed.
    int id;
    missingId: {
      id = R.id.card_export_cross_platform_backup;
      // The result is cast to the custom cell type on assignment, so a different view class under
      // this id throws ClassCastException rather than breaking out.
      ActionDescriptionCellView cardExportCrossPlatformBackup = ViewBindings.findChildViewById(rootView, id);
      if (cardExportCrossPlatformBackup == null) {
        break missingId;
      }

      id = R.id.card_import_local_backup;
      ActionDescriptionCellView cardImportLocalBackup = ViewBindings.findChildViewById(rootView, id);
      if (cardImportLocalBackup == null) {
        break missingId;
      }

      id = R.id.progress_bar_imported_backups;
      ProgressBar progressBarImportedBackups = ViewBindings.findChildViewById(rootView, id);
      if (progressBarImportedBackups == null) {
        break missingId;
      }

      id = R.id.rv_imported_backups;
      RecyclerView rvImportedBackups = ViewBindings.findChildViewById(rootView, id);
      if (rvImportedBackups == null) {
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

      id = R.id.tv_empty_backups;
      TextView tvEmptyBackups = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyBackups == null) {
        break missingId;
      }

      // Requires a LinearLayout root. The cast happens only after all seven children were found.
      return new ActivityLocalBackupBinding((LinearLayout) rootView, cardExportCrossPlatformBackup,
          cardImportLocalBackup, progressBarImportedBackups, rvImportedBackups, toolbar,
          tvBackupCount, tvEmptyBackups);
    }
    // Resolves the failed id to its resource name for the message. This path is reached only by a
    // break above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
