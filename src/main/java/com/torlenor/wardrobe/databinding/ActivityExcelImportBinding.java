/*
 * Connects the spreadsheet import screen's layout to seventeen typed child views plus its
 * LinearLayout root. inflate builds the tree from R.layout.activity_excel_import, optionally adds
 * it to a parent, and passes the root to bind. bind checks each id in turn and constructs the
 * binding only if all are present. It stops at the first absence with a NullPointerException
 * naming that id. Callers use the fields to reach two scroll areas, the preview container and
 * RecyclerView, the progress overlay and its text, the wardrobe-selection row, the section headers
 * and footers, and two LinearLayout rows that the code types as LinearLayout rather than buttons.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;
import com.torlenor.wardrobe.ui.common.widgets.WardrobeToolbar;

/**
 * Instances exist only through bind, via the private constructor. Every field is therefore
 * non-null from construction onward and never reassigned.
 */
public final class ActivityExcelImportBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as LinearLayout, not as a Button class. Any click handling or enabled state is set on
   * the row container itself.
   */
  @NonNull
  public final LinearLayout btnChooseFile;

  @NonNull
  public final LinearLayout btnExportTemplate;

  @NonNull
  public final LinearLayout editorContent;

  /**
   * editorScroll and entryScroll are two separate ScrollView fields, and bind fails if either one
   * is absent.
   */
  @NonNull
  public final ScrollView editorScroll;

  @NonNull
  public final ScrollView entryScroll;

  @NonNull
  public final LinearLayout previewContainer;

  @NonNull
  public final LinearLayout progressOverlay;

  @NonNull
  public final LinearLayout rowWardrobeSelection;

  @NonNull
  public final RecyclerView rvPreview;

  @NonNull
  public final WardrobeToolbar toolbar;

  @NonNull
  public final TextView tvExportSectionFooter;

  @NonNull
  public final TextView tvExportSectionHeader;

  @NonNull
  public final TextView tvImportSectionFooter;

  @NonNull
  public final TextView tvImportSectionHeader;

  @NonNull
  public final TextView tvPreviewSummary;

  @NonNull
  public final TextView tvProgress;

  @NonNull
  public final TextView tvWardrobeSelection;

  /**
   * Eighteen positional arguments, eleven of them sharing a type with another. Seven are TextViews
   * and five are LinearLayouts, not counting the root. A reordered argument of the same type still
   * compiles but points the field at the wrong view. Keep this parameter order in step with the
   * call at the end of bind.
   */
  private ActivityExcelImportBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout btnChooseFile, @NonNull LinearLayout btnExportTemplate,
      @NonNull LinearLayout editorContent, @NonNull ScrollView editorScroll,
      @NonNull ScrollView entryScroll, @NonNull LinearLayout previewContainer,
      @NonNull LinearLayout progressOverlay, @NonNull LinearLayout rowWardrobeSelection,
      @NonNull RecyclerView rvPreview, @NonNull WardrobeToolbar toolbar,
      @NonNull TextView tvExportSectionFooter, @NonNull TextView tvExportSectionHeader,
      @NonNull TextView tvImportSectionFooter, @NonNull TextView tvImportSectionHeader,
      @NonNull TextView tvPreviewSummary, @NonNull TextView tvProgress,
      @NonNull TextView tvWardrobeSelection) {
    this.rootView = rootView;
    this.btnChooseFile = btnChooseFile;
    this.btnExportTemplate = btnExportTemplate;
    this.editorContent = editorContent;
    this.editorScroll = editorScroll;
    this.entryScroll = entryScroll;
    this.previewContainer = previewContainer;
    this.progressOverlay = progressOverlay;
    this.rowWardrobeSelection = rowWardrobeSelection;
    this.rvPreview = rvPreview;
    this.toolbar = toolbar;
    this.tvExportSectionFooter = tvExportSectionFooter;
    this.tvExportSectionHeader = tvExportSectionHeader;
    this.tvImportSectionFooter = tvImportSectionFooter;
    this.tvImportSectionHeader = tvImportSectionHeader;
    this.tvPreviewSummary = tvPreviewSummary;
    this.tvProgress = tvProgress;
    this.tvWardrobeSelection = tvWardrobeSelection;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityExcelImportBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated without container layout params and stays detached
    // until the caller adds getRoot somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityExcelImportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed so that inflate returns this layout's root rather than parent. parent only
    // supplies layout params. Attaching is done by addView below, so attachToParent true with a
    // null parent cannot succeed.
    View root = inflater.inflate(R.layout.activity_excel_import, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityExcelImportBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Seventeen lookups run from btn_choose_file to tv_wardrobe_selection, and the first null
    // wins. If rv_preview and tv_progress are both absent, the exception names rv_preview only.
    // The order of these blocks decides which id is reported, not whether bind fails.
    missingId: {
      id = R.id.btn_choose_file;
      LinearLayout btnChooseFile = ViewBindings.findChildViewById(rootView, id);
      if (btnChooseFile == null) {
        break missingId;
      }

      id = R.id.btn_export_template;
      LinearLayout btnExportTemplate = ViewBindings.findChildViewById(rootView, id);
      if (btnExportTemplate == null) {
        break missingId;
      }

      id = R.id.editor_content;
      LinearLayout editorContent = ViewBindings.findChildViewById(rootView, id);
      if (editorContent == null) {
        break missingId;
      }

      id = R.id.editor_scroll;
      ScrollView editorScroll = ViewBindings.findChildViewById(rootView, id);
      if (editorScroll == null) {
        break missingId;
      }

      id = R.id.entry_scroll;
      ScrollView entryScroll = ViewBindings.findChildViewById(rootView, id);
      if (entryScroll == null) {
        break missingId;
      }

      id = R.id.preview_container;
      LinearLayout previewContainer = ViewBindings.findChildViewById(rootView, id);
      if (previewContainer == null) {
        break missingId;
      }

      id = R.id.progress_overlay;
      LinearLayout progressOverlay = ViewBindings.findChildViewById(rootView, id);
      if (progressOverlay == null) {
        break missingId;
      }

      id = R.id.row_wardrobe_selection;
      LinearLayout rowWardrobeSelection = ViewBindings.findChildViewById(rootView, id);
      if (rowWardrobeSelection == null) {
        break missingId;
      }

      id = R.id.rv_preview;
      // findChildViewById is generic, so its result is cast to RecyclerView on assignment. A view
      // of another class at rv_preview throws ClassCastException here instead of reaching the
      // break.
      RecyclerView rvPreview = ViewBindings.findChildViewById(rootView, id);
      if (rvPreview == null) {
        break missingId;
      }

      id = R.id.toolbar;
      WardrobeToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_export_section_footer;
      TextView tvExportSectionFooter = ViewBindings.findChildViewById(rootView, id);
      if (tvExportSectionFooter == null) {
        break missingId;
      }

      id = R.id.tv_export_section_header;
      TextView tvExportSectionHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvExportSectionHeader == null) {
        break missingId;
      }

      id = R.id.tv_import_section_footer;
      TextView tvImportSectionFooter = ViewBindings.findChildViewById(rootView, id);
      if (tvImportSectionFooter == null) {
        break missingId;
      }

      id = R.id.tv_import_section_header;
      TextView tvImportSectionHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvImportSectionHeader == null) {
        break missingId;
      }

      id = R.id.tv_preview_summary;
      TextView tvPreviewSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvPreviewSummary == null) {
        break missingId;
      }

      id = R.id.tv_progress;
      TextView tvProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvProgress == null) {
        break missingId;
      }

      id = R.id.tv_wardrobe_selection;
      TextView tvWardrobeSelection = ViewBindings.findChildViewById(rootView, id);
      if (tvWardrobeSelection == null) {
        break missingId;
      }

      // Runs only after all seventeen lookups are non-null. rootView must itself be a
      // LinearLayout, or this cast throws ClassCastException.
      return new ActivityExcelImportBinding((LinearLayout) rootView, btnChooseFile,
          btnExportTemplate, editorContent, editorScroll, entryScroll, previewContainer,
          progressOverlay, rowWardrobeSelection, rvPreview, toolbar, tvExportSectionFooter,
          tvExportSectionHeader, tvImportSectionFooter, tvImportSectionHeader, tvPreviewSummary,
          tvProgress, tvWardrobeSelection);
    }
    // getResourceName yields package:type/entry text, for example
    // com.torlenor.wardrobe:id/tv_progress, which is appended to the fixed message prefix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
