/*
 * Binds the seven required views of fragment_color_edit to final fields: two TextInputEditText
 * fields, three ColorSlider widgets, a WardrobeToolbar and a plain View, all under a LinearLayout
 * root. inflate builds the tree and passes its root to bind. bind finds each id in a fixed order
 * and constructs the binding only when all are present. Otherwise it throws a NullPointerException
 * naming the first missing id.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.torlenor.wardrobe.R;
import com.torlenor.wardrobe.ui.common.widgets.ColorSlider;
import com.torlenor.wardrobe.ui.common.widgets.WardrobeToolbar;

public final class FragmentColorEditBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Material text input fields. The binding only holds them and reads no text.
   */
  @NonNull
  public final TextInputEditText etColorName;

  @NonNull
  public final TextInputEditText etHexColor;

  /**
   * The three ColorSlider fields each come from their own id. The binding keeps no link between
   * them or to the text fields.
   */
  @NonNull
  public final ColorSlider sliderBrightness;

  @NonNull
  public final ColorSlider sliderHue;

  @NonNull
  public final ColorSlider sliderSaturation;

  @NonNull
  public final WardrobeToolbar toolbar;

  /**
   * Typed as plain View, so a view of any type with this id will bind, and only View methods are
   * available without a cast.
   */
  @NonNull
  public final View viewColorPreview;

  /**
   * Private, so a FragmentColorEditBinding is only built by bind after all seven lookups succeed.
   */
  private FragmentColorEditBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText etColorName, @NonNull TextInputEditText etHexColor,
      @NonNull ColorSlider sliderBrightness, @NonNull ColorSlider sliderHue,
      @NonNull ColorSlider sliderSaturation, @NonNull WardrobeToolbar toolbar,
      @NonNull View viewColorPreview) {
    this.rootView = rootView;
    this.etColorName = etColorName;
    this.etHexColor = etHexColor;
    this.sliderBrightness = sliderBrightness;
    this.sliderHue = sliderHue;
    this.sliderSaturation = sliderSaturation;
    this.toolbar = toolbar;
    this.viewColorPreview = viewColorPreview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentColorEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentColorEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the layout root that bind casts to LinearLayout.
    // The parent only shapes layout params.
    View root = inflater.inflate(R.layout.fragment_color_edit, parent, false);
    // A true flag needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentColorEditBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so a missing one can be named in the exception.
    int id;
    // Lookups go from et_color_name to view_color_preview. The first one that returns null breaks
    // out and fixes the id reported.
    missingId: {
      id = R.id.et_color_name;
      TextInputEditText etColorName = ViewBindings.findChildViewById(rootView, id);
      if (etColorName == null) {
        break missingId;
      }

      id = R.id.et_hex_color;
      TextInputEditText etHexColor = ViewBindings.findChildViewById(rootView, id);
      if (etHexColor == null) {
        break missingId;
      }

      id = R.id.slider_brightness;
      ColorSlider sliderBrightness = ViewBindings.findChildViewById(rootView, id);
      if (sliderBrightness == null) {
        break missingId;
      }

      id = R.id.slider_hue;
      ColorSlider sliderHue = ViewBindings.findChildViewById(rootView, id);
      if (sliderHue == null) {
        break missingId;
      }

      id = R.id.slider_saturation;
      ColorSlider sliderSaturation = ViewBindings.findChildViewById(rootView, id);
      if (sliderSaturation == null) {
        break missingId;
      }

      id = R.id.toolbar;
      WardrobeToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.view_color_preview;
      View viewColorPreview = ViewBindings.findChildViewById(rootView, id);
      if (viewColorPreview == null) {
        break missingId;
      }

      // All seven views were found. The root cast to LinearLayout is the final check before
      // construction.
      return new FragmentColorEditBinding((LinearLayout) rootView, etColorName, etHexColor,
          sliderBrightness, sliderHue, sliderSaturation, toolbar, viewColorPreview);
    }
    // Reached only after a break. The id left from the failed step is resolved to its resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
