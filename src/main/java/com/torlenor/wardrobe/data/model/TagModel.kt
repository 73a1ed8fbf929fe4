/*
 * Room entity for table DB_Tag. Its typeID, type and idx default to 0, and systemKey to null.
 */
package com.torlenor.wardrobe.data.model

import androidx.room.Entity

@Entity(tableName = "DB_Tag")
data class TagModel(
    var typeID: Long = 0,
    var type: Int = 0,
    var idx: Long = 0,
    override var systemKey: String? = null  // 系统键
) : WardrobeBaseModel(), SystemNamedModel
