/*
 * Inflates the activity_tutorial layout and keeps typed, final references to its root LinearLayout
 * and three child views: a RecyclerView, a WardrobeToolbar and a TextView. Both inflate overloads
 * end in bind. bind resolves each child by id and calls the private constructor only after all
 * three are found, so every instance holds non-null views; otherwise bind throws.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;
import com.torlenor.wardrobe.ui.common.widgets.WardrobeToolbar;

public final class ActivityTutorialBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvTutorials;

  @NonNull
  public final WardrobeToolbar toolbar;

  @NonNull
  public final TextView tvIntro;

  /**
   * Private, so instances come only from bind after every lookup has passed.
   */
  private ActivityTutorialBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView rvTutorials,
      @NonNull WardrobeToolbar toolbar, @NonNull TextView tvIntro) {
    this.rootView = rootView;
    this.rvTutorials = rvTutorials;
    this.toolbar = toolbar;
    this.tvIntro = tvIntro;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTutorialBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTutorialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params. False keeps the inflater from
    // attaching, so attaching is done below, and that call needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_tutorial, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTutorialBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.rv_tutorials;
      RecyclerView rvTutorials = ViewBindings.findChildViewById(rootView, id);
      if (rvTutorials == null) {
        break missingId;
      }

      id = R.id.toolbar;
      WardrobeToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_intro;
      TextView tvIntro = ViewBindings.findChildViewById(rootView, id);
      if (tvIntro == null) {
        break missingId;
      }

      // The root must be a LinearLayout; otherwise this cast throws ClassCastException.
      return new ActivityTutorialBinding((LinearLayout) rootView, rvTutorials, toolbar, tvIntro);
    }
    // id still holds the first id found missing; if rv_tutorials is absent, toolbar and tv_intro
    // are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
