/*
 * Maps a size-detail definition to a Room row scoped to one wardrobe, and back again. Only key,
 * title, custom name, unit, source, order and enabled flag are stored; toDefinition restores
 * category and groups from the built-in definition that shares the row's key.
 */
package com.torlenor.wardrobe.data.model

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.torlenor.wardrobe.utils.SizeDetailDefinition
import com.torlenor.wardrobe.utils.SizeDetailDefinitionSource
import com.torlenor.wardrobe.utils.SizeDetailsUtils

/**
 * The unique index allows each key at most once per wardrobe, so inserting a second row with the
 * same wardrobeId and key fails the constraint.
 */
@Entity(
    tableName = "SizeDetailDefinition",
    indices = [Index(value = ["wardrobeId", "key"], unique = true)]
)
data class SizeDetailDefinitionModel(
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0,

    var key: String = "",

    var titleKey: String = "",

    var customName: String = "",

    var unit: String = "cm",

    var source: String = SizeDetailDefinitionSource.BUILTIN.value,

    var sortIndex: Int = 0,

    var enabled: Boolean = true,

    var wardrobeId: Long = 0
) {
    fun toDefinition(): SizeDetailDefinition {
        // A key with no built-in match gets category "general" and empty groups, plus an empty
        // title if titleKey is blank.
        val builtin = SizeDetailsUtils.getBuiltinDefinitions().firstOrNull { it.key == key }
        return SizeDetailDefinition(
            key = key,
            title = titleKey.ifBlank { builtin?.title ?: "" },
            category = builtin?.category ?: "general",
            groups = builtin?.groups ?: emptyList(),
            customName = customName,
            order = sortIndex,
            unit = unit,
            source = SizeDetailDefinitionSource.fromValue(source),
            enabled = enabled
        )
    }

    companion object {
        fun fromDefinition(definition: SizeDetailDefinition, wardrobeId: Long = 0): SizeDetailDefinitionModel {
            // id stays 0, which Room's autoGenerate treats as unset, so insert assigns a new id.
            return SizeDetailDefinitionModel(
                key = definition.key,
                titleKey = definition.title,
                customName = definition.customName,
                unit = definition.unit,
                source = definition.source.value,
                sortIndex = definition.order,
                enabled = definition.enabled,
                wardrobeId = wardrobeId
            )
        }
    }
}
