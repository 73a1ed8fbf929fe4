/*
 * Builds one display group per tag type, in idx order, listing the names of that type's tags that
 * appear in a stored selection string. The string is parsed once, either as JSON or by
 * TypedValueParser, and its entries are matched against each type's tags.
 */
package com.torlenor.wardrobe.data.model

import com.torlenor.wardrobe.utils.TypedValueEntry
import com.torlenor.wardrobe.utils.TypedValueParser
import org.json.JSONObject

object ItemTagDisplayGroupResolver {
    fun resolve(
        rawValue: String?,
        tagTypes: List<TagTypeModel>,
        tagsByTypeId: Map<Long, List<TagModel>>,
        typeName: (TagTypeModel) -> String,
        tagName: (TagModel) -> String
    ): List<ItemTagDisplayGroup> {
        // A type with no selected tags still produces a group, with an empty name list.
        val selectedEntries = parseSelectedEntries(rawValue)
        // An entry with a null type ID matches a tag of any type by value ID alone.
        return tagTypes
            .sortedBy { it.idx }
            .map { type ->
                val displayValues = tagsByTypeId[type.ID]
                    .orEmpty()
                    .sortedBy { it.idx }
                    .filter { tag ->
                        selectedEntries.any { selected ->
                            selected.valueId == tag.ID && (selected.typeId == null || selected.typeId == type.ID)
                        }
                    }
                    .map(tagName)
                    .filter { it.isNotBlank() }
                    .distinct()
                ItemTagDisplayGroup(
                    typeId = type.ID,
                    typeName = typeName(type),
                    tagNames = displayValues
                )
            }
    }

    internal fun parseSelectedEntries(rawValue: String?): List<TypedValueEntry> {
        val raw = rawValue ?: return emptyList()
        if (raw.isBlank()) return emptyList()
        if (!raw.trimStart().startsWith("{")) {
            return TypedValueParser.parse(raw)
        }
        // JSON form: {"typeId": [valueId, ...], ...}
        return runCatching {
            // Any JSON error makes the whole result empty, not partial.
            val json = JSONObject(raw)
            buildList {
                json.keys().forEach { key ->
                    val typeId = key.toLongOrNull() ?: return@forEach
                    val values = json.optJSONArray(key) ?: return@forEach
                    for (index in 0 until values.length()) {
                        // Non-numeric elements read as 0, so they are dropped along with
                        // non-positive IDs: [5, "x", -1] keeps only 5.
                        val valueId = values.optLong(index)
                        if (valueId > 0L) add(TypedValueEntry(typeId, valueId))
                    }
                }
            }
        }.getOrDefault(emptyList())
    }
}
