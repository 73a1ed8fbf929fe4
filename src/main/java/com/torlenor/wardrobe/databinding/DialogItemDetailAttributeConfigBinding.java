/*
 * Binds fourteen views of the dialog_item_detail_attribute_config layout to final fields on a
 * holder whose root is a LinearLayout. The views include an ImageView, a NestedScrollView, a
 * ConstraintLayout, a RecyclerView, a SwitchCompat, a nested LinearLayout and eight TextViews.
 * inflate creates the root and passes it to bind. bind looks up each view in a fixed sequence and
 * returns the holder only if none is absent. Otherwise it throws and names the first absent id.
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
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

public final class DialogItemDetailAttributeConfigBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final NestedScrollView contentScroll;

  @NonNull
  public final ConstraintLayout headerContainer;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SwitchCompat switchSplitTagTypes;

  @NonNull
  public final LinearLayout tagDisplayContainer;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvDone;

  @NonNull
  public final TextView tvFooterDescription;

  @NonNull
  public final TextView tvReset;

  @NonNull
  public final TextView tvSplitTagTypes;

  @NonNull
  public final TextView tvTagDisplayFooter;

  @NonNull
  public final TextView tvTagDisplayHeader;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, so every holder passes through bind's checks first. Each argument has already been
   * confirmed non-null.
   */
  private DialogItemDetailAttributeConfigBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView btnBack, @NonNull NestedScrollView contentScroll,
      @NonNull ConstraintLayout headerContainer, @NonNull RecyclerView recyclerView,
      @NonNull SwitchCompat switchSplitTagTypes, @NonNull LinearLayout tagDisplayContainer,
      @NonNull TextView tvDescription, @NonNull TextView tvDone,
      @NonNull TextView tvFooterDescription, @NonNull TextView tvReset,
      @NonNull TextView tvSplitTagTypes, @NonNull TextView tvTagDisplayFooter,
      @NonNull TextView tvTagDisplayHeader, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.contentScroll = contentScroll;
    this.headerContainer = headerContainer;
    this.recyclerView = recyclerView;
    this.switchSplitTagTypes = switchSplitTagTypes;
    this.tagDisplayContainer = tagDisplayContainer;
    this.tvDescription = tvDescription;
    this.tvDone = tvDone;
    this.tvFooterDescription = tvFooterDescription;
    this.tvReset = tvReset;
    this.tvSplitTagTypes = tvSplitTagTypes;
    this.tvTagDisplayFooter = tvTagDisplayFooter;
    this.tvTagDisplayHeader = tvTagDisplayHeader;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogItemDetailAttributeConfigBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and attach off, so the caller gets a detached root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogItemDetailAttributeConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params during inflation. Attaching is left to the check
    // below so it happens at most once.
    View root = inflater.inflate(R.layout.dialog_item_detail_attribute_config, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent, since addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogItemDetailAttributeConfigBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the error names the first missing view.
    int id;
    // Every failed lookup breaks out of this block, skipping later lookups and the return. Control
    // then reaches the throw with id unchanged.
    missingId: {
      // btn_back, header_container, recycler_view, tv_footer_description, tv_reset and tv_title
      // are also ids in other layouts. The search starts from rootView, so each match comes from
      // this dialog's tree.
      id = R.id.btn_back;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.content_scroll;
      NestedScrollView contentScroll = ViewBindings.findChildViewById(rootView, id);
      if (contentScroll == null) {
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

      id = R.id.switch_split_tag_types;
      SwitchCompat switchSplitTagTypes = ViewBindings.findChildViewById(rootView, id);
      if (switchSplitTagTypes == null) {
        break missingId;
      }

      id = R.id.tag_display_container;
      LinearLayout tagDisplayContainer = ViewBindings.findChildViewById(rootView, id);
      if (tagDisplayContainer == null) {
        break missingId;
      }

      id = R.id.tv_description;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tv_done;
      TextView tvDone = ViewBindings.findChildViewById(rootView, id);
      if (tvDone == null) {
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

      id = R.id.tv_split_tag_types;
      TextView tvSplitTagTypes = ViewBindings.findChildViewById(rootView, id);
      if (tvSplitTagTypes == null) {
        break missingId;
      }

      id = R.id.tv_tag_display_footer;
      TextView tvTagDisplayFooter = ViewBindings.findChildViewById(rootView, id);
      if (tvTagDisplayFooter == null) {
        break missingId;
      }

      id = R.id.tv_tag_display_header;
      TextView tvTagDisplayHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvTagDisplayHeader == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Runs only when all fourteen lookups found their view. The cast throws ClassCastException
      // if the root is not a LinearLayout.
      return new DialogItemDetailAttributeConfigBinding((LinearLayout) rootView, btnBack,
          contentScroll, headerContainer, recyclerView, switchSplitTagTypes, tagDisplayContainer,
          tvDescription, tvDone, tvFooterDescription, tvReset, tvSplitTagTypes, tvTagDisplayFooter,
          tvTagDisplayHeader, tvTitle);
    }
    // id is the lookup that failed. For example, if tv_done is absent, id equals R.id.tv_done, and
    // tv_footer_description through tv_title are never looked up. The message then ends with the
    // full resource name of tv_done.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is a NullPointerException carrying that resource name after the fixed prefix.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
