/*
 * Drives an item picker for the current wardrobe: it loads the wardrobe's items, dropping those
 * flagged trash or memory, along with its classes and subclasses. From these it builds two rows of
 * category chips with item counts and filters the items by the chosen class and subclass. It also
 * keeps a set of picked item IDs. Loading runs items first, then classes, then subclasses, because
 * chip counts are computed from the loaded items. Picked IDs live apart from the filter, so
 * changing category or reloading keeps them.
 */
package com.torlenor.wardrobe.ui.itemselection

import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.data.model.ClassModel
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.SubClassModel
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.ItemRepository
import com.torlenor.wardrobe.data.repository.OptionsRepository
import com.torlenor.wardrobe.manager.WardrobeManager
import com.torlenor.wardrobe.ui.base.BaseViewModel
import java.net.UnknownHostException
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * 单品选择ViewModel - 单品选择界面的业务逻辑管理
 */
@HiltViewModel
class ItemSelectionViewModel @Inject constructor(
    private val itemRepository: ItemRepository,
    private val optionsRepository: OptionsRepository,
    private val wardrobeManager: WardrobeManager
) : BaseViewModel() {

    companion object {
        /**
         * applyFilter treats this id as no filtering, so any class or subclass whose id equals -1
         * would match every item.
         */
        private const val ALL_CATEGORY_ID = -1L
        /**
         * getFilterSummary compares chip names with this text, so a real class or subclass with
         * this name counts as the all option there.
         */
        private const val ALL_CATEGORY_NAME = "全部"
    }

    // ========== 数据模型定义 ==========

    data class CategoryFilter(
        val id: Long,
        val name: String,
        val isSelected: Boolean = false,
        val itemCount: Int = 0
    )

    // ========== LiveData定义 ==========

    // 原始数据
    private val _allItems = MutableLiveData<List<ItemModel>>()
    /**
     * Raw class and subclass lists are kept so the chip rows can be rebuilt on a category change
     * without calling the repositories again.
     */
    private val _allClasses = MutableLiveData<List<ClassModel>>()
    private val _allSubClasses = MutableLiveData<List<SubClassModel>>()

    // 筛选后的单品列表
    private val _filteredItems = MutableLiveData<List<ItemModel>>()
    val filteredItems: LiveData<List<ItemModel>> = _filteredItems

    // 分类筛选数据
    private val _primaryCategories = MutableLiveData<List<CategoryFilter>>()
    val primaryCategories: LiveData<List<CategoryFilter>> = _primaryCategories

    private val _secondaryCategories = MutableLiveData<List<CategoryFilter>>()
    val secondaryCategories: LiveData<List<CategoryFilter>> = _secondaryCategories

    // 当前选中的分类
    private val _selectedPrimaryCategory = MutableLiveData<Long>()
    /**
     * Stays null until the first updatePrimaryCategories call sets it to ALL_CATEGORY_ID.
     */
    val selectedPrimaryCategory: LiveData<Long> = _selectedPrimaryCategory

    private val _selectedSecondaryCategory = MutableLiveData<Long>()
    val selectedSecondaryCategory: LiveData<Long> = _selectedSecondaryCategory

    // 选中的单品
    private val _selectedItems = MutableLiveData<Set<Long>>(mutableSetOf())
    /**
     * Every change stores a new set rather than mutating the current one, so observers receive a
     * new value each time.
     */
    val selectedItems: LiveData<Set<Long>> = _selectedItems

    // 选中数量
    private val _selectedCount = MutableLiveData<Int>(0)
    val selectedCount: LiveData<Int> = _selectedCount

    // 底部预览显示状态
    private val _showBottomPreview = MutableLiveData<Boolean>(false)
    val showBottomPreview: LiveData<Boolean> = _showBottomPreview

    // 空状态显示
    private val _isEmpty = MutableLiveData<Boolean>(false)
    val isEmpty: LiveData<Boolean> = _isEmpty

    // ========== 初始化 ==========

    /**
     * 初始化数据
     */
    fun initialize() {
        // initialize and refresh both end in loadData, and each call launches a separate
        // coroutine.
        loadData()
    }

    /**
     * 加载数据
     */
    private fun loadData() {
        viewModelScope.launch {
            // hideLoading sits in finally, so the indicator clears on success, on a repository
            // error, on an exception and when no wardrobe is found.
            showLoading()

            try {
                val currentWardrobeID = wardrobeManager.getCurrentWardrobeID()
                // A result of -1 is taken to mean no current wardrobe, and nothing is loaded.
                if (currentWardrobeID != -1L) {
                    // Items must load before categories because updatePrimaryCategories and
                    // updateSecondaryCategories count against _allItems.
                    loadItemsData(currentWardrobeID)
                    loadCategoriesData(currentWardrobeID)
                } else {
                    showError("未找到当前衣橱")
                }
            } catch (e: Exception) {
                showError("数据加载失败: ${e.message}")
            } finally {
                hideLoading()
            }
        }
    }

    /**
     * 加载单品数据
     */
    private suspend fun loadItemsData(wardrobeID: Long) {
        val result = itemRepository.getItemsByWardrobeID(wardrobeID)
        if (result is DataResult.Success) {
            // Every chip count, filter result and picked-item lookup is built on this reduced
            // list.
            val items = result.data.filter {
                !it.trash && !it.memory // 只显示正常的单品
            }
            _allItems.value = items
            // On first load both selections are still null and applyFilter reads them as all, so
            // every item shows. On refresh the earlier selections are reapplied.
            applyFilter()
        } else if (result is DataResult.Error) {
            showError("加载单品失败: ${result.exception.message}")
            // Clearing everything makes all counts zero and shows the empty state instead of
            // keeping stale items.
            _allItems.value = emptyList()
            _filteredItems.value = emptyList()
            _isEmpty.value = true
        }
    }

    /**
     * 加载分类数据
     */
    private suspend fun loadCategoriesData(wardrobeID: Long) {
        // 加载主分类
        val classResult = optionsRepository.getAllClasses(wardrobeID)
        if (classResult is DataResult.Success) {
            val classes = classResult.data
            _allClasses.value = classes
            updatePrimaryCategories(classes)
        } else if (classResult is DataResult.Error) {
            showError("加载分类失败: ${classResult.exception.message}")
            _allClasses.value = emptyList()
            updatePrimaryCategories(emptyList())
        }

        // 加载子分类
        val subClassResult = optionsRepository.getAllSubClasses(wardrobeID)
        if (subClassResult is DataResult.Success) {
            val subClasses = subClassResult.data
            _allSubClasses.value = subClasses
            // Passing the current class keeps the subclass row consistent with a class choice that
            // survived a refresh.
            updateSecondaryCategories(subClasses, _selectedPrimaryCategory.value ?: ALL_CATEGORY_ID)
        } else if (subClassResult is DataResult.Error) {
            showError("加载子分类失败: ${subClassResult.exception.message}")
            _allSubClasses.value = emptyList()
            updateSecondaryCategories(emptyList(), _selectedPrimaryCategory.value ?: ALL_CATEGORY_ID)
        }
    }

    /**
     * 更新主分类筛选器
     */
    private fun updatePrimaryCategories(classes: List<ClassModel>) {
        val items = _allItems.value ?: emptyList()
        val filters = mutableListOf<CategoryFilter>()

        // 添加"全部"选项
        val allSelected = _selectedPrimaryCategory.value == ALL_CATEGORY_ID
        filters.add(CategoryFilter(ALL_CATEGORY_ID, ALL_CATEGORY_NAME, allSelected, items.size))

        // 添加各个分类
        classes.forEach { classModel ->
            val itemCount = items.count { item -> item.classID == classModel.id }
            val isSelected = _selectedPrimaryCategory.value == classModel.id
            filters.add(CategoryFilter(
                classModel.id,
                classModel.name ?: "未命名分类",
                isSelected,
                itemCount
            ))
        }

        _primaryCategories.value = filters

        // 如果没有选中的分类，默认选中"全部"
        if (_selectedPrimaryCategory.value == null) {
            _selectedPrimaryCategory.value = ALL_CATEGORY_ID
        }
    }

    /**
     * 更新子分类筛选器
     */
    private fun updateSecondaryCategories(subClasses: List<SubClassModel>, selectedClassID: Long) {
        val items = _allItems.value ?: emptyList()
        val filters = mutableListOf<CategoryFilter>()

        // 筛选出属于当前主分类的单品
        val categoryItems = if (selectedClassID == ALL_CATEGORY_ID) {
            items
        } else {
            items.filter { item -> item.classID == selectedClassID }
        }

        // 添加"全部"选项
        val allSelected = _selectedSecondaryCategory.value == ALL_CATEGORY_ID
        filters.add(CategoryFilter(ALL_CATEGORY_ID, ALL_CATEGORY_NAME, allSelected, categoryItems.size))

        // 添加子分类
        val relevantSubClasses = if (selectedClassID == ALL_CATEGORY_ID) {
            subClasses
        } else {
            subClasses.filter { subClass -> subClass.classID == selectedClassID }
        }

        relevantSubClasses.forEach { subClass ->
            val itemCount = categoryItems.count { item -> item.subClassID == subClass.id }
            // Unlike classes, subclasses with zero items in the current class are left out of the
            // row.
            if (itemCount > 0) { // 只显示有单品的子分类
                val isSelected = _selectedSecondaryCategory.value == subClass.id
                filters.add(CategoryFilter(
                    subClass.id,
                    subClass.name ?: "未命名子分类",
                    isSelected,
                    itemCount
                ))
            }
        }

        _secondaryCategories.value = filters

        // 如果没有选中的子分类，默认选中"全部"
        if (_selectedSecondaryCategory.value == null) {
            _selectedSecondaryCategory.value = ALL_CATEGORY_ID
        }
    }

    // ========== 筛选功能 ==========

    /**
     * 选择主分类
     */
    fun selectPrimaryCategory(categoryId: Long) {
        // Picking the already selected class does nothing, so the subclass choice is not reset.
        if (_selectedPrimaryCategory.value != categoryId) {
            _selectedPrimaryCategory.value = categoryId
            _selectedSecondaryCategory.value = ALL_CATEGORY_ID // 重置子分类

            // 更新分类选中状态
            updateCategorySelectionState()

            // 更新子分类
            val allSubClasses = _allSubClasses.value ?: emptyList()
            // The subclass row is rebuilt from the cached lists for the new class, replacing the
            // flags just set by updateCategorySelectionState.
            updateSecondaryCategories(allSubClasses, categoryId)

            // 应用筛选
            applyFilter()
        }
    }

    /**
     * 选择子分类
     */
    fun selectSecondaryCategory(categoryId: Long) {
        // Only the subclass changes; the class choice stays, and applyFilter requires both to
        // match.
        if (_selectedSecondaryCategory.value != categoryId) {
            _selectedSecondaryCategory.value = categoryId

            // 更新分类选中状态
            updateCategorySelectionState()

            // 应用筛选
            applyFilter()
        }
    }

    /**
     * 更新分类选中状态
     */
    private fun updateCategorySelectionState() {
        // 更新主分类选中状态
        val primaryCategories = _primaryCategories.value?.map { filter ->
            filter.copy(isSelected = filter.id == _selectedPrimaryCategory.value)
        } ?: emptyList()
        _primaryCategories.value = primaryCategories

        // 更新子分类选中状态
        val secondaryCategories = _secondaryCategories.value?.map { filter ->
            filter.copy(isSelected = filter.id == _selectedSecondaryCategory.value)
        } ?: emptyList()
        _secondaryCategories.value = secondaryCategories
    }

    /**
     * 应用筛选条件
     */
    private fun applyFilter() {
        // Before the first successful item load this returns early, leaving filteredItems and
        // isEmpty untouched.
        val allItems = _allItems.value ?: return
        val primaryCategoryId = _selectedPrimaryCategory.value ?: ALL_CATEGORY_ID
        val secondaryCategoryId = _selectedSecondaryCategory.value ?: ALL_CATEGORY_ID

        // With class 3 and subclass all, every item of class 3 passes. With class all and subclass
        // 8, items of subclass 8 in any class pass.
        val filteredItems = allItems.filter { item ->
            // 主分类筛选
            val matchesPrimary = primaryCategoryId == ALL_CATEGORY_ID ||
                               item.classID == primaryCategoryId

            // 子分类筛选
            val matchesSecondary = secondaryCategoryId == ALL_CATEGORY_ID ||
                                 item.subClassID == secondaryCategoryId

            matchesPrimary && matchesSecondary
        }

        _filteredItems.value = filteredItems
        _isEmpty.value = filteredItems.isEmpty()
    }

    // ========== 选择功能 ==========

    /**
     * 切换单品选择状态
     */
    fun toggleItemSelection(itemId: Long) {
        val currentSelected = _selectedItems.value ?: mutableSetOf()
        // A copy is edited so the set held by _selectedItems is never changed in place.
        val newSelected = currentSelected.toMutableSet()

        if (newSelected.contains(itemId)) {
            newSelected.remove(itemId)
        } else {
            newSelected.add(itemId)
        }

        _selectedItems.value = newSelected
        updateSelectionState(newSelected)
    }

    /**
     * 清空选择
     */
    fun clearSelection() {
        val emptySet = mutableSetOf<Long>()
        _selectedItems.value = emptySet
        updateSelectionState(emptySet)
    }

    /**
     * 获取选中的单品列表
     */
    fun getSelectedItemsList(): List<ItemModel> {
        // The result follows the order of _allItems, not the order of picking. Picked IDs missing
        // from the current list, such as items trashed before a refresh, are dropped.
        val selectedIds = _selectedItems.value ?: return emptyList()
        val allItems = _allItems.value ?: return emptyList()

        return allItems.filter { item -> selectedIds.contains(item.id) }
    }

    /**
     * 检查单品是否被选中
     */
    fun isItemSelected(itemId: Long): Boolean {
        return _selectedItems.value?.contains(itemId) ?: false
    }

    /**
     * 更新选择状态
     */
    private fun updateSelectionState(selectedSet: Set<Long>) {
        // Count and preview visibility come only from here, so toggleItemSelection and
        // clearSelection must both call it after storing the set.
        _selectedCount.value = selectedSet.size
        _showBottomPreview.value = selectedSet.isNotEmpty()
    }

    /**
     * 刷新数据
     */
    fun refresh() {
        loadData()
    }

    /**
     * 获取筛选条件的描述
     */
    fun getFilterSummary(): String {
        val primaryCategories = _primaryCategories.value
        // Names come from the chips' isSelected flags, not from the stored ids, and fall back to
        // the all name when no chip is flagged.
        val selectedPrimary = primaryCategories?.find { it.isSelected }?.name ?: ALL_CATEGORY_NAME

        val secondaryCategories = _secondaryCategories.value
        val selectedSecondary = secondaryCategories?.find { it.isSelected }?.name ?: ALL_CATEGORY_NAME

        // For class Tops and subclass all the result is "Tops"; for class all and subclass Shirts
        // it is "全部 - Shirts".
        return when {
            selectedPrimary == ALL_CATEGORY_NAME && selectedSecondary == ALL_CATEGORY_NAME -> "全部单品"
            selectedSecondary == ALL_CATEGORY_NAME -> selectedPrimary
            else -> "$selectedPrimary - $selectedSecondary"
        }
    }

    /**
     * 处理异常
     */
    override fun handleException(throwable: Throwable) {
        // The base handling runs first, then a message is chosen by exception type; for other
        // types a null localizedMessage is printed as null.
        super.handleException(throwable)

        when (throwable) {
            is IllegalStateException -> {
                showError("状态异常，请重试")
            }
            is UnknownHostException -> {
                showError("网络连接失败")
            }
            is SecurityException -> {
                showError("权限不足")
            }
            else -> {
                showError("操作失败: ${throwable.localizedMessage}")
            }
        }
    }
}
