/*
 * Inflates the calendar_day_layout layout and keeps typed, final references to its root
 * FrameLayout and twelve child views: a TextView, two plain Views, two LinearLayouts and seven
 * ImageViews, four of them numbered preview images. bind resolves each child by id in a fixed
 * order. It constructs the binding only once all twelve are found, so every public field is
 * non-null. Both inflate overloads end in that same bind call, and getRoot hands back the root it
 * was given.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

public final class CalendarDayLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Plain View, like selectionBackground, so only View methods apply without a cast.
   */
  @NonNull
  public final View dataIndicator;

  @NonNull
  public final TextView dayText;

  @NonNull
  public final LinearLayout previewGrid;

  /**
   * The four preview images are separate fields, each found by its own id. Code that loops over
   * them has to gather previewGridImage1 to previewGridImage4 into its own array or list.
   */
  @NonNull
  public final ImageView previewGridImage1;

  @NonNull
  public final ImageView previewGridImage2;

  @NonNull
  public final ImageView previewGridImage3;

  @NonNull
  public final ImageView previewGridImage4;

  @NonNull
  public final ImageView remarkStatusIcon;

  @NonNull
  public final View selectionBackground;

  @NonNull
  public final LinearLayout statusIconContainer;

  @NonNull
  public final ImageView wardrobeIcon;

  @NonNull
  public final ImageView weatherStatusIcon;

  /**
   * Private, so only bind creates instances. Seven parameters are ImageViews and two are plain
   * Views, so a swapped argument in bind would compile yet bind the wrong view; keep that call's
   * order in step with this list.
   */
  private CalendarDayLayoutBinding(@NonNull FrameLayout rootView, @NonNull View dataIndicator,
      @NonNull TextView dayText, @NonNull LinearLayout previewGrid,
      @NonNull ImageView previewGridImage1, @NonNull ImageView previewGridImage2,
      @NonNull ImageView previewGridImage3, @NonNull ImageView previewGridImage4,
      @NonNull ImageView remarkStatusIcon, @NonNull View selectionBackground,
      @NonNull LinearLayout statusIconContainer, @NonNull ImageView wardrobeIcon,
      @NonNull ImageView weatherStatusIcon) {
    this.rootView = rootView;
    this.dataIndicator = dataIndicator;
    this.dayText = dayText;
    this.previewGrid = previewGrid;
    this.previewGridImage1 = previewGridImage1;
    this.previewGridImage2 = previewGridImage2;
    this.previewGridImage3 = previewGridImage3;
    this.previewGridImage4 = previewGridImage4;
    this.remarkStatusIcon = remarkStatusIcon;
    this.selectionBackground = selectionBackground;
    this.statusIconContainer = statusIconContainer;
    this.wardrobeIcon = wardrobeIcon;
    this.weatherStatusIcon = weatherStatusIcon;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CalendarDayLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so the root gets no layout params from a parent at inflation time.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CalendarDayLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent with attach set to false lets the parent supply layout params
    // while the returned view stays the layout's own root. Setting attachToParent to true needs a
    // non-null parent for addView.
    View root = inflater.inflate(R.layout.calendar_day_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CalendarDayLayoutBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out with its id.
    int id;
    // Leaving this block by break means a view was missing, and id then names it; the return
    // inside is reached only on a full pass.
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

      id = R.id.preview_grid;
      LinearLayout previewGrid = ViewBindings.findChildViewById(rootView, id);
      if (previewGrid == null) {
        break missingId;
      }

      id = R.id.preview_grid_image_1;
      ImageView previewGridImage1 = ViewBindings.findChildViewById(rootView, id);
      if (previewGridImage1 == null) {
        break missingId;
      }

      id = R.id.preview_grid_image_2;
      ImageView previewGridImage2 = ViewBindings.findChildViewById(rootView, id);
      if (previewGridImage2 == null) {
        break missingId;
      }

      id = R.id.preview_grid_image_3;
      ImageView previewGridImage3 = ViewBindings.findChildViewById(rootView, id);
      if (previewGridImage3 == null) {
        break missingId;
      }

      id = R.id.preview_grid_image_4;
      ImageView previewGridImage4 = ViewBindings.findChildViewById(rootView, id);
      if (previewGridImage4 == null) {
        break missingId;
      }

      id = R.id.remark_status_icon;
      ImageView remarkStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (remarkStatusIcon == null) {
        break missingId;
      }

      id = R.id.selection_background;
      View selectionBackground = ViewBindings.findChildViewById(rootView, id);
      if (selectionBackground == null) {
        break missingId;
      }

      id = R.id.status_icon_container;
      LinearLayout statusIconContainer = ViewBindings.findChildViewById(rootView, id);
      if (statusIconContainer == null) {
        break missingId;
      }

      id = R.id.wardrobe_icon;
      ImageView wardrobeIcon = ViewBindings.findChildViewById(rootView, id);
      if (wardrobeIcon == null) {
        break missingId;
      }

      id = R.id.weather_status_icon;
      ImageView weatherStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (weatherStatusIcon == null) {
        break missingId;
      }

      // The root must be a FrameLayout; any other root type makes this cast throw
      // ClassCastException.
      return new CalendarDayLayoutBinding((FrameLayout) rootView, dataIndicator, dayText,
          previewGrid, previewGridImage1, previewGridImage2, previewGridImage3, previewGridImage4,
          remarkStatusIcon, selectionBackground, statusIconContainer, wardrobeIcon,
          weatherStatusIcon);
    }
    // If preview_grid_image_3 is absent, the walk stops there, so image 4 and the later views are
    // never looked up. The message names preview_grid_image_3 in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
