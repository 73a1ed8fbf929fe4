/*
 * Gives typed access to five views of the dialog_inspiration_collection_picker layout: a
 * RecyclerView, a LinearLayout, an ImageView and two TextViews. inflate builds the LinearLayout
 * root from that layout and hands it to bind. bind resolves each child in turn and returns the
 * holder only when all five are found. Otherwise it throws with the resource name of the first one
 * missing.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

public final class DialogInspirationCollectionPickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivEmptyIcon;

  @NonNull
  public final LinearLayout layoutEmptyState;

  @NonNull
  public final RecyclerView rvCollections;

  @NonNull
  public final TextView tvEmptyMessage;

  @NonNull
  public final TextView tvEmptyTitle;

  private DialogInspirationCollectionPickerBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivEmptyIcon, @NonNull LinearLayout layoutEmptyState,
      @NonNull RecyclerView rvCollections, @NonNull TextView tvEmptyMessage,
      @NonNull TextView tvEmptyTitle) {
    this.rootView = rootView;
    this.ivEmptyIcon = ivEmptyIcon;
    this.layoutEmptyState = layoutEmptyState;
    this.rvCollections = rvCollections;
    this.tvEmptyMessage = tvEmptyMessage;
    this.tvEmptyTitle = tvEmptyTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogInspirationCollectionPickerBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means no layout params come from a container, and the root is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogInspirationCollectionPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here. The attach happens only through the addView below, so the
    // root is added at most once.
    View root = inflater.inflate(R.layout.dialog_inspiration_collection_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogInspirationCollectionPickerBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the error names the first missing view.
    int id;
    // A break from any lookup below jumps past the return to the throw. id keeps the value of the
    // lookup that failed.
    missingId: {
      id = R.id.iv_empty_icon;
      ImageView ivEmptyIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivEmptyIcon == null) {
        break missingId;
      }

      id = R.id.layout_empty_state;
      LinearLayout layoutEmptyState = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmptyState == null) {
        break missingId;
      }

      id = R.id.rv_collections;
      RecyclerView rvCollections = ViewBindings.findChildViewById(rootView, id);
      if (rvCollections == null) {
        break missingId;
      }

      id = R.id.tv_empty_message;
      TextView tvEmptyMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyMessage == null) {
        break missingId;
      }

      id = R.id.tv_empty_title;
      TextView tvEmptyTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyTitle == null) {
        break missingId;
      }

      // All five views are non-null at this point. The cast requires the layout's root to be a
      // LinearLayout.
      return new DialogInspirationCollectionPickerBinding((LinearLayout) rootView, ivEmptyIcon,
          layoutEmptyState, rvCollections, tvEmptyMessage, tvEmptyTitle);
    }
    // If rv_collections is absent, id is R.id.rv_collections when the break fires. The two
    // TextView lookups never run, and the message names rv_collections.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
