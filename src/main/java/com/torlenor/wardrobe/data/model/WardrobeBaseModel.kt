package com.torlenor.wardrobe.data.model

import androidx.room.ColumnInfo

/**
 * Base of the per-wardrobe tables: the BaseModel columns plus wardrobeID.
 */
open class WardrobeBaseModel(
    @ColumnInfo(defaultValue = "0")
    var wardrobeID: Long = 0
) : BaseModel()
