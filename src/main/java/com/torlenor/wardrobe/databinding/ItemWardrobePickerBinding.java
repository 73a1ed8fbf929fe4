/*
 * Binds the item_wardrobe_picker layout, exposing the selection indicator image, the
 * current-wardrobe badge text and the wardrobe name text. A binding comes from inflate, which
 * builds the view and passes it on, or from bind on an existing view. bind resolves the three
 * children in declaration order and constructs the binding only when none is missing.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

public final class ItemWardrobePickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Set once by the constructor, and bind never passes null, so callers may use it without checks.
   */
  @NonNull
  public final ImageView ivSelectionIndicator;

  @NonNull
  public final TextView tvCurrentWardrobeBadge;

  @NonNull
  public final TextView tvWardrobeName;

  private ItemWardrobePickerBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivSelectionIndicator, @NonNull TextView tvCurrentWardrobeBadge,
      @NonNull TextView tvWardrobeName) {
    this.rootView = rootView;
    this.ivSelectionIndicator = ivSelectionIndicator;
    this.tvCurrentWardrobeBadge = tvCurrentWardrobeBadge;
    this.tvWardrobeName = tvWardrobeName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWardrobePickerBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating without a container; the caller attaches getRoot() later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemWardrobePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false makes inflate return the inflated row instead of parent, which is the view bind
    // must receive.
    View root = inflater.inflate(R.layout.item_wardrobe_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWardrobePickerBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    missingId: {
      id = R.id.iv_selection_indicator;
      ImageView ivSelectionIndicator = ViewBindings.findChildViewById(rootView, id);
      if (ivSelectionIndicator == null) {
        break missingId;
      }

      id = R.id.tv_current_wardrobe_badge;
      TextView tvCurrentWardrobeBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentWardrobeBadge == null) {
        break missingId;
      }

      id = R.id.tv_wardrobe_name;
      TextView tvWardrobeName = ViewBindings.findChildViewById(rootView, id);
      if (tvWardrobeName == null) {
        break missingId;
      }

      return new ItemWardrobePickerBinding((LinearLayout) rootView, ivSelectionIndicator,
          tvCurrentWardrobeBadge, tvWardrobeName);
    }
    // getResourceName turns the failing numeric id into its package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
