/*
 * Wraps the layout dialog_occasion_picker. inflate builds its view tree and hands the root to
 * bind, which finds an empty-state panel, a progress bar and a RecyclerView by id and stores them
 * in final fields. bind can also be called on its own for a tree inflated elsewhere. Once it is
 * built, a binding keeps the same views, so callers read its fields directly on either path.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

public final class DialogOccasionPickerBinding implements ViewBinding {
  /**
   * Kept private and returned only through getRoot, typed as the layout's top-level LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout layoutEmptyState;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView rvOccasions;

  private DialogOccasionPickerBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layoutEmptyState, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView rvOccasions) {
    this.rootView = rootView;
    this.layoutEmptyState = layoutEmptyState;
    this.progressBar = progressBar;
    this.rvOccasions = rvOccasions;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogOccasionPickerBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogOccasionPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attach set to false, so it only supplies layout params. Attaching
    // happens by hand below, so bind always receives the layout root and not the parent. A caller
    // passing true must also give a non-null parent.
    View root = inflater.inflate(R.layout.dialog_occasion_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogOccasionPickerBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id kept for the error message.
    int id;
    // Lookups run in field order: if both progress_bar and rv_occasions are absent, the error
    // names progress_bar.
    missingId: {
      id = R.id.layout_empty_state;
      LinearLayout layoutEmptyState = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmptyState == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rv_occasions;
      RecyclerView rvOccasions = ViewBindings.findChildViewById(rootView, id);
      if (rvOccasions == null) {
        break missingId;
      }

      // The cast requires the root itself to be a LinearLayout; any other view type fails here
      // with ClassCastException.
      return new DialogOccasionPickerBinding((LinearLayout) rootView, layoutEmptyState,
          progressBar, rvOccasions);
    }
    // Reached only through a break, when id holds the first lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
