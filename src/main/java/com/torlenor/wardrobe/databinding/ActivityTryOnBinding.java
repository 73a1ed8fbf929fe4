/*
 * Wraps an inflated activity_try_on hierarchy, rooted at a LinearLayout, in an object exposing its
 * 29 required child views as public final fields. inflate builds the hierarchy, optionally
 * attaches it to a parent, and delegates to bind, which is also callable directly on an existing
 * view. bind looks up each snake_case ID in a fixed sequence and stores it under a camelCase
 * field, for example R.id.btn_generate becomes btnGenerate and R.id.iv_result becomes ivResult.
 * Either every lookup succeeds and one instance is returned, or an exception names the first
 * absent ID and nothing is built.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;
import com.torlenor.wardrobe.ui.common.widgets.SegmentedControl;
import com.torlenor.wardrobe.ui.common.widgets.WardrobeToolbar;

public final class ActivityTryOnBinding implements ViewBinding {
  /**
   * Private and returned only by getRoot; the cast in bind guarantees it is a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Every public view field below is non-null once an instance exists, because bind breaks out on
   * the first null lookup before calling the constructor.
   */
  @NonNull
  public final LinearLayout bottomPlaceholder;

  @NonNull
  public final TextView btnGenerate;

  @NonNull
  public final TextView btnModelLibrary;

  @NonNull
  public final TextView btnModelPhoto;

  @NonNull
  public final FrameLayout cardBottom;

  @NonNull
  public final FrameLayout cardDress;

  @NonNull
  public final FrameLayout cardModel;

  @NonNull
  public final FrameLayout cardTop;

  @NonNull
  public final LinearLayout dressPlaceholder;

  @NonNull
  public final LinearLayout historySection;

  @NonNull
  public final ImageView ivBottom;

  @NonNull
  public final ImageView ivDress;

  @NonNull
  public final ImageView ivModel;

  @NonNull
  public final ImageView ivResult;

  @NonNull
  public final ImageView ivTop;

  @NonNull
  public final LinearLayout modelPlaceholder;

  @NonNull
  public final LinearLayout resultCard;

  @NonNull
  public final LinearLayout resultPlaceholder;

  @NonNull
  public final RecyclerView rvHistoryPreview;

  /**
   * segmentMode and tryOnModelControl share the SegmentedControl type, so only their distinct IDs
   * keep the two apart during binding.
   */
  @NonNull
  public final SegmentedControl segmentMode;

  @NonNull
  public final WardrobeToolbar toolbar;

  @NonNull
  public final LinearLayout topPlaceholder;

  @NonNull
  public final SegmentedControl tryOnModelControl;

  @NonNull
  public final LinearLayout tryOnModelSection;

  @NonNull
  public final TextView tvBilling;

  @NonNull
  public final TextView tvHistoryAll;

  @NonNull
  public final TextView tvRecharge;

  @NonNull
  public final TextView tvResultStatus;

  @NonNull
  public final TextView tvTryOnModelDescription;

  /**
   * bind passes all 30 arguments by position, and many share a type (several TextView, ImageView,
   * FrameLayout and LinearLayout parameters); swapping two same-typed arguments still compiles but
   * wires a field to the wrong view, so the order here and in bind must stay aligned.
   */
  private ActivityTryOnBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout bottomPlaceholder, @NonNull TextView btnGenerate,
      @NonNull TextView btnModelLibrary, @NonNull TextView btnModelPhoto,
      @NonNull FrameLayout cardBottom, @NonNull FrameLayout cardDress,
      @NonNull FrameLayout cardModel, @NonNull FrameLayout cardTop,
      @NonNull LinearLayout dressPlaceholder, @NonNull LinearLayout historySection,
      @NonNull ImageView ivBottom, @NonNull ImageView ivDress, @NonNull ImageView ivModel,
      @NonNull ImageView ivResult, @NonNull ImageView ivTop, @NonNull LinearLayout modelPlaceholder,
      @NonNull LinearLayout resultCard, @NonNull LinearLayout resultPlaceholder,
      @NonNull RecyclerView rvHistoryPreview, @NonNull SegmentedControl segmentMode,
      @NonNull WardrobeToolbar toolbar, @NonNull LinearLayout topPlaceholder,
      @NonNull SegmentedControl tryOnModelControl, @NonNull LinearLayout tryOnModelSection,
      @NonNull TextView tvBilling, @NonNull TextView tvHistoryAll, @NonNull TextView tvRecharge,
      @NonNull TextView tvResultStatus, @NonNull TextView tvTryOnModelDescription) {
    this.rootView = rootView;
    this.bottomPlaceholder = bottomPlaceholder;
    this.btnGenerate = btnGenerate;
    this.btnModelLibrary = btnModelLibrary;
    this.btnModelPhoto = btnModelPhoto;
    this.cardBottom = cardBottom;
    this.cardDress = cardDress;
    this.cardModel = cardModel;
    this.cardTop = cardTop;
    this.dressPlaceholder = dressPlaceholder;
    this.historySection = historySection;
    this.ivBottom = ivBottom;
    this.ivDress = ivDress;
    this.ivModel = ivModel;
    this.ivResult = ivResult;
    this.ivTop = ivTop;
    this.modelPlaceholder = modelPlaceholder;
    this.resultCard = resultCard;
    this.resultPlaceholder = resultPlaceholder;
    this.rvHistoryPreview = rvHistoryPreview;
    this.segmentMode = segmentMode;
    this.toolbar = toolbar;
    this.topPlaceholder = topPlaceholder;
    this.tryOnModelControl = tryOnModelControl;
    this.tryOnModelSection = tryOnModelSection;
    this.tvBilling = tvBilling;
    this.tvHistoryAll = tvHistoryAll;
    this.tvRecharge = tvRecharge;
    this.tvResultStatus = tvResultStatus;
    this.tvTryOnModelDescription = tvTryOnModelDescription;
  }

  /**
   * Satisfies ViewBinding by returning the LinearLayout root, the view an activity would pass to
   * setContentView.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Equivalent to inflate(inflater, null, false): the root is created without a parent and is not
   * attached anywhere.
   */
  @NonNull
  public static ActivityTryOnBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTryOnBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always false here; attachment is done explicitly below, while parent is
    // still passed so the inflater can generate matching layout params for the root.
    View root = inflater.inflate(R.layout.activity_try_on, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after attachment, so a missing view leaves the root already added to parent
    // when bind throws.
    return bind(root);
  }

  @NonNull
  public static ActivityTryOnBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    // The ID is assigned before each lookup so that a break leaves id set to the view that was not
    // found; if card_top and tv_billing were both absent, card_top is reached first and is the
    // only one reported.
    missingId: {
      id = R.id.bottom_placeholder;
      LinearLayout bottomPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (bottomPlaceholder == null) {
        break missingId;
      }

      id = R.id.btn_generate;
      // The returned view is cast to TextView at this assignment, so a view with this ID of an
      // unrelated class throws ClassCastException rather than producing null.
      TextView btnGenerate = ViewBindings.findChildViewById(rootView, id);
      if (btnGenerate == null) {
        break missingId;
      }

      id = R.id.btn_model_library;
      TextView btnModelLibrary = ViewBindings.findChildViewById(rootView, id);
      if (btnModelLibrary == null) {
        break missingId;
      }

      id = R.id.btn_model_photo;
      TextView btnModelPhoto = ViewBindings.findChildViewById(rootView, id);
      if (btnModelPhoto == null) {
        break missingId;
      }

      id = R.id.card_bottom;
      FrameLayout cardBottom = ViewBindings.findChildViewById(rootView, id);
      if (cardBottom == null) {
        break missingId;
      }

      id = R.id.card_dress;
      FrameLayout cardDress = ViewBindings.findChildViewById(rootView, id);
      if (cardDress == null) {
        break missingId;
      }

      id = R.id.card_model;
      FrameLayout cardModel = ViewBindings.findChildViewById(rootView, id);
      if (cardModel == null) {
        break missingId;
      }

      id = R.id.card_top;
      FrameLayout cardTop = ViewBindings.findChildViewById(rootView, id);
      if (cardTop == null) {
        break missingId;
      }

      id = R.id.dress_placeholder;
      LinearLayout dressPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (dressPlaceholder == null) {
        break missingId;
      }

      id = R.id.history_section;
      LinearLayout historySection = ViewBindings.findChildViewById(rootView, id);
      if (historySection == null) {
        break missingId;
      }

      // The iv_ IDs must resolve to ImageView instances; a layout element of a non-ImageView class
      // under one of these IDs fails the cast on assignment.
      id = R.id.iv_bottom;
      ImageView ivBottom = ViewBindings.findChildViewById(rootView, id);
      if (ivBottom == null) {
        break missingId;
      }

      id = R.id.iv_dress;
      ImageView ivDress = ViewBindings.findChildViewById(rootView, id);
      if (ivDress == null) {
        break missingId;
      }

      id = R.id.iv_model;
      ImageView ivModel = ViewBindings.findChildViewById(rootView, id);
      if (ivModel == null) {
        break missingId;
      }

      id = R.id.iv_result;
      ImageView ivResult = ViewBindings.findChildViewById(rootView, id);
      if (ivResult == null) {
        break missingId;
      }

      id = R.id.iv_top;
      ImageView ivTop = ViewBindings.findChildViewById(rootView, id);
      if (ivTop == null) {
        break missingId;
      }

      id = R.id.model_placeholder;
      LinearLayout modelPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (modelPlaceholder == null) {
        break missingId;
      }

      id = R.id.result_card;
      LinearLayout resultCard = ViewBindings.findChildViewById(rootView, id);
      if (resultCard == null) {
        break missingId;
      }

      id = R.id.result_placeholder;
      LinearLayout resultPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (resultPlaceholder == null) {
        break missingId;
      }

      id = R.id.rv_history_preview;
      RecyclerView rvHistoryPreview = ViewBindings.findChildViewById(rootView, id);
      if (rvHistoryPreview == null) {
        break missingId;
      }

      id = R.id.segment_mode;
      SegmentedControl segmentMode = ViewBindings.findChildViewById(rootView, id);
      if (segmentMode == null) {
        break missingId;
      }

      // R.id.toolbar is the same ID the other bindings use, but the lookup is scoped to rootView,
      // so it returns the toolbar within this hierarchy only.
      id = R.id.toolbar;
      WardrobeToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.top_placeholder;
      LinearLayout topPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (topPlaceholder == null) {
        break missingId;
      }

      id = R.id.try_on_model_control;
      SegmentedControl tryOnModelControl = ViewBindings.findChildViewById(rootView, id);
      if (tryOnModelControl == null) {
        break missingId;
      }

      id = R.id.try_on_model_section;
      LinearLayout tryOnModelSection = ViewBindings.findChildViewById(rootView, id);
      if (tryOnModelSection == null) {
        break missingId;
      }

      id = R.id.tv_billing;
      TextView tvBilling = ViewBindings.findChildViewById(rootView, id);
      if (tvBilling == null) {
        break missingId;
      }

      id = R.id.tv_history_all;
      TextView tvHistoryAll = ViewBindings.findChildViewById(rootView, id);
      if (tvHistoryAll == null) {
        break missingId;
      }

      id = R.id.tv_recharge;
      TextView tvRecharge = ViewBindings.findChildViewById(rootView, id);
      if (tvRecharge == null) {
        break missingId;
      }

      id = R.id.tv_result_status;
      TextView tvResultStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvResultStatus == null) {
        break missingId;
      }

      id = R.id.tv_try_on_model_description;
      TextView tvTryOnModelDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvTryOnModelDescription == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the inflated layout's root is not a
      // LinearLayout; all 29 arguments are non-null at this point.
      return new ActivityTryOnBinding((LinearLayout) rootView, bottomPlaceholder, btnGenerate,
          btnModelLibrary, btnModelPhoto, cardBottom, cardDress, cardModel, cardTop,
          dressPlaceholder, historySection, ivBottom, ivDress, ivModel, ivResult, ivTop,
          modelPlaceholder, resultCard, resultPlaceholder, rvHistoryPreview, segmentMode, toolbar,
          topPlaceholder, tryOnModelControl, tryOnModelSection, tvBilling, tvHistoryAll, tvRecharge,
          tvResultStatus, tvTryOnModelDescription);
    }
    // Reached only after a break; getResourceName converts the failing integer ID into its
    // package:type/entry name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // Reported as a NullPointerException carrying the resource name, so it names one missing view,
    // not every missing one.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
