package com.torlenor.wardrobe.ui.itemoverview

import android.content.Context
import android.text.format.DateUtils
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.constants.enums.ItemWearStatsMode
import com.torlenor.wardrobe.constants.enums.SortType
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.utils.RatingUtils
import com.torlenor.wardrobe.utils.SuitableTemperatureHelper
import com.torlenor.wardrobe.utils.TimeUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Meta text under an item grid card: null hides the row, an empty value shows "-". */
object ItemOverviewDisplayPresentation {

    fun resolveDisplayText(
        context: Context,
        item: ItemModel,
        config: ItemOverviewDisplayConfig,
        sortType: SortType,
        gridDensity: ItemOverviewGridDensity,
        priceFormatter: (Float) -> String,
    ): String? {
        val property = when (config.mode) {
            ItemOverviewDisplayMode.NONE -> null
            ItemOverviewDisplayMode.DYNAMIC -> resolveDynamicDisplayProperty(sortType)
            ItemOverviewDisplayMode.FIXED -> config.fixedProperty
        } ?: return null
        val text = formatProperty(context, item, property, priceFormatter)
        return when {
            // A missing rating shows "-" only on large cards.
            property == ItemOverviewFixedProperty.RATING && text.isNullOrBlank() ->
                if (gridDensity == ItemOverviewGridDensity.LARGE) "-" else null
            !text.isNullOrBlank() -> text
            else -> "-"
        }
    }

    private fun formatProperty(
        context: Context,
        item: ItemModel,
        property: ItemOverviewFixedProperty,
        priceFormatter: (Float) -> String,
    ): String? = when (property) {
        ItemOverviewFixedProperty.NAME -> item.name
        ItemOverviewFixedProperty.PRICE -> item.price.takeIf { it > 0f }?.let(priceFormatter)
        ItemOverviewFixedProperty.PURCHASE_DATE -> item.purchaseDateText?.takeIf { it.isNotBlank() }
            ?: item.dateOfPurchase.takeIf { it > 0L }?.let { formatDate(it) }
        ItemOverviewFixedProperty.WEAR_COUNT ->
            if (ItemWearStatsMode.fromValue(item.wearStatsMode) == ItemWearStatsMode.LONG_WEAR) {
                context.getString(R.string.statistics_chart_ranked_wear_days, item.longWearDays.toString())
            } else {
                context.resources.getQuantityString(R.plurals.leftovers_wear_count, item.wearCount, item.wearCount)
            }
        ItemOverviewFixedProperty.AVG_PRICE -> priceFormatter(if (item.wearCount > 0) item.avgPrice else item.price)
        ItemOverviewFixedProperty.MATCH_COUNT ->
            context.resources.getQuantityString(R.plurals.ui_match_count_unit, item.relatedMatchCount, item.relatedMatchCount)
        ItemOverviewFixedProperty.RECENT_WEAR -> formatRecentWear(context, item.recent)
        ItemOverviewFixedProperty.BRAND -> item.brandName?.let { context.localizedSystemName(item.brandSystemKey, it) }
        ItemOverviewFixedProperty.SUITABLE_TEMPERATURE -> SuitableTemperatureHelper.formatForDisplay(
            item.suitableTempEnabled, item.suitableTempMin, item.suitableTempMax, context.getString(R.string.behavior_not_set)
        )
        ItemOverviewFixedProperty.RATING -> RatingUtils.displayText(item.rating)
    }

    private fun formatRecentWear(context: Context, recent: String?): String? {
        if (recent.isNullOrBlank()) return null
        // Text that isn't a timestamp is shown as it is.
        val millis = TimeUtils.ensureMilliseconds(recent.toLongOrNull() ?: return recent)
        return if (DateUtils.isToday(millis)) context.getString(R.string.leftovers_today) else formatDate(millis)
    }

    private fun formatDate(millis: Long): String = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(millis))
}
