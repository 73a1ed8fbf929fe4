/*
 * Backs the item overview screen. It loads the current wardrobe's items and category metadata,
 * keeps the unfiltered list in _originalItems, and publishes a scoped, filtered, sorted and
 * display-enriched copy through items. Category scope, filter criteria, sort type and display
 * config are each held in LiveData, and changes to them lead into applySortingAndFiltering, which
 * captures those inputs and runs the pipeline in a coroutine where only the newest run may
 * publish. The category scope is mirrored into SavedStateHandle so it can be restored in a new
 * instance, while sort type, season filter and display settings are read from and written to
 * PreferenceManager. Bulk actions such as trash, move, copy and reorder go through ItemRepository
 * and then trim the local list or trigger a reload.
 */
package com.torlenor.wardrobe.ui.itemoverview

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.constants.enums.ItemStatus
import com.torlenor.wardrobe.constants.enums.SortType
import com.torlenor.wardrobe.data.model.ClassModel
import com.torlenor.wardrobe.data.model.FilterCriteria
import com.torlenor.wardrobe.data.model.FilterSection
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.SubClassModel
import com.torlenor.wardrobe.data.prefs.PreferenceManager
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.FilterRepository
import com.torlenor.wardrobe.data.repository.ItemRepository
import com.torlenor.wardrobe.data.repository.LocationRepository
import com.torlenor.wardrobe.data.repository.MetadataRepository
import com.torlenor.wardrobe.data.repository.OptionsRepository
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.manager.WardrobeManager
import com.torlenor.wardrobe.utils.Logger
import com.torlenor.wardrobe.utils.PurchaseDateUtils
import com.torlenor.wardrobe.utils.RatingUtils
import com.torlenor.wardrobe.utils.SeasonFilterHelper
import com.torlenor.wardrobe.utils.SuitableTemperatureHelper
import com.torlenor.wardrobe.utils.purchaseDateComparator
import com.torlenor.wardrobe.utils.resolvePurchaseDate
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Created through Hilt. The injected context is used only to look up localized strings and system
 * names, never for views.
 */
@HiltViewModel
class ItemOverviewViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val itemRepository: ItemRepository,
    private val filterRepository: FilterRepository,
    private val metadataRepository: MetadataRepository,
    private val optionsRepository: OptionsRepository,
    private val locationRepository: LocationRepository,
    private val wardrobeManager: WardrobeManager,
    private val preferenceManager: PreferenceManager,
    private val savedStateHandle: SavedStateHandle
) : ViewModel() {

    companion object {
        private const val TAG = "ItemOverviewViewModel"
        /**
         * Id of the "all" entry in both the category and subcategory option lists. Scope setters
         * turn any id below zero into null, so choosing this entry clears that level of the scope.
         */
        const val ALL_CATEGORY_OPTION_ID = -1L

        /**
         * Keys for the category scope in SavedStateHandle. The initialized flag lets
         * initializeCategoryScope apply its arguments only once, so a restored instance keeps the
         * scope the user chose later.
         */
        private const val STATE_SCOPE_INITIALIZED = "item_overview_scope_initialized"
        private const val STATE_CATEGORY_ID = "item_overview_category_id"
        private const val STATE_SUB_CATEGORY_ID = "item_overview_sub_category_id"
        private const val STATE_CATEGORY_NAME = "item_overview_category_name"
        private const val STATE_SUB_CATEGORY_NAME = "item_overview_sub_category_name"
    }

    /**
     * Holds the last list published to the UI. It is already scoped, filtered, sorted and
     * enriched, and it is also what getCurrentItems returns.
     */
    private val _items = MutableLiveData<List<ItemModel>>()
    val items: LiveData<List<ItemModel>> = _items
    /**
     * Unfiltered list from the last successful load. Each pipeline run works on a copy of this
     * list, but the item objects inside it are shared, so in-place edits made during sorting or
     * enrichment also show up here.
     */
    private var _originalItems: List<ItemModel> = emptyList()
    private val _currentFilterCriteria = MutableLiveData<FilterCriteria>()
    val currentFilterCriteria: LiveData<FilterCriteria> = _currentFilterCriteria
    /**
     * Seeded from SavedStateHandle while the instance is being built. Until category metadata
     * loads, the scope may still hold ids that normalize later drops or corrects.
     */
    private val _categoryScope = MutableLiveData(restoreCategoryScope())
    val categoryScope: LiveData<ItemOverviewCategoryScope> = _categoryScope
    private val _categoryUiState = MutableLiveData<ItemOverviewCategoryUiState>()
    val categoryUiState: LiveData<ItemOverviewCategoryUiState> = _categoryUiState
    /**
     * Lookup tables that only loadCategoryMetadata fills. They stay empty until it succeeds, and
     * categoryMetadataLoaded tells code whether empty maps mean "not loaded yet" or "no
     * categories".
     */
    private var categoryOptionsById: Map<Long, ItemOverviewCategoryOption> = emptyMap()
    private var subCategoryOptionsByCategory: Map<Long, List<ItemOverviewCategoryOption>> = emptyMap()
    /**
     * Subcategory ids per category id, in ID order. Scope matching uses this table to check
     * whether an item's subcategory still exists.
     */
    private var validSubCategoryIdsByCategory: Map<Long, Set<Long>> = emptyMap()
    /**
     * Maps each subcategory id to its category id. normalize uses it when a scope names a
     * subcategory.
     */
    private var subCategoryParentById: Map<Long, Long> = emptyMap()
    private var categoryMetadataLoaded = false

    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading
    private val _errorMessage = MutableLiveData<String>()
    val errorMessage: LiveData<String> = _errorMessage
    private val _currentSortType = MutableLiveData<SortType>()
    val currentSortType: LiveData<SortType> = _currentSortType
    private val _displayConfig = MutableLiveData<ItemOverviewDisplayConfig>()
    val displayConfig: LiveData<ItemOverviewDisplayConfig> = _displayConfig
    /**
     * Draft selections for the filter dialog, keyed by section type string. They only become
     * active criteria when applySelectedFilters turns them into a FilterCriteria.
     */
    private val _selectedFilterOptions = MutableLiveData<MutableMap<String, MutableSet<Long>>>()
    val selectedFilterOptions: LiveData<MutableMap<String, MutableSet<Long>>> = _selectedFilterOptions
    private val _showFilterDialog = MutableLiveData<Boolean>()
    val showFilterDialog: LiveData<Boolean> = _showFilterDialog

    /**
     * applyJob is the running pipeline coroutine. applyGeneration counts the runs so that only the
     * newest run may publish its result.
     */
    private var applyJob: Job? = null
    private var applyGeneration: Long = 0L

    init {
        // Sort type, season filter and display config are restored from preferences before any
        // load, so the first pipeline run already uses them.
        _currentSortType.value = readHomeItemSortType()
        val savedSeasonFilter = preferenceManager.wardrobeSeasonFilter
        // The season bit mask is the only filter restored across launches. All other criteria
        // start at FilterCriteria defaults.
        _currentFilterCriteria.value = FilterCriteria(savedSeasonFilter)

        val savedDisplayConfig = ItemOverviewDisplayConfig(
            mode = ItemOverviewDisplayMode.fromPreference(
                preferenceManager.itemOverviewDisplayMode,
            ),
            fixedProperty = ItemOverviewFixedProperty.fromPreference(
                preferenceManager.itemOverviewFixedProperty,
            ),
            showStatusBadge = preferenceManager.itemStatusBadgeVisible,
            hideWearingStatusBadge = preferenceManager.hideWearingStatusBadge,
        )
        _displayConfig.value = savedDisplayConfig

        // Mirror the saved season bit mask into the per-section selection state
        val selectedFilters = mutableMapOf<String, MutableSet<Long>>()
        // For example, a saved mask of 5 has bits 1 and 4 set, so the SEASON draft starts as {1,
        // 4}. A mask of 0 leaves the SEASON key out of the map instead of storing an empty set.
        if (savedSeasonFilter != 0) {
            selectedFilters["SEASON"] = mutableSetOf<Long>().apply {
                if (savedSeasonFilter and 1 != 0)
                    add(1L)
                if (savedSeasonFilter and 2 != 0)
                    add(2L)
                if (savedSeasonFilter and 4 != 0)
                    add(4L)
                if (savedSeasonFilter and 8 != 0)
                    add(8L)
            }
        }
        _selectedFilterOptions.value = selectedFilters
        _showFilterDialog.value = false
        // Published before any metadata exists, so the category list at first holds only the "all"
        // and uncategorized entries.
        publishCategoryUiState(_categoryScope.value ?: ItemOverviewCategoryScope())
    }

    /**
     * Applies the first scope for this saved-state lifetime and ignores later calls. Negative ids
     * become null, and passed names are kept until loaded options can replace them. applyFilters
     * is false, so the scope takes effect on the next pipeline run, such as the one loadAllItems
     * starts.
     */
    fun initializeCategoryScope(
        categoryId: Long?,
        subCategoryId: Long? = null,
        categoryName: String? = null,
        subCategoryName: String? = null,
    ) {
        val alreadyInitialized =
            savedStateHandle.get<Boolean>(STATE_SCOPE_INITIALIZED) == true
        if (alreadyInitialized) return
        // The flag is set before the scope is applied, so a repeated call during the same setup
        // also returns early.
        savedStateHandle[STATE_SCOPE_INITIALIZED] = true
        updateCategoryScopeInternal(
            ItemOverviewCategoryScope(
                categoryId = categoryId?.takeIf { it >= 0L },
                subCategoryId = subCategoryId?.takeIf { it >= 0L },
                categoryName = categoryName,
                subCategoryName = subCategoryName,
            ),
            applyFilters = false,
        )
    }

    /**
     * Changes the scope when the user picks a category. Once metadata has loaded, the ids are
     * checked by normalize against the known categories and subcategory parents. Before that, the
     * raw ids are kept and loadCategoryMetadata normalizes them later. No names are passed here,
     * so resolveCategoryScopeNames must supply them.
     */
    fun updateCategoryScope(categoryId: Long?, subCategoryId: Long? = null) {
        val scope = ItemOverviewCategoryScope(
            categoryId = categoryId?.takeIf { it >= 0L },
            subCategoryId = subCategoryId?.takeIf { it >= 0L },
        )
        updateCategoryScopeInternal(
            if (categoryMetadataLoaded) {
                ItemOverviewCategoryScopeResolver.normalize(
                    scope = scope,
                    validCategoryIds = categoryOptionsById.keys,
                    subCategoryParentById = subCategoryParentById,
                )
            } else {
                scope
            },
            applyFilters = true,
        )
    }

    /**
     * Each key may be absent, which yields null and therefore no selection at that level.
     */
    private fun restoreCategoryScope(): ItemOverviewCategoryScope {
        return ItemOverviewCategoryScope(
            categoryId = savedStateHandle.get<Long?>(STATE_CATEGORY_ID),
            subCategoryId = savedStateHandle.get<Long?>(STATE_SUB_CATEGORY_ID),
            categoryName = savedStateHandle.get<String?>(STATE_CATEGORY_NAME),
            subCategoryName = savedStateHandle.get<String?>(STATE_SUB_CATEGORY_NAME),
        )
    }

    /**
     * Keeps the LiveData, the saved state and the option lists in step. changed compares only the
     * ids, so a scope that differs only in its names updates observers without rerunning the
     * pipeline.
     */
    private fun updateCategoryScopeInternal(
        scope: ItemOverviewCategoryScope,
        applyFilters: Boolean,
    ) {
        val resolvedScope = resolveCategoryScopeNames(scope)
        val previous = _categoryScope.value
        val changed =
            previous?.categoryId != resolvedScope.categoryId ||
                previous?.subCategoryId != resolvedScope.subCategoryId
        // Saved state is written on every call, even when nothing changed, so names resolved after
        // a metadata load are saved as well.
        savedStateHandle[STATE_CATEGORY_ID] = resolvedScope.categoryId
        savedStateHandle[STATE_SUB_CATEGORY_ID] = resolvedScope.subCategoryId
        savedStateHandle[STATE_CATEGORY_NAME] = resolvedScope.categoryName
        savedStateHandle[STATE_SUB_CATEGORY_NAME] = resolvedScope.subCategoryName
        // Comparing the whole scope, names included, avoids an observer update when nothing
        // differs.
        if (previous != resolvedScope) {
            _categoryScope.value = resolvedScope
        }
        // Always republished so the option lists pick up freshly loaded metadata even when the
        // scope itself is the same.
        publishCategoryUiState(resolvedScope)
        if (applyFilters && changed) {
            applySortingAndFiltering()
        }
    }

    /**
     * Id 0 always gets the built-in localized label for its level. Other ids take the name of the
     * loaded option and fall back to the name the scope already carries. For example, category 7
     * before metadata loads keeps the name passed by initializeCategoryScope, and after loading it
     * shows the loaded option's name.
     */
    private fun resolveCategoryScopeNames(
        scope: ItemOverviewCategoryScope,
    ): ItemOverviewCategoryScope {
        val resolvedCategoryName = when (val categoryId = scope.categoryId) {
            null -> null
            0L -> localizedString(context, R.string.builtin_category_uncategorized)
            else -> categoryOptionsById[categoryId]?.name ?: scope.categoryName
        }
        val resolvedSubCategoryName = when (val subCategoryId = scope.subCategoryId) {
            null -> null
            0L -> localizedString(context, R.string.statistics_no_subcategory)
            else -> scope.categoryId?.let { categoryId ->
                subCategoryOptionsByCategory[categoryId]?.firstOrNull { option ->
                    option.id == subCategoryId
                }?.name ?: scope.subCategoryName
            } ?: scope.subCategoryName
        }
        return scope.copy(
            categoryName = resolvedCategoryName,
            subCategoryName = resolvedSubCategoryName,
        )
    }

    /**
     * Builds the option lists shown in the category pickers from the loaded tables and the given
     * scope.
     */
    private fun publishCategoryUiState(scope: ItemOverviewCategoryScope) {
        // The category list is always "all" (-1), uncategorized (0), then the loaded categories in
        // ascending ID order. associateBy keeps the insertion order of the ID-sorted list.
        val categories = buildList {
            add(
                ItemOverviewCategoryOption(
                    ALL_CATEGORY_OPTION_ID,
                    localizedString(context, R.string.i18n_all),
                ),
            )
            add(
                ItemOverviewCategoryOption(
                    0L,
                    localizedString(context, R.string.builtin_category_uncategorized),
                ),
            )
            addAll(categoryOptionsById.values)
        }
        val selectedCategoryId = scope.categoryId
        // Subcategory choices exist only for a real category (id above 0): "all", "no subcategory"
        // (0), then that category's subcategories. For a null or 0 category the list is empty.
        val subCategories = if (selectedCategoryId != null && selectedCategoryId > 0L) {
            buildList {
                add(
                    ItemOverviewCategoryOption(
                        ALL_CATEGORY_OPTION_ID,
                        localizedString(context, R.string.i18n_all),
                    ),
                )
                add(
                    ItemOverviewCategoryOption(
                        0L,
                        localizedString(context, R.string.statistics_no_subcategory),
                    ),
                )
                addAll(subCategoryOptionsByCategory[selectedCategoryId].orEmpty())
            }
        } else {
            emptyList()
        }
        _categoryUiState.value = ItemOverviewCategoryUiState(
            scope = scope,
            categoryOptions = categories,
            subCategoryOptions = subCategories,
        )
    }

    /**
     * Replaces the lookup tables only when both the category and subcategory requests succeed. If
     * either fails, the earlier tables and scope are kept and only a warning is logged.
     */
    private suspend fun loadCategoryMetadata(wardrobeId: Long) {
        val categoryResult = optionsRepository.getAllClasses(wardrobeId)
        val subCategoryResult = optionsRepository.getAllSubClasses(wardrobeId)

        if (categoryResult is DataResult.Success && subCategoryResult is DataResult.Success) {
            // Ids of 0 or below are dropped, so loaded options never clash with the -1 "all" entry
            // or the built-in 0 entries.
            val categories = categoryResult.data
                .filter { it.ID > 0L }
                .sortedBy { it.ID }
            // Subcategories with no valid parent category are dropped as well, so they never
            // appear in any option list or parent lookup.
            val subCategories = subCategoryResult.data
                .filter { it.ID > 0L && it.classID > 0L }
                .sortedBy { it.ID }

            categoryOptionsById = categories.associateBy(
                keySelector = ClassModel::ID,
                valueTransform = { category ->
                    ItemOverviewCategoryOption(
                        id = category.ID,
                        name = localizedSystemName(context, category),
                    )
                },
            )
            subCategoryOptionsByCategory = subCategories
                .groupBy(SubClassModel::classID)
                .mapValues { (_, subCategoryModels) ->
                    subCategoryModels.map { subCategory ->
                        ItemOverviewCategoryOption(
                            id = subCategory.ID,
                            name = localizedSystemName(context, subCategory),
                        )
                    }
                }
            validSubCategoryIdsByCategory = subCategoryOptionsByCategory.mapValues { (_, options) ->
                options.mapTo(linkedSetOf()) { it.id }
            }
            subCategoryParentById = subCategories.associate { it.ID to it.classID }
            // The flag is set before normalize runs, so later calls to updateCategoryScope also
            // normalize their input.
            categoryMetadataLoaded = true

            // Checks a scope that may have come from saved state or navigation arguments against
            // the new tables. Filters are not rerun here because loadAllItems runs the pipeline
            // after it loads the items.
            val normalizedScope = ItemOverviewCategoryScopeResolver.normalize(
                scope = _categoryScope.value ?: ItemOverviewCategoryScope(),
                validCategoryIds = categoryOptionsById.keys,
                subCategoryParentById = subCategoryParentById,
            )
            updateCategoryScopeInternal(normalizedScope, applyFilters = false)
        } else {
            Logger.w(TAG, "Failed to load category metadata; keep current category scope")
        }
    }

    /**
     * Loads the category metadata first and the items second, so the first pipeline run already
     * sees the normalized scope and the valid subcategory sets. If the item load fails,
     * _originalItems keeps its earlier content.
     */
    fun loadAllItems() {
        viewModelScope.launch {
            try {
                _isLoading.value = true
                // An empty string means "no error" to observers. clearError uses the same value.
                _errorMessage.value = ""
                val currentWardrobe = wardrobeManager.getCurrentWardrobe()
                if (currentWardrobe is DataResult.Success) {
                    currentWardrobe.data?.let { wardrobe ->
                        loadCategoryMetadata(wardrobe.ID)
                        when (val result = itemRepository.getItemsByWardrobeID(wardrobe.ID)) {
                            is DataResult.Success -> {
                                val items = result.data
                                _originalItems = items
                                applySorting()
                            }
                            is DataResult.Error -> {
                                Logger.e(TAG, "Failed to load items", result.exception)
                                _errorMessage.value = localizedString(
                                    context,
                                    R.string.core_remaining_load_items_failed,
                                )
                            }
                            is DataResult.Loading -> Unit
                        }
                    } ?: run {
                        Logger.e(TAG, "No wardrobe available")
                        _errorMessage.value = localizedString(
                            context,
                            R.string.core_remaining_no_wardrobe_create_first,
                        )
                        _originalItems = emptyList()
                        applySorting()
                    }
                } else if (currentWardrobe is DataResult.Error) {
                    Logger.e(TAG, "Failed to get current wardrobe", currentWardrobe.exception)
                    _errorMessage.value = localizedString(
                        context,
                        R.string.core_remaining_get_current_wardrobe_failed,
                    )
                }
            } catch (e: Exception) {
                Logger.e(TAG, "Exception while loading items", e)
                _errorMessage.value = localizedString(context, R.string.core_remaining_load_items_failed)
            } finally {
                // Runs on every path. Because the pipeline is started in its own coroutine,
                // isLoading can turn false before items is updated.
                _isLoading.value = false
            }
        }
    }

    /**
     * The sort type is stored by its enum ordinal, so reordering the SortType constants would
     * change what saved values mean.
     */
    fun setSortType(sortType: SortType) {
        val currentType = _currentSortType.value
        if (currentType != sortType) {
            _currentSortType.value = sortType
            preferenceManager.homeItemSortType = sortType.ordinal
            applySorting()
        }
    }

    /**
     * Re-reads the sort type another screen may have changed. For example, if MANUAL_SORT is saved
     * and current and items are loaded, everything is reloaded so globalOrder values saved
     * elsewhere are picked up. If another type is saved and current, nothing happens. If the saved
     * type differs, only an in-memory re-sort runs.
     */
    fun refreshSortTypeFromPreferences() {
        val savedSortType = readHomeItemSortType()
        val currentType = _currentSortType.value
        if (currentType == savedSortType) {
            if (savedSortType == SortType.MANUAL_SORT && _originalItems.isNotEmpty()) {
                loadAllItems()
            }
            return
        }

        _currentSortType.value = savedSortType
        if (savedSortType == SortType.MANUAL_SORT && _originalItems.isNotEmpty()) {
            loadAllItems()
            return
        }
        applySorting()
    }

    /**
     * All inputs are captured synchronously before the launch, so changes made while this run
     * suspends do not affect it. Each such change starts its own newer run instead.
     */
    private fun applySortingAndFiltering() {
        val sourceItems = _originalItems.toList()
        val criteria = _currentFilterCriteria.value?.let { sanitizeItemFilterCriteria(it) } ?: FilterCriteria()
        val scope = _categoryScope.value ?: ItemOverviewCategoryScope()
        val sortType = _currentSortType.value ?: SortType.RECENT_ADDED
        val generation = ++applyGeneration

        // Cancelling is cooperative: a run that has already passed its last suspension point can
        // still reach the publish step, which the generation check handles.
        applyJob?.cancel()
        applyJob = viewModelScope.launch {
            // If the location snapshot fails, both location sets end up empty. A "no location"
            // search then counts every item as having no location, and a search for specific
            // locations matches nothing.
            val locationSnapshotResult = locationRepository.getSnapshot(getCurrentWardrobeId())
            val locationSnapshot = (locationSnapshotResult as? DataResult.Success)?.data
            // Each positive selected location is widened to itself and all of its descendants. For
            // example, a location with two child locations adds three ids. The -1 marker is left
            // out here.
            val expandedLocationIDs = criteria.selectedLocationIds
                .filter { it > 0L }
                .flatMapTo(linkedSetOf()) { locationId ->
                    locationSnapshot?.descendantLocationIDs(locationId, includeSelf = true).orEmpty()
                }
            val validLocationIDs = locationSnapshot?.reachableLocationIDs().orEmpty()
            val scopedItems = applyFilterCriteria(
                sourceItems,
                criteria,
                scope,
                expandedLocationIDs,
                validLocationIDs,
            )
            val sorted = sortItems(scopedItems, sortType)
            // Enrichment runs after sorting and can load more statistics to fill the property
            // shown on each card.
            val enriched = enrichItemsForDisplay(sorted)
            // Only the most recent run may publish its result
            if (generation == applyGeneration) {
                _items.value = enriched
            }
        }
    }

    /**
     * Runs the whole pipeline, not just a re-sort, so scope and filters are applied again as well.
     */
    private fun applySorting() {
        applySortingAndFiltering()
    }

    /**
     * Maps the stored ordinal back to an enum constant. A value outside the range, such as 99 or
     * -1, falls back to RECENT_ADDED.
     */
    private fun readHomeItemSortType(): SortType {
        val values = SortType.values()
        val savedValue = preferenceManager.homeItemSortType
        return if (savedValue in 0..values.lastIndex) {
            values[savedValue]
        } else {
            SortType.RECENT_ADDED
        }
    }

    /**
     * Writes all four settings to preferences before updating the LiveData. The pipeline only
     * reruns when the mode or fixed property changes, because those decide which statistics
     * enrichItemsForDisplay loads. Badge toggles only need the UI to redraw.
     */
    fun updateDisplayConfig(config: ItemOverviewDisplayConfig) {
        val previous = _displayConfig.value
        if (previous == config) return

        preferenceManager.itemOverviewDisplayMode = config.mode.prefValue
        preferenceManager.itemOverviewFixedProperty = config.fixedProperty.prefValue
        preferenceManager.itemStatusBadgeVisible = config.showStatusBadge
        preferenceManager.hideWearingStatusBadge = config.hideWearingStatusBadge
        _displayConfig.value = config

        val modeOrPropertyChanged =
            previous?.mode != config.mode ||
                previous?.fixedProperty != config.fixedProperty
        if (modeOrPropertyChanged) {
            applySortingAndFiltering()
        }
    }

    /**
     * Same rule as updateDisplayConfig, but it only reads preferences, without writing them back.
     * It lets changes made on a settings screen take effect here.
     */
    fun refreshDisplayConfigFromPreferences() {
        val previous = _displayConfig.value
        val latest = ItemOverviewDisplayConfig(
            mode = ItemOverviewDisplayMode.fromPreference(
                preferenceManager.itemOverviewDisplayMode,
            ),
            fixedProperty = ItemOverviewFixedProperty.fromPreference(
                preferenceManager.itemOverviewFixedProperty,
            ),
            showStatusBadge = preferenceManager.itemStatusBadgeVisible,
            hideWearingStatusBadge = preferenceManager.hideWearingStatusBadge,
        )
        if (previous == latest) return
        _displayConfig.value = latest

        val modeOrPropertyChanged =
            previous?.mode != latest.mode ||
                previous?.fixedProperty != latest.fixedProperty
        if (modeOrPropertyChanged) {
            applySortingAndFiltering()
        }
    }

    /**
     * A one-time flag: the tip keeps showing until markStatusBadgeTipShown saves true.
     */
    fun shouldShowStatusBadgeTip(): Boolean =
        !preferenceManager.itemStatusBadgeTipShown

    fun markStatusBadgeTipShown() {
        preferenceManager.itemStatusBadgeTipShown = true
    }

    /**
     * Most sort types sort in memory with stable sorts, so ties keep the order of the filtered
     * list. Wear-count, match-count, wear-date and average-price sorts call the repository. Their
     * result holds only items that appear in both the repository result and the input, and they
     * return the input unsorted if no wardrobe or data is available.
     */
    private suspend fun sortItems(items: List<ItemModel>, sortType: SortType): List<ItemModel> {
        return when (sortType) {
            SortType.RECENT_ADDED ->
                items.sortedByDescending { it.createDate }
            SortType.MANUAL_SORT ->
                items.sortedBy { it.globalOrder }
            SortType.CATEGORY ->
                items.sortedWith(
                    compareBy<ItemModel>(
                        { it.classID },
                        { it.subClassID },
                        { it.ID },
                    ),
                )
            SortType.PURCHASE_DATE_DESC -> items.sortedWith(purchaseDateComparator(descending = true))
            SortType.PURCHASE_DATE_ASC -> items.sortedWith(purchaseDateComparator(descending = false))
            SortType.PRICE_DESC -> items.sortedByDescending { it.price }
            SortType.PRICE_ASC -> items.sortedBy { it.price }
            SortType.WEAR_COUNT_DESC -> loadItemsWithWearCount(items)
            SortType.WEAR_COUNT_ASC -> loadItemsWithWearCount(items, ascending = true)
            SortType.MATCH_COUNT_DESC -> loadItemsWithMatchCount(items)
            SortType.MATCH_COUNT_ASC -> loadItemsWithMatchCount(items, ascending = true)
            SortType.WEAR_DATE_DESC -> loadItemsWithRecentWear(items)
            SortType.WEAR_DATE_ASC -> loadItemsWithRecentWear(items, ascending = true)
            SortType.AVG_PRICE_DESC -> loadItemsWithAvgPrice(items)
            SortType.AVG_PRICE_ASC -> loadItemsWithAvgPrice(items, ascending = true)
            SortType.RATING_DESC -> items.sortedWith(RatingUtils.itemComparator(descending = true))
            SortType.RATING_ASC -> items.sortedWith(RatingUtils.itemComparator(descending = false))
            else -> items.sortedByDescending { it.createDate }
        }
    }

    /**
     * apply writes wearCount onto the input objects, which are shared with _originalItems, so the
     * count stays there after sorting. Items missing from the repository result are left out of
     * the returned list.
     */
    private suspend fun loadItemsWithWearCount(
        items: List<ItemModel>,
        ascending: Boolean = false,
    ): List<ItemModel> {
        val wardrobe = (wardrobeManager.getCurrentWardrobe() as? DataResult.Success)?.data
            ?: return items
        return when (val result = itemRepository.getItemsWithWearCount(wardrobe.ID)) {
            is DataResult.Success -> {
                val itemById = items.associateBy { it.ID }
                val sorted = result.data.mapNotNull { stat ->
                    itemById[stat.ID]?.apply { wearCount = stat.wearCount }
                }
                if (ascending) sorted.sortedBy { it.wearCount }
                else sorted.sortedByDescending { it.wearCount }
            }
            is DataResult.Error -> {
                Logger.e(TAG, "Failed to load wear count: ${result.exception.message}")
                items
            }
            is DataResult.Loading -> items
        }
    }

    private suspend fun loadItemsWithMatchCount(
        items: List<ItemModel>,
        ascending: Boolean = false,
    ): List<ItemModel> {
        val wardrobe = (wardrobeManager.getCurrentWardrobe() as? DataResult.Success)?.data
            ?: return items
        return when (val result = itemRepository.getItemsWithMatchCount(wardrobe.ID)) {
            is DataResult.Success -> {
                val itemById = items.associateBy { it.ID }
                val sorted = result.data.mapNotNull { stat ->
                    itemById[stat.ID]?.apply { relatedMatchCount = stat.relatedMatchCount }
                }
                if (ascending) sorted.sortedBy { it.relatedMatchCount }
                else sorted.sortedByDescending { it.relatedMatchCount }
            }
            is DataResult.Error -> {
                Logger.e(TAG, "Failed to load match count: ${result.exception.message}")
                items
            }
            is DataResult.Loading -> items
        }
    }

    /**
     * Chooses the property to show from the display config and, for statistics not already on the
     * model, loads them and writes them onto the items in place. NONE, or a DYNAMIC mode with no
     * property for the sort type, returns the list untouched. The live sort type and config are
     * read here, so if they changed meanwhile, a newer run exists and the generation check drops
     * this result.
     */
    private suspend fun enrichItemsForDisplay(items: List<ItemModel>): List<ItemModel> {
        if (items.isEmpty()) return items
        val config = _displayConfig.value ?: return items
        val resolvedProperty = when (config.mode) {
            ItemOverviewDisplayMode.NONE -> return items
            ItemOverviewDisplayMode.DYNAMIC ->
                resolveDynamicDisplayProperty(_currentSortType.value ?: SortType.RECENT_ADDED)
                    ?: return items
            ItemOverviewDisplayMode.FIXED -> config.fixedProperty
        }

        when (resolvedProperty) {
            // These values are read straight from fields the item list already carries, so no
            // extra query is needed.
            ItemOverviewFixedProperty.NAME,
            ItemOverviewFixedProperty.PRICE,
            ItemOverviewFixedProperty.PURCHASE_DATE,
            ItemOverviewFixedProperty.SUITABLE_TEMPERATURE,
            ItemOverviewFixedProperty.RATING -> return items

            ItemOverviewFixedProperty.WEAR_COUNT -> {
                val stats = loadStatItems { itemRepository.getItemsWithWearCount(it) }
                // An empty statistics result, whether from failure or no data, leaves the items as
                // they are. Items missing from the statistics keep their earlier values.
                if (stats.isEmpty()) return items
                val byId = stats.associateBy { it.ID }
                items.forEach { item ->
                    byId[item.ID]?.let { item.wearCount = it.wearCount }
                }
            }

            // Average price is shown together with its wear count, so both fields are copied from
            // the statistics row.
            ItemOverviewFixedProperty.AVG_PRICE -> {
                val stats = loadStatItems { itemRepository.getItemsWithAvgPrice(it) }
                if (stats.isEmpty()) return items
                val byId = stats.associateBy { it.ID }
                items.forEach { item ->
                    byId[item.ID]?.let {
                        item.avgPrice = it.avgPrice
                        item.wearCount = it.wearCount
                    }
                }
            }

            ItemOverviewFixedProperty.MATCH_COUNT -> {
                val stats = loadStatItems { itemRepository.getItemsWithMatchCount(it) }
                if (stats.isEmpty()) return items
                val byId = stats.associateBy { it.ID }
                items.forEach { item ->
                    byId[item.ID]?.let { item.relatedMatchCount = it.relatedMatchCount }
                }
            }

            ItemOverviewFixedProperty.RECENT_WEAR -> {
                val stats = loadStatItems { itemRepository.getItemsWithRecentUseDate(it) }
                if (stats.isEmpty()) return items
                val byId = stats.associateBy { it.ID }
                items.forEach { item ->
                    byId[item.ID]?.let { item.recent = it.recent }
                }
            }

            // Brands are matched by the item's brand id. Items whose brand is unknown, or any item
            // when the brand lookup fails, get an empty name and a null system key.
            ItemOverviewFixedProperty.BRAND -> {
                val wardrobe = (wardrobeManager.getCurrentWardrobe() as? DataResult.Success)?.data
                    ?: return items
                val brands = when (val result = metadataRepository.getAvailableBrands(wardrobe.ID)) {
                    is DataResult.Success -> result.data.associateBy { it.ID }
                    else -> emptyMap()
                }
                items.forEach { item ->
                    val brand = brands[item.brand]
                    item.brandName = brand?.name ?: ""
                    item.brandSystemKey = brand?.systemKey
                }
            }
        }
        return items
    }

    /**
     * Resolves the current wardrobe and runs the given query for it. Any missing wardrobe or
     * non-success result becomes an empty list, which callers treat as "nothing to merge".
     */
    private suspend fun loadStatItems(
        loader: suspend (Long) -> DataResult<List<ItemModel>>,
    ): List<ItemModel> {
        val wardrobe = (wardrobeManager.getCurrentWardrobe() as? DataResult.Success)?.data
            ?: return emptyList()
        return when (val result = loader(wardrobe.ID)) {
            is DataResult.Success -> result.data
            else -> emptyList()
        }
    }

    private fun mergeStatItems(
        items: List<ItemModel>,
        statItems: List<ItemModel>,
        merge: ItemModel.(ItemModel) -> Unit,
    ): List<ItemModel> {
        if (statItems.isEmpty()) return items
        val byId = statItems.associateBy { it.ID }
        items.forEach { item ->
            byId[item.ID]?.let { stat -> item.merge(stat) }
        }
        return items
    }

    /**
     * Sorts by resolveOverviewAvgPrice, which can be null. Kotlin's sortedBy orders null below any
     * value, so items with no computable average come first when ascending and last when
     * descending.
     */
    private suspend fun loadItemsWithAvgPrice(
        items: List<ItemModel>,
        ascending: Boolean = false,
    ): List<ItemModel> {
        val wardrobe = (wardrobeManager.getCurrentWardrobe() as? DataResult.Success)?.data
            ?: return items
        return when (val result = itemRepository.getItemsWithAvgPrice(wardrobe.ID)) {
            is DataResult.Success -> {
                val itemById = items.associateBy { it.ID }
                val sorted = result.data.mapNotNull { stat ->
                    itemById[stat.ID]?.apply {
                        avgPrice = stat.avgPrice
                        wearCount = stat.wearCount
                    }
                }
                if (ascending) sorted.sortedBy { it.resolveOverviewAvgPrice() }
                else sorted.sortedByDescending { it.resolveOverviewAvgPrice() }
            }
            is DataResult.Error -> {
                Logger.e(TAG, "Failed to load avg price: ${result.exception.message}")
                items
            }
            is DataResult.Loading -> items
        }
    }

    /**
     * A stored average above 0 wins. Otherwise it is derived: a price of 120 and a wearCount of 4
     * give 30. A price or wearCount of 0 yields null rather than dividing by zero.
     */
    internal fun ItemModel.resolveOverviewAvgPrice(): Float? =
        when {
            avgPrice > 0f -> avgPrice
            price > 0f && wearCount > 0 -> price / wearCount
            else -> null
        }

    /**
     * Copies each row's recent value onto the matching item and sorts on it. As with the other
     * statistics sorts, items not in the repository result are left out.
     */
    private suspend fun loadItemsWithRecentWear(
        items: List<ItemModel>,
        ascending: Boolean = false,
    ): List<ItemModel> {
        val wardrobe = (wardrobeManager.getCurrentWardrobe() as? DataResult.Success)?.data
            ?: return items
        return when (val result = itemRepository.getItemsWithRecentUseDate(wardrobe.ID)) {
            is DataResult.Success -> {
                val itemById = items.associateBy { it.ID }
                val sorted = result.data.mapNotNull { recentItem ->
                    itemById[recentItem.ID]?.apply { recent = recentItem.recent }
                }
                if (ascending) sorted.sortedBy { it.recent }
                else sorted.sortedByDescending { it.recent }
            }
            is DataResult.Error -> {
                Logger.e(TAG, "Failed to load recent wear: ${result.exception.message}")
                items
            }
            is DataResult.Loading -> items
        }
    }

    /**
     * Returns the published, filtered view, not _originalItems.
     */
    fun getCurrentItems(): List<ItemModel> {
        return _items.value ?: emptyList()
    }

    fun onItemsReordered(reorderedItems: List<ItemModel>) {
        viewModelScope.launch {
            try {
                // Index positions become the new globalOrder (0, 1, 2, ...), applied in place
                // on the given item objects.
                val updatedItems = reorderedItems.mapIndexed { index, item ->
                    item.apply {
                        globalOrder = index.toLong()
                    }
                }
                when (val result = itemRepository.updateItemsGlobalOrder(updatedItems)) {
                    is DataResult.Success -> {
                        // Only after the save succeeds are the new values copied onto the items in
                        // _originalItems with the same ID. The pipeline is then rerun so
                        // MANUAL_SORT reflects them.
                        _originalItems = _originalItems.map { original ->
                            updatedItems.find { it.ID == original.ID }?.let { updated ->
                                original.apply {
                                    globalOrder = updated.globalOrder
                                }
                            } ?: original
                        }
                        applySorting()
                    }
                    is DataResult.Error -> {
                        Logger.e(TAG, "Failed to update item sort indices: ${result.exception.message}")
                        _errorMessage.value = localizedString(context, R.string.core_remaining_save_order_failed)
                    }
                    is DataResult.Loading -> Unit
                }
            } catch (e: Exception) {
                Logger.e(TAG, "Exception while updating item sort indices", e)
                // The exception's own message is preferred, and the localized text is used only
                // when it has none.
                _errorMessage.value = e.message ?: localizedString(context, R.string.core_remaining_save_order_failed)
            }
        }
    }

    fun clearError() {
        _errorMessage.value = ""
    }

    /**
     * An empty id list returns without calling onComplete. Items are updated one at a time. If any
     * update fails, no item is removed from the local list, but updates that already succeeded
     * stay saved.
     */
    fun moveItemsToTrash(itemIds: Collection<Long>, onComplete: (Boolean, String) -> Unit) {
        viewModelScope.launch {
            if (itemIds.isEmpty()) return@launch

            try {
                // toMutableList copies the list but not the items, so the trash flag and trashTime
                // set by apply also land on the objects in _originalItems.
                val currentItems = _originalItems.toMutableList()
                var allSuccess = true

                for (id in itemIds) {
                    val item = currentItems.find { it.ID == id } ?: continue
                    val updatedItem = item.apply {
                        trash = true
                        trashTime = System.currentTimeMillis()
                    }

                    when (val result = itemRepository.updateItem(updatedItem)) {
                        is DataResult.Success -> {}
                        is DataResult.Error -> {
                            allSuccess = false
                            Logger.e(TAG, "Failed to move item to trash: ${result.exception.message}")
                        }
                        is DataResult.Loading -> Unit
                    }
                }

                if (allSuccess) {
                    _originalItems = _originalItems.filterNot { item -> itemIds.contains(item.ID) }
                    applySortingAndFiltering()
                    val message = localizedString(context, R.string.core_remaining_items_moved_to_recycle_bin, itemIds.size)
                    onComplete(true, message)
                } else {
                    onComplete(false, localizedString(context, R.string.core_remaining_move_to_recycle_bin_failed))
                }

            } catch (e: Exception) {
                Logger.e(TAG, "Exception while moving items to trash", e)
                onComplete(false, e.message ?: localizedString(context, R.string.core_remaining_move_to_recycle_bin_failed))
            }
        }
    }

    fun getCurrentWardrobeId(): Long = wardrobeManager.getCurrentWardrobeID()

    /**
     * Sets the category on each found item and saves them one by one. A null subClassId becomes 0,
     * meaning no subcategory. If at least one succeeds, a full reload brings scope filtering up to
     * date. onComplete runs right after, so it can fire before the reload finishes.
     */
    fun moveItemsToCategory(
        itemIds: Collection<Long>,
        classId: Long,
        subClassId: Long?,
        onComplete: (Boolean, String) -> Unit,
    ) {
        viewModelScope.launch {
            if (itemIds.isEmpty()) return@launch

            val currentItems = _originalItems
            var movedCount = 0
            var failedCount = 0

            for (itemId in itemIds) {
                val item = currentItems.find { it.ID == itemId } ?: continue
                val updatedItem = item.apply {
                    this.classID = classId
                    this.subClassID = subClassId ?: 0L
                }
                when (itemRepository.updateItem(updatedItem)) {
                    is DataResult.Success -> movedCount++
                    is DataResult.Error -> failedCount++
                    is DataResult.Loading -> Unit
                }
            }

            if (movedCount > 0) {
                loadAllItems()
            }

            // The message depends on the counts. For example, 0 moved gives the failure text, 3
            // moved with 0 failed gives the plain count, and 3 moved with 1 failed uses the
            // partial text with both numbers.
            val message = when {
                movedCount <= 0 -> localizedString(context, R.string.core_remaining_move_items_failed)
                failedCount <= 0 -> localizedString(context, R.string.core_remaining_items_moved, movedCount)
                else -> localizedString(context, R.string.core_remaining_items_moved_some_failed, movedCount, failedCount)
            }
            onComplete(movedCount > 0, message)
        }
    }

    /**
     * Checks that the destination wardrobe exists before touching any item. A Loading result lets
     * the move go ahead. Moved items belong to another wardrobe afterwards, so they are taken out
     * of the local list instead of triggering a reload.
     */
    fun moveItemsToWardrobe(itemIds: Collection<Long>, targetWardrobeId: Long, onComplete: (Boolean, String) -> Unit) {
        viewModelScope.launch {
            if (itemIds.isEmpty()) return@launch

            when (val destinationResult = wardrobeManager.getWardrobeById(targetWardrobeId)) {
                is DataResult.Error -> {
                    onComplete(false, localizedString(context, R.string.core_remaining_move_wardrobe_failed))
                    return@launch
                }
                is DataResult.Success -> {
                    if (destinationResult.data == null) {
                        onComplete(false, localizedString(context, R.string.core_remaining_wardrobe_not_exists))
                        return@launch
                    }
                }
                is DataResult.Loading -> Unit
            }

            var movedCount = 0
            var failedCount = 0
            val currentItems = _originalItems

            itemIds.mapNotNullTo(mutableListOf()) { itemId ->
                currentItems.find { it.ID == itemId }
            }.forEach { item ->
                val updatedItem = item.apply { wardrobeID = targetWardrobeId }
                when (itemRepository.updateItem(updatedItem)) {
                    is DataResult.Success -> movedCount++
                    is DataResult.Error -> failedCount++
                    is DataResult.Loading -> Unit
                }
            }

            if (movedCount > 0) {
                _originalItems = _originalItems.filterNot { item -> itemIds.contains(item.ID) }
                applySortingAndFiltering()
            }

            val message = when {
                movedCount <= 0 -> localizedString(context, R.string.core_remaining_move_wardrobe_failed)
                failedCount <= 0 -> localizedString(context, R.string.core_remaining_items_moved_wardrobe, movedCount)
                else -> localizedString(context, R.string.core_remaining_items_moved_some_failed, movedCount, failedCount)
            }
            onComplete(movedCount > 0, message)
        }
    }

    /**
     * Uses the same destination check as the move, but copies one item per repository call so
     * successes and failures are counted per item. The local list is not changed, because the
     * copies belong to the target wardrobe.
     */
    fun copyItemsToWardrobe(itemIds: Collection<Long>, targetWardrobeId: Long, onComplete: (Boolean, String) -> Unit) {
        viewModelScope.launch {
            if (itemIds.isEmpty()) return@launch

            when (val destinationResult = wardrobeManager.getWardrobeById(targetWardrobeId)) {
                is DataResult.Error -> {
                    onComplete(false, localizedString(context, R.string.core_remaining_copy_wardrobe_failed))
                    return@launch
                }
                is DataResult.Success -> {
                    if (destinationResult.data == null) {
                        onComplete(false, localizedString(context, R.string.core_remaining_wardrobe_not_exists))
                        return@launch
                    }
                }
                is DataResult.Loading -> Unit
            }

            var copiedCount = 0
            var failedCount = 0
            val currentItems = _originalItems

            itemIds.mapNotNullTo(mutableListOf()) { itemId ->
                currentItems.find { it.ID == itemId }
            }.forEach { item ->
                when (itemRepository.copyItemsToWardrobe(listOf(item.ID), targetWardrobeId)) {
                    is DataResult.Success -> copiedCount++
                    is DataResult.Error -> failedCount++
                    is DataResult.Loading -> Unit
                }
            }

            val message = when {
                copiedCount <= 0 -> localizedString(context, R.string.core_remaining_copy_items_failed)
                failedCount <= 0 -> localizedString(context, R.string.core_remaining_items_copied, copiedCount)
                else -> localizedString(context, R.string.core_remaining_items_copied_some_failed, copiedCount, failedCount)
            }
            onComplete(copiedCount > 0, message)
        }
    }

    /**
     * Sanitizes first so that criteria differing only in ignored fields compare as equal and do
     * not start a redundant pipeline run.
     */
    fun setFilterCriteria(criteria: FilterCriteria) {
        val sanitizedCriteria = sanitizeItemFilterCriteria(criteria)
        val currentCriteria = _currentFilterCriteria.value
        if (currentCriteria != sanitizedCriteria) {
            _currentFilterCriteria.value = sanitizedCriteria
            applySortingAndFiltering()
        }
    }

    /**
     * Resets only the active criteria. The dialog's draft selections in _selectedFilterOptions are
     * left as they are.
     */
    fun clearAllFilters() {
        val currentCriteria = _currentFilterCriteria.value
        if (currentCriteria != FilterCriteria()) {
            _currentFilterCriteria.value = FilterCriteria()
            applySortingAndFiltering()
        }
    }

    /**
     * The scope is cleared with applyFilters false and then one explicit run follows, so the
     * pipeline runs exactly once, even when the scope was already empty.
     */
    fun resetFiltersAndCategoryScope() {
        _currentFilterCriteria.value = FilterCriteria()
        updateCategoryScopeInternal(ItemOverviewCategoryScope(), applyFilters = false)
        applySortingAndFiltering()
    }

    /**
     * Returns a sanitized copy, so callers see the same criteria the pipeline actually applies.
     */
    fun getCurrentFilterCriteria(): FilterCriteria {
        return _currentFilterCriteria.value?.let { sanitizeItemFilterCriteria(it) } ?: FilterCriteria()
    }

    /**
     * The assignments go to the copy, not the caller's object. Occasion ids are always cleared for
     * item filtering, and ratings are normalized by RatingUtils.
     */
    private fun sanitizeItemFilterCriteria(criteria: FilterCriteria): FilterCriteria {
        return criteria.copy().apply {
            selectedOccasionIds = emptySet()
            selectedRatings = RatingUtils.normalizeFilterValues(selectedRatings)
        }
    }

    /**
     * Category scope is always applied first. The remaining filters run only when hasAnyFilter
     * reports one is set. They are ANDed together, and each returns true when its own filter is
     * unset.
     */
    private fun applyFilterCriteria(
        items: List<ItemModel>,
        criteria: FilterCriteria,
        categoryScope: ItemOverviewCategoryScope,
        expandedLocationIDs: Set<Long>,
        validLocationIDs: Set<Long>,
    ): List<ItemModel> {
        val scoped = items.filter { item ->
            ItemOverviewCategoryScopeResolver.matches(
                itemCategoryId = item.classID,
                itemSubCategoryId = item.subClassID,
                scope = categoryScope,
                validCategoryIds = categoryOptionsById.keys,
                validSubCategoryIdsByCategory = validSubCategoryIdsByCategory,
                metadataLoaded = categoryMetadataLoaded,
            )
        }
        if (!criteria.hasAnyFilter()) return scoped

        return scoped.filter { item ->
            matchesSeason(item, criteria.seasonBitMask) &&
                matchesColors(item, criteria.selectedColorIds) &&
                matchesStatus(item, criteria.selectedStatuses) &&
                matchesBrands(item, criteria.selectedBrandIds) &&
                matchesLocations(item, criteria.selectedLocationIds, expandedLocationIDs, validLocationIDs) &&
                matchesTags(item, criteria.selectedTagsByType) &&
                matchesSizes(item, criteria.selectedSizesByType) &&
                matchesPriceRange(item, criteria.priceRange) &&
                matchesDateRange(item, criteria.dateRange) &&
                matchesSuitableTemperature(item, criteria.suitableTempRange) &&
                matchesRating(item.rating, criteria.selectedRatings)
        }
    }

    /**
     * A mask of 0 means no season filter. Otherwise the overlap check is left to
     * SeasonFilterHelper.
     */
    private fun matchesSeason(item: ItemModel, seasonMask: Int): Boolean {
        if (seasonMask == 0) return true
        return SeasonFilterHelper
            .matchesSeason(item.season_int, seasonMask)
    }

    private fun matchesStatus(item: ItemModel, selectedStatuses: Set<Int>): Boolean {
        if (selectedStatuses.isEmpty()) return true
        // The raw status is passed through ItemStatus.fromValue first, so selections are compared
        // against the resolved enum value.
        return selectedStatuses.contains(ItemStatus.fromValue(item.itemStatus).value)
    }

    // A selected id of -1 matches items that have no value for the field
    private fun matchesColors(item: ItemModel, selectedColorIds: Set<Long>): Boolean {
        // Colors are stored as a comma-separated id string, and parts that are not numbers or not
        // positive are ignored. For example, "3, x,0,5" gives {3, 5}. {-1} alone matches only
        // items with no color, {-1, 3} matches no color or color 3, and {3} requires color 3.
        if (selectedColorIds.isEmpty()) return true
        val searchMode = selectedColorIds.contains(-1L)
        val itemColors = item.color?.split(",")?.mapNotNull { it.trim().toLongOrNull()?.takeIf { colorId -> colorId > 0 } }?.toSet() ?: emptySet()
        val hasNoColors = itemColors.isEmpty()

        return when {
            selectedColorIds.size == 1 && searchMode -> hasNoColors
            searchMode && hasNoColors -> true
            searchMode && (selectedColorIds - (-1L)).isNotEmpty() ->
                itemColors.any { (selectedColorIds - (-1L)).contains(it) }
            else -> itemColors.any { selectedColorIds.contains(it) }
        }
    }

    private fun matchesBrands(item: ItemModel, selectedBrandIds: Set<Long>): Boolean {
        if (selectedBrandIds.isEmpty()) return true
        val searchMode = selectedBrandIds.contains(-1L)
        // An item has exactly one brand id, and 0 means none. For example, {-1, 7} matches items
        // with brand 0 or brand 7.
        val hasNoBrand = (item.brand.toLong() == 0L) == true

        return when {
            selectedBrandIds.size == 1 && searchMode -> hasNoBrand
            searchMode && hasNoBrand -> true
            searchMode && (selectedBrandIds - (-1L)).isNotEmpty() ->
                (selectedBrandIds - (-1L)).contains(item.brand.toLong())
            else -> selectedBrandIds.contains(item.brand.toLong())
        }
    }

    private fun matchesLocations(
        item: ItemModel,
        selectedLocationIds: Set<Long>,
        expandedLocationIDs: Set<Long>,
        validLocationIDs: Set<Long>,
    ): Boolean {
        if (selectedLocationIds.isEmpty()) return true
        val searchMode = selectedLocationIds.contains(-1L)
        // A location counts as missing when it is 0 or below, or when it is not reachable in the
        // current snapshot.
        val hasNoLocation = item.location <= 0L || item.location !in validLocationIDs

        return when {
            selectedLocationIds.size == 1 && searchMode -> hasNoLocation
            searchMode && hasNoLocation -> true
            // Specific locations are matched against the widened set, so an item stored in a child
            // of a selected location passes.
            searchMode && (selectedLocationIds - (-1L)).isNotEmpty() ->
                item.location in expandedLocationIDs
            else -> item.location in expandedLocationIDs
        }
    }

    /**
     * Every selected tag type must match (AND across types), and within a type any selected id is
     * enough (OR). Any negative id marks "no tag of this type". For example, {2: {-1, 5}} passes
     * items with no type-2 tags or with tag 5 of type 2.
     */
    private fun matchesTags(
        item: ItemModel,
        selectedTagsByType: Map<Long, Set<Long>>
    ): Boolean {
        if (selectedTagsByType.isEmpty()) return true
        val itemTagsByType = parseTagString(item.tags)
        return selectedTagsByType.all { (type, selectedIds) ->
            val itemIdsForType = itemTagsByType[type] ?: emptySet()
            val noTagMode = selectedIds.filter { it < 0L }
            val specificTagIds = selectedIds.filter { it > 0L }.toSet()

            when {
                specificTagIds.isEmpty() && noTagMode.isNotEmpty() -> itemIdsForType.isEmpty()
                specificTagIds.isNotEmpty() && noTagMode.isEmpty() -> itemIdsForType.any { it in selectedIds }
                specificTagIds.isNotEmpty() && noTagMode.isNotEmpty() ->
                    itemIdsForType.isEmpty() || itemIdsForType.any { it in specificTagIds }
                else -> itemIdsForType.any { it in selectedIds }
            }
        }
    }

    /**
     * Follows the same per-type rules as matchesTags, applied to the item's size string.
     */
    private fun matchesSizes(
        item: ItemModel,
        selectedSizesByType: Map<Long, Set<Long>>
    ): Boolean {
        if (selectedSizesByType.isEmpty()) return true
        val itemSizesByType = parseTagString(item.size)
        return selectedSizesByType.all { (type, selectedIds) ->
            val itemIdsForType = itemSizesByType[type] ?: emptySet()
            val noTagMode = selectedIds.filter { it < 0L }
            val specificTagIds = selectedIds.filter { it > 0L }.toSet()

            when {
                specificTagIds.isEmpty() && noTagMode.isNotEmpty() -> itemIdsForType.isEmpty()
                specificTagIds.isNotEmpty() && noTagMode.isEmpty() -> itemIdsForType.any { it in selectedIds }
                specificTagIds.isNotEmpty() && noTagMode.isNotEmpty() ->
                    itemIdsForType.isEmpty() || itemIdsForType.any { it in specificTagIds }
                else -> itemIdsForType.any { it in selectedIds }
            }
        }
    }

    /**
     * A bound of 0 or below is open. For example, (0, 50) keeps prices up to 50, and (20, 50)
     * keeps 20 through 50 inclusive.
     */
    private fun matchesPriceRange(item: ItemModel, priceRange: Pair<Float, Float>): Boolean {
        val (minPrice, maxPrice) = priceRange
        return when {
            minPrice > 0 && maxPrice > 0 -> item.price >= minPrice && item.price <= maxPrice
            minPrice > 0 -> item.price >= minPrice
            maxPrice > 0 -> item.price <= maxPrice
            else -> true
        }
    }

    private fun matchesDateRange(
        item: ItemModel,
        dateRange: Pair<Long, Long>
    ): Boolean {
        val (startDateTs, endDateTs) = dateRange
        // An item without a resolvable purchase date passes only when neither bound is positive.
        val itemDate = item.resolvePurchaseDate().localDate ?: return startDateTs <= 0L && endDateTs <= 0L

        // A bound that PurchaseDateUtils turns into null is treated as open. Both ends are
        // inclusive.
        val startDate = PurchaseDateUtils.millisToLocalDate(startDateTs)
        val endDate = PurchaseDateUtils.millisToLocalDate(endDateTs)

        return when {
            startDate != null && endDate != null -> itemDate >= startDate && itemDate <= endDate
            startDate != null -> !itemDate.isBefore(startDate)
            endDate != null -> !itemDate.isAfter(endDate)
            else -> true
        }
    }

    private fun matchesSuitableTemperature(item: ItemModel, range: Pair<Int, Int>?): Boolean {
        // A null range means no temperature filter. The overlap rule is left to
        // SuitableTemperatureHelper.
        if (range == null) return true
        return SuitableTemperatureHelper.intersects(
            targetEnabled = item.suitableTempEnabled,
            targetMin = item.suitableTempMin,
            targetMax = item.suitableTempMax,
            filterMin = range.first,
            filterMax = range.second,
        )
    }

    private fun matchesRating(itemRating: Int, selectedRatings: Set<Int>): Boolean {
        return RatingUtils.matchesFilter(itemRating, selectedRatings)
    }

    /**
     * Parses comma-separated "type-id" pairs into ids grouped by type. For example, "1-3,
     * 1-4,2-9,bad" gives {1: {3, 4}, 2: {9}}. Parts that do not split into exactly two numbers are
     * dropped, so a pair with a negative id such as "1--2" is skipped.
     */
    private fun parseTagString(tagString: String?): Map<Long, Set<Long>> {
        if (tagString.isNullOrEmpty()) return emptyMap()
        return tagString.split(",")
            .mapNotNull { part ->
                val split = part.trim().split("-")
                if (split.size == 2) {
                    try {
                        split[0].toLong() to split[1].toLong()
                    } catch (e: NumberFormatException) {
                        null
                    }
                } else {
                    null
                }
            }
            .groupBy({ it.first }, { it.second })
            .mapValues { it.value.toSet() }
    }

    /**
     * Passes false for both isMatch and applyItemTypeConfiguration, so this returns all item
     * sections without the per-type configuration.
     */
    suspend fun getFilterSections(): List<FilterSection> {
        val currentWardrobeId = wardrobeManager.getCurrentWardrobeID()
        return filterRepository.getFilterSections(currentWardrobeId, false, false)
    }

    /**
     * Same query as getFilterSections, except the item-type configuration is applied.
     */
    suspend fun getConfiguredFilterSections(): List<FilterSection> {
        val currentWardrobeId = wardrobeManager.getCurrentWardrobeID()
        return filterRepository.getFilterSections(
            wardrobeID = currentWardrobeId,
            isMatch = false,
            applyItemTypeConfiguration = true,
        )
    }

    /**
     * Keeps only sections that have a non-blank configKey.
     */
    suspend fun getManageableFilterSections(): List<FilterSection> {
        val currentWardrobeId = wardrobeManager.getCurrentWardrobeID()
        return filterRepository.getFilterSections(currentWardrobeId, false, false)
            .filter { it.configKey.isNotBlank() }
    }

    /**
     * Changes the draft map and its sets in place, then sets it again so observers are notified;
     * LiveData's setValue dispatches even for the same instance. Sections whose sets become empty
     * are removed, so they count as absent later.
     */
    fun updateFilterOptionSelection(sectionType: String, optionId: Long, isSelected: Boolean) {
        val currentSelections = _selectedFilterOptions.value ?: mutableMapOf()
        val sectionSelections = currentSelections.getOrPut(sectionType) { mutableSetOf() }

        if (isSelected) {
            sectionSelections.add(optionId)
        } else {
            sectionSelections.remove(optionId)
        }

        if (sectionSelections.isEmpty()) {
            currentSelections.remove(sectionType)
        }

        _selectedFilterOptions.value = currentSelections
    }

    fun isOptionSelected(sectionType: String, optionId: Long): Boolean {
        val selectedOptions = _selectedFilterOptions.value ?: return false
        return selectedOptions[sectionType]?.contains(optionId) ?: false
    }

    /**
     * Returns a copy, so callers cannot change the draft set directly.
     */
    fun getSelectedOptionsForSection(sectionType: String): Set<Long> {
        val selectedOptions = _selectedFilterOptions.value ?: return emptySet()
        return selectedOptions[sectionType]?.toSet() ?: emptySet()
    }

    fun clearAllFilterSelections() {
        _selectedFilterOptions.value = mutableMapOf()
    }

    fun showFilterDialog() { _showFilterDialog.value = true }
    fun hideFilterDialog() { _showFilterDialog.value = false }

    /**
     * Builds a fresh FilterCriteria from the draft, so fields the dialog does not cover start from
     * their defaults. Season values are ORed together; for example, {1, 4} gives a mask of 5. This
     * then goes through setFilterCriteria and closes the dialog.
     */
    fun applySelectedFilters() {
        val selectedOptions = _selectedFilterOptions.value ?: return
        val filterCriteria = FilterCriteria()

        selectedOptions["SEASON"]?.forEach { seasonValue ->
            filterCriteria.seasonBitMask = filterCriteria.seasonBitMask or seasonValue.toInt()
        }
        filterCriteria.selectedColorIds = selectedOptions["COLOR"]?.toSet() ?: emptySet()
        filterCriteria.selectedStatuses = (selectedOptions["STATUS"]?.map { it.toInt() } ?: emptySet<Int>()).toSet()
        filterCriteria.selectedBrandIds = selectedOptions["BRAND"]?.toSet() ?: emptySet()
        filterCriteria.selectedLocationIds = selectedOptions["LOCATION"]?.toSet() ?: emptySet()
        filterCriteria.selectedRatings = (selectedOptions["RATING"]?.map { it.toInt() }
            ?: emptySet<Int>()).toSet()

        // These section-to-type mappings must match the type numbers in the item's "type-id"
        // strings read by parseTagString: SIZE_SHOES maps to 1 and SIZE_CLOTHING to 2, and for
        // tags TAG_OCCASION maps to 1 and TAG_STYLE to 2.
        val sizesByType = mutableMapOf<Long, Set<Long>>()
        selectedOptions["SIZE_SHOES"]?.let { sizesByType[1L] = it.toSet() }
        selectedOptions["SIZE_CLOTHING"]?.let { sizesByType[2L] = it.toSet() }
        filterCriteria.selectedSizesByType = sizesByType

        val tagsByType = mutableMapOf<Long, Set<Long>>()
        selectedOptions["TAG_OCCASION"]?.let { tagsByType[1L] = it.toSet() }
        selectedOptions["TAG_STYLE"]?.let { tagsByType[2L] = it.toSet() }
        filterCriteria.selectedTagsByType = tagsByType

        setFilterCriteria(filterCriteria)
        hideFilterDialog()
    }

    /**
     * Counts individual options across all sections, not the number of sections. For example, two
     * colors and one brand give 3.
     */
    fun getSelectedFiltersCount(): Int {
        val selectedOptions = _selectedFilterOptions.value ?: return 0
        return selectedOptions.values.sumOf { it.size }
    }

    /**
     * Moves the selected items into [targetWardrobeId], reloads items and emits user-feedback
     * appropriate for the result.
     */
    internal suspend fun moveItemsToWardrobeAndNotify(
        itemIds: Collection<Long>,
        targetWardrobeId: Long,
        onComplete: (success: Boolean, message: String) -> Unit,
    ) {
        // Input is checked before any repository call: an empty selection is rejected first, then
        // a target id of 0 or below.
        if (itemIds.isEmpty()) {
            onComplete(false, localizedString(context, R.string.core_remaining_select_items_first))
            return
        }

        if (targetWardrobeId <= 0) {
            onComplete(false, localizedString(context, R.string.core_remaining_select_target_wardrobe))
            return
        }

        // Moves all items in a single repository call, and the count in the success message comes
        // from result.data. loadAllItems only starts the reload, so onComplete can run before the
        // new list is published.
        when (val result = itemRepository.moveItemsToWardrobe(itemIds, targetWardrobeId)) {
            is DataResult.Success -> {
                loadAllItems()
                onComplete(true, localizedString(context, R.string.core_remaining_items_moved, result.data))
            }
            is DataResult.Error -> onComplete(false, localizedString(context, R.string.core_remaining_move_to_wardrobe_retry))
            DataResult.Loading -> Unit
        }
    }

    /**
     * Applies the reordered list optimistically to the UI state, then persists the new
     * global order when a current wardrobe is available.
     */
    internal suspend fun persistReorderedItems(reorderedItems: List<ItemModel>) {
        val originalGlobalOrders = reorderedItems.map { it.globalOrder }.sorted()
        // Builds new ItemModel objects instead of changing the given ones, passing the list index
        // to copy and then carrying the listed fields over from each source item.
        val itemsWithUpdatedOrder = reorderedItems.mapIndexed { index, item ->
            item.copy(index.toLong()).apply {
                ID = item.ID
                userID = item.userID
                createDate = item.createDate
                name = item.name
                wardrobeID = item.wardrobeID
                wearCount = item.wearCount
                avgPrice = item.avgPrice
                longWearDays = item.longWearDays
                relatedMatchCount = item.relatedMatchCount
                className = item.className
                subclassName = item.subclassName
                brandName = item.brandName
                locationName = item.locationName
                recent = item.recent
                colorHexs = item.colorHexs
            }
        }
        // Keep the live UI in sync with the persisted order immediately.
        _items.value = itemsWithUpdatedOrder
        // Replaces the matching entries of _originalItems by ID with the new objects, so later
        // pipeline runs use the new order. Items not in the list keep their current objects.
        val updatedById = itemsWithUpdatedOrder.associateBy { it.ID }
        _originalItems = _originalItems.map { original -> updatedById[original.ID] ?: original }

        // Only persist the order when a current wardrobe could be resolved.
        val currentWardrobe =
            when (val wardrobeResult = wardrobeManager.getCurrentWardrobe()) {
                is DataResult.Success -> wardrobeResult.data
                is DataResult.Error -> null
                DataResult.Loading -> null
            }
        // Without a wardrobe, the in-memory order stays changed but nothing is saved.
        if (currentWardrobe == null) {
            Logger.e(
                "ItemOverviewViewModel",
                "Failed to get current wardrobe or it's null, cannot persist reordered items.",
            )
            return
        }

        // The repository result is not checked, so the UI keeps the new order whether or not the
        // save succeeds.
        itemRepository.updateItemsGlobalOrder(itemsWithUpdatedOrder)
    }
}
