/*
 * Maps rows of table DB_Brand, adding pinyin, idx and systemKey to the base model.
 */
package com.torlenor.wardrobe.data.model

import androidx.room.Entity

@Entity(tableName = "DB_Brand")
data class ItemBrandModel(
    var pinyin: String? = null,
    var idx: Long = 0,
    override var systemKey: String? = null,
) : WardrobeBaseModel(), SystemNamedModel
