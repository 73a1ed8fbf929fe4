/*
 * Inflates the item_batch_edit_choice layout, or wraps an existing view, and binds its children to
 * typed final fields, including two custom widget views from the app's widgets package. Both
 * inflate overloads end in bind. bind looks up each required child in order and throws with the
 * resource name of the first one missing. The root LinearLayout is exposed twice: as getRoot and
 * as rootContainer.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;
import com.torlenor.wardrobe.ui.common.widgets.ColorDotsView;
import com.torlenor.wardrobe.ui.common.widgets.TagsDisplayView;

public final class ItemBatchEditChoiceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ColorDotsView colorDots;

  @NonNull
  public final ImageView ivArrow;

  /**
   * Refers to the same object as rootView. It is taken from the root itself, not found among the
   * children, so it can never be reported missing.
   */
  @NonNull
  public final LinearLayout rootContainer;

  /**
   * findChildViewById is generic, so a child with this ID but a different class fails with
   * ClassCastException on assignment in bind rather than returning null.
   */
  @NonNull
  public final TagsDisplayView tagsView;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvValue;

  @NonNull
  public final LinearLayout valueContainer;

  private ItemBatchEditChoiceBinding(@NonNull LinearLayout rootView,
      @NonNull ColorDotsView colorDots, @NonNull ImageView ivArrow,
      @NonNull LinearLayout rootContainer, @NonNull TagsDisplayView tagsView,
      @NonNull TextView tvTitle, @NonNull TextView tvValue, @NonNull LinearLayout valueContainer) {
    this.rootView = rootView;
    this.colorDots = colorDots;
    this.ivArrow = ivArrow;
    this.rootContainer = rootContainer;
    this.tagsView = tagsView;
    this.tvTitle = tvTitle;
    this.tvValue = tvValue;
    this.valueContainer = valueContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBatchEditChoiceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBatchEditChoiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The item root is inflated without attaching so bind always receives the item root.
    // Attaching, when asked for, happens on the next line and needs a non-null parent.
    View root = inflater.inflate(R.layout.item_batch_edit_choice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBatchEditChoiceBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labelled block lets every null check share one exit, and id carries the failing ID to
    // the message after it.
    missingId: {
      id = R.id.color_dots;
      ColorDotsView colorDots = ViewBindings.findChildViewById(rootView, id);
      if (colorDots == null) {
        break missingId;
      }

      id = R.id.iv_arrow;
      ImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivArrow == null) {
        break missingId;
      }

      // No lookup or null check here, and id is not changed. A failure at the next step reports
      // tags_view, not this field.
      LinearLayout rootContainer = (LinearLayout) rootView;

      id = R.id.tags_view;
      TagsDisplayView tagsView = ViewBindings.findChildViewById(rootView, id);
      if (tagsView == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_value;
      TextView tvValue = ViewBindings.findChildViewById(rootView, id);
      if (tvValue == null) {
        break missingId;
      }

      id = R.id.value_container;
      LinearLayout valueContainer = ViewBindings.findChildViewById(rootView, id);
      if (valueContainer == null) {
        break missingId;
      }

      // The first and fourth arguments are the same object, so rootContainer and getRoot() are
      // identical.
      return new ItemBatchEditChoiceBinding((LinearLayout) rootView, colorDots, ivArrow,
          rootContainer, tagsView, tvTitle, tvValue, valueContainer);
    }
    // The resource name gives the message a readable ID rather than a raw integer. If the ID has
    // no name, Resources.NotFoundException is thrown instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
