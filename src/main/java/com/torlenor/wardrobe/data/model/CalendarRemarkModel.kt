/*
 * Room entity for DB_CalendarRemark that holds text content for a date. The unique wardrobeID–date
 * index keeps at most one remark per wardrobe and date.
 */
package com.torlenor.wardrobe.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index

@Entity(tableName = "DB_CalendarRemark", indices = [Index(value = ["wardrobeID", "date"], unique = true)])
data class CalendarRemarkModel(
    var date: String? = null,
    var content: String? = null,
    @ColumnInfo(defaultValue = "0")
    var updatedAt: Long = 0L
) : WardrobeBaseModel()
