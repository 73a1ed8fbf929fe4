/*
 * Wraps one row of item_subcategory_management: a LinearLayout root with two ImageButtons, btnEdit
 * and btnDelete, and two TextViews, tvSubcategoryName and tvItemCount. inflate creates the row and
 * bind finds the four children, storing them in final public fields so callers can set text or
 * click listeners without further lookups; a row lacking any of them is rejected by bind with an
 * exception.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

/**
 * item_subcategory_management.xml就是“管理子分类”列表中每一行的展示，每一行都对应一个子分类条目，里面除了名字和数字，还有“编辑/删除”两个小按钮。
 * */
public final class ItemSubcategoryManagementBinding implements ViewBinding {
    /**
     * The row root returned by getRoot; kept private and exposed only through that method.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageButton btnDelete;
    @NonNull
    public final ImageButton btnEdit;
    @NonNull
    public final TextView tvItemCount;
    @NonNull
    public final TextView tvSubcategoryName;

    private ItemSubcategoryManagementBinding(@NonNull LinearLayout rootView,
                                             @NonNull ImageButton btnDelete,
                                             @NonNull ImageButton btnEdit,
                                             @NonNull TextView tvItemCount,
                                             @NonNull TextView tvSubcategoryName) {
        this.rootView = rootView;
        this.btnDelete = btnDelete;
        this.btnEdit = btnEdit;
        this.tvItemCount = tvItemCount;
        this.tvSubcategoryName = tvSubcategoryName;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemSubcategoryManagementBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as the three-argument form with a null parent and no attaching.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemSubcategoryManagementBinding inflate(@NonNull LayoutInflater inflater,
                                                           @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_subcategory_management, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemSubcategoryManagementBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        // This is done to optimize the compiled bytecode for size and performance.
        int id;
        // The lookup order is btn_delete, btn_edit, tv_item_count, tv_subcategory_name; id is
        // reassigned before each search so that after a break it still holds the failing id, for
        // example btn_edit when btn_delete exists and btn_edit does not.
        missingId: {
            id = R.id.btn_delete;
            ImageButton btnDelete = ViewBindings.findChildViewById(rootView, id);
            if (btnDelete == null) {
                break missingId;
            }

            id = R.id.btn_edit;
            ImageButton btnEdit = ViewBindings.findChildViewById(rootView, id);
            if (btnEdit == null) {
                break missingId;
            }

            id = R.id.tv_item_count;
            TextView tvItemCount = ViewBindings.findChildViewById(rootView, id);
            if (tvItemCount == null) {
                break missingId;
            }

            id = R.id.tv_subcategory_name;
            TextView tvSubcategoryName = ViewBindings.findChildViewById(rootView, id);
            if (tvSubcategoryName == null) {
                break missingId;
            }

            // Every child was found; only the LinearLayout cast remains, which throws
            // ClassCastException for any other root type.
            return new ItemSubcategoryManagementBinding((LinearLayout) rootView, btnDelete, btnEdit,
                    tvItemCount, tvSubcategoryName);
        }
        // Converting id to its resource name gives a message naming the absent view instead of a
        // raw integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
