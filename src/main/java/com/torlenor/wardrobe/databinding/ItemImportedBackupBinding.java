/*
 * Binds the item_imported_backup layout, which has a ConstraintLayout root. inflate builds the
 * layout and forwards its root to bind. bind finds seven descendants by ID in a fixed order and
 * stores them in final fields: a "more" image, a LinearLayout for time and size, four TextViews
 * and a divider. A missing descendant stops the process with an exception naming the first ID not
 * found.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

public final class ItemImportedBackupBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as ImageView, so callers can use only ImageView members on it, not Button-specific ones.
   */
  @NonNull
  public final ImageView btnMore;

  @NonNull
  public final LinearLayout llTimeSize;

  @NonNull
  public final TextView tvBackupInfo;

  @NonNull
  public final TextView tvBackupName;

  @NonNull
  public final TextView tvBackupSize;

  @NonNull
  public final TextView tvBackupTime;

  /**
   * Typed as plain View, so any view class placed at this ID satisfies the lookup.
   */
  @NonNull
  public final View viewDivider;

  /**
   * Private, so instances exist only after bind has found all seven views.
   */
  private ItemImportedBackupBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView btnMore,
      @NonNull LinearLayout llTimeSize, @NonNull TextView tvBackupInfo,
      @NonNull TextView tvBackupName, @NonNull TextView tvBackupSize,
      @NonNull TextView tvBackupTime, @NonNull View viewDivider) {
    this.rootView = rootView;
    this.btnMore = btnMore;
    this.llTimeSize = llTimeSize;
    this.tvBackupInfo = tvBackupInfo;
    this.tvBackupName = tvBackupName;
    this.tvBackupSize = tvBackupSize;
    this.tvBackupTime = tvBackupTime;
    this.viewDivider = viewDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemImportedBackupBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the inflated root has no parent layout params and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemImportedBackupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while not attaching gives the root layout params from parent, and the
    // inflater returns the ConstraintLayout itself.
    View root = inflater.inflate(R.layout.item_imported_backup, parent, false);
    if (attachToParent) {
      // Calling with attachToParent true and a null parent throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemImportedBackupBinding bind(@NonNull View rootView) {
    // id stays in scope after the labelled block, so the failure branch can report which lookup
    // broke out.
    int id;
    missingId: {
      id = R.id.btn_more;
      ImageView btnMore = ViewBindings.findChildViewById(rootView, id);
      if (btnMore == null) {
        break missingId;
      }

      // Unlike the ImageView lookup above, this one needs the view to be a LinearLayout. A view of
      // another class at this ID fails with ClassCastException rather than the missing-ID
      // exception.
      id = R.id.ll_time_size;
      LinearLayout llTimeSize = ViewBindings.findChildViewById(rootView, id);
      if (llTimeSize == null) {
        break missingId;
      }

      id = R.id.tv_backup_info;
      TextView tvBackupInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvBackupInfo == null) {
        break missingId;
      }

      id = R.id.tv_backup_name;
      TextView tvBackupName = ViewBindings.findChildViewById(rootView, id);
      if (tvBackupName == null) {
        break missingId;
      }

      id = R.id.tv_backup_size;
      TextView tvBackupSize = ViewBindings.findChildViewById(rootView, id);
      if (tvBackupSize == null) {
        break missingId;
      }

      id = R.id.tv_backup_time;
      TextView tvBackupTime = ViewBindings.findChildViewById(rootView, id);
      if (tvBackupTime == null) {
        break missingId;
      }

      id = R.id.view_divider;
      View viewDivider = ViewBindings.findChildViewById(rootView, id);
      if (viewDivider == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after every child has been found. A root of
      // another class throws ClassCastException here.
      return new ItemImportedBackupBinding((ConstraintLayout) rootView, btnMore, llTimeSize,
          tvBackupInfo, tvBackupName, tvBackupSize, tvBackupTime, viewDivider);
    }
    // The message contains the resource name of the first ID not found; later IDs are never
    // checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
