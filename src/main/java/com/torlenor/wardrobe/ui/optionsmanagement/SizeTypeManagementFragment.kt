/*
 * Shows the current wardrobe's size types as a list and lets the user add them one at a time or in
 * a batch, rename them, reorder them by dragging, and open a type's own sizes screen. Each data
 * change goes through the view model, whose LiveData results this fragment observes: it shows a
 * toast, reloads the list through loadData and then clears the result. An edit-mode flag drives
 * the toolbar text, the adapter's edit state, drag sorting and what the back button does. The last
 * loaded list is also kept locally so that the batch dialog can be given the names that already
 * exist.
 */
package com.torlenor.wardrobe.ui.optionsmanagement

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.databinding.FragmentSizeTypeManagementBinding
import com.torlenor.wardrobe.manager.WardrobeManager
import com.torlenor.wardrobe.ui.optionsmanagement.adapter.SizeTypeManagementAdapter
import com.torlenor.wardrobe.ui.optionsmanagement.batch.BatchOptionAddDialogFragment
import com.torlenor.wardrobe.utils.ColorManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * 尺码类型管理Fragment
 * 用于管理衣柜的尺码类型
 */
@AndroidEntryPoint(Fragment::class)
class SizeTypeManagementFragment : Hilt_SizeTypeManagementFragment() {

    /**
     * Scoped to this fragment by viewModels(), so the view model and its LiveData outlive
     * configuration changes while the view and its observers are rebuilt.
     */
    private val viewModel: SizeTypeManagementViewModel by viewModels()

    @Inject
    lateinit var wardrobeManager: WardrobeManager

    /**
     * Set in onCreateView and used by every setup method, so nothing may touch it before the view
     * is inflated.
     */
    private lateinit var binding: FragmentSizeTypeManagementBinding

    private lateinit var adapter: SizeTypeManagementAdapter
    /**
     * Starts false on each new fragment instance; only toggleEditMode flips it.
     */
    private var isEditMode = false
    /**
     * Holds the last successfully loaded list and stays empty until the first Success arrives. A
     * failed load keeps the previous snapshot.
     */
    private var currentSizeTypes = listOf<com.torlenor.wardrobe.data.model.SizeTypeStatistics>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentSizeTypeManagementBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupUI()
        setupRecyclerView()
        setupObservers()
        // The order matters: the adapter must exist before the observers run, because a Success
        // state calls adapter.submitList on the lateinit field.
        loadData()
    }

    /**
     * 设置UI
     */
    private fun setupUI() {
        // 应用主题背景颜色
        binding.root.setBackgroundColor(ColorManager.getBgColor(requireContext()))

        // 设置工具栏
        binding.toolbar.apply {
            setBackClickListener {
                // While editing, back only leaves edit mode, which also reloads the list, instead
                // of leaving the screen.
                if (isEditMode) {
                    toggleEditMode()
                } else {
                    if (!this@SizeTypeManagementFragment.tryNavigateUpOrDismissOptionsDialog()) {
                        // Falls back to the activity's back dispatcher only when the helper
                        // reports that it neither navigated up nor dismissed anything.
                        requireActivity().onBackPressedDispatcher.onBackPressed()
                    }
                }
            }

            // 设置右侧文字按钮（编辑/完成）
            setRightTextClickListener {
                toggleEditMode()
            }
        }

        // 设置FAB点击事件
        binding.fabAddSizeType.setOnClickListener {
            showAddModeDialog()
        }
    }

    /**
     * 设置RecyclerView
     */
    private fun setupRecyclerView() {
        // Delete is wired to a notice dialog, so no delete call reaches the view model from this
        // list.
        adapter = SizeTypeManagementAdapter(
            onItemClick = { sizeType ->
                // 点击 -> 跳转到尺码管理页面
                navigateToSizeManagement(sizeType.sizeTypeId, sizeType.sizeTypeName)
            },
            onEditClick = { sizeType ->
                showEditSizeTypeDialog(sizeType.sizeTypeId, sizeType.sizeTypeName)
            },
            onDeleteClick = { sizeType ->
                showDeleteNotSupportedDialog()
            }
        ).apply {
            setShowArrow(true) // 显示右箭头
        }

        binding.rvSizeTypeManagement.apply {
            layoutManager = LinearLayoutManager(requireContext())
            // The qualified this is needed because inside apply a bare adapter would refer to the
            // RecyclerView's own adapter property.
            adapter = this@SizeTypeManagementFragment.adapter
        }
    }

    /**
     * 设置观察者
     */
    private fun setupObservers() {
        // Loading is ignored and Error only shows a toast, so the list on screen stays as it was
        // until a new Success replaces it.
        viewModel.listData.observe(viewLifecycleOwner) { state ->
            when (state) {
                is com.torlenor.wardrobe.data.repository.DataResult.Success -> {
                    currentSizeTypes = state.data
                    adapter.submitList(state.data)
                }
                is com.torlenor.wardrobe.data.repository.DataResult.Error -> {
                    Toast.makeText(requireContext(), R.string.ui_load_failed, Toast.LENGTH_SHORT).show()
                }
                is com.torlenor.wardrobe.data.repository.DataResult.Loading -> {
                    // 不显示加载状态
                }
            }
        }

        viewModel.editResult.observe(viewLifecycleOwner) { result ->
            if (result == null) return@observe
            when (result) {
                is com.torlenor.wardrobe.data.repository.DataResult.Success -> {
                    Toast.makeText(requireContext(), R.string.leftovers_modified_successfully, Toast.LENGTH_SHORT).show()
                    // Success triggers a full reload so the renamed entry appears from fresh data.
                    loadData()
                }
                is com.torlenor.wardrobe.data.repository.DataResult.Error -> {
                    Toast.makeText(requireContext(), R.string.remaining_operation_failed, Toast.LENGTH_SHORT).show()
                }
                is com.torlenor.wardrobe.data.repository.DataResult.Loading -> {}
            }
            // The result is cleared after every non-null value, so the same outcome is handled
            // only once.
            viewModel.clearEditResult()
        }

        viewModel.addResult.observe(viewLifecycleOwner) { result ->
            if (result == null) return@observe
            when (result) {
                is com.torlenor.wardrobe.data.repository.DataResult.Success -> {
                    Toast.makeText(requireContext(), R.string.leftovers_added_successfully, Toast.LENGTH_SHORT).show()
                    loadData()
                }
                is com.torlenor.wardrobe.data.repository.DataResult.Error -> {
                    Toast.makeText(requireContext(), R.string.remaining_save_failed, Toast.LENGTH_SHORT).show()
                }
                is com.torlenor.wardrobe.data.repository.DataResult.Loading -> {}
            }
            viewModel.clearAddResult()
        }

        viewModel.batchAddResult.observe(viewLifecycleOwner) { result ->
            if (result == null) return@observe
            when (result) {
                is com.torlenor.wardrobe.data.repository.DataResult.Success -> {
                    val data = result.data
                    // An empty outcome wins over any skipped count; otherwise failures choose the
                    // longer summary. For example, 3 added, 0 failed and 2 skipped gives the plain
                    // summary with 3 and 2, while 3 added, 1 failed and 2 skipped gives the
                    // failure summary with 3, 1 and 2.
                    val message = when {
                        data.successNames.isEmpty() && data.failedItems.isEmpty() ->
                            getString(R.string.leftovers_no_options_to_add)

                        data.failedItems.isNotEmpty() -> getString(
                            R.string.remaining_batch_add_summary_with_failures,
                            data.successNames.size,
                            data.failedItems.size,
                            data.skippedNames.size
                        )

                        else -> getString(
                            R.string.remaining_batch_add_summary,
                            data.successNames.size,
                            data.skippedNames.size
                        )
                    }
                    Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
                    // The list is reloaded only when at least one name was actually added.
                    if (data.successNames.isNotEmpty()) {
                        loadData()
                    }
                }
                is com.torlenor.wardrobe.data.repository.DataResult.Error -> {
                    Toast.makeText(requireContext(), R.string.remaining_save_failed, Toast.LENGTH_SHORT).show()
                }
                is com.torlenor.wardrobe.data.repository.DataResult.Loading -> {}
            }
            viewModel.clearBatchAddResult()
        }

    }

    /**
     * 加载数据
     */
    private fun loadData() {
        // The wardrobe ID is read again on every load, as it is on each add, so all of them use
        // whichever wardrobe is current at that moment.
        val wardrobeId = wardrobeManager.getCurrentWardrobeID()
        viewModel.loadManagementData(wardrobeId)
    }

    /**
     * 显示添加模式选择对话框
     */
    private fun showAddModeDialog() {
        com.torlenor.wardrobe.ui.common.actionsheet.ActionSheetUtils.showAddModeActionSheet(
            requireContext(),
            getString(R.string.leftovers_size_type),
            { showAddSizeTypeDialog() },
            { showBatchAddSizeTypeDialog() },
            false
        )
    }

    /**
     * 显示添加尺码类型对话框
     */
    private fun showAddSizeTypeDialog() {
        val editText = EditText(requireContext()).apply {
            setHint(R.string.leftovers_size_type_name_hint)
        }

        AlertDialog.Builder(requireContext())
            .setTitle(R.string.leftovers_add_size_type)
            .setView(editText)
            .setPositiveButton(R.string.confirm) { _, _ ->
                val name = editText.text.toString().trim()
                // Blank or whitespace-only input is dropped silently, and the dialog still closes.
                if (name.isNotEmpty()) {
                    val wardrobeId = wardrobeManager.getCurrentWardrobeID()
                    viewModel.addNew(name, wardrobeId)
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /**
     * 显示批量添加尺码类型对话框
     */
    private fun showBatchAddSizeTypeDialog() {
        val title = getString(R.string.leftovers_size_type)
        // Built from the local snapshot, so if the list has not loaded yet the dialog gets an
        // empty list of existing names.
        val existing = currentSizeTypes.map { it.sizeTypeName }
        val dialog = BatchOptionAddDialogFragment.newInstance(title, existing)
        // The dialog returns both the names to add and the skipped ones, and both are passed on so
        // the batch result can report skippedNames.
        dialog.setOnConfirm { names, skipped ->
            val wardrobeId = wardrobeManager.getCurrentWardrobeID()
            viewModel.batchAddNew(names, skipped, wardrobeId)
        }
        // It is shown with childFragmentManager, so the dialog is tied to this fragment's
        // lifecycle.
        dialog.show(childFragmentManager, "BatchAddSizeType")
    }

    /**
     * 显示编辑尺码类型对话框
     */
    private fun showEditSizeTypeDialog(sizeTypeId: Long, currentName: String) {
        val editText = EditText(requireContext()).apply {
            setText(currentName)
            // The current name is preselected, so typing replaces it at once.
            selectAll()
        }

        AlertDialog.Builder(requireContext())
            .setTitle(R.string.leftovers_edit_size_type_name)
            .setView(editText)
            .setPositiveButton(R.string.confirm) { _, _ ->
                val newName = editText.text.toString().trim()
                // An unchanged or blank name sends no update, so no toast or reload follows.
                if (newName.isNotEmpty() && newName != currentName) {
                    viewModel.updateName(sizeTypeId, newName)
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /**
     * 导航到尺码管理页面
     */
    private fun navigateToSizeManagement(sizeTypeId: Long, sizeTypeName: String) {
        val bundle = Bundle().apply {
            // These keys are plain strings that the destination must read under the same names.
            putLong("sizeTypeId", sizeTypeId)
            putString("sizeTypeName", sizeTypeName)
        }
        findNavController().navigate(R.id.action_size_type_management_to_size_management, bundle)
    }

    /**
     * 切换编辑模式
     */
    private fun toggleEditMode() {
        isEditMode = !isEditMode
        // The adapter's edit state is switched first, then the toolbar text and drag sorting are
        // set to match it.
        adapter.setEditMode(isEditMode)

        // 切换右侧文字按钮（编辑/完成）
        binding.toolbar.setRightButtonText(
            if (isEditMode) getString(R.string.complete)
            else getString(R.string.leftovers_edit_action)
        )

        // Entering edit mode enables drag sorting, and each reordered list from the adapter goes
        // straight to viewModel.updateOrder.
        if (isEditMode) {
            // 启用拖动排序
            adapter.enableDragSort(binding.rvSizeTypeManagement) { newList ->
                viewModel.updateOrder(newList)
            }
        } else {
            // 禁用拖动排序并刷新列表
            adapter.disableDragSort()
            // Leaving edit mode reloads the list, so what is shown comes from the data source
            // rather than from the adapter's local order.
            loadData()
        }
    }

    /**
     * 显示删除不支持对话框
     */
    private fun showDeleteNotSupportedDialog() {
        // This is a notice only, with no further action when the user confirms.
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.leftovers_notice)
            .setMessage(R.string.leftovers_size_type_delete_unsupported)
            .setPositiveButton(R.string.confirm, null)
            .show()
    }
}
