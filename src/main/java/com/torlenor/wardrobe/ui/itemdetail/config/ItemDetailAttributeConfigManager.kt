/*
 * Keeps the item detail screen's per-section and per-item display settings as one JSON list in
 * SharedPreferences, with an in-memory cache in front of it. Each mutator reads the current list
 * through getConfigs, builds a changed copy and hands it to persist, which normalizes it, replaces
 * the cache, writes the JSON and bumps configVersion. Normalization runs on every load and every
 * write, so the stored list always gets missing sections and items filled in, unknown ids dropped,
 * locked display modes forced and orders renumbered. Two boolean flags live in the same
 * preferences file beside the JSON.
 */
package com.torlenor.wardrobe.ui.itemdetail.config

import android.content.Context

import androidx.core.content.edit
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ItemDetailAttributeConfigManager @Inject constructor(
    @ApplicationContext context: Context
) {

    /**
     * The config JSON and both flags share this one preferences file, under the keys in the
     * companion object.
     */
    private val preferences = context.getSharedPreferences("wardrobe_prefs", Context.MODE_PRIVATE)
    private val gson = Gson()
    /**
     * Stays null until the first getConfigs or persist. After that it answers all reads, so the
     * JSON is parsed at most once per instance.
     */
    private var cachedConfigs: List<ItemDetailSectionConfig>? = null
    /**
     * A change counter, not data. Observers re-read getConfigs or shouldSplitTagTypes when it
     * moves. setValue must run on the main thread, so every mutator that bumps it must too.
     */
    private val _configVersion = MutableLiveData(0)
    val configVersion: LiveData<Int> = _configVersion

    /**
     * A missing key or unparsable JSON gives null, which normalizes to the full default list.
     * Because null never equals a list, that first result is also written back.
     */
    fun getConfigs(): List<ItemDetailSectionConfig> {
        cachedConfigs?.let { return it }

        val storedConfigs = loadStoredConfigs()
        val normalizedConfigs = normalizeConfigs(storedConfigs)
        cachedConfigs = normalizedConfigs
        if (storedConfigs != normalizedConfigs) {
            // Written without notifying, so a plain read never triggers observers that might read
            // again in response.
            persist(normalizedConfigs, notifyChange = false)
        }
        return normalizedConfigs
    }

    /**
     * Example: stored A=0, B=1, C=2 and the order [C, A] give C=0, A=1 and B=2+1=3, which
     * normalization renumbers to C, A, B at 0, 1, 2. Ids with no stored config are skipped.
     */
    fun reorderSections(orderedSectionTypes: List<ItemDetailSectionType>) {
        val orderedIds = orderedSectionTypes.map { it.id }
        val configsBySection = getConfigs().associateBy { it.sectionId }
        // Sections left out of orderedSectionTypes are not lost. They keep their stored settings
        // and are placed after the given order, in their previous relative order.
        val updatedConfigs = orderedIds.mapIndexedNotNull { index, sectionId ->
            configsBySection[sectionId]?.copy(displayOrder = index)
        } + configsBySection.values
            .filter { it.sectionId !in orderedIds }
            .map { it.copy(displayOrder = orderedIds.size + it.displayOrder) }
        persist(normalizeConfigs(updatedConfigs))
    }

    /**
     * For PHOTO, BASIC_INFO and PRODUCT_INFO, normalizeConfigs puts the mode back to ALWAYS, so a
     * call for those sections changes nothing.
     */
    fun setSectionDisplayMode(sectionType: ItemDetailSectionType, displayMode: ItemDetailDisplayMode) {
        val updatedConfigs = getConfigs().map { config ->
            if (config.sectionId != sectionType.id) {
                config
            } else {
                config.copy(displayMode = displayMode)
            }
        }
        persist(normalizeConfigs(updatedConfigs))
    }

    /**
     * Items left out of orderedItemIds are dropped here. normalizeItemConfigs then re-adds any
     * default item among them at the end, with its default settings rather than its earlier ones.
     */
    fun reorderItems(sectionType: ItemDetailSectionType, orderedItemIds: List<Int>) {
        val updatedConfigs = getConfigs().map { config ->
            if (config.sectionId != sectionType.id) {
                config
            } else {
                val itemsById = config.itemConfigs.associateBy { it.itemId }
                val updatedItems = orderedItemIds.mapIndexedNotNull { index, itemId ->
                    itemsById[itemId]?.copy(displayOrder = index)
                }
                config.copy(itemConfigs = normalizeItemOrder(updatedItems))
            }
        }
        persist(normalizeConfigs(updatedConfigs))
    }

    /**
     * An itemId not in the section leaves the list unchanged. For BASIC_INFO, a STATUS item set to
     * WHEN_HAS_CONTENT is stored as ALWAYS.
     */
    fun setItemDisplayMode(
        sectionType: ItemDetailSectionType,
        itemId: Int,
        displayMode: ItemDetailDisplayMode
    ) {
        val updatedConfigs = getConfigs().map { config ->
            if (config.sectionId != sectionType.id) {
                config
            } else {
                config.copy(
                    itemConfigs = config.itemConfigs.map { itemConfig ->
                        if (itemConfig.itemId != itemId) itemConfig else itemConfig.copy(displayMode = displayMode)
                    }
                )
            }
        }
        persist(normalizeConfigs(updatedConfigs))
    }

    /**
     * Clears the split flag and restores default sections. The show-all tip flag is kept. The flag
     * write alone does not bump the counter, but persist does.
     */
    fun resetAll() {
        preferences.edit {
            putBoolean(KEY_SPLIT_TAG_TYPES, false)
        }
        persist(ItemDetailAttributeDefaults.defaultConfigs())
    }

    fun shouldSplitTagTypes(): Boolean {
        return preferences.getBoolean(KEY_SPLIT_TAG_TYPES, false)
    }

    fun setSplitTagTypes(split: Boolean) {
        // The early return keeps observers from being told about a value that did not change.
        if (shouldSplitTagTypes() == split) return
        preferences.edit {
            putBoolean(KEY_SPLIT_TAG_TYPES, split)
        }
        _configVersion.value = (_configVersion.value ?: 0) + 1
    }

    /**
     * Only the item list goes back to defaults. The section's own display mode and position are
     * kept.
     */
    fun resetSection(sectionType: ItemDetailSectionType) {
        val defaultItems = ItemDetailAttributeDefaults.defaultItemConfigs(sectionType)
        val updatedConfigs = getConfigs().map { config ->
            if (config.sectionId != sectionType.id) config else config.copy(itemConfigs = defaultItems)
        }
        persist(normalizeConfigs(updatedConfigs))
    }

    fun hasShownShowAllTip(): Boolean {
        return preferences.getBoolean(KEY_SHOW_ALL_TIP_SHOWN, false)
    }

    fun markShowAllTipShown() {
        preferences.edit {
            putBoolean(KEY_SHOW_ALL_TIP_SHOWN, true)
        }
    }

    /**
     * Returns null both when nothing is stored and when parsing throws, so corrupt data falls back
     * to defaults instead of crashing.
     */
    private fun loadStoredConfigs(): List<ItemDetailSectionConfig>? {
        val rawJson = preferences.getString(KEY_CONFIG_JSON, null) ?: return null
        return runCatching {
            val type = object : TypeToken<List<ItemDetailSectionConfig>>() {}.type
            gson.fromJson<List<ItemDetailSectionConfig>>(rawJson, type)
        }.getOrNull()
    }

    /**
     * Normalizes again, so any caller-built list is stored complete. The cache is set before the
     * write, and core-ktx edit applies asynchronously by default.
     */
    private fun persist(configs: List<ItemDetailSectionConfig>, notifyChange: Boolean = true) {
        val normalizedConfigs = normalizeConfigs(configs)
        cachedConfigs = normalizedConfigs
        preferences.edit {
            putString(KEY_CONFIG_JSON, gson.toJson(normalizedConfigs))
        }
        if (notifyChange) {
            _configVersion.value = (_configVersion.value ?: 0) + 1
        }
    }

    /**
     * Makes two passes over the list. The first fixes each section's content and the second fixes
     * the order. Stored entries whose id does not match a section type are dropped.
     */
    private fun normalizeConfigs(source: List<ItemDetailSectionConfig>?): List<ItemDetailSectionConfig> {
        val existingBySection = (source ?: emptyList()).associateBy { it.sectionId }
        // Each section type takes its stored config, or its default when none is stored. The three
        // fixed sections always get ALWAYS.
        val normalizedSections = ItemDetailSectionType.entries.map { sectionType ->
            val existing = existingBySection[sectionType.id] ?: ItemDetailAttributeDefaults.defaultSectionConfig(sectionType)
            existing.copy(
                sectionId = sectionType.id,
                displayMode = when (sectionType) {
                    ItemDetailSectionType.PHOTO,
                    ItemDetailSectionType.BASIC_INFO,
                    ItemDetailSectionType.PRODUCT_INFO -> ItemDetailDisplayMode.ALWAYS
                    else -> existing.displayMode
                },
                itemConfigs = normalizeItemConfigs(sectionType, existing.itemConfigs)
            )
        }

        // Stored sections sorted by their saved order. distinct keeps the first copy of a repeated
        // id.
        val orderedSections = (source ?: emptyList())
            .sortedBy { it.displayOrder }
            .mapNotNull { ItemDetailSectionType.fromId(it.sectionId) }
            .distinct()
            .toMutableList()

        // Sections missing from storage are added in default order. RATING goes right after
        // PRODUCT_INFO when PRODUCT_INFO is present. For example, PHOTO, BASIC_INFO, PRODUCT_INFO,
        // X becomes PHOTO, BASIC_INFO, PRODUCT_INFO, RATING, X.
        ItemDetailAttributeDefaults.defaultSectionOrder().forEach { sectionType ->
            if (sectionType in orderedSections) return@forEach

            val productInfoIndex = orderedSections.indexOf(ItemDetailSectionType.PRODUCT_INFO)
            if (sectionType == ItemDetailSectionType.RATING && productInfoIndex >= 0) {
                orderedSections.add(productInfoIndex + 1, sectionType)
            } else {
                orderedSections += sectionType
            }
        }

        val normalizedBySection = normalizedSections.associateBy { it.sectionId }
        // Order numbers are rewritten to 0..n-1, so gaps or ties left by callers disappear.
        return orderedSections.mapIndexedNotNull { index, sectionType ->
            normalizedBySection[sectionType.id]?.copy(displayOrder = index)
        }
    }

    /**
     * Runs in this order: migrate, add missing default items at fixed spots, drop ids outside the
     * defaults, apply the mode rule, then renumber.
     */
    private fun normalizeItemConfigs(
        sectionType: ItemDetailSectionType,
        sourceItems: List<ItemDetailItemConfig>
    ): List<ItemDetailItemConfig> {
        if (!ItemDetailAttributeDefaults.supportsItemConfig(sectionType)) {
            return emptyList()
        }

        val migratedSourceItems = migrateBasicInfoLocationIfNeeded(sectionType, sourceItems)
        val existingItems = migratedSourceItems.toMutableList()
        ItemDetailAttributeDefaults.defaultItemConfigs(sectionType).forEach { defaultItemConfig ->
            if (existingItems.any { it.itemId == defaultItemConfig.itemId }) return@forEach

            val nextOrder = if (
                sectionType == ItemDetailSectionType.BASIC_INFO &&
                defaultItemConfig.itemId == BasicInfoAttribute.SUITABLE_TEMPERATURE.id
            ) {
                // Temperature goes just before location. With LOCATION at 2, every item at 2 or
                // more moves up one, temperature takes 2 and location becomes 3.
                val locationOrder = existingItems
                    .firstOrNull { it.itemId == BasicInfoAttribute.LOCATION.id }
                    ?.displayOrder

                if (locationOrder != null) {
                    existingItems.replaceAll { itemConfig ->
                        if (itemConfig.displayOrder >= locationOrder) {
                            itemConfig.copy(displayOrder = itemConfig.displayOrder + 1)
                        } else {
                            itemConfig
                        }
                    }
                    locationOrder
                } else {
                    nextItemDisplayOrder(existingItems)
                }
            } else if (
                sectionType == ItemDetailSectionType.PRODUCT_INFO &&
                defaultItemConfig.itemId == ProductInfoAttribute.SIZE_DETAILS.id
            ) {
                // SIZE_DETAILS goes just after SIZE. With SIZE at 1, items at 2 or more move up
                // one and SIZE_DETAILS takes 2.
                val sizeOrder = existingItems
                    .firstOrNull { it.itemId == ProductInfoAttribute.SIZE.id }
                    ?.displayOrder

                if (sizeOrder != null) {
                    val desiredOrder = sizeOrder + 1
                    existingItems.replaceAll { itemConfig ->
                        if (itemConfig.displayOrder >= desiredOrder) {
                            itemConfig.copy(displayOrder = itemConfig.displayOrder + 1)
                        } else {
                            itemConfig
                        }
                    }
                    desiredOrder
                } else {
                    nextItemDisplayOrder(existingItems)
                }
            } else {
                nextItemDisplayOrder(existingItems)
            }

            existingItems += defaultItemConfig.copy(displayOrder = nextOrder)
        }

        // Removes item ids that are no longer in the section's default set.
        val allowedItemIds = ItemDetailAttributeDefaults.defaultItemConfigs(sectionType).map { it.itemId }.toSet()
        val filteredItems = existingItems
            .filter { it.itemId in allowedItemIds }
            .map { item ->
                normalizeItemDisplayMode(sectionType, item)
            }
        return normalizeItemOrder(filteredItems)
    }

    /**
     * In BASIC_INFO, STATUS may not use WHEN_HAS_CONTENT. That mode is replaced by ALWAYS and all
     * other modes pass through.
     */
    private fun normalizeItemDisplayMode(
        sectionType: ItemDetailSectionType,
        itemConfig: ItemDetailItemConfig
    ): ItemDetailItemConfig {
        if (
            sectionType == ItemDetailSectionType.BASIC_INFO &&
            itemConfig.itemId == BasicInfoAttribute.STATUS.id &&
            itemConfig.displayMode == ItemDetailDisplayMode.WHEN_HAS_CONTENT
        ) {
            return itemConfig.copy(displayMode = ItemDetailDisplayMode.ALWAYS)
        }
        return itemConfig
    }

    // Renames a stored temperature entry to location when the basic info list has
    // temperature but no location and holds at most five items.
    private fun migrateBasicInfoLocationIfNeeded(
        sectionType: ItemDetailSectionType,
        sourceItems: List<ItemDetailItemConfig>
    ): List<ItemDetailItemConfig> {
        if (sectionType != ItemDetailSectionType.BASIC_INFO || sourceItems.isEmpty()) {
            return sourceItems
        }

        val hasTemperature = sourceItems.any { it.itemId == BasicInfoAttribute.SUITABLE_TEMPERATURE.id }
        val hasLocation = sourceItems.any { it.itemId == BasicInfoAttribute.LOCATION.id }
        val looksLikePreviousDefault = hasTemperature &&
            !hasLocation &&
            sourceItems.size <= 5

        if (!looksLikePreviousDefault) {
            return sourceItems
        }

        // The caller then finds temperature missing and inserts it at the old slot, so the renamed
        // location moves down one place.
        return sourceItems.map { itemConfig ->
            if (itemConfig.itemId != BasicInfoAttribute.SUITABLE_TEMPERATURE.id) {
                itemConfig
            } else {
                itemConfig.copy(itemId = BasicInfoAttribute.LOCATION.id)
            }
        }
    }

    /**
     * sortedBy is stable, so ties keep list order. For example, orders 5, 2, 9 become 1, 0, 2 by
     * position.
     */
    private fun normalizeItemOrder(items: List<ItemDetailItemConfig>): List<ItemDetailItemConfig> {
        return items
            .sortedBy { it.displayOrder }
            .mapIndexed { index, item -> item.copy(displayOrder = index) }
    }

    /**
     * An empty list gives 0, and any other list gives its highest order plus one.
     */
    private fun nextItemDisplayOrder(items: List<ItemDetailItemConfig>): Int {
        return (items.maxOfOrNull { it.displayOrder } ?: -1) + 1
    }

    private companion object {
        const val KEY_CONFIG_JSON = "item_detail_attribute_config_json"
        const val KEY_SHOW_ALL_TIP_SHOWN = "item_detail_show_all_tip_shown"
        const val KEY_SPLIT_TAG_TYPES = "item_detail_split_tag_types"
    }
}
