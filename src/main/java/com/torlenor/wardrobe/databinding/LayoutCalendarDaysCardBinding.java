/*
 * Binds a card that shows a title, a day count and a TagsDisplayView of dates under a CardView
 * root. Both inflate forms end in bind, which resolves the three children by id, in the order
 * tags_dates, tv_days_count, tv_title, and returns a binding only when each is found; otherwise it
 * throws with the resource name of the first missing id.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;
import com.torlenor.wardrobe.ui.common.widgets.TagsDisplayView;

/**
 * Every field is set once in the private constructor, which only bind calls, so instances always
 * hold non-null views from one card.
 */
public final class LayoutCalendarDaysCardBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TagsDisplayView tagsDates;

  @NonNull
  public final TextView tvDaysCount;

  @NonNull
  public final TextView tvTitle;

  private LayoutCalendarDaysCardBinding(@NonNull CardView rootView,
      @NonNull TagsDisplayView tagsDates, @NonNull TextView tvDaysCount, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.tagsDates = tagsDates;
    this.tvDaysCount = tvDaysCount;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCalendarDaysCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCalendarDaysCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_calendar_days_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCalendarDaysCardBinding bind(@NonNull View rootView) {
    int id;
    // Example: if tv_days_count is missing, the break leaves id = R.id.tv_days_count and tv_title
    // is never searched.
    missingId: {
      id = R.id.tags_dates;
      TagsDisplayView tagsDates = ViewBindings.findChildViewById(rootView, id);
      if (tagsDates == null) {
        break missingId;
      }

      id = R.id.tv_days_count;
      TextView tvDaysCount = ViewBindings.findChildViewById(rootView, id);
      if (tvDaysCount == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Casting to CardView fails with ClassCastException when bind is given a root of another
      // type.
      return new LayoutCalendarDaysCardBinding((CardView) rootView, tagsDates, tvDaysCount, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
