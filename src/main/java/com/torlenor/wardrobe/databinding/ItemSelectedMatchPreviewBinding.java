/*
 * Wraps the item_selected_match_preview layout, a LinearLayout with two ImageViews, ivRemove and
 * ivSelectedMatch. Callers get an instance only through inflate or bind, and the private
 * constructor stores the views found there, so both image fields are final and non-null.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

/**
 * 作用
 * 通过类型安全的方法直接获取布局中的视图（如 LinearLayout、ImageView），
 * 避免使用 findViewById()，简化视图交互代码。
 * */
public final class ItemSelectedMatchPreviewBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView ivRemove;
    @NonNull
    public final ImageView ivSelectedMatch;

    private ItemSelectedMatchPreviewBinding(@NonNull LinearLayout rootView,
                                            @NonNull ImageView ivRemove, @NonNull ImageView ivSelectedMatch) {
        this.rootView = rootView;
        this.ivRemove = ivRemove;
        this.ivSelectedMatch = ivSelectedMatch;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemSelectedMatchPreviewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemSelectedMatchPreviewBinding inflate(@NonNull LayoutInflater inflater,
                                                          @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_selected_match_preview, parent, false);
        // parent is dereferenced only here, so it may be null when attachToParent is false but
        // must be a real ViewGroup when it is true.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemSelectedMatchPreviewBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        // This is done to optimize the compiled bytecode for size and performance.
        int id;
        // Leaving this block with break skips the return and falls through to the throw below,
        // with id still set to the lookup that failed; for example a layout lacking ivRemove stops
        // at the first check and reports ivRemove without searching for ivSelectedMatch.
        missingId: {
            id = R.id.ivRemove;
            ImageView ivRemove = ViewBindings.findChildViewById(rootView, id);
            if (ivRemove == null) {
                break missingId;
            }

            id = R.id.ivSelectedMatch;
            ImageView ivSelectedMatch = ViewBindings.findChildViewById(rootView, id);
            if (ivSelectedMatch == null) {
                break missingId;
            }

            return new ItemSelectedMatchPreviewBinding((LinearLayout) rootView, ivRemove,
                    ivSelectedMatch);
        }
        // getResourceName turns the numeric id into its full resource name, so the message reads
        // as a name and not as an integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
