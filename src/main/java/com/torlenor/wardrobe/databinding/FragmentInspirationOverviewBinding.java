/*
 * Holds typed references to the views of the fragment_inspiration_overview layout so callers reach
 * them without repeated lookups. Either inflate overload builds the view tree and passes its root
 * to bind. bind finds each of the twelve required child views by id and hands them, with the root,
 * to the private constructor. The fields are final and set once, so a binding always reflects the
 * tree it was built from, and a new tree needs a new inflate or bind call. If any required view is
 * missing, bind throws instead of returning a partly filled binding.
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
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;
import com.torlenor.wardrobe.ui.common.widgets.CustomFloatingActionButton;
import com.torlenor.wardrobe.ui.common.widgets.WardrobeToolbar;

public final class FragmentInspirationOverviewBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final TextView btnDelete;

  @NonNull
  public final TextView btnMove;

  @NonNull
  public final TextView btnSelectAll;

  @NonNull
  public final LinearLayout btnSort;

  @NonNull
  public final CustomFloatingActionButton fabAdd;

  @NonNull
  public final ImageView ivSortIcon;

  @NonNull
  public final LinearLayout layoutEmpty;

  @NonNull
  public final LinearLayout layoutMultiActionBar;

  @NonNull
  public final LinearLayout layoutSortBar;

  @NonNull
  public final RecyclerView rvInspirations;

  @NonNull
  public final WardrobeToolbar toolbar;

  @NonNull
  public final TextView tvSortText;

  private FragmentInspirationOverviewBinding(@NonNull CoordinatorLayout rootView,
      @NonNull TextView btnDelete, @NonNull TextView btnMove, @NonNull TextView btnSelectAll,
      @NonNull LinearLayout btnSort, @NonNull CustomFloatingActionButton fabAdd,
      @NonNull ImageView ivSortIcon, @NonNull LinearLayout layoutEmpty,
      @NonNull LinearLayout layoutMultiActionBar, @NonNull LinearLayout layoutSortBar,
      @NonNull RecyclerView rvInspirations, @NonNull WardrobeToolbar toolbar,
      @NonNull TextView tvSortText) {
    this.rootView = rootView;
    this.btnDelete = btnDelete;
    this.btnMove = btnMove;
    this.btnSelectAll = btnSelectAll;
    this.btnSort = btnSort;
    this.fabAdd = fabAdd;
    this.ivSortIcon = ivSortIcon;
    this.layoutEmpty = layoutEmpty;
    this.layoutMultiActionBar = layoutMultiActionBar;
    this.layoutSortBar = layoutSortBar;
    this.rvInspirations = rvInspirations;
    this.toolbar = toolbar;
    this.tvSortText = tvSortText;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInspirationOverviewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater drops the root's layout parameters from the XML; use the
    // three-argument form when the container is known.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInspirationOverviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never told to attach, because with attachToRoot true it returns the parent
    // instead of the inflated root and bind would search the wrong view. The parent is still
    // passed so the root gets layout parameters that match it.
    View root = inflater.inflate(R.layout.fragment_inspiration_overview, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it without
    // a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInspirationOverviewBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // Lookups run in field order and stop at the first miss. For example, if btn_delete is found
    // but btn_move is not, id still holds R.id.btn_move at the break, and the error names that
    // view.
    missingId: {
      id = R.id.btn_delete;
      TextView btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btn_move;
      TextView btnMove = ViewBindings.findChildViewById(rootView, id);
      if (btnMove == null) {
        break missingId;
      }

      id = R.id.btn_select_all;
      TextView btnSelectAll = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectAll == null) {
        break missingId;
      }

      id = R.id.btn_sort;
      // findChildViewById is generic, so the declared type here sets the expected class. If the
      // layout gives btn_sort a view of another class, this line throws ClassCastException rather
      // than returning null.
      LinearLayout btnSort = ViewBindings.findChildViewById(rootView, id);
      if (btnSort == null) {
        break missingId;
      }

      id = R.id.fab_add;
      CustomFloatingActionButton fabAdd = ViewBindings.findChildViewById(rootView, id);
      if (fabAdd == null) {
        break missingId;
      }

      id = R.id.iv_sort_icon;
      ImageView ivSortIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivSortIcon == null) {
        break missingId;
      }

      id = R.id.layout_empty;
      LinearLayout layoutEmpty = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmpty == null) {
        break missingId;
      }

      id = R.id.layout_multi_action_bar;
      LinearLayout layoutMultiActionBar = ViewBindings.findChildViewById(rootView, id);
      if (layoutMultiActionBar == null) {
        break missingId;
      }

      id = R.id.layout_sort_bar;
      LinearLayout layoutSortBar = ViewBindings.findChildViewById(rootView, id);
      if (layoutSortBar == null) {
        break missingId;
      }

      id = R.id.rv_inspirations;
      RecyclerView rvInspirations = ViewBindings.findChildViewById(rootView, id);
      if (rvInspirations == null) {
        break missingId;
      }

      id = R.id.toolbar;
      WardrobeToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_sort_text;
      TextView tvSortText = ViewBindings.findChildViewById(rootView, id);
      if (tvSortText == null) {
        break missingId;
      }

      // Reached only after all twelve lookups succeed. The cast requires the layout's root to be a
      // CoordinatorLayout, and throws ClassCastException otherwise.
      return new FragmentInspirationOverviewBinding((CoordinatorLayout) rootView, btnDelete,
          btnMove, btnSelectAll, btnSort, fabAdd, ivSortIcon, layoutEmpty, layoutMultiActionBar,
          layoutSortBar, rvInspirations, toolbar, tvSortText);
    }
    // getResourceName turns the numeric id into its package:type/entry form, so the message shows
    // a name ending in id/btn_move rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing keeps the rule that every public field of a returned binding is non-null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
