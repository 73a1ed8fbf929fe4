/*
 * Binds the brand list's section header, whose only required child is the title text view. inflate
 * builds the view tree and delegates to bind, which fails fast with a NullPointerException naming
 * the id if the title is absent.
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

import com.torlenor.wardrobe.R;

public final class LayoutBrandSectionHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvSectionTitle;

  private LayoutBrandSectionHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvSectionTitle) {
    this.rootView = rootView;
    this.tvSectionTitle = tvSectionTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutBrandSectionHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBrandSectionHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_brand_section_header, parent, false);
    // With attachToParent true the root is added as the parent's last child; a null parent then
    // fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBrandSectionHeaderBinding bind(@NonNull View rootView) {
    // With a single required child no labeled block is needed, so the check and throw sit inline.
    int id = R.id.tvSectionTitle;
    TextView tvSectionTitle = ViewBindings.findChildViewById(rootView, id);
    if (tvSectionTitle == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The root must be a LinearLayout or this cast throws ClassCastException.
    return new LayoutBrandSectionHeaderBinding((LinearLayout) rootView, tvSectionTitle);
  }
}
