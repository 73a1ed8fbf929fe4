/*
 * Binds the item_try_on_history layout, exposing its result image and time text as typed non-null
 * fields. Both inflate overloads funnel into bind, which resolves the two children in order and
 * only then calls the private constructor.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

public final class ItemTryOnHistoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivResult;

  @NonNull
  public final TextView tvTime;

  private ItemTryOnHistoryBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivResult,
      @NonNull TextView tvTime) {
    this.rootView = rootView;
    this.ivResult = ivResult;
    this.tvTime = tvTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTryOnHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no container and leaves the row unattached, so the caller must add getRoot()
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTryOnHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; the add happens explicitly below, after
    // inflation and before binding.
    View root = inflater.inflate(R.layout.item_try_on_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTryOnHistoryBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    missingId: {
      // If iv_result is missing, id still holds R.id.iv_result when control jumps past the block,
      // so the exception names that view rather than tv_time.
      id = R.id.iv_result;
      ImageView ivResult = ViewBindings.findChildViewById(rootView, id);
      if (ivResult == null) {
        break missingId;
      }

      id = R.id.tv_time;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      // The root is cast to LinearLayout; a view of another type passed to bind fails here with a
      // ClassCastException instead of the missing-view exception.
      return new ItemTryOnHistoryBinding((LinearLayout) rootView, ivResult, tvTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
