/*
 * Gives typed, direct access to the twenty views of the fragment_match layout and its
 * CoordinatorLayout root, so callers can skip repeated findViewById calls. Both inflate overloads
 * build the view tree and pass it to bind. bind looks up each required child by id and only builds
 * the object once all of them are found. The private constructor just stores what bind found, and
 * getRoot returns the root for the caller to use as the fragment's view.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;
import com.torlenor.wardrobe.R;
import com.torlenor.wardrobe.ui.common.widgets.CustomFloatingActionButton;
import com.torlenor.wardrobe.ui.common.widgets.WardrobeToolbar;

/**
 * Instances come only from bind because the constructor is private, so every public field has
 * passed bind's null check.
 */
public final class FragmentMatchBinding implements ViewBinding {
  /**
   * The layout's top-level view, kept private and returned by getRoot; its CoordinatorLayout type
   * comes from the cast in bind.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final MaterialButton btnCreateMatchEmpty;

  @NonNull
  public final Button btnRefreshEmpty;

  @NonNull
  public final Button btnRetry;

  @NonNull
  public final CustomFloatingActionButton fabAdd;

  @NonNull
  public final ImageView ivMatchDoubleEmptyIllustration;

  @NonNull
  public final LinearLayout layoutCardEmptyContent;

  @NonNull
  public final LinearLayout layoutDoubleEmptyContent;

  @NonNull
  public final LinearLayout layoutEmpty;

  @NonNull
  public final LinearLayout layoutError;

  @NonNull
  public final LinearLayout layoutLoading;

  @NonNull
  public final RecyclerView rvOccasionFilters;

  @NonNull
  public final RecyclerView rvOccasions;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final WardrobeToolbar toolbar;

  @NonNull
  public final TextView tvEmptyDesc;

  @NonNull
  public final TextView tvEmptyTitle;

  @NonNull
  public final TextView tvErrorMessage;

  @NonNull
  public final TextView tvMatchDoubleEmptyDesc;

  @NonNull
  public final TextView tvMatchDoubleEmptyTitle;

  @NonNull
  public final ViewPager2 vpOccasionPages;

  /**
   * Stores each reference as given with no checks of its own; the non-null promise on the fields
   * rests on bind having rejected every null before calling here.
   */
  private FragmentMatchBinding(@NonNull CoordinatorLayout rootView,
      @NonNull MaterialButton btnCreateMatchEmpty, @NonNull Button btnRefreshEmpty,
      @NonNull Button btnRetry, @NonNull CustomFloatingActionButton fabAdd,
      @NonNull ImageView ivMatchDoubleEmptyIllustration,
      @NonNull LinearLayout layoutCardEmptyContent,
      @NonNull LinearLayout layoutDoubleEmptyContent, @NonNull LinearLayout layoutEmpty,
      @NonNull LinearLayout layoutError, @NonNull LinearLayout layoutLoading,
      @NonNull RecyclerView rvOccasionFilters, @NonNull RecyclerView rvOccasions,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull WardrobeToolbar toolbar,
      @NonNull TextView tvEmptyDesc, @NonNull TextView tvEmptyTitle,
      @NonNull TextView tvErrorMessage, @NonNull TextView tvMatchDoubleEmptyDesc,
      @NonNull TextView tvMatchDoubleEmptyTitle, @NonNull ViewPager2 vpOccasionPages) {
    this.rootView = rootView;
    this.btnCreateMatchEmpty = btnCreateMatchEmpty;
    this.btnRefreshEmpty = btnRefreshEmpty;
    this.btnRetry = btnRetry;
    this.fabAdd = fabAdd;
    this.ivMatchDoubleEmptyIllustration = ivMatchDoubleEmptyIllustration;
    this.layoutCardEmptyContent = layoutCardEmptyContent;
    this.layoutDoubleEmptyContent = layoutDoubleEmptyContent;
    this.layoutEmpty = layoutEmpty;
    this.layoutError = layoutError;
    this.layoutLoading = layoutLoading;
    this.rvOccasionFilters = rvOccasionFilters;
    this.rvOccasions = rvOccasions;
    this.swipeRefresh = swipeRefresh;
    this.toolbar = toolbar;
    this.tvEmptyDesc = tvEmptyDesc;
    this.tvEmptyTitle = tvEmptyTitle;
    this.tvErrorMessage = tvErrorMessage;
    this.tvMatchDoubleEmptyDesc = tvMatchDoubleEmptyDesc;
    this.tvMatchDoubleEmptyTitle = tvMatchDoubleEmptyTitle;
    this.vpOccasionPages = vpOccasionPages;
  }

  /**
   * Narrows ViewBinding's View return type to CoordinatorLayout, so callers can use
   * coordinator-specific calls without casting.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut with no parent, so the inflated root gets no layout params from a container and stays
   * detached.
   */
  @NonNull
  public static FragmentMatchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent goes to the inflater only to supply layout params, with attach always false.
   * Attaching is then done by hand through addView before bind runs, so attachToParent true needs
   * a non-null parent because addView is called on it.
   */
  @NonNull
  public static FragmentMatchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_match, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves all twenty child views by id and either returns a binding holding each of them or
   * throws. rootView must be the CoordinatorLayout root of fragment_match, or the final cast
   * fails.
   */
  @NonNull
  public static FragmentMatchBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block lets any failed lookup jump past the constructor call to the error code
    // below, while id still holds the id that just failed.
    missingId: {
      // Lookups run in this fixed order and stop at the first miss, so if both btn_retry and
      // toolbar are absent, only btn_retry is reported.
      id = R.id.btn_create_match_empty;
      // The generic result is cast to the declared type on assignment, so a view with this id but
      // an incompatible class raises ClassCastException rather than yielding null.
      MaterialButton btnCreateMatchEmpty = ViewBindings.findChildViewById(rootView, id);
      if (btnCreateMatchEmpty == null) {
        break missingId;
      }

      id = R.id.btn_refresh_empty;
      Button btnRefreshEmpty = ViewBindings.findChildViewById(rootView, id);
      if (btnRefreshEmpty == null) {
        break missingId;
      }

      id = R.id.btn_retry;
      Button btnRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnRetry == null) {
        break missingId;
      }

      id = R.id.fab_add;
      CustomFloatingActionButton fabAdd = ViewBindings.findChildViewById(rootView, id);
      if (fabAdd == null) {
        break missingId;
      }

      id = R.id.iv_match_double_empty_illustration;
      ImageView ivMatchDoubleEmptyIllustration = ViewBindings.findChildViewById(rootView, id);
      if (ivMatchDoubleEmptyIllustration == null) {
        break missingId;
      }

      id = R.id.layout_card_empty_content;
      LinearLayout layoutCardEmptyContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutCardEmptyContent == null) {
        break missingId;
      }

      id = R.id.layout_double_empty_content;
      LinearLayout layoutDoubleEmptyContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutDoubleEmptyContent == null) {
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

      id = R.id.layout_loading;
      LinearLayout layoutLoading = ViewBindings.findChildViewById(rootView, id);
      if (layoutLoading == null) {
        break missingId;
      }

      id = R.id.rv_occasion_filters;
      RecyclerView rvOccasionFilters = ViewBindings.findChildViewById(rootView, id);
      if (rvOccasionFilters == null) {
        break missingId;
      }

      id = R.id.rv_occasions;
      RecyclerView rvOccasions = ViewBindings.findChildViewById(rootView, id);
      if (rvOccasions == null) {
        break missingId;
      }

      id = R.id.swipe_refresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      // The container layout uses the same toolbar id; each lookup searches only under the
      // rootView it was given, so each binding gets its own toolbar.
      id = R.id.toolbar;
      WardrobeToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_empty_desc;
      TextView tvEmptyDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyDesc == null) {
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

      id = R.id.tv_match_double_empty_desc;
      TextView tvMatchDoubleEmptyDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvMatchDoubleEmptyDesc == null) {
        break missingId;
      }

      id = R.id.tv_match_double_empty_title;
      TextView tvMatchDoubleEmptyTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvMatchDoubleEmptyTitle == null) {
        break missingId;
      }

      id = R.id.vp_occasion_pages;
      ViewPager2 vpOccasionPages = ViewBindings.findChildViewById(rootView, id);
      if (vpOccasionPages == null) {
        break missingId;
      }

      // Reached only when all twenty lookups succeeded.
      return new FragmentMatchBinding((CoordinatorLayout) rootView, btnCreateMatchEmpty,
          btnRefreshEmpty, btnRetry, fabAdd, ivMatchDoubleEmptyIllustration,
          layoutCardEmptyContent, layoutDoubleEmptyContent, layoutEmpty, layoutError, layoutLoading,
          rvOccasionFilters, rvOccasions, swipeRefresh, toolbar, tvEmptyDesc, tvEmptyTitle,
          tvErrorMessage, tvMatchDoubleEmptyDesc, tvMatchDoubleEmptyTitle, vpOccasionPages);
    }
    // The local String shares its name with the block label, which Java keeps in a separate
    // namespace. getResourceName turns the failed id into a readable name such as
    // com.torlenor.wardrobe:id/btn_retry.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as a NullPointerException naming that id, so a layout edit that
    // drops or renames an id fails here at bind time rather than at first use of the field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
