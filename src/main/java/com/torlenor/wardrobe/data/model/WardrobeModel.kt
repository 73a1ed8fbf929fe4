/*
 * Room entity for DB_Wardrobe. The deleted column defaults to 0, and systemKey comes from
 * SystemNamedModel.
 */
package com.torlenor.wardrobe.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity

@Entity(tableName = "DB_Wardrobe")
data class WardrobeModel(
    var idx: Long = 0,
    @ColumnInfo(defaultValue = "0")
    var deleted: Boolean = false,
    override var systemKey: String? = null
) : BaseModel(), SystemNamedModel
