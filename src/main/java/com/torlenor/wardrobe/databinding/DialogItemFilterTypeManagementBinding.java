/*
 * Holds typed references to six views of the dialog_item_filter_type_management layout: an
 * ImageView, a ConstraintLayout, a RecyclerView and three TextViews. The LinearLayout root comes
 * from inflate, or from a caller that inflated the layout itself, and is passed to bind. bind
 * checks each view in a fixed sequence and builds the holder only when all six are present. A
 * missing view makes bind throw with that view's resource name.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

public final class DialogItemFilterTypeManagementBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final ConstraintLayout headerContainer;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView tvFooterDescription;

  @NonNull
  public final TextView tvReset;

  @NonNull
  public final TextView tvTitle;

  private DialogItemFilterTypeManagementBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView btnBack, @NonNull ConstraintLayout headerContainer,
      @NonNull RecyclerView recyclerView, @NonNull TextView tvFooterDescription,
      @NonNull TextView tvReset, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.headerContainer = headerContainer;
    this.recyclerView = recyclerView;
    this.tvFooterDescription = tvFooterDescription;
    this.tvReset = tvReset;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogItemFilterTypeManagementBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root has no container-derived layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogItemFilterTypeManagementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches the root itself. parent only supplies layout params, and the add is
    // left to the explicit check below.
    View root = inflater.inflate(R.layout.dialog_item_filter_type_management, parent, false);
    if (attachToParent) {
      // addView is called on parent, so a true attachToParent needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogItemFilterTypeManagementBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the error names the first missing view.
    int id;
    // A break from any of the six lookups skips the rest and the return, then lands at the throw
    // with id set to the view that failed.
    missingId: {
      id = R.id.btn_back;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.header_container;
      ConstraintLayout headerContainer = ViewBindings.findChildViewById(rootView, id);
      if (headerContainer == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.tv_footer_description;
      TextView tvFooterDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvFooterDescription == null) {
        break missingId;
      }

      id = R.id.tv_reset;
      TextView tvReset = ViewBindings.findChildViewById(rootView, id);
      if (tvReset == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. The root must be a LinearLayout or the cast
      // throws ClassCastException.
      return new DialogItemFilterTypeManagementBinding((LinearLayout) rootView, btnBack,
          headerContainer, recyclerView, tvFooterDescription, tvReset, tvTitle);
    }
    // If recycler_view is absent, id is R.id.recycler_view at the break. tv_footer_description,
    // tv_reset and tv_title are never searched, and the message names recycler_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
