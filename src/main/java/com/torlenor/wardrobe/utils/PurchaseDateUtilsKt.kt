/*
 * Extension functions read and write an ItemModel's purchase date through
 * PurchaseDateUtils.resolve. Getters see the text-first, legacy-fallback result, and setters write
 * purchaseDateText and dateOfPurchase together in matching form. purchaseDateComparator sorts
 * items by that resolved date, putting undated items last and breaking ties by newest createDate,
 * then highest ID.
 */
@file:JvmName("PurchaseDateUtilsKt")

package com.torlenor.wardrobe.utils

import com.torlenor.wardrobe.data.model.ItemModel

fun ItemModel.resolvePurchaseDate(): PurchaseDateUtils.ResolvedPurchaseDate {
    return PurchaseDateUtils.resolve(
        purchaseDateText = purchaseDateText,
        legacyValue = dateOfPurchase
    )
}

fun ItemModel.purchaseDateEpochDay(): Long? {
    return resolvePurchaseDate().localDate?.toEpochDay()
}

fun ItemModel.purchaseDateMillis(): Long {
    return resolvePurchaseDate().localDate?.let {
        // The result comes from the noon-of-day seconds rather than the stored value, so a date of
        // 2024-03-05 yields that day's noon in the system zone times 1000.
        PurchaseDateUtils.localDateToLegacySeconds(it) * 1000L
    } ?: 0L
}

fun ItemModel.hasPurchaseDate(): Boolean {
    return resolvePurchaseDate().localDate != null
}

fun ItemModel.setPurchaseDateFromLegacy(value: Long) {
    val resolved = PurchaseDateUtils.resolve(
        purchaseDateText = null,
        legacyValue = value
    )
    purchaseDateText = resolved.purchaseDateText
    dateOfPurchase = resolved.legacySeconds
}

fun ItemModel.setPurchaseDateFromTimestamp(value: Long) {
    // legacyToLocalDate accepts seconds or milliseconds, so the timestamp is first reduced to a
    // date and stored as text. A non-positive value clears both fields.
    val timestampDate = PurchaseDateUtils.legacyToLocalDate(value)
    if (timestampDate == null) {
        purchaseDateText = null
        dateOfPurchase = 0L
    } else {
        setPurchaseDate(
            text = PurchaseDateUtils.format(timestampDate)
        )
    }
}

fun ItemModel.setPurchaseDate(
    text: String?,
    fallbackLegacyValue: Long = 0L
) {
    val resolved = PurchaseDateUtils.resolve(
        purchaseDateText = text,
        legacyValue = fallbackLegacyValue
    )
    this.purchaseDateText = resolved.purchaseDateText
    this.dateOfPurchase = resolved.legacySeconds
}

fun ItemModel.normalizePurchaseDate() {
    // Rewriting both fields from the resolved result reformats valid text and replaces unparsable
    // text with the legacy date.
    val resolved = resolvePurchaseDate()
    purchaseDateText = resolved.purchaseDateText
    dateOfPurchase = resolved.legacySeconds
}

fun purchaseDateComparator(descending: Boolean): Comparator<ItemModel> {
    return Comparator { left, right ->
        val leftDate = left.purchaseDateEpochDay()
        val rightDate = right.purchaseDateEpochDay()

        when {
            leftDate == null && rightDate == null -> compareStableItemOrder(left, right)
            // Undated items sort after dated ones in both directions, because these branches
            // ignore descending.
            leftDate == null -> 1
            rightDate == null -> -1
            leftDate != rightDate -> {
                if (descending) {
                    rightDate.compareTo(leftDate)
                } else {
                    leftDate.compareTo(rightDate)
                }
            }
            else -> compareStableItemOrder(left, right)
        }
    }
}

private fun compareStableItemOrder(left: ItemModel, right: ItemModel): Int {
    val createDateCompare = right.createDate.compareTo(left.createDate)
    if (createDateCompare != 0) {
        return createDateCompare
    }
    return right.ID.compareTo(left.ID)
}
