/*
 * Plugs occasion types into the shared management screen: it supplies the view binding, the
 * ViewModel, the adapter and its click handlers, and the toolbar, list and add button views.
 * Loads, single adds and batch adds are forwarded to the ViewModel together with the current
 * wardrobe ID. The fragment watches the edit, add, batch-add and delete results and remembers
 * whether any of them succeeded. When the view is torn down it sends one refresh event, and only
 * if something changed, so other screens reload once rather than after every operation.
 */
package com.torlenor.wardrobe.ui.optionsmanagement

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.OccasionStatistics
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.databinding.FragmentOccasionManagementBinding
import com.torlenor.wardrobe.manager.RefreshEventManager
import com.torlenor.wardrobe.ui.common.widgets.WardrobeToolbar
import com.torlenor.wardrobe.ui.optionsmanagement.adapter.OccasionManagementAdapter
import com.torlenor.wardrobe.ui.optionsmanagement.batch.BatchOptionSaveResult
import com.torlenor.wardrobe.ui.optionsmanagement.base.BaseManagementFragment
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import androidx.recyclerview.widget.RecyclerView

/**
 * 場合管理頁面。
 */
@AndroidEntryPoint(BaseManagementFragment::class)
class OccasionManagementFragment : Hilt_OccasionManagementFragment<
    OccasionStatistics,
    OccasionManagementViewModel,
    FragmentOccasionManagementBinding,
    OccasionManagementAdapter
>() {

    // Kept on the fragment rather than on the view, so it is not reset when the view is recreated
    // and a change made earlier still triggers the event later.
    private var hasChanges = false

    @Inject
    lateinit var refreshEventManager: RefreshEventManager

    override fun getItemTypeName(): String = getString(R.string.i18n_filter_occasion)

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        attachToParent: Boolean,
    ): FragmentOccasionManagementBinding =
        FragmentOccasionManagementBinding.inflate(inflater, container, attachToParent)

    override fun createViewModel(): OccasionManagementViewModel =
        ViewModelProvider(this).get(OccasionManagementViewModel::class.java)

    override fun createAdapter(): OccasionManagementAdapter =
        OccasionManagementAdapter(
            onItemClick = { onItemClick(it) },
            onEditClick = { onEditClick(it) },
            onDeleteClick = { onDeleteClick(it) }
        )

    override fun getToolbar(): WardrobeToolbar = binding.toolbar

    override fun getRecyclerView(): RecyclerView = binding.rvOccasionManagement

    override fun getFab(): View = binding.fabAddOccasion

    override fun getPageTitle(): String = getString(R.string.xml_occasion_management)

    override fun loadData() {
        viewModel.loadManagementData(getCurrentWardrobeId())
    }

    // Lets the generic base class read an item's ID and display name without knowing about
    // OccasionStatistics.
    override fun getItemId(item: OccasionStatistics): Long = item.occasionId

    override fun getItemName(item: OccasionStatistics): String = item.occasionName

    override fun onAddNew(name: String) {
        viewModel.addNew(name, getCurrentWardrobeId())
    }

    override fun onBatchAdd(names: List<String>, skippedNames: List<String>) {
        viewModel.batchAddNew(names, skippedNames, getCurrentWardrobeId())
    }

    // Counts against the items already loaded: with 60 occasions this returns 3, and with 70 it
    // returns 0 instead of -7.
    override fun getBatchAddRemainingCapacity(): Int {
        // 場合數量上限為 63，剩餘可新增數量不小於 0
        return (63 - currentItems.size).coerceAtLeast(0)
    }

    override fun getBatchAddCapacityLimitMessage(): String =
        getString(R.string.leftovers_occasion_limit_reached)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeChangeResults()
    }

    // Calls super first, then sends at most one event for everything changed while this view
    // existed.
    override fun onDestroyView() {
        super.onDestroyView()
        if (hasChanges) {
            refreshEventManager.onDataChanged("occasion_management", "场合管理页面已更新")
        }
    }

    private fun observeChangeResults() {
        // Observers are tied to viewLifecycleOwner, so they stop when the view is destroyed and
        // are registered again on each onViewCreated.
        viewModel.editResult.observe(viewLifecycleOwner) { result ->
            if (result is DataResult.Success) {
                hasChanges = true
            }
        }

        viewModel.addResult.observe(viewLifecycleOwner) { result ->
            if (result is DataResult.Success) {
                hasChanges = true
            }
        }

        viewModel.batchAddResult.observe(viewLifecycleOwner) { result ->
            if (result is DataResult.Success && result.data.successNames.isNotEmpty()) {
                hasChanges = true
            }
        }

        viewModel.deleteResult.observe(viewLifecycleOwner) { result ->
            if (result is DataResult.Success) {
                hasChanges = true
            }
        }
    }
}
