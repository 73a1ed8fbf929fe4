/*
 * Binds the popup_bottom_action_sheet layout, whose root must be a LinearLayout, to four typed
 * child views. inflate builds the tree and passes its root to bind. bind looks up each id in order
 * and constructs the binding only when all four are present; otherwise it throws with the name of
 * the first missing id.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

public final class PopupBottomActionSheetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as plain View, so any view class is accepted under R.id.bottom_safe_area.
   */
  @NonNull
  public final View bottomSafeArea;

  /**
   * The binding only stores this RecyclerView and sets no adapter or layout manager on it.
   */
  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvTitle;

  private PopupBottomActionSheetBinding(@NonNull LinearLayout rootView,
      @NonNull View bottomSafeArea, @NonNull RecyclerView recyclerView, @NonNull TextView tvCancel,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.bottomSafeArea = bottomSafeArea;
    this.recyclerView = recyclerView;
    this.tvCancel = tvCancel;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupBottomActionSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupBottomActionSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so bind receives the LinearLayout root rather than parent.
    View root = inflater.inflate(R.layout.popup_bottom_action_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupBottomActionSheetBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Lookups run in the order bottom_safe_area, recycler_view, tv_cancel, tv_title. If tv_cancel
    // and tv_title are both absent, id is left at tv_cancel and the message names it.
    missingId: {
      id = R.id.bottom_safe_area;
      View bottomSafeArea = ViewBindings.findChildViewById(rootView, id);
      if (bottomSafeArea == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new PopupBottomActionSheetBinding((LinearLayout) rootView, bottomSafeArea, recyclerView,
          tvCancel, tvTitle);
    }
    // getResourceName turns the id held at the break into its package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
