/*
 * Gives typed access to the nine named views of the fragment_match_container layout and its
 * ConstraintLayout root. The inflate overloads build the view tree and hand it to bind. bind
 * checks that every required child exists before the private constructor stores them.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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

public final class FragmentMatchContainerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout bottomToolbar;

  /**
   * Declared as plain View, so any view class carrying this id satisfies the lookup without a type
   * check.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final LinearLayout llCalendar;

  @NonNull
  public final LinearLayout llCopyMatch;

  @NonNull
  public final LinearLayout llDeleteMatch;

  @NonNull
  public final FrameLayout loadingContainer;

  @NonNull
  public final WardrobeToolbar toolbar;

  @NonNull
  public final TextView tvLoadingText;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * Trusts its arguments; bind has already turned any missing view into an exception.
   */
  private FragmentMatchContainerBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout bottomToolbar, @NonNull View divider, @NonNull LinearLayout llCalendar,
      @NonNull LinearLayout llCopyMatch, @NonNull LinearLayout llDeleteMatch,
      @NonNull FrameLayout loadingContainer, @NonNull WardrobeToolbar toolbar,
      @NonNull TextView tvLoadingText, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.bottomToolbar = bottomToolbar;
    this.divider = divider;
    this.llCalendar = llCalendar;
    this.llCopyMatch = llCopyMatch;
    this.llDeleteMatch = llDeleteMatch;
    this.loadingContainer = loadingContainer;
    this.toolbar = toolbar;
    this.tvLoadingText = tvLoadingText;
    this.viewPager = viewPager;
  }

  /**
   * Returns the root as ConstraintLayout, the type bind casts it to.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMatchContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Attaching is done through addView after inflating with attach false, so a true attachToParent
   * with a null parent fails on that call.
   */
  @NonNull
  public static FragmentMatchContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_match_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Needs the root of fragment_match_container: a missing child id causes the exception below, and
   * a root of another type makes the cast fail.
   */
  @NonNull
  public static FragmentMatchContainerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The first id missing in this order is the one reported, because the block is left at the
      // first null.
      id = R.id.bottom_toolbar;
      LinearLayout bottomToolbar = ViewBindings.findChildViewById(rootView, id);
      if (bottomToolbar == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.ll_calendar;
      LinearLayout llCalendar = ViewBindings.findChildViewById(rootView, id);
      if (llCalendar == null) {
        break missingId;
      }

      id = R.id.ll_copy_match;
      LinearLayout llCopyMatch = ViewBindings.findChildViewById(rootView, id);
      if (llCopyMatch == null) {
        break missingId;
      }

      id = R.id.ll_delete_match;
      LinearLayout llDeleteMatch = ViewBindings.findChildViewById(rootView, id);
      if (llDeleteMatch == null) {
        break missingId;
      }

      id = R.id.loading_container;
      FrameLayout loadingContainer = ViewBindings.findChildViewById(rootView, id);
      if (loadingContainer == null) {
        break missingId;
      }

      // This id is shared with fragment_match, but the lookup only searches below this rootView.
      id = R.id.toolbar;
      WardrobeToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_loading_text;
      TextView tvLoadingText = ViewBindings.findChildViewById(rootView, id);
      if (tvLoadingText == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Runs only after all nine lookups succeed.
      return new FragmentMatchContainerBinding((ConstraintLayout) rootView, bottomToolbar, divider,
          llCalendar, llCopyMatch, llDeleteMatch, loadingContainer, toolbar, tvLoadingText,
          viewPager);
    }
    // The failed id is kept in id when the block exits, so the message names exactly the view that
    // was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
