/*
 * Builds the grouped item list for a category detail screen and publishes it through LiveData. For
 * one parent category it gathers the items that have no sub-category plus each sub-category's
 * items, and sorts every group by the sort type stored in preferences. loadCategoryDetail drives
 * the whole path: it reads the wardrobe id, season filter and sort type, loads any sort statistics
 * once, then fetches each group from ItemRepository and orders it with sortItems. A failed fetch
 * for one group becomes an empty list, while an invalid wardrobe or an uncaught exception yields
 * an Error result. refreshIfSortChanged compares against lastAppliedSortType, which is set by
 * loadCategoryDetail.
 */
package com.torlenor.wardrobe.ui.categorydetail

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.constants.enums.SortType
import com.torlenor.wardrobe.data.model.ClassModel
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.SubClassModel
import com.torlenor.wardrobe.data.prefs.PreferenceManager
import com.torlenor.wardrobe.data.repository.ClassRepository
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.ItemRepository
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.manager.WardrobeManager
import com.torlenor.wardrobe.utils.Logger
import com.torlenor.wardrobe.utils.purchaseDateComparator
import com.torlenor.wardrobe.utils.RatingUtils
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * 分类详情ViewModel - 瘦UI层，仅负责UI状态管理
 * 业务逻辑委托给Repository层
 */
@HiltViewModel
class CategoryDetailViewModel @Inject constructor(
    private val classRepository: ClassRepository,
    private val itemRepository: ItemRepository,
    private val wardrobeManager: WardrobeManager,
    private val preferenceManager: PreferenceManager,
    @ApplicationContext private val context: Context
) : ViewModel() {

    companion object {
        private const val TAG = "CategoryDetailViewModel"
    }

    /**
     * Moves from Loading to Success or Error on each load; each pair is a group header model with
     * its sorted items, with the uncategorized group first when it is present.
     */
    private val _subCategoriesData = MutableLiveData<DataResult<List<Pair<ClassModel, List<ItemModel>>>>>()
    val subCategoriesData: LiveData<DataResult<List<Pair<ClassModel, List<ItemModel>>>>> = _subCategoriesData

    /**
     * Stays null until a load gets past the wardrobe check and the stats load, so
     * refreshIfSortChanged does nothing before that.
     */
    private var lastAppliedSortType: SortType? = null

    /**
     * 加载分类详情数据 - 使用Repository获取数据
     * @param categoryId 分类ID
     */
    fun loadCategoryDetail(categoryId: Long) {
        // Each call launches its own coroutine and earlier ones are not cancelled, so with
        // overlapping calls the last one to finish sets the final value.
        viewModelScope.launch {
            try {
                // Loading is published before any repository call so observers can show progress.
                _subCategoriesData.value = DataResult.Loading

                val wardrobeId = wardrobeManager.getCurrentWardrobeID()
                // A non-positive id gives an Error and returns before lastAppliedSortType is set,
                // so a later refreshIfSortChanged still does nothing.
                if (wardrobeId <= 0L) {
                    _subCategoriesData.value = DataResult.Error(
                        IllegalStateException(
                            localizedString(context, R.string.remaining_current_wardrobe_invalid)
                        )
                    )
                    return@launch
                }
                val seasonMask = preferenceManager.wardrobeSeasonFilter
                val sortType = readHomeItemSortType()
                // The statistics are loaded once for the whole wardrobe and shared by every group
                // below, instead of being queried per group.
                val sortStats = loadSortStats(sortType, wardrobeId)
                // Recorded before the group fetches, so it is kept even if a later step throws.
                lastAppliedSortType = sortType

                val subCategoryModels = getSubCategories(categoryId)
                val uncategorizedItems = getUncategorizedItems(
                    categoryId = categoryId,
                    wardrobeId = wardrobeId,
                    seasonMask = seasonMask,
                    sortType = sortType,
                    sortStats = sortStats
                )
                val aggregatedData = mutableListOf<Pair<ClassModel, List<ItemModel>>>()

                // The uncategorized group is added only when it has items, while sub-category
                // groups below are added even with zero items.
                if (uncategorizedItems.isNotEmpty()) {
                    val uncategorizedClassModel = ClassModel().apply {
                        // -2 is a synthetic id for this group; the count mirrors the list size.
                        ID = -2L
                        name = localizedString(
                            context,
                            R.string.builtin_category_uncategorized
                        )
                        systemKey = "builtin_category_uncategorized"
                        this.wardrobeID = wardrobeId
                        count = uncategorizedItems.size
                    }
                    aggregatedData.add(Pair(uncategorizedClassModel, uncategorizedItems))
                }

                // Groups follow the order that getSubCategories returns, and each sub-category
                // costs one repository query.
                for (subCategoryModel in subCategoryModels) {
                    val items = getItemsBySubCategory(
                        subCategoryId = subCategoryModel.ID,
                        wardrobeId = wardrobeId,
                        seasonMask = seasonMask,
                        sortType = sortType,
                        sortStats = sortStats
                    )
                    val classModel = ClassModel().apply {
                        ID = subCategoryModel.ID
                        name = subCategoryModel.name
                        systemKey = subCategoryModel.systemKey
                        this.wardrobeID = subCategoryModel.wardrobeID
                        count = items.size
                    }
                    aggregatedData.add(Pair(classModel, items))
                }

                _subCategoriesData.value = DataResult.Success(aggregatedData)
            } catch (e: Exception) {
                // Reached by exceptions from loadSortStats and the other steps above; the group
                // helpers catch their own exceptions and never reach here.
                Logger.e(TAG, "加载分类详情数据失败", e)
                _subCategoriesData.value = DataResult.Error(
                    IllegalStateException(
                        localizedString(context, R.string.review_load_data_failed),
                        e
                    )
                )
            }
        }
    }

    /**
     * 刷新分类详情数据
     * @param categoryId 分类ID
     */
    fun refresh(categoryId: Long) {
        loadCategoryDetail(categoryId)
    }

    /**
     * 排序方式发生变化或为手动排序时重新加载；尚未加载过时不处理。
     */
    fun refreshIfSortChanged(categoryId: Long) {
        // A null value means no load has recorded a sort type, so the method returns without
        // reloading.
        val previousSort = lastAppliedSortType ?: return
        val currentSort = readHomeItemSortType()
        // MANUAL_SORT reloads even when the preference is unchanged, so item order taken from
        // globalOrder is read again.
        if (previousSort != currentSort || currentSort == SortType.MANUAL_SORT) {
            loadCategoryDetail(categoryId)
        }
    }

    /**
     * 获取子分类列表 - 委托给Repository
     */
    private suspend fun getSubCategories(categoryId: Long): List<SubClassModel> {
        // On failure the list is empty, so the screen then shows at most the uncategorized group.
        return try {
            classRepository.getSubClassesByCategory(categoryId)
        } catch (e: Exception) {
            Logger.e(TAG, "获取子分类异常", e)
            emptyList()
        }
    }

    /**
     * 获取当前父分类下未归属子分类的单品。
     */
    private suspend fun getUncategorizedItems(
        categoryId: Long,
        wardrobeId: Long,
        seasonMask: Int,
        sortType: SortType,
        sortStats: ItemSortStats
    ): List<ItemModel> {
        return try {
            // The parent id is passed with sub-class id 0 to fetch this category's items that
            // belong to no sub-category, under the same season filter.
            when (
                val result = itemRepository.getItemsWithCategoryFilter(
                    wardrobeID = wardrobeId,
                    classID = categoryId,
                    subClassID = 0L,
                    seasonMask = seasonMask
                )
            ) {
                is DataResult.Success -> sortItems(result.data, sortType, sortStats)
                is DataResult.Error -> {
                    Logger.w(TAG, "获取未分类单品失败: ${result.exception.message}")
                    emptyList()
                }

                // Loading is treated as no data, because only one final list can be returned here.
                DataResult.Loading -> emptyList()
            }
        } catch (e: Exception) {
            Logger.e(TAG, "获取未分类单品异常", e)
            emptyList()
        }
    }

    /**
     * 获取子分类下的单品列表 - 委托给Repository
     */
    private suspend fun getItemsBySubCategory(
        subCategoryId: Long,
        wardrobeId: Long,
        seasonMask: Int,
        sortType: SortType,
        sortStats: ItemSortStats
    ): List<ItemModel> {
        return try {
            // Here the class id is passed as -1 and the sub-category id selects the items.
            when (
                val result = itemRepository.getItemsWithCategoryFilter(
                    wardrobeID = wardrobeId,
                    classID = -1L,
                    subClassID = subCategoryId,
                    seasonMask = seasonMask
                )
            ) {
                is DataResult.Success -> sortItems(result.data, sortType, sortStats)
                is DataResult.Error -> {
                    Logger.w(TAG, "获取子分类单品失败: ${result.exception.message}")
                    emptyList()
                }

                // As for uncategorized items, Loading yields an empty group.
                DataResult.Loading -> emptyList()
            }
        } catch (e: Exception) {
            Logger.e(TAG, "获取子分类单品异常", e)
            emptyList()
        }
    }

    /**
     * The preference holds an enum ordinal, so results depend on SortType's declaration order; an
     * out-of-range value such as -1 or 99 falls back to RECENT_ADDED.
     */
    private fun readHomeItemSortType(): SortType {
        val sortTypes = SortType.values()
        val sortTypeIndex = preferenceManager.homeItemSortType
        return if (sortTypeIndex in sortTypes.indices) {
            sortTypes[sortTypeIndex]
        } else {
            SortType.RECENT_ADDED
        }
    }

    /**
     * At most one map is filled per load, matching the sort type, and the others stay empty.
     */
    private data class ItemSortStats(
        val wearCountMap: Map<Long, Int> = emptyMap(),
        val matchCountMap: Map<Long, Int> = emptyMap(),
        val avgPriceMap: Map<Long, Float> = emptyMap()
    )

    /**
     * 按排序方式加载高级排序所需的统计数据。
     */
    private suspend fun loadSortStats(sortType: SortType, wardrobeId: Long): ItemSortStats {
        /**
         * Any non-success result gives empty stats, so sortItems then sorts on the values the
         * items already carry.
         */
        return when (sortType) {
            SortType.WEAR_COUNT_DESC,
            SortType.WEAR_COUNT_ASC -> {
                when (val result = itemRepository.getItemsWithWearCount(wardrobeId)) {
                    is DataResult.Success -> ItemSortStats(
                        wearCountMap = result.data.associate { it.ID to it.wearCount }
                    )

                    else -> ItemSortStats()
                }
            }

            SortType.MATCH_COUNT_DESC,
            SortType.MATCH_COUNT_ASC -> {
                when (val result = itemRepository.getItemsWithMatchCount(wardrobeId)) {
                    is DataResult.Success -> ItemSortStats(
                        matchCountMap = result.data.associate { it.ID to it.relatedMatchCount }
                    )

                    else -> ItemSortStats()
                }
            }

            SortType.AVG_PRICE_DESC,
            SortType.AVG_PRICE_ASC -> {
                when (val result = itemRepository.getItemsWithAvgPrice(wardrobeId)) {
                    is DataResult.Success -> ItemSortStats(
                        avgPriceMap = result.data.associate { it.ID to it.avgPrice }
                    )

                    else -> ItemSortStats()
                }
            }

            else -> ItemSortStats()
        }
    }

    private fun sortItems(
        items: List<ItemModel>,
        sortType: SortType,
        sortStats: ItemSortStats
    ): List<ItemModel> {
        return when (sortType) {
            SortType.WEAR_COUNT_DESC -> {
                // onEach writes the stat into the shared ItemModel instances before sorting, and
                // an item missing from the map keeps its current value; sortedBy returns a new
                // stable-ordered list.
                items.onEach { it.wearCount = sortStats.wearCountMap[it.ID] ?: it.wearCount }
                    .sortedByDescending { it.wearCount }
            }

            SortType.WEAR_COUNT_ASC -> {
                items.onEach { it.wearCount = sortStats.wearCountMap[it.ID] ?: it.wearCount }
                    .sortedBy { it.wearCount }
            }

            // Same pattern as wear count: the match count is written into each item, then items
            // are sorted by it.
            SortType.MATCH_COUNT_DESC -> {
                items.onEach {
                    it.relatedMatchCount =
                        sortStats.matchCountMap[it.ID] ?: it.relatedMatchCount
                }.sortedByDescending { it.relatedMatchCount }
            }

            SortType.MATCH_COUNT_ASC -> {
                items.onEach {
                    it.relatedMatchCount =
                        sortStats.matchCountMap[it.ID] ?: it.relatedMatchCount
                }.sortedBy { it.relatedMatchCount }
            }

            SortType.AVG_PRICE_DESC -> {
                items.onEach { it.avgPrice = sortStats.avgPriceMap[it.ID] ?: it.avgPrice }
                    .sortedByDescending { resolveSortAvgPrice(it) ?: Float.MIN_VALUE }
            }

            SortType.AVG_PRICE_ASC -> {
                items.onEach { it.avgPrice = sortStats.avgPriceMap[it.ID] ?: it.avgPrice }
                    .sortedBy { resolveSortAvgPrice(it) ?: Float.MAX_VALUE }
            }

            // Newest first; the else branch below uses the same order for any other sort type.
            SortType.RECENT_ADDED -> items.sortedByDescending { it.createDate }
            SortType.MANUAL_SORT -> items.sortedBy { it.globalOrder }
            // Ascending by class id, then sub-class id, then creation date, so within one
            // sub-category the oldest items come first.
            SortType.CATEGORY -> items.sortedWith(
                compareBy<ItemModel> { it.classID }
                    .thenBy { it.subClassID }
                    .thenBy { it.createDate }
            )

            SortType.PURCHASE_DATE_DESC -> items.sortedWith(
                purchaseDateComparator(true)
            )

            SortType.PURCHASE_DATE_ASC -> items.sortedWith(
                purchaseDateComparator(false)
            )

            // Sorts on the raw price, unlike the average-price cases that derive a value.
            SortType.PRICE_DESC -> items.sortedByDescending { it.price }
            SortType.PRICE_ASC -> items.sortedBy { it.price }
            SortType.RATING_DESC -> items.sortedWith(RatingUtils.itemComparator(descending = true))
            SortType.RATING_ASC -> items.sortedWith(RatingUtils.itemComparator(descending = false))
            else -> items.sortedByDescending { it.createDate }
        }
    }

    /**
     * Prefers the stored average and otherwise derives price per wear, e.g. price 300 with
     * wearCount 4 gives 75; it returns null when neither value is positive, such as price 0 or
     * wearCount 0.
     */
    private fun resolveSortAvgPrice(item: ItemModel): Float? {
        return when {
            item.avgPrice > 0f -> item.avgPrice
            item.price > 0f && item.wearCount > 0 -> item.price / item.wearCount
            else -> null
        }
    }
}
