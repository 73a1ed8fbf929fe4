package com.torlenor.wardrobe.ui.wardrobe.adapter

import android.content.Context
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.ui.wardrobe.HomeListDisplayProperty
import com.torlenor.wardrobe.ui.wardrobe.HomeSystemLabel
import com.torlenor.wardrobe.utils.RatingUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Texts of the home list rows; empty values show "-".
 */
internal object HomeItemListPresentation {

    /**
     * Headline and detail lines of a double-column card.
     */
    class DoubleCardText(val headline: String, val detail: String)

    private const val EMPTY = "-"

    fun formatPropertyValue(
        context: Context,
        item: ItemModel,
        property: HomeListDisplayProperty,
        sizeNameMap: Map<Long, HomeSystemLabel>,
        formatPrice: (Float) -> String,
    ): String {
        val value = when (property) {
            HomeListDisplayProperty.NAME -> item.name
            // Class and subclass joined with " / ", a missing or blank part dropped, e.g. "Tops /
            // Shirts" or just "Tops".
            HomeListDisplayProperty.CATEGORY -> listOfNotNull(
                item.className?.let { context.localizedSystemName(item.classSystemKey, it) },
                item.subclassName?.let { context.localizedSystemName(item.subclassSystemKey, it) }
            ).filter { it.isNotBlank() }.joinToString(" / ")
            HomeListDisplayProperty.LOCATION -> item.locationName
            HomeListDisplayProperty.PRICE -> formatPrice(item.price)
            HomeListDisplayProperty.BRAND -> item.brandName?.let { context.localizedSystemName(item.brandSystemKey, it) }
            HomeListDisplayProperty.WEAR_COUNT -> item.wearCount.toString()
            // Before the first wear the average would have no wears to divide by, so the purchase
            // price is shown.
            HomeListDisplayProperty.AVG_PRICE -> formatPrice(if (item.wearCount > 0) item.avgPrice else item.price)
            HomeListDisplayProperty.MATCH_COUNT -> item.relatedMatchCount.toString()
            // Stored text wins; otherwise a positive dateOfPurchase is formatted in the device
            // zone, and 0 gives "-".
            HomeListDisplayProperty.PURCHASE_DATE -> item.purchaseDateText?.takeIf { it.isNotBlank() }
                ?: item.dateOfPurchase.takeIf { it > 0L }?.let {
                    SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(it))
                }
            // An entry without "-" keeps its whole text, so a bare tag id is looked up too;
            // unparsable or unknown entries are dropped, e.g. "2-5, 2-9" gives the labels of tags
            // 5 and 9.
            HomeListDisplayProperty.SIZE -> item.size.orEmpty().split(",").mapNotNull { entry ->
                // Entries are "typeID-tagID"; the tag id keys the size map.
                sizeNameMap[entry.trim().substringAfter("-").toLongOrNull() ?: return@mapNotNull null]
                    ?.let { context.localizedSystemName(it.systemKey, it.label) }
            }.joinToString(" / ")
            HomeListDisplayProperty.RECENT_WEAR -> item.recent
            HomeListDisplayProperty.RATING -> RatingUtils.displayText(RatingUtils.normalize(item.rating))
        }
        // Null, empty or blank values all show as "-".
        return value?.takeIf { it.isNotBlank() } ?: EMPTY
    }

    fun doubleCardText(context: Context, item: ItemModel, formatPrice: (Float) -> String): DoubleCardText {
        // Price per wear once worn at least once, the purchase price before that.
        val headline = if (item.wearCount > 0) {
            context.getString(R.string.item_flow_price_per_wear, formatPrice(item.avgPrice))
        } else {
            formatPrice(item.price)
        }
        // The plural form is chosen by wearCount, which is also the number shown.
        val detail = context.resources.getQuantityString(R.plurals.leftovers_wear_count, item.wearCount, item.wearCount)
        return DoubleCardText(headline, detail)
    }

    /**
     * Data-class equality covers the constructor fields; ID and name live in the base class.
     */
    fun stableContentEquals(old: ItemModel, new: ItemModel): Boolean =
        old == new && old.ID == new.ID && old.name == new.name
}
