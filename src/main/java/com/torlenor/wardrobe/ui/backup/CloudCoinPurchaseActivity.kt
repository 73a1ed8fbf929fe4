package com.torlenor.wardrobe.ui.backup

import com.torlenor.wardrobe.data.network.models.CloudCoinProductResponse
import kotlin.math.roundToInt

private const val ORDER_STATUS_PAID = "PAID"
private const val ORDER_STATUS_CLOSED = "CLOSED"
private const val ORDER_STATUS_FAILED = "FAILED"

internal fun validCloudCoinProducts(products: List<CloudCoinProductResponse>): List<CloudCoinProductResponse> =
    products
        .filter { it.productId.isNotBlank() && it.coinAmount > 0 && it.amountCent > 0 && it.currency.isNotBlank() }

internal fun cloudCoinBonusPercent(
    products: List<CloudCoinProductResponse>,
    product: CloudCoinProductResponse,
): Int? {
    // Guards the division below against zero and negative amounts.
    if (product.coinAmount <= 0 || product.amountCent <= 0) return null
    // The highest price per coin in the same currency serves as the baseline
    val basePricePerCoin = products
        .asSequence()
        .filter { it.currency.equals(product.currency, ignoreCase = true) && it.coinAmount > 0 && it.amountCent > 0 }
        .maxOfOrNull { it.amountCent.toDouble() / it.coinAmount.toDouble() } ?: return null
    // Coins this price would buy at the baseline rate. For example, at a 10 cents/coin baseline,
    // 900 cents gives 90 equivalent coins.
    val equivalentCoins = product.amountCent / basePricePerCoin
    if (equivalentCoins <= 0.0) return null
    // 100 coins against 90 equivalent gives 11%. The baseline product gives 0, which is dropped as
    // null.
    return ((product.coinAmount / equivalentCoins - 1.0) * 100.0)
        .roundToInt()
        .takeIf { it > 0 }
}
