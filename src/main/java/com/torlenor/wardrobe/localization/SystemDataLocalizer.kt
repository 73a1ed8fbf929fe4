/*
 * Turns the system keys of built-in records into localized display names by looking up a string
 * resource with the same name. Only keys starting with "builtin_" are looked up; for any other
 * key, or when no resource exists, the caller's fallback is returned. Resource ids are kept in a
 * concurrent map shared by all callers.
 */
package com.torlenor.wardrobe.localization

import android.content.Context
import com.torlenor.wardrobe.data.model.BaseModel
import com.torlenor.wardrobe.data.model.SystemNamedModel
import java.util.concurrent.ConcurrentHashMap

object SystemDataLocalizer {
    private const val STRING_RESOURCE_TYPE = "string"
    /**
     * getIdentifier returns 0 when no resource has the given name.
     */
    private const val MISSING_RESOURCE_ID = 0
    private val resourceIds = ConcurrentHashMap<String, Int>()

    fun resolve(context: Context, model: BaseModel): String {
        // A model that is not a SystemNamedModel has a null key and so gets its own name, with a
        // null name becoming an empty string.
        val systemKey = (model as? SystemNamedModel)?.systemKey
        return resolve(context, systemKey, model.name.orEmpty())
    }

    fun resolve(context: Context, systemKey: String?, fallback: String): String {
        if (systemKey.isNullOrBlank() || !systemKey.startsWith("builtin_")) {
            return fallback
        }

        val localizedContext = context.localizedContext()
        // Cache resource ids per package so lookups by name happen only once
        val cacheKey = "${localizedContext.packageName}:$systemKey"
        // An id of 0 is cached too, so a key with no resource is not looked up by name again.
        val resourceId = resourceIds.getOrPut(cacheKey) {
            localizedContext.resources.getIdentifier(
                systemKey,
                STRING_RESOURCE_TYPE,
                localizedContext.packageName
            )
        }
        return if (resourceId == MISSING_RESOURCE_ID) {
            fallback
        } else {
            // The string is read from the localized context rather than the caller's, so it
            // follows that context's language.
            localizedContext.getString(resourceId)
        }
    }
}
