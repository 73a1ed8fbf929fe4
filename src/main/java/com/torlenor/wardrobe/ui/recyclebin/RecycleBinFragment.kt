/*
 * Shows the items of two bins, trash and archive, in a three-column grid and lets the user pick
 * several of them to restore, move to the other bin or delete for good. The view model holds the
 * current tab, the loaded items, selection mode and the selected IDs. The fragment only forwards
 * toolbar, grid and button taps to it and redraws from its LiveData observers. The toolbar's
 * segmented control and the view model's current tab are kept in step both ways. A tap on an item
 * outside these actions opens it in another screen, passing the whole current list.
 */
package com.torlenor.wardrobe.ui.recyclebin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.databinding.FragmentRecycleBinBinding
import com.torlenor.wardrobe.ui.common.decoration.GridSpacingItemDecoration
import com.torlenor.wardrobe.ui.recyclebin.adapter.RecycleBinAdapter
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.applyBottomToolbarMargin
import androidx.fragment.app.Fragment
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(Fragment::class)
class RecycleBinFragment : Hilt_RecycleBinFragment() {

    /**
     * Holds the view binding only from onCreateView until onDestroyView, so binding must not be
     * read outside that window or it throws.
     */
    private var _binding: FragmentRecycleBinBinding? = null
    private val binding get() = _binding!!
    /**
     * The view model is scoped to this fragment, so it and its tab and selection survive view
     * recreation such as rotation.
     */
    private val viewModel: RecycleBinViewModel by viewModels()
    private lateinit var adapter: RecycleBinAdapter

    companion object {
        private const val GRID_SPAN_COUNT = 3
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentRecycleBinBinding.inflate(inflater, container, false)

        // setupRecyclerView must run before setupObservers, because the items and selection
        // observers call the adapter, and a lateinit adapter read too early would throw.
        setupUI()
        setupToolbar()
        setupRecyclerView()
        setupBottomToolbar()
        setupObservers()

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // Reloads the current tab's items every time the screen comes back to the front, for
        // example after returning from the item screen, so changes made there show up in the grid.
        viewModel.loadCurrentItems()
    }

    private fun setupUI() {
        binding.root.setBackgroundColor(ColorManager.getBgColor(requireContext()))
    }

    private fun setupToolbar() {
        val toolbar = binding.toolbar
        toolbar.configureAsSecondaryPage(getString(R.string.ui_recycle_bin))
        toolbar.setShowSegmentedControl(true)
        toolbar.setSegmentTexts(
            getString(R.string.ui_recycle_bin),
            getString(R.string.ui_archive_box)
        )
        toolbar.setSegmentSelectedIndex(0)
        // Index 0 maps to TRASH and any other index maps to MEMORY, which matches the segment
        // order set just above.
        toolbar.setSegmentSelectionListener { index ->
            val tab = if (index == 0) RecycleBinTab.TRASH else RecycleBinTab.MEMORY
            viewModel.setCurrentTab(tab)
        }

        toolbar.setBackClickListener {
            findNavController().navigateUp()
        }

        toolbar.setRightButtonText(getString(R.string.ui_select))
        // The same button enters and leaves selection mode; its label is switched by the
        // isSelectionMode observer.
        toolbar.setRightButtonClickListener {
            viewModel.toggleSelectionMode()
        }
    }

    private fun setupRecyclerView() {
        // On a plain item tap, the destination gets a copy of every item now shown plus the tapped
        // ID, so it can page through the same list starting at that item; a null list is sent as
        // empty.
        adapter = RecycleBinAdapter(
            onItemClick = { item ->
                val args = bundleOf(
                    "itemModels" to ArrayList(viewModel.items.value ?: emptyList()),
                    "currentItemId" to item.ID
                )
                findNavController().navigate(
                    R.id.action_recycle_bin_to_item_container,
                    args
                )
            },
            onItemSelectionChanged = { item, _ ->
                viewModel.toggleItemSelection(item.ID)
            }
        )

        val recyclerView = binding.rvItems
        recyclerView.layoutManager = GridLayoutManager(requireContext(), GRID_SPAN_COUNT)
        recyclerView.adapter = adapter

        // Converts 12 dp to pixels, for example 12 × 2.75 = 33 px on a 2.75-density screen; toInt
        // truncates any fraction.
        val spacing = (12 * recyclerView.resources.displayMetrics.density).toInt()
        recyclerView.addItemDecoration(GridSpacingItemDecoration(GRID_SPAN_COUNT, spacing, false))
    }

    private fun setupBottomToolbar() {
        binding.root.applyBottomToolbarMargin(binding.bottomToolbar)
        binding.bottomToolbar.setBackgroundColor(
            ColorManager.getWhiteBgColor(requireContext())
        )
        binding.llRestore.setOnClickListener {
            showRestoreConfirmation()
        }
        binding.llSecondaryAction.setOnClickListener {
            handleSecondaryAction()
        }
        binding.llDelete.setOnClickListener {
            showDeleteConfirmation()
        }
    }

    private fun setupObservers() {
        viewModel.items.observe(viewLifecycleOwner) { items ->
            adapter.submitList(items)
            updateUIState(items)
        }

        viewModel.currentTab.observe(viewLifecycleOwner) { tab ->
            val selectedIndex = if (tab == RecycleBinTab.TRASH) 0 else 1
            // Only sets the segment when it differs, so a change the user made by tapping is not
            // pushed back into the control.
            if (binding.toolbar.getSegmentSelectedIndex() != selectedIndex) {
                binding.toolbar.setSegmentSelectedIndex(selectedIndex)
            }
            // Switching tabs also swaps the empty-state text and the middle bottom action, so both
            // always describe the visible bin.
            updateEmptyCopy(tab)
            updateBottomToolbarForTab(tab)
        }


        viewModel.isLoading.observe(viewLifecycleOwner) { isLoading ->
            binding.progressBar.visibility = if (isLoading) View.VISIBLE else View.GONE
        }

        viewModel.isSelectionMode.observe(viewLifecycleOwner) { selectionMode ->
            adapter.setSelectionMode(selectionMode)
            // The bottom action bar exists only while selecting, so its buttons can only be tapped
            // in selection mode.
            binding.bottomToolbar.visibility = if (selectionMode) View.VISIBLE else View.GONE
            binding.toolbar.setRightButtonText(
                if (selectionMode) getString(R.string.cancel)
                else getString(R.string.ui_select)
            )
        }

        viewModel.selectedItems.observe(viewLifecycleOwner) { selectedIds ->
            adapter.updateSelection(selectedIds)
        }

        viewModel.errorMessage.observe(viewLifecycleOwner) { message ->
            message?.let {
                Toast.makeText(requireContext(), it.resolve(requireContext()), Toast.LENGTH_SHORT).show()
                viewModel.clearError()
            }
        }
    }

    private fun updateUIState(items: List<ItemModel>) {
        val isEmpty = items.isEmpty()
        binding.rvItems.visibility = if (isEmpty) View.GONE else View.VISIBLE
        binding.layoutEmpty.visibility = if (isEmpty) View.VISIBLE else View.GONE
    }

    private fun showRestoreConfirmation() {
        // A missing selection counts as zero, so the dialog is skipped and a hint is shown
        // instead.
        val selectedCount = viewModel.selectedItems.value?.size ?: 0
        if (selectedCount == 0) {
            Toast.makeText(requireContext(), R.string.ui_select_items_to_restore, Toast.LENGTH_SHORT).show()
            return
        }

        AlertDialog.Builder(requireContext())
            .setTitle(R.string.ui_restore_item)
            .setMessage(getString(R.string.ui_restore_selected_confirm, selectedCount))
            .setPositiveButton(R.string.ui_restore) { _, _ ->
                viewModel.restoreSelectedItems {
                    Toast.makeText(
                        requireContext(),
                        getString(R.string.ui_items_restored, selectedCount),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun handleSecondaryAction() {
        val selectedCount = viewModel.selectedItems.value?.size ?: 0
        if (selectedCount == 0) {
            Toast.makeText(requireContext(), R.string.ui_select_items_first, Toast.LENGTH_SHORT).show()
            return
        }

        // The tab is read before the move starts, so the toast names the bin the items left from:
        // archiving out of TRASH, or sending back to the recycle bin from MEMORY.
        val currentTab = viewModel.currentTab.value ?: RecycleBinTab.TRASH
        viewModel.moveSelectedItemsToOppositeBin {
            val message = if (currentTab == RecycleBinTab.TRASH) {
                getString(R.string.ui_items_archived, selectedCount)
            } else {
                getString(R.string.ui_items_moved_to_recycle_bin, selectedCount)
            }
            Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
        }
    }

    private fun showDeleteConfirmation() {
        val selectedCount = viewModel.selectedItems.value?.size ?: 0
        if (selectedCount == 0) {
            Toast.makeText(requireContext(), R.string.ui_select_items_to_delete, Toast.LENGTH_SHORT).show()
            return
        }

        AlertDialog.Builder(requireContext())
            .setTitle(R.string.ui_delete_permanently)
            .setMessage(getString(R.string.ui_delete_selected_permanently_confirm, selectedCount))
            .setPositiveButton(R.string.ui_delete) { _, _ ->
                viewModel.deleteSelectedItems(requireContext()) {
                    Toast.makeText(
                        requireContext(),
                        getString(R.string.ui_items_deleted, selectedCount),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding when the view goes away, so the fragment does not keep the old view
        // tree alive while it sits on the back stack.
        _binding = null
    }

    /**
     * Picks the empty-state title and hint for the given tab; updateUIState decides whether that
     * empty layout is shown at all.
     */
    private fun updateEmptyCopy(tab: RecycleBinTab) {
        if (tab == RecycleBinTab.TRASH) {
            binding.tvEmptyTitle.setText(R.string.ui_recycle_bin_empty)
            binding.tvEmptySubtitle.setText(R.string.ui_recycle_bin_empty_hint)
        } else {
            binding.tvEmptyTitle.setText(R.string.ui_archive_box_empty)
            binding.tvEmptySubtitle.setText(R.string.ui_archive_box_empty_hint)
        }
    }

    /**
     * Sets the middle bottom action to point at the other bin. In TRASH it shows the archive icon
     * and label, and in MEMORY the trash icon and the move-to-recycle-bin label. Its content
     * description is updated too.
     */
    private fun updateBottomToolbarForTab(tab: RecycleBinTab) {
        if (tab == RecycleBinTab.TRASH) {
            binding.ivSecondaryAction.setImageResource(R.drawable.ic_archive_box)
            binding.ivSecondaryAction.contentDescription = getString(R.string.ui_archive)
            binding.tvSecondaryAction.setText(R.string.ui_archive)
        } else {
            binding.ivSecondaryAction.setImageResource(R.drawable.ic_trashbin)
            binding.ivSecondaryAction.contentDescription = getString(R.string.ui_move_to_recycle_bin)
            binding.tvSecondaryAction.setText(R.string.ui_move_to_recycle_bin)
        }
    }

}
