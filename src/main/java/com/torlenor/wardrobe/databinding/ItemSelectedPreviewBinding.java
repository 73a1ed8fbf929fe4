/*
 * Wraps the item_selected_preview layout: a LinearLayout root with two ImageViews, ivRemove and
 * ivSelectedItem. inflate builds the view tree, bind resolves both children by id and fails at
 * once if either is absent, and getRoot hands back the root so it can be placed in a container.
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
 *  ItemSelectedPreviewBinding
 *  在布局文件 item_selected_preview.xml 中启用了 ViewBinding 后，Android Studio 的构建系统会自动生成这个 Binding 类。
 * 生成的类：ItemSelectedPreviewBinding
 *  布局展示一个已选项目的预览图 ivSelectedItem 和移除按钮 ivRemove，root 变量就是这个预览项的根视图
 * */
public final class ItemSelectedPreviewBinding implements ViewBinding {
    /**
     * Returned by getRoot; it is the exact view passed to bind, cast to LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView ivRemove;
    @NonNull
    public final ImageView ivSelectedItem;

    private ItemSelectedPreviewBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivRemove,
                                       @NonNull ImageView ivSelectedItem) {
        this.rootView = rootView;
        this.ivRemove = ivRemove;
        this.ivSelectedItem = ivSelectedItem;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemSelectedPreviewBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with no parent and no attaching, so the root comes back without parent-derived
        // layout params and must be added by the caller.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemSelectedPreviewBinding inflate(@NonNull LayoutInflater inflater,
                                                     @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_selected_preview, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemSelectedPreviewBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        // This is done to optimize the compiled bytecode for size and performance.
        int id;
        // Each lookup assigns id before searching, so on failure the throw below can name it; the
        // order ivRemove then ivSelectedItem decides which is reported when both are gone.
        missingId: {
            id = R.id.ivRemove;
            ImageView ivRemove = ViewBindings.findChildViewById(rootView, id);
            if (ivRemove == null) {
                break missingId;
            }

            id = R.id.ivSelectedItem;
            ImageView ivSelectedItem = ViewBindings.findChildViewById(rootView, id);
            if (ivSelectedItem == null) {
                break missingId;
            }

            return new ItemSelectedPreviewBinding((LinearLayout) rootView, ivRemove, ivSelectedItem);
        }
        // Throwing here keeps bind from ever returning a binding with a null field.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
