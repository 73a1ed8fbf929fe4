/*
 * Room entity for rows of DB_InspirationCollection. An ID of 0 lets Room generate the key on
 * insert, and createDate defaults to the current time in milliseconds.
 */
package com.torlenor.wardrobe.data.model

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.torlenor.wardrobe.utils.TimeUtils
import java.io.Serializable

@Entity(tableName = "DB_InspirationCollection")
data class InspirationCollectionModel(
    @PrimaryKey(autoGenerate = true)
    var ID: Long = 0L,
    var userID: Long = 0L,
    var createDate: Long = TimeUtils.getCurrentTimestampMillis(),
    var name: String? = null,
    var wardrobeID: Long = 0L,
    var idx: Long = 0L
) : Serializable {
    /**
     * Room ignores this constructor and uses the primary one. ID, userID and idx keep their
     * defaults.
     */
    @Ignore
    constructor(lastUpdateTimestamp: Long, name: String?, wardrobeID: Long) :
        this(createDate = lastUpdateTimestamp, name = name, wardrobeID = wardrobeID)
}
