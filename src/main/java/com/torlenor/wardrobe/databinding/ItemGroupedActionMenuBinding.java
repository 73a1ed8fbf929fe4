/*
 * Binds the item_grouped_action_menu layout into an object holding its LinearLayout root, the
 * check mark image and the title text. inflate builds the view and passes it to bind. bind finds
 * both children by id and throws NullPointerException naming the first one it cannot find. Setting
 * the title and showing the check mark are up to the caller.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

/**
 * 分组动作菜单条目，布局 {@code item_grouped_action_menu.xml}：
 * 一个 LinearLayout 包含标题 TextView 与勾选标记 ImageView。
 */
public final class ItemGroupedActionMenuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivActionCheck;

  @NonNull
  public final TextView tvActionTitle;

  private ItemGroupedActionMenuBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivActionCheck, @NonNull TextView tvActionTitle) {
    this.rootView = rootView;
    this.ivActionCheck = ivActionCheck;
    this.tvActionTitle = tvActionTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGroupedActionMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGroupedActionMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated without attaching; addView below attaches it only when attachToParent
    // is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.item_grouped_action_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGroupedActionMenuBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // If iv_action_check is absent, the block is left at once with id still set to it, so
      // tv_action_title is not looked up.
      id = R.id.iv_action_check;
      ImageView ivActionCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivActionCheck == null) {
        break missingId;
      }

      id = R.id.tv_action_title;
      TextView tvActionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvActionTitle == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; any other root throws ClassCastException here.
      return new ItemGroupedActionMenuBinding((LinearLayout) rootView, ivActionCheck,
          tvActionTitle);
    }
    // getResourceName gives the full name of the missing id, such as <package>:id/tv_action_title,
    // so the message points at the exact view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
