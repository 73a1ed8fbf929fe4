/*
 * Manages the categories of the current wardrobe by supplying the category view binding, view
 * model and adapter to the shared management base, and loading category statistics for the current
 * wardrobe id. Outside edit mode, tapping a row opens the sub-category page; the edit action
 * offers rename or move. A move first fetches the possible targets with a suspend call, then calls
 * moveCategory once the user picks one. Its outcome arrives through the moveResult LiveData
 * observed in onViewCreated, which shows a toast, reloads on success and then clears the result. A
 * reorder is written through updateCategoryOrder, and a failed write triggers a reload.
 */
package com.torlenor.wardrobe.ui.optionsmanagement

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.CategoryStatistics
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.databinding.FragmentCategoryManagementBinding
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.ui.common.widgets.WardrobeToolbar
import com.torlenor.wardrobe.ui.optionsmanagement.adapter.CategoryManagementAdapter
import com.torlenor.wardrobe.utils.Logger
import com.torlenor.wardrobe.ui.optionsmanagement.base.BaseManagementFragment
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

/**
 * 分类管理Fragment
 *
 * 实现BaseOptionsManagementFragment抽象方法，
 * 显示分类列表，支持CRUD操作。
 */
@AndroidEntryPoint(BaseManagementFragment::class)
class CategoryManagementFragment :
    Hilt_CategoryManagementFragment<CategoryStatistics, CategoryManagementViewModel, FragmentCategoryManagementBinding, CategoryManagementAdapter>() {

    /** 分类管理需要显示进入子分类的箭头 */
    override val hasArrow: Boolean = true

    override fun getItemTypeName(): String = getString(R.string.xml_category_label)

    /**
     * 创建 ViewBinding 实例
     */
    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean): FragmentCategoryManagementBinding =
        FragmentCategoryManagementBinding.inflate(inflater, container, attachToParent)

    /**
     * 创建分类管理ViewModel
     */
    override fun createViewModel(): CategoryManagementViewModel =
        ViewModelProvider(this)[CategoryManagementViewModel::class.java]

    /**
     * 创建分类管理适配器，传入点击、编辑、删除回调
     */
    override fun createAdapter(): CategoryManagementAdapter =
        CategoryManagementAdapter(
            onItemClick = { onItemClick(it) },
            onEditClick = { onEditClick(it) },
            onDeleteClick = { onDeleteClick(it) }
        )

    /**
     * 订阅分类移动结果，移动成功后刷新列表。
     */
    override fun onViewCreated(view: android.view.View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The observer is bound to viewLifecycleOwner, so it stops when the view is destroyed and
        // starts again with the next view; a null value carries no result and is ignored.
        viewModel.moveResult.observe(viewLifecycleOwner) { result ->
            if (result == null) return@observe
            when (result) {
                is DataResult.Success -> {
                    android.widget.Toast.makeText(
                        requireContext(),
                        R.string.remaining_move_succeeded,
                        android.widget.Toast.LENGTH_SHORT
                    ).show()
                    // Reloads so the list shows the statistics as they stand after the move.
                    loadData()
                }
                is DataResult.Error -> showMoveError(result.exception)
                is DataResult.Loading -> Unit
            }
            // LiveData replays its last value to a new observer, so a finished result is cleared
            // to keep a recreated view from showing the toast and reloading again; Loading is left
            // in place because the move is still running.
            if (result !is DataResult.Loading) viewModel.clearMoveResult()
        }
    }

    override fun getToolbar(): WardrobeToolbar = binding.toolbar
    override fun getRecyclerView(): RecyclerView = binding.rvCategoryManagement
    override fun getFab(): android.view.View = binding.fabAddCategory
    override fun getPageTitle(): String = getString(R.string.xml_category_management)

    override fun loadData() {
        // Every load is scoped to the wardrobe id returned at call time, so switching wardrobes
        // and reloading shows that wardrobe's categories.
        viewModel.loadManagementData(getCurrentWardrobeId())
    }

    override fun getItemId(item: CategoryStatistics): Long = item.categoryId

    override fun getItemName(item: CategoryStatistics): String = item.categoryName

    override fun onAddNew(name: String) {
        viewModel.addNew(name, getCurrentWardrobeId())
    }

    override fun onBatchAdd(names: List<String>, skippedNames: List<String>) {
        // skippedNames is forwarded to the view model unchanged, together with the names to add.
        viewModel.batchAddNew(names, skippedNames, getCurrentWardrobeId())
    }

    /**
     * 编辑点击回调。分类统计项提供重命名和移动两个独立动作。
     */
    override fun onEditClick(item: CategoryStatistics) {
        // The array order is relied on by the click handler below: index 0 renames and index 1
        // moves.
        val actions = arrayOf(
            getString(R.string.review_rename),
            getString(R.string.xml_move)
        )
        AlertDialog.Builder(requireContext())
            .setItems(actions) { _, which ->
                when (which) {
                    // The rename dialog is pre-filled with the display name that
                    // localizedSystemName builds from systemKey and categoryName, not with the raw
                    // stored name.
                    0 -> showEditDialog(item.categoryId, localizedSystemName(requireContext(), item.systemKey, item.categoryName))
                    1 -> showMoveTargetPicker(item)
                }
            }
            .show()
    }

    override fun showDeleteConfirmDialog(itemId: Long, itemName: String) {
        // Only itemId reaches the view model; itemName is used only in the confirmation text.
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.leftovers_delete_confirm)
            .setMessage(getString(R.string.leftovers_delete_named_category_confirm, itemName))
            .setPositiveButton(R.string.leftovers_delete_action) { _, _ ->
                viewModel.delete(itemId)
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /**
     * 点击分类项回调，在非编辑模式下跳转到子分类管理页面
     *
     * @param item 被点击的分类统计项
     */
    override fun onItemClick(item: CategoryStatistics) {
        // In edit mode the click is handed to the base class instead of navigating.
        if (!isEditMode) {
            navigateToSubCategoryManagement(item.categoryId, localizedSystemName(requireContext(), item.systemKey, item.categoryName))
        } else {
            super.onItemClick(item)
        }
    }

    /**
     * 跳转到子分类管理页面
     *
     * @param categoryId 分类ID
     * @param categoryName 分类名称
     */
    private fun navigateToSubCategoryManagement(categoryId: Long, categoryName: String) {
        try {
            // The bundle keys "categoryId" and "categoryName" must match the argument names the
            // sub-category destination reads.
            val args = Bundle().apply {
                putLong("categoryId", categoryId)
                putString("categoryName", categoryName)
            }
            findNavController().navigate(
                R.id.action_category_management_to_subcategory_management,
                args
            )
        } catch (e: Exception) {
            // NavController.navigate throws when the action is not valid from the current
            // destination, for example after a quick double tap; that case is logged and shown as
            // a toast instead of crashing.
            Logger.e("CategoryManagementFragment", "导航到子分类管理页面失败", e)
            android.widget.Toast.makeText(
                requireContext(),
                R.string.leftovers_page_navigation_failed,
                android.widget.Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * 展示移动目标选择器。
     */
    private fun showMoveTargetPicker(item: CategoryStatistics) {
        // Runs in lifecycleScope, so the target lookup is cancelled if the fragment is destroyed
        // before it finishes.
        lifecycleScope.launch {
            when (val result = viewModel.getMoveTargets(item.categoryId)) {
                is DataResult.Success -> {
                    // An empty target list shows a message, and no picker dialog is opened.
                    if (result.data.isEmpty()) {
                        android.widget.Toast.makeText(
                            requireContext(),
                            R.string.category_move_no_targets,
                            android.widget.Toast.LENGTH_SHORT
                        ).show()
                        return@launch
                    }
                    // names is built in the same order as result.data, so the picked index which
                    // maps straight back to the target's ID; with targets A and B, a tap on the
                    // second row moves the category to B.ID.
                    val names = result.data.map { localizedSystemName(requireContext(), it) }.toTypedArray()
                    AlertDialog.Builder(requireContext())
                        .setTitle(R.string.item_flow_select_target_category)
                        .setItems(names) { _, which ->
                            viewModel.moveCategory(item.categoryId, result.data[which].ID)
                        }
                        .setNegativeButton(R.string.cancel, null)
                        .show()
                }
                is DataResult.Error -> showMoveError(result.exception)
                is DataResult.Loading -> Unit
            }
        }
    }

    private fun showMoveError(error: Throwable) {
        // Shows the exception's own message, or a generic move-failed text when the message is
        // null.
        android.widget.Toast.makeText(
            requireContext(),
            error.message ?: getString(R.string.remaining_move_failed),
            android.widget.Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * The order is written asynchronously; nothing is reloaded on success.
     */
    override fun updateItemOrder(reorderedList: List<CategoryStatistics>) {
        lifecycleScope.launch {
            val result = viewModel.updateCategoryOrder(reorderedList)
            if (result is DataResult.Error) {
                android.widget.Toast.makeText(
                    requireContext(),
                    R.string.remaining_operation_failed,
                    android.widget.Toast.LENGTH_SHORT
                ).show()
                // On failure the list is reloaded, so the displayed order matches the stored order
                // again.
                loadData()
            }
        }
    }
}
