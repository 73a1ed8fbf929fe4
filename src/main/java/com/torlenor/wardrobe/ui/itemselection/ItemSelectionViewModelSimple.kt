/*
 * Holds the state for an item-picking screen. It loads the current wardrobe's classes, subclasses
 * and items, and lets the user narrow the list by category, filter criteria and sort order. It
 * also keeps an ordered, size-capped set of picked item ids. initialize loads categories and then
 * items in one coroutine. Each later change of category, filter or sort goes through
 * recomputeVisibleItems, which runs applyFiltersAndSort and then recomputeDisplayTexts for the
 * per-item label. Two generation counters, one for the list and one for the labels, let only the
 * newest overlapping pass publish. When a fixed list of allowed ids is set, filtering, sorting and
 * labels are bypassed, and items keep that list's order.
 */
package com.torlenor.wardrobe.ui.itemselection

import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.constants.enums.SortType
import com.torlenor.wardrobe.data.model.ClassModel
import com.torlenor.wardrobe.data.model.FilterCriteria
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.SubClassModel
import com.torlenor.wardrobe.data.prefs.PreferenceManager
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.ItemRepository
import com.torlenor.wardrobe.data.repository.LocationRepository
import com.torlenor.wardrobe.data.repository.MetadataRepository
import com.torlenor.wardrobe.data.repository.OptionsRepository
import com.torlenor.wardrobe.manager.WardrobeManager
import com.torlenor.wardrobe.ui.base.BaseViewModel
import com.torlenor.wardrobe.ui.common.UiText
import com.torlenor.wardrobe.utils.RatingUtils
import java.net.UnknownHostException
import java.time.LocalDate
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 简化的物品选择ViewModel
 */
@HiltViewModel
class ItemSelectionViewModelSimple @Inject constructor(
    private val itemRepository: ItemRepository,
    private val optionsRepository: OptionsRepository,
    private val locationRepository: LocationRepository,
    private val metadataRepository: MetadataRepository,
    private val wardrobeManager: WardrobeManager,
    private val preferenceManager: PreferenceManager
) : BaseViewModel() {

    /**
     * Makes initialize run its body at most once per view model instance.
     */
    private var initialized = false
    /**
     * Null means no fixed candidate list. Otherwise it holds positive, distinct ids whose order
     * becomes the display order.
     */
    private var allowedItemIds: List<Long>? = null
    /**
     * Wardrobe items after the allowed-id restriction. Every filter pass, initial selection and
     * getSelectedItemsList lookup reads from this.
     */
    private var _allItems: List<ItemModel> = emptyList()
    private var _allClasses: List<ClassModel> = emptyList()
    /**
     * Subclasses with non-empty names, keyed by their classID.
     */
    private var _subClassesMap: Map<Long, List<SubClassModel>> = emptyMap()
    /**
     * Insertion-ordered, so trimming the last element drops the newest pick and
     * getSelectedItemsList returns items in pick order.
     */
    private val _selectedItemIds = linkedSetOf<Long>()
    private var applyJob: Job? = null
    /**
     * Bumped by every list publish attempt. A pass publishes only if the counter still equals the
     * value it took.
     */
    private var applyGeneration = 0L
    private var displayJob: Job? = null
    private var displayGeneration = 0L
    /**
     * Int.MAX_VALUE stands for no cap.
     */
    private var selectionLimit = Int.MAX_VALUE
    /**
     * Stored until loadItems succeeds, then consumed by applyInitialSelection.
     */
    private var pendingInitialSelectionIds: List<Long> = emptyList()
    private var selectAllFixedCandidatesInitially = false

    private val _filteredItems = MutableLiveData<List<ItemModel>>()
    val filteredItems: LiveData<List<ItemModel>> = _filteredItems

    private val _primaryCategories = MutableLiveData<List<CategoryItem>>()
    val primaryCategories: LiveData<List<CategoryItem>> = _primaryCategories

    private val _secondaryCategories = MutableLiveData<List<CategoryItem>>()
    val secondaryCategories: LiveData<List<CategoryItem>> = _secondaryCategories

    private val _selectedItems = MutableLiveData<Set<Long>>()
    val selectedItems: LiveData<Set<Long>> = _selectedItems

    private var _selectedPrimaryClass: ClassModel? = null
    private var _selectedSubClass: SubClassModel? = null

    private val _currentSortType = MutableLiveData(SortType.RECENT_ADDED)
    val currentSortType: LiveData<SortType> = _currentSortType

    private val _currentFilterCriteria = MutableLiveData(FilterCriteria())
    val currentFilterCriteria: LiveData<FilterCriteria> = _currentFilterCriteria

    private val _displayProperty = MutableLiveData(ItemSelectionDisplayProperty.NONE)
    val displayProperty: LiveData<ItemSelectionDisplayProperty> = _displayProperty

    private val _displayTexts = MutableLiveData<Map<Long, String>>(emptyMap())
    val displayTexts: LiveData<Map<Long, String>> = _displayTexts

    private val _isPreviewVisible = MutableLiveData<Boolean>()
    val isPreviewVisible: LiveData<Boolean> = _isPreviewVisible

    private val _localizedError = MutableLiveData<UiText>()
    val localizedError: LiveData<UiText> = _localizedError

    private val _selectedPrimaryCategory = MutableLiveData<String>()
    val selectedPrimaryCategory: LiveData<String> = _selectedPrimaryCategory

    private val _selectedSecondaryCategory = MutableLiveData<String>()
    val selectedSecondaryCategory: LiveData<String> = _selectedSecondaryCategory

    /**
     * setAllowedItemIds and setInitialSelection must be called before this for the first load to
     * use them, since loadItems reads both.
     */
    fun initialize() {
        if (initialized) return
        initialized = true
        _selectedPrimaryClass = null
        _selectedSubClass = null
        _selectedPrimaryCategory.value = "all"
        _selectedSecondaryCategory.value = "all"
        _selectedItems.value = emptySet()
        _isPreviewVisible.value = false

        viewModelScope.launch {
            try {
                showLoading()
                // The two loads run in sequence. If loadCategories throws, loadItems is skipped
                // and handleException runs. The loading indicator is hidden in finally either way.
                loadCategories()
                loadItems()
            } catch (e: Exception) {
                handleException(e)
            } finally {
                hideLoading()
            }
        }
    }

    /**
     * Drops non-positive ids and repeats, keeping first occurrences: [5, 0, 3, 5] becomes [5, 3].
     */
    fun setAllowedItemIds(itemIds: List<Long>?) {
        allowedItemIds = itemIds
            ?.asSequence()
            ?.filter { it > 0L }
            ?.distinct()
            ?.toList()
        // Any non-null argument turns labels off, even an empty list. An empty list also leaves
        // allowedItemIds non-null with no candidates.
        if (itemIds != null) {
            _displayProperty.value = ItemSelectionDisplayProperty.NONE
            _displayTexts.value = emptyMap()
        }
    }

    fun setSortType(sortType: SortType) {
        val normalizedSortType = ItemSelectionRules.normalizeSortType(sortType)
        // Comparing after normalization means a type that normalizes to the current one triggers
        // no recompute.
        if (_currentSortType.value == normalizedSortType) return
        _currentSortType.value = normalizedSortType
        recomputeVisibleItems()
    }

    fun setFilterCriteria(criteria: FilterCriteria) {
        // Occasion filters are always cleared and ratings normalized before the comparison below.
        // So criteria that differ only in occasions count as equal and do not rerun the pass.
        val normalizedCriteria = criteria.copy(
            selectedOccasionIds = emptySet(),
            selectedRatings = RatingUtils.normalizeFilterValues(criteria.selectedRatings)
        )
        if (_currentFilterCriteria.value == normalizedCriteria) return
        _currentFilterCriteria.value = normalizedCriteria
        recomputeVisibleItems()
    }

    fun getCurrentFilterCriteria(): FilterCriteria {
        // Falls back to default criteria when nothing has been published.
        return _currentFilterCriteria.value?.copy() ?: FilterCriteria()
    }

    fun setDisplayProperty(property: ItemSelectionDisplayProperty) {
        // In fixed-candidate mode the requested property is ignored and forced to NONE.
        val effective = if (allowedItemIds == null) {
            property
        } else {
            ItemSelectionDisplayProperty.NONE
        }
        if (_displayProperty.value == effective) return
        _displayProperty.value = effective
        recomputeDisplayTexts()
    }

    fun setSelectionLimit(maxSelection: Int) {
        // Zero or negative means unlimited. Lowering the cap trims the newest picks: with picks
        // [4, 7, 9] and limit 2, 9 is removed, leaving [4, 7].
        selectionLimit = if (maxSelection <= 0) Int.MAX_VALUE else maxSelection
        while (_selectedItemIds.size > selectionLimit) {
            _selectedItemIds.remove(_selectedItemIds.last())
        }
        // Publishes even when nothing was trimmed.
        publishSelection()
    }

    private suspend fun loadItems() {
        val wardrobeId = wardrobeManager.getCurrentWardrobeID()
        when (val result = itemRepository.getItemsByWardrobeID(wardrobeId)) {
            is DataResult.Success -> {
                // With ids [9, 2] the order map is {9→0, 2→1}. Items not in the map are dropped,
                // and the rest are sorted so 9 comes before 2. Ids with no matching item simply do
                // not appear.
                val items = allowedItemIds?.let { ids ->
                    val order = ids.withIndex().associate { it.value to it.index }
                    result.data
                        .filter { it.id in order }
                        .sortedBy { order[it.id] ?: Int.MAX_VALUE }
                } ?: result.data
                _allItems = items
                // This publish takes a generation too, so a filter pass started before the items
                // loaded (the initial sort) cannot overwrite them with its empty result.
                val generation = ++applyGeneration
                val visibleItems = applyFiltersAndSort()
                if (generation == applyGeneration) {
                    _filteredItems.value = visibleItems
                    recomputeDisplayTexts(visibleItems)
                }
                // Runs whether or not this publish won, because the selection depends only on
                // _allItems and not on the filtered list.
                applyInitialSelection()
            }
            is DataResult.Error -> {
                // On failure the list is emptied and the initial selection is not applied.
                _localizedError.value = UiText.StringResource(R.string.item_flow_load_items_failed)
                _filteredItems.value = emptyList()
            }
            is DataResult.Loading -> {}
        }
    }

    fun isInitialized(): Boolean = initialized

    fun setInitialSelection(itemIds: List<Long>, selectAllFixedCandidatesIfEmpty: Boolean) {
        // Nothing is applied here. The values wait for loadItems to finish.
        pendingInitialSelectionIds = itemIds.filter { it > 0L }.distinct()
        selectAllFixedCandidatesInitially = selectAllFixedCandidatesIfEmpty
    }

    private fun applyInitialSelection() {
        val visibleIds = _allItems.mapTo(linkedSetOf()) { it.id }
        // Explicit ids win. If none were given, all candidates are selected, but only when the
        // flag is set and a fixed list is active; otherwise nothing is selected.
        val selectedIds = pendingInitialSelectionIds.takeIf { it.isNotEmpty() }
            ?: if (selectAllFixedCandidatesInitially && allowedItemIds != null) {
                _allItems.map { it.id }
            } else {
                emptyList()
            }
        // Replaces any existing selection. Ids absent from _allItems are skipped and the rest are
        // capped by the limit in the given order. For example, pending [3, 8, 5] with items 3 and
        // 5 and a limit of 1 selects only 3.
        _selectedItemIds.clear()
        selectedIds
            .asSequence()
            .filter { it in visibleIds }
            .take(selectionLimit)
            .forEach { _selectedItemIds.add(it) }
        publishSelection()
    }

    private suspend fun loadCategories() {
        val wardrobeId = wardrobeManager.getCurrentWardrobeID()
        when (val result = optionsRepository.getAllClasses(wardrobeId)) {
            is DataResult.Success -> {
                _allClasses = result.data
                // 加入"所有"选项
                val list = mutableListOf(CategoryItem("", null))
                // Classes with null or empty names are left out of this list but stay in
                // _allClasses, so their subclasses still appear under the "all" secondary list.
                list.addAll(result.data.filter { !it.name.isNullOrEmpty() }.map { CategoryItem(it.name!!, it) })
                _primaryCategories.value = list
            }
            is DataResult.Error -> {
                _allClasses = emptyList()
                // On failure only the "all" entry remains, and no class is available to group
                // subclasses under.
                _primaryCategories.value = listOf(CategoryItem("", null))
            }
            is DataResult.Loading -> {}
        }
        // Loaded after classes because updateSecondaryCategories walks _allClasses.
        when (val result = optionsRepository.getAllSubClasses(wardrobeId)) {
            is DataResult.Success -> {
                _subClassesMap = result.data
                    .filter { !it.name.isNullOrEmpty() }
                    .groupBy { it.classID }
                updateSecondaryCategories()
            }
            is DataResult.Error -> {
                _subClassesMap = emptyMap()
                _secondaryCategories.value = listOf(CategoryItem("", null))
            }
            is DataResult.Loading -> {}
        }
    }

    /**
     * With no primary class, it lists the subclasses of every class in _allClasses order, each
     * paired with its parent. Otherwise it lists only the selected class's subclasses. Subclasses
     * whose classID matches no loaded class are never listed.
     */
    private fun updateSecondaryCategories() {
        val list = mutableListOf(CategoryItem("", null, null))
        if (_selectedPrimaryClass == null) {
            _allClasses.forEach { classModel ->
                _subClassesMap[classModel.id]?.forEach { subClass ->
                    list.add(CategoryItem(subClass.name ?: "", classModel, subClass))
                }
            }
        } else {
            _subClassesMap[_selectedPrimaryClass!!.id]?.forEach { subClass ->
                list.add(CategoryItem(subClass.name ?: "", _selectedPrimaryClass, subClass))
            }
        }
        _secondaryCategories.value = list
    }

    fun selectPrimaryCategory(categoryItem: CategoryItem) {
        // ClassModel values are compared by equality, so picking the current class again does
        // nothing. Picking another class resets the subclass to "all" and rebuilds the secondary
        // list.
        if (_selectedPrimaryClass != categoryItem.classModel) {
            _selectedPrimaryClass = categoryItem.classModel
            _selectedSubClass = null
            _selectedPrimaryCategory.value = categoryItem.stableKey
            _selectedSecondaryCategory.value = "all"
            updateSecondaryCategories()
            recomputeVisibleItems()
        }
    }

    fun selectSecondaryCategory(categoryItem: CategoryItem) {
        // Picking the current subclass again does nothing.
        if (_selectedSubClass != categoryItem.subClassModel) {
            _selectedSubClass = categoryItem.subClassModel
            // Picking a real subclass also makes its parent the primary class, so choosing from
            // the combined list moves the primary selection too. Picking the "all" entry leaves
            // the primary class as it was.
            if (categoryItem.subClassModel != null) {
                _selectedPrimaryClass = categoryItem.classModel
                _selectedPrimaryCategory.value = categoryItem.classModel
                    ?.let { "category:${it.id}" }
                    ?: "all"
            }
            _selectedSecondaryCategory.value = categoryItem.stableKey
            recomputeVisibleItems()
        }
    }

    private fun recomputeVisibleItems() {
        // Cancels the previous pass and bumps the generation. The check after the suspend call
        // also rejects results when loadItems, which publishes outside applyJob, has bumped the
        // counter in the meantime.
        val generation = ++applyGeneration
        applyJob?.cancel()
        applyJob = viewModelScope.launch {
            val items = applyFiltersAndSort()
            if (generation != applyGeneration) return@launch
            _filteredItems.value = items
            recomputeDisplayTexts(items)
        }
    }

    private suspend fun applyFiltersAndSort(): List<ItemModel> {
        // Fixed-candidate mode skips filtering and sorting and keeps the allowed-id order.
        if (allowedItemIds != null) return _allItems
        val criteria = getCurrentFilterCriteria()
        val snapshot = (
            locationRepository.getSnapshot(wardrobeManager.getCurrentWardrobeID()) as? DataResult.Success
        )?.data
        // Each selected positive location id is expanded to its descendants through the snapshot.
        // If the snapshot failed to load, this set and the reachable set are both empty.
        val filterLocationIds = criteria.selectedLocationIds
            .asSequence()
            .filter { it > 0L }
            .flatMap { snapshot?.descendantLocationIDs(it, true)?.asSequence().orEmpty() }
            .toSet()
        val reachableLocationIds = snapshot?.reachableLocationIDs().orEmpty()
        val seasonFilter = preferenceManager.wardrobeSeasonFilter
        val filtered = ItemSelectionRules.filter(
            items = _allItems,
            primaryClassId = _selectedPrimaryClass?.id,
            subClassId = _selectedSubClass?.id,
            criteria = criteria,
            baseSeasonMask = seasonFilter,
            expandedLocationIds = filterLocationIds,
            validLocationIds = reachableLocationIds
        )
        // Sort statistics are fetched for this type only, so sorts that need none cost no extra
        // query.
        val type = _currentSortType.value ?: SortType.RECENT_ADDED
        return ItemSelectionRules.sort(filtered, type, loadSortStats(type))
    }

    private suspend fun loadSortStats(sortType: SortType): ItemSelectionSortStats {
        val wardrobeId = wardrobeManager.getCurrentWardrobeID()
        return when (sortType) {
            // Builds a map from item id to wear count. A failed query yields an empty map.
            SortType.WEAR_COUNT_DESC,
            SortType.WEAR_COUNT_ASC -> {
                val result = itemRepository.getItemsWithWearCount(wardrobeId)
                ItemSelectionSortStats(
                    wearCountByItemId = (result as? DataResult.Success)
                        ?.data
                        ?.associate { it.id to it.wearCount }
                        .orEmpty()
                )
            }
            // Each recent-use text is parsed as an ISO date and stored as days since the epoch.
            // Null or unparsable values map to null instead of failing.
            SortType.WEAR_DATE_DESC,
            SortType.WEAR_DATE_ASC -> {
                val result = itemRepository.getItemsWithRecentUseDate(wardrobeId)
                ItemSelectionSortStats(
                    recentWearByItemId = (result as? DataResult.Success)
                        ?.data
                        ?.associate { item ->
                            item.id to item.recent
                                ?.let { value -> runCatching { LocalDate.parse(value).toEpochDay() }.getOrNull() }
                        }
                        .orEmpty()
                )
            }
            else -> ItemSelectionSortStats()
        }
    }

    /**
     * The default argument uses the currently published list, for calls made when only the
     * property changed.
     */
    private fun recomputeDisplayTexts(items: List<ItemModel> = _filteredItems.value.orEmpty()) {
        val generation = ++displayGeneration
        val property = _displayProperty.value ?: ItemSelectionDisplayProperty.NONE
        displayJob?.cancel()
        // Cancels any pending load and clears the labels at once when there is nothing to show.
        if (property == ItemSelectionDisplayProperty.NONE || allowedItemIds != null) {
            _displayTexts.value = emptyMap()
            return
        }
        displayJob = viewModelScope.launch {
            val present = loadDisplayTexts(items, property)
            // Publishes only if no newer request started and the property did not change while
            // loading.
            if (generation == displayGeneration && _displayProperty.value == property) {
                _displayTexts.value = present
            }
        }
    }

    private suspend fun loadDisplayTexts(
        items: List<ItemModel>,
        property: ItemSelectionDisplayProperty
    ): Map<Long, String> {
        val wardrobeId = wardrobeManager.getCurrentWardrobeID()
        // Fetches only the lookup the property needs: brands for BRAND, sizes for SIZE. A failed
        // query yields an empty map.
        val brands = if (property == ItemSelectionDisplayProperty.BRAND) {
            (metadataRepository.getAvailableBrands(wardrobeId) as? DataResult.Success)
                ?.data
                ?.associate { it.id to it.name.orEmpty() }
                .orEmpty()
        } else {
            emptyMap()
        }
        // Size entries from all types are flattened into one map from each pair's first value to
        // its second. When keys repeat, the later pair wins.
        val sizes = if (property == ItemSelectionDisplayProperty.SIZE) {
            (metadataRepository.getAvailableSizesByType(wardrobeId) as? DataResult.Success)
                ?.data
                ?.values
                ?.flatten()
                ?.associate { it.first to it.second }
                .orEmpty()
        } else {
            emptyMap()
        }
        return ItemSelectionRules.displayTexts(items, property, brands, sizes)
    }

    fun toggleItemSelection(itemId: Long): Boolean {
        // Deselecting always succeeds and returns true. The id is not checked against the loaded
        // items.
        return if (itemId in _selectedItemIds) {
            _selectedItemIds.remove(itemId)
            publishSelection()
            true
        } else {
            // A limit of 1 turns a tap into a replacement: with {4} selected, toggling 7 gives
            // {7}. With a higher limit, a full selection refuses the new id and returns false.
            if (selectionLimit == 1) {
                _selectedItemIds.clear()
            } else if (_selectedItemIds.size >= selectionLimit) {
                return false
            }
            _selectedItemIds.add(itemId)
            publishSelection()
            true
        }
    }

    private fun publishSelection() {
        // Emits a copy, so later changes to the mutable set do not alter the emitted value. The
        // preview is visible exactly when something is selected.
        _selectedItems.value = _selectedItemIds.toSet()
        _isPreviewVisible.value = _selectedItemIds.isNotEmpty()
    }

    fun isItemSelected(itemId: Long): Boolean = itemId in _selectedItemIds

    fun getSelectedItemsList(): List<ItemModel> {
        val byId = _allItems.associateBy { it.id }
        // Ids with no loaded item are skipped, and the rest keep pick order.
        return _selectedItemIds.mapNotNull { byId[it] }
    }

    fun clearSelection() {
        _selectedItemIds.clear()
        publishSelection()
    }

    /**
     * Returns the model names, or an empty string while "all" is selected.
     */
    fun getSelectedPrimaryCategory(): String = _selectedPrimaryClass?.name ?: ""

    fun getSelectedSecondaryCategory(): String = _selectedSubClass?.name ?: ""

    fun getSelectedCount(): Int = _selectedItemIds.size

    override fun handleException(throwable: Throwable) {
        // The base handler runs first. Then the exception type picks the message:
        // IllegalStateException, UnknownHostException and SecurityException have their own texts,
        // and any other type gets the generic failure text.
        super.handleException(throwable)
        val message = when (throwable) {
            is IllegalStateException -> UiText.StringResource(R.string.item_flow_invalid_state_retry)
            is UnknownHostException -> UiText.StringResource(R.string.item_flow_network_failed)
            is SecurityException -> UiText.StringResource(R.string.item_flow_permission_denied)
            else -> UiText.StringResource(R.string.ui_operation_failed)
        }
        _localizedError.value = message
    }
}
