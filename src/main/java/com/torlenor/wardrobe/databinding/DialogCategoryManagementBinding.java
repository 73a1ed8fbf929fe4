/*
 * Wraps the dialog_category_management layout, whose one required child is a
 * FragmentContainerView; inflate builds the tree, and bind finds that child and returns it with
 * the root.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

public final class DialogCategoryManagementBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FragmentContainerView dialogNavHost;

  private DialogCategoryManagementBinding(@NonNull ConstraintLayout rootView,
      @NonNull FragmentContainerView dialogNavHost) {
    this.rootView = rootView;
    this.dialogNavHost = dialogNavHost;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCategoryManagementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCategoryManagementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is kept false so inflate returns the layout's root for bind; when
    // attachToParent is true, parent must be non-null for the addView call.
    View root = inflater.inflate(R.layout.dialog_category_management, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCategoryManagementBinding bind(@NonNull View rootView) {
    // With a single required view no labelled block is needed: the null check throws directly with
    // the id's resource name.
    int id = R.id.dialog_nav_host;
    FragmentContainerView dialogNavHost = ViewBindings.findChildViewById(rootView, id);
    if (dialogNavHost == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The root must be a ConstraintLayout, or this cast throws ClassCastException.
    return new DialogCategoryManagementBinding((ConstraintLayout) rootView, dialogNavHost);
  }
}
