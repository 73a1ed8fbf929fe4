/*
 * Builds the list of filter sections for a filter panel, in one of two modes: item overview
 * (isMatch false) or outfit overview (isMatch true). getFilterSections resolves the wardrobe,
 * appends fixed sections, then fills the remaining sections from the metadata, tag and occasion
 * sources. Each dynamic section starts with a "none" option. Every section gets a config key whose
 * scope follows the mode. Each call builds a fresh list, and nothing is kept between calls; in
 * item mode the result can finally be reordered and filtered by the filter-type config manager.
 */
package com.torlenor.wardrobe.data.repository

import android.content.Context
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.constants.enums.ItemStatus
import com.torlenor.wardrobe.data.dao.OccassionDao
import com.torlenor.wardrobe.data.filterconfig.FilterTypeConfigKeys
import com.torlenor.wardrobe.data.filterconfig.FilterTypeConfigScope
import com.torlenor.wardrobe.data.filterconfig.ItemFilterTypeConfigManager
import com.torlenor.wardrobe.data.location.LocationTreeSnapshot
import com.torlenor.wardrobe.data.model.FilterOption
import com.torlenor.wardrobe.data.model.FilterSection
import com.torlenor.wardrobe.data.model.FilterSectionType
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.manager.WardrobeManager
import com.torlenor.wardrobe.utils.Logger
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.abs

/**
 * 筛选仓库 - 生成筛选分区数据
 * 
 * - 提供筛选数据的生成和查询
 * - 不持有状态
 */
@Singleton
class FilterRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val metadataRepository: MetadataRepository,
    private val itemRepository: ItemRepository,
    private val tagRepository: TagRepository,
    private val wardrobeManager: WardrobeManager,
    private val occassionDao: OccassionDao,
    private val itemFilterTypeConfigManager: ItemFilterTypeConfigManager
) {
    
    /**
     * Log tag, used here only when loading occasions fails.
     */
    companion object {
        private const val TAG = "FilterRepository"
    }
    
    /**
     * 获取筛选分区配置
     */
    suspend fun getFilterSections(
        wardrobeID: Long = 0L,
        isMatch: Boolean = false,
        applyItemTypeConfiguration: Boolean = false
    ): List<FilterSection> {
        // Sections are appended in display order, and that order is returned as-is unless the
        // item-type configuration step at the end reorders it. Fixed sections use hard-coded ids
        // (1, 2, 3, 4, 6, 101, 102, 103, 200, 201), while tag and size sections take sequential
        // ids from nextTagSectionId.
        val sections = mutableListOf<FilterSection>()
        // Any non-positive id, including the default 0, falls back to the current wardrobe, so
        // every lookup below uses one concrete wardrobe id.
        val effectiveWardrobeId = if (wardrobeID > 0) wardrobeID else wardrobeManager.getCurrentWardrobeID()
        
        // 季节筛选（按位取值：春1、夏2、秋4、冬8，全部为15）
        run {
            // Each option id carries the season bit value rather than a list index, so a selection
            // can be combined as a bitmask; "all" is 15 = 1|2|4|8. The stableKey strings are
            // independent of the localized label.
            val seasonOptions = listOf(
                Triple("season:all", 15, R.string.i18n_season_all),
                Triple("season:spring", 1, R.string.i18n_season_spring),
                Triple("season:summer", 2, R.string.i18n_season_summer),
                Triple("season:autumn", 4, R.string.i18n_season_autumn),
                Triple("season:winter", 8, R.string.i18n_season_winter)
            ).map { (sourceRef, value, labelRes) ->
                FilterOption(
                    id = value.toLong(),
                    name = context.localizedString(labelRes),
                    stableKey = sourceRef
                )
            }.toMutableList()
            
            // The season section is added in both modes and is always the first entry.
            sections.add(
                FilterSection(
                    id = 1,
                    title = context.localizedString(R.string.i18n_filter_season),
                    type = FilterSectionType.SEASON,
                    options = seasonOptions,
                    configKey = overviewConfigKey(isMatch, FilterSectionType.SEASON)
                )
            )
        }

        // Item status only exists in item mode. Option ids come from ItemStatus.value, and the
        // stable key embeds the same value, so each status option maps one-to-one to a stored
        // status.
        if (!isMatch) {
            // One option per ItemStatus entry, in enum declaration order.
            val statusOptions =
                ItemStatus.entries.map { status ->
                    FilterOption(
                        id = status.value.toLong(),
                        name = context.localizedString(status.displayNameResId),
                        stableKey = "status:${status.value}"
                    )
                }.toMutableList()
            sections.add(
                FilterSection(
                    id = 102,
                    title = context.localizedString(R.string.i18n_filter_status),
                    type = FilterSectionType.STATUS,
                    options = statusOptions,
                    configKey = overviewConfigKey(isMatch, FilterSectionType.STATUS)
                )
            )
        }

        // 适宜温度筛选
        sections.add(
            FilterSection(
                id = 101,
                title = context.localizedString(R.string.i18n_filter_suitable_temperature),
                type = FilterSectionType.SUITABLE_TEMPERATURE,
                options = mutableListOf(),
                supportsTextFilter = true,
                filterHint = context.localizedString(R.string.i18n_filter_suitable_temperature_hint),
                configKey = overviewConfigKey(isMatch, FilterSectionType.SUITABLE_TEMPERATURE)
            )
        )

        // In outfit mode the rating section comes right after temperature; in item mode it is
        // added later, after location (see the ratingSection call below). Both modes use section
        // id 103.
        if (isMatch) {
            sections.add(ratingSection(isMatch = true))
        }

        // 场合筛选（仅穿搭模式）
        if (isMatch) {
            // The "no occasion" option uses id -1, which keeps it apart from the stored occasion
            // ids added after it.
            val occasionOptions = mutableListOf<FilterOption>()
            
            // 添加"无场合"选项
            occasionOptions.add(
                FilterOption(
                    id = -1L,
                    name = context.localizedString(R.string.i18n_filter_no_occasion),
                    stableKey = "occasion:none"
                )
            )
            
            // 加载场合数据
            try {
                // The DAO call is the only lookup here wrapped in try/catch. On any exception the
                // error is logged and the section is still added, holding just the "no occasion"
                // option.
                val occasions = occassionDao.getByWardrobeID(effectiveWardrobeId)
                occasions.forEach { occasion ->
                    occasionOptions.add(
                        FilterOption(
                            id = occasion.id,
                            name = context.localizedSystemName(occasion),
                            stableKey = "occasion:${occasion.id}"
                        )
                    )
                }
            } catch (e: Exception) {
                // No rethrow, so a failed occasion query never aborts building the other sections.
                Logger.e(TAG, "Failed to load occasions", e)
            }
            
            // Occasion section id 6 comes right before the outfit-mode tag ids, which start at 7.
            sections.add(
                FilterSection(
                    id = 6,
                    title = context.localizedString(R.string.i18n_filter_occasion),
                    type = FilterSectionType.OCCASION,
                    options = occasionOptions,
                    configKey = overviewConfigKey(isMatch, FilterSectionType.OCCASION)
                )
            )
        }

        // 颜色筛选（从数据库动态加载）
        if (!isMatch) {
            // The "no color" option has id -1 and an empty value string. Any stored color with a
            // null hex also gets "" as its value, so the two are told apart by id and stableKey,
            // not by value.
            val colorOptions = mutableListOf<FilterOption>()
            
            // 添加"无颜色"选项
            colorOptions.add(
                FilterOption(
                    id = -1L,
                    name = context.localizedString(R.string.i18n_filter_no_color),
                    value = "",  // 空颜色表示"无颜色"
                    stableKey = "color:none"
                )
            )
            
            // 加载真实颜色数据
            when (val colorsResult = metadataRepository.getAvailableColors(effectiveWardrobeId)) {
                is DataResult.Success -> {
                    // Only a Success result adds colors; any other result leaves the section with
                    // just the "no color" option, and no error is logged.
                    colorsResult.data.forEach { color ->
                        colorOptions.add(
                            FilterOption(
                                id = color.id,
                                name = context.localizedSystemName(color),
                                value = color.hex ?: "",
                                stableKey = "color:${color.id}"
                            )
                        )
                    }
                }
                else -> {}
            }
            
            // The color section is added even when no colors loaded, so the user can still pick
            // "no color".
            sections.add(
                FilterSection(
                    id = 2,
                    title = context.localizedString(R.string.i18n_filter_color),
                    type = FilterSectionType.COLOR,
                    options = colorOptions,
                    configKey = overviewConfigKey(isMatch, FilterSectionType.COLOR)
                )
            )
        }

        // 品牌筛选（从数据库动态加载）
        if (!isMatch) {
            // Same pattern as color: the -1 "no brand" option comes first, then one option per
            // brand from a successful result.
            val brandOptions = mutableListOf<FilterOption>()
            
            // 添加"无品牌"选项
            brandOptions.add(
                FilterOption(
                    id = -1L,
                    name = context.localizedString(R.string.i18n_filter_no_brand),
                    stableKey = "brand:none"
                )
            )
            
            // 加载真实品牌数据
            when (val brandsResult = metadataRepository.getAvailableBrands(effectiveWardrobeId)) {
                is DataResult.Success -> {
                    // A non-Success brand result adds nothing and is ignored silently.
                    brandsResult.data.forEach { brand ->
                        brandOptions.add(
                            FilterOption(
                                id = brand.id,
                                name = context.localizedSystemName(brand),
                                stableKey = "brand:${brand.id}"
                            )
                        )
                    }
                }
                else -> {}
            }
            
            // Brand section id 3 is added whether or not any brands loaded.
            sections.add(
                FilterSection(
                    id = 3,
                    title = context.localizedString(R.string.i18n_filter_brand),
                    type = FilterSectionType.BRAND,
                    options = brandOptions,
                    configKey = overviewConfigKey(isMatch, FilterSectionType.BRAND)
                )
            )
        }

        // 位置筛选（从数据库动态加载层级结构）
        if (!isMatch) {
            // The location options are a flat list. Hierarchy is shown only through the joined
            // path in each option's name.
            val locationOptions = mutableListOf<FilterOption>()
            
            // 添加"无位置"选项
            locationOptions.add(
                FilterOption(
                    id = -1L,
                    name = context.localizedString(R.string.i18n_filter_no_location),
                    stableKey = "location:none"
                )
            )
            
            // 加载真实位置数据（带层级）
            when (val locationsResult = metadataRepository.getAvailableLocations(effectiveWardrobeId)) {
                is DataResult.Success -> {
                    // The snapshot is built once from the full location list, so each pathTo
                    // lookup below resolves against the same data.
                    val snapshot = LocationTreeSnapshot(locationsResult.data, effectiveWardrobeId)
                    // One option per location, named by its path. For example, a path of two
                    // locations named A and B becomes "A / B", joined in the order pathTo returns
                    // them.
                    locationsResult.data.forEach { location ->
                        val names = snapshot.pathTo(location.id)
                        // A location whose path comes back empty is skipped, so it has no option
                        // even though it was in the result.
                        if (names.isNotEmpty()) {
                            // The option id is the location's own id, so a selection refers to
                            // that node, not to its ancestors.
                            locationOptions.add(
                                FilterOption(
                                    id = location.id,
                                    name = names.joinToString(" / ") { context.localizedSystemName(it) },
                                    stableKey = "location:${location.id}"
                                )
                            )
                        }
                    }
                }
                else -> {}
            }
            
            // Location section id 4 sits just below the item-mode tag ids, which start at 5.
            sections.add(
                FilterSection(
                    id = 4,
                    title = context.localizedString(R.string.i18n_filter_location),
                    type = FilterSectionType.LOCATION,
                    options = locationOptions,
                    configKey = overviewConfigKey(isMatch, FilterSectionType.LOCATION)
                )
            )
            
            // In item mode rating follows location; scope comes from isMatch=false, so the key is
            // ITEM_OVERVIEW.
            sections.add(ratingSection(isMatch = false))
        }

        // Tag and size sections share one counter that starts after the last fixed low id of the
        // mode: 7 after occasion (6) in outfit mode, 5 after location (4) in item mode. For
        // example, item mode with two tag types and one size type gives ids 5, 6 and 7.
        var nextTagSectionId = if (isMatch) 7 else 5

        // 标签筛选：穿搭模式使用类型2的标签类型，衣柜使用类型0
        val commonTagTypes =
            when (val commonTagTypesResult = tagRepository.getTagTypesByType(effectiveWardrobeId, if (isMatch) 2 else 0)) {
                is DataResult.Success -> commonTagTypesResult.data.map { it }
                else -> emptyList()
            }

        // Tag types are looked up by type code 2 in outfit mode and 0 in item mode. A failed
        // tag-type lookup yields no tag sections at all.
        commonTagTypes.forEach { tagType ->
            val tagsResult = tagRepository.getTagsByTypeId(tagType.id, effectiveWardrobeId)
            // A tag type whose tags fail to load or are empty gets no section and does not use up
            // a section id.
            if (tagsResult is DataResult.Success && tagsResult.data.isNotEmpty()) {
                val tagOptions = mutableListOf<FilterOption>()
                // The "no tag" id is derived from the type id and is never positive. For small
                // positive Long ids hashCode equals the value, so type 12 gives -12; the option
                // stays apart from the positive tag ids and differs per tag type.
                val tagTypeId = tagType.id
                // "无标签"选项使用由标签类型ID派生的负数ID
                val noTagTagId = -abs(tagTypeId.hashCode().toLong())
                
                // The "no tag" value is "<typeId>-" with an empty tag part, while real tags use
                // "<typeId>-<tagId>", for example "12-34". parentTypeId ties each option back to
                // its type.
                tagOptions.add(
                    FilterOption(
                        id = noTagTagId,
                        name = context.localizedString(R.string.i18n_filter_no_tag),
                        value = "${tagTypeId}-",
                        parentTypeId = tagTypeId,
                        stableKey = "tag:${tagTypeId}:none"
                    )
                )
                
                // Tags keep the order in which getTagsByTypeId returns them, after the "no tag"
                // option.
                tagsResult.data.forEach { tag ->
                    tagOptions.add(
                        FilterOption(
                            id = tag.id,
                            name = context.localizedSystemName(tag),
                            value = "${tagTypeId}-${tag.id}",
                            parentTypeId = tagTypeId,
                            stableKey = "tag:${tagTypeId}:${tag.id}"
                        )
                    )
                }
                
                // Post-increment gives this section the current counter value and moves the
                // counter on for the next tag or size section. A blank tag-type name is replaced
                // by the "unnamed" string before it is formatted into the title.
                sections.add(
                    FilterSection(
                        id = nextTagSectionId++,
                        title = context.localizedString(
                            R.string.i18n_filter_tag_title,
                            context.localizedSystemName(tagType).ifBlank { context.localizedString(R.string.i18n_unnamed) }
                        ),
                        type = FilterSectionType.TAG,
                        options = tagOptions,
                        groupId = tagType.id,
                        configKey = overviewTagConfigKey(isMatch, tagType.id)
                    )
                )
            }
        }

        // 分类尺寸筛选（仅衣柜）
        if (!isMatch) {
            // Type code 1 selects the tag types that become size sections. These are built only in
            // item mode, after all the common tag sections.
            val categoryTagTypes =
                when (val categoryTagTypesResult = tagRepository.getTagTypesByType(effectiveWardrobeId, 1)) {
                    is DataResult.Success -> categoryTagTypesResult.data.map { it }
                    else -> emptyList()
                }

            // The same skip rule as tags applies: no tags or a failed load means no size section
            // and no id used.
            categoryTagTypes.forEach { tagType ->
                val tagsResult = tagRepository.getTagsByTypeId(tagType.id, effectiveWardrobeId)
                if (tagsResult is DataResult.Success && tagsResult.data.isNotEmpty()) {
                    val sizeOptions = mutableListOf<FilterOption>()
                    val tagTypeId = tagType.id
                    // Uses the same negative-id derivation as the "no tag" option, so the "no
                    // size" id for a type matches what that type would get as a tag type.
                    val noSizeTagId = -abs(tagTypeId.hashCode().toLong())

                    // The value "<typeId>-" again marks an empty selection within the type. Stable
                    // keys use the "size:" prefix so they stay apart from tag keys for the same
                    // type.
                    sizeOptions.add(
                        FilterOption(
                            id = noSizeTagId,
                            name = context.localizedString(R.string.i18n_filter_no_size),
                            value = "${tagTypeId}-",
                            parentTypeId = tagTypeId,
                            stableKey = "size:${tagTypeId}:none"
                        )
                    )

                    // Each size tag becomes an option whose value pairs its type id and tag id.
                    tagsResult.data.forEach { tag ->
                        sizeOptions.add(
                            FilterOption(
                                id = tag.id,
                                name = context.localizedSystemName(tag),
                                value = "${tagTypeId}-${tag.id}",
                                parentTypeId = tagTypeId,
                                stableKey = "size:${tagTypeId}:${tag.id}"
                            )
                        )
                    }

                    // The config key is built directly in ITEM_OVERVIEW scope instead of through
                    // overviewConfigKey, which is consistent with size sections existing only in
                    // item mode.
                    sections.add(
                        FilterSection(
                            id = nextTagSectionId++,
                            title = context.localizedString(
                                R.string.i18n_filter_size_title,
                                context.localizedSystemName(tagType).ifBlank { context.localizedString(R.string.i18n_unnamed) }
                            ),
                            type = FilterSectionType.SIZE,
                            options = sizeOptions,
                            groupId = tagType.id,
                            configKey = FilterTypeConfigKeys.size(
                                FilterTypeConfigScope.ITEM_OVERVIEW,
                                tagType.id
                            )
                        )
                    )
                }
            }
        }

        // 价格区间（仅衣柜）
        if (!isMatch) {
            // Price range has no options; supportsTextFilter with a hint means the user types the
            // range. Ids 200 and 201 are set well above the counted tag ids.
            sections.add(
                FilterSection(
                    id = 200,
                    title = context.localizedString(R.string.i18n_filter_price_range),
                    type = FilterSectionType.PRICE_RANGE,
                    options = mutableListOf(),
                    supportsTextFilter = true,
                    filterHint = context.localizedString(R.string.i18n_filter_price_range_hint),
                    configKey = overviewConfigKey(isMatch, FilterSectionType.PRICE_RANGE)
                )
            )

            // 购买时间区间（仅衣柜）
            sections.add(
                FilterSection(
                    id = 201,
                    title = context.localizedString(R.string.i18n_filter_purchase_date),
                    type = FilterSectionType.DATE_RANGE,
                    options = mutableListOf(),
                    supportsTextFilter = true,
                    filterHint = context.localizedString(R.string.i18n_filter_date_range_hint),
                    configKey = overviewConfigKey(isMatch, FilterSectionType.DATE_RANGE)
                )
            )
        }

        // Outfit mode, or item mode without the flag, returns sections in build order. Otherwise
        // the config manager decides the order and visibility in ITEM_OVERVIEW scope, using the
        // config key on each section.
        return if (isMatch || !applyItemTypeConfiguration) {
            sections
        } else {
            // The sections passed here already carry keys in ITEM_OVERVIEW scope, the same scope
            // this call is given.
            itemFilterTypeConfigManager.orderedVisibleSections(
                scope = FilterTypeConfigScope.ITEM_OVERVIEW,
                sections = sections
            )
        }
    }
    
    /**
     * 获取指定分区的已选选项ID集合
     */
    fun getSelectedOptionsForSection(
        sectionType: String,
        selectedFilterOptions: Map<String, List<Long>> = emptyMap()
    ): Set<Long> {
        // Looks up ids by section-type key and turns them into a set, so duplicate ids collapse. A
        // missing key or an empty default map gives an empty set.
        return selectedFilterOptions[sectionType]?.toSet() ?: emptySet()
    }

    /**
     * Six options in fixed order. The id equals the star count, so 0 means "no rating" and 1 to 5
     * mean stars.
     */
    private fun ratingSection(isMatch: Boolean): FilterSection {
        // The section id is 103 in both modes; only the config key scope depends on isMatch.
        return FilterSection(
            id = 103,
            title = context.localizedString(R.string.i18n_filter_rating),
            type = FilterSectionType.RATING,
            options = listOf(
                Triple(0L, R.string.i18n_filter_no_rating, "rating:none"),
                Triple(1L, R.string.i18n_filter_rating_one_star, "rating:1"),
                Triple(2L, R.string.i18n_filter_rating_two_star, "rating:2"),
                Triple(3L, R.string.i18n_filter_rating_three_star, "rating:3"),
                Triple(4L, R.string.i18n_filter_rating_four_star, "rating:4"),
                Triple(5L, R.string.i18n_filter_rating_five_star, "rating:5")
            ).map { (id, labelRes, sourceRef) ->
                FilterOption(
                    id = id,
                    name = context.localizedString(labelRes),
                    stableKey = sourceRef
                )
            }.toMutableList(),
            configKey = overviewConfigKey(isMatch, FilterSectionType.RATING)
        )
    }

    /**
     * Config keys for fixed-type sections. The scope follows the mode, so the same section type
     * gets separate keys in outfit and item overviews.
     */
    private fun overviewConfigKey(
        isMatch: Boolean,
        type: FilterSectionType
    ): String {
        // Outfit mode maps to MATCH_OVERVIEW and item mode to ITEM_OVERVIEW. overviewTagConfigKey
        // below uses the same choice.
        val scope = if (isMatch) FilterTypeConfigScope.MATCH_OVERVIEW else FilterTypeConfigScope.ITEM_OVERVIEW
        return FilterTypeConfigKeys.fixed(scope, type)
    }

    /**
     * Config keys for tag sections, keyed by tag type id within the mode's scope, so each tag type
     * has its own config entry.
     */
    private fun overviewTagConfigKey(
        isMatch: Boolean,
        tagTypeId: Long
    ): String {
        val scope = if (isMatch) FilterTypeConfigScope.MATCH_OVERVIEW else FilterTypeConfigScope.ITEM_OVERVIEW
        return FilterTypeConfigKeys.tag(scope, tagTypeId)
    }
}
