/*
 * Binds the fragment_subcategory_management layout to an object that holds its LinearLayout root,
 * a CustomFloatingActionButton, a RecyclerView and a WardrobeToolbar as final, non-null fields.
 * inflate creates the tree and defers to bind. bind resolves the three ids in order and throws,
 * naming the first one missing, instead of building a partial object.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;
import com.torlenor.wardrobe.ui.common.widgets.CustomFloatingActionButton;
import com.torlenor.wardrobe.ui.common.widgets.WardrobeToolbar;

public final class FragmentSubcategoryManagementBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is the project's own button widget. The layout must declare exactly this class, or a
   * subclass, under fab_add_subcategory, or bind fails at the assignment with ClassCastException.
   */
  @NonNull
  public final CustomFloatingActionButton fabAddSubcategory;

  @NonNull
  public final RecyclerView rvSubcategoryManagement;

  @NonNull
  public final WardrobeToolbar toolbar;

  /**
   * The constructor is private and receives only the non-null views that bind has found. The
   * argument order matches the fields.
   */
  private FragmentSubcategoryManagementBinding(@NonNull LinearLayout rootView,
      @NonNull CustomFloatingActionButton fabAddSubcategory,
      @NonNull RecyclerView rvSubcategoryManagement, @NonNull WardrobeToolbar toolbar) {
    this.rootView = rootView;
    this.fabAddSubcategory = fabAddSubcategory;
    this.rvSubcategoryManagement = rvSubcategoryManagement;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSubcategoryManagementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSubcategoryManagementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters. attachToRoot is false, so root is the
    // inflated LinearLayout that bind casts, and attaching happens manually only when requested.
    View root = inflater.inflate(R.layout.fragment_subcategory_management, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSubcategoryManagementBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // id is assigned before each lookup so that a failed lookup leaves it naming the view that
      // was not found.
      id = R.id.fab_add_subcategory;
      CustomFloatingActionButton fabAddSubcategory = ViewBindings.findChildViewById(rootView, id);
      if (fabAddSubcategory == null) {
        break missingId;
      }

      id = R.id.rv_subcategory_management;
      RecyclerView rvSubcategoryManagement = ViewBindings.findChildViewById(rootView, id);
      if (rvSubcategoryManagement == null) {
        break missingId;
      }

      id = R.id.toolbar;
      WardrobeToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all three views exist. The root cast to LinearLayout is checked after
      // the lookups.
      return new FragmentSubcategoryManagementBinding((LinearLayout) rootView, fabAddSubcategory,
          rvSubcategoryManagement, toolbar);
    }
    // Converts the failing id into its package:id/name form, for example a tree without the
    // toolbar yields a message ending in ":id/toolbar".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
