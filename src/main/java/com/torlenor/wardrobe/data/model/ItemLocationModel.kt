/*
 * Room entity for one node of a location tree, stored in DB_Location. parentID points to the
 * parent node and idx orders sibling nodes.
 */
package com.torlenor.wardrobe.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import com.torlenor.wardrobe.data.location.LocationTreeNode
import com.torlenor.wardrobe.ui.common.adapters.SelectableItem

/**
 * Both indices begin with wardrobeID and parentID. This lets one wardrobe's child nodes be read
 * sorted by idx or matched by name.
 */
@Entity(
    tableName = "DB_Location",
    indices = [
        Index(value = ["wardrobeID", "parentID", "idx"]),
        Index(value = ["wardrobeID", "parentID", "name"])
    ]
)
data class ItemLocationModel(
    @ColumnInfo(defaultValue = "0")
    override var parentID: Long = 0L,
    override var idx: Long = 0L,
    override var systemKey: String? = null,
) : WardrobeBaseModel(), SelectableItem, SystemNamedModel, LocationTreeNode {
    /**
     * Uses fixed placeholder text when name is null.
     */
    override val displayName: String
        get() = name ?: "未命名位置"

    override val id: Long
        get() = ID
}
