/*
 * Binds one filter section row into typed fields: a header LinearLayout with title and expand
 * icon, and a FrameLayout options container. Inside that container are a FlowLayout for option
 * items, a LinearLayout for custom options and a RecyclerView for colours. inflate builds the row
 * and calls bind. bind finds all seven views once and throws NullPointerException naming the first
 * one it cannot find. The binding holds the views only; expanding, collapsing and filling options
 * are done by whoever uses it.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;
import com.torlenor.wardrobe.ui.common.widgets.FlowLayout;

/**
 * 筛选中的「维度段」行 (标题 + 展开箭头 + 内容容器),内容容器含流式选项、自定义选项与颜色列表。
 * 对应 {@code item_filter_section.xml}。
 */
public final class ItemFilterSectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Parent of the three option holders, so hiding this one view hides them all, for example when
   * the section is collapsed.
   */
  @NonNull
  public final FrameLayout flOptionsContainer;

  /**
   * Uses the app's own FlowLayout class, so the layout's tag must match that class or the cast
   * inside findChildViewById fails.
   */
  @NonNull
  public final FlowLayout flowLayoutOptions;

  @NonNull
  public final ImageView ivExpandIcon;

  /**
   * Separate from flowLayoutOptions, so custom options can be added or cleared without touching
   * the flowing option items.
   */
  @NonNull
  public final LinearLayout llCustomOptions;

  /**
   * The clickable header row; its title and icon are also found directly, so callers can change
   * them without going through this container.
   */
  @NonNull
  public final LinearLayout llSectionHeader;

  /**
   * bind only finds this RecyclerView; its adapter is set by the caller.
   */
  @NonNull
  public final RecyclerView rvColorOptions;

  @NonNull
  public final TextView tvSectionTitle;

  private ItemFilterSectionBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout flOptionsContainer, @NonNull FlowLayout flowLayoutOptions,
      @NonNull ImageView ivExpandIcon, @NonNull LinearLayout llCustomOptions,
      @NonNull LinearLayout llSectionHeader, @NonNull RecyclerView rvColorOptions,
      @NonNull TextView tvSectionTitle) {
    this.rootView = rootView;
    this.flOptionsContainer = flOptionsContainer;
    this.flowLayoutOptions = flowLayoutOptions;
    this.ivExpandIcon = ivExpandIcon;
    this.llCustomOptions = llCustomOptions;
    this.llSectionHeader = llSectionHeader;
    this.rvColorOptions = rvColorOptions;
    this.tvSectionTitle = tvSectionTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFilterSectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFilterSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, with the parent used only for layout params; it is added by addView only
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.item_filter_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFilterSectionBinding bind(@NonNull View rootView) {
    int id;
    // The order here is alphabetical by id, so a layout missing both fl_options_container and
    // tv_section_title reports fl_options_container, the first lookup.
    missingId: {
      id = R.id.fl_options_container;
      FrameLayout flOptionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (flOptionsContainer == null) {
        break missingId;
      }

      id = R.id.flow_layout_options;
      FlowLayout flowLayoutOptions = ViewBindings.findChildViewById(rootView, id);
      if (flowLayoutOptions == null) {
        break missingId;
      }

      id = R.id.iv_expand_icon;
      ImageView ivExpandIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivExpandIcon == null) {
        break missingId;
      }

      id = R.id.ll_custom_options;
      LinearLayout llCustomOptions = ViewBindings.findChildViewById(rootView, id);
      if (llCustomOptions == null) {
        break missingId;
      }

      id = R.id.ll_section_header;
      LinearLayout llSectionHeader = ViewBindings.findChildViewById(rootView, id);
      if (llSectionHeader == null) {
        break missingId;
      }

      id = R.id.rv_color_options;
      RecyclerView rvColorOptions = ViewBindings.findChildViewById(rootView, id);
      if (rvColorOptions == null) {
        break missingId;
      }

      id = R.id.tv_section_title;
      TextView tvSectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSectionTitle == null) {
        break missingId;
      }

      // Runs only after all seven lookups succeed; the cast requires the root to be a
      // LinearLayout.
      return new ItemFilterSectionBinding((LinearLayout) rootView, flOptionsContainer,
          flowLayoutOptions, ivExpandIcon, llCustomOptions, llSectionHeader, rvColorOptions,
          tvSectionTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
