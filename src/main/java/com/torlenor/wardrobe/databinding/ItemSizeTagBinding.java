/*
 * Wraps item_size_tag, a FrameLayout root holding one TextView tvSizeTag; inflate creates the
 * view, and bind checks for the text view and stores both.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

/**
 * item_size_tag.xml定义了单个尺码标签的视图。
 * */

public final class ItemSizeTagBinding implements ViewBinding {
    /**
     * The root is a FrameLayout, so getRoot and the cast in bind both use that type rather than
     * LinearLayout.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final TextView tvSizeTag;

    private ItemSizeTagBinding(@NonNull FrameLayout rootView, @NonNull TextView tvSizeTag) {
        this.rootView = rootView;
        this.tvSizeTag = tvSizeTag;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemSizeTagBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemSizeTagBinding inflate(@NonNull LayoutInflater inflater,
                                             @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater gets parent only for layout params; attaching is done separately below, so
        // the inflated FrameLayout itself is what bind receives.
        View root = inflater.inflate(R.layout.item_size_tag, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemSizeTagBinding bind(@NonNull View rootView) {
        int id = R.id.tvSizeTag;
        TextView tvSizeTag = ViewBindings.findChildViewById(rootView, id);
        // A missing tvSizeTag ends in a NullPointerException carrying the resource name, so bind
        // never yields a binding with a null text view.
        if (tvSizeTag == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        return new ItemSizeTagBinding((FrameLayout) rootView, tvSizeTag);
    }
}
