/*
 * Wraps the size picker layout, whose root is a NestedScrollView holding a SizeTagsFlowLayout, and
 * gives typed access to both. inflate builds the view tree and then calls bind, which looks the
 * child up by ID and throws if it is absent.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;
import com.torlenor.wardrobe.ui.common.widgets.SizeTagsFlowLayout;

public final class LayoutSizePickerContentBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final SizeTagsFlowLayout sizeTagsFlowLayout;

  private LayoutSizePickerContentBinding(@NonNull NestedScrollView rootView,
      @NonNull SizeTagsFlowLayout sizeTagsFlowLayout) {
    this.rootView = rootView;
    this.sizeTagsFlowLayout = sizeTagsFlowLayout;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSizePickerContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSizePickerContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets layout params that suit it. Attaching is done
    // separately by addView, so the view handed to bind is the layout root and not the parent.
    View root = inflater.inflate(R.layout.layout_size_picker_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSizePickerContentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.sizeTagsFlowLayout;
      SizeTagsFlowLayout sizeTagsFlowLayout = ViewBindings.findChildViewById(rootView, id);
      if (sizeTagsFlowLayout == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the given root is not a NestedScrollView.
      return new LayoutSizePickerContentBinding((NestedScrollView) rootView, sizeTagsFlowLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
