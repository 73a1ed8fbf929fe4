/*
 * Holds direct references to the views of the item image manager layout, so callers do not repeat
 * id lookups. Callers get an instance from inflate, which inflates the layout and hands its root
 * to bind, or they call bind on a root they already inflated. bind looks up each required child by
 * id and calls the private constructor only after every lookup succeeds. Each public view field is
 * final and set once, so a binding always points at the same views. When any required child is
 * missing, bind throws instead of returning a partly filled binding.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;
import com.torlenor.wardrobe.ui.common.widgets.WardrobeToolbar;

/** View binding for the item image manager screen. */
public final class FragmentItemImageManagerBinding implements ViewBinding {
  /**
   * Private and exposed through getRoot; bind casts the passed root to ConstraintLayout, so a root
   * of any other type fails with ClassCastException before a binding exists.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView btnReplaceCover;

  @NonNull
  public final CardView cardCover;

  @NonNull
  public final LinearLayout contentContainer;

  @NonNull
  public final ImageView ivCover;

  @NonNull
  public final LinearLayout layoutAutoCutout;

  @NonNull
  public final RecyclerView rvExtraImages;

  @NonNull
  public final ScrollView scrollContent;

  @NonNull
  public final Switch switchAutoCutout;

  @NonNull
  public final WardrobeToolbar toolbar;

  @NonNull
  public final TextView tvAutoCutoutDesc;

  @NonNull
  public final TextView tvAutoCutoutTitle;

  @NonNull
  public final TextView tvExtraTip;

  @NonNull
  public final TextView tvExtraTitle;

  /**
   * Private so that bind, which has already checked every argument for null, is the only way to
   * build a binding.
   */
  private FragmentItemImageManagerBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView btnReplaceCover, @NonNull CardView cardCover,
      @NonNull LinearLayout contentContainer, @NonNull ImageView ivCover,
      @NonNull LinearLayout layoutAutoCutout, @NonNull RecyclerView rvExtraImages,
      @NonNull ScrollView scrollContent, @NonNull Switch switchAutoCutout,
      @NonNull WardrobeToolbar toolbar, @NonNull TextView tvAutoCutoutDesc,
      @NonNull TextView tvAutoCutoutTitle, @NonNull TextView tvExtraTip,
      @NonNull TextView tvExtraTitle) {
    this.rootView = rootView;
    this.btnReplaceCover = btnReplaceCover;
    this.cardCover = cardCover;
    this.contentContainer = contentContainer;
    this.ivCover = ivCover;
    this.layoutAutoCutout = layoutAutoCutout;
    this.rvExtraImages = rvExtraImages;
    this.scrollContent = scrollContent;
    this.switchAutoCutout = switchAutoCutout;
    this.toolbar = toolbar;
    this.tvAutoCutoutDesc = tvAutoCutoutDesc;
    this.tvAutoCutoutTitle = tvAutoCutoutTitle;
    this.tvExtraTip = tvExtraTip;
    this.tvExtraTitle = tvExtraTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentItemImageManagerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout parameters from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentItemImageManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false here, even when attaching is requested, and adds the root itself below;
    // a non-null parent still supplies layout parameters for the root during inflation.
    View root = inflater.inflate(R.layout.fragment_item_image_manager, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentItemImageManagerBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // Labeled block: each failed lookup breaks out of it, skips the return and falls through to
    // the error path, with id still holding the id that failed.
    missingId: {
      id = R.id.btn_replace_cover;
      TextView btnReplaceCover = ViewBindings.findChildViewById(rootView, id);
      if (btnReplaceCover == null) {
        break missingId;
      }

      id = R.id.card_cover;
      CardView cardCover = ViewBindings.findChildViewById(rootView, id);
      if (cardCover == null) {
        break missingId;
      }

      id = R.id.content_container;
      LinearLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.iv_cover;
      ImageView ivCover = ViewBindings.findChildViewById(rootView, id);
      if (ivCover == null) {
        break missingId;
      }

      id = R.id.layout_auto_cutout;
      LinearLayout layoutAutoCutout = ViewBindings.findChildViewById(rootView, id);
      if (layoutAutoCutout == null) {
        break missingId;
      }

      id = R.id.rv_extra_images;
      RecyclerView rvExtraImages = ViewBindings.findChildViewById(rootView, id);
      if (rvExtraImages == null) {
        break missingId;
      }

      id = R.id.scroll_content;
      ScrollView scrollContent = ViewBindings.findChildViewById(rootView, id);
      if (scrollContent == null) {
        break missingId;
      }

      id = R.id.switch_auto_cutout;
      Switch switchAutoCutout = ViewBindings.findChildViewById(rootView, id);
      if (switchAutoCutout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      WardrobeToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_auto_cutout_desc;
      TextView tvAutoCutoutDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvAutoCutoutDesc == null) {
        break missingId;
      }

      id = R.id.tv_auto_cutout_title;
      TextView tvAutoCutoutTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAutoCutoutTitle == null) {
        break missingId;
      }

      id = R.id.tv_extra_tip;
      TextView tvExtraTip = ViewBindings.findChildViewById(rootView, id);
      if (tvExtraTip == null) {
        break missingId;
      }

      id = R.id.tv_extra_title;
      TextView tvExtraTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvExtraTitle == null) {
        break missingId;
      }

      // Reached only after all thirteen child lookups have found a view, which is what lets every
      // field be marked non-null.
      return new FragmentItemImageManagerBinding((ConstraintLayout) rootView, btnReplaceCover,
          cardCover, contentContainer, ivCover, layoutAutoCutout, rvExtraImages, scrollContent,
          switchAutoCutout, toolbar, tvAutoCutoutDesc, tvAutoCutoutTitle, tvExtraTip, tvExtraTitle);
    }
    // Turns the numeric id into its full resource name; for example, if btn_replace_cover is found
    // but card_cover is not, id is R.id.card_cover and the name has the form
    // package:id/card_cover.
    String missingId = rootView.getResources().getResourceName(id);
    // Lookups stop at the first missing view, so the message names only that view even when
    // several are absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
