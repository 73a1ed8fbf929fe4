/*
 * Tests whether a stored typed-value string refers to one tag.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.model.TagModel
import com.torlenor.wardrobe.utils.TypedValueEntry
import com.torlenor.wardrobe.utils.TypedValueParser

private class ContainsTagPredicate(
    private val tag: TagModel,
    private val tagTypeId: Long
) : (String?) -> Boolean {
    override fun invoke(value: String?): Boolean {
        // An entry without a typeId matches any type, while an entry with a typeId must equal
        // tagTypeId.
        return TypedValueParser.parse(value).any { it.valueId == tag.ID && (it.typeId == null || it.typeId == tagTypeId) }
    }
}
