/*
 * Room entity for DB_BodyData rows, each with a nullable value, idx, a type code and a system key.
 */
package com.torlenor.wardrobe.data.model

import androidx.room.Entity

@Entity(tableName = "DB_BodyData")
data class BodyDataModel(
    var value: String? = null,
    var idx: Long = 0,
    var type: Int = TYPE_BODY_DATA,
    override var systemKey: String? = null
) : WardrobeBaseModel(), SystemNamedModel {
    /**
     * A new row's type defaults to TYPE_BODY_DATA (0); TYPE_SIZE_DATA (1) marks the other kind.
     */
    companion object {
        const val TYPE_BODY_DATA = 0
        const val TYPE_SIZE_DATA = 1
    }
}
