/*
 * Binds the views of the fragment_batch_item_edit layout to typed final fields, so callers reach
 * them without repeated ID lookups. Either inflate overload creates the layout and passes its root
 * to bind. bind finds each of the seven required children by ID and hands them, with the root, to
 * the private constructor. Because bind throws before construction when any view is missing, an
 * instance only exists with every field set.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;
import com.torlenor.wardrobe.ui.common.widgets.WardrobeToolbar;

@SuppressWarnings("all")
public final class FragmentBatchItemEditBinding implements ViewBinding {
  /**
   * Layout root cast to FrameLayout in bind; it stays private and is exposed only through getRoot,
   * which narrows ViewBinding's View return type.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView btnSave;

  @NonNull
  public final TextView btnSmartInput;

  @NonNull
  public final RecyclerView rvAttributes;

  @NonNull
  public final RecyclerView rvSelectedItems;

  @NonNull
  public final NestedScrollView scrollContent;

  @NonNull
  public final WardrobeToolbar toolbar;

  @NonNull
  public final TextView tvSelectedTitle;

  private FragmentBatchItemEditBinding(@NonNull FrameLayout rootView, @NonNull TextView btnSave,
      @NonNull TextView btnSmartInput, @NonNull RecyclerView rvAttributes,
      @NonNull RecyclerView rvSelectedItems, @NonNull NestedScrollView scrollContent,
      @NonNull WardrobeToolbar toolbar, @NonNull TextView tvSelectedTitle) {
    this.rootView = rootView;
    this.btnSave = btnSave;
    this.btnSmartInput = btnSmartInput;
    this.rvAttributes = rvAttributes;
    this.rvSelectedItems = rvSelectedItems;
    this.scrollContent = scrollContent;
    this.toolbar = toolbar;
    this.tvSelectedTitle = tvSelectedTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBatchItemEditBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build the root's layout params from, and
    // the root stays detached until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBatchItemEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout params from parent while still
    // returning the layout root rather than parent; attaching happens separately below. When
    // attachToParent is true, parent must be non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_batch_item_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBatchItemEditBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its ID.
    int id;
    // Labeled block: each failed lookup breaks past the return, leaving id at the ID that failed,
    // and reaching the return means all seven views were found. Lookups run in this fixed order,
    // so if both rv_attributes and toolbar are missing, only rv_attributes is reported.
    missingId: {
      id = R.id.btn_save;
      TextView btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.btn_smart_input;
      TextView btnSmartInput = ViewBindings.findChildViewById(rootView, id);
      if (btnSmartInput == null) {
        break missingId;
      }

      id = R.id.rv_attributes;
      RecyclerView rvAttributes = ViewBindings.findChildViewById(rootView, id);
      if (rvAttributes == null) {
        break missingId;
      }

      id = R.id.rv_selected_items;
      RecyclerView rvSelectedItems = ViewBindings.findChildViewById(rootView, id);
      if (rvSelectedItems == null) {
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

      id = R.id.tv_selected_title;
      TextView tvSelectedTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectedTitle == null) {
        break missingId;
      }

      // The cast assumes the layout root is a FrameLayout; any other root type throws
      // ClassCastException here.
      return new FragmentBatchItemEditBinding((FrameLayout) rootView, btnSave, btnSmartInput,
          rvAttributes, rvSelectedItems, scrollContent, toolbar, tvSelectedTitle);
    }
    // Turns the numeric ID into its resource name, for example one ending in id/btn_save, so the
    // exception message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
