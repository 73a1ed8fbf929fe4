package com.torlenor.wardrobe.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * One wear record. Item logs carry itemID (matchID 0), match logs carry matchID (itemID 0); item
 * logs written for a match keep the match ID in relatedMatchID.
 */
@Entity(tableName = "DB_WearLog")
data class WearLogModel(
    var itemID: Long = 0,
    var diaryID: Long = 0,
    var matchID: Long = 0,
    var date: String? = null,
    var weather: String? = null,
    var invisible: Boolean = false,
    var relatedMatchID: String? = null,
    @ColumnInfo(defaultValue = "0")
    var type: Int = 0,
    var imageName: String? = null,
    @ColumnInfo(defaultValue = "0")
    var sortIndex: Long = 0
) : WardrobeBaseModel()
