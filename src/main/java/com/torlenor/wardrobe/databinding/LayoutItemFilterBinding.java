/*
 * Binds a filter layout rooted in a ConstraintLayout, keeping a recycler view of filter sections,
 * a bottom buttons container and the reset and confirm buttons. Both inflate overloads lead into
 * bind, which looks up the four children in order. It either returns a holder with all of them set
 * or throws, naming the first id it could not find.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

/**
 * Every field is final and set once through the private constructor, whose only caller is bind.
 */
public final class LayoutItemFilterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnConfirm;

  @NonNull
  public final AppCompatButton btnReset;

  @NonNull
  public final LinearLayout layoutBottomButtons;

  @NonNull
  public final RecyclerView rvFilterSections;

  private LayoutItemFilterBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnConfirm, @NonNull AppCompatButton btnReset,
      @NonNull LinearLayout layoutBottomButtons, @NonNull RecyclerView rvFilterSections) {
    this.rootView = rootView;
    this.btnConfirm = btnConfirm;
    this.btnReset = btnReset;
    this.layoutBottomButtons = layoutBottomButtons;
    this.rvFilterSections = rvFilterSections;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutItemFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutItemFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and then calling addView gives one attach path for both cases. parent still
    // sets the root's layout params, and it must be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.layout_item_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutItemFilterBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names it in the error.
    int id;
    missingId: {
      id = R.id.btn_confirm;
      AppCompatButton btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.btn_reset;
      AppCompatButton btnReset = ViewBindings.findChildViewById(rootView, id);
      if (btnReset == null) {
        break missingId;
      }

      id = R.id.layout_bottom_buttons;
      // Each lookup starts from rootView, so finding the buttons does not depend on this container
      // being found first; only the order of reporting does.
      LinearLayout layoutBottomButtons = ViewBindings.findChildViewById(rootView, id);
      if (layoutBottomButtons == null) {
        break missingId;
      }

      id = R.id.rv_filter_sections;
      RecyclerView rvFilterSections = ViewBindings.findChildViewById(rootView, id);
      if (rvFilterSections == null) {
        break missingId;
      }

      // The cast to ConstraintLayout happens only after every lookup succeeds; a root of another
      // type fails here with ClassCastException.
      return new LayoutItemFilterBinding((ConstraintLayout) rootView, btnConfirm, btnReset,
          layoutBottomButtons, rvFilterSections);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
