/*
 * Binds the dialog_wardrobe_switch layout to typed fields. inflate builds the view tree from the
 * layout resource and passes it to bind, which finds the RecyclerView child by id and wraps it
 * together with the root. Code that already holds an inflated view can call bind directly. The
 * root view must be a LinearLayout, because bind casts it.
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

public final class DialogWardrobeSwitchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvWardrobeList;

  private DialogWardrobeSwitchBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView rvWardrobeList) {
    this.rootView = rootView;
    this.rvWardrobeList = rvWardrobeList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogWardrobeSwitchBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, LayoutInflater ignores the layout_* attributes on the layout's root
    // element.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogWardrobeSwitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false, so the parent only supplies layout params. Attaching is
    // done separately by addView, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_wardrobe_switch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogWardrobeSwitchBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.rv_wardrobe_list;
      RecyclerView rvWardrobeList = ViewBindings.findChildViewById(rootView, id);
      if (rvWardrobeList == null) {
        break missingId;
      }

      return new DialogWardrobeSwitchBinding((LinearLayout) rootView, rvWardrobeList);
    }
    // Turns the numeric id into its resource name, so the exception message names the view that is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
