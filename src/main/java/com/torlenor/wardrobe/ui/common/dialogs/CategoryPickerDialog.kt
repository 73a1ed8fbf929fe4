/*
 * Shows a bottom sheet that loads one wardrobe's main categories and subcategories from the
 * database, arranges them as a two-level tree and lets the user pick either one entry or several.
 * A factory sets the wardrobe id, mode, initial selection string and one result callback on plain
 * fields before the dialog is shown. When the view is created, the adapter is built first, and
 * then a coroutine fills the lookup maps and the tree, marks the initial selection and pushes
 * flattened rows to the adapter. Row taps come back through the listener and change the isSelected
 * and isExpanded flags on the shared item objects, after which updateAdapterData flattens the tree
 * again. In single mode the result is reported on the first tap and the dialog closes; in multiple
 * mode it is reported only when the confirm button is pressed.
 */
package com.torlenor.wardrobe.ui.common.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.database.WardrobeDatabase
import com.torlenor.wardrobe.data.model.ClassModel
import com.torlenor.wardrobe.data.model.SubClassModel
import com.torlenor.wardrobe.databinding.DialogCategoryPickerBinding
import com.torlenor.wardrobe.ui.common.dialogs.adapter.CategoryInteractionListener
import com.torlenor.wardrobe.ui.common.dialogs.adapter.CategoryPickerAdapter
import com.torlenor.wardrobe.ui.common.dialogs.model.CategoryMultipleSelectionResult
import com.torlenor.wardrobe.ui.common.dialogs.model.CategorySelectionMode
import com.torlenor.wardrobe.ui.common.dialogs.model.CategorySelectionResult
import com.torlenor.wardrobe.ui.common.dialogs.model.MainCategoryItem
import com.torlenor.wardrobe.ui.common.dialogs.model.SubCategoryItem
import com.torlenor.wardrobe.utils.Logger
import kotlinx.coroutines.launch

/**
 * 分类选择对话框（支持单选和多选模式）
 * 统一处理主分类和子分类的单选与多选操作
 */
class CategoryPickerDialog : BottomSheetDialogBase<DialogCategoryPickerBinding>() {

    /**
     * Assigned in onViewCreated before loadCategoryData reads it, so it must not be touched
     * earlier.
     */
    private lateinit var database: WardrobeDatabase
    /**
     * Created in setupRecyclerView before the loading coroutine starts, so updateAdapterData
     * always finds it initialised once the view exists.
     */
    private lateinit var adapter: CategoryPickerAdapter

    /**
     * Only the factories set this; the default 0 is used as given in both DAO queries.
     */
    private var wardrobeId: Long = 0L

    /**
     * Drives the title, the adapter's row behaviour, which right-hand buttons appear and which
     * handlers the tap and confirm events dispatch to.
     */
    private var selectionModeType: CategorySelectionMode = CategorySelectionMode.SINGLE
    private var initialSelectionString: String = ""
    /**
     * Receives the main category and, for a subcategory pick, its subcategory; both are null when
     * confirm runs with nothing selected.
     */
    private var onSingleSelectionCallback: ((ClassModel?, SubClassModel?) -> Unit)? = null
    private var onMultipleSelectionCallback: ((List<ClassModel>, List<String>) -> Unit)? = null
    /**
     * When set, onRightConfirmClick uses this instead of onMultipleSelectionCallback.
     */
    private var onMultipleSelectionDetailCallback: ((CategoryMultipleSelectionResult) -> Unit)? = null
    /**
     * When null, the settings button navigates to category management instead.
     */
    private var onSettingsClickCallback: (() -> Unit)? = null // 设置按钮点击回调

    // 分类数据
    private val mainCategories = mutableListOf<MainCategoryItem>()


    /**
     * Keyed by ID and filled during loading; a later entry with a duplicate ID replaces the
     * earlier one. classModelMap resolves the parent of a selected subcategory when results and
     * names are built.
     */
    private val classModelMap = mutableMapOf<Long, ClassModel>()
    private val subClassModelMap = mutableMapOf<Long, SubClassModel>()


    /**
     * Each factory sets exactly one result callback, so a dialog reports through a single channel.
     */
    companion object {

        /**
         * 创建单选对话框
         */
        fun newInstanceForSingle(
            wardrobeId: Long,
            initialSelection: String = "",
            onSingleSelection: (ClassModel?, SubClassModel?) -> Unit
        ): CategoryPickerDialog {
            val dialog = CategoryPickerDialog()
            dialog.wardrobeId = wardrobeId
            dialog.selectionModeType = CategorySelectionMode.SINGLE
            dialog.initialSelectionString = initialSelection
            dialog.onSingleSelectionCallback = onSingleSelection
            return dialog
        }

        /**
         * 创建多选对话框
         */
        fun newInstanceForMultiple(
            wardrobeId: Long,
            initialSelection: String = "",
            onMultipleSelection: (List<ClassModel>, List<String>) -> Unit
        ): CategoryPickerDialog {
            val dialog = CategoryPickerDialog()
            dialog.wardrobeId = wardrobeId
            dialog.selectionModeType = CategorySelectionMode.MULTIPLE
            dialog.initialSelectionString = initialSelection
            dialog.onMultipleSelectionCallback = onMultipleSelection
            return dialog
        }

        /**
         * 创建多选对话框（使用详细结果回调）
         */
        fun newInstanceForMultipleDetailed(
            wardrobeId: Long,
            initialSelection: String = "",
            onMultipleSelection: (CategoryMultipleSelectionResult) -> Unit
        ): CategoryPickerDialog {
            // Also uses MULTIPLE mode; because the detail callback is checked first on confirm,
            // this form always receives the full CategoryMultipleSelectionResult.
            val dialog = CategoryPickerDialog()
            dialog.wardrobeId = wardrobeId
            dialog.selectionModeType = CategorySelectionMode.MULTIPLE
            dialog.initialSelectionString = initialSelection
            dialog.onMultipleSelectionDetailCallback = onMultipleSelection
            return dialog
        }
    }

    override fun getContentViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): DialogCategoryPickerBinding {
        return DialogCategoryPickerBinding.inflate(inflater, container, false)
    }

    /**
     * Both modes return the same string resource.
     */
    override fun getDialogTitle(): String {
        return when (selectionModeType) {
            CategorySelectionMode.SINGLE -> getString(R.string.remaining_select_category)
            CategorySelectionMode.MULTIPLE -> getString(R.string.remaining_select_category)
        }
    }

    /**
     * Translates the dialog's own mode enum into the base class's SelectionMode.
     */
    override fun getSelectionMode(): SelectionMode {
        return when (selectionModeType) {
            CategorySelectionMode.SINGLE -> SelectionMode.SINGLE
            CategorySelectionMode.MULTIPLE -> SelectionMode.MULTIPLE
        }
    }

    /**
     * Single mode reports and closes on the first tap, so only multiple mode offers confirm and
     * clear.
     */
    override fun showRightConfirmButton(): Boolean {
        return selectionModeType == CategorySelectionMode.MULTIPLE
    }



    override fun showRightClearButton(): Boolean {
        return selectionModeType == CategorySelectionMode.MULTIPLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated by the system, the factory's fields and callbacks are gone and a selection would be
        // lost, so the dialog closes.
        if (savedInstanceState != null && onSingleSelectionCallback == null && onMultipleSelectionCallback == null &&
            onMultipleSelectionDetailCallback == null) dismissAllowingStateLoss()
    }

    /**
     * The adapter must exist before loadCategoryData, whose coroutine ends by calling
     * updateAdapterData.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        database = WardrobeDatabase.getInstance(requireContext())

        setupRecyclerView()
        loadCategoryData()
    }

    /**
     * 设置RecyclerView
     */
    private fun setupRecyclerView() {
        // The listener forwards the adapter's three row events to this dialog; item positions are
        // not used.
        adapter = CategoryPickerAdapter(
            selectionModeType,
            object : CategoryInteractionListener {
                override fun onMainCategoryToggleExpand(item: MainCategoryItem, position: Int) {
                    handleMainCategoryExpand()
                }

                override fun onMainCategoryToggleSelection(item: MainCategoryItem, position: Int) {
                    handleMainCategorySelection(item)
                }

                override fun onSubCategoryToggleSelection(item: SubCategoryItem, position: Int) {
                    handleSubCategorySelection(item)
                }
            }
        )

        // 设置RecyclerView（使用 ViewBinding）
        contentBinding.recyclerView.apply {
            // Rows are laid out as a single vertical list.
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@CategoryPickerDialog.adapter
        }
    }

    /**
     * 加载分类数据
     */
    private fun loadCategoryData() {
        // The coroutine is tied to the fragment's lifecycle. The order matters: the maps and the
        // tree must exist before the initial selection can be marked, and marking must finish
        // before the rows are flattened.
        lifecycleScope.launch {
            try {
                // 加载大分类
                val classModels = database.classDao().getByWardrobeID(wardrobeId)
                classModels.forEach { classModel ->
                    classModelMap[classModel.ID] = classModel
                }

                // 加载小分类
                val subClassModels = database.subClassDao().getByWardrobeID(wardrobeId)
                subClassModels.forEach { subClassModel ->
                    subClassModelMap[subClassModel.ID] = subClassModel
                }

                // 构建层级结构
                buildCategoryHierarchy(classModels, subClassModels)

                // 应用初始选择
                applyInitialSelection()

                // 更新UI
                updateAdapterData()

            } catch (e: Exception) {
                // On failure only a log entry is written and no rows are pushed, so on first load
                // the list stays empty.
                Logger.e("CategoryPickerDialog", "加载分类数据失败", e)
            }
        }
    }

    /**
     * 构建分类层级结构
     */
    private fun buildCategoryHierarchy(
        classModels: List<ClassModel>,
        subClassModels: List<SubClassModel>
    ) {
        // Cleared so that a rebuild does not append duplicate main entries.
        mainCategories.clear()

        // 按大分类ID分组小分类
        val subCategoryMap = subClassModels.groupBy { it.classID }

        // Main categories keep the DAO's order. A subcategory whose classID matches no loaded main
        // category never enters the tree, so it can't be shown or selected.
        classModels.forEach { classModel ->
            val subCategories =
                subCategoryMap[classModel.ID]?.map { SubCategoryItem(it, classModel.ID) }
                    ?.toMutableList() ?: mutableListOf()

            // Selection and expansion flags are left at their defaults here; applyInitialSelection
            // sets them afterwards.
            val mainCategoryItem = MainCategoryItem(
                classModel = classModel,
                subCategories = subCategories,
            )
            mainCategories.add(mainCategoryItem)
        }
    }

    /**
     * 应用初始选择
     */
    private fun applyInitialSelection() {
        if (initialSelectionString.isBlank()) return

        // 解析初始选择字符串
        parseSelectionString(initialSelectionString)
    }

    /**
     * 解析选择字符串
     * 格式：大分类IDs逗号分割，子分类IDs以"大分类ID-子分类ID"格式逗号分割
     */
    private fun parseSelectionString(selectionString: String) {
        // The blank check repeats here because the parser also guards itself when called directly.
        if (selectionString.isBlank()) return

        // Example: "3,5-12" selects main 3, then selects subcategory 12 under main 5 and expands
        // 5. "5-12-1" splits into three parts and is skipped; "-4" gives an empty parent ID and is
        // skipped; " 3" with a space fails toLongOrNull and is skipped.
        val parts = selectionString.split(",")

        parts.forEach { part ->
            if (part.contains("-")) {
                // 子分类: "大分类ID-子分类ID"
                val ids = part.split("-")
                if (ids.size == 2) {
                    val parentId = ids[0].toLongOrNull()
                    val subId = ids[1].toLongOrNull()

                    if (parentId != null && subId != null) {
                        selectSubCategory(parentId, subId)
                    }
                }
            } else {
                // 大分类
                val mainId = part.toLongOrNull()
                if (mainId != null) {
                    selectMainCategory(mainId)
                }
            }
        }
    }

    /**
     * 选择大分类
     */
    private fun selectMainCategory(classId: Long) {
        // An ID that matches no loaded main category is silently ignored.
        val mainCategory = mainCategories.find { it.id == classId }
        if (mainCategory != null) {
            mainCategory.isSelected = true
            // 如果有子分类，展开
            if (mainCategory.subCategories.isNotEmpty()) {
                // A main category is expanded only when it has children to reveal.
                mainCategory.isExpanded = true
            }
        }
    }

    /**
     * 选择小分类
     */
    private fun selectSubCategory(classId: Long, subClassId: Long) {
        // Both IDs must match, so a subcategory ID given under the wrong parent selects nothing.
        val mainCategory = mainCategories.find { it.id == classId }
        if (mainCategory != null) {
            val subCategory = mainCategory.subCategories.find { it.id == subClassId }
            if (subCategory != null) {
                subCategory.isSelected = true
                // 展开父级
                mainCategory.isExpanded = true
            }
        }
    }

    /**
     * 更新适配器数据
     */
    private fun updateAdapterData() {
        // The whole flat row list is rebuilt from the tree on every change; the adapter decides
        // which rows each expansion state produces.
        val flattenedItems = adapter.getFlattenedItems(mainCategories)
        adapter.updateData(flattenedItems)
    }

    /**
     * 处理主分类展开/收起
     */
    private fun handleMainCategoryExpand() {
        // 展开收起状态已经在adapter中处理，这里只需要更新UI
        updateAdapterData()
    }

    /**
     * 处理大分类选择
     */
    private fun handleMainCategorySelection(mainCategoryItem: MainCategoryItem) {
        // Mode decides whether a tap commits at once or only toggles a flag.
        when (selectionModeType) {
            CategorySelectionMode.SINGLE -> handleMainCategorySingleSelection(mainCategoryItem)
            CategorySelectionMode.MULTIPLE -> handleMainCategoryMultipleSelection(mainCategoryItem)
        }
    }

    /**
     * 处理子分类选择
     */
    private fun handleSubCategorySelection(subCategoryItem: SubCategoryItem) {
        when (selectionModeType) {
            CategorySelectionMode.SINGLE -> handleSubCategorySingleSelection(subCategoryItem)
            CategorySelectionMode.MULTIPLE -> handleSubCategoryMultipleSelection(subCategoryItem)
        }
    }

    /**
     * 处理大分类单选
     */
    private fun handleMainCategorySingleSelection(mainCategoryItem: MainCategoryItem) {
        // 清除所有其他选择
        mainCategories.forEach { main ->
            if (main.id != mainCategoryItem.id) {
                // Every other main category and all of its subcategories are cleared, so at most
                // this entry is left selected.
                main.isSelected = false
                // 清除子分类选择
                main.clearSubCategorySelections()
            }
        }

        // 设置当前选择
        mainCategoryItem.isSelected = true
        // The refresh runs before confirmSingleSelection dismisses the dialog.
        mainCategoryItem.clearSubCategorySelections()
        updateAdapterData()

        // 立即确认选择并关闭对话框
        confirmSingleSelection(mainCategoryItem, null)
    }

    /**
     * 处理子分类单选
     */
    private fun handleSubCategorySingleSelection(subCategoryItem: SubCategoryItem) {
        // 清除所有其他选择
        mainCategories.forEach { main ->
            main.isSelected = false
            // Every main category, including the tapped row's parent, is deselected. Subcategories
            // under other parents are cleared, and under the parent only the siblings are cleared.
            if (main.id != subCategoryItem.parentClassId) {
                main.clearSubCategorySelections()
            } else {
                // 清除同级的其他子分类选择
                main.subCategories.forEach { sub ->
                    if (sub.id != subCategoryItem.id) {
                        sub.isSelected = false
                    }
                }
            }
        }

        // 设置当前选择
        subCategoryItem.isSelected = true
        // The tree refresh comes before the callback and the dismissal.
        updateAdapterData()

        // 立即确认选择并关闭对话框
        confirmSingleSelection(null, subCategoryItem)
    }

    /**
     * 确认单选结果
     */
    private fun confirmSingleSelection(
        mainCategory: MainCategoryItem?,
        subCategory: SubCategoryItem?
    ) {
        // For a subcategory, the parent model comes from classModelMap and is null if the parent
        // ID is absent. Without a single callback nothing is reported, but the dialog still
        // closes.
        val callback = onSingleSelectionCallback
        if (subCategory != null) {
            // 选择了子分类，需要获取其所属的主分类
            val parentClass = classModelMap[subCategory.parentClassId]
            callback?.invoke(parentClass, subCategory.subClassModel)
        } else {
            // 选择了主分类
            callback?.invoke(mainCategory?.classModel, null)
        }

        // Dismisses in every case, whether or not a callback ran.
        dismiss()
    }

    /**
     * 处理大分类多选
     */
    private fun handleMainCategoryMultipleSelection(mainCategoryItem: MainCategoryItem) {
        // 切换选择状态
        mainCategoryItem.isSelected = !mainCategoryItem.isSelected

        // 如果选择了大分类，清除其所有子分类选择
        if (mainCategoryItem.isSelected) {
            mainCategoryItem.clearSubCategorySelections()

        }
        updateAdapterData()
    }

    /**
     * 处理子分类多选
     */
    private fun handleSubCategoryMultipleSelection(subCategoryItem: SubCategoryItem) {
        // 切换选择状态
        subCategoryItem.isSelected = !subCategoryItem.isSelected

        // 如果选择了子分类，需要处理其父级大分类的选择状态
        if (subCategoryItem.isSelected) {
            val parentCategory = mainCategories.find { it.id == subCategoryItem.parentClassId }
            if (parentCategory != null) {
                parentCategory.isSelected = false
            }
        }

        updateAdapterData()
    }

    /**
     * 获取当前选择结果
     */
    private fun getCurrentSelectionResult(): CategorySelectionResult {
        // Main categories keep tree order, and subcategories are collected parent by parent in the
        // same order.
        val selectedMainCategories = mainCategories.filter { it.isSelected }
        val selectedSubCategories = mutableListOf<SubCategoryItem>()

        mainCategories.forEach { mainCategory ->
            selectedSubCategories.addAll(mainCategory.getSelectedSubCategories())
        }

        return CategorySelectionResult(selectedMainCategories, selectedSubCategories)
    }

    /**
     * 左侧按钮点击事件 - 处理设置
     */
    override fun onLeftSettingsClick() {
        // 如果有自定义的设置回调，使用自定义回调
        val callback = onSettingsClickCallback
        // A custom callback replaces navigation; the dialog closes on every path, including
        // navigation failure.
        if (callback != null) {
            callback.invoke()
            dismiss()
        } else {
            // 默认行为：导航到分类管理
            try {
                // navigate throws when the action can't be resolved from the current destination,
                // which lands in the catch block below.
                findNavController().navigate(R.id.action_options_management_to_category_management)
                dismiss()
            } catch (e: Exception) {
                Logger.e("CategoryPickerDialog", "导航到分类管理页面失败", e)
                Toast.makeText(
                    requireContext(),
                    R.string.remaining_navigation_to_management_failed,
                    Toast.LENGTH_SHORT
                ).show()
                dismiss()
            }
        }
    }

    /**
     * 右侧确认按钮点击事件
     */
    override fun onRightConfirmClick() {
        // Confirm never changes the tree; it only reads the current flags and reports.
        when (selectionModeType) {
            CategorySelectionMode.SINGLE -> {
                val selectionResult = getCurrentSelectionResult()

                // 优先选择主分类
                if (selectionResult.selectedMainCategories.isNotEmpty()) {
                    val mainCategory = selectionResult.selectedMainCategories.first()
                    onSingleSelectionCallback?.invoke(mainCategory.classModel, null)
                } else if (selectionResult.selectedSubCategories.isNotEmpty()) {
                    // 选择了子分类
                    val subCategory = selectionResult.selectedSubCategories.first()
                    val parentClass = classModelMap[subCategory.parentClassId]
                    onSingleSelectionCallback?.invoke(parentClass, subCategory.subClassModel)
                } else {
                    // 没有选择任何分类
                    onSingleSelectionCallback?.invoke(null, null)
                }

                dismiss()
            }

            // Multiple mode gathers every selected main and subcategory into one result.
            CategorySelectionMode.MULTIPLE -> {
                // 多选模式：返回所有选择结果
                val selectionResult = getCurrentSelectionResult()

                // 构造多选结果
                val selectedMainCategoryModels =
                    selectionResult.selectedMainCategories.map { it.classModel }
                val selectedSubClassModels =
                    selectionResult.selectedSubCategories.map { it.subClassModel }

                // 合并所有大分类（被选中的大分类 + 被选中子分类的父级大分类）
                val allSelectedMainCategories = selectedMainCategoryModels.toMutableList()

                // 添加被子分类选中的父级大分类
                selectionResult.selectedSubCategories.forEach { subCategoryItem ->
                    val parentClass = classModelMap[subCategoryItem.parentClassId]
                    // contains relies on ClassModel equality; the distinctBy on ID below also
                    // drops entries that share an ID.
                    if (parentClass != null && !allSelectedMainCategories.contains(parentClass)) {
                        allSelectedMainCategories.add(parentClass)
                    }
                }

                // 生成显示名称
                val displayNames = createDisplayNames(selectionResult)

                // 生成标准字符串格式
                val selectionString = selectionResult.toSelectionString()

                val result = CategoryMultipleSelectionResult(
                    selectionString = selectionString,
                    selectedMainClassModels = selectedMainCategoryModels,
                    selectedSubClassModels = selectedSubClassModels,
                    allRelatedClassModels = allSelectedMainCategories.distinctBy { it.ID }, // 去重
                    displayNames = displayNames
                )

                // 优先使用详细回调，否则使用简单回调
                val detailCallback = onMultipleSelectionDetailCallback
                // The simple callback gets the related main models and the display names, but not
                // the selection string or the subcategory models.
                if (detailCallback != null) {
                    detailCallback.invoke(result)
                } else {
                    onMultipleSelectionCallback?.invoke(
                        allSelectedMainCategories.distinct(),
                        displayNames
                    )
                }

                dismiss()
            }
        }
    }

    /**
     * 右侧清空按钮点击事件
     */
    override fun onRightClearClick() {
        // 清空所有选择
        mainCategories.forEach { mainCategory ->
            mainCategory.isSelected = false
            mainCategory.clearSubCategorySelections()
        }
        updateAdapterData()
    }

    /**
     * 创建显示名称列表
     */
    private fun createDisplayNames(selectionResult: CategorySelectionResult): List<String> {
        // Names of main categories come first, then subcategories in tree order.
        val displayNames = mutableListOf<String>()

        // 添加大分类名称
        selectionResult.selectedMainCategories.forEach { mainCategory ->
            displayNames.add(mainCategory.name)
        }

        // 添加小分类名称
        selectionResult.selectedSubCategories.forEach { subCategory ->
            val parentClass = classModelMap[subCategory.parentClassId]
            // Example: subcategory "Shirts" under parent "Tops" gives "Tops-Shirts"; if the parent
            // is missing or its name is empty, just "Shirts" is added.
            val parentName = parentClass?.name ?: ""
            if (parentName.isNotEmpty()) {
                displayNames.add("${parentName}-${subCategory.name}")
            } else {
                displayNames.add(subCategory.name)
            }
        }

        return displayNames
    }

    /**
     * 设置设置按钮点击监听器
     * 供外部调用，设置设置按钮的点击回调
     */
    fun setOnSettingsClickListener(listener: () -> Unit) {
        // Stored only in a field, so it must be set on the instance before the user taps settings.
        onSettingsClickCallback = listener
    }

    /**
     * 设置是否显示左侧设置按钮
     * 重写父类的默认实现，控制设置按钮的显示
     */
    override fun showLeftSettingsButton(): Boolean {
        // The settings button is shown in both selection modes.
        return true
    }

}
