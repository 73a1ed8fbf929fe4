/*
 * A Room occasion entity whose selectable id is the inherited ID and whose display name is the
 * inherited name, or empty when that is null.
 */
package com.torlenor.wardrobe.data.model

import androidx.room.Entity
import com.torlenor.wardrobe.ui.common.adapters.SelectableItem

@Entity(tableName = "DB_Occassion")
data class OccassionModel(
    var idx: Long = 0L,
    var bitMask: Long = 0L, /* 场合标签 */
    override var systemKey: String? = null,
) : WardrobeBaseModel(), SelectableItem, SystemNamedModel {
    override val id: Long
        get() = ID
    override val displayName: String
        get() = name ?: ""

}
