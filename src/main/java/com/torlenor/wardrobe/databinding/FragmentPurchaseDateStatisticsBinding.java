/*
 * Binds the purchase date statistics layout: a LinearLayout root holding three RecyclerViews, a
 * ScrollView and a WardrobeToolbar. Both inflate overloads load
 * R.layout.fragment_purchase_date_statistics and call bind, which can also wrap an existing tree.
 * bind looks up the five ids one after another. It constructs the object only when all five
 * resolve, and otherwise throws a NullPointerException naming the first missing id.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;
import com.torlenor.wardrobe.ui.common.widgets.WardrobeToolbar;

public final class FragmentPurchaseDateStatisticsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvCustomRanges;

  @NonNull
  public final RecyclerView rvPresetRanges;

  @NonNull
  public final RecyclerView rvQuickRanges;

  /**
   * Found by id like the other views. bind checks only that each of the five ids occurs among the
   * root's descendants, not how they are nested relative to one another.
   */
  @NonNull
  public final ScrollView scrollContent;

  @NonNull
  public final WardrobeToolbar toolbar;

  /**
   * Private, so instances exist only after bind has found all five views.
   */
  private FragmentPurchaseDateStatisticsBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView rvCustomRanges, @NonNull RecyclerView rvPresetRanges,
      @NonNull RecyclerView rvQuickRanges, @NonNull ScrollView scrollContent,
      @NonNull WardrobeToolbar toolbar) {
    this.rootView = rootView;
    this.rvCustomRanges = rvCustomRanges;
    this.rvPresetRanges = rvPresetRanges;
    this.rvQuickRanges = rvQuickRanges;
    this.scrollContent = scrollContent;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPurchaseDateStatisticsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent only provides layout parameters to the inflater. When attachToParent is true, the root
   * is added afterwards, which needs parent to be non-null.
   */
  @NonNull
  public static FragmentPurchaseDateStatisticsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_purchase_date_statistics, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPurchaseDateStatisticsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The three RecyclerView ids are checked before scroll_content and toolbar. If
    // rv_preset_ranges is missing, rv_custom_ranges has already been found, id holds
    // R.id.rv_preset_ranges, and the remaining three lookups never run.
    missingId: {
      id = R.id.rv_custom_ranges;
      RecyclerView rvCustomRanges = ViewBindings.findChildViewById(rootView, id);
      if (rvCustomRanges == null) {
        break missingId;
      }

      id = R.id.rv_preset_ranges;
      RecyclerView rvPresetRanges = ViewBindings.findChildViewById(rootView, id);
      if (rvPresetRanges == null) {
        break missingId;
      }

      id = R.id.rv_quick_ranges;
      RecyclerView rvQuickRanges = ViewBindings.findChildViewById(rootView, id);
      if (rvQuickRanges == null) {
        break missingId;
      }

      id = R.id.scroll_content;
      ScrollView scrollContent = ViewBindings.findChildViewById(rootView, id);
      if (scrollContent == null) {
        break missingId;
      }

      id = R.id.toolbar;
      WardrobeToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new FragmentPurchaseDateStatisticsBinding((LinearLayout) rootView, rvCustomRanges,
          rvPresetRanges, rvQuickRanges, scrollContent, toolbar);
    }
    // getResourceName turns the stored id into its full package:id/entry name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
