/*
 * Holds typed references to the required views of the fragment_wardrobe_search layout, so callers
 * avoid repeated id lookups. Both inflate overloads inflate the layout and pass its root to bind.
 * bind looks up seventeen child ids in a fixed order, then passes them to the private constructor
 * together with the root cast to LinearLayout. A null lookup ends bind with a NullPointerException
 * naming that resource, so no field of a returned binding is null.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;
import com.torlenor.wardrobe.ui.common.widgets.SegmentedControl;

public final class FragmentWardrobeSearchBinding implements ViewBinding {
  /**
   * The inflated layout root, exposed only through getRoot; it is the view bind received, cast to
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public view field is final and set once by the constructor, which runs only after every
   * lookup in bind succeeded.
   */
  @NonNull
  public final Button btnRetry;

  @NonNull
  public final AppCompatEditText etSearch;

  @NonNull
  public final ImageView ivClearSearch;

  @NonNull
  public final ImageView ivEmpty;

  @NonNull
  public final ImageView ivError;

  @NonNull
  public final ImageView ivSearch;

  @NonNull
  public final LinearLayout layoutEmpty;

  @NonNull
  public final LinearLayout layoutError;

  @NonNull
  public final LinearLayout layoutSearchContainer;

  @NonNull
  public final LinearLayout layoutTopContainer;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView rvItems;

  /**
   * Typed as the app's own SegmentedControl, so the view under segmented_control must be that
   * class or a subclass, or the assignment in bind throws a ClassCastException.
   */
  @NonNull
  public final SegmentedControl segmentedControl;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvEmptySubtitle;

  @NonNull
  public final TextView tvEmptyTitle;

  @NonNull
  public final TextView tvErrorMessage;

  /**
   * Private, so bind is the only way to build a binding; the constructor copies the references
   * without checking them.
   */
  private FragmentWardrobeSearchBinding(@NonNull LinearLayout rootView, @NonNull Button btnRetry,
      @NonNull AppCompatEditText etSearch, @NonNull ImageView ivClearSearch,
      @NonNull ImageView ivEmpty, @NonNull ImageView ivError, @NonNull ImageView ivSearch,
      @NonNull LinearLayout layoutEmpty, @NonNull LinearLayout layoutError,
      @NonNull LinearLayout layoutSearchContainer, @NonNull LinearLayout layoutTopContainer,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView rvItems,
      @NonNull SegmentedControl segmentedControl, @NonNull TextView tvCancel,
      @NonNull TextView tvEmptySubtitle, @NonNull TextView tvEmptyTitle,
      @NonNull TextView tvErrorMessage) {
    this.rootView = rootView;
    this.btnRetry = btnRetry;
    this.etSearch = etSearch;
    this.ivClearSearch = ivClearSearch;
    this.ivEmpty = ivEmpty;
    this.ivError = ivError;
    this.ivSearch = ivSearch;
    this.layoutEmpty = layoutEmpty;
    this.layoutError = layoutError;
    this.layoutSearchContainer = layoutSearchContainer;
    this.layoutTopContainer = layoutTopContainer;
    this.progressBar = progressBar;
    this.rvItems = rvItems;
    this.segmentedControl = segmentedControl;
    this.tvCancel = tvCancel;
    this.tvEmptySubtitle = tvEmptySubtitle;
    this.tvEmptyTitle = tvEmptyTitle;
    this.tvErrorMessage = tvErrorMessage;
  }

  /**
   * Returns the narrower LinearLayout type allowed by ViewBinding, matching the cast bind applies
   * to the root.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the layout's root-level layout_ attributes have no parent to build layout
   * params from, and nothing is attached.
   */
  @NonNull
  public static FragmentWardrobeSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWardrobeSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build parent-typed layout params
    // for the root, while the addView below does the attaching, so the returned view is the layout
    // root and not the parent.
    View root = inflater.inflate(R.layout.fragment_wardrobe_search, parent, false);
    // attachToParent true requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWardrobeSearchBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // id is set before each lookup so that after a break it still holds the id that failed; the
      // check order decides which id is reported, e.g. with btn_retry and tv_cancel both absent
      // the message names btn_retry.
      id = R.id.btn_retry;
      Button btnRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnRetry == null) {
        break missingId;
      }

      id = R.id.et_search;
      AppCompatEditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.iv_clear_search;
      ImageView ivClearSearch = ViewBindings.findChildViewById(rootView, id);
      if (ivClearSearch == null) {
        break missingId;
      }

      id = R.id.iv_empty;
      ImageView ivEmpty = ViewBindings.findChildViewById(rootView, id);
      if (ivEmpty == null) {
        break missingId;
      }

      id = R.id.iv_error;
      ImageView ivError = ViewBindings.findChildViewById(rootView, id);
      if (ivError == null) {
        break missingId;
      }

      id = R.id.iv_search;
      ImageView ivSearch = ViewBindings.findChildViewById(rootView, id);
      if (ivSearch == null) {
        break missingId;
      }

      id = R.id.layout_empty;
      LinearLayout layoutEmpty = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmpty == null) {
        break missingId;
      }

      id = R.id.layout_error;
      LinearLayout layoutError = ViewBindings.findChildViewById(rootView, id);
      if (layoutError == null) {
        break missingId;
      }

      id = R.id.layout_search_container;
      LinearLayout layoutSearchContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutSearchContainer == null) {
        break missingId;
      }

      id = R.id.layout_top_container;
      LinearLayout layoutTopContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutTopContainer == null) {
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

      id = R.id.segmented_control;
      SegmentedControl segmentedControl = ViewBindings.findChildViewById(rootView, id);
      if (segmentedControl == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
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

      id = R.id.tv_error_message;
      TextView tvErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorMessage == null) {
        break missingId;
      }

      return new FragmentWardrobeSearchBinding((LinearLayout) rootView, btnRetry, etSearch,
          ivClearSearch, ivEmpty, ivError, ivSearch, layoutEmpty, layoutError,
          layoutSearchContainer, layoutTopContainer, progressBar, rvItems, segmentedControl,
          tvCancel, tvEmptySubtitle, tvEmptyTitle, tvErrorMessage);
    }
    // Converts the failed integer id into its full resource name in the form package:type/entry,
    // so the message names the view and not a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
