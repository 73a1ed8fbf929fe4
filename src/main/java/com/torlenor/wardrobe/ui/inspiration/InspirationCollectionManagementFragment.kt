/*
 * Plugs inspiration collections into a generic management screen, supplying its binding, view
 * model, adapter, views, title strings and item id and name lookups. Loading and adding go to the
 * view model, scoped to the current wardrobe id. A hasChanges flag is set by any reorder and by
 * any successful add, edit or delete. When the view is destroyed, the flag decides whether one
 * refresh event is sent.
 */
package com.torlenor.wardrobe.ui.inspiration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.databinding.FragmentInspirationCollectionManagementBinding
import com.torlenor.wardrobe.manager.RefreshEventManager
import com.torlenor.wardrobe.ui.inspiration.adapter.InspirationCollectionManagementAdapter
import com.torlenor.wardrobe.ui.inspiration.model.InspirationCollectionManagementItem
import com.torlenor.wardrobe.ui.optionsmanagement.base.BaseManagementFragment
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * 灵感集管理 Fragment
 * 负责灵感集的列表展示，添加、编辑、删除、拖拽排序等管理功能
 */
@AndroidEntryPoint(BaseManagementFragment::class)
class InspirationCollectionManagementFragment : Hilt_InspirationCollectionManagementFragment<InspirationCollectionManagementItem, InspirationCollectionManagementViewModel, FragmentInspirationCollectionManagementBinding, InspirationCollectionManagementAdapter>() {

    /**
     * Injected dependency that is used only in onDestroyView to announce changes.
     */
    @Inject
    lateinit var refreshEventManager: RefreshEventManager

    /**
     * Nothing here resets this flag, so once it is true it stays true for the life of the fragment
     * instance.
     */
    private var hasChanges = false
    
    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        attachToParent: Boolean
    ) = FragmentInspirationCollectionManagementBinding.inflate(inflater, container, attachToParent)
    
    override fun createViewModel() = ViewModelProvider(this)[InspirationCollectionManagementViewModel::class.java]
    
    /**
     * Each adapter callback forwards the tapped item to the inherited handler of the same name.
     */
    override fun createAdapter() = InspirationCollectionManagementAdapter(
        onItemClick = { collection: InspirationCollectionManagementItem -> onItemClick(collection) },
        onEditClick = { collection: InspirationCollectionManagementItem -> onEditClick(collection) },
        onDeleteClick = { collection: InspirationCollectionManagementItem -> onDeleteClick(collection) }
    )
    
    override fun getToolbar() = binding.toolbar
    
    override fun getRecyclerView() = binding.rvCollectionManagement
    
    override fun getFab() = binding.fabAddCollection
    
    override fun getPageTitle() = getString(R.string.remaining_inspiration_collection_management)
    
    override fun getItemTypeName() = getString(R.string.remaining_inspiration_collection)

    override fun loadData() {
        // The wardrobe id is the only argument, and the view model's loadData reads it as args[0]
        // cast to Long.
        viewModel.loadManagementData(getCurrentWardrobeId())
    }

    override fun getItemId(item: InspirationCollectionManagementItem): Long = item.collection.ID

    /**
     * A null, empty or whitespace-only name falls back to the localized unnamed label, so a name
     * of "  " shows the placeholder.
     */
    override fun getItemName(item: InspirationCollectionManagementItem): String =
        item.collection.name?.takeIf { it.isNotBlank() }
            ?: getString(R.string.remaining_unnamed_inspiration_collection)

    override fun onAddNew(name: String) {
        // The wardrobe id is passed positionally, and addNewItem reads it back as args[0].
        viewModel.addNew(name, getCurrentWardrobeId())
    }
    
    
    /**
     * 拖拽排序完成后调用
     */
    override fun updateItemOrder(reorderedList: List<InspirationCollectionManagementItem>) {
        // The flag is set before saving, whatever the outcome; adds, edits and deletes count only
        // when they succeed.
        hasChanges = true
        super.updateItemOrder(reorderedList)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These observers are bound to viewLifecycleOwner, so they go away with the view and are
        // registered again if the view is recreated.
        observeChangeResults()
    }

    
    /**
     * 页面销毁时，如果有更改则通知列表刷新
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // 如果有更改，通知灵感集列表刷新
        if (hasChanges) {
            // Sends at most one event each time the view is destroyed, however many changes were
            // made.
            refreshEventManager.onDataChanged(
                changeType = "inspiration_collection_management",
                details = "灵感集管理页面已更新"
            )
        }
    }

    private fun observeChangeResults() {
        // Only Success results set the flag, while Error and Loading results leave it unchanged.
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
        viewModel.deleteResult.observe(viewLifecycleOwner) { result ->
            if (result is DataResult.Success) {
                hasChanges = true
            }
        }
    }
}
