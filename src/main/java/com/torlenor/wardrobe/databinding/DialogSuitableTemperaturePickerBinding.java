/*
 * Wraps the suitable-temperature picker dialog, whose FrameLayout root holds two pages: one with a
 * RangeSlider for a range, and one with separate minimum and maximum sliders, each with its own
 * value text. The inflate overloads lead to bind, which looks up each child by id, reuses the root
 * itself for the pages container, and passes everything to the private constructor. A missing
 * child makes bind throw, naming the first id it could not find. The binding only holds
 * references; slider values and which page is visible are left to the code that uses it.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.slider.RangeSlider;
import com.google.android.material.slider.Slider;
import com.torlenor.wardrobe.R;

/**
 * Both the RangeSlider and the two single Slider fields come from the Material components library,
 * so their value handling follows that library's rules.
 */
public final class DialogSuitableTemperaturePickerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout rowTemperatureRangeValue;

  @NonNull
  public final LinearLayout sectionMaximumTemperature;

  @NonNull
  public final LinearLayout sectionMinimumTemperature;

  @NonNull
  public final Slider sliderMaximumTemperature;

  @NonNull
  public final Slider sliderMinimumTemperature;

  /**
   * One control for both ends of the range, kept alongside the separate minimum and maximum
   * sliders on the other page.
   */
  @NonNull
  public final RangeSlider sliderTemperature;

  @NonNull
  public final LinearLayout suitableTemperaturePage;

  /**
   * Refers to the same object as the root, since bind takes it from the root instead of looking it
   * up among the children.
   */
  @NonNull
  public final FrameLayout suitableTemperaturePages;

  @NonNull
  public final LinearLayout temperatureRangePage;

  @NonNull
  public final TextView tvMaximumTemperatureValue;

  @NonNull
  public final TextView tvMinimumTemperatureValue;

  @NonNull
  public final TextView tvResetTemperatureRange;

  @NonNull
  public final TextView tvSelectedRange;

  @NonNull
  public final TextView tvTemperatureRangeHint;

  @NonNull
  public final TextView tvTemperatureRangeValue;

  /**
   * Reached only from bind, after every child lookup has returned a non-null view.
   */
  private DialogSuitableTemperaturePickerBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout rowTemperatureRangeValue,
      @NonNull LinearLayout sectionMaximumTemperature,
      @NonNull LinearLayout sectionMinimumTemperature, @NonNull Slider sliderMaximumTemperature,
      @NonNull Slider sliderMinimumTemperature, @NonNull RangeSlider sliderTemperature,
      @NonNull LinearLayout suitableTemperaturePage,
      @NonNull FrameLayout suitableTemperaturePages,
      @NonNull LinearLayout temperatureRangePage, @NonNull TextView tvMaximumTemperatureValue,
      @NonNull TextView tvMinimumTemperatureValue, @NonNull TextView tvResetTemperatureRange,
      @NonNull TextView tvSelectedRange, @NonNull TextView tvTemperatureRangeHint,
      @NonNull TextView tvTemperatureRangeValue) {
    this.rootView = rootView;
    this.rowTemperatureRangeValue = rowTemperatureRangeValue;
    this.sectionMaximumTemperature = sectionMaximumTemperature;
    this.sectionMinimumTemperature = sectionMinimumTemperature;
    this.sliderMaximumTemperature = sliderMaximumTemperature;
    this.sliderMinimumTemperature = sliderMinimumTemperature;
    this.sliderTemperature = sliderTemperature;
    this.suitableTemperaturePage = suitableTemperaturePage;
    this.suitableTemperaturePages = suitableTemperaturePages;
    this.temperatureRangePage = temperatureRangePage;
    this.tvMaximumTemperatureValue = tvMaximumTemperatureValue;
    this.tvMinimumTemperatureValue = tvMinimumTemperatureValue;
    this.tvResetTemperatureRange = tvResetTemperatureRange;
    this.tvSelectedRange = tvSelectedRange;
    this.tvTemperatureRangeHint = tvTemperatureRangeHint;
    this.tvTemperatureRangeValue = tvTemperatureRangeValue;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the FrameLayout type, the same view held in suitableTemperaturePages.
    return rootView;
  }

  @NonNull
  public static DialogSuitableTemperaturePickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSuitableTemperaturePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attaching is done below and needs a non-null parent
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_suitable_temperature_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSuitableTemperaturePickerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // A null lookup breaks out of this block, and id then still names the view that was missing
    // when the error path builds its message.
    missingId: {
      id = R.id.row_temperature_range_value;
      LinearLayout rowTemperatureRangeValue = ViewBindings.findChildViewById(rootView, id);
      if (rowTemperatureRangeValue == null) {
        break missingId;
      }

      id = R.id.section_maximum_temperature;
      LinearLayout sectionMaximumTemperature = ViewBindings.findChildViewById(rootView, id);
      if (sectionMaximumTemperature == null) {
        break missingId;
      }

      id = R.id.section_minimum_temperature;
      LinearLayout sectionMinimumTemperature = ViewBindings.findChildViewById(rootView, id);
      if (sectionMinimumTemperature == null) {
        break missingId;
      }

      id = R.id.slider_maximum_temperature;
      Slider sliderMaximumTemperature = ViewBindings.findChildViewById(rootView, id);
      if (sliderMaximumTemperature == null) {
        break missingId;
      }

      id = R.id.slider_minimum_temperature;
      Slider sliderMinimumTemperature = ViewBindings.findChildViewById(rootView, id);
      if (sliderMinimumTemperature == null) {
        break missingId;
      }

      // The ids mix snake_case and camelCase, and each field is the camelCase form of its resource
      // name.
      id = R.id.sliderTemperature;
      RangeSlider sliderTemperature = ViewBindings.findChildViewById(rootView, id);
      if (sliderTemperature == null) {
        break missingId;
      }

      id = R.id.suitable_temperature_page;
      LinearLayout suitableTemperaturePage = ViewBindings.findChildViewById(rootView, id);
      if (suitableTemperaturePage == null) {
        break missingId;
      }

      // The pages container is the root view itself, so it is cast instead of searched for; a
      // child lookup would not find the root, and this cast fails with ClassCastException if the
      // root is not a FrameLayout.
      FrameLayout suitableTemperaturePages = (FrameLayout) rootView;

      // The lookups carry on after the root cast, so id still tracks the latest child id that was
      // searched for.
      id = R.id.temperature_range_page;
      LinearLayout temperatureRangePage = ViewBindings.findChildViewById(rootView, id);
      if (temperatureRangePage == null) {
        break missingId;
      }

      id = R.id.tv_maximum_temperature_value;
      TextView tvMaximumTemperatureValue = ViewBindings.findChildViewById(rootView, id);
      if (tvMaximumTemperatureValue == null) {
        break missingId;
      }

      id = R.id.tv_minimum_temperature_value;
      TextView tvMinimumTemperatureValue = ViewBindings.findChildViewById(rootView, id);
      if (tvMinimumTemperatureValue == null) {
        break missingId;
      }

      id = R.id.tv_reset_temperature_range;
      TextView tvResetTemperatureRange = ViewBindings.findChildViewById(rootView, id);
      if (tvResetTemperatureRange == null) {
        break missingId;
      }

      id = R.id.tvSelectedRange;
      TextView tvSelectedRange = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectedRange == null) {
        break missingId;
      }

      id = R.id.tv_temperature_range_hint;
      TextView tvTemperatureRangeHint = ViewBindings.findChildViewById(rootView, id);
      if (tvTemperatureRangeHint == null) {
        break missingId;
      }

      id = R.id.tv_temperature_range_value;
      TextView tvTemperatureRangeValue = ViewBindings.findChildViewById(rootView, id);
      if (tvTemperatureRangeValue == null) {
        break missingId;
      }

      // The same root reference is passed twice, once as the private root and once as the pages
      // container.
      return new DialogSuitableTemperaturePickerBinding((FrameLayout) rootView,
          rowTemperatureRangeValue, sectionMaximumTemperature, sectionMinimumTemperature,
          sliderMaximumTemperature, sliderMinimumTemperature, sliderTemperature,
          suitableTemperaturePage, suitableTemperaturePages, temperatureRangePage,
          tvMaximumTemperatureValue, tvMinimumTemperatureValue, tvResetTemperatureRange,
          tvSelectedRange, tvTemperatureRangeHint, tvTemperatureRangeValue);
    }
    // For example, a layout without tvSelectedRange gives a message ending in
    // "id/tvSelectedRange", and the lookups after it are never run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
