/*
 * Holds typed references to the views of R.layout.activity_member so that calling code can reach
 * them without repeated lookups. Callers either inflate the layout through one of the two inflate
 * methods or pass an already inflated tree to bind. Both routes end in bind, which looks up every
 * required child ID in a fixed order. Only when all of them are found does it pass the views to
 * the private constructor. Once built, the instance exposes those views and the root and keeps no
 * other state.
 */
package com.torlenor.wardrobe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlenor.wardrobe.R;
import com.torlenor.wardrobe.ui.common.widgets.WardrobeToolbar;

/**
 * Implements ViewBinding so that getRoot can be handed to code that only knows that interface.
 */
public final class ActivityMemberBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnPurchase;

  @NonNull
  public final TextView btnRedeemCode;

  @NonNull
  public final FrameLayout cardForever;

  @NonNull
  public final FrameLayout cardMonthly;

  @NonNull
  public final LinearLayout cardShareDiscount;

  @NonNull
  public final FrameLayout cardYearly;

  @NonNull
  public final LinearLayout footerContainer;

  @NonNull
  public final LinearLayout memberBenefitComingSoon;

  @NonNull
  public final LinearLayout memberBenefitDataBackup;

  @NonNull
  public final LinearLayout planPurchaseContainer;

  @NonNull
  public final WardrobeToolbar toolbar;

  @NonNull
  public final TextView tvDistributionNotice;

  @NonNull
  public final TextView tvForeverBadge;

  @NonNull
  public final TextView tvForeverOriginalPrice;

  @NonNull
  public final TextView tvForeverPrice;

  @NonNull
  public final TextView tvForeverTitle;

  @NonNull
  public final TextView tvMemberNotice;

  @NonNull
  public final TextView tvMemberStatus;

  @NonNull
  public final TextView tvMonthlyBadge;

  @NonNull
  public final TextView tvMonthlyOriginalPrice;

  @NonNull
  public final TextView tvMonthlyPrice;

  @NonNull
  public final TextView tvMonthlyTitle;

  @NonNull
  public final TextView tvPrivacyPolicy;

  @NonNull
  public final TextView tvYearlyBadge;

  @NonNull
  public final TextView tvYearlyOriginalPrice;

  @NonNull
  public final TextView tvYearlyPrice;

  @NonNull
  public final TextView tvYearlyTitle;

  /**
   * Private so that bind is the only way to create an instance, which is what ensures every
   * argument was found and is non-null. The argument order must match the call in bind: swapping
   * two parameters of the same type, such as two TextViews, would still compile but would wire the
   * wrong views.
   */
  private ActivityMemberBinding(@NonNull LinearLayout rootView, @NonNull Button btnPurchase,
      @NonNull TextView btnRedeemCode, @NonNull FrameLayout cardForever,
      @NonNull FrameLayout cardMonthly, @NonNull LinearLayout cardShareDiscount,
      @NonNull FrameLayout cardYearly, @NonNull LinearLayout footerContainer,
      @NonNull LinearLayout memberBenefitComingSoon, @NonNull LinearLayout memberBenefitDataBackup,
      @NonNull LinearLayout planPurchaseContainer, @NonNull WardrobeToolbar toolbar,
      @NonNull TextView tvDistributionNotice, @NonNull TextView tvForeverBadge,
      @NonNull TextView tvForeverOriginalPrice, @NonNull TextView tvForeverPrice,
      @NonNull TextView tvForeverTitle, @NonNull TextView tvMemberNotice,
      @NonNull TextView tvMemberStatus, @NonNull TextView tvMonthlyBadge,
      @NonNull TextView tvMonthlyOriginalPrice, @NonNull TextView tvMonthlyPrice,
      @NonNull TextView tvMonthlyTitle, @NonNull TextView tvPrivacyPolicy,
      @NonNull TextView tvYearlyBadge, @NonNull TextView tvYearlyOriginalPrice,
      @NonNull TextView tvYearlyPrice, @NonNull TextView tvYearlyTitle) {
    this.rootView = rootView;
    this.btnPurchase = btnPurchase;
    this.btnRedeemCode = btnRedeemCode;
    this.cardForever = cardForever;
    this.cardMonthly = cardMonthly;
    this.cardShareDiscount = cardShareDiscount;
    this.cardYearly = cardYearly;
    this.footerContainer = footerContainer;
    this.memberBenefitComingSoon = memberBenefitComingSoon;
    this.memberBenefitDataBackup = memberBenefitDataBackup;
    this.planPurchaseContainer = planPurchaseContainer;
    this.toolbar = toolbar;
    this.tvDistributionNotice = tvDistributionNotice;
    this.tvForeverBadge = tvForeverBadge;
    this.tvForeverOriginalPrice = tvForeverOriginalPrice;
    this.tvForeverPrice = tvForeverPrice;
    this.tvForeverTitle = tvForeverTitle;
    this.tvMemberNotice = tvMemberNotice;
    this.tvMemberStatus = tvMemberStatus;
    this.tvMonthlyBadge = tvMonthlyBadge;
    this.tvMonthlyOriginalPrice = tvMonthlyOriginalPrice;
    this.tvMonthlyPrice = tvMonthlyPrice;
    this.tvMonthlyTitle = tvMonthlyTitle;
    this.tvPrivacyPolicy = tvPrivacyPolicy;
    this.tvYearlyBadge = tvYearlyBadge;
    this.tvYearlyOriginalPrice = tvYearlyOriginalPrice;
    this.tvYearlyPrice = tvYearlyPrice;
    this.tvYearlyTitle = tvYearlyTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMemberBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the root's layout_ attributes have no parent
    // to build layout params from; use the three-argument form when the container is known.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMemberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching is wanted. The parent still supplies
    // layout params for the root, and the call returns the inflated root rather than the parent,
    // which is the view bind must receive.
    View root = inflater.inflate(R.layout.activity_member, parent, false);
    if (attachToParent) {
      // Attaching happens here instead of during inflation, so parent must be non-null whenever
      // attachToParent is true, because addView is called on it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMemberBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress, so after a break it still names the view that was
    // not found.
    int id;
    // Labeled block: each failed lookup breaks out of it, skips the constructor call and falls
    // through to the error after the block. The only normal exit is the return at its end.
    missingId: {
      id = R.id.btn_purchase;
      // findChildViewById is generic, so its result is cast to the declared type; a view with this
      // ID but a different class raises ClassCastException rather than the missing-view error.
      // Lookups stop at the first miss. For example, if btn_purchase is found but btn_redeem_code
      // is not, id still holds R.id.btn_redeem_code when the block is left, and only that name is
      // reported.
      Button btnPurchase = ViewBindings.findChildViewById(rootView, id);
      if (btnPurchase == null) {
        break missingId;
      }

      id = R.id.btn_redeem_code;
      TextView btnRedeemCode = ViewBindings.findChildViewById(rootView, id);
      if (btnRedeemCode == null) {
        break missingId;
      }

      id = R.id.card_forever;
      FrameLayout cardForever = ViewBindings.findChildViewById(rootView, id);
      if (cardForever == null) {
        break missingId;
      }

      id = R.id.card_monthly;
      FrameLayout cardMonthly = ViewBindings.findChildViewById(rootView, id);
      if (cardMonthly == null) {
        break missingId;
      }

      id = R.id.card_share_discount;
      LinearLayout cardShareDiscount = ViewBindings.findChildViewById(rootView, id);
      if (cardShareDiscount == null) {
        break missingId;
      }

      id = R.id.card_yearly;
      FrameLayout cardYearly = ViewBindings.findChildViewById(rootView, id);
      if (cardYearly == null) {
        break missingId;
      }

      id = R.id.footer_container;
      LinearLayout footerContainer = ViewBindings.findChildViewById(rootView, id);
      if (footerContainer == null) {
        break missingId;
      }

      id = R.id.member_benefit_coming_soon;
      LinearLayout memberBenefitComingSoon = ViewBindings.findChildViewById(rootView, id);
      if (memberBenefitComingSoon == null) {
        break missingId;
      }

      id = R.id.member_benefit_data_backup;
      LinearLayout memberBenefitDataBackup = ViewBindings.findChildViewById(rootView, id);
      if (memberBenefitDataBackup == null) {
        break missingId;
      }

      id = R.id.plan_purchase_container;
      LinearLayout planPurchaseContainer = ViewBindings.findChildViewById(rootView, id);
      if (planPurchaseContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // The toolbar field uses the app's own WardrobeToolbar type, so the view under this ID must
      // be that class or a subclass of it.
      WardrobeToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_distribution_notice;
      TextView tvDistributionNotice = ViewBindings.findChildViewById(rootView, id);
      if (tvDistributionNotice == null) {
        break missingId;
      }

      id = R.id.tv_forever_badge;
      TextView tvForeverBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvForeverBadge == null) {
        break missingId;
      }

      id = R.id.tv_forever_original_price;
      TextView tvForeverOriginalPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvForeverOriginalPrice == null) {
        break missingId;
      }

      id = R.id.tv_forever_price;
      TextView tvForeverPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvForeverPrice == null) {
        break missingId;
      }

      id = R.id.tv_forever_title;
      TextView tvForeverTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvForeverTitle == null) {
        break missingId;
      }

      id = R.id.tv_member_notice;
      TextView tvMemberNotice = ViewBindings.findChildViewById(rootView, id);
      if (tvMemberNotice == null) {
        break missingId;
      }

      id = R.id.tv_member_status;
      TextView tvMemberStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvMemberStatus == null) {
        break missingId;
      }

      id = R.id.tv_monthly_badge;
      TextView tvMonthlyBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvMonthlyBadge == null) {
        break missingId;
      }

      id = R.id.tv_monthly_original_price;
      TextView tvMonthlyOriginalPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvMonthlyOriginalPrice == null) {
        break missingId;
      }

      id = R.id.tv_monthly_price;
      TextView tvMonthlyPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvMonthlyPrice == null) {
        break missingId;
      }

      id = R.id.tv_monthly_title;
      TextView tvMonthlyTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvMonthlyTitle == null) {
        break missingId;
      }

      id = R.id.tv_privacy_policy;
      TextView tvPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (tvPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.tv_yearly_badge;
      TextView tvYearlyBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvYearlyBadge == null) {
        break missingId;
      }

      id = R.id.tv_yearly_original_price;
      TextView tvYearlyOriginalPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvYearlyOriginalPrice == null) {
        break missingId;
      }

      id = R.id.tv_yearly_price;
      TextView tvYearlyPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvYearlyPrice == null) {
        break missingId;
      }

      id = R.id.tv_yearly_title;
      TextView tvYearlyTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvYearlyTitle == null) {
        break missingId;
      }

      // The root is cast to LinearLayout without a check, so bind fails with ClassCastException
      // when given a root of another type, even if every child is present.
      return new ActivityMemberBinding((LinearLayout) rootView, btnPurchase, btnRedeemCode,
          cardForever, cardMonthly, cardShareDiscount, cardYearly, footerContainer,
          memberBenefitComingSoon, memberBenefitDataBackup, planPurchaseContainer, toolbar,
          tvDistributionNotice, tvForeverBadge, tvForeverOriginalPrice, tvForeverPrice,
          tvForeverTitle, tvMemberNotice, tvMemberStatus, tvMonthlyBadge, tvMonthlyOriginalPrice,
          tvMonthlyPrice, tvMonthlyTitle, tvPrivacyPolicy, tvYearlyBadge, tvYearlyOriginalPrice,
          tvYearlyPrice, tvYearlyTitle);
    }
    // Reached only through a break. getResourceName turns the stored integer into a readable name
    // for the message, and it throws Resources.NotFoundException itself if these resources do not
    // know the ID.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException so that a layout lacking a required view fails at bind time,
    // instead of leaving a null field that would fail later.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
