/*
 * Backs the wardrobe home screen. It loads the current wardrobe's categories and items through the
 * repositories, sorts them by the stored sort type and publishes them as LiveData for a card view
 * and for single- and double-column list views. A full load (loadHomeData) fills both the card
 * data and the list data, caches the categories and subcategories, and checks the list-mode
 * category and subcategory selection against that cache; later filter changes reuse the cache and
 * reload only the list. Layout mode, sort type and display settings are written to
 * PreferenceManager when they change. LiveData is always set through value, which LiveData allows
 * only on the main thread, where viewModelScope coroutines run.
 */
package com.torlenor.wardrobe.ui.wardrobe

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.constants.enums.SortType
import com.torlenor.wardrobe.data.model.ClassModel
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.prefs.PreferenceManager
import com.torlenor.wardrobe.data.repository.ClassRepository
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.ItemLongWearRepository
import com.torlenor.wardrobe.data.repository.ItemRepository
import com.torlenor.wardrobe.data.repository.MetadataRepository
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.manager.RefreshEventManager
import com.torlenor.wardrobe.manager.WardrobeManager
import com.torlenor.wardrobe.utils.Logger
import com.torlenor.wardrobe.utils.RatingUtils
import com.torlenor.wardrobe.utils.purchaseDateComparator
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Hilt supplies every dependency. The application context is used here only to resolve localized
 * strings.
 */
@HiltViewModel
class WardrobeViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val classRepository: ClassRepository,
    private val wardrobeManager: WardrobeManager,
    private val itemRepository: ItemRepository,
    private val itemLongWearRepository: ItemLongWearRepository,
    private val preferenceManager: PreferenceManager,
    private val metadataRepository: MetadataRepository,
    private val refreshEventManager: RefreshEventManager
) : ViewModel() {

     companion object {
         private const val TAG = "WardrobeViewModel"
         /**
          * Both ALL ids are -1. Elsewhere a selection counts as a real category only when it is
          * greater than 0, so an id of 0 acts like ALL in the filter and add-target logic.
          */
         private const val ALL_CATEGORY_ID = -1L
         private const val ALL_SUBCATEGORY_ID = -1L
     }

     /**
      * Categories with their items for card mode.
      */
     private val _categoriesWithItems = MutableLiveData<List<Pair<ClassModel, List<ItemModel>>>>()
     /**
      * Each pair is one category with its items, already sorted by the current sort type. It stays
      * unset until the first load completes, and it becomes an empty list for an empty wardrobe or
      * a failed load.
      */
     val categoriesWithItems: LiveData<List<Pair<ClassModel, List<ItemModel>>>> = _categoriesWithItems

     /**
      * Shared list dataset that stores both single-column and double-column list modes.
      */
     private val _listItems = MutableLiveData<List<ItemModel>>(emptyList())
     /**
      * Holds the sorted items for the current category and subcategory selection. The entries are
      * detached copies made by copyItem, so the wear-count quick actions can replace them without
      * touching the card-mode models.
      */
     val listItems: LiveData<List<ItemModel>> = _listItems

     /**
      * Main category option list displayed above the list mode.
      */
     private val _mainCategoryOptions = MutableLiveData<List<HomeFilterChipOption>>(
         listOf(HomeFilterChipOption(ALL_CATEGORY_ID, localizedString(context, R.string.i18n_all)))
     )
     /**
      * Starts with only the ALL chip so the filter row has content before loading. A successful
      * load replaces it with ALL followed by one chip per cached category, in repository order;
      * publishEmptyState resets it to ALL alone.
      */
     val mainCategoryOptions: LiveData<List<HomeFilterChipOption>> = _mainCategoryOptions

     /**
      * List-mode subcategory option list. When the main category is `ALL`, all subcategories are displayed.
      */
     private val _subCategoryOptions = MutableLiveData<List<HomeFilterChipOption>>(
         listOf(HomeFilterChipOption(ALL_SUBCATEGORY_ID, localizedString(context, R.string.i18n_all)))
     )
     /**
      * Rebuilt by rebuildSubCategoryOptions after each load and each main category change, always
      * with ALL as the first entry.
      */
     val subCategoryOptions: LiveData<List<HomeFilterChipOption>> = _subCategoryOptions

     /**
      * List mode currently selects the main category ID, and `-1` means `ALL`.
      */
     private val _selectedCategoryId = MutableLiveData(ALL_CATEGORY_ID)
     /**
      * After each successful load, restoreSelectionState resets this to ALL if the selected
      * category is no longer among the cached categories.
      */
     val selectedCategoryId: LiveData<Long> = _selectedCategoryId

     /**
      * The list mode currently selects the subcategory ID, and `-1` means `ALL`.
      */
     private val _selectedSubCategoryId = MutableLiveData(ALL_SUBCATEGORY_ID)
     /**
      * Reset to ALL whenever the main category changes, and after a load if the subcategory is
      * gone or belongs to another category.
      */
     val selectedSubCategoryId: LiveData<Long> = _selectedSubCategoryId

     /**
      * View mode.
      */
     private val _layoutMode = MutableLiveData(HomeLayoutMode.fromPreference(preferenceManager.homeLayoutMode))
     /**
      * Read from the stored preference once at construction. setLayoutMode writes it back.
      */
     val layoutMode: LiveData<HomeLayoutMode> = _layoutMode

     /**
      * Unified attribute area display configuration shared by all list modes.
      */
     private val _displayConfig = MutableLiveData(HomeListDisplayConfig.fromPreferences(preferenceManager))
     val displayConfig: LiveData<HomeListDisplayConfig> = _displayConfig

      /**
       * Size name mapping.
       */
      private val _sizeNameMap = MutableLiveData<Map<Long, HomeSystemLabel>>(emptyMap())
      /**
       * Replaced on every list load. It becomes empty when the list is empty, when no wardrobe is
       * available, or when the size request fails.
       */
      val sizeNameMap: LiveData<Map<Long, HomeSystemLabel>> = _sizeNameMap

     /**
      * Loading status.
      */
     private val _isLoading = MutableLiveData(true)
     /**
      * Starts as true because init immediately starts a load with showLoading. The finally block
      * in loadHomeData always sets it back to false.
      */
     val isLoading: LiveData<Boolean> = _isLoading

     /**
      * Refresh status.
      */
     private val _isRefreshing = MutableLiveData<Boolean>()
     val isRefreshing: LiveData<Boolean> = _isRefreshing

     /**
      * Error message.
      */
     private val _refreshError = MutableLiveData<String>()
     /**
      * Set to null at the start of every full or list-only load, so an old message does not
      * outlive a new attempt.
      */
     val refreshError: LiveData<String> = _refreshError

     /**
      * Is there no data currently?
      */
     private val _isEmpty = MutableLiveData<Boolean>()
     /**
      * Recomputed for the active layout mode by updateEmptyState. publishEmptyState forces it to
      * true in any mode.
      */
     val isEmpty: LiveData<Boolean> = _isEmpty

     /**
      * Current sorting method.
      */
     private val _currentSortType = MutableLiveData<SortType>()
     /**
      * Set in init before the first load. When it is null, readers fall back to RECENT_ADDED.
      */
     val currentSortType: LiveData<SortType> = _currentSortType

     /**
      * Short messages for the quick wear count actions.
      */
     private val _quickActionMessage = MutableLiveData<String?>()
     /**
      * Holds null after consumeQuickActionMessage, so an observer can skip null values and show
      * each message once.
      */
     val quickActionMessage: LiveData<String?> = _quickActionMessage

     /**
      * Categories and subcategories from the last home data load, used by the list-mode filters.
      */
     private var cachedListCategories: List<ClassModel> = emptyList()
     /**
      * One flat list across all cached categories, where each entry keeps its parent classId.
      * Filter resolution, add targets and subcategory chips look subcategories up here by id.
      */
     private var cachedSubCategories: List<HomeSubCategoryOption> = emptyList()
     /**
      * Becomes true once a load ends with data, an empty state or an error, and is never reset to
      * false. checkAndRefreshIfEmpty and refreshSortTypeFromPreferences depend on it.
      */
     private var hasLoadedHomeData: Boolean = false
     /**
      * Currently displayed list items.
      */
     val currentListItems: List<ItemModel>
         get() = _listItems.value ?: emptyList()

     /**
      * Lightweight subcategory model used internally for the filter options.
      */
     private data class HomeSubCategoryOption(
         val id: Long,
         val classId: Long,
          val label: String,
          val systemKey: String? = null
      )


     /**
      * The sort type has to be set before the load, because loadHomeData and
      * applySortingToCategories read _currentSortType.
      */
     init {
         _currentSortType.value = readHomeItemSortType()
         // The home page is loaded once as soon as the ViewModel is created.
         loadHomeData(showLoading = true)
     }

     /**
      * Switch display mode.
      */
     fun setLayoutMode(mode: HomeLayoutMode) {
         if (_layoutMode.value == mode) return
         _layoutMode.value = mode
         preferenceManager.homeLayoutMode = mode.prefValue

         // A list mode triggers a silent full reload so the list matches the current selection and
         // sort. Card mode only recomputes isEmpty, because the card data is already held in
         // _categoriesWithItems.
         if (mode.isListMode) {
             refreshData(showRefreshing = false, silent = true)
         } else {
             updateEmptyState()
         }
     }

     /**
      * Update the unified attribute area configuration of all view modes.
      */
     fun updateDisplayConfig(config: HomeListDisplayConfig) {
         // A config equal to the current one is ignored and nothing is written. Otherwise every
         // row and flag is saved before the new value is published, so
         // refreshDisplayConfigFromPreferences later reads back the same config.
         if (_displayConfig.value == config) return
         preferenceManager.homeListPropertyRow1 = config.row1.prefValue
         preferenceManager.homeListPropertyRow2 = config.row2.prefValue
         preferenceManager.homeListPropertyRow3 = config.row3.prefValue
         preferenceManager.homeListPropertyRow4 = config.row4.prefValue
         preferenceManager.itemStatusBadgeVisible = config.showStatusBadge
         preferenceManager.hideWearingStatusBadge = config.hideWearingStatusBadge
         preferenceManager.homeDoubleRatingVisible = config.showRating
         _displayConfig.value = config
     }

     /**
      * Re-reads the view configuration from the preferences.
      */
     fun refreshDisplayConfigFromPreferences() {
         val latest = HomeListDisplayConfig.fromPreferences(preferenceManager)
         // Publishes only when the values differ, so observers are not notified for an unchanged
         // config.
         if (_displayConfig.value != latest) {
             _displayConfig.value = latest
         }
     }

      /**
       * Select the main category displayed by the list.
       */
     fun setSelectedCategory(categoryId: Long) {
         // Returns early only if the same category is chosen while the subcategory is already ALL.
         // For example, with category 3 and subcategory 12 selected, tapping category 3 again
         // resets the subcategory to ALL and reloads the list.
         if (_selectedCategoryId.value == categoryId && _selectedSubCategoryId.value == ALL_SUBCATEGORY_ID) return
         _selectedCategoryId.value = categoryId
         if (_selectedSubCategoryId.value != ALL_SUBCATEGORY_ID) {
             _selectedSubCategoryId.value = ALL_SUBCATEGORY_ID
         }
         // Both calls read the selection LiveData, so they must run after the new values are set.
         // The chips are rebuilt before the list request starts.
         rebuildSubCategoryOptions()
         refreshListItemsForCurrentSelection()
     }

     /**
      * Select subcategory filter item displayed in list.
      */
     fun setSelectedSubCategory(subCategoryId: Long) {
         // The main category stays as it is. With main category ALL, any cached subcategory can be
         // chosen, and the list is then filtered by that subcategory's own parent.
         if (_selectedSubCategoryId.value == subCategoryId) return
         _selectedSubCategoryId.value = subCategoryId
         refreshListItemsForCurrentSelection()
     }

    /**
     * Set the sorting method for the home page and reload the data silently.
     */
    fun setSortType(sortType: SortType) {
        if (_currentSortType.value == sortType) return
        _currentSortType.value = sortType
        // The sort type is persisted by its ordinal.
        preferenceManager.homeItemSortType = sortType.ordinal
        // Because the sort type is stored by its ordinal, reordering the SortType entries would
        // change what stored values mean. The silent reload re-sorts both the card data and the
        // list without showing an indicator.
        refreshData(showRefreshing = false, silent = true)
    }

     /**
      * Re-reads the sort type from the preferences and reloads when it changed.
      * Manual sorting reloads even when unchanged, once home data has been loaded.
      */
     fun refreshSortTypeFromPreferences() {
        // If the stored ordinal maps to the type already shown, nothing reloads except for
        // MANUAL_SORT, which reloads so that changed globalOrder values are picked up. A different
        // type is published and triggers a silent reload.
        val latestType = readHomeItemSortType()
        if (_currentSortType.value == latestType) {
            if (latestType == SortType.MANUAL_SORT && hasLoadedHomeData) {
                refreshData(showRefreshing = false, silent = true)
            }
            return
        }
        _currentSortType.value = latestType
        refreshData(showRefreshing = false, silent = true)
    }

    /**
     * Reloads the home data, showing the loading or refresh indicator unless silent.
     */
    fun refreshData(showRefreshing: Boolean = true, silent: Boolean = false) {
        // Maps the two flags onto the indicators: (true, false) shows only the refresh indicator,
        // (false, false) shows only the loading indicator, and silent = true shows neither,
        // whatever showRefreshing is.
        loadHomeData(
            showLoading = !silent && !showRefreshing,
            showRefreshing = !silent && showRefreshing
        )
    }

    /**
     * Retries loading with the refresh indicator.
     */
    fun retryLoadData() {
        refreshData(showRefreshing = true, silent = false)
    }

    /**
     * Silent refresh does not display loading bars or refresh bars.
     */
    fun silentRefresh() {
        // Because silent is true, showRefreshing has no effect here.
        refreshData(showRefreshing = true, silent = true)
    }

    /**
     * Refreshes an empty page on entry when nothing has been loaded yet.
     * Initial data loading already performed in ViewModel init.
     */
     fun checkAndRefreshIfEmpty() {
         // Does nothing once any load has finished or while a load is running. Only a screen that
         // has never received a result, and whose current mode has no data, starts a load.
         if (hasLoadedHomeData) return
         if (_isLoading.value == true || _isRefreshing.value == true) return
         val isCurrentModeEmpty = when (currentLayoutMode()) {
             HomeLayoutMode.CARD -> _categoriesWithItems.value.isNullOrEmpty()
             HomeLayoutMode.LIST_SINGLE, HomeLayoutMode.LIST_DOUBLE -> _listItems.value.isNullOrEmpty()
         }
         if (isCurrentModeEmpty) {
             // With showRefreshing false and silent false, this load shows the full loading
             // indicator.
             refreshData(showRefreshing = false, silent = false)
         }
     }

     /**
      * Increases the manual wear count of a list item by one.
      */
     fun increaseManualWearCount(itemId: Long) {
         updateManualWearCount(itemId, delta = 1)
     }

     /**
      * Decreases the manual wear count of a list item by one, never below 0.
      */
     fun decreaseManualWearCount(itemId: Long) {
         updateManualWearCount(itemId, delta = -1)
     }

     /**
      * Saves the changed manual wear count of the item and updates the list once it succeeded.
      */
     private fun updateManualWearCount(itemId: Long, delta: Int) {
         // The item is looked up only in the list currently shown. An id that is not displayed
         // gets the not-found message, and nothing is saved.
         val currentItem = currentListItems.firstOrNull { it.ID == itemId }
         if (currentItem == null) {
             _quickActionMessage.value = localizedString(context, R.string.core_remaining_item_not_found)
             return
         }
         // For example, manualCount 0 with delta -1 gives max(-1, 0) = 0. That equals the current
         // count, so the minimum-count message is shown and no save is made.
         val targetCount = (currentItem.manualCount + delta).coerceAtLeast(0)
         if (targetCount == currentItem.manualCount) {
             _quickActionMessage.value =
                 localizedString(context, R.string.review_manual_wear_count_minimum)
             return
         }

         // The repository receives a copy that carries the new count. currentItem and the shown
         // list stay unchanged until the save succeeds.
         viewModelScope.launch {
             val updatedItem = copyItem(currentItem)
             updatedItem.manualCount = targetCount
             when (val result = itemRepository.updateItem(updatedItem)) {
                 is DataResult.Success -> {
                     // The list is read again after the suspend call, since a reload may have
                     // replaced it meanwhile. If the target is 3 and the list still shows 2, the
                     // local delta is 1; if a reload already shows 3, the delta is 0 and only the
                     // list is re-sorted.
                     val shownCount = currentListItems.firstOrNull { it.ID == itemId }?.manualCount
                         ?: currentItem.manualCount
                     applyManualWearCountLocally(itemId = itemId, delta = (targetCount - shownCount).toInt())
                     _quickActionMessage.value =
                         if (delta > 0) {
                             localizedString(context, R.string.remaining_wear_count_increment)
                         } else {
                             localizedString(context, R.string.remaining_wear_count_decrement)
                         }
                     // Raised only after the local list is patched. The change type and details
                     // strings are passed as they stand.
                     refreshEventManager.onDataChanged(
                         changeType = "单品字段更新",
                         details = "更新手动穿着次数: ${updatedItem.name ?: "未命名单品"}"
                     )
                 }
                 is DataResult.Error -> {
                     // On failure the shown list keeps its old count, and only the retry message
                     // is posted.
                     Logger.e(TAG, "首页快捷调整穿着次数失败: itemId=$itemId, delta=$delta", result.exception)
                     _quickActionMessage.value =
                         localizedString(context, R.string.review_operation_failed_retry)
                 }
                 is DataResult.Loading -> {}
             }
         }
     }

    /**
     * After the message is displayed, a function needs to be called to consume it to prevent repeated pops.
     */
    fun consumeQuickActionMessage() {
        // The screen must call this after showing a message; otherwise an observer that
        // re-subscribes receives the same message again.
        _quickActionMessage.value = null
    }

     /**
      * Resolves the categories to prefill when adding an item from the current selection.
      */
     fun resolveCurrentAddTarget(): HomeAddTarget {
         // Card mode has no selection, so it returns the default target.
         if (!currentLayoutMode().isListMode) return HomeAddTarget()

         val selectedSubCategoryId = _selectedSubCategoryId.value ?: ALL_SUBCATEGORY_ID
         // A subcategory id that is not in the cache falls through to the main category check
         // below, so the add screen still gets the main category when one is selected.
         if (selectedSubCategoryId > 0L) {
             // A selected subcategory prefills both the main category and the subcategory.
             val subCategory = cachedSubCategories.firstOrNull { it.id == selectedSubCategoryId }
             if (subCategory != null) {
                 return HomeAddTarget(
                     classId = subCategory.classId,
                     subClassId = subCategory.id
                 )
             }
         }

         val selectedCategoryId = _selectedCategoryId.value ?: ALL_CATEGORY_ID
         if (selectedCategoryId > 0L) {
             // Only the main category is prefilled, without a subcategory.
             return HomeAddTarget(classId = selectedCategoryId, subClassId = 0L)
         }
         return HomeAddTarget()
     }

     /**
      * Parse the general guide target from the main category quick filter item.
      */
     fun resolveMainCategoryOverviewTarget(option: HomeFilterChipOption): HomeOverviewTarget {
         // The ALL chip maps to the default target; any other chip passes its own id, label and
         // system key through unchanged.
         if (option.id == ALL_CATEGORY_ID) return HomeOverviewTarget()
         return HomeOverviewTarget(
             categoryId = option.id,
             categoryName = option.label,
                  categorySystemKey = option.systemKey
              )
     }

     /**
      * Parse the primary and secondary category overview targets from the subcategory quick filter items.
      *
      * For the ALL option, the currently selected main category is used when there is one.
      */
     fun resolveSubCategoryOverviewTarget(option: HomeFilterChipOption): HomeOverviewTarget {
         // The ALL subcategory chip opens the overview of the selected main category, with its
         // name and key taken from the cache. If the main category is ALL or 0, it returns the
         // default target.
         if (option.id == ALL_SUBCATEGORY_ID) {
             val categoryId = _selectedCategoryId.value ?: ALL_CATEGORY_ID
             if (categoryId <= 0L) return HomeOverviewTarget()
             return HomeOverviewTarget(
                 categoryId = categoryId,
                 categoryName = resolveCategoryLabel(categoryId),
                 categorySystemKey = resolveCategorySystemKey(categoryId)
             )
         }

         // A chip without a parent category id gives the default target. Labels and keys carried
         // by the chip are used first, and the category cache is used only for values that are
         // null.
         val parentCategoryId = option.parentCategoryId ?: return HomeOverviewTarget()
         val categoryName = option.parentCategoryLabel ?: resolveCategoryLabel(parentCategoryId)
         val categorySystemKey = option.parentCategorySystemKey ?: resolveCategorySystemKey(parentCategoryId)
         return HomeOverviewTarget(
             categoryId = parentCategoryId,
             categoryName = categoryName,
             categorySystemKey = categorySystemKey,
             subCategoryId = option.id,
             subCategoryName = option.label,
             subCategorySystemKey = option.systemKey
         )
     }

     /**
      * Load Home Page Categories and Items.
      */
     private fun loadHomeData(showLoading: Boolean = false, showRefreshing: Boolean = false, retryCount: Int = 0) {
         // Each call starts its own coroutine, and nothing here cancels an earlier one. Two calls
         // that run at the same time can therefore publish their results in either order.
         viewModelScope.launch {
             try {
                 // At most one indicator is raised. When both flags are true, showLoading wins.
                 if (showLoading) {
                     _isLoading.value = true
                 } else if (showRefreshing) {
                     _isRefreshing.value = true
                 }
                 _refreshError.value = null

                 val wardrobeId = getCurrentWardrobeID()
                 // A missing wardrobe (id 0 or -1) is published as an empty state, not as an
                 // error.
                 if (wardrobeId <= 0) {
                     Logger.w(TAG, "当前没有有效的衣橱")
                     publishEmptyState()
                     return@launch
                 }

                 val classesResult = classRepository.getClassesByWardrobeID(wardrobeId)
                 when (classesResult) {
                     is DataResult.Success -> {
                         val categories = classesResult.data
                         // The caches are filled before any options are built, because
                         // buildMainCategoryOptions, restoreSelectionState and the list filter all
                         // read them.
                         cachedListCategories = categories
                         cachedSubCategories = loadAllSubCategories(categories)
                         // The season filter is read once and used for both the card request and
                         // the list request, so the two views match.
                         val seasonMask = preferenceManager.wardrobeSeasonFilter
                         val itemResult = classRepository.getCategoriesWithItems(wardrobeId, seasonMask)
                         if (itemResult is DataResult.Success) {
                             val sortedCategories = applySortingToCategories(itemResult.data, wardrobeId)
                             // Even when categories exist, an empty card result is published as
                             // the empty state, and the list is not requested.
                             if (sortedCategories.isNotEmpty()) {
                                 hasLoadedHomeData = true
                                 _mainCategoryOptions.value = buildMainCategoryOptions(cachedListCategories)
                                 // The order matters. The selection is normalized against the new
                                 // cache first, then the subcategory chips are built from the
                                 // normalized main category, and finally the list is loaded for
                                 // that selection.
                                 restoreSelectionState()
                                 rebuildSubCategoryOptions()
                                 _categoriesWithItems.value = sortedCategories
                                 val sortType = _currentSortType.value ?: SortType.RECENT_ADDED
                                 val listResult = loadListItemsForCurrentSelection(wardrobeId, seasonMask, sortType)
                                 // A failed list request here gives an empty list with no error
                                 // message, while the card data stays published.
                                 _listItems.value =
                                     if (listResult is DataResult.Success) listResult.data else emptyList()
                                 updateEmptyState()
                             } else {
                                 publishEmptyState()
                             }
                         } else if (itemResult is DataResult.Error) {
                             Logger.e(TAG, "加载首页物品数据失败", itemResult.exception)
                             // Retries run while retryCount is 0 or 1, so at most three attempts
                             // are made before the error is published. Each retry starts a new
                             // coroutine; this coroutine's finally block clears both indicators,
                             // and the new attempt raises them again with the same flags.
                             if (retryCount < 2) {
                                 Logger.d(TAG, "尝试重新加载首页数据，重试次数: ${retryCount + 1}")
                                 kotlinx.coroutines.delay(1000)
                                 loadHomeData(
                                     showLoading = showLoading,
                                     showRefreshing = showRefreshing,
                                     retryCount = retryCount + 1
                                 )
                                 return@launch
                             }
                             publishError(localizedString(context, R.string.review_home_data_retry))
                         }
                     }
                     is DataResult.Error -> {
                         Logger.e(TAG, "加载首页分类数据失败", classesResult.exception)
                         if (retryCount < 2) {
                             Logger.d(TAG, "尝试重新加载分类数据，重试次数: ${retryCount + 1}")
                             kotlinx.coroutines.delay(1000)
                             loadHomeData(
                                 showLoading = showLoading,
                                 showRefreshing = showRefreshing,
                                 retryCount = retryCount + 1
                             )
                             return@launch
                         }
                         publishError(localizedString(context, R.string.review_home_data_retry))
                     }
                     is DataResult.Loading -> {}
                 }
             } catch (e: Exception) {
                 Logger.e(TAG, "加载首页数据时发生异常", e)
                 if (retryCount < 2) {
                     Logger.d(TAG, "发生异常，尝试重新加载首页数据，重试次数: ${retryCount + 1}")
                     // Exceptions use a 1500 ms pause before retrying, compared with 1000 ms for
                     // error results, and they share the same limit of two retries.
                     kotlinx.coroutines.delay(1500)
                     loadHomeData(
                         showLoading = showLoading,
                         showRefreshing = showRefreshing,
                         retryCount = retryCount + 1
                     )
                     return@launch
                 }
                 publishError(localizedString(context, R.string.review_unknown_error_retry))
             } finally {
                 // Runs on every path, including early returns and retries, so neither indicator
                 // stays on after this coroutine ends.
                 _isLoading.value = false
                 _isRefreshing.value = false
             }
         }
     }

     /**
      * Reloads only the list items for the current category and subcategory selection.
      */
     private fun refreshListItemsForCurrentSelection() {
         // With both caches empty, the filter ids cannot be resolved to a category, so a silent
         // full reload is run instead.
         if (cachedListCategories.isEmpty() && cachedSubCategories.isEmpty()) {
             refreshData(showRefreshing = false, silent = true)
             return
         }

         viewModelScope.launch {
             try {
                 _refreshError.value = null
                 val wardrobeId = getCurrentWardrobeID()
                 // Without a wardrobe, the list and size map are cleared without posting an error
                 // message.
                 if (wardrobeId <= 0) {
                     _listItems.value = emptyList()
                     _sizeNameMap.value = emptyMap()
                     updateEmptyState()
                     return@launch
                 }

                 val seasonMask = preferenceManager.wardrobeSeasonFilter
                 val sortType = _currentSortType.value ?: SortType.RECENT_ADDED
                 val result = loadListItemsForCurrentSelection(wardrobeId, seasonMask, sortType)
                 // A Loading result leaves the list unchanged. A failure clears only the list data
                 // and keeps the card data.
                 if (result is DataResult.Success) {
                     _listItems.value = result.data
                     hasLoadedHomeData = true
                     updateEmptyState()
                 } else if (result is DataResult.Error) {
                     publishListError(localizedString(context, R.string.review_home_list_load_failed))
                 }
             } catch (e: Exception) {
                 Logger.e(TAG, "刷新首页列表数据时发生异常", e)
                 publishListError(localizedString(context, R.string.core_remaining_unknown_error))
             }
         }
     }

     /**
      * Load the item list data based on the selected category and subcategory.
      */
     private suspend fun loadListItemsForCurrentSelection(
         wardrobeId: Long,
         seasonMask: Int,
         sortType: SortType
     ): DataResult<List<ItemModel>> {
         val selectedCategoryId = _selectedCategoryId.value ?: ALL_CATEGORY_ID
         val selectedSubCategoryId = _selectedSubCategoryId.value ?: ALL_SUBCATEGORY_ID
         // Resolves to a (class, subclass) pair. A cached subcategory 12 under class 3 gives (3,
         // 12); an uncached 12 gives (null, null), which is sent as (-1, -1); category 3 with ALL
         // gives (3, -1); and ALL with ALL gives (-1, -1).
         val resolvedFilter = if (selectedSubCategoryId > 0L) {
             val subCategory = cachedSubCategories.firstOrNull { it.id == selectedSubCategoryId }
             subCategory?.classId to subCategory?.id
         } else {
             if (selectedCategoryId > 0L) selectedCategoryId to -1L else -1L to -1L
         }

         val itemResult = itemRepository.getItemsWithCategoryFilter(
             wardrobeID = wardrobeId,
             classID = resolvedFilter.first ?: -1L,
             subClassID = resolvedFilter.second ?: -1L,
             seasonMask = seasonMask
         )

         // An error is re-wrapped with the same exception after logging, and a Loading result is
         // passed on as Loading.
         if (itemResult !is DataResult.Success) {
             return if (itemResult is DataResult.Error) {
                 Logger.e(TAG, "加载首页列表数据失败", itemResult.exception)
                 DataResult.Error(itemResult.exception)
             } else {
                 DataResult.Loading
             }
         }

         // Items are copied before sorting because the stat-based sorts in sortItems write values
         // into the items they receive.
         val detachedItems = itemResult.data.map(::copyItem)
         val stats = loadSortStats(sortType, wardrobeId)
         val sorted = sortItems(items = detachedItems, sortType = sortType, stats = stats)
         return DataResult.Success(enrichListItemsForDisplay(sorted, wardrobeId))
     }

     /**
      * Loads the size label map of the wardrobe and publishes it to [sizeNameMap].
      * The items are returned unchanged.
      */
     private suspend fun enrichListItemsForDisplay(
         items: List<ItemModel>,
         wardrobeId: Long
     ): List<ItemModel> {
         // For an empty list the size request is skipped, and the map is cleared.
         if (items.isEmpty()) {
             _sizeNameMap.value = emptyMap()
             return items
         }

         return coroutineScope {
             // The single request is awaited at once. An error or a Loading result gives an empty
             // map, and a CancellationException is not logged.
             val sizeMap = async {
                 when (val result = metadataRepository.loadWardrobeVisibleSizeMap(wardrobeId)) {
                     is DataResult.Success -> result.data
                     is DataResult.Error -> {
                         if (result.exception !is CancellationException) {
                             Logger.w(TAG, "全衣橱尺码投影补名失败: ${result.exception.message}")
                         }
                         emptyMap()
                     }
                     is DataResult.Loading -> emptyMap()
                 }
             }.await()
             _sizeNameMap.value = sizeMap

             // The items come back unchanged; only the size map is published.
             items
         }
     }

     /**
      * Load all subclass mapping within multiple categories.
      * No season filter is applied to the subcategories.
      */
     private suspend fun loadAllSubCategories(categories: List<ClassModel>): List<HomeSubCategoryOption> {
         // Makes one request per category, one after another, so the result keeps the category
         // order followed by each category's own subcategory order. A null subcategory name
         // becomes an empty label.
         return buildList {
             for (category in categories) {
                 val subCategories = classRepository.getSubClassesByCategory(category.ID)
                 subCategories.forEach { subCategory ->
                     add(
                         HomeSubCategoryOption(
                             id = subCategory.ID,
                             classId = category.ID,
                             label = subCategory.name ?: "",
                             systemKey = subCategory.systemKey
                         )
                     )
                 }
             }
         }
     }

     /**
      * Builds the main category filter options, starting with the ALL option.
      */
     private fun buildMainCategoryOptions(categories: List<ClassModel>): List<HomeFilterChipOption> {
         // ALL always comes first. A category with a null name gets an empty label.
         return buildList {
             add(HomeFilterChipOption(ALL_CATEGORY_ID, localizedString(context, R.string.i18n_all)))
             categories.forEach { category ->
                 add(HomeFilterChipOption(category.ID, category.name ?: "", systemKey = category.systemKey))
             }
         }
     }

     /**
      * Looks up the name of a cached main category.
      */
     private fun resolveCategoryLabel(categoryId: Long): String? {
         // Returns null for an id that is not cached, including the ALL id.
         return cachedListCategories.firstOrNull { it.ID == categoryId }?.name
     }

     private fun resolveCategorySystemKey(categoryId: Long): String? {
         return cachedListCategories.firstOrNull { it.ID == categoryId }?.systemKey
     }

     /**
      * Converts an internal subcategory to a filter chip option with its parent category.
      */
     private fun HomeSubCategoryOption.toFilterChipOption(): HomeFilterChipOption {
         // The parent label and key are looked up from the category cache when each chip is built,
         // so a subcategory whose parent is not cached gets null for both.
         return HomeFilterChipOption(
             id = id,
             label = label,
             parentCategoryId = classId,
             parentCategoryLabel = resolveCategoryLabel(classId),
             parentCategorySystemKey = resolveCategorySystemKey(classId),
             systemKey = systemKey
         )
     }

     /**
      * With a real main category, only that category's subcategories follow ALL; otherwise every
      * cached subcategory is listed, in cache order.
      */
     private fun rebuildSubCategoryOptions() {
         val categoryId = _selectedCategoryId.value ?: ALL_CATEGORY_ID
         val options = buildList {
             add(HomeFilterChipOption(ALL_SUBCATEGORY_ID, localizedString(context, R.string.i18n_all)))
             if (categoryId > 0L) {
                 cachedSubCategories.asSequence()
                     .filter { option -> option.classId == categoryId }
                     .forEach { option -> add(option.toFilterChipOption()) }
             } else {
                 cachedSubCategories.forEach { option -> add(option.toFilterChipOption()) }
             }
         }
         _subCategoryOptions.value = options
     }

     /**
      * Falls back to ALL when the selected category no longer exists or the selected
      * subcategory no longer belongs to the current category.
      */
     private fun restoreSelectionState() {
         // Examples: a selected category 7 that is no longer cached becomes ALL. Subcategory 12
         // under class 3 while category 5 is selected becomes ALL. With category ALL, an existing
         // subcategory 12 is kept.
         val validCategoryIds = cachedListCategories.map { it.ID }.toSet()
         val selectedCategoryId = _selectedCategoryId.value ?: ALL_CATEGORY_ID
         val normalizedCategoryId = if (selectedCategoryId == ALL_CATEGORY_ID || selectedCategoryId in validCategoryIds) {
             selectedCategoryId
         } else {
             ALL_CATEGORY_ID
         }

         val selectedSubCategoryId = _selectedSubCategoryId.value ?: ALL_SUBCATEGORY_ID
         val selectedSubCategory = cachedSubCategories.firstOrNull { it.id == selectedSubCategoryId }
         val normalizedSubCategoryId = when {
             selectedSubCategoryId == ALL_SUBCATEGORY_ID -> ALL_SUBCATEGORY_ID
             selectedSubCategory == null -> ALL_SUBCATEGORY_ID
             normalizedCategoryId > 0L && selectedSubCategory.classId != normalizedCategoryId -> ALL_SUBCATEGORY_ID
             else -> selectedSubCategoryId
         }

         // Both values are published even when they have not changed.
         _selectedCategoryId.value = normalizedCategoryId
         _selectedSubCategoryId.value = normalizedSubCategoryId
     }

     private fun publishEmptyState() {
         // Resets every data stream and both chip lists to their initial state, and marks the
         // screen as empty in every layout mode.
         hasLoadedHomeData = true
         _categoriesWithItems.value = emptyList()
         _listItems.value = emptyList()
         _mainCategoryOptions.value =
             listOf(HomeFilterChipOption(ALL_CATEGORY_ID, localizedString(context, R.string.i18n_all)))
         _subCategoryOptions.value =
             listOf(HomeFilterChipOption(ALL_SUBCATEGORY_ID, localizedString(context, R.string.i18n_all)))
         _sizeNameMap.value = emptyMap()
         _isEmpty.value = true
     }

     private fun publishError(message: String) {
         // Clears the card data, the list and the size map, but keeps the chip options and the
         // selection. isEmpty then follows the active mode.
         hasLoadedHomeData = true
         _refreshError.value = message
         _categoriesWithItems.value = emptyList()
         _listItems.value = emptyList()
         _sizeNameMap.value = emptyMap()
         updateEmptyState()
     }

     private fun publishListError(message: String) {
         // Touches only the list data, so card mode keeps showing the data it already has.
         hasLoadedHomeData = true
         _refreshError.value = message
         _listItems.value = emptyList()
         _sizeNameMap.value = emptyMap()
         updateEmptyState()
     }

     private fun updateEmptyState() {
         // Card mode checks the card data and both list modes check the list data, so switching
         // modes can change isEmpty without any new data.
         _isEmpty.value = when (currentLayoutMode()) {
             HomeLayoutMode.CARD -> _categoriesWithItems.value.isNullOrEmpty()
             HomeLayoutMode.LIST_SINGLE, HomeLayoutMode.LIST_DOUBLE -> _listItems.value.isNullOrEmpty()
         }
     }

     /**
      * Applies the wear count change to the displayed list items and re-sorts the list.
      */
     private fun applyManualWearCountLocally(itemId: Long, delta: Int) {
         // Works only on the list already shown, and replaces the changed item with a copy instead
         // of changing the shown instance.
         val currentItems = currentListItems
         if (currentItems.isEmpty()) return
         val updatedItems = currentItems.map { item ->
             if (item.ID == itemId) {
                 copyItem(item).apply {
                     // Keep the displayed wear count and average cost in step with the new manual count.
                     manualCount = (item.manualCount + delta).coerceAtLeast(0)
                     wearCount = (item.wearCount + delta).coerceAtLeast(0)
                     // The average is recomputed from the new wear count. For example, a price of
                     // 300 with wearCount going from 5 to 6 gives avgPrice 50; a price of 0 or a
                     // wear count of 0 gives 0.
                     avgPrice = if (price > 0f && wearCount > 0) {
                         price / wearCount
                     } else {
                         0f
                     }
                 }
             } else {
                 item
             }
         }
         // The list is re-sorted with empty stats, so stat-based sorts use the values already in
         // the items, including the wear count just changed.
         _listItems.value = sortItems(
             items = updatedItems,
             sortType = _currentSortType.value ?: SortType.RECENT_ADDED,
             stats = ItemSortStats()
         )
         updateEmptyState()
     }

     /**
     * Get current wardrobe ID.
     */
    private suspend fun getCurrentWardrobeID(): Long {
        // Uses the manager's id when it is positive. Otherwise it asks for the current wardrobe,
        // where a null wardrobe, an error, a Loading result or any exception gives -1.
        return try {
            val wardrobeId = wardrobeManager.getCurrentWardrobeID()
            if (wardrobeId > 0L) {
                return wardrobeId
            }

            val wardrobeResult = wardrobeManager.getCurrentWardrobe()
            when (wardrobeResult) {
                is DataResult.Success -> wardrobeResult.data?.ID ?: -1L
                is DataResult.Error -> -1L
                is DataResult.Loading -> -1L
            }
        } catch (e: Exception) {
            Logger.e(TAG, "获取当前衣橱ID失败", e)
            -1L
        }
    }

    /**
     * Apply the currently selected sorting to the item data on all categories.
     */
    private suspend fun applySortingToCategories(
        categories: List<Pair<ClassModel, List<ItemModel>>>,
        wardrobeId: Long
    ): List<Pair<ClassModel, List<ItemModel>>> {
        val sortType = _currentSortType.value ?: SortType.RECENT_ADDED
        // The stats are loaded once for the whole wardrobe and shared by every category, instead
        // of being requested per category.
        val stats = loadSortStats(sortType, wardrobeId)
        return categories.map { (category, items) ->
            val sorted = sortItems(items = items, sortType = sortType, stats = stats)
            category to sorted
        }
    }

    /**
     * Statistics loaded for the wear count, match count and average price sorts.
     */
    private data class ItemSortStats(
        val wearCountMap: Map<Long, Int> = emptyMap(),
        val matchCountMap: Map<Long, Int> = emptyMap(),
        val avgPriceMap: Map<Long, Float> = emptyMap()
    )

    /**
     * Falls back to CARD when the mode has not been set.
     */
    private fun currentLayoutMode(): HomeLayoutMode = _layoutMode.value ?: HomeLayoutMode.CARD

    /**
     * Maps the stored ordinal back to a SortType; invalid values fall back to RECENT_ADDED.
     */
    private fun readHomeItemSortType(): SortType {
        // getOrElse handles both negative and too large ordinals; for example, a stored value of
        // 99 or -1 gives RECENT_ADDED.
        val all = SortType.values()
        return all.getOrElse(preferenceManager.homeItemSortType) { SortType.RECENT_ADDED }
    }

    /**
     * Loads the statistics needed by the stat-based sort types.
     */
    private suspend fun loadSortStats(sortType: SortType, wardrobeId: Long): ItemSortStats {
        // Only the wear-count, match-count and average-price sorts make a request. A failed or
        // still-loading request gives empty maps, so sortItems then keeps each item's own value.
        return when (sortType) {
            SortType.WEAR_COUNT_DESC, SortType.WEAR_COUNT_ASC -> {
                when (val result = itemRepository.getItemsWithWearCount(wardrobeId)) {
                    is DataResult.Success -> ItemSortStats(
                        wearCountMap = result.data.associate { it.ID to it.wearCount }
                    )
                    is DataResult.Error -> ItemSortStats()
                    is DataResult.Loading -> ItemSortStats()
                }
            }
            SortType.MATCH_COUNT_DESC, SortType.MATCH_COUNT_ASC -> {
                when (val result = itemRepository.getItemsWithMatchCount(wardrobeId)) {
                    is DataResult.Success -> ItemSortStats(
                        matchCountMap = result.data.associate { it.ID to it.relatedMatchCount }
                    )
                    is DataResult.Error -> ItemSortStats()
                    is DataResult.Loading -> ItemSortStats()
                }
            }
            SortType.AVG_PRICE_DESC, SortType.AVG_PRICE_ASC -> {
                when (val result = itemRepository.getItemsWithAvgPrice(wardrobeId)) {
                    is DataResult.Success -> ItemSortStats(
                        avgPriceMap = result.data.associate { it.ID to it.avgPrice }
                    )
                    is DataResult.Error -> ItemSortStats()
                    is DataResult.Loading -> ItemSortStats()
                }
            }
            else -> ItemSortStats()
        }
    }

    /**
     * Returns a new list sorted by the given type.
     * The stat-based sorts first write the loaded statistics into the items.
     */
    private fun sortItems(
        items: List<ItemModel>,
        sortType: SortType,
        stats: ItemSortStats
    ): List<ItemModel> {
        // Stat-based sorts first overwrite the field in the items passed in, which changes those
        // objects, and then sort. Every branch returns a new list, and any type not listed sorts
        // by newest createDate, like RECENT_ADDED.
        return when (sortType) {
            SortType.WEAR_COUNT_DESC -> {
                items.onEach { item -> item.wearCount = stats.wearCountMap[item.ID] ?: item.wearCount }
                    .sortedByDescending { it.wearCount }
            }
            SortType.WEAR_COUNT_ASC -> {
                items.onEach { item -> item.wearCount = stats.wearCountMap[item.ID] ?: item.wearCount }
                    .sortedBy { it.wearCount }
            }
            SortType.MATCH_COUNT_DESC -> {
                items.onEach { item -> item.relatedMatchCount = stats.matchCountMap[item.ID] ?: item.relatedMatchCount }
                    .sortedByDescending { it.relatedMatchCount }
            }
            SortType.MATCH_COUNT_ASC -> {
                items.onEach { item -> item.relatedMatchCount = stats.matchCountMap[item.ID] ?: item.relatedMatchCount }
                    .sortedBy { it.relatedMatchCount }
            }
            // Items without a usable average sort last in both directions: they get
            // Float.MIN_VALUE, the smallest positive float, in descending order and
            // Float.MAX_VALUE in ascending order.
            SortType.AVG_PRICE_DESC -> {
                items.onEach { item -> item.avgPrice = stats.avgPriceMap[item.ID] ?: item.avgPrice }
                    .sortedByDescending { resolveSortAvgPrice(it) ?: Float.MIN_VALUE }
            }
            SortType.AVG_PRICE_ASC -> {
                items.onEach { item -> item.avgPrice = stats.avgPriceMap[item.ID] ?: item.avgPrice }
                    .sortedBy { resolveSortAvgPrice(it) ?: Float.MAX_VALUE }
            }
            // Newest createDate comes first.
            SortType.RECENT_ADDED -> items.sortedByDescending { it.createDate }
            SortType.MANUAL_SORT -> items.sortedBy { it.globalOrder }
            // Sorted by category name, then subcategory name, then item name, with null treated as
            // an empty string.
            SortType.CATEGORY -> items.sortedWith(
                compareBy<ItemModel>({ it.className ?: "" }, { it.subclassName ?: "" }, { it.name ?: "" })
            )
            SortType.PURCHASE_DATE_DESC -> items.sortedWith(purchaseDateComparator(true))
            SortType.PURCHASE_DATE_ASC -> items.sortedWith(purchaseDateComparator(false))
            SortType.PRICE_DESC -> items.sortedByDescending { it.price }
            SortType.PRICE_ASC -> items.sortedBy { it.price }
            SortType.RATING_DESC -> items.sortedWith(RatingUtils.itemComparator(true))
            SortType.RATING_ASC -> items.sortedWith(RatingUtils.itemComparator(false))
            else -> items.sortedByDescending { it.createDate }
        }
    }

    /**
     * Uses the stored average price, or price / wear count when it isn't set;
     * null when neither is available.
     */
    private fun resolveSortAvgPrice(item: ItemModel): Float? {
        // The stored average is used first. Otherwise the price is divided by the wear count, for
        // example price 120 with wearCount 4 gives 30. The result is null when either value is 0.
        return when {
            item.avgPrice > 0f -> item.avgPrice
            item.price > 0f && item.wearCount > 0 -> item.price / item.wearCount
            else -> null
        }
    }

    /**
     * Creates a detached copy of the ItemModel so that later sorting and updates don't touch the cached models.
     * The copy also gets its own color list.
     */
    private fun copyItem(source: ItemModel): ItemModel {
        // After copy(), each listed field is set again from the source, so these fields on the
        // copy match the source.
        return source.copy().also { target ->
            target.ID = source.ID
            target.userID = source.userID
            target.createDate = source.createDate
            target.name = source.name
            target.wardrobeID = source.wardrobeID
            target.wearCount = source.wearCount
            target.avgPrice = source.avgPrice
            target.relatedMatchCount = source.relatedMatchCount
            target.className = source.className
            target.subclassName = source.subclassName
            target.brandName = source.brandName
            target.locationName = source.locationName
            target.classSystemKey = source.classSystemKey
            target.subclassSystemKey = source.subclassSystemKey
            target.brandSystemKey = source.brandSystemKey
            target.locationSystemKey = source.locationSystemKey
            target.recent = source.recent
            // toList gives the copy a list of its own, so the two items do not share one color
            // list; a null list stays null.
            target.colorHexs = source.colorHexs?.toList()
        }
    }

}
