package com.torlenor.wardrobe.utils

/**
 * One selected value of a typed field such as tags or size: "typeId-valueId", or a bare valueId
 * (typeId null) in older rows.
 */
data class TypedValueEntry(val typeId: Long?, val valueId: Long)

/**
 * Reads and edits the comma-separated typed value strings stored in DB_Item/DB_MatchItem, e.g.
 * "3-12,3-15,7". "typeId:valueId" is read as well. Entries without a positive value ID are
 * skipped.
 */
object TypedValueParser {

    /**
     * Null gives an empty list, and repeated entries collapse, e.g. "3-12,3-12,7" gives (3, 12)
     * and (null, 7).
     */
    fun parse(rawValue: String?): List<TypedValueEntry> =
        rawValue.orEmpty().split(',').mapNotNull { parseEntry(it) }.distinct()

    /**
     * True when one entry matches: a typed entry by its (typeId, valueId) pair, a bare one by its
     * value ID.
     */
    fun containsAnyValidValue(
        rawValue: String?,
        typeValuePairs: Collection<Pair<Long, Long>>,
        valueIds: Collection<Long>
    ): Boolean = parse(rawValue).any { entry ->
        val typeId = entry.typeId
        // A typed entry is never matched by valueIds alone, even with the same value ID.
        if (typeId != null) (typeId to entry.valueId) in typeValuePairs else entry.valueId in valueIds
    }

    /**
     * Drops entries whose value is in [valueIds] or whose type is [typeId]. Returns [rawValue]
     * itself when nothing is dropped, and null when nothing is left.
     */
    fun removeValues(rawValue: String?, valueIds: Collection<Long>, typeId: Long?): String? {
        // Null or blank input is returned as it came.
        if (rawValue.isNullOrBlank()) return rawValue
        val tokens = rawValue.split(',').map { it.trim() }.filter { it.isNotEmpty() }
        // Unparsable tokens are always kept.
        val kept = tokens.filterNot { token ->
            val entry = parseEntry(token) ?: return@filterNot false
            entry.valueId in valueIds || (typeId != null && entry.typeId == typeId)
        }
        // Unchanged input keeps its spacing; otherwise the kept tokens are rejoined trimmed.
        if (kept.size == tokens.size) return rawValue
        return kept.joinToString(",").ifEmpty { null }
    }

    private fun parseEntry(token: String): TypedValueEntry? {
        val text = token.trim()
        if (text.isEmpty()) return null
        // Starting at 1 keeps a leading minus from counting as a separator: "-5" is a bare -5 and
        // is dropped below.
        val separator = text.indexOfAny(charArrayOf('-', ':'), startIndex = 1)
        val entry = if (separator < 0) {
            TypedValueEntry(null, text.toLongOrNull() ?: return null)
        } else {
            TypedValueEntry(
                text.substring(0, separator).trim().toLongOrNull() ?: return null,
                text.substring(separator + 1).trim().toLongOrNull() ?: return null
            )
        }
        // Only the value ID must be positive; typeId is not checked.
        return entry.takeIf { it.valueId > 0L }
    }
}
