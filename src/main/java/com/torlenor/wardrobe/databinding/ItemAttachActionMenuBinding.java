/*
 * Wraps the item_attach_action_menu layout, whose root is itself the only bound view, a TextView,
 * so bind does no id lookups. After a null check, bind casts the root once and passes it as both
 * the root and tvActionTitle.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.torlenor.wardrobe.R;

public final class ItemAttachActionMenuBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  /**
   * The same object as rootView, so changing its text changes the root view itself.
   */
  @NonNull
  public final TextView tvActionTitle;

  private ItemAttachActionMenuBinding(@NonNull TextView rootView,
      @NonNull TextView tvActionTitle) {
    this.rootView = rootView;
    this.tvActionTitle = tvActionTitle;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAttachActionMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAttachActionMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params for the root; a true attachToParent calls addView on it
    // and needs it non-null.
    View root = inflater.inflate(R.layout.item_attach_action_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAttachActionMenuBinding bind(@NonNull View rootView) {
    // Casting null succeeds in Java, so without this check bind would return a binding whose two
    // fields are null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the inflated root is not a TextView or a subclass.
    TextView tvActionTitle = (TextView) rootView;

    return new ItemAttachActionMenuBinding((TextView) rootView, tvActionTitle);
  }
}
