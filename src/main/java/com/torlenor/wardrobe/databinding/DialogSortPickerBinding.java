/*
 * Wraps the sort-picker dialog layout, a LinearLayout root holding one RecyclerView of sort
 * options. The inflate overloads lead to bind, which finds the list by id and builds the binding,
 * or throws if the list is absent.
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

public final class DialogSortPickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView recyclerViewSortOptions;

  private DialogSortPickerBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView recyclerViewSortOptions) {
    this.rootView = rootView;
    this.recyclerViewSortOptions = recyclerViewSortOptions;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSortPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSortPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here; attaching happens below and needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_sort_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSortPickerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // The list's id is camelCase, so the field keeps the same name as the resource.
      id = R.id.recyclerViewSortOptions;
      RecyclerView recyclerViewSortOptions = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewSortOptions == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; a different layout root raises ClassCastException.
      return new DialogSortPickerBinding((LinearLayout) rootView, recyclerViewSortOptions);
    }
    // This is reached only when the list lookup returns null, so the message always names that one
    // id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
