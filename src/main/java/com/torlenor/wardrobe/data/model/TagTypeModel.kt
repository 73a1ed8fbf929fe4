/*
 * Room entity for table DB_TagType. Its type and idx default to 0, and systemKey to null.
 */
package com.torlenor.wardrobe.data.model

import androidx.room.Entity

@Entity(tableName = "DB_TagType")
data class TagTypeModel(
    var type: Int = 0,
    var idx: Long = 0,
    override var systemKey: String? = null  // 系统键
) : WardrobeBaseModel(), SystemNamedModel
