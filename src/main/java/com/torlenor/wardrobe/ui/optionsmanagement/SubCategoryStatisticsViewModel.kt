/*
 * Backs a screen that manages the subcategories of one class. It fills the rename, add, delete,
 * reorder and load hooks of BaseManagementViewModel by calling ClassRepository, and turns any
 * thrown exception into DataResult.Error. Entries whose subCategoryId is -1 are treated as virtual
 * and are dropped from loaded lists and from reorder lists. Move and upgrade actions run through
 * CategoryHierarchyRepository in viewModelScope. Their outcome is published on moveResult until
 * clearMoveResult resets it.
 */
package com.torlenor.wardrobe.ui.optionsmanagement

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.ClassModel
import com.torlenor.wardrobe.data.model.SubCategoryStatistics
import com.torlenor.wardrobe.data.repository.CategoryHierarchyRepository
import com.torlenor.wardrobe.data.repository.ClassRepository
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.ui.optionsmanagement.base.BaseManagementViewModel

import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject

import kotlinx.coroutines.launch

/**
 * 二级分类统计管理 ViewModel
 */
@HiltViewModel
class SubCategoryStatisticsViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val classRepository: ClassRepository,
    private val categoryHierarchyRepository: CategoryHierarchyRepository
) : BaseManagementViewModel<SubCategoryStatistics>() {

    override suspend fun loadData(params: Array<out Any?>): DataResult<List<SubCategoryStatistics>> {
        return try {
            // params[0] must be a Long class id. An empty array or a value of another type throws
            // here, and the catch below returns that as an Error.
            val classId = params[0] as Long
            when (val result = classRepository.getSubCategoryStatistics(classId)) {
                is DataResult.Success -> {
                    // Only a Success list is filtered: [3, -1, 7] becomes [3, 7]. Error and other
                    // results are returned as they are.
                    DataResult.Success(result.data.filterNot(::isVirtualSubCategory))
                }
                else -> result
            }
        } catch (e: Exception) {
            DataResult.Error(e)
        }
    }

    override suspend fun updateItemName(itemId: Long, newName: String): DataResult<Unit> {
        return try {
            val subClass = classRepository.getSubClassById(itemId)
                ?: return DataResult.Error(IllegalArgumentException(context.localizedString(R.string.leftovers_subcategory_not_found)))

            // The fetched subclass is changed in place and then saved, so a missing id never
            // reaches updateSubClass.
            subClass.name = newName
            classRepository.updateSubClass(subClass)
            DataResult.Success(Unit)
        } catch (e: Exception) {
            DataResult.Error(e)
        }
    }

    override suspend fun addNewItem(name: String, params: Array<out Any?>): DataResult<Long> {
        return try {
            // Checked before the cast so that a missing class id gives a localized message rather
            // than an index exception.
            if (params.isEmpty()) {
                return DataResult.Error(IllegalArgumentException(context.localizedString(R.string.leftovers_category_id_missing)))
            }
            val classId = params[0] as Long

            val id = classRepository.createSubCategory(classId, name)
            DataResult.Success(id)
        } catch (e: Exception) {
            DataResult.Error(e)
        }
    }

    override suspend fun deleteItem(itemId: Long): DataResult<Unit> {
        return try {
            val subClass = classRepository.getSubClassById(itemId)
                ?: return DataResult.Error(IllegalArgumentException(context.localizedString(R.string.leftovers_subcategory_not_found)))
            classRepository.deleteSubClass(subClass)
            DataResult.Success(Unit)
        } catch (e: Exception) {
            DataResult.Error(e)
        }
    }

    override suspend fun updateItemOrder(reorderedList: List<SubCategoryStatistics>): DataResult<Unit> {
        return try {
            // The repository gets only real ids, in screen order: [5, -1, 3] is sent as [5, 3].
            // Its result is returned directly.
            val orderedIds = reorderedList.filterNot(::isVirtualSubCategory).map { it.subCategoryId }
            classRepository.updateSubClassOrder(orderedIds)
        } catch (e: Exception) {
            DataResult.Error(e)
        }
    }

    fun getSubCategoryId(statistics: SubCategoryStatistics): Long = statistics.subCategoryId

    /**
     * Holds the outcome of the latest move or upgrade. It is null after clearMoveResult, so
     * observers can tell a handled result apart from a new one.
     */
    private val _moveResult = MutableLiveData<DataResult<Unit>>()
    val moveResult: LiveData<DataResult<Unit>> = _moveResult

    /**
     * 获取子分类的可移动目标大类列表
     */
    suspend fun getMoveTargets(subCategoryId: Long): DataResult<List<ClassModel>> {
        return categoryHierarchyRepository.getSubCategoryMoveTargets(subCategoryId)
    }

    /**
     * 移动子分类到其他大类
     */
    fun moveSubCategory(subCategoryId: Long, targetCategoryId: Long) {
        // viewModelScope runs on the main dispatcher, which lets the result be set with value
        // instead of postValue.
        viewModelScope.launch {
            val result = categoryHierarchyRepository.moveSubCategory(subCategoryId, targetCategoryId)
            _moveResult.value = result
        }
    }

    /**
     * 移动子分类到一级分类（升级）
     */
    fun upgradeSubCategory(subCategoryId: Long) {
        viewModelScope.launch {
            val result = categoryHierarchyRepository.upgradeSubCategory(subCategoryId)
            _moveResult.value = result
        }
    }

    fun clearMoveResult() {
        // Resetting stops an observer that attaches again from acting on the same result twice.
        _moveResult.value = null
    }

    /**
     * The id -1 marks a virtual entry that has no stored subclass behind it.
     */
    private fun isVirtualSubCategory(item: SubCategoryStatistics): Boolean = item.subCategoryId == -1L

}
