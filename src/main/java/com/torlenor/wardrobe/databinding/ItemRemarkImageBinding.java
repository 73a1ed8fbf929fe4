package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

/**
 * ItemRemarkImageBinding 类在 Android 布局资源 item_remark_image 和 Java 代码之间架起了一座"隧道"。它使得通过类型安全的 API 访问视图成为可能，取代了传统的 findViewById 方式。
 *
 * 当你的布局文件（例如 res/layout/item_remark_image.xml）中启用了 ViewBinding 后，Android Studio 的构建系统会自动生成这样一个 Binding 类。
 *
 * 其名称通常是布局文件名的驼峰命名法（camelCase）加上 "Binding" 后缀。例如：
 *
 * 布局文件：item_remark_image.xml
 * 生成的类：ItemRemarkImageBinding
 * 生成这个类有几个重要优势：
 *
 * 避免 findViewById：它不需要调用繁琐的 findViewById(R.id.xxx)，从而减少了样板代码。
 * 类型安全：视图字段的类型与布局中声明的控件类型一致。
 * 空安全：生成的变量是非空的，可以放心使用，无需进行空指针检查。
 * */
public final class ItemRemarkImageBinding implements ViewBinding {
    // rootView 这个字段就是 Binding 类所绑定的 XML 布局文件的根视图
    @NonNull
    private final FrameLayout rootView;

    /**
     * Non-null once bind() returns, because construction fails when either child is missing.
     */
    @NonNull
    // ViewBinding (Binding)属性，Binding最大的优势就是优化了view的查找,变量在您的 XML 文件中具有相应 id 属性的视图之间创建直接引用
    public final ImageView ivDelete;
    @NonNull
    public final ImageView ivImage;

    private ItemRemarkImageBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivDelete,
                                   @NonNull ImageView ivImage) {
        this.rootView = rootView;
        this.ivDelete = ivDelete;
        this.ivImage = ivImage;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemRemarkImageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemRemarkImageBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the root gets layout params that fit it. Attaching is left
        // false here and done by hand below, so bind() always gets the layout root and not the
        // parent.
        View root = inflater.inflate(R.layout.item_remark_image, parent, false);
        // A true attachToParent needs a non-null parent, or addView fails with a
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemRemarkImageBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        // This is done to optimize the compiled bytecode for size and performance.
        int id;
        // Each lookup writes its ID into id before the null check. Breaking out therefore leaves
        // id naming the first view that was not found.
        missingId: {
            id = R.id.iv_delete;
            ImageView ivDelete = ViewBindings.findChildViewById(rootView, id);
            if (ivDelete == null) {
                break missingId;
            }

            id = R.id.iv_image;
            ImageView ivImage = ViewBindings.findChildViewById(rootView, id);
            if (ivImage == null) {
                break missingId;
            }

            // The cast assumes the layout root is a FrameLayout. Passing any other view throws
            // ClassCastException, even when both children are present.
            return new ItemRemarkImageBinding((FrameLayout) rootView, ivDelete, ivImage);
        }
        // Only reached after a break, so id names the missing view. The message then shows its
        // resource name, not a raw number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
