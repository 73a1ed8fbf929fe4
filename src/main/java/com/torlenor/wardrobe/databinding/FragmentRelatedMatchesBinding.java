/*
 * Binds the related matches layout to typed fields for the match list, toolbar, progress bar,
 * empty block, and error block with its retry button. inflate turns the layout into views and
 * passes the root to bind. bind resolves the eight child IDs in order and builds the binding only
 * when all are present; otherwise it throws on the first gap. Callers show getRoot and use the
 * final fields directly.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;
import com.torlenor.wardrobe.ui.common.widgets.WardrobeToolbar;

public final class FragmentRelatedMatchesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnRetry;

  @NonNull
  public final LinearLayout layoutEmpty;

  @NonNull
  public final LinearLayout layoutError;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView rvMatches;

  @NonNull
  public final WardrobeToolbar toolbar;

  @NonNull
  public final TextView tvEmptyMessage;

  @NonNull
  public final TextView tvErrorMessage;

  /**
   * Private and called only from bind once every lookup returned a view, so no field can be null.
   */
  private FragmentRelatedMatchesBinding(@NonNull LinearLayout rootView, @NonNull Button btnRetry,
      @NonNull LinearLayout layoutEmpty, @NonNull LinearLayout layoutError,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView rvMatches,
      @NonNull WardrobeToolbar toolbar, @NonNull TextView tvEmptyMessage,
      @NonNull TextView tvErrorMessage) {
    this.rootView = rootView;
    this.btnRetry = btnRetry;
    this.layoutEmpty = layoutEmpty;
    this.layoutError = layoutError;
    this.progressBar = progressBar;
    this.rvMatches = rvMatches;
    this.toolbar = toolbar;
    this.tvEmptyMessage = tvEmptyMessage;
    this.tvErrorMessage = tvErrorMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRelatedMatchesBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so no container provides layout params for the root and it is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRelatedMatchesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is never attached by the inflater itself. If attachToParent is true, addView is
    // called on parent, which must therefore be non-null.
    View root = inflater.inflate(R.layout.fragment_related_matches, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRelatedMatchesBinding bind(@NonNull View rootView) {
    int id;
    // Each ID is written to id before its lookup, so a break carries the missing ID out of the
    // block. If rv_matches and tv_error_message were both missing, id would stop at
    // R.id.rv_matches, since that lookup runs first.
    missingId: {
      id = R.id.btn_retry;
      Button btnRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnRetry == null) {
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

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rv_matches;
      RecyclerView rvMatches = ViewBindings.findChildViewById(rootView, id);
      if (rvMatches == null) {
        break missingId;
      }

      id = R.id.toolbar;
      WardrobeToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_empty_message;
      TextView tvEmptyMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyMessage == null) {
        break missingId;
      }

      id = R.id.tv_error_message;
      TextView tvErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorMessage == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout. Any other type fails with
      // ClassCastException, not with the missing-view exception.
      return new FragmentRelatedMatchesBinding((LinearLayout) rootView, btnRetry, layoutEmpty,
          layoutError, progressBar, rvMatches, toolbar, tvEmptyMessage, tvErrorMessage);
    }
    // Reached only through a break; getResourceName turns the saved ID into a readable resource
    // name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
