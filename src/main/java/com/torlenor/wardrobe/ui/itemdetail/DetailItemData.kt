/*
 * Describes, as a sealed hierarchy, the cards a detail page shows: each subclass carries the
 * values one card needs, and a page's list of them is rebuilt from display data and drives which
 * card view the detail adapter creates and what it binds. Nested data classes describe the entries
 * of related items and related matches.
 */
package com.torlenor.wardrobe.ui.itemdetail

import com.torlenor.wardrobe.data.model.StickerItemModel
import com.torlenor.wardrobe.ui.common.widgets.InfoGroupCardView

/**
 * 详情页列表中的一项：每个子类对应一张卡片。
 */
sealed class DetailItemData {
    data class ImageItem(
        val imagePath: String,
        val showEditButton: Boolean,
        val markItems: List<StickerItemModel>,
        val subItemsInfo: Map<Long, String>
    ) : DetailItemData()

    /**
     * When bound, currentIndex becomes the selected thumbnail, totalCount the maximum image count,
     * and isCreateMode decides whether the manage button is shown.
     */
    data class ImageGalleryItem(
        val imagePaths: List<String>,
        val currentIndex: Int,
        val totalCount: Int,
        val hasEditButton: Boolean,
        val isHighlighted: Boolean = false,
        val showAddButton: Boolean = false,
        val showDeleteButtons: Boolean = false,
        val isCreateMode: Boolean = false
    ) : DetailItemData()

    class ImageVariantToggleItem : DetailItemData()

    data class InfoGroupItem(
        val title: String,
        val titleResId: Int? = null,
        val infoItems: List<InfoGroupCardView.InfoItemData>
    ) : DetailItemData()

    data class RatingItem(val rating: Int) : DetailItemData()

    data class RemarkItem(val remark: String, val imagePaths: List<String>) : DetailItemData()

    data class RelatedItemsItem(val subItems: List<RelatedItemData>) : DetailItemData() {
        data class RelatedItemData(
            val itemId: Long,
            val itemName: String,
            val imageName: String,
            val category: String
        )
    }

    data class RelatedMatchItem(
        val title: String,
        val titleResId: Int?,
        val totalCount: Int,
        val imagePaths: List<RelatedMatchData>
    ) : DetailItemData() {
        data class RelatedMatchData(val matchId: Long, val matchName: String, val imageName: String)
    }

    /**
     * The three counts are widened to Long when passed to the wear stats card; the start date
     * string is passed on unchanged.
     */
    data class WearStatsItem(
        val wearCount: Int,
        val totalDays: Int,
        val manualWearCount: Int,
        val price: Float,
        val wearStatsMode: Int,
        val longWearDays: Int,
        val isLongWearing: Boolean,
        val longWearStartDate: String
    ) : DetailItemData()

    /**
     * The card shows the size of wearDates as its day count and the dates themselves as tags.
     */
    data class CalendarDaysItem(val wearDates: List<String>) : DetailItemData()
}
