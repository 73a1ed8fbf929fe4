/*
 * Context extensions that turn a price or a price-range id into display text through the
 * CurrencyManager singleton, so both follow the user's chosen currency; the range variant reads
 * its bounds from PriceRangeDefinitions and picks one of three string resources.
 */
package com.torlenor.wardrobe.utils

import android.content.Context
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.PriceRangeDefinitions
import com.torlenor.wardrobe.manager.CurrencyManager

/**
 * 使用 [CurrencyManager] 的单例格式化当前用户选择的币种。
 */
fun Context.formatPriceByCurrentCurrency(price: Float): String =
    CurrencyManager.getInstance(this).formatPrice(price)

/**
 * 价格区间展示：与 [CurrencyManager.formatPrice] 使用同一币种格式；「无价格」单独文案。
 */
fun Context.formatPriceRangeByCurrentCurrency(rangeId: Int): String {
    // An unknown range id yields an empty string instead of throwing.
    val def = PriceRangeDefinitions.fromId(rangeId) ?: return ""
    val cm = CurrencyManager.getInstance(this)
    if (def.noPrice) {
        return getString(R.string.price_range_no_price)
    }
    val minStr = cm.formatPrice(def.displayMinPrice)
    val maxStr = def.maxExclusive?.let { cm.formatPrice(it) }
    // A range with no upper bound uses the "above" text with only its minimum.
    return if (maxStr != null) {
        getString(R.string.price_range_between, minStr, maxStr)
    } else {
        getString(R.string.price_range_above, minStr)
    }
}
