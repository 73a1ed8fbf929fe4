/*
 * Holds typed references to the remark text field, clear control, count label and hint of the
 * dialog_calendar_remark_editor layout. inflate builds the tree and hands its root to bind, which
 * finds all four views by id or throws, then passes them to the private constructor.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

public final class DialogCalendarRemarkEditorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etRemarkContent;

  @NonNull
  public final TextView tvRemarkClearInline;

  @NonNull
  public final TextView tvRemarkCount;

  @NonNull
  public final TextView tvRemarkEditorHint;

  private DialogCalendarRemarkEditorBinding(@NonNull LinearLayout rootView,
      @NonNull EditText etRemarkContent, @NonNull TextView tvRemarkClearInline,
      @NonNull TextView tvRemarkCount, @NonNull TextView tvRemarkEditorHint) {
    this.rootView = rootView;
    this.etRemarkContent = etRemarkContent;
    this.tvRemarkClearInline = tvRemarkClearInline;
    this.tvRemarkCount = tvRemarkCount;
    this.tvRemarkEditorHint = tvRemarkEditorHint;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCalendarRemarkEditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCalendarRemarkEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only supplies layout parameters here; attaching happens separately
    // below so inflate returns the layout's root, and attachToParent true then requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.dialog_calendar_remark_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the four ids in order and stops at the first absent one; if et_remark_content exists
   * but tv_remark_clear_inline does not, id is left at R.id.tv_remark_clear_inline and the count
   * and hint are never looked up.
   */
  @NonNull
  public static DialogCalendarRemarkEditorBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.et_remark_content;
      EditText etRemarkContent = ViewBindings.findChildViewById(rootView, id);
      if (etRemarkContent == null) {
        break missingId;
      }

      id = R.id.tv_remark_clear_inline;
      TextView tvRemarkClearInline = ViewBindings.findChildViewById(rootView, id);
      if (tvRemarkClearInline == null) {
        break missingId;
      }

      id = R.id.tv_remark_count;
      TextView tvRemarkCount = ViewBindings.findChildViewById(rootView, id);
      if (tvRemarkCount == null) {
        break missingId;
      }

      id = R.id.tv_remark_editor_hint;
      TextView tvRemarkEditorHint = ViewBindings.findChildViewById(rootView, id);
      if (tvRemarkEditorHint == null) {
        break missingId;
      }

      // Reached only when all four lookups succeeded; the root must be a LinearLayout or the cast
      // throws ClassCastException.
      return new DialogCalendarRemarkEditorBinding((LinearLayout) rootView, etRemarkContent,
          tvRemarkClearInline, tvRemarkCount, tvRemarkEditorHint);
    }
    // getResourceName converts the id left by the failed lookup into a readable name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
