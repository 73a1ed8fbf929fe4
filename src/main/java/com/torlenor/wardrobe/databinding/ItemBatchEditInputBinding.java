/*
 * Inflates the item_batch_edit_input layout, or wraps an existing view, and holds typed references
 * to its button, text field, arrow icon and title. Both inflate overloads end in bind. bind checks
 * each required child in order and throws with the resource name of the first one absent. The root
 * LinearLayout is kept both as the private root and as the public rootContainer field.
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

public final class ItemBatchEditInputBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Declared as ImageButton, so the child with ID btn_more must be an ImageButton in this layout.
   * In the backup-history binding the same ID is an ImageView.
   */
  @NonNull
  public final ImageButton btnMore;

  @NonNull
  public final EditText etValue;

  @NonNull
  public final ImageView ivArrow;

  /**
   * The same object as the root; bind takes it from rootView directly, without a lookup.
   */
  @NonNull
  public final LinearLayout rootContainer;

  @NonNull
  public final TextView tvTitle;

  private ItemBatchEditInputBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnMore,
      @NonNull EditText etValue, @NonNull ImageView ivArrow, @NonNull LinearLayout rootContainer,
      @NonNull TextView tvTitle) {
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
  public static ItemBatchEditInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBatchEditInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so that bind gets the item root. A true attachToParent with a
    // null parent fails on the next line.
    View root = inflater.inflate(R.layout.item_batch_edit_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBatchEditInputBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A missing child breaks out of this block with its ID still held in id, for the exception
    // after the block.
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

      // The root is reused instead of being searched for, so this step cannot fail and id keeps
      // its last value.
      LinearLayout rootContainer = (LinearLayout) rootView;

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new ItemBatchEditInputBinding((LinearLayout) rootView, btnMore, etValue, ivArrow,
          rootContainer, tvTitle);
    }
    // Builds a readable package:type/name label for the error. Resources.NotFoundException is
    // thrown instead if the ID has no name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
