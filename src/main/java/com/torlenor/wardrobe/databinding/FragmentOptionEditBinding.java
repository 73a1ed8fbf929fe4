/*
 * Binds the option edit layout: a LinearLayout root holding a MaterialButton, a TextInputEditText,
 * a WardrobeToolbar and a TextView. An instance comes from bind, either directly on an existing
 * tree or through one of the inflate overloads. Both overloads load R.layout.fragment_option_edit
 * before calling bind. bind checks the four ids in a fixed order and constructs the object only
 * when every one resolves to a view.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.torlenor.wardrobe.R;
import com.torlenor.wardrobe.ui.common.widgets.WardrobeToolbar;

public final class FragmentOptionEditBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnSave;

  /**
   * Uses the Material TextInputEditText type, so the view with id et_option_name must be that
   * class or a subclass.
   */
  @NonNull
  public final TextInputEditText etOptionName;

  @NonNull
  public final WardrobeToolbar toolbar;

  @NonNull
  public final TextView tvInputLabel;

  /**
   * Private, so the only route to an instance is bind, which has already checked every argument
   * for null.
   */
  private FragmentOptionEditBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnSave, @NonNull TextInputEditText etOptionName,
      @NonNull WardrobeToolbar toolbar, @NonNull TextView tvInputLabel) {
    this.rootView = rootView;
    this.btnSave = btnSave;
    this.etOptionName = etOptionName;
    this.toolbar = toolbar;
    this.tvInputLabel = tvInputLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOptionEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent supplies layout parameters for the root. Because the inflater does not attach, the
   * binding always wraps the inflated layout root, never the parent.
   */
  @NonNull
  public static FragmentOptionEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_option_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOptionEditBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run as btn_save, et_option_name, toolbar, tv_input_label. The exception reports only
    // the first missing one, even when later ids are missing too.
    missingId: {
      id = R.id.btn_save;
      MaterialButton btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.et_option_name;
      TextInputEditText etOptionName = ViewBindings.findChildViewById(rootView, id);
      if (etOptionName == null) {
        break missingId;
      }

      id = R.id.toolbar;
      WardrobeToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_input_label;
      TextView tvInputLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvInputLabel == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new FragmentOptionEditBinding((LinearLayout) rootView, btnSave, etOptionName, toolbar,
          tvInputLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
