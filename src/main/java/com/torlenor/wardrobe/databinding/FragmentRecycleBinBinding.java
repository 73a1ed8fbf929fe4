/*
 * Holds typed references to every view in the recycle bin screen layout. These are the toolbar,
 * the list, a progress bar, an empty-state block with its two texts, and a bottom bar with delete,
 * restore and secondary-action entries. inflate creates the view tree and forwards its root to
 * bind. bind resolves all twelve child IDs in a fixed order and builds the binding only when each
 * one is found; otherwise it throws. getRoot returns the ConstraintLayout root that the caller
 * places on screen. Since each field is final and non-null once built, callers can use them
 * without checks.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public final class FragmentRecycleBinBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout bottomToolbar;

  @NonNull
  public final ImageView ivSecondaryAction;

  @NonNull
  public final LinearLayout layoutEmpty;

  @NonNull
  public final LinearLayout llDelete;

  @NonNull
  public final LinearLayout llRestore;

  @NonNull
  public final LinearLayout llSecondaryAction;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView rvItems;

  @NonNull
  public final WardrobeToolbar toolbar;

  @NonNull
  public final TextView tvEmptySubtitle;

  @NonNull
  public final TextView tvEmptyTitle;

  @NonNull
  public final TextView tvSecondaryAction;

  /**
   * Private, and called only from bind after all twelve lookups returned a view, which is what
   * keeps every field non-null.
   */
  private FragmentRecycleBinBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout bottomToolbar, @NonNull ImageView ivSecondaryAction,
      @NonNull LinearLayout layoutEmpty, @NonNull LinearLayout llDelete,
      @NonNull LinearLayout llRestore, @NonNull LinearLayout llSecondaryAction,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView rvItems,
      @NonNull WardrobeToolbar toolbar, @NonNull TextView tvEmptySubtitle,
      @NonNull TextView tvEmptyTitle, @NonNull TextView tvSecondaryAction) {
    this.rootView = rootView;
    this.bottomToolbar = bottomToolbar;
    this.ivSecondaryAction = ivSecondaryAction;
    this.layoutEmpty = layoutEmpty;
    this.llDelete = llDelete;
    this.llRestore = llRestore;
    this.llSecondaryAction = llSecondaryAction;
    this.progressBar = progressBar;
    this.rvItems = rvItems;
    this.toolbar = toolbar;
    this.tvEmptySubtitle = tvEmptySubtitle;
    this.tvEmptyTitle = tvEmptyTitle;
    this.tvSecondaryAction = tvSecondaryAction;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRecycleBinBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given here, so the inflater has no container from which to build layout params
    // for the root, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRecycleBinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is always false, so the inflater never attaches the view. The manual
    // addView below is the only attach path, and it throws if attachToParent is true with a null
    // parent.
    View root = inflater.inflate(R.layout.fragment_recycle_bin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRecycleBinBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run from bottom_toolbar through tv_secondary_action, and id is reassigned before
    // each one. If both ll_delete and tv_empty_title are absent, the break happens at ll_delete
    // because it is checked earlier, and the message names it alone.
    missingId: {
      id = R.id.bottom_toolbar;
      LinearLayout bottomToolbar = ViewBindings.findChildViewById(rootView, id);
      if (bottomToolbar == null) {
        break missingId;
      }

      id = R.id.iv_secondary_action;
      ImageView ivSecondaryAction = ViewBindings.findChildViewById(rootView, id);
      if (ivSecondaryAction == null) {
        break missingId;
      }

      id = R.id.layout_empty;
      LinearLayout layoutEmpty = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmpty == null) {
        break missingId;
      }

      id = R.id.ll_delete;
      LinearLayout llDelete = ViewBindings.findChildViewById(rootView, id);
      if (llDelete == null) {
        break missingId;
      }

      id = R.id.ll_restore;
      LinearLayout llRestore = ViewBindings.findChildViewById(rootView, id);
      if (llRestore == null) {
        break missingId;
      }

      id = R.id.ll_secondary_action;
      LinearLayout llSecondaryAction = ViewBindings.findChildViewById(rootView, id);
      if (llSecondaryAction == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rv_items;
      RecyclerView rvItems = ViewBindings.findChildViewById(rootView, id);
      if (rvItems == null) {
        break missingId;
      }

      id = R.id.toolbar;
      WardrobeToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_empty_subtitle;
      TextView tvEmptySubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptySubtitle == null) {
        break missingId;
      }

      id = R.id.tv_empty_title;
      TextView tvEmptyTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyTitle == null) {
        break missingId;
      }

      id = R.id.tv_secondary_action;
      TextView tvSecondaryAction = ViewBindings.findChildViewById(rootView, id);
      if (tvSecondaryAction == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout. A root of another type throws
      // ClassCastException rather than the missing-view exception.
      return new FragmentRecycleBinBinding((ConstraintLayout) rootView, bottomToolbar,
          ivSecondaryAction, layoutEmpty, llDelete, llRestore, llSecondaryAction, progressBar,
          rvItems, toolbar, tvEmptySubtitle, tvEmptyTitle, tvSecondaryAction);
    }
    // Runs only after a break. id then holds the first ID whose lookup returned null, and
    // getResourceName turns it into a readable resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
