/*
 * Wraps one row of item_text_color: a LinearLayout root with an ImageView iv_selected, a TextView
 * tv_color_name and a view_color_circle held as a plain View. Either inflate overload builds the
 * row and passes its root to bind, which resolves all three children and returns a binding whose
 * fields are final and non-null.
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
 * item_text_color.xml 就是“文字颜色”选项条的单行布局（圆点 + 名称 + 勾）。
 * */
public final class ItemTextColorBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView ivSelected;
    @NonNull
    public final TextView tvColorName;
    /**
     * Typed only as View, so bind accepts whatever view class carries view_color_circle, and
     * callers can use only View methods on it without casting.
     */
    @NonNull
    public final View viewColorCircle;

    private ItemTextColorBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivSelected,
                                 @NonNull TextView tvColorName, @NonNull View viewColorCircle) {
        this.rootView = rootView;
        this.ivSelected = ivSelected;
        this.tvColorName = tvColorName;
        this.viewColorCircle = viewColorCircle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * 通过 LayoutInflater 将布局填充为 View 对象并完成绑定，不附加到父容器。
     */
    @NonNull
    public static ItemTextColorBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * 通过 LayoutInflater 将布局填充为 View 对象并完成绑定，attachToParent 为 true 时添加到 parent 中。
     */
    @NonNull
    public static ItemTextColorBinding inflate(@NonNull LayoutInflater inflater,
                                               @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is inflated with parent for layout params but without attaching, so root is
        // the row itself and bind gets the LinearLayout, not parent.
        View root = inflater.inflate(R.layout.item_text_color, parent, false);
        // When attachToParent is true, parent must be non-null because addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * 【静态方法】bind(View view)：对已有的根视图查找并绑定其中的控件引用，缺少必需控件时抛出 NullPointerException。
     */
    @NonNull
    public static ItemTextColorBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        // This is done to optimize the compiled bytecode for size and performance.
        int id;
        // The three lookups stop at the first null, leaving id on the view that was not found; if
        // tv_color_name is absent, view_color_circle is not searched and the message names
        // tv_color_name.
        missingId: {
            id = R.id.iv_selected;
            ImageView ivSelected = ViewBindings.findChildViewById(rootView, id);
            if (ivSelected == null) {
                break missingId;
            }

            id = R.id.tv_color_name;
            TextView tvColorName = ViewBindings.findChildViewById(rootView, id);
            if (tvColorName == null) {
                break missingId;
            }

            id = R.id.view_color_circle;
            View viewColorCircle = ViewBindings.findChildViewById(rootView, id);
            if (viewColorCircle == null) {
                break missingId;
            }

            return new ItemTextColorBinding((LinearLayout) rootView, ivSelected, tvColorName,
                    viewColorCircle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
