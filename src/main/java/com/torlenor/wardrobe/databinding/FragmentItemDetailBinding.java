/*
 * Wraps the fragment_item_detail layout, whose LinearLayout root holds one required RecyclerView.
 * inflate builds the tree and passes its root to bind, which finds that list by id and throws if
 * it is absent. A returned binding therefore always has both references set.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

public final class FragmentItemDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvDetailCards;

  private FragmentItemDetailBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView rvDetailCards) {
    this.rootView = rootView;
    this.rvDetailCards = rvDetailCards;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentItemDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating without a parent drops the root's layout parameters from the XML.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentItemDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so the returned view is this layout's root, which bind later casts
    // to LinearLayout.
    View root = inflater.inflate(R.layout.fragment_item_detail, parent, false);
    // Requires a non-null parent whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentItemDetailBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.rv_detail_cards;
      RecyclerView rvDetailCards = ViewBindings.findChildViewById(rootView, id);
      if (rvDetailCards == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout and throws ClassCastException
      // otherwise.
      return new FragmentItemDetailBinding((LinearLayout) rootView, rvDetailCards);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
