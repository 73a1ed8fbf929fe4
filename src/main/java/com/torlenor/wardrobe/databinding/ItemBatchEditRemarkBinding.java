/*
 * Inflates the item_batch_edit_remark layout, or wraps an existing view, and binds its button,
 * text field, arrow icon and title as typed final fields. The view IDs and field types match the
 * batch-edit input binding; only the layout resource differs. Both inflate overloads end in bind.
 * bind throws with the name of the first required child it cannot find.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

public final class ItemBatchEditRemarkBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnMore;

  @NonNull
  public final EditText etValue;

  @NonNull
  public final ImageView ivArrow;

  /**
   * Refers to the root itself, not a separate child, so it is always present once bind succeeds.
   */
  @NonNull
  public final LinearLayout rootContainer;

  @NonNull
  public final TextView tvTitle;

  private ItemBatchEditRemarkBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnMore, @NonNull EditText etValue, @NonNull ImageView ivArrow,
      @NonNull LinearLayout rootContainer, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnMore = btnMore;
    this.etValue = etValue;
    this.ivArrow = ivArrow;
    this.rootContainer = rootContainer;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBatchEditRemarkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBatchEditRemarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so bind receives the item root. When attaching is requested, the
    // parent must be non-null.
    View root = inflater.inflate(R.layout.item_batch_edit_remark, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBatchEditRemarkBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in a fixed order, and the first null ends the block with that child's ID in id.
    missingId: {
      id = R.id.btn_more;
      ImageButton btnMore = ViewBindings.findChildViewById(rootView, id);
      if (btnMore == null) {
        break missingId;
      }

      id = R.id.et_value;
      EditText etValue = ViewBindings.findChildViewById(rootView, id);
      if (etValue == null) {
        break missingId;
      }

      id = R.id.iv_arrow;
      ImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivArrow == null) {
        break missingId;
      }

      // Taken from the root without a lookup, so id is unchanged and this step cannot fail.
      LinearLayout rootContainer = (LinearLayout) rootView;

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new ItemBatchEditRemarkBinding((LinearLayout) rootView, btnMore, etValue, ivArrow,
          rootContainer, tvTitle);
    }
    // Converts the failing ID into its resource name for the message. Resources.NotFoundException
    // is thrown instead if no name exists.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
