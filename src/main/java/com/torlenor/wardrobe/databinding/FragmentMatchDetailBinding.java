/*
 * Gives typed access to the two views of the fragment_match_detail layout and its ConstraintLayout
 * root. bind checks both ids before the binding is built, and the inflate overloads lead into it.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

public final class FragmentMatchDetailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout layoutEmptyState;

  @NonNull
  public final RecyclerView rvDetailCards;

  /**
   * Stores the references unchecked; only bind calls it, after both lookups succeed.
   */
  private FragmentMatchDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout layoutEmptyState, @NonNull RecyclerView rvDetailCards) {
    this.rootView = rootView;
    this.layoutEmptyState = layoutEmptyState;
    this.rvDetailCards = rvDetailCards;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMatchDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent true, parent must be non-null, since the view is added to it by hand after
   * inflating with attach false.
   */
  @NonNull
  public static FragmentMatchDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_match_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Order matters only for reporting: if both views are missing, layout_empty_state is the one
   * named.
   */
  @NonNull
  public static FragmentMatchDetailBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.layout_empty_state;
      LinearLayout layoutEmptyState = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmptyState == null) {
        break missingId;
      }

      id = R.id.rv_detail_cards;
      RecyclerView rvDetailCards = ViewBindings.findChildViewById(rootView, id);
      if (rvDetailCards == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new FragmentMatchDetailBinding((ConstraintLayout) rootView, layoutEmptyState,
          rvDetailCards);
    }
    // Turns the id that failed into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
