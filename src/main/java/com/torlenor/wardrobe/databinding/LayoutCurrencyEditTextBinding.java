/*
 * Binds a currency input made of a price EditText, a currency symbol label and a clear icon,
 * inflated directly into a caller-supplied container that serves as root. inflate adds the
 * children to the parent and then calls bind on that parent; bind finds the three views in order
 * and throws naming the first missing id. Because root and container are the same object, getRoot
 * returns the parent that was passed in.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

public final class LayoutCurrencyEditTextBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final EditText etPriceInput;

  @NonNull
  public final ImageView ivClearButton;

  @NonNull
  public final TextView tvCurrencySymbol;

  /**
   * Only bind calls this, so each field refers to a view found under rootView.
   */
  private LayoutCurrencyEditTextBinding(@NonNull View rootView, @NonNull EditText etPriceInput,
      @NonNull ImageView ivClearButton, @NonNull TextView tvCurrencySymbol) {
    this.rootView = rootView;
    this.etPriceInput = etPriceInput;
    this.ivClearButton = ivClearButton;
    this.tvCurrencySymbol = tvCurrencySymbol;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCurrencyEditTextBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent throws at once with the message "parent"; the annotation alone would not stop
    // it.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Inflating into parent appends the children to it, so calling inflate twice on one parent
    // adds a second set of children.
    inflater.inflate(R.layout.layout_currency_edit_text, parent);
    return bind(parent);
  }

  @NonNull
  public static LayoutCurrencyEditTextBinding bind(@NonNull View rootView) {
    int id;
    // id follows each lookup, so the break path reports et_price_input, iv_clear_button or
    // tv_currency_symbol, whichever is first absent.
    missingId: {
      id = R.id.et_price_input;
      EditText etPriceInput = ViewBindings.findChildViewById(rootView, id);
      if (etPriceInput == null) {
        break missingId;
      }

      id = R.id.iv_clear_button;
      ImageView ivClearButton = ViewBindings.findChildViewById(rootView, id);
      if (ivClearButton == null) {
        break missingId;
      }

      id = R.id.tv_currency_symbol;
      TextView tvCurrencySymbol = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrencySymbol == null) {
        break missingId;
      }

      return new LayoutCurrencyEditTextBinding(rootView, etPriceInput, ivClearButton,
          tvCurrencySymbol);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
