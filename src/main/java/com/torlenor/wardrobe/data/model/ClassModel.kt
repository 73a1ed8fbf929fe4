/*
 * Room entity for DB_Class rows, adding only idx and a system key to the base fields.
 */
package com.torlenor.wardrobe.data.model

import androidx.room.Entity

@Entity(tableName = "DB_Class")
data class ClassModel(
    var idx: Long = 0,
    override var systemKey: String? = null
) : WardrobeBaseModel(), SystemNamedModel
