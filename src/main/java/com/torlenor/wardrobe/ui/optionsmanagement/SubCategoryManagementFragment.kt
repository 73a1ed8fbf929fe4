/*
 * Manages the subcategories of one category, building on a generic management base that drives the
 * list, the add and rename dialogs and the deletes, while this class supplies the views, view
 * model, adapter and the category-scoped add calls. An item's edit menu offers rename or move.
 * Move first fetches targets, remembers the subcategory in pendingMoveSubCategoryId and opens a
 * picker in the child fragment manager. The picker's result triggers a move or an upgrade, and the
 * observed moveResult then shows a toast, reloads on success and is cleared.
 */
package com.torlenor.wardrobe.ui.optionsmanagement

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.SubCategoryStatistics
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.databinding.FragmentSubcategoryManagementBinding
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.ui.common.widgets.WardrobeToolbar
import com.torlenor.wardrobe.ui.optionsmanagement.adapter.SubCategoryStatisticsAdapter
import com.torlenor.wardrobe.ui.optionsmanagement.base.BaseManagementFragment
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

/**
 * 子分类/等级管理Fragment
 *
 * 继承通用基类，支持显示、新建、批量新建、重命名、移动、删除子分类
 */
@AndroidEntryPoint(BaseManagementFragment::class)
class SubCategoryManagementFragment : Hilt_SubCategoryManagementFragment<SubCategoryStatistics, SubCategoryStatisticsViewModel, FragmentSubcategoryManagementBinding, SubCategoryStatisticsAdapter>() {

    companion object {
        private const val MOVE_TARGET_DIALOG_TAG = "SubCategoryMoveTargetPicker"
        private const val MOVE_TARGET_RESULT_KEY = "subcategory_move_target"
        private const val STATE_PENDING_MOVE_SUBCATEGORY_ID = "pending_move_subcategory_id"
    }

    /** 分类ID */
    private var categoryId: Long = 0L

    /** 分类名称 */
    private var categoryName: String = ""
    /**
     * Subcategory awaiting a picker result; -1 means none is pending.
     */
    private var pendingMoveSubCategoryId: Long = -1L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fresh start has no bundle and gets -1; after recreation the saved id comes back, so a
        // picker still open survives rotation.
        pendingMoveSubCategoryId = savedInstanceState
            ?.getLong(STATE_PENDING_MOVE_SUBCATEGORY_ID)
            ?: -1L
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saved so an open picker's result can still find its subcategory after the fragment is
        // rebuilt.
        outState.putLong(STATE_PENDING_MOVE_SUBCATEGORY_ID, pendingMoveSubCategoryId)
        super.onSaveInstanceState(outState)
    }

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        attachToParent: Boolean
    ): FragmentSubcategoryManagementBinding {
        return FragmentSubcategoryManagementBinding.inflate(inflater, container, attachToParent)
    }

    override fun createViewModel(): SubCategoryStatisticsViewModel {
        return viewModels<SubCategoryStatisticsViewModel>().value
    }

    override fun getRecyclerView(): RecyclerView {
        return binding.rvSubcategoryManagement
    }

    override fun getToolbar(): WardrobeToolbar {
        return binding.toolbar
    }

    override fun getFab(): View {
        return binding.fabAddSubcategory
    }

    override fun getPageTitle(): String {
        return getString(R.string.xml_subcategory_management)
    }

    override fun extractArguments() {
        super.extractArguments()
        // Missing arguments leave categoryId at 0 and the name empty, and every load and add then
        // uses category 0.
        categoryId = arguments?.getLong("categoryId") ?: 0L
        categoryName = arguments?.getString("categoryName") ?: ""
    }

    override fun createAdapter(): SubCategoryStatisticsAdapter {
        return SubCategoryStatisticsAdapter(
            null,
            onEditClick = { item -> onEditClick(item) },
            onDeleteClick = { item -> onDeleteClick(item) }
        )
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 移动目标选择结果：对待处理的子分类执行移动或升级
        childFragmentManager.setFragmentResultListener(
            MOVE_TARGET_RESULT_KEY,
            viewLifecycleOwner
        ) { _, result ->
            val subCategoryId = pendingMoveSubCategoryId
            // Cleared before dispatch, so a repeated result does nothing; a result with no pending
            // id (-1) is dropped by the check below.
            pendingMoveSubCategoryId = -1L
            if (subCategoryId <= 0L) return@setFragmentResultListener

            // Only "move" and "upgrade" act; any other or missing action is ignored, and the
            // pending id is already cleared either way.
            when (result.getString("category_move_action")) {
                "move" -> {
                    // A result without a target id reads as 0 through getLong.
                    viewModel.moveSubCategory(
                        subCategoryId,
                        result.getLong("category_move_target_id")
                    )
                }
                "upgrade" -> {
                    viewModel.upgradeSubCategory(subCategoryId)
                }
            }
        }
        // Success toasts and reloads the list, Error shows the exception text, and null or Loading
        // do nothing.
        viewModel.moveResult.observe(viewLifecycleOwner) { result ->
            if (result == null) return@observe
            when (result) {
                is DataResult.Success -> {
                    Toast.makeText(
                        requireContext(),
                        R.string.remaining_move_succeeded,
                        Toast.LENGTH_SHORT
                    ).show()
                    loadData()
                }
                is DataResult.Error -> showMoveError(result.exception)
                is DataResult.Loading -> Unit
            }
            if (result !is DataResult.Loading) {
                // Clearing a finished result stops a later observer, such as one set up after the
                // view is recreated, from repeating the toast and reload.
                viewModel.clearMoveResult()
            }
        }
    }

    /**
     * 加载数据 - 调用ViewModel的loadManagementData方法
     */
    override fun loadData() {
        // Loads statistics for the category taken from the arguments.
        viewModel.loadManagementData(categoryId)
    }

    /**
     * 获取项目ID
     */
    override fun getItemId(item: SubCategoryStatistics): Long = item.subCategoryId

    /**
     * 获取项目名称
     */
    override fun getItemName(item: SubCategoryStatistics): String = item.subCategoryName

    /**
     * 添加新项目
     */
    override fun onAddNew(name: String) {
        // New subcategories go under the current categoryId.
        viewModel.addNew(name, categoryId)
    }

    override fun onBatchAdd(names: List<String>, skippedNames: List<String>) {
        // The skipped names are passed through along with the names to add, under the same
        // category.
        viewModel.batchAddNew(names, skippedNames, categoryId)
    }

    /**
     * 点击编辑按钮
     * 显示重命名/移动选项
     */
    override fun onEditClick(item: SubCategoryStatistics) {
        // The order matters: index 0 is rename and index 1 is move in the click handler below.
        val options = arrayOf<CharSequence>(
            getString(R.string.review_rename),
            getString(R.string.xml_move)
        )
        AlertDialog.Builder(requireContext())
            .setItems(options) { _, which ->
                when (which) {
                    0 -> showEditDialog(
                        item.subCategoryId,
                        requireContext().localizedSystemName(item.systemKey, item.subCategoryName)
                    )
                    1 -> showMoveTargetPicker(item)
                }
            }
            .show()
    }

    private fun showMoveTargetPicker(item: SubCategoryStatistics) {
        // getMoveTargets is awaited in lifecycleScope before any dialog opens.
        lifecycleScope.launch {
            when (val result = viewModel.getMoveTargets(item.subCategoryId)) {
                is DataResult.Success -> {
                    val targets = result.data
                    // The pending id is set only when targets loaded, and before the picker can
                    // return a result.
                    pendingMoveSubCategoryId = item.subCategoryId
                    // IDs and localized names are parallel arrays built from the same list, so
                    // index i in one matches index i in the other.
                    CategoryMoveTargetPickerDialog.newInstance(
                        resultKey = MOVE_TARGET_RESULT_KEY,
                        targetIds = targets.map { it.ID }.toLongArray(),
                        targetNames = ArrayList(targets.map { requireContext().localizedSystemName(it) }),
                    ).show(childFragmentManager, MOVE_TARGET_DIALOG_TAG)
                }
                is DataResult.Error -> showMoveError(result.exception)
                is DataResult.Loading -> Unit
            }
        }
    }

    /**
     * Shows the exception message, or a generic move-failed text when the message is null.
     */
    private fun showMoveError(error: Throwable) {
        Toast.makeText(
            requireContext(),
            error.message ?: getString(R.string.remaining_move_failed),
            Toast.LENGTH_SHORT
        ).show()
    }

}
