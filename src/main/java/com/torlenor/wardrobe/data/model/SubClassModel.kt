/*
 * Room entity for table DB_SubClass. Its classID and idx columns have a schema default of 0, and
 * systemKey is nullable.
 */
package com.torlenor.wardrobe.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity

@Entity(tableName = "DB_SubClass")
data class SubClassModel(
    @ColumnInfo(defaultValue = "0")
    var classID: Long = 0,
    @ColumnInfo(defaultValue = "0")
    var idx: Long,
    override var systemKey: String? = null  // 系统键
) : WardrobeBaseModel(), SystemNamedModel
