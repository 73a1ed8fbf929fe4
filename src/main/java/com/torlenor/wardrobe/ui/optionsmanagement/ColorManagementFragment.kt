/*
 * Shows the current wardrobe's colors with their item counts, and lets the user add, edit,
 * reorder, delete and supplement default colors. Every action goes through
 * ColorManagementViewModel, and the results come back as LiveData that the observers turn into
 * toasts, dialogs and list refreshes. Each one-shot result is cleared after it is handled, so it
 * is not replayed. Deleting a color is a two-step exchange: a row's delete button stores the color
 * in pendingDeleteColor and asks the ViewModel to prepare; the preparation result then decides
 * between a plain confirm and the options for linked items.
 */
package com.torlenor.wardrobe.ui.optionsmanagement

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.ColorStatistics
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.ui.common.actionsheet.ActionSheetOption
import com.torlenor.wardrobe.ui.common.actionsheet.ActionSheetUtils
import com.torlenor.wardrobe.ui.common.dialogs.ColorPickerDialog
import com.torlenor.wardrobe.ui.common.widgets.CustomFloatingActionButton
import com.torlenor.wardrobe.ui.common.widgets.WardrobeToolbar
import com.torlenor.wardrobe.ui.optionsmanagement.adapter.ColorManagementAdapter
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

/**
 * 颜色管理页面
 *
 * 功能：
 * - 显示所有颜色分类及统计信息
 * - 支持编辑按钮进入编辑模式
 * - 支持拖拽排序
 * - 点击删除按钮处理已有衣物的关联颜色
 */
@AndroidEntryPoint(Fragment::class)
class ColorManagementFragment : Hilt_ColorManagementFragment() {

    /**
     * The ViewModel is scoped to this fragment, so it survives view recreation but not removal of
     * the fragment.
     */
    private val viewModel: ColorManagementViewModel by viewModels()

    private lateinit var toolbar: WardrobeToolbar
    private lateinit var recyclerView: RecyclerView
    private lateinit var fabAddColor: CustomFloatingActionButton
    private lateinit var adapter: ColorManagementAdapter

    /**
     * Local edit-mode flag; it is pushed to the adapter and toolbar on every toggle, and it starts
     * off again whenever a new fragment instance is created.
     */
    private var isEditMode = false
    /**
     * Mirrors the ViewModel's needsDefaultColorSupplement LiveData and decides which of the two
     * toolbar layouts updateToolbarActions builds.
     */
    private var needsDefaultColorSupplement = false
    /**
     * The row whose deletion is being prepared; it is read and reset by the
     * deletionPreparationResult observer.
     */
    private var pendingDeleteColor: ColorStatistics? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_color_management, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViews(view)
        setupRecyclerView()
        observeViewModel()

        // 加载数据
        viewModel.loadColorManagementList()
    }

    /**
     * 设置视图
     */
    private fun setupViews(view: View) {
        // 设置工具栏
        toolbar = view.findViewById(R.id.toolbar)
        toolbar.setBackClickListener {
            // If the helper reports that it neither navigated up nor dismissed a dialog, back
            // handling falls through to the activity dispatcher.
            if (!tryNavigateUpOrDismissOptionsDialog()) requireActivity().onBackPressedDispatcher.onBackPressed()
        }
        toolbar.setRightTextClickListener {
            // The right text serves two purposes: while supplementing is offered it opens that
            // dialog, and otherwise it is the edit/complete toggle.
            if (needsDefaultColorSupplement) showSupplementDefaultColorsConfirmDialog() else toggleEditMode()
        }
        toolbar.setRightButton1ClickListener {
            toggleEditMode()
        }
        updateToolbarActions()

        recyclerView = view.findViewById(R.id.rv_color_management)
        fabAddColor = view.findViewById(R.id.fab_add_color)

        // FAB 点击事件 - 跳转到颜色编辑页面
        fabAddColor.setOnClickListener {
            navigateToColorEdit(null)
        }
    }

    /**
     * 切换编辑模式
     */
    private fun toggleEditMode() {
        // Flips the mode, hands it to the adapter, which switches its rows between modes, and then
        // redraws the toolbar to match.
        isEditMode = !isEditMode
        adapter.setEditMode(isEditMode)
        updateToolbarActions()
    }

    /**
     * 更新工具栏操作按钮状态
     */
    private fun updateToolbarActions() {
        // The needsDefaultColorSupplement observer calls this method too, so it returns early if
        // the toolbar field has not been assigned.
        if (!::toolbar.isInitialized) return
        if (needsDefaultColorSupplement) {
            toolbar.setRightButtonText(R.string.color_management_supplement_colors)
            // Supplementing is disabled while editing, so the list cannot be reloaded under a
            // pending reorder or delete.
            toolbar.setRightTextEnabled(!isEditMode)
            toolbar.setRightButton1Icon(if (isEditMode) R.drawable.ic_check else R.drawable.ic_edit)
            // The icon button carries the edit/complete toggle in this layout, so its
            // accessibility label follows the mode.
            toolbar.getRightButton1View().contentDescription = getString(
                if (isEditMode) R.string.complete else R.string.leftovers_edit_action
            )
        } else {
            // With no supplement needed, a single text button toggles editing, and the icon button
            // is hidden.
            toolbar.hideRightButton1()
            toolbar.setRightTextEnabled(true)
            toolbar.setRightButtonText(
                getString(if (isEditMode) R.string.complete else R.string.leftovers_edit_action)
            )
        }
    }

    /**
     * 设置 RecyclerView
     */
    private fun setupRecyclerView() {
        // Tapping a row opens its editor. The delete callback only records the row and starts
        // preparation; the dialog appears later, from the deletionPreparationResult observer.
        adapter = ColorManagementAdapter(
            onItemClick = { colorStatistics ->
                navigateToColorEdit(colorStatistics.colorId)
            },
            onDeleteClick = { colorStatistics ->
                pendingDeleteColor = colorStatistics
                viewModel.prepareColorDeletion(colorStatistics.colorId)
            }
        )

        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter
        recyclerView.setHasFixedSize(true)

        // 启用拖拽排序
        adapter.enableDragSort(recyclerView) { reorderedList ->
            updateColorOrder(reorderedList)
        }
    }

    /**
     * 更新颜色排序
     */
    private fun updateColorOrder(reorderedList: List<ColorStatistics>) {
        // The coroutine runs in the fragment's lifecycle scope, not the view's. Only an Error
        // result is handled: it shows a toast and reloads the list, so the rows return to the
        // persisted order.
        lifecycleScope.launch {
            val result = viewModel.updateColorOrder(reorderedList)
            if (result is com.torlenor.wardrobe.data.repository.DataResult.Error) {
                Toast.makeText(requireContext(), getString(R.string.remaining_operation_failed), Toast.LENGTH_SHORT).show()
                // 恢复原顺序
                viewModel.refreshColorList()
            }
        }
    }

    /**
     * 观察 ViewModel 数据
     */
    private fun observeViewModel() {
        // 观察颜色列表
        viewModel.colorStatistics.observe(viewLifecycleOwner) { colors ->
            adapter.submitList(colors)
        }

        // 观察是否需要补全默认颜色
        viewModel.needsDefaultColorSupplement.observe(viewLifecycleOwner) { needsSupplement ->
            needsDefaultColorSupplement = needsSupplement
            updateToolbarActions()
        }

        // A result is shown only if it belongs to the row still pending. For example, pending
        // colorId 5 with sourceColorId 5 and itemCount 3 leads to a dialog for a copy with
        // itemCount 3, which takes the linked-items path. A result for colorId 7 is dropped.
        viewModel.deletionPreparationResult.observe(viewLifecycleOwner) { result ->
            if (result == null) return@observe
            when (result) {
                is com.torlenor.wardrobe.data.repository.DataResult.Success -> pendingDeleteColor?.let { pendingColor -> if (pendingColor.colorId == result.data.sourceColorId) showDeleteConfirmDialog(pendingColor.copy(itemCount = result.data.itemCount)) }
                is com.torlenor.wardrobe.data.repository.DataResult.Error -> Toast.makeText(requireContext(), R.string.remaining_operation_failed, Toast.LENGTH_SHORT).show()
                is com.torlenor.wardrobe.data.repository.DataResult.Loading -> Unit
            }
            // Both the pending row and the result are reset on every outcome, including Error.
            // That way a replayed LiveData value, or a later unrelated result, cannot reopen a
            // dialog.
            pendingDeleteColor = null
            viewModel.clearDeletionPreparationResult()
        }

        // 观察加载状态
        viewModel.isLoading.observe(viewLifecycleOwner) { isLoading ->
            // 可以在这里显示/隐藏加载指示器
        }

        // 观察错误消息
        viewModel.errorMessage.observe(viewLifecycleOwner) { errorMessage ->
            if (!errorMessage.isNullOrEmpty()) {
                // Clearing the message after it is shown keeps the same toast from reappearing
                // when the observer is attached again.
                Toast.makeText(requireContext(), errorMessage, Toast.LENGTH_SHORT).show()
                viewModel.clearErrorMessage()
            }
        }

        // 观察删除结果
        viewModel.deleteResult.observe(viewLifecycleOwner) { result ->
            if (result == null) return@observe
            when (result) {
                is com.torlenor.wardrobe.data.repository.DataResult.Success -> {
                    // On success the host dialog is told about the deletion, and the list is
                    // reloaded so counts and order match the stored data.
                    Toast.makeText(requireContext(), R.string.leftovers_deleted_successfully, Toast.LENGTH_SHORT).show()
                    recordColorDeletionInHost(result.data)
                    viewModel.refreshColorList()
                }
                is com.torlenor.wardrobe.data.repository.DataResult.Error -> {
                    Toast.makeText(requireContext(), getString(R.string.ui_delete_failed), Toast.LENGTH_SHORT).show()
                }
                is com.torlenor.wardrobe.data.repository.DataResult.Loading -> Unit
            }
            // Every handled result is cleared, so a recreated view does not repeat the toast or
            // the host notification.
            viewModel.clearDeleteResult()
        }

        // 观察补全颜色结果
        viewModel.supplementResult.observe(viewLifecycleOwner) { result ->
            if (result == null) return@observe
            when (result) {
                is com.torlenor.wardrobe.data.repository.DataResult.Success -> {
                    // A successful supplement reloads the list, which in turn can update
                    // needsDefaultColorSupplement and with it the toolbar.
                    Toast.makeText(requireContext(), R.string.color_management_supplement_completed, Toast.LENGTH_SHORT).show()
                    viewModel.refreshColorList()
                }
                is com.torlenor.wardrobe.data.repository.DataResult.Error -> {
                    Toast.makeText(requireContext(), R.string.color_management_supplement_failed, Toast.LENGTH_SHORT).show()
                }
                is com.torlenor.wardrobe.data.repository.DataResult.Loading -> Unit
            }
            viewModel.clearSupplementResult()
        }
    }

    /**
     * 导航到颜色编辑页面（新建颜色时传 -1）
     */
    private fun navigateToColorEdit(colorId: Long?) {
        // A null id becomes -1L under the "colorId" argument, which tells the edit page to create
        // a new color.
        val id = colorId ?: -1L
        findNavController().navigate(
            R.id.action_color_management_to_color_edit,
            Bundle().apply {
                putLong("colorId", id)
            }
        )
    }

    /**
     * 显示删除确认对话框
     */
    private fun showDeleteConfirmDialog(colorStatistics: ColorStatistics) {
        // Colors still used by items skip the simple confirm. For example, itemCount 3 goes to the
        // association sheet, while itemCount 0 gets the plain delete dialog.
        if (colorStatistics.itemCount > 0) {
            showDeleteAssociationOptions(colorStatistics)
            return
        }
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.leftovers_delete_confirm)
            .setMessage(getString(
                R.string.leftovers_delete_named_color_confirm,
                localizedSystemName(requireContext(), colorStatistics.systemKey, colorStatistics.colorName)
            ))
            .setPositiveButton(R.string.leftovers_delete_action) { _, _ ->
                viewModel.deleteColor(colorStatistics.colorId)
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /**
     * 有关联衣物时，提供底部菜单选择：
     * 1. 挑选另一个颜色替换（仅在存在其他颜色时提供）
     * 2. 直接删除并清除衣物关联
     */
    private fun showDeleteAssociationOptions(colorStatistics: ColorStatistics) {
        // The alternatives come from the list currently displayed, minus the color being deleted.
        // An empty or single-entry list leaves only the clear-links option.
        val alternativeColors =
            (viewModel.colorStatistics.value ?: emptyList()).filterNot { it.colorId == colorStatistics.colorId }

        val options = buildList {
            if (alternativeColors.isNotEmpty()) {
                add(
                    ActionSheetOption(
                        iconResId = R.drawable.ic_refresh,
                        title = getString(R.string.color_management_replace_with_another)
                    ) {
                        // The sheet callback can fire after the fragment is detached, and
                        // requireContext would then throw, so it returns early.
                        if (!isAdded) return@ActionSheetOption
                        showReplacementTargetDialog(colorStatistics, alternativeColors)
                    }
                )
            }
            add(
                ActionSheetOption(
                    iconResId = R.drawable.ic_trashbin,
                    title = getString(R.string.color_management_delete_and_clear_links),
                    isDangerous = true
                ) {
                    if (!isAdded) return@ActionSheetOption
                    showClearAssociationsConfirmDialog(colorStatistics)
                }
            )
        }

        // The sheet title shows how many items are linked to the color.
        ActionSheetUtils.showCustomActionSheet(
            context = requireContext(),
            title = getString(
                R.string.color_management_delete_association_message,
                colorStatistics.itemCount
            ),
            options = options
        )
    }

    private fun showReplacementTargetDialog(
        sourceColor: ColorStatistics,
        replacementTargets: List<ColorStatistics>
    ) {
        // Only colors from the displayed snapshot can be chosen. A selected id that is not in this
        // map, or an empty selection, does nothing.
        val targetById = replacementTargets.associateBy { it.colorId }
        // The picker is built for a single choice in the current wardrobe and excludes the source
        // color, so it cannot be chosen as its own replacement.
        val picker = ColorPickerDialog.newInstanceForSingle(
            wardrobeId = viewModel.getCurrentWardrobeId(),
            excludedColorIds = listOf(sourceColor.colorId),
            titleResId = R.string.color_management_choose_replacement
        )
        picker.setOnColorsSelectedListener { selectedIds, _ ->
            val targetColor = selectedIds.firstOrNull()?.let { targetById[it] } ?: return@setOnColorsSelectedListener
            if (!isAdded) return@setOnColorsSelectedListener
            showReplacementConfirmDialog(sourceColor, targetColor)
        }
        picker.show(parentFragmentManager, "ColorReplacementPicker")
    }

    /**
     * Confirming deletes the source color and passes the target id, so that linked items are moved
     * to the target instead of being cleared.
     */
    fun showReplacementConfirmDialog(
        sourceColor: ColorStatistics,
        targetColor: ColorStatistics
    ) {
        val sourceName = localizedSystemName(requireContext(), sourceColor.systemKey, sourceColor.colorName)
        val targetName = localizedSystemName(requireContext(), targetColor.systemKey, targetColor.colorName)
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.color_management_replace_confirm_title)
            .setMessage(
                getString(
                    R.string.color_management_replace_confirm_message,
                    sourceColor.itemCount,
                    sourceName,
                    targetName
                )
            )
            .setPositiveButton(R.string.confirm) { _, _ ->
                viewModel.deleteColor(sourceColor.colorId, targetColor.colorId)
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /**
     * This path deletes without a replacement id; the message states how many item links will be
     * cleared.
     */
    private fun showClearAssociationsConfirmDialog(colorStatistics: ColorStatistics) {
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.leftovers_delete_confirm)
            .setMessage(getString(
                R.string.color_management_clear_links_confirm_message,
                colorStatistics.itemCount,
                localizedSystemName(requireContext(), colorStatistics.systemKey, colorStatistics.colorName)
            ))
            .setPositiveButton(R.string.leftovers_delete_action) { _, _ ->
                viewModel.deleteColor(colorStatistics.colorId)
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /**
     * The ViewModel performs the actual supplementing; its outcome arrives through the
     * supplementResult observer.
     */
    private fun showSupplementDefaultColorsConfirmDialog() {
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.color_management_supplement_colors)
            .setMessage(R.string.color_management_supplement_confirm_message)
            .setPositiveButton(R.string.confirm) { _, _ ->
                viewModel.supplementDefaultColors()
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun recordColorDeletionInHost(result: ColorDeletionResult) {
        // Walks up the chain of parent fragments and takes the first
        // OptionsManagementDialogFragment. If there is none, the deletion is simply not recorded.
        val optionsHost = generateSequence<Fragment>(parentFragment) { it.parentFragment }.filterIsInstance<OptionsManagementDialogFragment>().firstOrNull()
        optionsHost?.recordColorDeletion(result.sourceColorId, result.replacementColorId)
    }

    override fun onResume() {
        super.onResume()
        // Reloads each time the page resumes, so changes made on the edit page show up on return.
        // On first display this runs right after the load started in onViewCreated.
        viewModel.refreshColorList()
    }

    override fun onDestroyView() {
        // The isInitialized guards cover a view torn down before setup finished. Drag sorting is
        // disabled and the adapter detached before the RecyclerView is released.
        if (::adapter.isInitialized) {
            adapter.disableDragSort()
        }
        if (::recyclerView.isInitialized) {
            recyclerView.adapter = null
        }
        super.onDestroyView()
    }
}
