/*
 * Room entity storing each setting as string key and value with a type tag and wardrobe ID in
 * DB_Settings.
 */
package com.torlenor.wardrobe.data.model

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.io.Serializable

/**
 * The unique index allows at most one row per key, whatever its wardrobeID.
 */
@Entity(tableName = "DB_Settings", indices = [Index(value = ["key"], unique = true)])
data class AppSettingsModel(
    @PrimaryKey(autoGenerate = true)
    var ID: Long = 0,
    var key: String? = null,
    var value: String? = null,
    var type: String? = null,
    var wardrobeID: Long = 0
):Serializable
