/*
 * Binds the color picker's content: a RecyclerView of colors and a result row that shows a color
 * swatch, a label, a hex text and an add action, under a LinearLayout root. inflate builds the
 * tree and passes it to bind, which resolves six children in declaration order and constructs the
 * binding only after each lookup succeeds. The first missing id is reported through a
 * NullPointerException carrying its resource name.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

public final class LayoutColorPickerContentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * layoutPickerResult is a container, but its swatch and text views are looked up separately from
   * the root, so each is reachable without going through it.
   */
  @NonNull
  public final LinearLayout layoutPickerResult;

  @NonNull
  public final RecyclerView recyclerColors;

  @NonNull
  public final TextView tvAddPickerResult;

  @NonNull
  public final TextView tvPickerResultHex;

  @NonNull
  public final TextView tvPickerResultLabel;

  /**
   * Typed as plain View, so only View methods are available on the swatch without a cast.
   */
  @NonNull
  public final View viewPickerResultColor;

  private LayoutColorPickerContentBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layoutPickerResult, @NonNull RecyclerView recyclerColors,
      @NonNull TextView tvAddPickerResult, @NonNull TextView tvPickerResultHex,
      @NonNull TextView tvPickerResultLabel, @NonNull View viewPickerResultColor) {
    this.rootView = rootView;
    this.layoutPickerResult = layoutPickerResult;
    this.recyclerColors = recyclerColors;
    this.tvAddPickerResult = tvAddPickerResult;
    this.tvPickerResultHex = tvPickerResultHex;
    this.tvPickerResultLabel = tvPickerResultLabel;
    this.viewPickerResultColor = viewPickerResultColor;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutColorPickerContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutColorPickerContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_color_picker_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutColorPickerContentBinding bind(@NonNull View rootView) {
    int id;
    // Six lookups in fixed order; id is reassigned before each, so on a break it names the view
    // that came back null, for example tv_picker_result_hex if the hex text is the first one
    // missing.
    missingId: {
      id = R.id.layout_picker_result;
      LinearLayout layoutPickerResult = ViewBindings.findChildViewById(rootView, id);
      if (layoutPickerResult == null) {
        break missingId;
      }

      id = R.id.recycler_colors;
      RecyclerView recyclerColors = ViewBindings.findChildViewById(rootView, id);
      if (recyclerColors == null) {
        break missingId;
      }

      id = R.id.tv_add_picker_result;
      TextView tvAddPickerResult = ViewBindings.findChildViewById(rootView, id);
      if (tvAddPickerResult == null) {
        break missingId;
      }

      id = R.id.tv_picker_result_hex;
      TextView tvPickerResultHex = ViewBindings.findChildViewById(rootView, id);
      if (tvPickerResultHex == null) {
        break missingId;
      }

      id = R.id.tv_picker_result_label;
      TextView tvPickerResultLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvPickerResultLabel == null) {
        break missingId;
      }

      id = R.id.view_picker_result_color;
      View viewPickerResultColor = ViewBindings.findChildViewById(rootView, id);
      if (viewPickerResultColor == null) {
        break missingId;
      }

      // Three TextView arguments sit side by side, so swapping any two compiles and silently
      // mislabels fields; the order must match the constructor.
      return new LayoutColorPickerContentBinding((LinearLayout) rootView, layoutPickerResult,
          recyclerColors, tvAddPickerResult, tvPickerResultHex, tvPickerResultLabel,
          viewPickerResultColor);
    }
    // The message resolves the int id to its resource name so the failure shows which layout entry
    // is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
