/*
 * Wraps one row of the item_season_option layout, a LinearLayout holding the ImageView iv_selected
 * and the TextView tv_season_name. Both inflate overloads end in bind, which finds each child by
 * id and only then calls the private constructor, so every public field is set once and never
 * null.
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
 * ItemSeasonOptionBinding 是 item_season_option.xml 的绑定类，省去了 findViewById 的样板代码。
 *
 * item_season_option.xml 是季节选项每一行的布局：
 *
 * 里面有一个季节文字 tv_season_name
 * 还有一个对勾图标 iv_selected（用来表示是否被选中）
 * */
public final class ItemSeasonOptionBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView ivSelected;
    @NonNull
    public final TextView tvSeasonName;

    private ItemSeasonOptionBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivSelected,
                                    @NonNull TextView tvSeasonName) {
        this.rootView = rootView;
        this.ivSelected = ivSelected;
        this.tvSeasonName = tvSeasonName;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemSeasonOptionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemSeasonOptionBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with false gives the row layout params from the parent while still
        // returning the row itself, not the parent, so bind gets the right root.
        View root = inflater.inflate(R.layout.item_season_option, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemSeasonOptionBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        // This is done to optimize the compiled bytecode for size and performance.
        int id;
        // id keeps the last id tried, so a break leaves it naming the view that was not found;
        // with both absent, iv_selected is the one reported because it is looked up first.
        missingId: {
            id = R.id.iv_selected;
            ImageView ivSelected = ViewBindings.findChildViewById(rootView, id);
            if (ivSelected == null) {
                break missingId;
            }

            id = R.id.tv_season_name;
            TextView tvSeasonName = ViewBindings.findChildViewById(rootView, id);
            if (tvSeasonName == null) {
                break missingId;
            }

            // The cast runs only after both lookups succeed; a root that is not a LinearLayout
            // throws ClassCastException here.
            return new ItemSeasonOptionBinding((LinearLayout) rootView, ivSelected, tvSeasonName);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
