/*
 * Inflates the calendar_day_image_layout layout and keeps typed, final references to its root
 * FrameLayout and four child views. bind resolves data_indicator, day_text, selection_background
 * and wardrobe_icon by id in that order. It builds the binding only when all four exist; otherwise
 * it throws, naming the first missing id.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

public final class CalendarDayImageLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Typed as plain View, as is selectionBackground, so only View methods apply to these two
   * without a cast.
   */
  @NonNull
  public final View dataIndicator;

  @NonNull
  public final TextView dayText;

  @NonNull
  public final View selectionBackground;

  @NonNull
  public final ImageView wardrobeIcon;

  /**
   * Private; reached only from bind after every lookup has succeeded.
   */
  private CalendarDayImageLayoutBinding(@NonNull FrameLayout rootView, @NonNull View dataIndicator,
      @NonNull TextView dayText, @NonNull View selectionBackground,
      @NonNull ImageView wardrobeIcon) {
    this.rootView = rootView;
    this.dataIndicator = dataIndicator;
    this.dayText = dayText;
    this.selectionBackground = selectionBackground;
    this.wardrobeIcon = wardrobeIcon;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CalendarDayImageLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CalendarDayImageLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attaching, if asked, is done by addView below,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.calendar_day_image_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CalendarDayImageLayoutBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out with its id.
    int id;
    // Any break leaves the block with id set to the view that was not found; only a full pass
    // reaches the return.
    missingId: {
      id = R.id.data_indicator;
      View dataIndicator = ViewBindings.findChildViewById(rootView, id);
      if (dataIndicator == null) {
        break missingId;
      }

      id = R.id.day_text;
      TextView dayText = ViewBindings.findChildViewById(rootView, id);
      if (dayText == null) {
        break missingId;
      }

      id = R.id.selection_background;
      View selectionBackground = ViewBindings.findChildViewById(rootView, id);
      if (selectionBackground == null) {
        break missingId;
      }

      id = R.id.wardrobe_icon;
      ImageView wardrobeIcon = ViewBindings.findChildViewById(rootView, id);
      if (wardrobeIcon == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or this cast throws ClassCastException.
      return new CalendarDayImageLayoutBinding((FrameLayout) rootView, dataIndicator, dayText,
          selectionBackground, wardrobeIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
