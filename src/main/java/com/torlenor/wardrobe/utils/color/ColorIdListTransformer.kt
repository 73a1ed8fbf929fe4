/*
 * Edits comma-separated colour id lists held as strings. components splits the list, trims entries
 * and drops blanks and duplicates. contains tests membership, and replace swaps one id for
 * another, or removes it when the replacement is 0, keeping order and never duplicating the
 * replacement.
 */
package com.torlenor.wardrobe.utils.color

object ColorIdListTransformer {

    fun contains(value: String?, colorId: Long): Boolean {
        // Non-positive ids never match, and non-numeric entries parse to null.
        if (colorId <= 0L) return false
        return components(value).any { it.toLongOrNull() == colorId }
    }

    fun replace(value: String?, sourceColorId: Long, replacementColorId: Long): String? {
        require(sourceColorId > 0L) { "源颜色 ID 必须大于 0" }
        require(replacementColorId >= 0L) { "目标颜色 ID 不能小于 0" }
        require(sourceColorId != replacementColorId) { "源颜色与目标颜色不能相同" }
        val components = components(value)
        // When there is nothing to replace, the input is returned untouched, including null or
        // irregular spacing.
        if (components.isEmpty() || components.none { it.toLongOrNull() == sourceColorId }) {
            return value
        }
        val replacement = replacementColorId.toString()
        // If the replacement is already listed, the source is dropped and the replacement keeps
        // its own position: in "3,5,7", replacing 3 with 7 gives "5,7", while replacing 3 with 9
        // gives "9,5,7".
        val replacementAlreadyExists = replacementColorId > 0L &&
            components.any { it.toLongOrNull() == replacementColorId }
        var replacementInserted = false
        val result = mutableListOf<String>()
        components.forEach { component ->
            val componentId = component.toLongOrNull()
            when (componentId) {
                sourceColorId -> {
                    if (replacementColorId > 0L && !replacementAlreadyExists && !replacementInserted) {
                        result += replacement
                        replacementInserted = true
                    }
                }
                // When replacementColorId is 0, this branch matches an entry "0", which is then
                // dropped.
                replacementColorId -> {
                    if (replacementColorId > 0L && !replacementInserted) {
                        result += replacement
                        replacementInserted = true
                    }
                }
                else -> {
                    if (result.none { it == component }) {
                        result += component
                    }
                }
            }
        }
        // Removing the only id, e.g. "4" with replacement 0, yields null rather than an empty
        // string.
        return result.joinToString(",").ifBlank { null }
    }

    private fun components(value: String?): List<String> {
        return value.orEmpty()
            .split(",")
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .distinct()
    }
}
