/*
 * Wraps one grid cell of item_statistics_result_grid, whose ConstraintLayout root holds a
 * CardView, two ImageViews, a ProgressBar, a FrameLayout title container and two TextViews. Both
 * inflate overloads produce the view tree and pass its root to bind, which finds the seven
 * children by id and builds the binding through the private constructor. A caller gets all seven
 * as final fields in one object and can reuse them on each update instead of searching the tree
 * again.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

/**
 * item_statistics_result_grid.xml
 * 是物品统计查询结果在网格模式下单个条目的布局文件。
 * */
public final class ItemStatisticsResultGridBinding implements ViewBinding {
    /**
     * Unlike every other binding here the root is a ConstraintLayout, so bind casts to that type
     * and getRoot returns it.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final CardView cardView;
    @NonNull
    public final ImageView ivItemImage;
    @NonNull
    public final ImageView ivSelection;
    @NonNull
    public final ProgressBar progressImage;
    @NonNull
    public final FrameLayout titleContainer;
    @NonNull
    public final TextView tvItemMeta;
    @NonNull
    public final TextView tvItemStatusBadge;

    /**
     * Takes all seven children already checked for null by bind; the parameter order matches the
     * field declarations and the argument order in bind.
     */
    private ItemStatisticsResultGridBinding(@NonNull ConstraintLayout rootView,
                                            @NonNull CardView cardView, @NonNull ImageView ivItemImage,
                                            @NonNull ImageView ivSelection,
                                            @NonNull ProgressBar progressImage,
                                            @NonNull FrameLayout titleContainer,
                                            @NonNull TextView tvItemMeta,
                                            @NonNull TextView tvItemStatusBadge) {
        this.rootView = rootView;
        this.cardView = cardView;
        this.ivItemImage = ivItemImage;
        this.ivSelection = ivSelection;
        this.progressImage = progressImage;
        this.titleContainer = titleContainer;
        this.tvItemMeta = tvItemMeta;
        this.tvItemStatusBadge = tvItemStatusBadge;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemStatisticsResultGridBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent the cell's root has no layout params from a container until it is added
        // to one.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemStatisticsResultGridBinding inflate(@NonNull LayoutInflater inflater,
                                                          @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_statistics_result_grid, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemStatisticsResultGridBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        // This is done to optimize the compiled bytecode for size and performance.
        int id;
        // Seven lookups run in a fixed order, card_view first and tv_item_status_badge last, each
        // setting id before the search; the first null breaks out of this block, so with only
        // progress_image absent the error names progress_image and title_container, tv_item_meta
        // and tv_item_status_badge are never looked up.
        missingId: {
            id = R.id.card_view;
            CardView cardView = ViewBindings.findChildViewById(rootView, id);
            if (cardView == null) {
                break missingId;
            }

            id = R.id.iv_item_image;
            ImageView ivItemImage = ViewBindings.findChildViewById(rootView, id);
            if (ivItemImage == null) {
                break missingId;
            }

            id = R.id.iv_selection;
            ImageView ivSelection = ViewBindings.findChildViewById(rootView, id);
            if (ivSelection == null) {
                break missingId;
            }

            id = R.id.progress_image;
            ProgressBar progressImage = ViewBindings.findChildViewById(rootView, id);
            if (progressImage == null) {
                break missingId;
            }

            id = R.id.title_container;
            FrameLayout titleContainer = ViewBindings.findChildViewById(rootView, id);
            if (titleContainer == null) {
                break missingId;
            }

            id = R.id.tv_item_meta;
            TextView tvItemMeta = ViewBindings.findChildViewById(rootView, id);
            if (tvItemMeta == null) {
                break missingId;
            }

            id = R.id.tv_item_status_badge;
            TextView tvItemStatusBadge = ViewBindings.findChildViewById(rootView, id);
            if (tvItemStatusBadge == null) {
                break missingId;
            }

            // Reached only after all seven lookups return non-null, so the binding never holds a
            // null view.
            return new ItemStatisticsResultGridBinding((ConstraintLayout) rootView, cardView,
                    ivItemImage, ivSelection, progressImage, titleContainer, tvItemMeta,
                    tvItemStatusBadge);
        }
        // id is the one whose lookup failed, and getResourceName converts it to a readable name
        // for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
