/*
 * Groups the size options that stored values actually reference under their type names. Options
 * are first limited to known types and indexed by id. Each stored value is parsed into selections,
 * which are checked against those options and collected per type id. Types in input order then
 * yield their name with (option id, name) pairs, and types with no used option are left out.
 */
package com.torlenor.wardrobe.utils

object SizeDisplayMetadataResolver {
    fun resolveAvailableSizesByType(
        storedValues: List<String?>,
        types: List<SizeDisplayType>,
        options: List<SizeDisplayOption>
    ): Map<String, List<Pair<Long, String>>> {
        val typesById = types.associateBy { it.id }
        // Selections that point at an option with an unknown type find nothing here and are
        // skipped below. With duplicate option ids, associateBy keeps the last one.
        val optionsById = options
            .filter { typesById.containsKey(it.typeId) }
            .associateBy { it.id }

        val usedOptionIdsByTypeId = mutableMapOf<Long, MutableSet<Long>>()
        storedValues.forEach { rawValue ->
            TypedValueParser.parse(rawValue).forEach { selection ->
                val option = optionsById[selection.valueId] ?: return@forEach
                // A stored type id, when present, must match the option's own type
                if (selection.typeId != null && selection.typeId != option.typeId) {
                    return@forEach
                }
                usedOptionIdsByTypeId
                    .getOrPut(option.typeId) { mutableSetOf() }
                    .add(option.id)
            }
        }

        // If two types share a name, toMap keeps the later type's list.
        return types.mapNotNull { type ->
            val usedIds = usedOptionIdsByTypeId[type.id].orEmpty()
            if (usedIds.isEmpty()) {
                return@mapNotNull null
            }

            // The full options list is scanned, so pairs keep the options' input order. For
            // example, used ids {3,5} with options [5 "M", 3 "S"] give [(5,"M"),(3,"S")].
            val sizes = options
                .asSequence()
                .filter { it.typeId == type.id && usedIds.contains(it.id) }
                .distinctBy { it.id }
                .map { it.id to it.name }
                .toList()

            sizes.takeIf { it.isNotEmpty() }?.let { type.name to it }
        }.toMap()
    }
}
