/*
 * Inflates the item_backup_history layout, or wraps a view that is already inflated, and exposes
 * its required child views as final fields. Both inflate overloads end in bind, which looks up
 * each child by ID in a fixed order. bind either builds the binding or throws, naming the first ID
 * it could not find. An instance holds nothing beyond these view references, so it can be created
 * once per inflated item and kept with it.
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

public final class ItemBackupHistoryBinding implements ViewBinding {
  /**
   * The root is not looked up: bind casts the passed view itself to ConstraintLayout, and getRoot
   * returns this same object.
   */
  @NonNull
  private final ConstraintLayout rootView;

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
   * Typed as a plain View, so a child of any view class with this ID passes the lookup.
   */
  @NonNull
  public final View viewDivider;

  private ItemBackupHistoryBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView btnMore,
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
  public static ItemBackupHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, LayoutInflater ignores the root's layout_ attributes. Use the
    // three-argument form when the item goes into a container whose LayoutParams matter.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBackupHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is always false, so the parent only supplies LayoutParams and the
    // inflated item root is returned rather than the parent. Attaching is done explicitly below.
    View root = inflater.inflate(R.layout.item_backup_history, parent, false);
    if (attachToParent) {
      // A call with attachToParent true and a null parent fails here, so callers must supply a
      // parent when they ask to attach.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBackupHistoryBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup breaks out of this labelled block while id still holds the ID that was
    // searched for. A successful run returns from inside the block and never reaches the throw.
    missingId: {
      id = R.id.btn_more;
      ImageView btnMore = ViewBindings.findChildViewById(rootView, id);
      if (btnMore == null) {
        break missingId;
      }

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

      // Throws ClassCastException if the layout's root is not a ConstraintLayout.
      return new ItemBackupHistoryBinding((ConstraintLayout) rootView, btnMore, llTimeSize,
          tvBackupInfo, tvBackupName, tvBackupSize, tvBackupTime, viewDivider);
    }
    // getResourceName turns the numeric ID into its package:type/name form for the message. An ID
    // with no name makes it throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
