/*
 * Binds the item_profile_version layout, a LinearLayout with one TextView for version info.
 * inflate builds the tree and passes the root to bind, which needs only that single child and
 * throws at once if it is missing.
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

public final class ItemProfileVersionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvVersionInfo;

  private ItemProfileVersionBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvVersionInfo) {
    this.rootView = rootView;
    this.tvVersionInfo = tvVersionInfo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemProfileVersionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemProfileVersionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attaching is done by addView, so the row root, not
    // the parent, reaches bind.
    View root = inflater.inflate(R.layout.item_profile_version, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemProfileVersionBinding bind(@NonNull View rootView) {
    int id = R.id.tv_version_info;
    TextView tvVersionInfo = ViewBindings.findChildViewById(rootView, id);
    // With one required child, the check throws immediately and names tv_version_info through its
    // resource name.
    if (tvVersionInfo == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources()
              .getResourceName(id)));
    }

    // The cast requires the bound root to be a LinearLayout.
    return new ItemProfileVersionBinding((LinearLayout) rootView, tvVersionInfo);
  }
}
