/*
 * Builds up to count distinct random outfits. Each attempt starts from the fixed items, then picks
 * one unused item per type key, skipping any type whose candidates include a fixed item. An
 * attempt is dropped when a type has no candidates or all of them are already used. Repeated
 * outfits are filtered by their sorted-ID key. Attempts are capped at ten times count, so fewer
 * outfits than requested may be returned.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.model.ItemModel
import kotlin.random.Random

internal object RandomMatchGenerator {

    fun generate(
        fixedItems: List<ItemModel>,
        itemsByType: Map<String, List<ItemModel>>,
        count: Int
    ): List<RandomMatchCandidate> {
        val result = mutableListOf<RandomMatchCandidate>()
        val seen = mutableSetOf<String>()
        val availableClassIds = itemsByType.keys.toList()
        // With a count of zero or less the loop never runs and the result is empty.
        var attempts = count * 10

        attempt@ while (result.size < count && attempts-- > 0) {
            val current = mutableListOf<ItemModel>()
            val usedIds = mutableSetOf<Long>()

            if (fixedItems.isNotEmpty()) {
                fixedItems.forEach { item ->
                    if (usedIds.add(item.ID)) {
                        current.add(item)
                    }
                }
            }

            // A type with nothing left to pick discards this attempt
            for (classId in availableClassIds) {
                val candidates = itemsByType[classId].orEmpty()
                if (candidates.isEmpty()) continue@attempt
                // A type already covered by a fixed item gets no further pick.
                if (candidates.any { c -> fixedItems.any { it.ID == c.ID } }) continue

                val available = candidates.filter { it.ID !in usedIds }
                if (available.isEmpty()) continue@attempt

                val picked = available[Random.nextInt(available.size)]
                current.add(picked)
                usedIds.add(picked.ID)
            }

            val key = current.map { it.ID.toString() }.sorted().joinToString("-")
            if (seen.add(key)) {
                result.add(RandomMatchCandidate(current.toList()))
            }
        }

        return result
    }
}
