/*
 * Wraps item_size_group_header, a LinearLayout whose only bound child is the TextView
 * tvGroupTitle; with a single view to check, bind uses a plain if instead of a labeled block.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

/**
 * item_size_group_header.xml定义了尺码列表中的分组头视图，tvGroupTitle 显示分组标题。
 * */
public final class ItemSizeGroupHeaderBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView tvGroupTitle;

    private ItemSizeGroupHeaderBinding(@NonNull LinearLayout rootView,
                                       @NonNull TextView tvGroupTitle) {
        this.rootView = rootView;
        this.tvGroupTitle = tvGroupTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemSizeGroupHeaderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemSizeGroupHeaderBinding inflate(@NonNull LayoutInflater inflater,
                                                     @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_size_group_header, parent, false);
        // When attachToParent is true the row is added with addView after inflation; the returned
        // binding still points at the row, not at parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemSizeGroupHeaderBinding bind(@NonNull View rootView) {
        // The id is held in a local so the same value feeds both the lookup and the error message.
        int id = R.id.tvGroupTitle;
        TextView tvGroupTitle = ViewBindings.findChildViewById(rootView, id);
        if (tvGroupTitle == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // Reached only when tvGroupTitle was found; the cast requires the passed root to be a
        // LinearLayout.
        return new ItemSizeGroupHeaderBinding((LinearLayout) rootView, tvGroupTitle);
    }
}
