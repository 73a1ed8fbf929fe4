/*
 * Turns membership status and plan responses into display values: an expiry date, whether
 * membership is permanent, current and crossed-out prices, and whether to show a promotion badge.
 * The MembershipState overloads convert to a status response and delegate to the response
 * versions. A failed conversion means no expiry text and not permanent. Date strings in several
 * ISO-8601 shapes go through parseToLocalDate, and any that cannot be read become null.
 */
package com.torlenor.wardrobe.utils

import com.torlenor.wardrobe.data.network.models.MembershipPlanResponse
import com.torlenor.wardrobe.data.network.models.MembershipStatusResponse
import com.torlenor.wardrobe.data.repository.membership.MembershipState
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

object MembershipDisplayHelper {
    /**
     * When the server sends no explicit permanent flag, an expiry in this year or later is treated
     * as permanent.
     */
    private const val PERMANENT_YEAR_THRESHOLD = 2099
    /**
     * The default locale is read once, when the object is first initialized.
     */
    private val displayDateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.getDefault())

    /**
     * Returns null for non-VIP, permanent, missing or unreadable expiry, so callers can hide the
     * date line in all these cases.
     */
    fun formatMembershipExpiry(status: MembershipStatusResponse): String? {
        if (!status.isVip) {
            return null
        }
        if (isPermanent(status)) {
            return null
        }
        val expiryText = status.expireAt ?: return null
        val expiryDate = parseToLocalDate(expiryText) ?: return null
        return expiryDate.format(displayDateFormatter)
    }

    fun formatMembershipExpiry(status: MembershipState): String? {
        val statusResponse = status.toMembershipStatusResponseOrNull() ?: return null
        return formatMembershipExpiry(statusResponse)
    }

    fun formatExpiryDate(expireAt: String?): String? {
        val expiryDate = expireAt?.let(::parseToLocalDate) ?: return null
        return expiryDate.format(displayDateFormatter)
    }

    fun isPermanent(status: MembershipStatusResponse): Boolean {
        // An explicit flag wins, even false with a far-future expiry.
        status.isPermanent?.let { return it }
        val expiry = status.expireAt ?: return false
        val date = parseToLocalDate(expiry)
        return date != null && date.year >= PERMANENT_YEAR_THRESHOLD
    }

    fun isPermanent(status: MembershipState): Boolean {
        val statusResponse = status.toMembershipStatusResponseOrNull() ?: return false
        return isPermanent(statusResponse)
    }

    fun formatPlanPrice(plan: MembershipPlanResponse): String {
        // The discounted final price is used when present, otherwise the base price.
        val priceCent = plan.finalPriceCent ?: plan.priceCent
        return formatPrice(priceCent, plan.currency)
    }

    fun formatPlanOriginalPrice(plan: MembershipPlanResponse): String? {
        val listPriceCent = plan.listPriceCent ?: return null
        val finalPriceCent = plan.finalPriceCent ?: plan.priceCent
        // The original price is shown only when it is strictly higher. For example, a list price
        // of 3000 and a final price of 1990 in CNY give "¥30".
        if (listPriceCent <= finalPriceCent) {
            return null
        }
        return formatPrice(listPriceCent, plan.currency)
    }

    fun shouldShowPromotionBadge(plan: MembershipPlanResponse): Boolean {
        return plan.promotionActive || !plan.promotionBadge.isNullOrBlank()
    }

    fun formatPrice(amountCent: Int, currency: String): String {
        // Cents are divided by 100 at two decimals and trailing zeros are stripped, so 1990
        // becomes "19.9" and 2500 becomes "25".
        val amount = BigDecimal(amountCent)
            .divide(BigDecimal(100), 2, RoundingMode.HALF_UP)
            .stripTrailingZeros()
            .toPlainString()
        // Matching is case-insensitive, but other currencies are shown as given, so "usd" with 500
        // gives "usd 5".
        val normalizedCurrency = currency.uppercase(Locale.getDefault())
        return when (normalizedCurrency) {
            "CNY" -> "¥$amount"
            else -> "$currency $amount"
        }
    }

    private fun parseToLocalDate(rawValue: String): LocalDate? {
        // The parsers are tried in order from the most specific to the plainest. An instant string
        // is converted to the device zone, so a timestamp near midnight can land on the
        // neighbouring day. An offset date-time keeps its own calendar date. A local date-time or
        // plain date is then taken as is, and null is returned if every parser fails.
        return runCatching {
            Instant.parse(rawValue).atZone(ZoneId.systemDefault()).toLocalDate()
        }.getOrNull() ?: runCatching {
            OffsetDateTime.parse(rawValue).toLocalDate()
        }.getOrNull() ?: runCatching {
            LocalDateTime.parse(rawValue).toLocalDate()
        }.getOrNull() ?: runCatching {
            LocalDate.parse(rawValue)
        }.getOrNull()
    }
}
