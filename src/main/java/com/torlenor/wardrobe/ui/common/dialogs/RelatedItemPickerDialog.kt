/*
 * Shows a bottom sheet where the user picks items from one wardrobe to link to another item.
 * `newInstance` puts the wardrobe id, the preselected ids and the excluded ids into the arguments
 * and keeps the result callback in a field. `onViewCreated` reads those arguments, wires up the
 * views and observers, and then asks the view model to load. Selection state lives in the view
 * model: the adapter's toggles, select-all and clear go to it, and its LiveData redraws the grid,
 * counts, spinner and errors. Confirm reads the current selection, passes ids and items to the
 * callback, and dismisses.
 */
package com.torlenor.wardrobe.ui.common.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.databinding.DialogRelatedItemPickerBinding
import dagger.hilt.android.AndroidEntryPoint

/**
 * 关联物品选择对话框
 * 用于选择要关联的物品
 */
@AndroidEntryPoint(BottomSheetDialogFragment::class)
class RelatedItemPickerDialog : Hilt_RelatedItemPickerDialog() {

    private var _binding: DialogRelatedItemPickerBinding? = null
    /**
     * Non-null only between `onCreateView` and `onDestroyView`; reading it outside that window
     * throws.
     */
    private val binding get() = _binding!!

    private val viewModel: RelatedItemPickerViewModel by viewModels()
    private lateinit var adapter: RelatedItemPickerAdapter

    /**
     * Set only through `newInstance`; when null, confirm just dismisses without reporting
     * anything.
     */
    private var onItemsSelected: ((List<Long>, List<ItemModel>) -> Unit)? = null
    private var initialSelectedIds: List<Long> = emptyList()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = DialogRelatedItemPickerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // `getLong` returns 1 when the key is absent, and the elvis covers missing arguments, so
        // the wardrobe id falls back to 1 either way.
        val wardrobeId = arguments?.getLong(ARG_WARDROBE_ID, 1L) ?: 1L
        initialSelectedIds = arguments?.getLongArray(ARG_SELECTED_IDS)?.toList() ?: emptyList()
        val excludeIds = arguments?.getLongArray(ARG_EXCLUDE_IDS)?.toList() ?: emptyList()

        // `setupUI` must run first, because the item observer calls the lateinit adapter, which
        // would throw if observers were attached before it existed.
        setupUI()
        setupObservers()

        // Loading starts after the observers exist, so the first item list and loading state reach
        // the views.
        viewModel.loadItems(wardrobeId, initialSelectedIds, excludeIds)
    }

    private fun setupUI() {
        binding.tvTitle.setText(R.string.remaining_select_related_items)

        // 设置适配器
        adapter = RelatedItemPickerAdapter { item, isSelected ->
            viewModel.toggleItemSelection(item, isSelected)
        }

        // 3 列网格布局
        binding.rvItems.layoutManager = GridLayoutManager(requireContext(), 3)
        binding.rvItems.adapter = adapter

        // 搜索按钮（暂未实现）
        binding.etSearch.setOnClickListener {
        }

        // 筛选按钮
        binding.btnFilter.setOnClickListener {
            showFilterDialog()
        }

        // 取消按钮
        binding.btnCancel.setOnClickListener {
            dismiss()
        }

        // 确定按钮
        binding.btnConfirm.setOnClickListener {
            handleConfirm()
        }

        // 全选按钮
        binding.btnSelectAll.setOnClickListener {
            viewModel.selectAllItems()
        }

        // 清空按钮
        binding.btnSelectNone.setOnClickListener {
            viewModel.clearAllSelections()
        }
    }

    private fun setupObservers() {
        // Tied to the view lifecycle, so callbacks stop once `onDestroyView` has cleared the
        // binding.
        viewModel.itemsWithSelection.observe(viewLifecycleOwner) { items ->
            adapter.updateItems(items)

            // 显示/隐藏空状态
            if (items.isEmpty()) {
                binding.layoutEmptyState.visibility = View.VISIBLE
                binding.rvItems.visibility = View.GONE
            } else {
                binding.layoutEmptyState.visibility = View.GONE
                binding.rvItems.visibility = View.VISIBLE
            }
        }

        // Drives both the confirm label and the counter from one list. For example, three selected
        // gives the count format with 3, while zero falls back to the plain confirm text.
        viewModel.selectedItems.observe(viewLifecycleOwner) { selectedItems ->
            val count = selectedItems.size

            // 更新确定按钮文字
            binding.btnConfirm.text = if (count > 0) {
                getString(R.string.remaining_confirm_count, count)
            } else {
                getString(R.string.remaining_confirm)
            }

            // 更新已选数量
            binding.tvSelectedCount.text = getString(R.string.remaining_selected_items_count, count)
        }

        viewModel.isLoading.observe(viewLifecycleOwner) { isLoading ->
            binding.progressBar.visibility = if (isLoading) View.VISIBLE else View.GONE
        }

        viewModel.errorMessage.observe(viewLifecycleOwner) { message ->
            if (message != null) {
                android.widget.Toast.makeText(requireContext(), message, android.widget.Toast.LENGTH_LONG).show()
                // Clearing the message after showing it stops LiveData from replaying the same
                // toast to a later observer, such as after the view is recreated.
                viewModel.clearError()
            }
        }
    }

    private fun showFilterDialog() {
        android.widget.Toast.makeText(requireContext(), R.string.remaining_filter_coming_soon, android.widget.Toast.LENGTH_SHORT).show()
    }

    private fun handleConfirm() {
        // Before the view model emits any selection, this is null, so the callback gets two empty
        // lists.
        val selectedItems = viewModel.selectedItems.value ?: emptyList()
        // Ids keep the same order as the item list, so both callback arguments line up index by
        // index.
        val selectedIds = selectedItems.map { it.ID }
        onItemsSelected?.invoke(selectedIds, selectedItems)
        dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the views; `binding` throws if used after this point.
        _binding = null
    }

    companion object {
        private const val ARG_WARDROBE_ID = "wardrobeId"
        private const val ARG_SELECTED_IDS = "selectedIds"
        private const val ARG_EXCLUDE_IDS = "excludeIds"

        /**
         * 创建新的实例
         * @param wardrobeId 用于初始加载的衣柜
         * @param initialSelectedIds 已选中的物品 ID
         * @param excludeIds 需要排除的物品 ID
         * @param onItemsSelected 选择完成后的回调，返回选中的物品 ID 列表和物品列表
         */
        fun newInstance(
            wardrobeId: Long,
            initialSelectedIds: List<Long> = emptyList(),
            excludeIds: List<Long> = emptyList(),
            onItemsSelected: (List<Long>, List<ItemModel>) -> Unit
        ): RelatedItemPickerDialog {
            return RelatedItemPickerDialog().apply {
                arguments = Bundle().apply {
                    putLong(ARG_WARDROBE_ID, wardrobeId)
                    // `Bundle` stores primitive arrays, so the lists go in as `LongArray` and
                    // `onViewCreated` turns them back into lists.
                    putLongArray(ARG_SELECTED_IDS, initialSelectedIds.toLongArray())
                    putLongArray(ARG_EXCLUDE_IDS, excludeIds.toLongArray())
                }
                this.onItemsSelected = onItemsSelected
            }
        }
    }
}
