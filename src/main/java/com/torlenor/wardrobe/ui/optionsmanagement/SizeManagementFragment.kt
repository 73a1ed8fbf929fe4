/*
 * Shows and manages the sizes of one size type in the current wardrobe by filling in the hooks of
 * a generic management base class. The base class gets its title, binding, toolbar, list, add
 * button, adapter and item name and id through these overrides. The load, add and batch-add calls
 * each pass the argument-supplied size type id together with the current wardrobe id, so arguments
 * must be extracted before any of them run.
 */
package com.torlenor.wardrobe.ui.optionsmanagement

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.SizeStatistics
import com.torlenor.wardrobe.databinding.FragmentSizeManagementBinding
import com.torlenor.wardrobe.ui.common.widgets.WardrobeToolbar
import com.torlenor.wardrobe.ui.optionsmanagement.adapter.SizeStatisticsAdapter
import com.torlenor.wardrobe.ui.optionsmanagement.base.BaseManagementFragment
import dagger.hilt.android.AndroidEntryPoint

/**
 * 尺码管理页 Fragment
 *
 * 使用 BaseManagementFragment 模板基类，仅处理尺码特有逻辑。
 */
@AndroidEntryPoint(BaseManagementFragment::class)
class SizeManagementFragment : Hilt_SizeManagementFragment<SizeStatistics, SizeStatisticsViewModel, FragmentSizeManagementBinding, SizeStatisticsAdapter>() {

    /**
     * Defaults to 0 and stays 0 when the arguments are missing or lack the key.
     */
    private var sizeTypeId: Long = 0

    private lateinit var sizeTypeName: String

    override fun getPageTitle(): String {
        return getString(R.string.xml_size_management)
    }

    override fun createViewModel(): SizeStatisticsViewModel {
        // The viewModels() delegate gives a fragment-scoped instance, so repeated calls return the
        // same view model while the fragment lives.
        val sizeViewModel: SizeStatisticsViewModel by viewModels()
        return sizeViewModel
    }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean): FragmentSizeManagementBinding {
        return FragmentSizeManagementBinding.inflate(inflater, container, attachToParent)
    }

    override fun getToolbar(): WardrobeToolbar {
        return binding.toolbar
    }

    override fun getRecyclerView(): RecyclerView = binding.rvSizeManagement

    override fun getFab(): View? = binding.fabAddSize

    override fun getItemName(item: SizeStatistics): String = item.sizeName

    override fun getItemId(item: SizeStatistics): Long = item.sizeId

    override fun createAdapter(): SizeStatisticsAdapter {
        // Edit and delete taps are routed through method references to the inherited onEditClick
        // and onDeleteClick handlers.
        return SizeStatisticsAdapter(
            null,
            onEditClick = this::onEditClick,
            onDeleteClick = this::onDeleteClick
        )
    }

    override fun loadData() {
        viewModel.loadManagementData(sizeTypeId, getCurrentWardrobeId())
    }

    override fun onAddNew(name: String) {
        viewModel.addNew(name, sizeTypeId, getCurrentWardrobeId())
    }

    override fun onBatchAdd(names: List<String>, skippedNames: List<String>) {
        viewModel.batchAddNew(names, skippedNames, sizeTypeId, getCurrentWardrobeId())
    }

    override fun extractArguments() {
        // Calls super first so the base class reads its own arguments too; a null bundle leaves
        // both fields unassigned.
        super.extractArguments()
        arguments?.let {
            sizeTypeId = it.getLong("sizeTypeId", 0)
            sizeTypeName = it.getString("sizeTypeName", "")
        }
    }

}
