/*
 * Holds one row of item columns plus a relatedMatchCount number, read through Room; the ColumnInfo
 * annotations bind properties such as seasonInt, purchaseDateText and itemStatus to the snake_case
 * column names the row uses.
 */
package com.torlenor.wardrobe.data.model

import androidx.room.ColumnInfo

/**
 * Unlike ItemModel it has no extraImgNames, quantity or trashTime, and relatedMatchCount is a
 * normal constructor value here rather than an ignored field, so a query that fills it must return
 * a column with that exact name.
 */
data class ItemMatchCountStats(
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
    val relatedMatchCount: Int
)
