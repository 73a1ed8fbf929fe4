/*
 * Inflates the dialog_weather_editor layout and binds typed references to twenty-eight views under
 * it plus the root FrameLayout, which is exposed twice, as getRoot() and as weatherEditorPages.
 * Both inflate overloads feed bind, which looks each view up under the root in a fixed order and
 * stops at the first one absent, reporting it by resource name in a NullPointerException. Only
 * bind calls the private constructor, so a returned binding has every field set and non-null.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.slider.RangeSlider;
import com.google.android.material.slider.Slider;
import com.torlenor.wardrobe.R;

public final class DialogWeatherEditorBinding implements ViewBinding {
  /**
   * The inflated root; the same FrameLayout object is also stored in weatherEditorPages.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Declared as a LinearLayout, so the layout must give btn_fetch_weather that class or a
   * subclass; otherwise bind fails with a ClassCastException rather than the missing-view error.
   */
  @NonNull
  public final LinearLayout btnFetchWeather;

  @NonNull
  public final ImageView ivFetchWeather;

  @NonNull
  public final ImageView ivWeatherCondition;

  @NonNull
  public final ProgressBar progressFetchWeather;

  @NonNull
  public final LinearLayout rowTemperatureRangeValue;

  @NonNull
  public final LinearLayout rowWeatherCondition;

  @NonNull
  public final LinearLayout rowWeatherDate;

  @NonNull
  public final LinearLayout rowWeatherTemperature;

  @NonNull
  public final LinearLayout sectionMaximumTemperature;

  @NonNull
  public final LinearLayout sectionMinimumTemperature;

  /**
   * sliderMaximumTemperature and sliderMinimumTemperature are single-value material Sliders, each
   * holding one float value.
   */
  @NonNull
  public final Slider sliderMaximumTemperature;

  @NonNull
  public final Slider sliderMinimumTemperature;

  /**
   * A material RangeSlider, whose getValues() returns a list with one entry per thumb rather than
   * the single float of the two Slider fields.
   */
  @NonNull
  public final RangeSlider sliderTemperature;

  /**
   * temperatureRangePage and weatherEditorPage are both LinearLayouts found under the
   * weatherEditorPages root, not the root itself.
   */
  @NonNull
  public final LinearLayout temperatureRangePage;

  @NonNull
  public final TextView tvDeleteWeather;

  @NonNull
  public final TextView tvFetchWeather;

  @NonNull
  public final TextView tvMaximumTemperatureValue;

  @NonNull
  public final TextView tvMinimumTemperatureValue;

  @NonNull
  public final TextView tvResetTemperatureRange;

  @NonNull
  public final TextView tvTemperatureRangeHint;

  @NonNull
  public final TextView tvTemperatureRangeSettings;

  @NonNull
  public final TextView tvTemperatureRangeValue;

  @NonNull
  public final TextView tvWeatherAttribution;

  @NonNull
  public final TextView tvWeatherCondition;

  @NonNull
  public final TextView tvWeatherDate;

  @NonNull
  public final TextView tvWeatherEditorHint;

  @NonNull
  public final TextView tvWeatherTemperature;

  @NonNull
  public final LinearLayout weatherEditorPage;

  /**
   * Not looked up by id: bind fills it with the root itself, because the child search never
   * matches the root view.
   */
  @NonNull
  public final FrameLayout weatherEditorPages;

  /**
   * Private and reached only from bind, whose checks make each argument non-null; the argument
   * order must match the call in bind, since many parameters share a type and a swap would still
   * compile but bind the wrong view.
   */
  private DialogWeatherEditorBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout btnFetchWeather, @NonNull ImageView ivFetchWeather,
      @NonNull ImageView ivWeatherCondition, @NonNull ProgressBar progressFetchWeather,
      @NonNull LinearLayout rowTemperatureRangeValue, @NonNull LinearLayout rowWeatherCondition,
      @NonNull LinearLayout rowWeatherDate, @NonNull LinearLayout rowWeatherTemperature,
      @NonNull LinearLayout sectionMaximumTemperature,
      @NonNull LinearLayout sectionMinimumTemperature, @NonNull Slider sliderMaximumTemperature,
      @NonNull Slider sliderMinimumTemperature, @NonNull RangeSlider sliderTemperature,
      @NonNull LinearLayout temperatureRangePage, @NonNull TextView tvDeleteWeather,
      @NonNull TextView tvFetchWeather, @NonNull TextView tvMaximumTemperatureValue,
      @NonNull TextView tvMinimumTemperatureValue, @NonNull TextView tvResetTemperatureRange,
      @NonNull TextView tvTemperatureRangeHint, @NonNull TextView tvTemperatureRangeSettings,
      @NonNull TextView tvTemperatureRangeValue, @NonNull TextView tvWeatherAttribution,
      @NonNull TextView tvWeatherCondition, @NonNull TextView tvWeatherDate,
      @NonNull TextView tvWeatherEditorHint, @NonNull TextView tvWeatherTemperature,
      @NonNull LinearLayout weatherEditorPage, @NonNull FrameLayout weatherEditorPages) {
    // Plain assignments with no checks; all null checks live in bind.
    this.rootView = rootView;
    this.btnFetchWeather = btnFetchWeather;
    this.ivFetchWeather = ivFetchWeather;
    this.ivWeatherCondition = ivWeatherCondition;
    this.progressFetchWeather = progressFetchWeather;
    this.rowTemperatureRangeValue = rowTemperatureRangeValue;
    this.rowWeatherCondition = rowWeatherCondition;
    this.rowWeatherDate = rowWeatherDate;
    this.rowWeatherTemperature = rowWeatherTemperature;
    this.sectionMaximumTemperature = sectionMaximumTemperature;
    this.sectionMinimumTemperature = sectionMinimumTemperature;
    this.sliderMaximumTemperature = sliderMaximumTemperature;
    this.sliderMinimumTemperature = sliderMinimumTemperature;
    this.sliderTemperature = sliderTemperature;
    this.temperatureRangePage = temperatureRangePage;
    this.tvDeleteWeather = tvDeleteWeather;
    this.tvFetchWeather = tvFetchWeather;
    this.tvMaximumTemperatureValue = tvMaximumTemperatureValue;
    this.tvMinimumTemperatureValue = tvMinimumTemperatureValue;
    this.tvResetTemperatureRange = tvResetTemperatureRange;
    this.tvTemperatureRangeHint = tvTemperatureRangeHint;
    this.tvTemperatureRangeSettings = tvTemperatureRangeSettings;
    this.tvTemperatureRangeValue = tvTemperatureRangeValue;
    this.tvWeatherAttribution = tvWeatherAttribution;
    this.tvWeatherCondition = tvWeatherCondition;
    this.tvWeatherDate = tvWeatherDate;
    this.tvWeatherEditorHint = tvWeatherEditorHint;
    this.tvWeatherTemperature = tvWeatherTemperature;
    this.weatherEditorPage = weatherEditorPage;
    this.weatherEditorPages = weatherEditorPages;
  }

  /**
   * Narrowed from View to FrameLayout, so callers need no cast to use the root.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogWeatherEditorBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, so the root is built without container layout params and stays
    // detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogWeatherEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attachToParent is true: the parent only shapes the root's
    // layout params, and inflate then returns the inflated FrameLayout rather than the parent,
    // which bind needs for its cast.
    View root = inflater.inflate(R.layout.dialog_weather_editor, parent, false);
    if (attachToParent) {
      // Attached by hand after inflation; with attachToParent true a null parent throws here,
      // before any view is bound.
      parent.addView(root);
    }
    // bind runs after attachment, so a missing view is reported even though the root has already
    // been added to parent.
    return bind(root);
  }

  @NonNull
  public static DialogWeatherEditorBinding bind(@NonNull View rootView) {
    // id always holds the last looked-up view, so a missing one can be reported by name.
    int id;
    missingId: {
      // Lookups follow the constructor's parameter order; if both btn_fetch_weather and
      // tv_weather_date are absent, the error names btn_fetch_weather because the block exits at
      // the first null.
      id = R.id.btn_fetch_weather;
      LinearLayout btnFetchWeather = ViewBindings.findChildViewById(rootView, id);
      if (btnFetchWeather == null) {
        break missingId;
      }

      id = R.id.iv_fetch_weather;
      ImageView ivFetchWeather = ViewBindings.findChildViewById(rootView, id);
      if (ivFetchWeather == null) {
        break missingId;
      }

      id = R.id.iv_weather_condition;
      ImageView ivWeatherCondition = ViewBindings.findChildViewById(rootView, id);
      if (ivWeatherCondition == null) {
        break missingId;
      }

      id = R.id.progress_fetch_weather;
      ProgressBar progressFetchWeather = ViewBindings.findChildViewById(rootView, id);
      if (progressFetchWeather == null) {
        break missingId;
      }

      id = R.id.row_temperature_range_value;
      LinearLayout rowTemperatureRangeValue = ViewBindings.findChildViewById(rootView, id);
      if (rowTemperatureRangeValue == null) {
        break missingId;
      }

      id = R.id.row_weather_condition;
      LinearLayout rowWeatherCondition = ViewBindings.findChildViewById(rootView, id);
      if (rowWeatherCondition == null) {
        break missingId;
      }

      id = R.id.row_weather_date;
      LinearLayout rowWeatherDate = ViewBindings.findChildViewById(rootView, id);
      if (rowWeatherDate == null) {
        break missingId;
      }

      id = R.id.row_weather_temperature;
      LinearLayout rowWeatherTemperature = ViewBindings.findChildViewById(rootView, id);
      if (rowWeatherTemperature == null) {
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

      id = R.id.slider_temperature;
      // The declared type decides the cast: if slider_temperature were a plain Slider in the
      // layout, this assignment throws ClassCastException instead of breaking out.
      RangeSlider sliderTemperature = ViewBindings.findChildViewById(rootView, id);
      if (sliderTemperature == null) {
        break missingId;
      }

      id = R.id.temperature_range_page;
      LinearLayout temperatureRangePage = ViewBindings.findChildViewById(rootView, id);
      if (temperatureRangePage == null) {
        break missingId;
      }

      id = R.id.tv_delete_weather;
      TextView tvDeleteWeather = ViewBindings.findChildViewById(rootView, id);
      if (tvDeleteWeather == null) {
        break missingId;
      }

      id = R.id.tv_fetch_weather;
      TextView tvFetchWeather = ViewBindings.findChildViewById(rootView, id);
      if (tvFetchWeather == null) {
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

      id = R.id.tv_temperature_range_hint;
      TextView tvTemperatureRangeHint = ViewBindings.findChildViewById(rootView, id);
      if (tvTemperatureRangeHint == null) {
        break missingId;
      }

      id = R.id.tv_temperature_range_settings;
      TextView tvTemperatureRangeSettings = ViewBindings.findChildViewById(rootView, id);
      if (tvTemperatureRangeSettings == null) {
        break missingId;
      }

      id = R.id.tv_temperature_range_value;
      TextView tvTemperatureRangeValue = ViewBindings.findChildViewById(rootView, id);
      if (tvTemperatureRangeValue == null) {
        break missingId;
      }

      id = R.id.tv_weather_attribution;
      TextView tvWeatherAttribution = ViewBindings.findChildViewById(rootView, id);
      if (tvWeatherAttribution == null) {
        break missingId;
      }

      id = R.id.tv_weather_condition;
      TextView tvWeatherCondition = ViewBindings.findChildViewById(rootView, id);
      if (tvWeatherCondition == null) {
        break missingId;
      }

      id = R.id.tv_weather_date;
      TextView tvWeatherDate = ViewBindings.findChildViewById(rootView, id);
      if (tvWeatherDate == null) {
        break missingId;
      }

      id = R.id.tv_weather_editor_hint;
      TextView tvWeatherEditorHint = ViewBindings.findChildViewById(rootView, id);
      if (tvWeatherEditorHint == null) {
        break missingId;
      }

      id = R.id.tv_weather_temperature;
      TextView tvWeatherTemperature = ViewBindings.findChildViewById(rootView, id);
      if (tvWeatherTemperature == null) {
        break missingId;
      }

      id = R.id.weather_editor_page;
      // The last id looked up; reaching the next step means all twenty-eight views were found.
      LinearLayout weatherEditorPage = ViewBindings.findChildViewById(rootView, id);
      if (weatherEditorPage == null) {
        break missingId;
      }

      // The root is reused as weatherEditorPages instead of being searched for, since the lookup
      // covers only descendants; this cast, like the one below, throws ClassCastException if the
      // layout root is not a FrameLayout.
      FrameLayout weatherEditorPages = (FrameLayout) rootView;

      // The first and last arguments are the same root object.
      return new DialogWeatherEditorBinding((FrameLayout) rootView, btnFetchWeather, ivFetchWeather,
          ivWeatherCondition, progressFetchWeather, rowTemperatureRangeValue, rowWeatherCondition,
          rowWeatherDate, rowWeatherTemperature, sectionMaximumTemperature,
          sectionMinimumTemperature, sliderMaximumTemperature, sliderMinimumTemperature,
          sliderTemperature, temperatureRangePage, tvDeleteWeather, tvFetchWeather,
          tvMaximumTemperatureValue, tvMinimumTemperatureValue, tvResetTemperatureRange,
          tvTemperatureRangeHint, tvTemperatureRangeSettings, tvTemperatureRangeValue,
          tvWeatherAttribution, tvWeatherCondition, tvWeatherDate, tvWeatherEditorHint,
          tvWeatherTemperature, weatherEditorPage, weatherEditorPages);
    }
    // Reached only through a break; id still holds the identifier whose lookup returned null, and
    // getResourceName turns it into the full package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers of inflate and bind never receive a partly
    // bound result.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
