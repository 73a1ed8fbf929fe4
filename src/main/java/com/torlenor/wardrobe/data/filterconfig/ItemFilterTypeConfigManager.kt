/*
 * Keeps a per-scope ordered list of filter-section settings (position and hidden flag) as JSON in
 * shared preferences, reconciled against the sections the caller passes in. Every public read or
 * write first runs the stored list through normalize, which drops entries for absent sections,
 * refreshes title, type and group, adds new sections and renumbers order from zero. A per-scope
 * map caches the parsed list so that later loads skip parsing. persist updates the cache and the
 * preference together, and reset clears both.
 */
package com.torlenor.wardrobe.data.filterconfig

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torlenor.wardrobe.data.model.FilterSection
import com.torlenor.wardrobe.data.model.FilterSectionType
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ItemFilterTypeConfigManager @Inject constructor(
    @param:ApplicationContext context: Context,
) {
    private val preferences: SharedPreferences = context.getSharedPreferences(
        "wardrobe_prefs",
        Context.MODE_PRIVATE,
    )
    private val gson = Gson()
    /**
     * Holds the last loaded or written list per scope; orderedConfigs compares against it to
     * decide whether to write.
     */
    private val cachedConfigs = mutableMapOf<FilterTypeConfigScope, List<ItemFilterTypeConfig>>()

    fun orderedConfigs(
        scope: FilterTypeConfigScope = FilterTypeConfigScope.ITEM_OVERVIEW,
        sections: List<FilterSection>,
    ): List<ItemFilterTypeConfig> =
        normalize(scope, loadStoredConfigs(scope), sections).also { normalized ->
            if (cachedConfigs[scope] != normalized) {
                // On the first call with nothing stored, the cache lookup is null, so the freshly
                // built defaults get written.
                persist(scope, normalized)
            }
        }

    fun orderedVisibleSections(
        scope: FilterTypeConfigScope = FilterTypeConfigScope.ITEM_OVERVIEW,
        sections: List<FilterSection>,
    ): List<FilterSection> {
        val sectionsByKey = sections
            .filter { it.configKey.isNotBlank() }
            .associateBy { it.configKey }
        // Hidden entries are dropped, and keys with no matching section are skipped by mapNotNull.
        return orderedConfigs(scope, sections)
            .filterNot { it.hidden }
            .mapNotNull { sectionsByKey[it.key] }
    }

    fun setHidden(
        scope: FilterTypeConfigScope = FilterTypeConfigScope.ITEM_OVERVIEW,
        key: String,
        hidden: Boolean,
        sections: List<FilterSection>,
    ): ItemFilterTypeConfig? {
        val configs = orderedConfigs(scope, sections).map { config ->
            if (config.key == key) {
                config.copy(hidden = hidden)
            } else {
                config
            }
        }
        // Normalizing again renumbers order; the returned value is null when the key matches no
        // current section.
        persist(scope, normalize(scope, configs, sections))
        return configs.find { it.key == key }?.copy(hidden = hidden)
    }

    fun reorder(
        scope: FilterTypeConfigScope = FilterTypeConfigScope.ITEM_OVERVIEW,
        orderedKeys: List<String>,
        sections: List<FilterSection>,
    ) {
        // Keys not listed keep their old order and may tie with listed ones; normalize breaks ties
        // by key. With a0, b1, c2, reorder(["c"]) gives c0, a0, b1, which sorts to a, c, b and
        // renumbers as 0, 1, 2.
        val nextOrders = orderedKeys.withIndex().associate { (index, key) -> key to index }
        val configs = orderedConfigs(scope, sections).map { config ->
            config.copy(order = nextOrders[config.key] ?: config.order)
        }
        persist(scope, normalize(scope, configs, sections))
    }

    fun reset(scope: FilterTypeConfigScope = FilterTypeConfigScope.ITEM_OVERVIEW) {
        cachedConfigs.remove(scope)
        preferences.edit { remove(scope.preferenceKey) }
    }

    private fun normalize(
        scope: FilterTypeConfigScope,
        source: List<ItemFilterTypeConfig>?,
        sections: List<FilterSection>,
    ): List<ItemFilterTypeConfig> {
        // Sections with a blank configKey never get a config entry.
        val validSections = sections.filter { it.configKey.isNotBlank() }
        val sourceByKey = source.orEmpty().associateBy { it.key }
        // Stored entries whose key matches no current section are dropped here.
        val existing = validSections.mapNotNull { section ->
            sourceByKey[section.configKey]?.copy(
                title = section.title,
                filterType = section.type,
                groupId = section.groupId,
            )
        }.sortedWith(compareBy<ItemFilterTypeConfig> { it.order }.thenBy { it.key }).toMutableList()

        // The order set here is temporary; the final mapIndexed overwrites it.
        val missingConfigs = validSections
            .filter { it.configKey !in sourceByKey }
            .map { section ->
                ItemFilterTypeConfig(
                    key = section.configKey,
                    title = section.title,
                    order = existing.size,
                    hidden = false,
                    filterType = section.type,
                    groupId = section.groupId,
                )
            }
        for (config in missingConfigs) {
            val fallbackType = when (scope) {
                FilterTypeConfigScope.ITEM_OVERVIEW -> FilterSectionType.LOCATION
                FilterTypeConfigScope.MATCH_OVERVIEW -> FilterSectionType.SUITABLE_TEMPERATURE
            }
            // With stored configs, a new rating section goes right after the scope's anchor section.
            val insertionIndex = if (
                config.filterType == FilterSectionType.RATING &&
                source != null
            ) {
                // With stored entries [A(LOCATION), B, C], a new rating section lands at index 1,
                // right after A; if no anchor exists it is appended.
                existing.indexOfFirst { it.filterType == fallbackType }.takeIf { it >= 0 }
                    ?.plus(1)
                    ?: existing.size
            } else {
                existing.size
            }
            existing.add(insertionIndex, config)
        }
        // Positions become the order values, so stored orders stay contiguous from zero.
        return existing.mapIndexed { index, config -> config.copy(order = index) }
    }

    private fun loadStoredConfigs(scope: FilterTypeConfigScope): List<ItemFilterTypeConfig>? {
        cachedConfigs[scope]?.let { return it }
        // A null result means nothing is stored, so normalize appends every section in input
        // order.
        val rawValue = preferences.getString(scope.preferenceKey, null) ?: return null
        val type = object : TypeToken<List<ItemFilterTypeConfig>>() {}.type
        // Unparseable JSON yields null and is treated like nothing stored; it is not cached.
        return runCatching { gson.fromJson<List<ItemFilterTypeConfig>>(rawValue, type) }
            .getOrNull()
            ?.also { cachedConfigs[scope] = it }
    }

    private fun persist(
        scope: FilterTypeConfigScope,
        configs: List<ItemFilterTypeConfig>,
    ) {
        cachedConfigs[scope] = configs
        preferences.edit {
            putString(scope.preferenceKey, gson.toJson(configs))
        }
    }

}
