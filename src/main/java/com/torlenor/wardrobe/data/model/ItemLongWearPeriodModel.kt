/*
 * Room entity in DB_ItemLongWearPeriod that holds a start and end date, as strings, for the item
 * given by itemID.
 */
package com.torlenor.wardrobe.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import com.torlenor.wardrobe.utils.TimeUtils

/**
 * The itemID index serves queries for one item's periods.
 */
@Entity(tableName = "DB_ItemLongWearPeriod", indices = [Index(value = ["itemID"])])
data class ItemLongWearPeriodModel(
    @ColumnInfo(defaultValue = "0")
    var updateDate: Long = TimeUtils.getCurrentTimestampMillis(),
    @ColumnInfo(defaultValue = "0")
    var itemID: Long = 0L,
    var startDate: String = "",
    var endDate: String = "",
) : WardrobeBaseModel()
