/*
 * Keeps one wardrobe's active matches in memory and publishes a filtered, sorted and
 * display-enriched copy of them for the overview screen. loadAllItems fills the unfiltered cache
 * from the repository. Every change to filters, sort type, display mode or manual order then goes
 * through applySortingAndFiltering, which filters, sorts and enriches the cache and posts the
 * result to items. Filter choices exist at two levels: a UI map of selected option ids per
 * section, and a FilterCriteria that is built from that map only when applySelectedFilters runs.
 * Sort type and display mode are read from and written back to preferences.
 */
package com.torlenor.wardrobe.ui.matchoverview

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.constants.enums.SortType
import com.torlenor.wardrobe.data.dao.OccassionDao
import com.torlenor.wardrobe.data.filterconfig.FilterTypeConfigScope
import com.torlenor.wardrobe.data.filterconfig.ItemFilterTypeConfigManager
import com.torlenor.wardrobe.data.model.FilterCriteria
import com.torlenor.wardrobe.data.model.FilterSection
import com.torlenor.wardrobe.data.model.FilterSectionType
import com.torlenor.wardrobe.data.model.MatchItemModel
import com.torlenor.wardrobe.data.prefs.PreferenceManager
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.FilterRepository
import com.torlenor.wardrobe.data.repository.MatchItemRepository
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.manager.RefreshEventManager
import com.torlenor.wardrobe.manager.WardrobeManager
import com.torlenor.wardrobe.utils.Logger
import com.torlenor.wardrobe.utils.RatingUtils
import com.torlenor.wardrobe.utils.SeasonFilterHelper
import com.torlenor.wardrobe.utils.SuitableTemperatureHelper
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import javax.inject.Inject
import com.torlenor.wardrobe.ui.matchoverview.moveMatchesToOccasions as moveMatchesToOccasionsAndReport
import com.torlenor.wardrobe.ui.matchoverview.moveMatchesToTrash as moveMatchesToTrashAndReport

@HiltViewModel
class MatchOverviewViewModel @Inject constructor(
    @param:ApplicationContext internal val context: Context,
    internal val matchItemRepository: MatchItemRepository,
    private val filterRepository: FilterRepository,
    private val wardrobeManager: WardrobeManager,
    private val preferenceManager: PreferenceManager,
    internal val occassionDao: OccassionDao,
    internal val refreshEventManager: RefreshEventManager,
    private val filterTypeConfigManager: ItemFilterTypeConfigManager
) : ViewModel() {

    // 数据状态
    private val _items = MutableLiveData<List<MatchItemModel>>()
    val items: LiveData<List<MatchItemModel>> = _items

    /**
     * Unfiltered cache of the current wardrobe's active matches. Every filter and sort pass starts
     * from this list, and items only ever holds a derived copy of it.
     */
    private var _originalItems = listOf<MatchItemModel>()

    /**
     * Only the most recent sort and filter coroutine may write items. Each new pass cancels the
     * one before it.
     */
    private var sortJob: Job? = null

    // 筛选条件
    private val _currentFilterCriteria = MutableLiveData<FilterCriteria>()
    val currentFilterCriteria: LiveData<FilterCriteria> = _currentFilterCriteria

    // 加载状态
    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading

    private val _errorMessage = MutableLiveData<String>()
    val errorMessage: LiveData<String> = _errorMessage

    // 排序类型
    private val _currentSortType = MutableLiveData<SortType>()
    val currentSortType: LiveData<SortType> = _currentSortType

    // 显示模式
    private val _displayConfig = MutableLiveData<MatchOverviewDisplayConfig>()
    val displayConfig: LiveData<MatchOverviewDisplayConfig> = _displayConfig

    // ==================== 筛选相关状态 ====================

    private val _selectedFilterOptions = MutableLiveData<MutableMap<String, MutableSet<Long>>>()
    val selectedFilterOptions: LiveData<MutableMap<String, MutableSet<Long>>> = _selectedFilterOptions

    private val _showFilterDialog = MutableLiveData<Boolean>()
    val showFilterDialog: LiveData<Boolean> = _showFilterDialog

    /**
     * No data is loaded here, so the screen must call loadAllItems. The sort type and display
     * config are set first so the first filter pass has them.
     */
    init {
        _currentSortType.value = readHomeMatchSortType()
        _displayConfig.value = MatchOverviewDisplayConfig(
            mode = MatchOverviewDisplayMode.fromPreference(preferenceManager.matchOverviewDisplayMode),
            fixedProperty = MatchOverviewFixedProperty.fromPreference(preferenceManager.matchOverviewFixedProperty)
        )
        initializeFilterCriteria()
    }

    /**
     * Builds the starting criteria and the dialog selection from the saved season mask so both
     * agree. For example, a saved mask of 5 gives criteria mask 5 and SEASON options {1, 4}. A
     * saved 15 becomes 0, which means no season option is selected.
     */
    private fun initializeFilterCriteria() {
        // 15 = all four season bits, treated as no season filter
        val seasonBitMask = preferenceManager.wardrobeSeasonFilter
            .let { if (it == 15) 0 else it }
        _currentFilterCriteria.value = FilterCriteria(seasonBitMask = seasonBitMask)

        val options = mutableMapOf<String, MutableSet<Long>>()
        if (seasonBitMask != 0) {
            options["SEASON"] = listOf(1L, 2L, 4L, 8L)
                .filterTo(mutableSetOf()) { seasonBitMask.toLong() and it != 0L }
        }
        _selectedFilterOptions.value = options
    }

    /**
     * Preselects one occasion in both the dialog map and the criteria. If nothing is loaded yet,
     * the next loadAllItems applies it. An id of 0 changes nothing.
     */
    fun initializeWithOccasion(occasionId: Long) {
        if (occasionId == 0L) {
            return
        }

        val occasionToUse = if (occasionId == 0L) -1L else occasionId

        val currentSelectedOptions = _selectedFilterOptions.value ?: mutableMapOf()
        currentSelectedOptions["OCCASION"] = mutableSetOf(occasionToUse)
        _selectedFilterOptions.value = currentSelectedOptions

        // The criteria object is changed in place and then assigned again, so that LiveData
        // observers are notified.
        val currentCriteria = _currentFilterCriteria.value ?: FilterCriteria()
        currentCriteria.selectedOccasionIds = setOf(occasionToUse)
        _currentFilterCriteria.value = currentCriteria

        if (_originalItems.isNotEmpty()) {
            applySortingAndFiltering()
        }
    }

    /**
     * Every criteria set from outside passes through the sanitizer, so filters that only apply to
     * items never reach the match list.
     */
    fun updateFilterCriteria(criteria: FilterCriteria) {
        _currentFilterCriteria.value = sanitizeMatchFilterCriteria(criteria)
        applySortingAndFiltering()
    }

    fun clearAllFilters() {
        _currentFilterCriteria.value = FilterCriteria()
        applySortingAndFiltering()
    }

    fun getCurrentFilterCriteria(): FilterCriteria {
        return _currentFilterCriteria.value?.let { sanitizeMatchFilterCriteria(it) } ?: FilterCriteria()
    }

    /**
     * Clears the colour, status, brand, location, size, price and date criteria, because the match
     * filter ignores them. Ratings are normalized through RatingUtils, and season, occasion, tag
     * and temperature are kept as given.
     */
    private fun sanitizeMatchFilterCriteria(sourceCriteria: FilterCriteria): FilterCriteria {
        return sourceCriteria.copy(
            selectedColorIds = emptySet(),
            selectedStatuses = emptySet(),
            selectedBrandIds = emptySet(),
            selectedLocationIds = emptySet(),
            selectedSizesByType = emptyMap(),
            priceRange = Pair(0f, 0f),
            dateRange = Pair(0L, 0L),
            selectedRatings = RatingUtils.normalizeFilterValues(sourceCriteria.selectedRatings)
        )
    }

    /**
     * Clears the error text and raises isLoading, then resolves the current wardrobe and loads its
     * active matches. Any failure only sets a localized error message. The finally block lowers
     * isLoading on every path, including thrown exceptions.
     */
    fun loadAllItems() {
        viewModelScope.launch {
            try {
                _isLoading.value = true
                _errorMessage.value = ""

                val wardrobeResult = wardrobeManager.getCurrentWardrobe()
                when (wardrobeResult) {
                    is DataResult.Success -> {
                        val wardrobe = wardrobeResult.data
                        if (wardrobe == null) {
                            _errorMessage.value = context.localizedString(R.string.leftovers_no_wardrobe_create_first)
                            _originalItems = emptyList()
                        } else {
                            val result = matchItemRepository.getActiveByWardrobeID(wardrobe.ID)
                            when (result) {
                                is DataResult.Success -> {
                                    // A successful load replaces the cache and triggers a new
                                    // filter and sort pass.
                                    _originalItems = result.data
                                    applySortingAndFiltering()
                                }

                                is DataResult.Error -> {
                                    _errorMessage.value = context.localizedString(R.string.leftovers_load_matches_failed)
                                }
                                else -> Unit
                            }
                        }
                    }

                    is DataResult.Error -> {
                        _errorMessage.value = context.localizedString(R.string.leftovers_get_current_wardrobe_failed)
                    }
                    else -> Unit
                }
            } catch (e: Exception) {
                _errorMessage.value = context.localizedString(R.string.leftovers_load_matches_failed)
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * Shows the dragged order at once, then renumbers globalOrder from 0. For example, [C, A, B]
     * becomes C=0, A=1, B=2. The cache is updated by ID so a later manual-sort pass keeps this
     * order. If saving to the repository fails, the error is only logged and the in-memory order
     * stays.
     */
    fun onItemsReordered(reorderedItems: List<MatchItemModel>) {
        if (reorderedItems.isEmpty()) return
        _items.value = reorderedItems

        val updatedItems = reorderedItems.mapIndexed { index, item ->
            item.copy(globalOrder = index.toLong())
        }
        val orderById = updatedItems.associate { it.ID to it.globalOrder }
        _originalItems = _originalItems.map { item ->
            orderById[item.ID]?.let { item.copy(globalOrder = it) } ?: item
        }

        viewModelScope.launch {
            try {
                matchItemRepository.updateMatchesGlobalOrder(updatedItems)
            } catch (e: Exception) {
                Logger.e("MatchOverviewViewModel", "Failed to update match order", e)
            }
        }
    }

    /**
     * Passing the current type again does nothing. A new type is stored as its enum ordinal, which
     * readHomeMatchSortType reads back.
     */
    fun setSortType(sortType: SortType) {
        if (_currentSortType.value != sortType) {
            _currentSortType.value = sortType
            preferenceManager.homeMatchSortType = sortType.ordinal
            applySortingAndFiltering()
        }
    }

    /**
     * Manual order depends on globalOrder values stored in the repository, so with manual sort and
     * a loaded cache it reloads everything instead of re-sorting the cached list. Any other new
     * type only triggers a re-sort.
     */
    fun refreshSortTypeFromPreferences() {
        val latestSortType = readHomeMatchSortType()
        val currentSortType = _currentSortType.value
        if (currentSortType == latestSortType) {
            if (latestSortType == SortType.MANUAL_SORT && _originalItems.isNotEmpty()) {
                loadAllItems()
            }
            return
        }

        _currentSortType.value = latestSortType
        if (latestSortType == SortType.MANUAL_SORT && _originalItems.isNotEmpty()) {
            loadAllItems()
        } else {
            applySortingAndFiltering()
        }
    }

    /**
     * An unchanged config returns early, which avoids preference writes and an extra pass.
     * Otherwise both parts are saved before the list is rebuilt.
     */
    fun updateDisplayConfig(mode: MatchOverviewDisplayMode, fixedProperty: MatchOverviewFixedProperty) {
        val nextConfig = MatchOverviewDisplayConfig(mode, fixedProperty)
        if (_displayConfig.value == nextConfig) return

        preferenceManager.matchOverviewDisplayMode = mode.prefValue
        preferenceManager.matchOverviewFixedProperty = fixedProperty.prefValue
        _displayConfig.value = nextConfig
        applySortingAndFiltering()
    }

    /**
     * The order is fixed: filter first, so sorting and repository lookups only handle surviving
     * matches, then sort, then enrich for display. The cache is read when the coroutine runs, not
     * when it is scheduled.
     */
    private fun applySortingAndFiltering() {
        sortJob?.cancel()
        sortJob = viewModelScope.launch {
            val filteredItems = applyFilterCriteria(_originalItems)
            val sortType = _currentSortType.value ?: SortType.RECENT_ADDED
            val sortedItems = sortItems(filteredItems, sortType)
            val displayItems = enrichMatchesForDisplay(sortedItems)
            _items.value = displayItems
        }
    }

    /**
     * An ordinal outside the enum range, such as -1 or one past the last constant, falls back to
     * RECENT_ADDED.
     */
    private fun readHomeMatchSortType(): SortType {
        val values = SortType.values()
        val prefValue = preferenceManager.homeMatchSortType
        return if (prefValue in values.indices) {
            values[prefValue]
        } else {
            SortType.RECENT_ADDED
        }
    }

    /**
     * RECENT_ADDED assumes that a higher ID means a more recently added match. The wear-based
     * types fetch their values from the repository, and the season types order by getSeasonOrder.
     */
    private suspend fun sortItems(items: List<MatchItemModel>, sortType: SortType): List<MatchItemModel> {
        return when (sortType) {
            SortType.RECENT_ADDED -> items.sortedByDescending { it.ID }
            SortType.MANUAL_SORT -> items.sortedBy { it.globalOrder }
            SortType.WEAR_COUNT_DESC -> loadItemsWithWearCount(items)
            SortType.WEAR_COUNT_ASC -> loadItemsWithWearCount(items, true)
            SortType.MATCH_COUNT_DESC -> items.sortedByDescending { it.count }
            SortType.MATCH_COUNT_ASC -> items.sortedBy { it.count }
            SortType.WEAR_DATE_DESC -> loadItemsWithRecentDate(items)
            SortType.WEAR_DATE_ASC -> loadItemsWithRecentDate(items, true)
            SortType.WINTER_TO_SUMMER -> items.sortedWith { a, b ->
                getSeasonOrder(a.season_int).compareTo(getSeasonOrder(b.season_int))
            }

            SortType.SUMMER_TO_WINTER -> items.sortedWith { a, b ->
                getSeasonOrder(b.season_int).compareTo(getSeasonOrder(a.season_int))
            }

            SortType.RATING_DESC -> items.sortedWith(RatingUtils.matchComparator(descending = true))
            SortType.RATING_ASC -> items.sortedWith(RatingUtils.matchComparator(descending = false))
            else -> items.sortedByDescending { it.ID }
        }
    }

    /**
     * The result follows the repository's list and keeps only entries whose ID is among the given
     * matches. wearCount is written onto those same objects before sorting. If the wardrobe or
     * repository call fails, the input is returned unsorted.
     */
    private suspend fun loadItemsWithWearCount(items: List<MatchItemModel>, ascending: Boolean = false): List<MatchItemModel> {
        val wardrobeResult = wardrobeManager.getCurrentWardrobe()
        if (wardrobeResult !is DataResult.Success) return items
        val wardrobe = wardrobeResult.data ?: return items

        val result = matchItemRepository.getMatchesWithWearCount(wardrobe.ID)
        if (result is DataResult.Success) {
            val itemsWithWearCount = result.data
            val itemMap = items.associateBy { it.ID }
            val mergedItems = itemsWithWearCount.mapNotNull { wearCountItem ->
                itemMap[wearCountItem.ID]?.apply {
                    wearCount = wearCountItem.wearCount
                }
            }
            return if (ascending) {
                mergedItems.sortedBy { it.wearCount }
            } else {
                mergedItems.sortedByDescending { it.wearCount }
            }
        }
        return items
    }

    /**
     * Chooses one property to show. DYNAMIC derives it from the sort type, FIXED uses the saved
     * property, and NONE or a null property return the list as is. Copies are made, so the later
     * enrich steps change the copies and not the cached objects.
     */
    private suspend fun enrichMatchesForDisplay(items: List<MatchItemModel>): List<MatchItemModel> {
        val config = _displayConfig.value ?: return items
        val dynamicProperty: MatchOverviewFixedProperty? = when (config.mode) {
            MatchOverviewDisplayMode.NONE -> return items
            MatchOverviewDisplayMode.DYNAMIC -> {
                val sortType = _currentSortType.value ?: SortType.RECENT_ADDED
                resolveDynamicMatchDisplayProperty(sortType)
            }

            MatchOverviewDisplayMode.FIXED -> config.fixedProperty
        }
        val propertyToShow = dynamicProperty ?: return items

        val enrichedItems = items.map { item ->
            item.copy().apply {
                // relatedItemCount counts distinct parsable ids, so "4, 4,x,5" gives 2.
                relatedItemCount = parseLongIds(relatedItemIDs).size
                // Values set during sorting, such as wearCount, are copied onto the new instance
                // explicitly.
                wearCount = item.wearCount
                totalPrice = item.totalPrice
                recent = item.recent
                count = item.count
            }
        }

        // Only price, wear count and recent wear need a repository lookup. Item count, temperature
        // and rating are already on the model.
        return when (propertyToShow) {
            MatchOverviewFixedProperty.TOTAL_PRICE -> enrichMatchesWithTotalPrice(enrichedItems)
            MatchOverviewFixedProperty.WEAR_COUNT -> enrichMatchesWithWearCount(enrichedItems)
            MatchOverviewFixedProperty.RECENT_WEAR -> enrichMatchesWithRecentWear(enrichedItems)
            MatchOverviewFixedProperty.ITEM_COUNT,
            MatchOverviewFixedProperty.SUITABLE_TEMPERATURE,
            MatchOverviewFixedProperty.RATING -> enrichedItems
        }
    }

    /**
     * A match missing from the price map gets 0f. A failed call leaves every total as it was.
     */
    private suspend fun enrichMatchesWithTotalPrice(items: List<MatchItemModel>): List<MatchItemModel> {
        when (val result = matchItemRepository.calculateTotalPrices(items)) {
            is DataResult.Success -> {
                val totalPrices = result.data
                items.forEach { item ->
                    item.totalPrice = totalPrices[item.ID] ?: 0f
                }
            }

            else -> Unit
        }
        return items
    }

    /**
     * A match missing from the repository result gets 0. A failed wardrobe or repository call
     * leaves the values unchanged.
     */
    private suspend fun enrichMatchesWithWearCount(items: List<MatchItemModel>): List<MatchItemModel> {
        val wardrobeResult = wardrobeManager.getCurrentWardrobe()
        if (wardrobeResult !is DataResult.Success) return items
        val wardrobe = wardrobeResult.data ?: return items

        when (val result = matchItemRepository.getMatchesWithWearCount(wardrobe.ID)) {
            is DataResult.Success -> {
                val wearCountMap = result.data.associate { it.ID to it.wearCount }
                items.forEach { item ->
                    item.wearCount = wearCountMap[item.ID] ?: 0
                }
            }

            else -> Unit
        }
        return items
    }

    /**
     * A match missing from the repository result gets a null recent date.
     */
    private suspend fun enrichMatchesWithRecentWear(items: List<MatchItemModel>): List<MatchItemModel> {
        val wardrobeResult = wardrobeManager.getCurrentWardrobe()
        if (wardrobeResult !is DataResult.Success) return items
        val wardrobe = wardrobeResult.data ?: return items

        when (val result = matchItemRepository.getMatchesWithRecentUseDate(wardrobe.ID)) {
            is DataResult.Success -> {
                val recentDateMap = result.data.associate { it.ID to it.recent }
                items.forEach { item ->
                    item.recent = recentDateMap[item.ID]
                }
            }

            else -> Unit
        }
        return items
    }

    /**
     * Writes each repository date onto the matching object. It then combines matches that have a
     * date with those the repository did not return and sorts the combined list by recent.
     * Descending puts dated matches first in the concatenation, and ascending puts undated ones
     * first.
     */
    private suspend fun loadItemsWithRecentDate(items: List<MatchItemModel>, ascending: Boolean = false): List<MatchItemModel> {
        val wardrobeResult = wardrobeManager.getCurrentWardrobe()
        if (wardrobeResult !is DataResult.Success) return items
        val wardrobe = wardrobeResult.data ?: return items

        when (val result = matchItemRepository.getMatchesWithRecentUseDate(wardrobe.ID)) {
            is DataResult.Success -> {
                val itemsWithRecentDate = result.data
                val itemMap = items.associateBy { it.ID }

                val itemsWithDate = itemsWithRecentDate.mapNotNull { recentDateItem ->
                    itemMap[recentDateItem.ID]?.apply {
                        recent = recentDateItem.recent
                    }
                }

                val itemsWithoutDate = items.filter { !itemMap.containsKey(it.ID) || !itemsWithRecentDate.any { recentItem -> recentItem.ID == it.ID } }
                return if (ascending) {
                    (itemsWithoutDate + itemsWithDate).sortedBy { it.recent }
                } else {
                    (itemsWithDate + itemsWithoutDate).sortedByDescending { it.recent }
                }
            }

            else -> Unit
        }
        return items
    }

    /**
     * All five checks must pass for a match to stay. When the sanitized criteria hold no filter at
     * all, the list is returned without iterating.
     */
    private fun applyFilterCriteria(items: List<MatchItemModel>): List<MatchItemModel> {
        val criteria = _currentFilterCriteria.value?.let { sanitizeMatchFilterCriteria(it) } ?: FilterCriteria()
        if (!criteria.hasAnyFilter()) {
            return items
        }

        return items.filter { item ->
            matchesSeason(item, criteria.seasonBitMask) &&
                matchesOccasions(item, criteria.selectedOccasionIds) &&
                matchesTags(item, criteria.selectedTagsByType) &&
                matchesSuitableTemperature(item, criteria.suitableTempRange) &&
                matchesRating(item.rating, criteria.selectedRatings)
        }
    }

    /**
     * 0 means no season filter. 15, which occurs when the dialog selects all four bits, only
     * requires the match to have any season bit set. For example, season_int 0 fails and 2 passes.
     */
    private fun matchesSeason(item: MatchItemModel, seasonMask: Int): Boolean {
        if (seasonMask == 0) return true
        if (seasonMask == 15) {
            return item.season_int > 0
        }
        return SeasonFilterHelper.matchesSeason(item.season_int, seasonMask)
    }

    /**
     * With {-1} alone, only matches with no occasion pass. With {-1, 3}, a match with no occasion
     * passes, "2, 3" passes and "2" fails. Without -1, the match needs at least one listed
     * occasion.
     */
    private fun matchesOccasions(item: MatchItemModel, selectedOccasionIds: Set<Long>): Boolean {
        if (selectedOccasionIds.isEmpty()) return true

        // -1 selects matches without any occasion
        val selectUnused = selectedOccasionIds.contains(-1L)
        val itemOccasions = item.occassionIDs.isNullOrEmpty()

        if (selectedOccasionIds.size == 1 && selectUnused) {
            return itemOccasions
        }
        if (selectUnused && itemOccasions) {
            return true
        }

        val otherSelectedOccasions = selectedOccasionIds - (-1L)
        val itemOccassionIds = item.occassionIDs?.split(",")?.mapNotNull { it.trim().toLongOrNull() } ?: emptyList()

        return itemOccassionIds.isNotEmpty() && itemOccassionIds.any { it in otherSelectedOccasions }
    }

    /**
     * Every selected tag type must be satisfied. For a type with {-1, 5}: item tags {5} pass, {}
     * pass, {7} fail. With only {-1}, the item must have no tag of that type. With only {5, 6}, it
     * needs 5 or 6.
     */
    private fun matchesTags(item: MatchItemModel, selectedTagsByType: Map<Long, Set<Long>>): Boolean {
        if (selectedTagsByType.isEmpty()) return true

        val itemTagsByType = parseTagString(item.tags)
        if (selectedTagsByType.isEmpty()) return true

        for ((typeId, selectedTagIds) in selectedTagsByType) {
            val itemTagIds = itemTagsByType[typeId] ?: emptySet()

            // Negative ids stand for "no tag of this type"
            val excludedTags = selectedTagIds.filter { it < 0 }
            val includedTags = selectedTagIds.filter { it > 0 }.toSet()

            val hasExclusion = excludedTags.isEmpty() || itemTagIds.isEmpty()
            val hasInclusion = when {
                includedTags.isEmpty() && excludedTags.isNotEmpty() -> itemTagIds.isEmpty()
                excludedTags.isEmpty() -> selectedTagIds.any { itemTagIds.contains(it) }
                else -> hasExclusion || (includedTags.any { it in itemTagIds })
            }

            if (!hasInclusion) {
                return false
            }
        }
        return true
    }

    /**
     * A null range disables the check. Otherwise SuitableTemperatureHelper decides whether the
     * match's enabled range overlaps the filter range.
     */
    private fun matchesSuitableTemperature(item: MatchItemModel, suitableTempRange: Pair<Int, Int>?): Boolean {
        if (suitableTempRange == null) return true
        return SuitableTemperatureHelper.intersects(
            targetEnabled = item.suitableTempEnabled,
            targetMin = item.suitableTempMin,
            targetMax = item.suitableTempMax,
            filterMin = suitableTempRange.first,
            filterMax = suitableTempRange.second
        )
    }

    private fun matchesRating(itemRating: Int, selectedRatings: Set<Int>): Boolean {
        return RatingUtils.matchesFilter(itemRating, selectedRatings)
    }

    /**
     * Parses "type-tag" pairs into tag sets grouped by type. For example, "3-7, 3-9,4-2" gives {3:
     * {7, 9}, 4: {2}}. Pairs that do not split into exactly two numeric parts, such as "3-x" or
     * "3", are skipped.
     */
    private fun parseTagString(tagString: String?): Map<Long, Set<Long>> {
        if (tagString.isNullOrEmpty()) return emptyMap()

        val result = mutableMapOf<Long, MutableSet<Long>>()
        tagString.split(",").forEach { tagPair ->
            val parts = tagPair.trim().split("-")
            if (parts.size == 2) {
                try {
                    val typeId = parts[0].toLong()
                    val tagId = parts[1].toLong()
                    result.getOrPut(typeId) { mutableSetOf() }.add(tagId)
                } catch (e: NumberFormatException) {
                    // 忽略格式错误的标签
                }
            }
        }
        return result
    }

    /**
     * Returns what the screen currently shows, after filtering and sorting, not the full cache.
     */
    fun getCurrentItems(): List<MatchItemModel> = _items.value ?: emptyList()

    fun getCurrentWardrobeId(): Long = wardrobeManager.getCurrentWardrobeID()

    /**
     * The call goes to the package-level function through its import alias. Without the alias, the
     * same name would resolve to this member and call itself. Any exception is passed to
     * onComplete as failure with its message.
     */
    fun moveMatchesToTrash(matchIds: Collection<Long>, onComplete: (Boolean, String?) -> Unit) {
        viewModelScope.launch {
            try {
                moveMatchesToTrashAndReport(matchIds, onComplete)
            } catch (e: Exception) {
                onComplete(false, e.message)
            }
        }
    }

    /**
     * Delegates the same way as moveMatchesToTrash and reports thrown exceptions through
     * onComplete.
     */
    fun moveMatchesToOccasions(
        matchIds: Collection<Long>,
        occasionIds: List<Long>,
        onComplete: (Boolean, String?) -> Unit
    ) {
        viewModelScope.launch {
            try {
                moveMatchesToOccasionsAndReport(matchIds, occasionIds, onComplete)
            } catch (e: Exception) {
                onComplete(false, e.message)
            }
        }
    }

    /**
     * Splits on commas, drops blank or non-numeric parts and removes duplicates. A null input
     * gives an empty list.
     */
    private fun parseLongIds(rawValue: String?): List<Long> {
        return rawValue?.split(",")
            ?.mapNotNull { it.trim().toLongOrNull() }
            ?.distinct()
            ?: emptyList()
    }

    // ==================== 筛选选项管理 ====================

    fun updateFilterOptionSelection(sectionType: String, optionId: Long, isSelected: Boolean) {
        // The same map instance is changed and then assigned again, so observers see the update.
        val currentOptions = _selectedFilterOptions.value ?: mutableMapOf()
        val sectionOptions = currentOptions.getOrPut(sectionType) { mutableSetOf() }

        if (isSelected) {
            sectionOptions.add(optionId)
        } else {
            sectionOptions.remove(optionId)
        }

        // An emptied section is removed, so getSelectedFiltersCount and applySelectedFilters treat
        // it as absent.
        if (sectionOptions.isEmpty()) {
            currentOptions.remove(sectionType)
        }

        _selectedFilterOptions.value = currentOptions
    }

    fun isOptionSelected(sectionType: String, optionId: Long): Boolean {
        return _selectedFilterOptions.value?.get(sectionType)?.contains(optionId) == true
    }

    fun getSelectedOptionsForSection(sectionType: String): Set<Long> {
        return _selectedFilterOptions.value?.get(sectionType)?.toSet() ?: emptySet()
    }

    fun clearAllFilterSelections() {
        _selectedFilterOptions.value = mutableMapOf()
    }

    // ==================== 对话框控制 ====================

    fun showFilterDialog() {
        _showFilterDialog.value = true
    }

    fun hideFilterDialog() {
        _showFilterDialog.value = false
    }

    /**
     * Turns the dialog map into criteria. For example, SEASON {1, 4} gives mask 5, OCCASION and
     * RATING are copied as sets, and "TAG_12" {30, -1} gives tag type 12 → {30, -1}. Keys whose
     * suffix is not a number are dropped. The criteria is then applied through
     * updateFilterCriteria and the dialog is closed.
     */
    fun applySelectedFilters() {
        val selectedOptions = _selectedFilterOptions.value ?: return

        val criteria = FilterCriteria().apply {
            selectedOptions["SEASON"]?.forEach { seasonBit ->
                seasonBitMask = seasonBitMask or seasonBit.toInt()
            }

            selectedOccasionIds = selectedOptions["OCCASION"]?.toSet() ?: emptySet()

            selectedRatings = selectedOptions["RATING"]?.map(Long::toInt)?.toSet() ?: emptySet()

            val customFilters = selectedOptions
                .filterKeys { it.startsWith("TAG_") }
                .mapNotNull { (key, values) ->
                    val tagTypeId = key.substringAfter("TAG_").toLongOrNull()
                        ?: return@mapNotNull null
                    tagTypeId to values.toSet()
                }
                .toMap()

            selectedTagsByType = customFilters
        }

        updateFilterCriteria(criteria)
        hideFilterDialog()
    }

    /**
     * Counts individual options across all sections. For example, two seasons plus one occasion
     * gives 3.
     */
    fun getSelectedFiltersCount(): Int {
        return _selectedFilterOptions.value?.values?.sumOf { it.size } ?: 0
    }

    /**
     * Ordering and visibility come from the match-overview scope of the filter type config.
     */
    fun getConfiguredFilterSections(sections: List<FilterSection>): List<FilterSection> {
        return filterTypeConfigManager.orderedVisibleSections(FilterTypeConfigScope.MATCH_OVERVIEW, sections)
    }

    /**
     * Keeps only the five section types that applyFilterCriteria can evaluate for matches.
     */
    suspend fun getManageableFilterSections(): List<FilterSection> {
        val wardrobeId = wardrobeManager.getCurrentWardrobeID()
        return filterRepository.getFilterSections(wardrobeId, isMatch = true)
            .filter { section ->
                section.type == FilterSectionType.SEASON ||
                    section.type == FilterSectionType.OCCASION ||
                    section.type == FilterSectionType.TAG ||
                    section.type == FilterSectionType.SUITABLE_TEMPERATURE ||
                    section.type == FilterSectionType.RATING
            }
    }

    // ==================== 私有辅助方法 ====================

    private fun getSeasonOrder(seasonInt: Long): Int {
        return when {
            seasonInt and 8L != 0L -> 0
            seasonInt and 4L != 0L -> 1
            seasonInt and 1L != 0L -> 2
            seasonInt and 2L != 0L -> 3
            else -> 4
        }
    }

    companion object {
        private const val TAG = "MatchOverviewViewModel"
    }
}
