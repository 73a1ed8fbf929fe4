/*
 * Binds the views of the activity_backup_center layout: three ActionDescriptionCellView cards and
 * the toolbar. inflate builds the layout without attaching it, adds it to the parent on request,
 * and passes the root to bind. bind looks up card_cloud_backup, card_local_backup,
 * card_official_cloud_backup and toolbar in that order. It throws a NullPointerException naming
 * the first absent id; otherwise it wraps the root, cast to LinearLayout, together with all four
 * views.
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

import com.torlenor.wardrobe.R;
import com.torlenor.wardrobe.ui.common.widgets.ActionDescriptionCellView;
import com.torlenor.wardrobe.ui.common.widgets.WardrobeToolbar;

public final class ActivityBackupCenterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ActionDescriptionCellView cardCloudBackup;

  @NonNull
  public final ActionDescriptionCellView cardLocalBackup;

  @NonNull
  public final ActionDescriptionCellView cardOfficialCloudBackup;

  @NonNull
  public final WardrobeToolbar toolbar;

  private ActivityBackupCenterBinding(@NonNull LinearLayout rootView,
      @NonNull ActionDescriptionCellView cardCloudBackup,
      @NonNull ActionDescriptionCellView cardLocalBackup,
      @NonNull ActionDescriptionCellView cardOfficialCloudBackup,
      @NonNull WardrobeToolbar toolbar) {
    this.rootView = rootView;
    this.cardCloudBackup = cardCloudBackup;
    this.cardLocalBackup = cardLocalBackup;
    this.cardOfficialCloudBackup = cardOfficialCloudBackup;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBackupCenterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBackupCenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters; attaching happens in the next step, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_backup_center, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBackupCenterBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // The three cards share one type, so only the id tells them apart; bind checks that each id
    // exists, not which card it names.
    missingId: {
      id = R.id.card_cloud_backup;
      ActionDescriptionCellView cardCloudBackup = ViewBindings.findChildViewById(rootView, id);
      if (cardCloudBackup == null) {
        break missingId;
      }

      id = R.id.card_local_backup;
      ActionDescriptionCellView cardLocalBackup = ViewBindings.findChildViewById(rootView, id);
      if (cardLocalBackup == null) {
        break missingId;
      }

      id = R.id.card_official_cloud_backup;
      ActionDescriptionCellView cardOfficialCloudBackup = ViewBindings.findChildViewById(rootView, id);
      if (cardOfficialCloudBackup == null) {
        break missingId;
      }

      id = R.id.toolbar;
      WardrobeToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only after all four views exist, so no field of the binding is null.
      return new ActivityBackupCenterBinding((LinearLayout) rootView, cardCloudBackup,
          cardLocalBackup, cardOfficialCloudBackup, toolbar);
    }
    // Example: if card_local_backup is absent, card_cloud_backup passes first, id becomes
    // R.id.card_local_backup, and the third card is never looked up; the message names
    // card_local_backup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
