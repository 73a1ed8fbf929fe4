/*
 * Binds the layout dialog_season_picker: a LinearLayout root holding one RecyclerView. With only
 * one child, bind checks it directly and throws, with no labeled block. inflate always sends its
 * result through bind.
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

public final class DialogSeasonPickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Final and non-null once constructed, because bind refuses to build a binding without it.
   */
  @NonNull
  public final RecyclerView rvSeasonList;

  private DialogSeasonPickerBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView rvSeasonList) {
    this.rootView = rootView;
    this.rvSeasonList = rvSeasonList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSeasonPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSeasonPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params at this point; attaching waits for the flag check
    // below.
    View root = inflater.inflate(R.layout.dialog_season_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSeasonPickerBinding bind(@NonNull View rootView) {
    int id = R.id.rv_season_list;
    RecyclerView rvSeasonList = ViewBindings.findChildViewById(rootView, id);
    // A null lookup throws at once, with the resource name of rv_season_list in the message.
    if (rvSeasonList == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    // The root must be a LinearLayout, or this cast throws ClassCastException.
    return new DialogSeasonPickerBinding((LinearLayout) rootView, rvSeasonList);
  }
}
