/*
 * Lists the current wardrobe's tag types through BaseManagementFragment, supplying the binding,
 * view model, adapter and the views that the base class drives. Loading, adding and deleting go to
 * TagTypeManagementViewModel along with the current wardrobe id. The view model's mode decides
 * whether item or match tag types are listed. The toolbar segments send mode switches to the view
 * model, and an observer on currentMode sets the selected segment back, so the two stay in step.
 * Outside edit mode, tapping a row opens the tag list for that type.
 */
package com.torlenor.wardrobe.ui.optionsmanagement

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.lifecycle.ViewModelProvider
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.TagTypeStatistics
import com.torlenor.wardrobe.databinding.FragmentTagTypeManagementBinding
import com.torlenor.wardrobe.ui.common.widgets.WardrobeToolbar
import com.torlenor.wardrobe.ui.optionsmanagement.adapter.TagTypeManagementAdapter
import com.torlenor.wardrobe.ui.optionsmanagement.base.BaseManagementFragment
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(BaseManagementFragment::class)
class TagTypeManagementFragment : Hilt_TagTypeManagementFragment<TagTypeStatistics, TagTypeManagementViewModel, FragmentTagTypeManagementBinding, TagTypeManagementAdapter>() {
    override val hasArrow: Boolean = true
    override fun getItemTypeName(): String = getString(R.string.xml_tag_type)

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean) =
        FragmentTagTypeManagementBinding.inflate(inflater, container, attachToParent)

    override fun createViewModel() = ViewModelProvider(this)[TagTypeManagementViewModel::class.java]

    override fun createAdapter(): TagTypeManagementAdapter {
        return TagTypeManagementAdapter(
            onItemClick = { viewItem -> onItemClick(viewItem) },
            onEditClick = { viewItem -> onEditClick(viewItem) },
            onDeleteClick = { viewItem -> onDeleteClick(viewItem) }
        )
    }

    override fun getToolbar(): WardrobeToolbar = binding.toolbar
    override fun getRecyclerView(): RecyclerView = binding.rvTagTypeManagement
    override fun getFab(): View = binding.fabAddTagType
    override fun getPageTitle(): String = getString(R.string.xml_tag_type_management)

    /**
     * Only the wardrobe id is passed here; the view model adds its own current mode when it
     * queries the repository.
     */
    override fun loadData() = viewModel.loadManagementData(getCurrentWardrobeId())
    override fun getItemId(item: TagTypeStatistics) = item.tagTypeId
    override fun getItemName(item: TagTypeStatistics) = item.tagTypeName

    override fun onAddNew(name: String) = viewModel.addNew(name, getCurrentWardrobeId())

    override fun onBatchAdd(names: List<String>, skippedNames: List<String>) {
        viewModel.batchAddNew(names, skippedNames, getCurrentWardrobeId())
    }

    override fun showDeleteConfirmDialog(itemId: Long, itemName: String) {
        // The count comes from the last list shown, and an id not found there counts as 0. For
        // example, with 3 items tagged the custom dialog shows that count, while with 0 the plain
        // base dialog is used.
        val viewItem = currentItems.find { it.tagTypeId == itemId }
        val itemCount = viewItem?.itemCount ?: 0

        if (itemCount > 0) {
            // Confirming deletes straight away through the view model, and cancelling only closes
            // the dialog.
            AlertDialog.Builder(requireContext())
                .setTitle(R.string.remaining_delete_confirmation)
                .setMessage(getString(R.string.tag_type_delete_confirm_message, itemName, itemCount))
                .setPositiveButton(R.string.remaining_delete) { _, _ -> viewModel.delete(itemId) }
                .setNegativeButton(R.string.remaining_cancel, null)
                .show()
        } else {
            super.showDeleteConfirmDialog(itemId, itemName)
        }
    }

    override fun onItemClick(item: TagTypeStatistics) {
        if (isEditMode) {
            super.onItemClick(item)
        } else {
            // 非编辑模式：点击跳转到标签管理页面
            navigateToTagManagement(item.tagTypeId, item.tagTypeName)
        }
    }

    /**
     * 跳转到标签管理页面
     */
    private fun navigateToTagManagement(tagTypeId: Long, tagTypeName: String) {
        // The id and name are sent under the keys tagTypeId and tagTypeName, so the receiving
        // screen has to read these same keys.
        val bundle = Bundle().apply {
            putLong("tagTypeId", tagTypeId)
            putString("tagTypeName", tagTypeName)
        }
        findNavController().navigate(
            R.id.action_tag_type_management_to_tag_management,
            bundle
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The base setup runs first because the toolbar and mode code below reach binding.
        val view = super.onCreateView(inflater, container, savedInstanceState)

        // 设置 Toolbar 的 SegmentedControl（仅在初始模式为0时显示）
        setupToolbarSegmentedControl()

        // 观察模式变化，更新按钮状态
        setupModeObserver()

        return view
    }

    /**
     * 设置 Toolbar 的 SegmentedControl
     */
    private fun setupToolbarSegmentedControl() {
        // A missing argument and a missing arguments bundle both give 0, the two-mode layout. For
        // example, initialTagType 2 hides the segments, titles the page as match tags and switches
        // to MATCH, while a value such as 3 hides the segments but sets no title and leaves the
        // mode unchanged.
        val initialTagType = arguments?.getInt("initialTagType", 0) ?: 0

        // 如果初始模式为0，使用 SegmentedControl 切换模式（双模式）
        if (initialTagType == 0) {
            // Segment 0 selects ITEM and segment 1 selects MATCH, and any other index is ignored.
            // Each switch reloads the list inside the view model.
            binding.toolbar.setSegmentSelectionListener { index ->
                when (index) {
                    0 -> viewModel.switchMode(TagTypeManagementViewModel.TagMode.ITEM)
                    1 -> viewModel.switchMode(TagTypeManagementViewModel.TagMode.MATCH)
                }
            }
        } else {
            // 初始模式为单一模式（1或2），隐藏 SegmentedControl 并设置 Title
            binding.toolbar.setShowSegmentedControl(false)

            when (initialTagType) {
                1 -> {
                    binding.toolbar.setTitleText(getString(R.string.leftovers_item_tags))
                    viewModel.switchMode(TagTypeManagementViewModel.TagMode.ITEM)
                }
                2 -> {
                    binding.toolbar.setTitleText(getString(R.string.leftovers_match_tags))
                    viewModel.switchMode(TagTypeManagementViewModel.TagMode.MATCH)
                }
            }
        }
    }

    /**
     * 观察模式变化
     */
    private fun setupModeObserver() {
        // The observer is bound to the view lifecycle, so the callback stops when the view is
        // destroyed. Once it becomes active, LiveData delivers the current mode, so the default
        // ITEM selects segment 0.
        viewModel.currentMode.observe(viewLifecycleOwner) { mode ->
            updateModeButtons(mode)
        }
    }

    /**
     * 更新模式按钮状态
     */
    private fun updateModeButtons(mode: TagTypeManagementViewModel.TagMode) {
        // These segment indexes mirror the listener above, with ITEM as 0 and MATCH as 1, which
        // differ from the TagMode values 0 and 2.
        when (mode) {
            TagTypeManagementViewModel.TagMode.ITEM -> {
                binding.toolbar.setSegmentSelectedIndex(0)
            }
            TagTypeManagementViewModel.TagMode.MATCH -> {
                binding.toolbar.setSegmentSelectedIndex(1)
            }
        }
    }
}
