/*
 * Loads the home page for one wardrobe. It requests category cards and the category list
 * concurrently, then publishes sorted cards, category caches and selection options, then loads the
 * item list for the current selection. A failed request publishes its own error and stops. An
 * all-empty result schedules a delayed retry instead of the empty state.
 */
package com.torlenor.wardrobe.ui.wardrobe

import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.constants.enums.SortType
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.localization.localizedString
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay

/** WardrobeViewModel 首页加载主体，负责并行请求、发布状态与空数据重试调度。 */
internal suspend fun CoroutineScope.loadHomeDataBody(
    model: WardrobeViewModel,
    wardrobeId: Long,
    seasonFilter: Int,
    sortType: SortType,
    retryCount: Int,
    retryScheduled: Ref.BooleanRef,
    showRefreshing: Boolean,
) {
    // Both requests start before either is awaited, so they run concurrently. Both are awaited
    // before either result is checked, so if both fail only the card error is shown.
    val categoryCardsDeferred = async {
        loadHomeCategoryCards(model, wardrobeId, seasonFilter)
    }
    val listCategoiesDeferred = async {
        loadHomeCategories(model, wardrobeId)
    }

    val categoryCardsResult = categoryCardsDeferred.await()
    val listCategoriesResult = listCategoiesDeferred.await()

    val categoryCards =
            when (categoryCardsResult) {
                is DataResult.Success -> categoryCardsResult.data
                is DataResult.Error -> {
                    model.publishError(localizedString(model.context, R.string.review_home_data_load_failed))
                    return
                }
                is DataResult.Loading -> emptyList()
            }
    val listCategories =
            when (listCategoriesResult) {
                is DataResult.Success -> listCategoriesResult.data
                is DataResult.Error -> {
                    model.publishError(localizedString(model.context, R.string.review_category_data_load_failed))
                    return
                }
                is DataResult.Loading -> emptyList()
            }
    // Every item in each card goes through copyItem before sorting, and each class stays paired
    // with its items.
    val previewItems = categoryCards.map { (classModel, items) -> classModel to items.map(model::copyItem) }
    val visibleCategoryCards = model.applySortingToCategories(previewItems, wardrobeId)
    model._categoriesWithItems.value = visibleCategoryCards
    model.cachedListCategories = listCategories
    model.cachedSubCategories = model.loadAllSubCategories(listCategories)
    model.restoreSelectionState()
    model._mainCategoryOptions.value = model.buildMainCategoryOptions(listCategories)
    model.rebuildSubCategoryOptions()

    // Runs after the categories, caches and options are published, so if it fails those values
    // stay in place.
    val listItems =
            when (
                    val listResult =
                            model.loadListItemsForCurrentSelection(wardrobeId, seasonFilter, sortType)
            ) {
                is DataResult.Success -> listResult.data
                is DataResult.Error -> {
                    model.publishError(localizedString(model.context, R.string.review_home_list_load_failed))
                    return
                }
                is DataResult.Loading -> emptyList()
            }
    model._listItems.value = listItems

    // Loading results became empty lists above, so they count as empty here too. A retry happens
    // only while retryCount is below 3; at 3 the empty state is published.
    val shouldRetryEmptyLoad =
            visibleCategoryCards.isEmpty() &&
                    listCategories.isEmpty() &&
                    listItems.isEmpty() &&
                    retryCount < 3

    if (shouldRetryEmptyLoad) {
        // Marks the retry so finally in loadHomeDataAttempt keeps the indicators raised. Loading
        // is shown even if this attempt had showLoading false.
        retryScheduled.element = true
        model._isLoading.value = true
        delay(1000L)
        model.loadHomeData(false, showRefreshing, retryCount + 1)
        return
    }

    model.hasLoadedHomeData = true
    model.updateEmptyState()
}
