/*
 * Wraps the layout dialog_size_details_editor: a FrameLayout root containing one
 * FragmentContainerView. inflate produces the view tree and bind finds the container by id. bind
 * throws if the container is absent, so a returned binding always holds both views.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

public final class DialogSizeDetailsEditorBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Resolved beneath the root by id, so it is never null in a constructed binding.
   */
  @NonNull
  public final FragmentContainerView sizeDetailsNavHost;

  private DialogSizeDetailsEditorBinding(@NonNull FrameLayout rootView,
      @NonNull FragmentContainerView sizeDetailsNavHost) {
    this.rootView = rootView;
    this.sizeDetailsNavHost = sizeDetailsNavHost;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSizeDetailsEditorBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attaching, the caller is responsible for placing the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSizeDetailsEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is handled by the addView below, not by the inflater, so bind always gets the
    // inflated root.
    View root = inflater.inflate(R.layout.dialog_size_details_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSizeDetailsEditorBinding bind(@NonNull View rootView) {
    int id = R.id.size_details_nav_host;
    FragmentContainerView sizeDetailsNavHost = ViewBindings.findChildViewById(rootView, id);
    // With no earlier lookups to report, the missing id is turned straight into the exception
    // message.
    if (sizeDetailsNavHost == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    // The root must be a FrameLayout; any other root type fails this cast.
    return new DialogSizeDetailsEditorBinding((FrameLayout) rootView, sizeDetailsNavHost);
  }
}
