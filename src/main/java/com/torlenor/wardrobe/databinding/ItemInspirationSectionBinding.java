/*
 * Binds the item_inspiration_section layout: a CardView with a header, a title area, an add
 * button, an arrow image, count and title texts, and a RecyclerView for the section's entries.
 * inflate builds the layout and forwards the root to bind. bind looks up the seven children in a
 * fixed order and throws at the first one missing, naming its ID. The binding only holds the
 * RecyclerView reference and does not set it up.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

public final class ItemInspirationSectionBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageButton btnAdd;

  @NonNull
  public final ImageView ivArrow;

  @NonNull
  public final LinearLayout layoutHeader;

  @NonNull
  public final LinearLayout layoutTitleArea;

  /**
   * The RecyclerView is bound like any other view. Its adapter and layout manager are not set
   * anywhere here.
   */
  @NonNull
  public final RecyclerView rvInspirations;

  @NonNull
  public final TextView tvCount;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, so every instance comes from bind with all seven views present.
   */
  private ItemInspirationSectionBinding(@NonNull CardView rootView, @NonNull ImageButton btnAdd,
      @NonNull ImageView ivArrow, @NonNull LinearLayout layoutHeader,
      @NonNull LinearLayout layoutTitleArea, @NonNull RecyclerView rvInspirations,
      @NonNull TextView tvCount, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnAdd = btnAdd;
    this.ivArrow = ivArrow;
    this.layoutHeader = layoutHeader;
    this.layoutTitleArea = layoutTitleArea;
    this.rvInspirations = rvInspirations;
    this.tvCount = tvCount;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemInspirationSectionBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means no parent-derived layout params and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemInspirationSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the inflater returns the CardView, not parent. The layout params still
    // come from parent when one is given.
    View root = inflater.inflate(R.layout.item_inspiration_section, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemInspirationSectionBinding bind(@NonNull View rootView) {
    // Kept outside the labelled block so the ID that failed is still available after a break.
    int id;
    missingId: {
      id = R.id.btn_add;
      ImageButton btnAdd = ViewBindings.findChildViewById(rootView, id);
      if (btnAdd == null) {
        break missingId;
      }

      id = R.id.iv_arrow;
      ImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivArrow == null) {
        break missingId;
      }

      // layout_header is looked up after btn_add and iv_arrow. If all three are missing, the error
      // names btn_add.
      id = R.id.layout_header;
      LinearLayout layoutHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutHeader == null) {
        break missingId;
      }

      id = R.id.layout_title_area;
      LinearLayout layoutTitleArea = ViewBindings.findChildViewById(rootView, id);
      if (layoutTitleArea == null) {
        break missingId;
      }

      id = R.id.rv_inspirations;
      RecyclerView rvInspirations = ViewBindings.findChildViewById(rootView, id);
      if (rvInspirations == null) {
        break missingId;
      }

      id = R.id.tv_count;
      TextView tvCount = ViewBindings.findChildViewById(rootView, id);
      if (tvCount == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root must be a CardView, or this cast throws ClassCastException.
      return new ItemInspirationSectionBinding((CardView) rootView, btnAdd, ivArrow, layoutHeader,
          layoutTitleArea, rvInspirations, tvCount, tvTitle);
    }
    // Turns the failing ID into its resource name, so the exception shows which required view is
    // missing from the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
