/*
 * Gives typed access to the views of the dialog_location_picker layout: a search EditText, a
 * RecyclerView, a HorizontalScrollView and a LinearLayout. inflate produces the view tree from the
 * layout, and bind resolves the four children by id in a fixed order, stopping with an error that
 * names the first absent one. The object only holds references to these views, so adapters,
 * listeners and text are set by the caller on the views it exposes.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;

public final class DialogLocationPickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etLocationSearch;

  @NonNull
  public final LinearLayout llLocationBreadcrumb;

  @NonNull
  public final RecyclerView rvLocationList;

  /**
   * Declared as HorizontalScrollView, so if the view under this id is some other type, the
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final HorizontalScrollView svLocationBreadcrumb;

  private DialogLocationPickerBinding(@NonNull LinearLayout rootView,
      @NonNull EditText etLocationSearch, @NonNull LinearLayout llLocationBreadcrumb,
      @NonNull RecyclerView rvLocationList, @NonNull HorizontalScrollView svLocationBreadcrumb) {
    this.rootView = rootView;
    this.etLocationSearch = etLocationSearch;
    this.llLocationBreadcrumb = llLocationBreadcrumb;
    this.rvLocationList = rvLocationList;
    this.svLocationBreadcrumb = svLocationBreadcrumb;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLocationPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLocationPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false; when attachToParent is true, the root is added to the parent
    // by the separate addView call, which needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_location_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLocationPickerBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.et_location_search;
      EditText etLocationSearch = ViewBindings.findChildViewById(rootView, id);
      if (etLocationSearch == null) {
        break missingId;
      }

      id = R.id.ll_location_breadcrumb;
      LinearLayout llLocationBreadcrumb = ViewBindings.findChildViewById(rootView, id);
      if (llLocationBreadcrumb == null) {
        break missingId;
      }

      id = R.id.rv_location_list;
      RecyclerView rvLocationList = ViewBindings.findChildViewById(rootView, id);
      if (rvLocationList == null) {
        break missingId;
      }

      id = R.id.sv_location_breadcrumb;
      HorizontalScrollView svLocationBreadcrumb = ViewBindings.findChildViewById(rootView, id);
      if (svLocationBreadcrumb == null) {
        break missingId;
      }

      // Reached only when all four lookups return non-null; the root is assumed to be a
      // LinearLayout, and the cast throws if it is not.
      return new DialogLocationPickerBinding((LinearLayout) rootView, etLocationSearch,
          llLocationBreadcrumb, rvLocationList, svLocationBreadcrumb);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
