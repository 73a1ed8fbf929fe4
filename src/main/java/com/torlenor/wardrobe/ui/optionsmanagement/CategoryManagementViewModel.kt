/*
 * Connects the generic management base to category operations, sending load, rename, create and
 * delete calls to the options repository. For loading and creating, the first element of params is
 * cast to Long and passed through. Reordering sends only the ids in their new order. Move targets
 * come from the hierarchy repository. A move runs in viewModelScope and publishes its outcome
 * through moveResult, which stays set until clearMoveResult resets it to null.
 */
package com.torlenor.wardrobe.ui.optionsmanagement

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.data.model.CategoryStatistics
import com.torlenor.wardrobe.data.model.ClassModel
import com.torlenor.wardrobe.data.repository.CategoryHierarchyRepository
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.OptionsRepository
import com.torlenor.wardrobe.ui.optionsmanagement.base.BaseManagementViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class CategoryManagementViewModel @Inject constructor(
    private val optionsRepository: OptionsRepository,
    private val categoryHierarchyRepository: CategoryHierarchyRepository
) : BaseManagementViewModel<CategoryStatistics>() {

    override suspend fun loadData(params: Array<out Any?>): DataResult<List<CategoryStatistics>> {
        // params must hold a Long at index 0: an empty array throws an index exception, and any
        // other type throws ClassCastException.
        return optionsRepository.getCategoryManagementList(params[0] as Long)
    }

    override suspend fun updateItemName(itemId: Long, newName: String): DataResult<Unit> {
        return optionsRepository.updateCategoryName(itemId, newName)
    }

    override suspend fun addNewItem(name: String, params: Array<out Any?>): DataResult<Long> {
        // The same Long from params[0] is passed to createCategory ahead of the new name.
        return optionsRepository.createCategory(params[0] as Long, name)
    }

    override suspend fun deleteItem(itemId: Long): DataResult<Unit> {
        return optionsRepository.deleteCategory(itemId)
    }

    suspend fun updateCategoryOrder(reorderedList: List<CategoryStatistics>): DataResult<Unit> {
        // Only the ids are sent, so the new order is carried by list position alone.
        val categoryIds = reorderedList.map { it.categoryId }
        return optionsRepository.updateCategoryOrder(categoryIds)
    }

    suspend fun getMoveTargets(categoryId: Long): DataResult<List<ClassModel>> {
        return categoryHierarchyRepository.getCategoryMoveTargets(categoryId)
    }

    /**
     * Null means there is no pending move outcome to handle.
     */
    private val _moveResult = MutableLiveData<DataResult<Unit>?>()
    val moveResult: LiveData<DataResult<Unit>?> = _moveResult

    fun moveCategory(categoryId: Long, targetCategoryId: Long) {
        viewModelScope.launch {
            // The coroutine is cancelled if the ViewModel is cleared before it finishes, and in
            // that case no result is published.
            val result = categoryHierarchyRepository.moveCategoryToSubCategory(categoryId, targetCategoryId)
            _moveResult.value = result
        }
    }

    fun clearMoveResult() {
        // LiveData hands its last value to new observers, so resetting it keeps an already handled
        // move result from being processed again.
        _moveResult.value = null
    }
}
