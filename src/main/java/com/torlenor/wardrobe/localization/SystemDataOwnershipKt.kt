/*
 * Decides whether a built-in record keeps its system key after a rename, and detects clashes
 * between the names users actually see. Both functions compare trimmed names while ignoring case.
 */
package com.torlenor.wardrobe.localization

import android.content.Context
import com.torlenor.wardrobe.data.model.BaseModel
import com.torlenor.wardrobe.data.model.SystemNamedModel

fun Context.systemKeyAfterNameEdit(model: BaseModel, newName: String?): String? {
    val systemKey = (model as? SystemNamedModel)?.systemKey ?: return null
    val typedName = newName?.trim().orEmpty()
    // A null or blank new name also returns null.
    if (typedName.isEmpty()) return null

    val originalName = model.name?.trim().orEmpty()
    val localizedName = localizedSystemName(model).trim()
    // The key is kept only if the typed name equals the stored name or the localized name.
    // Retyping "Shirts" as "shirts" keeps it, and any other text returns null.
    return systemKey.takeIf {
        typedName.equals(originalName, ignoreCase = true) ||
            typedName.equals(localizedName, ignoreCase = true)
    }
}

fun Context.hasLocalizedNameConflict(
    models: Iterable<BaseModel>,
    candidateName: String?,
    excludeId: Long = -1L
): Boolean {
    val candidate = candidateName?.trim().orEmpty()
    if (candidate.isEmpty()) return false
    // excludeId skips the record being edited, and the default of -1L skips none. Localized names
    // are compared, so a user entry that equals a built-in record's translated name counts as a
    // conflict.
    return models.any {
        it.ID != excludeId &&
            localizedSystemName(it).trim().equals(candidate, ignoreCase = true)
    }
}
