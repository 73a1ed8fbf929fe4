/*
 * Binds a card rooted in a CardView that lists related matches. It has a header with a title, a
 * match count and an arrow, and a horizontal scroll view holding a matches container. inflate
 * builds the view tree and passes it to bind, which must find all six children before it creates
 * the holder. The first missing child aborts the bind with an exception naming its id.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

/**
 * Each field is final and set once by the private constructor, which is called only from bind.
 */
public final class LayoutRelatedMatchCardBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView ivArrow;

  @NonNull
  public final LinearLayout layoutHeader;

  @NonNull
  public final LinearLayout layoutMatchesContainer;

  @NonNull
  public final HorizontalScrollView scrollRelatedMatches;

  @NonNull
  public final TextView tvMatchCount;

  @NonNull
  public final TextView tvTitle;

  private LayoutRelatedMatchCardBinding(@NonNull CardView rootView, @NonNull ImageView ivArrow,
      @NonNull LinearLayout layoutHeader, @NonNull LinearLayout layoutMatchesContainer,
      @NonNull HorizontalScrollView scrollRelatedMatches, @NonNull TextView tvMatchCount,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.ivArrow = ivArrow;
    this.layoutHeader = layoutHeader;
    this.layoutMatchesContainer = layoutMatchesContainer;
    this.scrollRelatedMatches = scrollRelatedMatches;
    this.tvMatchCount = tvMatchCount;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutRelatedMatchCardBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater does not turn the card's layout_ attributes into layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutRelatedMatchCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here. The addView below does, and it needs a non-null parent
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.layout_related_match_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutRelatedMatchCardBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names it in the error.
    int id;
    missingId: {
      id = R.id.iv_arrow;
      ImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivArrow == null) {
        break missingId;
      }

      id = R.id.layout_header;
      LinearLayout layoutHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutHeader == null) {
        break missingId;
      }

      // The container and the scroll view are separate lookups from rootView, so each can be
      // reported missing on its own. A missing container is named before the scroll view is even
      // checked.
      id = R.id.layout_matches_container;
      LinearLayout layoutMatchesContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutMatchesContainer == null) {
        break missingId;
      }

      id = R.id.scroll_related_matches;
      HorizontalScrollView scrollRelatedMatches = ViewBindings.findChildViewById(rootView, id);
      if (scrollRelatedMatches == null) {
        break missingId;
      }

      id = R.id.tv_match_count;
      TextView tvMatchCount = ViewBindings.findChildViewById(rootView, id);
      if (tvMatchCount == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only after every lookup succeeds; a root that is not a CardView makes this cast
      // throw ClassCastException.
      return new LayoutRelatedMatchCardBinding((CardView) rootView, ivArrow, layoutHeader,
          layoutMatchesContainer, scrollRelatedMatches, tvMatchCount, tvTitle);
    }
    // Converts the failing int id into its full resource name, so the message names the view
    // rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
