/*
 * Wraps the views of the fragment_inspiration_detail layout under a LinearLayout root. These are a
 * toolbar, a NestedScrollView, image and remark cards, a collection row with its value text, and
 * two related groups, each with a LinearLayout, a RecyclerView and an included header. The two
 * included headers are exposed not as plain views but as LayoutInspirationRelatedHeaderBinding
 * objects, made by passing each included root to that class's bind. inflate creates the tree and
 * hands its root to bind. bind resolves all twelve children in alphabetical ID order and builds
 * the binding only when every lookup succeeds.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;
import com.torlenor.wardrobe.ui.common.widgets.ImageDisplayCardView;
import com.torlenor.wardrobe.ui.common.widgets.RemarkCardView;
import com.torlenor.wardrobe.ui.common.widgets.WardrobeToolbar;

public final class FragmentInspirationDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout cardRelatedItems;

  @NonNull
  public final LinearLayout cardRelatedMatches;

  @NonNull
  public final ImageDisplayCardView imageDisplayCard;

  /**
   * Holds the binding of the include_related_items view rather than the view itself; the header's
   * children are reached through its fields.
   */
  @NonNull
  public final LayoutInspirationRelatedHeaderBinding includeRelatedItems;

  /**
   * Same binding type as includeRelatedItems, but wrapping a separate included view, so the two
   * headers are set up independently.
   */
  @NonNull
  public final LayoutInspirationRelatedHeaderBinding includeRelatedMatches;

  @NonNull
  public final RemarkCardView remarkCard;

  @NonNull
  public final LinearLayout rowCollection;

  @NonNull
  public final RecyclerView rvRelatedItems;

  @NonNull
  public final RecyclerView rvRelatedMatches;

  @NonNull
  public final NestedScrollView scrollContent;

  @NonNull
  public final WardrobeToolbar toolbar;

  @NonNull
  public final TextView tvCollectionValue;

  /**
   * Takes the two header bindings already built and does no lookups, so only bind calls it, after
   * all checks pass.
   */
  private FragmentInspirationDetailBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout cardRelatedItems, @NonNull LinearLayout cardRelatedMatches,
      @NonNull ImageDisplayCardView imageDisplayCard,
      @NonNull LayoutInspirationRelatedHeaderBinding includeRelatedItems,
      @NonNull LayoutInspirationRelatedHeaderBinding includeRelatedMatches,
      @NonNull RemarkCardView remarkCard, @NonNull LinearLayout rowCollection,
      @NonNull RecyclerView rvRelatedItems, @NonNull RecyclerView rvRelatedMatches,
      @NonNull NestedScrollView scrollContent, @NonNull WardrobeToolbar toolbar,
      @NonNull TextView tvCollectionValue) {
    this.rootView = rootView;
    this.cardRelatedItems = cardRelatedItems;
    this.cardRelatedMatches = cardRelatedMatches;
    this.imageDisplayCard = imageDisplayCard;
    this.includeRelatedItems = includeRelatedItems;
    this.includeRelatedMatches = includeRelatedMatches;
    this.remarkCard = remarkCard;
    this.rowCollection = rowCollection;
    this.rvRelatedItems = rvRelatedItems;
    this.rvRelatedMatches = rvRelatedMatches;
    this.scrollContent = scrollContent;
    this.toolbar = toolbar;
    this.tvCollectionValue = tvCollectionValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInspirationDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a root not yet attached to any parent; the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInspirationDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the returned View is the layout root that bind needs, even
    // when a parent is given.
    View root = inflater.inflate(R.layout.fragment_inspiration_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInspirationDetailBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.card_related_items;
      LinearLayout cardRelatedItems = ViewBindings.findChildViewById(rootView, id);
      if (cardRelatedItems == null) {
        break missingId;
      }

      id = R.id.card_related_matches;
      LinearLayout cardRelatedMatches = ViewBindings.findChildViewById(rootView, id);
      if (cardRelatedMatches == null) {
        break missingId;
      }

      id = R.id.image_display_card;
      ImageDisplayCardView imageDisplayCard = ViewBindings.findChildViewById(rootView, id);
      if (imageDisplayCard == null) {
        break missingId;
      }

      id = R.id.include_related_items;
      // Found as a plain View, because the next step wraps the include in its own binding class
      // rather than typing it here.
      View includeRelatedItems = ViewBindings.findChildViewById(rootView, id);
      if (includeRelatedItems == null) {
        break missingId;
      }
      // Any exception thrown inside the nested bind is not caught here. It propagates out of this
      // method rather than reaching the missing-ID message below.
      LayoutInspirationRelatedHeaderBinding binding_includeRelatedItems = LayoutInspirationRelatedHeaderBinding.bind(includeRelatedItems);

      id = R.id.include_related_matches;
      View includeRelatedMatches = ViewBindings.findChildViewById(rootView, id);
      if (includeRelatedMatches == null) {
        break missingId;
      }
      // The second header is bound only after the first one succeeded, following the fixed lookup
      // order.
      LayoutInspirationRelatedHeaderBinding binding_includeRelatedMatches = LayoutInspirationRelatedHeaderBinding.bind(includeRelatedMatches);

      id = R.id.remark_card;
      RemarkCardView remarkCard = ViewBindings.findChildViewById(rootView, id);
      if (remarkCard == null) {
        break missingId;
      }

      id = R.id.row_collection;
      LinearLayout rowCollection = ViewBindings.findChildViewById(rootView, id);
      if (rowCollection == null) {
        break missingId;
      }

      id = R.id.rv_related_items;
      RecyclerView rvRelatedItems = ViewBindings.findChildViewById(rootView, id);
      if (rvRelatedItems == null) {
        break missingId;
      }

      id = R.id.rv_related_matches;
      RecyclerView rvRelatedMatches = ViewBindings.findChildViewById(rootView, id);
      if (rvRelatedMatches == null) {
        break missingId;
      }

      id = R.id.scroll_content;
      NestedScrollView scrollContent = ViewBindings.findChildViewById(rootView, id);
      if (scrollContent == null) {
        break missingId;
      }

      id = R.id.toolbar;
      WardrobeToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_collection_value;
      TextView tvCollectionValue = ViewBindings.findChildViewById(rootView, id);
      if (tvCollectionValue == null) {
        break missingId;
      }

      // Reached only after all twelve lookups and both nested binds succeeded; the cast requires
      // the layout root to be a LinearLayout.
      return new FragmentInspirationDetailBinding((LinearLayout) rootView, cardRelatedItems,
          cardRelatedMatches, imageDisplayCard, binding_includeRelatedItems,
          binding_includeRelatedMatches, remarkCard, rowCollection, rvRelatedItems, rvRelatedMatches,
          scrollContent, toolbar, tvCollectionValue);
    }
    // With both rv_related_items and toolbar missing, id is R.id.rv_related_items here, since that
    // lookup runs first and ends the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
