/*
 * Inflates the item_calendar_remark layout, or wraps an existing view, whose root is a CardView
 * holding three text views. Both inflate overloads end in bind. bind finds each text view by ID
 * and throws with the resource name of the first one absent.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

public final class ItemCalendarRemarkBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView tvRemarkContent;

  @NonNull
  public final TextView tvRemarkTitle;

  @NonNull
  public final TextView tvRemarkToggle;

  private ItemCalendarRemarkBinding(@NonNull CardView rootView,
      @NonNull TextView tvRemarkContent, @NonNull TextView tvRemarkTitle,
      @NonNull TextView tvRemarkToggle) {
    // rootView holds the CardView cast made in bind, and getRoot returns it.
    this.rootView = rootView;
    this.tvRemarkContent = tvRemarkContent;
    this.tvRemarkTitle = tvRemarkTitle;
    this.tvRemarkToggle = tvRemarkToggle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCalendarRemarkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCalendarRemarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so bind gets the card itself. When asked to attach, the parent
    // must be non-null.
    View root = inflater.inflate(R.layout.item_calendar_remark, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCalendarRemarkBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The three text lookups share one exit: a null breaks the block with its ID left in id.
    missingId: {
      id = R.id.tv_remark_content;
      TextView tvRemarkContent = ViewBindings.findChildViewById(rootView, id);
      if (tvRemarkContent == null) {
        break missingId;
      }

      id = R.id.tv_remark_title;
      TextView tvRemarkTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvRemarkTitle == null) {
        break missingId;
      }

      id = R.id.tv_remark_toggle;
      TextView tvRemarkToggle = ViewBindings.findChildViewById(rootView, id);
      if (tvRemarkToggle == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a CardView.
      return new ItemCalendarRemarkBinding((CardView) rootView, tvRemarkContent, tvRemarkTitle,
          tvRemarkToggle);
    }
    // Reports the missing view by resource name. Resources.NotFoundException is thrown instead if
    // the ID has no name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
