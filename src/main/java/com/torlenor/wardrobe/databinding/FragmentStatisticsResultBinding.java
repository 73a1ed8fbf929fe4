/*
 * Binds the fragment_statistics_result layout to an object that holds its LinearLayout root and
 * eight required views: a retry Button, two LinearLayout panels, a ProgressBar, a RecyclerView, a
 * WardrobeToolbar and two TextViews. inflate builds the tree and calls bind. bind looks up each id
 * in turn and either constructs the object with every field non-null or throws, naming the first
 * absent id.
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

public final class FragmentStatisticsResultBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Here btnRetry is a Button. Code that uses this binding must not assume the TextView type that
   * the same field name has in another binding.
   */
  @NonNull
  public final Button btnRetry;

  @NonNull
  public final LinearLayout layoutEmpty;

  @NonNull
  public final LinearLayout layoutError;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView rvItems;

  @NonNull
  public final WardrobeToolbar toolbar;

  @NonNull
  public final TextView tvEmptyMessage;

  @NonNull
  public final TextView tvErrorMessage;

  /**
   * The constructor is private and is reached only from bind. The arguments follow the
   * alphabetical field order, and the two TextView parameters sit next to each other, where a swap
   * would compile unnoticed.
   */
  private FragmentStatisticsResultBinding(@NonNull LinearLayout rootView, @NonNull Button btnRetry,
      @NonNull LinearLayout layoutEmpty, @NonNull LinearLayout layoutError,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView rvItems,
      @NonNull WardrobeToolbar toolbar, @NonNull TextView tvEmptyMessage,
      @NonNull TextView tvErrorMessage) {
    this.rootView = rootView;
    this.btnRetry = btnRetry;
    this.layoutEmpty = layoutEmpty;
    this.layoutError = layoutError;
    this.progressBar = progressBar;
    this.rvItems = rvItems;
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
  public static FragmentStatisticsResultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentStatisticsResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate always passes false to the inflater, so root is the layout's own LinearLayout. When
    // asked to attach, it adds that view to parent by hand, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_statistics_result, parent, false);
    if (attachToParent) {
      // The view is attached before bind, so if bind later throws for a missing id, the view stays
      // added to parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentStatisticsResultBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Any null lookup breaks out of this labeled block. id then still holds the id that failed,
    // which the code after the block uses for the message.
    missingId: {
      id = R.id.btn_retry;
      // The lookup is generic over the declared type, so if a layout puts a non-Button view under
      // btn_retry, this assignment fails with ClassCastException rather than null.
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

      // Reached only after all eight lookups succeed. The LinearLayout cast is checked here, after
      // the id checks.
      return new FragmentStatisticsResultBinding((LinearLayout) rootView, btnRetry, layoutEmpty,
          layoutError, progressBar, rvItems, toolbar, tvEmptyMessage, tvErrorMessage);
    }
    // For example, if only tv_error_message were missing, the seven earlier lookups succeed and
    // the message names that id in package:id/name form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
