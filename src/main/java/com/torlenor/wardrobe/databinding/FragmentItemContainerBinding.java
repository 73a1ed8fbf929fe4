/*
 * Holds typed references to the twenty views of the fragment_item_container layout, whose root is
 * a ConstraintLayout. The inflate overloads build the tree and hand its root to bind. bind looks
 * up each required view by id and stops at the first one that is absent; otherwise it passes all
 * of them to the private constructor. Each field is final and non-null once construction finishes,
 * so a binding stays tied to the single tree it was created from. The pager, the toolbar and the
 * loading container are all reached through the same instance.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.torlenor.wardrobe.R;
import com.torlenor.wardrobe.ui.common.widgets.WardrobeToolbar;

public final class FragmentItemContainerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout bottomToolbar;

  @NonNull
  public final TextView btnSmartInput;

  /**
   * Typed as plain View, so the lookup of R.id.divider accepts whatever widget class the layout
   * uses for it.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final ImageView ivCalendar;

  @NonNull
  public final ImageView ivCreateMatch;

  @NonNull
  public final ImageView ivDelete;

  @NonNull
  public final ImageView ivMoveCopy;

  /**
   * Each ll container is required on its own, apart from its matching iv and tv fields. bind
   * checks the container and its children as separate views, and any one of them missing fails the
   * whole bind.
   */
  @NonNull
  public final LinearLayout llCalendar;

  @NonNull
  public final LinearLayout llCreateMatch;

  @NonNull
  public final LinearLayout llDelete;

  @NonNull
  public final LinearLayout llMoveCopy;

  @NonNull
  public final FrameLayout loadingContainer;

  @NonNull
  public final WardrobeToolbar toolbar;

  @NonNull
  public final TextView tvCalendar;

  @NonNull
  public final TextView tvCreateMatch;

  @NonNull
  public final TextView tvDelete;

  @NonNull
  public final TextView tvItemStatusTip;

  @NonNull
  public final TextView tvLoadingText;

  @NonNull
  public final TextView tvMoveCopy;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * Private so that only bind creates instances, after it has confirmed that every view exists.
   */
  private FragmentItemContainerBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout bottomToolbar, @NonNull TextView btnSmartInput, @NonNull View divider,
      @NonNull ImageView ivCalendar, @NonNull ImageView ivCreateMatch,
      @NonNull ImageView ivDelete, @NonNull ImageView ivMoveCopy,
      @NonNull LinearLayout llCalendar, @NonNull LinearLayout llCreateMatch,
      @NonNull LinearLayout llDelete, @NonNull LinearLayout llMoveCopy,
      @NonNull FrameLayout loadingContainer, @NonNull WardrobeToolbar toolbar,
      @NonNull TextView tvCalendar, @NonNull TextView tvCreateMatch, @NonNull TextView tvDelete,
      @NonNull TextView tvItemStatusTip, @NonNull TextView tvLoadingText,
      @NonNull TextView tvMoveCopy, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.bottomToolbar = bottomToolbar;
    this.btnSmartInput = btnSmartInput;
    this.divider = divider;
    this.ivCalendar = ivCalendar;
    this.ivCreateMatch = ivCreateMatch;
    this.ivDelete = ivDelete;
    this.ivMoveCopy = ivMoveCopy;
    this.llCalendar = llCalendar;
    this.llCreateMatch = llCreateMatch;
    this.llDelete = llDelete;
    this.llMoveCopy = llMoveCopy;
    this.loadingContainer = loadingContainer;
    this.toolbar = toolbar;
    this.tvCalendar = tvCalendar;
    this.tvCreateMatch = tvCreateMatch;
    this.tvDelete = tvDelete;
    this.tvItemStatusTip = tvItemStatusTip;
    this.tvLoadingText = tvLoadingText;
    this.tvMoveCopy = tvMoveCopy;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentItemContainerBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's layout parameters from the XML are dropped; call the
    // three-argument form to keep them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentItemContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, so the returned view is the layout root itself.
    // Attaching inside the inflater would return the parent, which bind would then try to cast to
    // ConstraintLayout and search.
    View root = inflater.inflate(R.layout.fragment_item_container, parent, false);
    // parent must not be null when attachToParent is true, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentItemContainerBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // Twenty lookups run in the order of the fields, and the first null ends the block. For
    // example, if the first eleven succeed and loading_container is absent, id equals
    // R.id.loading_container when the block exits, and later views are never searched.
    missingId: {
      id = R.id.bottom_toolbar;
      // The assignment fixes the expected class for the generic lookup. A view of another class
      // under this id throws ClassCastException here instead of reaching the null check.
      LinearLayout bottomToolbar = ViewBindings.findChildViewById(rootView, id);
      if (bottomToolbar == null) {
        break missingId;
      }

      id = R.id.btn_smart_input;
      TextView btnSmartInput = ViewBindings.findChildViewById(rootView, id);
      if (btnSmartInput == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.iv_calendar;
      ImageView ivCalendar = ViewBindings.findChildViewById(rootView, id);
      if (ivCalendar == null) {
        break missingId;
      }

      id = R.id.iv_create_match;
      ImageView ivCreateMatch = ViewBindings.findChildViewById(rootView, id);
      if (ivCreateMatch == null) {
        break missingId;
      }

      id = R.id.iv_delete;
      ImageView ivDelete = ViewBindings.findChildViewById(rootView, id);
      if (ivDelete == null) {
        break missingId;
      }

      id = R.id.iv_move_copy;
      ImageView ivMoveCopy = ViewBindings.findChildViewById(rootView, id);
      if (ivMoveCopy == null) {
        break missingId;
      }

      id = R.id.ll_calendar;
      LinearLayout llCalendar = ViewBindings.findChildViewById(rootView, id);
      if (llCalendar == null) {
        break missingId;
      }

      id = R.id.ll_create_match;
      LinearLayout llCreateMatch = ViewBindings.findChildViewById(rootView, id);
      if (llCreateMatch == null) {
        break missingId;
      }

      id = R.id.ll_delete;
      LinearLayout llDelete = ViewBindings.findChildViewById(rootView, id);
      if (llDelete == null) {
        break missingId;
      }

      id = R.id.ll_move_copy;
      LinearLayout llMoveCopy = ViewBindings.findChildViewById(rootView, id);
      if (llMoveCopy == null) {
        break missingId;
      }

      id = R.id.loading_container;
      FrameLayout loadingContainer = ViewBindings.findChildViewById(rootView, id);
      if (loadingContainer == null) {
        break missingId;
      }

      // The search is limited to this root's tree, so other layouts that use the same toolbar id
      // do not affect which view is found.
      id = R.id.toolbar;
      WardrobeToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_calendar;
      TextView tvCalendar = ViewBindings.findChildViewById(rootView, id);
      if (tvCalendar == null) {
        break missingId;
      }

      id = R.id.tv_create_match;
      TextView tvCreateMatch = ViewBindings.findChildViewById(rootView, id);
      if (tvCreateMatch == null) {
        break missingId;
      }

      id = R.id.tv_delete;
      TextView tvDelete = ViewBindings.findChildViewById(rootView, id);
      if (tvDelete == null) {
        break missingId;
      }

      id = R.id.tv_item_status_tip;
      TextView tvItemStatusTip = ViewBindings.findChildViewById(rootView, id);
      if (tvItemStatusTip == null) {
        break missingId;
      }

      id = R.id.tv_loading_text;
      TextView tvLoadingText = ViewBindings.findChildViewById(rootView, id);
      if (tvLoadingText == null) {
        break missingId;
      }

      id = R.id.tv_move_copy;
      TextView tvMoveCopy = ViewBindings.findChildViewById(rootView, id);
      if (tvMoveCopy == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. The cast throws ClassCastException if the layout
      // root is not a ConstraintLayout.
      return new FragmentItemContainerBinding((ConstraintLayout) rootView, bottomToolbar,
          btnSmartInput, divider, ivCalendar, ivCreateMatch, ivDelete, ivMoveCopy, llCalendar,
          llCreateMatch, llDelete, llMoveCopy, loadingContainer, toolbar, tvCalendar, tvCreateMatch,
          tvDelete, tvItemStatusTip, tvLoadingText, tvMoveCopy, viewPager);
    }
    // The message carries the resource name rather than the raw integer, so the missing view can
    // be matched to its entry in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here rather than returning null keeps every public field of a returned binding
    // non-null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
