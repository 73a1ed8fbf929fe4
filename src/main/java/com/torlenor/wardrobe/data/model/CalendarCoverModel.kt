/*
 * Room entity for DB_CalendarCover that links a date to a wearLogID. Its unique index on
 * wardrobeID and date allows at most one cover per wardrobe and date.
 */
package com.torlenor.wardrobe.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index

@Entity(tableName = "DB_CalendarCover", indices = [Index(value = ["wardrobeID", "date"], unique = true)])
data class CalendarCoverModel(
    var date: String? = null,
    @ColumnInfo(defaultValue = "0")
    var wearLogID: Long = 0L,
    @ColumnInfo(defaultValue = "0")
    var updatedAt: Long = 0L
) : WardrobeBaseModel()
