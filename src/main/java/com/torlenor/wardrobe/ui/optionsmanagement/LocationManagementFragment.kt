/*
 * Browses the storage locations of the current wardrobe one tree level at a time. It lists the
 * children of currentParentId through the view model and opens deeper levels by navigating to a
 * new instance of itself. A breadcrumb is drawn from a repository snapshot. Moving a node takes
 * two steps: showMoveTargetPicker records pendingMoveLocationId and opens a picker, then the
 * fragment-result listener set up in onViewCreated uses that id and calls moveLocation. The
 * pending id is written to the instance state, so a move still in progress is kept across
 * recreation. Move outcomes arrive through moveResult; a success reloads the list.
 */
package com.torlenor.wardrobe.ui.optionsmanagement

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.ui.common.widgets.WardrobeToolbar
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.location.LocationTreeSnapshot
import com.torlenor.wardrobe.data.model.ItemLocationModel
import com.torlenor.wardrobe.data.model.LocationStatistics
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.LocationRepository
import com.torlenor.wardrobe.databinding.FragmentLocationManagementBinding
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.ui.common.dialogs.LocationPickerDialog
import com.torlenor.wardrobe.ui.optionsmanagement.adapter.LocationManagementAdapter
import com.torlenor.wardrobe.ui.optionsmanagement.base.BaseManagementFragment
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import javax.inject.Inject

/**
 * 存储位置管理页面 Fragment
 *
 * 使用 BaseManagementFragment 提供的模板方法完成列表、新增、编辑、删除等行为。
 * 该页面额外支持按父位置进入下一级目录，并通过 LocationPickerDialog
 * 选择新的父位置来移动位置节点。
 *
 * 特性：
 * - 支持按父位置分层浏览，顶部显示面包屑导航
 * - 支持移动位置节点（排除自身及其子树）
 */
@AndroidEntryPoint(BaseManagementFragment::class)
class LocationManagementFragment :
    Hilt_LocationManagementFragment<
        LocationStatistics,
        LocationManagementViewModel,
        FragmentLocationManagementBinding,
        LocationManagementAdapter
    >() {

    companion object {
        // 导航参数键：父位置 ID
        private const val ARG_PARENT_ID = "parentId"
        /**
         * Key that stores pendingMoveLocationId in the saved instance state while the picker
         * dialog is open.
         */
        private const val STATE_PENDING_MOVE_LOCATION_ID = "pending_move_location_id"
        private const val LOCATION_PARENT_PICKER_RESULT_KEY = "location_management_parent_picker_result"
        /**
         * Default used when the picker result has no location_id. It is Long.MIN_VALUE rather than
         * 0 because 0 is the root id and must stay a valid move target.
         */
        private const val INVALID_LOCATION_ID = Long.MIN_VALUE
    }

    // 当前浏览的父位置 ID（0 表示根目录）
    private var currentParentId: Long = 0L
    // -1 means no move is pending. A positive value is the id of the location being moved. It is
    // set just before the picker opens and reset when a result arrives or the move is abandoned.
    private var pendingMoveLocationId: Long = -1L

    @Inject
    lateinit var locationRepository: LocationRepository

    override val hasArrow: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the key is absent, Bundle.getLong returns 0. The listener's targetId > 0 check treats
        // 0 the same as -1, so no move is pending.
        pendingMoveLocationId = savedInstanceState?.getLong(STATE_PENDING_MOVE_LOCATION_ID) ?: -1L
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The pending id is written before super so that it is part of the saved state.
        outState.putLong(STATE_PENDING_MOVE_LOCATION_ID, pendingMoveLocationId)
        super.onSaveInstanceState(outState)
    }

    override fun getItemTypeName(): String = getString(R.string.xml_storage_location)

    // ==================== 抽象方法实现 ====================

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        attachToParent: Boolean
    ) = FragmentLocationManagementBinding.inflate(inflater, container, attachToParent)

    // ViewModelProvider(this) scopes the view model to this fragment instance, so each nested
    // level gets its own list state.
    override fun createViewModel() = ViewModelProvider(this)[LocationManagementViewModel::class.java]

    override fun createAdapter() = LocationManagementAdapter(
        onItemClick = { item -> onItemClick(item) },
        onEditClick = { item -> onEditClick(item) },
        onDeleteClick = { item -> onDeleteClick(item) }
    )

    override fun extractArguments() {
        // With no argument, getLong yields 0, so the page opens at the root level.
        currentParentId = arguments?.getLong(ARG_PARENT_ID) ?: 0L
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 监听父位置选择结果（移动时选择新的父位置）
        parentFragmentManager.setFragmentResultListener(
            LOCATION_PARENT_PICKER_RESULT_KEY,
            viewLifecycleOwner
        ) { _, bundle ->
            if (bundle.getString("action") == "parent_location_selected") {
                // A missing location_id becomes INVALID_LOCATION_ID and the move is skipped. A
                // location_id of 0 is kept, which moves the node to the root.
                val locationId = bundle.getLong("location_id", INVALID_LOCATION_ID)
                // The target is read before the reset, so every picker result clears the pending
                // state, even one that is ignored.
                val targetId = pendingMoveLocationId
                pendingMoveLocationId = -1L
                // Example: moving location 12 to the root gives targetId 12 and locationId 0, so
                // moveLocation(12, 0) is called. A restored value of 0 or -1 fails the check.
                if (targetId > 0L && locationId != INVALID_LOCATION_ID) {
                    viewModel.moveLocation(targetId, locationId)
                }
            }
        }

        viewModel.moveResult.observe(viewLifecycleOwner) { result ->
            result ?: return@observe
            when (result) {
                is DataResult.Success -> {
                    Toast.makeText(requireContext(), R.string.remaining_move_succeeded, Toast.LENGTH_SHORT).show()
                    // Reloading refreshes both the list and the breadcrumb, since loadData also
                    // rebuilds the path.
                    loadData()
                }
                is DataResult.Error -> {
                    Toast.makeText(requireContext(), R.string.remaining_move_failed, Toast.LENGTH_SHORT).show()
                }
                is DataResult.Loading -> Unit
            }
            // Only finished results are cleared. A Loading value stays until it is replaced by
            // Success or Error.
            if (result !is DataResult.Loading) viewModel.clearMoveResult()
        }
    }

    // ==================== View 引用 ====================

    override fun getToolbar(): WardrobeToolbar = binding.toolbar
    override fun getRecyclerView(): RecyclerView = binding.rvLocationManagement
    override fun getFab(): View = binding.fabAddLocation
    override fun getPageTitle(): String = getString(R.string.xml_storage_location_management)

    // ==================== ViewModel 交互 ====================

    override fun loadData() {
        // Every reload also fetches the snapshot again, which re-checks that the current parent
        // still exists.
        viewModel.loadManagementData(getCurrentWardrobeId(), currentParentId)
        loadBreadcrumb()
    }

    override fun getItemId(item: LocationStatistics) = item.locationId

    override fun getItemName(item: LocationStatistics) = item.locationName

    override fun onAddNew(name: String) {
        // New entries are always created under the level currently being shown.
        viewModel.addNew(name, getCurrentWardrobeId(), currentParentId)
    }

    override fun onBatchAdd(names: List<String>, skippedNames: List<String>) {
        // Batch additions go to the same parent as single additions.
        viewModel.batchAddNew(names, skippedNames, getCurrentWardrobeId(), currentParentId)
    }

    // ==================== 用户交互方法 ====================

    /**
     * 查看子位置
     *
     * 导航到以该位置为父级的子目录页面。
     * 编辑模式下不导航，交给父类处理。
     *
     * @param item 选中的位置统计数据
     */
    override fun onItemClick(item: LocationStatistics) {
        // In edit mode the tap is handed to the base class instead of opening a child level.
        if (isEditMode) {
            super.onItemClick(item)
            return
        }
        // 导航到子目录页面
        findNavController().navigate(
            R.id.action_location_management_to_location_management,
            Bundle().apply { putLong(ARG_PARENT_ID, item.locationId) }
        )
    }

    /**
     * 编辑或移动
     *
     * 弹出选项框让用户选操作：
     * - 重命名
     * - 移动：选择新的父位置
     *
     * @param item 位置统计数据
     */
    override fun onEditClick(item: LocationStatistics) {
        val options = arrayOf(
            getString(R.string.review_rename),
            getString(R.string.xml_move)
        )
        // The index in setItems follows the order of the options array: 0 renames and 1 moves.
        AlertDialog.Builder(requireContext())
            .setItems(options) { _, which ->
                when (which) {
                    // The rename field is prefilled with the localized name, so a system location
                    // shows the same text the list displays.
                    0 -> showEditDialog(
                        item.locationId,
                        localizedSystemName(requireContext(), item.systemKey, item.locationName)
                    )
                    1 -> showMoveTargetPicker(item)
                }
            }
            .show()
    }

    /**
     * 删除位置
     *
     * 整个子树将被删除。
     *
     * @param item 位置统计数据
     */
    override fun onDeleteClick(item: LocationStatistics) {
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.remaining_delete_confirmation)
            .setMessage(R.string.location_delete_subtree_message)
            .setPositiveButton(R.string.remaining_delete) { _, _ ->
                viewModel.delete(item.locationId)
            }
            .setNegativeButton(R.string.remaining_cancel, null)
            .show()
    }

    private fun showMoveTargetPicker(item: LocationStatistics) {
        // The id is stored before the asynchronous fetch, so the listener knows which node to move
        // when the picker returns.
        pendingMoveLocationId = item.locationId
        // 异步拉取当前衣橱的位置快照，用以计算可选目标位置：
        // 排除当前位置本身及其子树（防止移动到子树内产生环形结构）。
        lifecycleScope.launch {
            when (val snapshotResult = locationRepository.getSnapshot(getCurrentWardrobeId())) {
                is DataResult.Success -> {
                    val snapshot = snapshotResult.data
                    // The location may have been removed since the list loaded. In that case the
                    // move is dropped without opening the picker.
                    val currentLocation = snapshot.locationWithID(item.locationId)
                    if (currentLocation == null) {
                        pendingMoveLocationId = -1L
                        return@launch
                    }
                    // This id set comes from the snapshot's subtree of the moved location and is
                    // handed to the picker as the set of targets to exclude.
                    val excluded = snapshot
                        .descendantLocationIDs(item.locationId, true)
                        .toSet()
                    // The result key must match the listener in onViewCreated. Both the dialog and
                    // the listener use parentFragmentManager, so the selection is delivered back
                    // here.
                    LocationPickerDialog.newInstance(LOCATION_PARENT_PICKER_RESULT_KEY)
                        .setCurrentWardrobeId(getCurrentWardrobeId())
                        .setCurrentSelectedId(currentLocation.parentID)
                        .setParentLocationSelection(excluded)
                        .show(parentFragmentManager, "LocationParentPicker")
                }
                is DataResult.Error -> {
                    // Clearing the id means no later picker result can move this item.
                    pendingMoveLocationId = -1L
                    Toast.makeText(requireContext(), R.string.remaining_move_failed, Toast.LENGTH_SHORT).show()
                }
                is DataResult.Loading -> Unit
            }
        }
    }

    /**
     * 加载并渲染面包屑导航
     *
     * 构建从根到当前层级的完整路径。
     */
    private fun loadBreadcrumb() {
        lifecycleScope.launch {
            when (val result = locationRepository.getSnapshot(getCurrentWardrobeId())) {
                is DataResult.Success -> {
                    // 当前父位置已不存在时返回上一页
                    if (currentParentId > 0L && result.data.locationWithID(currentParentId) == null) {
                        findNavController().popBackStack()
                        return@launch
                    }
                    renderBreadcrumb(result.data)
                }
                else -> Unit
            }
        }
    }

    private fun renderBreadcrumb(snapshot: LocationTreeSnapshot<ItemLocationModel>) {
        with(binding) {
            llLocationBreadcrumb.removeAllViews()
            // Example: when two levels deep with chain [Closet, Drawer], the "all locations"
            // button pops 2, Closet pops 1, and Drawer pops 0.
            val chain = snapshot.pathTo(currentParentId)
            addBreadcrumbButton(
                title = getString(R.string.location_all_locations),
                levelsToPop = chain.size
            )
            chain.forEachIndexed { index, model ->
                TextView(requireContext()).apply {
                    // A separator is placed before each chain element, so it sits between adjacent
                    // buttons.
                    text = "\u203a"
                    textSize = 15f
                    setPadding(6, 0, 6, 0)
                    llLocationBreadcrumb.addView(this)
                }
                addBreadcrumbButton(
                    title = localizedSystemName(requireContext(), model),
                    levelsToPop = chain.lastIndex - index
                )
            }
            // The scroll is posted so that it runs after the new children are laid out, which
            // keeps the deepest level visible at the right edge.
            svLocationBreadcrumb.post {
                binding.svLocationBreadcrumb.fullScroll(View.FOCUS_RIGHT)
            }
        }
    }

    private fun addBreadcrumbButton(title: String, levelsToPop: Int) {
        with(binding) {
            val breadcrumbButton = TextView(requireContext()).apply {
                text = title
                textSize = 15f
                setPadding(8, 0, 8, 0)
                // A button that pops zero levels stands for the current level, so it is disabled
                // and gets no click listener.
                isEnabled = levelsToPop > 0

                if (levelsToPop > 0) {
                    // 逐级返回，返回栈为空时停止
                    setOnClickListener {
                        repeat(levelsToPop) {
                            // Popping stops early once the back stack cannot go further, so a
                            // stale count cannot leave the navigation graph.
                            if (!findNavController().popBackStack()) return@setOnClickListener
                        }
                    }
                }
            }
            llLocationBreadcrumb.addView(breadcrumbButton)
        }
    }
}
