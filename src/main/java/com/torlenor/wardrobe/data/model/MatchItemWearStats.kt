/*
 * Holds one match item's stored fields plus a wear count, in a shape Room can fill from query
 * rows; toMatchItemModel turns it into a MatchItemModel.
 */
package com.torlenor.wardrobe.data.model

import androidx.room.ColumnInfo

/**
 * The ID column maps onto id, so a query must name that column ID; rating is 0 when the object is
 * built in code without it.
 */
data class MatchItemWearStats(
    @ColumnInfo(name = "ID") val id: Long,
    val name: String?,
    val type: Int,
    val globalOrder: Long,
    val occassionIDs: String?,
    val occassionBitMask: Long,
    val imgName: String?,
    val itemsInfo: String?,
    val contentBgInfo: String?,
    val season: String?,
    val season_int: Long,
    val tags: String?,
    val remark: String?,
    val remarkImgs: String?,
    val relatedItemIDs: String?,
    val memory: Boolean,
    val trash: Boolean,
    val suitableTempEnabled: Boolean,
    val suitableTempMin: Int,
    val suitableTempMax: Int,
    val rating: Int = 0,
    val wardrobeID: Long,
    val userID: Long,
    val createDate: Long,
    val wearCount: Int
)
