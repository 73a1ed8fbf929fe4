/*
 * Gives typed access to the item_match_home_double layout, whose root is a CardView holding an
 * image and a LinearLayout with two property text views. bind takes the card from the root and
 * searches for the other four children by id. It returns a binding, or throws for the first id
 * that is missing.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

public final class ItemMatchHomeDoubleBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * The same object as rootView, since bind casts the root and passes it for both.
   */
  @NonNull
  public final CardView cardView;

  @NonNull
  public final ImageView ivMatchImage;

  @NonNull
  public final LinearLayout layoutProperties;

  @NonNull
  public final TextView tvProperty1;

  @NonNull
  public final TextView tvProperty2;

  private ItemMatchHomeDoubleBinding(@NonNull CardView rootView, @NonNull CardView cardView,
      @NonNull ImageView ivMatchImage, @NonNull LinearLayout layoutProperties,
      @NonNull TextView tvProperty1, @NonNull TextView tvProperty2) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.ivMatchImage = ivMatchImage;
    this.layoutProperties = layoutProperties;
    this.tvProperty1 = tvProperty1;
    this.tvProperty2 = tvProperty2;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMatchHomeDoubleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMatchHomeDoubleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the card itself, which bind casts.
    View root = inflater.inflate(R.layout.item_match_home_double, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMatchHomeDoubleBinding bind(@NonNull View rootView) {
    // The card is the root, so it is cast instead of searched for. This runs before any lookup, so
    // a root of another class throws ClassCastException before missing children are checked.
    CardView cardView = (CardView) rootView;
    int id;
    // id is updated before each search so that a break reports the missing view. If only
    // tv_property2 is absent, the exception names that id.
    missingId: {
      id = R.id.iv_match_image;
      ImageView ivMatchImage = ViewBindings.findChildViewById(rootView, id);
      if (ivMatchImage == null) {
        break missingId;
      }

      id = R.id.layout_properties;
      LinearLayout layoutProperties = ViewBindings.findChildViewById(rootView, id);
      if (layoutProperties == null) {
        break missingId;
      }

      id = R.id.tv_property1;
      TextView tvProperty1 = ViewBindings.findChildViewById(rootView, id);
      if (tvProperty1 == null) {
        break missingId;
      }

      id = R.id.tv_property2;
      TextView tvProperty2 = ViewBindings.findChildViewById(rootView, id);
      if (tvProperty2 == null) {
        break missingId;
      }

      return new ItemMatchHomeDoubleBinding((CardView) rootView, cardView, ivMatchImage,
          layoutProperties, tvProperty1, tvProperty2);
    }
    // getResourceName gives the resource name of the id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
