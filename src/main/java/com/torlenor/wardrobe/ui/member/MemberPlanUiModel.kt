/*
 * Wraps a membership plan response with display strings, so the UI reads formatted text and plan
 * fields from one object.
 */
package com.torlenor.wardrobe.ui.member

import com.torlenor.wardrobe.data.network.models.MembershipPlanResponse

data class MemberPlanUiModel(
    val plan: MembershipPlanResponse,
    val title: String,
    val priceText: String,
    val originalPriceText: String? = null,
    val buttonText: String,
    val showPromotionBadge: Boolean = false,
) {
    val code: String get() = plan.code
    val description: String get() = plan.description
    val durationDays: Int get() = plan.durationDays
    val currency: String get() = plan.currency
    /**
     * Uses finalPriceCent when it is set and falls back to priceCent only when it is null.
     */
    val priceCent: Int get() = plan.finalPriceCent ?: plan.priceCent
    /**
     * Whitespace-only text counts as absent, so no original price is shown.
     */
    val hasOriginalPrice: Boolean get() = !originalPriceText.isNullOrBlank()
    val hasPromotionBadge: Boolean get() = showPromotionBadge
}
