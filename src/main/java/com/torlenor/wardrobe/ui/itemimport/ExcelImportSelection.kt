/*
 * Holds a multi-value edit for an imported row: colour ids, a season bitmask, type-tag pairs and a
 * purchase date. from reads an item's current values into a selection, and applyTo writes a
 * selection back, either replacing the values or, with append, merging with them. Written values
 * follow the snapshot's colour and tag-group order, so ids not in the snapshot are dropped.
 */
package com.torlenor.wardrobe.ui.itemimport

import com.torlenor.wardrobe.utils.purchaseDateMillis
import com.torlenor.wardrobe.utils.setPurchaseDateFromTimestamp

data class ExcelImportSelection(
    val colorIds: Set<Long>,
    val seasonMask: Long,
    val tagPairs: Set<String>,
    val purchaseDate: Long? = null,
    val clearPurchaseDate: Boolean = false
) {
    // Returns true when any of the edited fields of the row's item actually changed.
    fun applyTo(
        row: ExcelImportRow,
        snapshot: ExcelImportWardrobeSnapshot,
        append: Boolean
    ): Boolean {
        // A row without an item is left untouched and reports no change.
        val item = row.item ?: return false
        val oldColorIds = if (append) parseIds(item.color) else emptySet()
        val oldTagPairs = if (append) parsePairs(item.tags) else emptySet()
        val nextColorIds = oldColorIds + colorIds
        val nextTagPairs = oldTagPairs + tagPairs
        // Append ORs the bits, e.g. an existing 1 with a selected 4 gives 5.
        val nextSeasonMask = if (append) item.season_int or seasonMask else seasonMask
        // Iterating the snapshot rather than the set keeps a stable order.
        val nextColor = snapshot.colors.asSequence().map { it.id }
            .filter { nextColorIds.contains(it) }.joinToString(",")
        // Pairs are built as "typeId-tagId", the shape parsePairs accepts.
        val nextTags = snapshot.tagGroups.asSequence().flatMap { group ->
            group.tags.asSequence().map { tag -> "${group.type.id}-${tag.id}" }
        }.filter { nextTagPairs.contains(it) }.joinToString(",")
        val oldColor = item.color
        val oldTags = item.tags
        val oldSeason = item.season_int
        val oldDateOfPurchase = item.dateOfPurchase
        val oldPurchaseDateText = item.purchaseDateText
        item.color = nextColor
        item.colorHexs = null
        item.tags = nextTags
        item.season_int = nextSeasonMask
        item.season = seasonText(nextSeasonMask)
        // The purchase date changes only in replace mode, and clearing wins over a set date by
        // writing timestamp 0.
        if (!append) {
            when {
                clearPurchaseDate -> item.setPurchaseDateFromTimestamp(0L)
                purchaseDate != null -> item.setPurchaseDateFromTimestamp(purchaseDate)
            }
        }
        row.multiValueEdited = true
        // A replace with no colours stops automatic colour detection for this row.
        if (!append && colorIds.isEmpty()) row.skipAutomaticColorDetection = true
        return oldDateOfPurchase != item.dateOfPurchase ||
            oldPurchaseDateText != item.purchaseDateText ||
            oldColor != item.color || oldTags != item.tags || oldSeason != item.season_int
    }

    companion object {
        fun from(row: ExcelImportRow): ExcelImportSelection {
            val item = row.item ?: return ExcelImportSelection(emptySet(), 0, emptySet())
            return ExcelImportSelection(
                parseIds(item.color),
                item.season_int.toLong(),
                parsePairs(item.tags),
                item.purchaseDateMillis().takeIf { it > 0L }
            )
        }

        /**
         * Drops blank, non-numeric and non-positive entries, so "3, x,0,7" gives {3, 7}.
         */
        private fun parseIds(value: String?) =
            value.orEmpty().split(',')
                .mapNotNull { it.trim().toLongOrNull()?.takeIf { id -> id > 0L } }.toSet()

        private fun parsePairs(value: String?) =
            value.orEmpty().split(',').map(String::trim)
                .filter { it.matches(Regex("\\d+-\\d+")) }.toSet()

        fun seasonText(mask: Long): String =
            if (mask == 0xFL) "春,夏,秋,冬" else buildList {
                if (mask and 1L != 0L) add("春")
                if (mask and 2L != 0L) add("夏")
                if (mask and 4L != 0L) add("秋")
                if (mask and 8L != 0L) add("冬")
            }.joinToString(",")
    }
}
