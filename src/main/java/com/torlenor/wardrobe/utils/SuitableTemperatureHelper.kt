/*
 * Keeps item suitable-temperature ranges in a canonical form and converts them for editing,
 * matching, filtering, display and storage. The normalize method is the hub: disabled ranges
 * collapse to 0..0, and enabled ones are clamped to SYSTEM_MIN..SYSTEM_MAX and ordered so that min
 * <= max. The other methods pass their inputs through it. toPayload writes "enabled|min|max", and
 * fromPayload reads that format back.
 */
package com.torlenor.wardrobe.utils

import com.torlenor.wardrobe.data.model.ItemModel

object SuitableTemperatureHelper {
    /**
     * Bounds that every enabled range is clamped into.
     */
    const val SYSTEM_MIN = -30
    const val SYSTEM_MAX = 45
    /**
     * Range used when the editor or a match has nothing better to offer.
     */
    const val DEFAULT_MIN = 15
    const val DEFAULT_MAX = 25

    fun defaultSelection(): SuitableTemperatureSelection {
        return SuitableTemperatureSelection(
            enabled = true,
            min = DEFAULT_MIN,
            max = DEFAULT_MAX
        )
    }

    fun normalize(
        enabled: Boolean,
        min: Int,
        max: Int
    ): SuitableTemperatureSelection {
        // Disabled selections drop their bounds, so any two disabled selections compare equal.
        if (!enabled) {
            return SuitableTemperatureSelection(
                enabled = false,
                min = 0,
                max = 0
            )
        }
        val clampedMin = min.coerceIn(SYSTEM_MIN, SYSTEM_MAX)
        val clampedMax = max.coerceIn(SYSTEM_MIN, SYSTEM_MAX)
        // Clamping comes before ordering. For example, min 50 and max -40 clamp to 45 and -30,
        // which gives the range -30..45.
        val normalizedMin = minOf(clampedMin, clampedMax)
        val normalizedMax = maxOf(clampedMax, clampedMin)

        return SuitableTemperatureSelection(
            enabled = true,
            min = normalizedMin,
            max = normalizedMax
        )
    }

    fun normalize(min: Int, max: Int): SuitableTemperatureSelection {
        return normalize(enabled = true, min = min, max = max)
    }

    fun resolveEditorSelection(
        enabled: Boolean,
        min: Int,
        max: Int
    ): SuitableTemperatureSelection {
        // A disabled item opens in the editor with the enabled default range 15..25 rather than
        // 0..0.
        return if (enabled) {
            normalize(enabled = enabled, min = min, max = max)
        } else {
            defaultSelection()
        }
    }

    fun resolveMatchDefaultSelection(
        relatedItems: List<ItemModel>
    ): SuitableTemperatureSelection {
        return resolveMatchIntersection(relatedItems) ?: defaultSelection()
    }

    fun resolveMatchIntersection(
        relatedItems: List<ItemModel>
    ): SuitableTemperatureSelection? {
        // An empty list, or any item without a range, yields no intersection.
        if (relatedItems.isEmpty() || relatedItems.any { !it.suitableTempEnabled }) {
            return null
        }

        // Starts from the full system span and narrows it with each item. For example, 10..20 and
        // 18..30 give 18..20, while 10..15 and 20..25 give null.
        var intersectionMin = SYSTEM_MIN
        var intersectionMax = SYSTEM_MAX

        relatedItems.forEach { item ->
            val selection = normalize(
                enabled = item.suitableTempEnabled,
                min = item.suitableTempMin,
                max = item.suitableTempMax
            )
            intersectionMin = maxOf(intersectionMin, selection.min)
            intersectionMax = minOf(intersectionMax, selection.max)
        }

        return if (intersectionMin <= intersectionMax) {
            SuitableTemperatureSelection(
                enabled = true,
                min = intersectionMin,
                max = intersectionMax
            )
        } else {
            null
        }
    }

    fun formatTemperature(value: Int): String {
        return "${value}°C"
    }

    /**
     * Always treated as enabled, so 0,0 formats as "0°C～0°C", and reversed bounds are swapped.
     */
    fun formatRange(min: Int, max: Int): String {
        val selection = normalize(min, max)
        return "${formatTemperature(selection.min)}～${formatTemperature(selection.max)}"
    }

    fun formatOrNull(
        enabled: Boolean,
        min: Int,
        max: Int
    ): String? {
        val selection = normalize(enabled = enabled, min = min, max = max)
        if (!selection.enabled) {
            return null
        }
        return formatRange(selection.min, selection.max)
    }

    fun formatForDisplay(
        enabled: Boolean,
        min: Int,
        max: Int,
        emptyText: String = ""
    ): String {
        return formatOrNull(enabled = enabled, min = min, max = max) ?: emptyText
    }

    fun intersects(
        targetEnabled: Boolean,
        targetMin: Int,
        targetMax: Int,
        filterMin: Int,
        filterMax: Int
    ): Boolean {
        // A disabled target never matches, while the filter is always treated as enabled.
        if (!targetEnabled) {
            return false
        }

        val targetSelection = normalize(
            enabled = targetEnabled,
            min = targetMin,
            max = targetMax
        )
        val filterSelection = normalize(
            min = filterMin,
            max = filterMax
        )

        // Overlap is inclusive at both ends, so target 10..20 matches filter 20..30.
        return targetSelection.max >= filterSelection.min &&
            targetSelection.min <= filterSelection.max
    }

    fun toPayload(selection: SuitableTemperatureSelection): String {
        return listOf(
            if (selection.enabled) "1" else "0",
            selection.min.toString(),
            selection.max.toString()
        ).joinToString(separator = "|")
    }

    /**
     * Missing or non-numeric parts become 0, and any first part other than "1" means disabled. For
     * example, "1|30" reads min 30 and max 0, which normalize to 0..30.
     */
    fun fromPayload(payload: String): SuitableTemperatureSelection {
        val parts = payload.split("|")
        val enabled = parts.getOrNull(0) == "1"
        val min = parts.getOrNull(1)?.toIntOrNull() ?: 0
        val max = parts.getOrNull(2)?.toIntOrNull() ?: 0
        return normalize(enabled = enabled, min = min, max = max)
    }
}
