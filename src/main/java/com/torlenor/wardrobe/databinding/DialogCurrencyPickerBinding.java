/*
 * Gives typed access to the currency list of the dialog_currency_picker layout: inflate builds the
 * layout, and bind finds the rv_currency_list RecyclerView under a LinearLayout root or throws.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

public final class DialogCurrencyPickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvCurrencyList;

  private DialogCurrencyPickerBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView rvCurrencyList) {
    this.rootView = rootView;
    this.rvCurrencyList = rvCurrencyList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCurrencyPickerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent to attach to or to derive the root's layout parameters
    // from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCurrencyPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate hands back the layout's root rather than the parent; the
    // attach below needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_currency_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCurrencyPickerBinding bind(@NonNull View rootView) {
    int id = R.id.rv_currency_list;
    RecyclerView rvCurrencyList = ViewBindings.findChildViewById(rootView, id);
    // When the list is absent the method throws with the id's readable resource name instead of
    // returning a binding with a null field.
    if (rvCurrencyList == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return new DialogCurrencyPickerBinding((LinearLayout) rootView, rvCurrencyList);
  }
}
