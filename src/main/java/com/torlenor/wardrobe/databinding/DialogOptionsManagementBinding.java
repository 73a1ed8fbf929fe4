/*
 * Binds the layout dialog_options_management, whose single required child is a
 * FragmentContainerView. inflate creates the view tree and passes its root to bind, which finds
 * the container by id under that root and wraps both in an immutable holder. A missing container
 * ends in an exception, and no binding is returned.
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

public final class DialogOptionsManagementBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Found under the root by id, so it is never null once a binding exists.
   */
  @NonNull
  public final FragmentContainerView dialogNavHost;

  private DialogOptionsManagementBinding(@NonNull ConstraintLayout rootView,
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
  public static DialogOptionsManagementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogOptionsManagementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is deferred so that bind sees the inflated root, not the parent. A true flag with
    // a null parent leaves nothing to add the view to.
    View root = inflater.inflate(R.layout.dialog_options_management, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogOptionsManagementBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.dialog_nav_host;
      FragmentContainerView dialogNavHost = ViewBindings.findChildViewById(rootView, id);
      if (dialogNavHost == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or the cast throws.
      return new DialogOptionsManagementBinding((ConstraintLayout) rootView, dialogNavHost);
    }
    // Only reached through the break, so id still holds the dialog_nav_host lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
