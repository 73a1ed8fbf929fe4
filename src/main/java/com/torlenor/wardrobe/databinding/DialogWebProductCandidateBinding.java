/*
 * Inflates the dialog_web_product_candidate layout and binds typed references to six views under
 * its root LinearLayout. The inflate overloads end in bind, which checks the views in a fixed
 * order and throws on the first one absent, so a returned binding has every field set.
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

public final class DialogWebProductCandidateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout actionBar;

  /**
   * Typed as a TextView, not a Button, so only TextView and View methods are available through
   * this field.
   */
  @NonNull
  public final TextView btnStartImport;

  @NonNull
  public final RecyclerView candidateList;

  @NonNull
  public final LinearLayout progressContainer;

  @NonNull
  public final TextView progressText;

  @NonNull
  public final TextView selectedCount;

  /**
   * Private; bind is the only caller and has checked each argument before this runs.
   */
  private DialogWebProductCandidateBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout actionBar, @NonNull TextView btnStartImport,
      @NonNull RecyclerView candidateList, @NonNull LinearLayout progressContainer,
      @NonNull TextView progressText, @NonNull TextView selectedCount) {
    this.rootView = rootView;
    this.actionBar = actionBar;
    this.btnStartImport = btnStartImport;
    this.candidateList = candidateList;
    this.progressContainer = progressContainer;
    this.progressText = progressText;
    this.selectedCount = selectedCount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogWebProductCandidateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogWebProductCandidateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params; attachment happens below so the
    // returned view is the inflated root.
    View root = inflater.inflate(R.layout.dialog_web_product_candidate, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogWebProductCandidateBinding bind(@NonNull View rootView) {
    // id always holds the last looked-up view, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.action_bar;
      LinearLayout actionBar = ViewBindings.findChildViewById(rootView, id);
      if (actionBar == null) {
        break missingId;
      }

      id = R.id.btn_start_import;
      TextView btnStartImport = ViewBindings.findChildViewById(rootView, id);
      if (btnStartImport == null) {
        break missingId;
      }

      id = R.id.candidate_list;
      RecyclerView candidateList = ViewBindings.findChildViewById(rootView, id);
      if (candidateList == null) {
        break missingId;
      }

      id = R.id.progress_container;
      LinearLayout progressContainer = ViewBindings.findChildViewById(rootView, id);
      if (progressContainer == null) {
        break missingId;
      }

      id = R.id.progress_text;
      TextView progressText = ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
        break missingId;
      }

      id = R.id.selected_count;
      TextView selectedCount = ViewBindings.findChildViewById(rootView, id);
      if (selectedCount == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; another root type throws ClassCastException after
      // all six lookups have passed.
      return new DialogWebProductCandidateBinding((LinearLayout) rootView, actionBar, btnStartImport,
          candidateList, progressContainer, progressText, selectedCount);
    }
    // id names the first missing view in lookup order, e.g. candidate_list when it and
    // selected_count are both absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
