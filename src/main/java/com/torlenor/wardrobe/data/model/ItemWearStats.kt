package com.torlenor.wardrobe.data.model

import androidx.room.ColumnInfo

/**
 * Flat row of item fields plus a wearCount; nullable text fields may be absent. itemStatus
 * defaults to 2, wearStatsMode and rating to 0, archivedBySoldStatus to false, so callers can omit
 * them.
 */
data class ItemWearStats(
    @ColumnInfo(name = "ID") val id: Long,
    val name: String?,
    val imgName: String?,
    val classID: Long,
    val subClassID: Long,
    val season: String?,
    @ColumnInfo(name = "season_int") val seasonInt: Long,
    val color: String?,
    val location: Long,
    val brand: Long,
    val price: Float,
    val size: String?,
    val sizeDetails: String? = null,
    val material: String?,
    val tags: String?,
    val trash: Boolean,
    val memory: Boolean,
    val globalOrder: Long,
    val dateOfPurchase: Long,
    @ColumnInfo(name = "purchase_date") val purchaseDateText: String? = null,
    val createDate: Long,
    val wardrobeID: Long,
    val userID: Long,
    val manualCount: Long,
    @ColumnInfo(name = "item_status") val itemStatus: Int = 2,
    @ColumnInfo(name = "archived_by_sold_status") val archivedBySoldStatus: Boolean = false,
    val suitableTempEnabled: Boolean,
    val suitableTempMin: Int,
    val suitableTempMax: Int,
    @ColumnInfo(name = "wear_stats_mode") val wearStatsMode: Int = 0,
    val rating: Int = 0,
    val link: String?,
    val remark: String?,
    val remarkImgs: String?,
    val match: String?,
    val inspiration: String?,
    val wearCount: Int
)
