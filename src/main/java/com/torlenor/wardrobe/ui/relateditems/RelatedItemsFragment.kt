/*
 * Shows a three-column grid of items whose IDs arrive in the "itemIds" argument. The IDs are
 * cleaned, then loaded from ItemDao on the IO dispatcher. The fragment then switches the view to
 * one of four states: loading, content, empty or error. Clicking an item opens the item container
 * with the whole loaded list. The view binding exists only between onCreateView and onDestroyView,
 * so any async code checks _binding before it touches views.
 */
package com.torlenor.wardrobe.ui.relateditems

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.dao.ItemDao
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.databinding.FragmentRelatedItemsBinding
import com.torlenor.wardrobe.ui.common.adapter.ItemGridAdapter
import com.torlenor.wardrobe.ui.common.decoration.GridSpacingItemDecoration
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.Logger
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@AndroidEntryPoint(Fragment::class)
class RelatedItemsFragment : Hilt_RelatedItemsFragment() {

    companion object {
        private const val GRID_SPAN_COUNT = 3
        private const val GRID_SPACING = 16
    }

    private var _binding: FragmentRelatedItemsBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, which is why the load coroutine
     * checks _binding instead.
     */
    private val binding get() = _binding!!

    @Inject
    lateinit var itemDao: ItemDao

    private lateinit var adapter: ItemGridAdapter
    /**
     * Holds only positive, de-duplicated IDs in their original order, and sets the order of the
     * grid.
     */
    private var relatedItemIds: List<Long> = emptyList()
    /**
     * Last list shown in the grid; navigation passes it on, and it changes only when a load
     * succeeds or finds no IDs.
     */
    private var currentItems: List<ItemModel> = emptyList()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentRelatedItemsBinding.inflate(inflater, container, false)
        // These calls need _binding already set, and setupRecyclerView must create the adapter
        // before onViewCreated calls loadItems.
        setupUI()
        setupToolbar()
        setupRecyclerView()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing or wrongly typed argument gives an empty list. For example, [5, 0, 5, -2, 9]
        // becomes [5, 9], because distinct keeps the first occurrence.
        @Suppress("UNCHECKED_CAST")
        relatedItemIds = (arguments?.getSerializable("itemIds") as? ArrayList<Long>)
            ?.filter { itemId -> itemId > 0L }
            ?.distinct()
            ?: emptyList()

        // Retry reruns the whole load, including the loading state.
        binding.btnRetry.setOnClickListener {
            loadItems()
        }
        loadItems()
    }

    private fun setupUI() {
        binding.root.setBackgroundColor(ColorManager.getBgColor(requireContext()))
    }

    private fun setupToolbar() {
        binding.toolbar.configureAsSecondaryPage(
            getString(R.string.core_remaining_related_items)
        )
        binding.toolbar.setBackClickListener {
            findNavController().navigateUp()
        }
    }

    private fun setupRecyclerView() {
        adapter = ItemGridAdapter(
            onItemClick = { item -> navigateToItemDetail(item) },
            onItemSelectionToggle = {}
        )

        binding.rvItems.apply {
            layoutManager = GridLayoutManager(requireContext(), GRID_SPAN_COUNT)
            adapter = this@RelatedItemsFragment.adapter

            // Turns the dp spacing into pixels, so 16 at density 2.75 gives 44 px.
            val spacingPx = (GRID_SPACING * resources.displayMetrics.density).toInt()
            addItemDecoration(GridSpacingItemDecoration(GRID_SPAN_COUNT, spacingPx, false))

            itemAnimator = null
            setHasFixedSize(true)
        }
    }

    private fun loadItems() {
        // No IDs means no database work; the empty state is shown at once.
        if (relatedItemIds.isEmpty()) {
            currentItems = emptyList()
            adapter.submitList(emptyList())
            showEmpty(getString(R.string.core_remaining_no_related_items))
            return
        }

        showLoading()
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val items = withContext(Dispatchers.IO) {
                    // Each ID is a separate query. IDs the DAO returns null for are dropped, so
                    // the result can be shorter than the ID list but keeps its order.
                    relatedItemIds.mapNotNull { itemId -> itemDao.getItemById(itemId) }
                }
                // The view may have been destroyed while the query ran; returning here avoids the
                // throwing binding getter.
                if (!isAdded || _binding == null) return@launch

                currentItems = items
                adapter.submitList(items)
                if (items.isEmpty()) {
                    showEmpty(getString(R.string.core_remaining_no_related_items))
                } else {
                    showContent(items)
                }
            } catch (throwable: Exception) {
                Logger.e("RelatedItemsFragment", "加载关联单品失败", throwable)
                if (!isAdded || _binding == null) return@launch
                showError(getString(R.string.core_remaining_load_related_items_failed))
            }
        }
    }

    /**
     * Each show method sets all four panels, so exactly one of them is visible after any call.
     */
    private fun showLoading() {
        binding.progressBar.visibility = View.VISIBLE
        binding.rvItems.visibility = View.GONE
        binding.layoutEmpty.visibility = View.GONE
        binding.layoutError.visibility = View.GONE
        binding.toolbar.setTitle(getString(R.string.core_remaining_related_items))
    }

    private fun showContent(items: List<ItemModel>) {
        binding.progressBar.visibility = View.GONE
        binding.rvItems.visibility = View.VISIBLE
        binding.layoutEmpty.visibility = View.GONE
        binding.layoutError.visibility = View.GONE
        // The title shows the number of items that actually loaded, not the number of IDs
        // requested.
        binding.toolbar.setTitle(getString(R.string.core_remaining_related_items_count, items.size))
    }

    private fun showEmpty(message: String) {
        binding.progressBar.visibility = View.GONE
        binding.rvItems.visibility = View.GONE
        binding.layoutEmpty.visibility = View.VISIBLE
        binding.layoutError.visibility = View.GONE
        binding.tvEmptyMessage.text = message
        binding.toolbar.setTitle(getString(R.string.core_remaining_related_items_count, 0))
    }

    private fun showError(message: String) {
        binding.progressBar.visibility = View.GONE
        binding.rvItems.visibility = View.GONE
        binding.layoutEmpty.visibility = View.GONE
        binding.layoutError.visibility = View.VISIBLE
        binding.tvErrorMessage.text = message
        binding.toolbar.setTitle(getString(R.string.core_remaining_related_items))
    }

    private fun navigateToItemDetail(item: ItemModel) {
        // Clicks can only come from a filled grid; this guard covers the case where no list has
        // been loaded.
        if (currentItems.isEmpty()) return

        val bundle = Bundle().apply {
            // The destination receives every loaded item plus the ID of the clicked one.
            putParcelableArrayList("itemModels", ArrayList(currentItems))
            putLong("currentItemId", item.id)
        }
        findNavController().navigate(
            R.id.action_related_items_to_item_container,
            bundle
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the binding, since the fragment can outlive its view.
        _binding = null
    }
}
