/*
 * Finds the first candidate that matches the source, or returns null if none matches.
 */
package com.torlenor.wardrobe.localization

import com.torlenor.wardrobe.data.model.BaseModel
import com.torlenor.wardrobe.data.model.SystemNamedModel

fun <T : BaseModel> findSystemOrNameMatch(source: T, candidates: Iterable<T>): T? {
    val sourceSystemKey = (source as? SystemNamedModel)?.systemKey?.takeUnless { it.isBlank() }
    // A source with a non-blank key is matched only by an equal key and never by name. Otherwise
    // names are compared ignoring case.
    return if (sourceSystemKey != null) {
        candidates.firstOrNull { (it as? SystemNamedModel)?.systemKey == sourceSystemKey }
    } else {
        candidates.firstOrNull { it.name.equals(source.name, ignoreCase = true) }
    }
}
