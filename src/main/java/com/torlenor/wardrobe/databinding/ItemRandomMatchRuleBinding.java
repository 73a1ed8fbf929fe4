/*
 * Binds the item_random_match_rule layout: a MaterialCardView holding a rule name, an edit control
 * and a content row laid out by the project's FlowLayout. The inflate overloads build the card and
 * pass it to bind. bind looks up the three children in order and constructs the binding only if
 * all of them exist; otherwise it throws with the name of the first missing id.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.torlenor.wardrobe.R;
import com.torlenor.wardrobe.ui.common.widgets.FlowLayout;

public final class ItemRandomMatchRuleBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * Typed as a FrameLayout, so the layout must declare the ivEdit id on a FrameLayout or a
   * subclass, or the lookup's assignment fails with ClassCastException.
   */
  @NonNull
  public final FrameLayout ivEdit;

  /**
   * Held as the project's FlowLayout, so the view under layoutContentRow must be that type for the
   * assignment in bind to succeed.
   */
  @NonNull
  public final FlowLayout layoutContentRow;

  @NonNull
  public final TextView tvRuleName;

  private ItemRandomMatchRuleBinding(@NonNull MaterialCardView rootView,
      @NonNull FrameLayout ivEdit, @NonNull FlowLayout layoutContentRow,
      @NonNull TextView tvRuleName) {
    this.rootView = rootView;
    this.ivEdit = ivEdit;
    this.layoutContentRow = layoutContentRow;
    this.tvRuleName = tvRuleName;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRandomMatchRuleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRandomMatchRuleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate never attaches here, so it returns the card itself; the addView below attaches it
    // only when asked.
    View root = inflater.inflate(R.layout.item_random_match_rule, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRandomMatchRuleBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The ids here are camelCase (ivEdit, layoutContentRow, tvRuleName) and are checked in that
    // order. If layoutContentRow is missing, the block is left with id holding it, and tvRuleName
    // is never looked up.
    missingId: {
      id = R.id.ivEdit;
      FrameLayout ivEdit = ViewBindings.findChildViewById(rootView, id);
      if (ivEdit == null) {
        break missingId;
      }

      id = R.id.layoutContentRow;
      FlowLayout layoutContentRow = ViewBindings.findChildViewById(rootView, id);
      if (layoutContentRow == null) {
        break missingId;
      }

      id = R.id.tvRuleName;
      TextView tvRuleName = ViewBindings.findChildViewById(rootView, id);
      if (tvRuleName == null) {
        break missingId;
      }

      return new ItemRandomMatchRuleBinding((MaterialCardView) rootView, ivEdit, layoutContentRow,
          tvRuleName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
