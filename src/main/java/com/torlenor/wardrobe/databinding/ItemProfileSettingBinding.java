/*
 * Binds the item_profile_setting layout to typed fields: a LinearLayout row with an icon inside a
 * FrameLayout, a title, a subtitle, right-hand text, an arrow and a Switch. The inflate overloads
 * create the tree and hand it to bind. bind resolves all seven children in a fixed order and
 * builds the binding only when every one is found; getRoot returns the row itself.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

public final class ItemProfileSettingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout iconContainer;

  @NonNull
  public final ImageView ivArrow;

  @NonNull
  public final ImageView ivIcon;

  /**
   * Held as the platform Switch, so the view with the switch_toggle id must be a Switch or a
   * subclass, or the lookup's assignment fails with ClassCastException.
   */
  @NonNull
  public final Switch switchToggle;

  @NonNull
  public final TextView tvRightText;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView tvTitle;

  private ItemProfileSettingBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout iconContainer, @NonNull ImageView ivArrow, @NonNull ImageView ivIcon,
      @NonNull Switch switchToggle, @NonNull TextView tvRightText, @NonNull TextView tvSubtitle,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.iconContainer = iconContainer;
    this.ivArrow = ivArrow;
    this.ivIcon = ivIcon;
    this.switchToggle = switchToggle;
    this.tvRightText = tvRightText;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemProfileSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemProfileSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false even when the caller wants attachment, so inflate returns
    // the row root that bind casts rather than the parent; joining the parent happens afterwards
    // through addView.
    View root = inflater.inflate(R.layout.item_profile_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemProfileSettingBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in the order icon_container, iv_arrow, iv_icon, switch_toggle, tv_right_text,
    // tv_subtitle, tv_title, and id is set before each one. After a break, id names the first
    // absent view: a layout lacking both iv_icon and tv_title reports only iv_icon.
    missingId: {
      id = R.id.icon_container;
      FrameLayout iconContainer = ViewBindings.findChildViewById(rootView, id);
      if (iconContainer == null) {
        break missingId;
      }

      id = R.id.iv_arrow;
      ImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivArrow == null) {
        break missingId;
      }

      id = R.id.iv_icon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.switch_toggle;
      Switch switchToggle = ViewBindings.findChildViewById(rootView, id);
      if (switchToggle == null) {
        break missingId;
      }

      id = R.id.tv_right_text;
      TextView tvRightText = ViewBindings.findChildViewById(rootView, id);
      if (tvRightText == null) {
        break missingId;
      }

      id = R.id.tv_subtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new ItemProfileSettingBinding((LinearLayout) rootView, iconContainer, ivArrow, ivIcon,
          switchToggle, tvRightText, tvSubtitle, tvTitle);
    }
    // Resolves the numeric id to its resource name so the message is readable; the method throws
    // instead of returning null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
