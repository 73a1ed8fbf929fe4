package com.torlenor.wardrobe.data.model

import androidx.room.ColumnInfo
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.torlenor.wardrobe.utils.TimeUtils
import java.io.Serializable

/**
 * Open so subclasses can override id.
 */
open class BaseModel(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(defaultValue = "0")
    var ID: Long = 0,

    @ColumnInfo(defaultValue = "0")
    var userID: Long = 0,

    @ColumnInfo(defaultValue = "0")
    var createDate: Long = TimeUtils.getCurrentTimestampMillis(),

    var name: String ?= null,

    @Ignore
    var count: Int = 0
): Serializable {
    /** The code reads the primary key under this name too. */
    open val id: Long get() = ID
}
