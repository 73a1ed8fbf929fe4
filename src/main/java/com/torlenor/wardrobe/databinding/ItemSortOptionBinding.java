/*
 * Wraps one row of item_sort_option: a LinearLayout root holding a TextView tvSortOption, an
 * ImageView ivCheckmark, a LinearLayout llDirectionButtons, and two TextViews tvDirectionAsc and
 * tvDirectionDesc. bind resolves all five children by id in one pass and hands them to the private
 * constructor, so a caller either gets every field non-null or an exception.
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
 * 每个排序选项的视图，带有升序(ASC)和降序(DESC)两个方向按钮。
 * */
public final class ItemSortOptionBinding implements ViewBinding {
    /**
     * Root of the row as passed to bind; getRoot returns it for adding to a container.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView ivCheckmark;
    @NonNull
    public final LinearLayout llDirectionButtons;
    @NonNull
    public final TextView tvDirectionAsc;
    @NonNull
    public final TextView tvDirectionDesc;
    @NonNull
    public final TextView tvSortOption;

    /**
     * Private, so the only way to get an instance is through bind, which ensures none of the five
     * views passed here is null.
     */
    private ItemSortOptionBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivCheckmark,
                                  @NonNull LinearLayout llDirectionButtons,
                                  @NonNull TextView tvDirectionAsc,
                                  @NonNull TextView tvDirectionDesc,
                                  @NonNull TextView tvSortOption) {
        this.rootView = rootView;
        this.ivCheckmark = ivCheckmark;
        this.llDirectionButtons = llDirectionButtons;
        this.tvDirectionAsc = tvDirectionAsc;
        this.tvDirectionDesc = tvDirectionDesc;
        this.tvSortOption = tvSortOption;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemSortOptionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemSortOptionBinding inflate(@NonNull LayoutInflater inflater,
                                                @Nullable ViewGroup parent, boolean attachToParent) {
        // false is passed regardless of attachToParent so the inflater always returns the row and
        // not parent; attachment, if asked for, follows with addView.
        View root = inflater.inflate(R.layout.item_sort_option, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemSortOptionBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        // This is done to optimize the compiled bytecode for size and performance.
        int id;
        // Lookups run in the order ivCheckmark, llDirectionButtons, tvDirectionAsc,
        // tvDirectionDesc, tvSortOption; the first miss breaks out with id still set, so if
        // tv_direction_asc is absent the error names it and the last two are never searched.
        missingId: {
            id = R.id.iv_checkmark;
            ImageView ivCheckmark = ViewBindings.findChildViewById(rootView, id);
            if (ivCheckmark == null) {
                break missingId;
            }

            id = R.id.ll_direction_buttons;
            LinearLayout llDirectionButtons = ViewBindings.findChildViewById(rootView, id);
            if (llDirectionButtons == null) {
                break missingId;
            }

            id = R.id.tv_direction_asc;
            TextView tvDirectionAsc = ViewBindings.findChildViewById(rootView, id);
            if (tvDirectionAsc == null) {
                break missingId;
            }

            id = R.id.tv_direction_desc;
            TextView tvDirectionDesc = ViewBindings.findChildViewById(rootView, id);
            if (tvDirectionDesc == null) {
                break missingId;
            }

            id = R.id.tv_sort_option;
            TextView tvSortOption = ViewBindings.findChildViewById(rootView, id);
            if (tvSortOption == null) {
                break missingId;
            }

            // All five views were found; the root cast to LinearLayout is the last check.
            return new ItemSortOptionBinding((LinearLayout) rootView, ivCheckmark,
                    llDirectionButtons, tvDirectionAsc, tvDirectionDesc, tvSortOption);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
