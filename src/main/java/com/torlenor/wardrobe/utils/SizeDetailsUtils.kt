/*
 * Stores clothing size measurements as a JSON array string and reads them back as lists of
 * SizeDetailEntry, and supplies the measurement definitions that an editing form is built from.
 * Built-in definitions are a fixed list keyed by stable strings; custom definitions are kept as
 * one JSON array in an app-settings row under CUSTOM_ITEMS_SETTING_KEY, read and written through
 * AppSettingsDao. parse and toJson form the round trip for an item's stored details, and
 * entriesForRecommendations merges saved entries with a category's recommended keys to build the
 * list to edit. Display names come from fixed titles, or from string resources when a Context is
 * passed.
 */
package com.torlenor.wardrobe.utils

import android.content.Context
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.dao.AppSettingsDao
import com.torlenor.wardrobe.data.model.AppSettingsModel
import com.torlenor.wardrobe.localization.localizedString
import org.json.JSONArray
import org.json.JSONObject

object SizeDetailsUtils {

    /**
     * Settings key of the row holding the custom definitions array; loadCustomDefinitions and
     * saveCustomDefinitions both use it, so they share one row.
     */
    const val CUSTOM_ITEMS_SETTING_KEY = "item_size_detail_custom_items"
    /**
     * Unit used wherever a parsed, written or definition unit is blank.
     */
    private const val DEFAULT_UNIT = "cm"
    /**
     * Name written for non-built-in entries that have no custom name, and returned by the
     * Context-free displayName when nothing else applies.
     */
    private const val CUSTOM_FALLBACK_NAME = "自定义"

    /**
     * Each def gives the key stored in JSON, a fixed title and a category, then any number of
     * group names; "waist", for example, has category general but is listed under three groups.
     */
    private val builtinDefinitions = listOf(
        def("clothing_length", "衣长", "general", "tops", "dresses"),
        def("front_length", "前衣长", "tops", "tops", "dresses"),
        def("back_length", "后衣长", "tops", "tops", "dresses"),
        def("shoulder_width", "肩宽", "tops", "tops", "dresses"),
        def("bust", "胸围", "tops", "tops", "dresses"),
        def("waist", "腰围", "general", "tops", "bottoms", "dresses"),
        def("hips", "臀围", "general", "bottoms", "dresses"),
        def("hem_width", "下摆围", "general", "tops", "dresses"),
        def("collar_circumference", "领围", "tops", "tops", "dresses"),
        def("sleeve_length", "袖长", "tops", "tops", "dresses"),
        def("raglan_sleeve_length", "连肩袖长", "tops", "tops", "dresses"),
        def("sleeve_width", "袖肥", "tops", "tops", "dresses"),
        def("cuff_circumference", "袖口", "tops", "tops", "dresses"),
        def("armhole", "袖窿", "tops", "tops", "dresses"),
        def("collar_height", "领高", "tops", "tops"),
        def("hood_height", "帽高", "tops", "tops"),
        def("hood_width", "帽宽", "tops", "tops"),
        def("pants_length", "裤长", "bottoms", "bottoms"),
        def("inseam", "内长", "bottoms", "bottoms"),
        def("front_rise", "前裆长", "bottoms", "bottoms"),
        def("back_rise", "后裆长", "bottoms", "bottoms"),
        def("rise_depth", "裆深", "bottoms", "bottoms"),
        def("thigh_width", "大腿围", "bottoms", "bottoms"),
        def("knee_width", "膝围", "bottoms", "bottoms"),
        def("calf_width", "小腿围", "bottoms", "bottoms"),
        def("leg_opening", "脚口", "bottoms", "bottoms"),
        def("cuff_width", "裤脚宽", "bottoms", "bottoms"),
        def("skirt_length", "裙长", "dresses", "dresses"),
        def("insole_length", "鞋内长", "shoes", "shoes"),
        def("recommended_foot_length", "脚长建议", "shoes", "shoes"),
        def("outsole_length", "鞋底长", "shoes", "shoes"),
        def("sole_width", "鞋底宽", "shoes", "shoes"),
        def("heel_height", "鞋跟高", "shoes", "shoes"),
        def("platform_height", "防水台高", "shoes", "shoes"),
        def("boot_height", "筒高", "shoes", "shoes"),
        def("shaft_circumference", "筒围", "shoes", "shoes"),
        def("boot_opening_circumference", "靴口围", "shoes", "shoes"),
        def("ankle_circumference", "踝围", "shoes", "shoes"),
        def("height", "高度", "bags", "bags", "accessories"),
        def("width", "宽度", "bags", "bags", "accessories"),
        def("thickness", "厚度", "bags", "bags", "accessories"),
        def("handle_drop", "手柄高", "bags", "bags"),
        def("strap_length", "肩带长", "bags", "bags"),
        def("strap_width", "肩带宽", "bags", "bags"),
        def("hat_circumference", "帽围", "accessories", "accessories"),
        def("hat_depth", "帽深", "accessories", "accessories"),
        def("brim_length", "帽檐长", "accessories", "accessories"),
        def("scarf_length", "围巾长", "accessories", "accessories"),
        def("scarf_width", "围巾宽", "accessories", "accessories"),
        def("belt_length", "腰带长", "accessories", "accessories"),
        def("belt_width", "腰带宽", "accessories", "accessories"),
        def("frame_width", "镜框宽", "accessories", "accessories"),
        def("temple_length", "镜腿长", "accessories", "accessories"),
        def("watch_case_diameter", "表盘直径", "accessories", "accessories"),
        def("watch_band_length", "表带长", "accessories", "accessories")
    )

    /**
     * Key lookup used by isBuiltinKey and displayName; associateBy keeps the last definition for a
     * key, so keys in the list must stay distinct.
     */
    private val builtinByKey = builtinDefinitions.associateBy { it.key }
    /**
     * Resource ids for localized names. A built-in key missing here gets its custom name or the
     * generic custom label in the Context overloads of displayName, not its fixed title.
     */
    private val builtinTitleResources = mapOf(
        "clothing_length" to R.string.size_detail_clothing_length,
        "front_length" to R.string.size_detail_front_length,
        "back_length" to R.string.size_detail_back_length,
        "shoulder_width" to R.string.size_detail_shoulder_width,
        "bust" to R.string.size_detail_bust,
        "waist" to R.string.size_detail_waist,
        "hips" to R.string.size_detail_hips,
        "hem_width" to R.string.size_detail_hem_width,
        "collar_circumference" to R.string.size_detail_collar_circumference,
        "sleeve_length" to R.string.size_detail_sleeve_length,
        "raglan_sleeve_length" to R.string.size_detail_raglan_sleeve_length,
        "sleeve_width" to R.string.size_detail_sleeve_width,
        "cuff_circumference" to R.string.size_detail_cuff_circumference,
        "armhole" to R.string.size_detail_armhole,
        "collar_height" to R.string.size_detail_collar_height,
        "hood_height" to R.string.size_detail_hood_height,
        "hood_width" to R.string.size_detail_hood_width,
        "pants_length" to R.string.size_detail_pants_length,
        "inseam" to R.string.size_detail_inseam,
        "front_rise" to R.string.size_detail_front_rise,
        "back_rise" to R.string.size_detail_back_rise,
        "rise_depth" to R.string.size_detail_rise_depth,
        "thigh_width" to R.string.size_detail_thigh_width,
        "knee_width" to R.string.size_detail_knee_width,
        "calf_width" to R.string.size_detail_calf_width,
        "leg_opening" to R.string.size_detail_leg_opening,
        "cuff_width" to R.string.size_detail_cuff_width,
        "skirt_length" to R.string.size_detail_skirt_length,
        "insole_length" to R.string.size_detail_insole_length,
        "recommended_foot_length" to R.string.size_detail_recommended_foot_length,
        "outsole_length" to R.string.size_detail_outsole_length,
        "sole_width" to R.string.size_detail_sole_width,
        "heel_height" to R.string.size_detail_heel_height,
        "platform_height" to R.string.size_detail_platform_height,
        "boot_height" to R.string.size_detail_boot_height,
        "shaft_circumference" to R.string.size_detail_shaft_circumference,
        "boot_opening_circumference" to R.string.size_detail_boot_opening_circumference,
        "ankle_circumference" to R.string.size_detail_ankle_circumference,
        "height" to R.string.size_detail_height,
        "width" to R.string.size_detail_width,
        "thickness" to R.string.size_detail_thickness,
        "handle_drop" to R.string.size_detail_handle_drop,
        "strap_length" to R.string.size_detail_strap_length,
        "strap_width" to R.string.size_detail_strap_width,
        "hat_circumference" to R.string.size_detail_hat_circumference,
        "hat_depth" to R.string.size_detail_hat_depth,
        "brim_length" to R.string.size_detail_brim_length,
        "scarf_length" to R.string.size_detail_scarf_length,
        "scarf_width" to R.string.size_detail_scarf_width,
        "belt_length" to R.string.size_detail_belt_length,
        "belt_width" to R.string.size_detail_belt_width,
        "frame_width" to R.string.size_detail_frame_width,
        "temple_length" to R.string.size_detail_temple_length,
        "watch_case_diameter" to R.string.size_detail_watch_case_diameter,
        "watch_band_length" to R.string.size_detail_watch_band_length
    )

    fun getBuiltinDefinitions(): List<SizeDetailDefinition> = builtinDefinitions

    /**
     * Null, blank or malformed JSON gives an empty list, with a logged warning for malformed
     * input. Non-object elements are skipped. A missing key becomes "custom", a missing unit the
     * default, and a missing order the array index. Because sortedBy is stable,
     * [{"key":"bust","order":1},{"value":"5"}] keeps bust first even though both end up with order
     * 1.
     */
    fun parse(json: String?): List<SizeDetailEntry> {
        if (json.isNullOrBlank()) return emptyList()
        return runCatching {
            val array = JSONArray(json)
            buildList {
                for (i in 0 until array.length()) {
                    val item = array.optJSONObject(i) ?: continue
                    add(
                        SizeDetailEntry(
                            key = item.optString("key").trim().ifBlank { "custom" },
                            customName = item.optString("customName").trim(),
                            value = item.optString("value").trim(),
                            unit = item.optString("unit").trim().ifBlank { DEFAULT_UNIT },
                            order = item.optInt("order", i)
                        )
                    )
                }
            }.sortedBy { it.order }
        }.getOrElse { error ->
            Logger.w("SizeDetailsUtils", "详细尺码 JSON 解析失败: ${error.message}")
            emptyList()
        }
    }

    /**
     * False for empty or unparseable JSON and for entries that all have blank values.
     */
    fun hasContent(json: String?): Boolean =
        parse(json).any { it.value.isNotBlank() }

    /**
     * Each non-blank entry becomes name, a space, then value and unit with no space between them
     * (value 70 with unit cm gives "70cm"). Entries are joined with " · ".
     */
    fun summary(json: String?): String =
        parse(json)
            .filter { it.value.isNotBlank() }
            .joinToString(" · ") { entry ->
                "${displayName(entry.key, entry.customName)} ${entry.value}${entry.unit.ifBlank { DEFAULT_UNIT }}"
            }

    /**
     * Same format as the Context-free summary, but names come from the localized displayName.
     */
    fun summary(context: Context, json: String?): String =
        parse(json)
            .filter { it.value.isNotBlank() }
            .joinToString(" · ") { entry ->
                "${displayName(context, entry.key, entry.customName)} ${entry.value}${entry.unit.ifBlank { DEFAULT_UNIT }}"
            }

    /**
     * Entries with blank values are dropped. A custom name is written only for keys outside the
     * built-in list, including "custom", because built-in names are looked up by key.
     */
    fun toJson(entries: List<SizeDetailEntry>): String {
        val array = JSONArray()
        // Order counts only the entries that are actually written.
        var order = 0
        entries.forEach { entry ->
            val value = entry.value.trim()
            if (value.isBlank()) return@forEach
            val key = entry.key.trim().ifBlank { "custom" }
            array.put(
                JSONObject().apply {
                    put("key", key)
                    put("value", value)
                    put("unit", entry.unit.trim().ifBlank { DEFAULT_UNIT })
                    put("order", order++)
                    if (!isBuiltinKey(key))
                        put("customName", entry.customName.trim().ifBlank { CUSTOM_FALLBACK_NAME })
                }
            )
        }
        // An empty result is stored as "" rather than "[]", and parse reads both as no entries.
        return if (array.length() == 0) "" else array.toString()
    }

    /**
     * Keys are trimmed, and blanks and repeats are dropped, keeping the first occurrence.
     * Malformed JSON is logged and yields an empty list.
     */
    fun parseKeyArray(json: String?): List<String> {
        if (json.isNullOrBlank()) return emptyList()
        return runCatching {
            val array = JSONArray(json)
            buildList {
                for (i in 0 until array.length()) {
                    val key = array.optString(i).trim()
                    if (key.isNotBlank() && key !in this) add(key)
                }
            }
        }.getOrElse { error ->
            Logger.w("SizeDetailsUtils", "详细尺码推荐项 JSON 解析失败: ${error.message}")
            emptyList()
        }
    }

    /**
     * Trims, drops blanks and removes duplicates, keeping first order. Unlike toJson, an empty
     * list serializes as "[]".
     */
    fun toKeyArrayJson(keys: List<String>): String {
        val array = JSONArray()
        keys.map { it.trim() }.filter { it.isNotBlank() }.distinct().forEach(array::put)
        return array.toString()
    }

    /**
     * Round trip that trims fields, removes blank values, fills default units and renumbers orders
     * from 0. Unparseable input becomes "".
     */
    fun normalizeJson(json: String?): String = toJson(parse(json))

    /**
     * 按分类设置展开详细尺码：推荐项展示为空条目。
     * 已保存但不在推荐中的值仍会保留。
     */
    fun entriesForRecommendations(
        sizeDetails: String?,
        recommendedKeys: List<String>,
        definitions: List<SizeDetailDefinition>
    ): List<SizeDetailEntry> = entriesForRecommendations(parse(sizeDetails), recommendedKeys, definitions)

    /**
     * Recommended keys come first as empty placeholders in the given order. Saved values fill
     * matching placeholders, and other saved entries are appended, so no stored value is lost.
     */
    internal fun entriesForRecommendations(
        savedEntries: List<SizeDetailEntry>,
        recommendedKeys: List<String>,
        definitions: List<SizeDetailDefinition>
    ): List<SizeDetailEntry> {
        val definitionsByKey = definitions.associateBy { it.key }
        val enabledKeys = enabledDefinitions(definitions).map { it.key }.toSet()
        // Recommended keys whose definition is absent or not enabled produce no placeholder.
        val recommended = recommendedKeys.filter { it in enabledKeys }
        // Placeholders carry the definition's custom name and unit, or the default unit when the
        // key has no definition.
        val result = recommended.mapIndexed { index, key ->
            val definition = definitionsByKey[key]
            SizeDetailEntry(
                key = key,
                customName = definition?.customName ?: "",
                unit = definition?.unit ?: DEFAULT_UNIT,
                order = index
            )
        }.toMutableList()
        // Tracks the current element for each recommended key so a saved entry can be placed into
        // its slot.
        val recommendedByKey = result.associateBy { it.key }.toMutableMap()
        savedEntries.forEach { entry ->
            val key = entry.key.trim()
            when {
                // Every "custom" entry is appended as is, however many there are, since they
                // cannot be matched by key.
                key == "custom" -> result.add(entry.copy(order = result.size))
                // The saved value and unit replace the placeholder's, keeping its position. The
                // map is updated so that a later saved entry with the same key finds the replaced
                // element with indexOf.
                recommendedByKey.containsKey(key) -> {
                    val existing = recommendedByKey[key]!!
                    val index = result.indexOf(existing)
                    result[index] = existing.copy(value = entry.value, unit = entry.unit)
                    recommendedByKey[key] = result[index]
                }
                // Saved keys that are not recommended, including disabled ones, are appended; a
                // blank name or unit is taken from the definition when one exists. Blank keys are
                // dropped.
                key.isNotBlank() -> {
                    val definition = definitionsByKey[key]
                    result.add(
                        entry.copy(
                            customName = entry.customName.ifBlank { definition?.customName ?: "" },
                            unit = entry.unit.ifBlank { definition?.unit ?: DEFAULT_UNIT },
                            order = result.size
                        )
                    )
                }
            }
        }
        // Renumbers orders 0..n-1. With recommended [bust, waist] and saved [waist 70, custom 5,
        // hips 90], the result is bust (empty) 0, waist 70 1, custom 2, hips 3.
        return result.mapIndexed { index, entry -> entry.copy(order = index) }
    }

    /**
     * For any key other than "custom", a non-blank built-in title wins over customName; otherwise
     * the trimmed customName, or the fallback name if that is blank.
     */
    fun displayName(key: String?, customName: String?): String {
        val safeKey = key?.trim().orEmpty()
        if (safeKey != "custom") builtinByKey[safeKey]?.title?.takeIf { it.isNotBlank() }?.let { return it }
        return customName?.trim().orEmpty().ifBlank { CUSTOM_FALLBACK_NAME }
    }

    /**
     * "custom" keys and keys without a resource use customName or the localized custom label. A
     * built-in key uses its resource when localizedString returns a value. Generated custom keys
     * never appear in the resource map, so they always use their custom name.
     */
    fun displayName(context: Context, key: String?, customName: String?): String {
        val safeKey = key?.trim().orEmpty()
        if (safeKey == "custom") {
            return customName?.trim().orEmpty()
                .ifBlank { context.localizedString(R.string.size_detail_custom) }
        }
        builtinTitleResources[safeKey]?.let { resId ->
            context.localizedString(resId)?.let { return it }
        }
        return customName?.trim().orEmpty()
            .ifBlank { context.localizedString(R.string.size_detail_custom) }
    }

    /**
     * Built-in definitions have a title and return it directly; custom ones go through
     * displayName, which yields their custom name.
     */
    fun definitionName(definition: SizeDetailDefinition): String =
        definition.title?.takeIf { it.isNotBlank() } ?: displayName(definition.key, definition.customName)

    /**
     * The order is resource first, then custom name, then fixed title, then the localized custom
     * label.
     */
    fun definitionName(context: Context, definition: SizeDetailDefinition): String {
        builtinTitleResources[definition.key]?.let { resId ->
            context.localizedString(resId)?.let { return it }
        }
        return definition.customName.trim().takeIf { it.isNotBlank() }
            ?: definition.title?.takeIf { it.isNotBlank() }
            ?: context.localizedString(R.string.size_detail_custom)
    }

    /**
     * The key is trimmed first; null and "custom" both give false.
     */
    fun isBuiltinKey(key: String?): Boolean = builtinByKey.containsKey(key?.trim().orEmpty())

    /**
     * A missing row or blank value gives no custom definitions. Items lacking a key or name are
     * skipped, category defaults to "custom", and order falls back to the array index. Results are
     * sorted by order, then by name. Malformed JSON is logged and yields an empty list.
     */
    suspend fun loadCustomDefinitions(appSettingsDao: AppSettingsDao): List<SizeDetailDefinition> {
        val raw = appSettingsDao.getByKey(CUSTOM_ITEMS_SETTING_KEY)?.value ?: return emptyList()
        if (raw.isBlank()) return emptyList()
        return runCatching {
            val array = JSONArray(raw)
            buildList {
                for (i in 0 until array.length()) {
                    val item = array.optJSONObject(i) ?: continue
                    val key = item.optString("key").trim()
                    val name = item.optString("customName").trim()
                    if (key.isBlank() || name.isBlank()) continue
                    add(
                        SizeDetailDefinition(
                            key = key,
                            category = item.optString("category").trim().ifBlank { "custom" },
                            customName = name,
                            order = item.optInt("order", i)
                        )
                    )
                }
            }.sortedWith(compareBy<SizeDetailDefinition> { it.order }.thenBy { definitionName(it) })
        }.getOrElse { error ->
            Logger.w("SizeDetailsUtils", "自定义详细尺码定义解析失败: ${error.message}")
            emptyList()
        }
    }

    /**
     * The order written is the definition's position in the given list, counting skipped ones, so
     * [a, blank-named, c] stores orders 0 and 2. Category is stored untrimmed; loading trims it.
     */
    suspend fun saveCustomDefinitions(appSettingsDao: AppSettingsDao, definitions: List<SizeDetailDefinition>) {
        val array = JSONArray()
        definitions.forEachIndexed { index, definition ->
            val name = definition.customName.trim()
            val key = definition.key.trim()
            if (key.isBlank() || name.isBlank()) return@forEachIndexed
            array.put(
                JSONObject()
                    .put("key", key)
                    .put("customName", name)
                    .put("category", definition.category.ifBlank { "custom" })
                    .put("order", index)
            )
        }
        // The whole array is written as one string. An empty list is stored as "[]", which loads
        // as no definitions.
        appSettingsDao.insert(AppSettingsModel(0L, CUSTOM_ITEMS_SETTING_KEY, array.toString(), null, 0L))
    }

    /**
     * Built-ins first, then custom definitions, with no de-duplication by key.
     */
    fun allDefinitions(customDefinitions: List<SizeDetailDefinition>): List<SizeDetailDefinition> =
        builtinDefinitions + customDefinitions

    /**
     * Also applied inside entriesForRecommendations to decide which recommended keys get
     * placeholders.
     */
    fun enabledDefinitions(definitions: List<SizeDetailDefinition>): List<SizeDetailDefinition> =
        definitions.filter { it.enabled }

    /**
     * Any unlisted category, including "general", gets the general label.
     */
    fun categoryTitle(category: String): String = when (category) {
        "tops" -> "上衣/外套"
        "bottoms" -> "裤装"
        "dresses" -> "裙装/连衣裙"
        "shoes" -> "鞋靴"
        "bags" -> "包包"
        "accessories" -> "帽子/配饰"
        "custom" -> "自定义尺寸项"
        else -> "通用"
    }

    /**
     * Same category mapping as the Context-free categoryTitle, resolved through string resources.
     */
    fun categoryTitle(context: Context, category: String): String {
        val resId = when (category) {
            "tops" -> R.string.size_detail_category_tops
            "bottoms" -> R.string.size_detail_category_bottoms
            "dresses" -> R.string.size_detail_category_dresses
            "shoes" -> R.string.size_detail_category_shoes
            "bags" -> R.string.size_detail_category_bags
            "accessories" -> R.string.size_detail_category_accessories
            "custom" -> R.string.size_detail_category_custom
            else -> R.string.size_detail_category_general
        }
        return context.localizedString(resId)
    }

    /**
     * The key combines the current time in milliseconds with a random number from 0 to 99999, so
     * two definitions made in the same millisecond are unlikely to clash. With existing
     * definitions numbered 0..n-1, order existingCount places the new one last. A name that is
     * blank after trimming is dropped by saveCustomDefinitions.
     */
    fun newCustomDefinition(name: String, existingCount: Int): SizeDetailDefinition {
        val stamp = System.currentTimeMillis()
        return SizeDetailDefinition(
            key = "custom_${stamp}_${(0..99999).random()}",
            category = "custom",
            customName = name.trim(),
            order = existingCount
        )
    }

    /**
     * Builds a built-in definition, turning the vararg group names into a list.
     */
    private fun def(key: String, title: String, category: String, vararg groups: String) =
        SizeDetailDefinition(key = key, title = title, category = category, groups = groups.toList())
}
