/*
 * Shows a wardrobe's matches in a grid with sort, filter, display settings, grid density
 * switching, drag reordering and batch move-to-trash or move-to-occasion. The view model's
 * LiveData (items, loading, error, sort type, filter, display config) drives the grid, empty and
 * error layouts, toolbar title and bottom buttons. A selection mode swaps the bottom toolbar for
 * the batch toolbar and turns item taps into selection toggles. The fragment keeps the selection
 * state in isSelectionMode and selectedMatchIds, and every change to it goes through
 * renderToolbarState, updateSelectionToolbar and the adapter together.
 */
package com.torlenor.wardrobe.ui.matchoverview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.constants.enums.SortType
import com.torlenor.wardrobe.data.model.FilterCriteria
import com.torlenor.wardrobe.data.model.MatchItemModel
import com.torlenor.wardrobe.data.prefs.PreferenceManager
import com.torlenor.wardrobe.databinding.FragmentMatchOverviewBinding
import com.torlenor.wardrobe.manager.RefreshEventManager
import com.torlenor.wardrobe.ui.common.decoration.GridSpacingItemDecoration
import com.torlenor.wardrobe.ui.common.dialogs.GeneralSortDialog
import com.torlenor.wardrobe.ui.common.dialogs.OccasionPickerDialog
import com.torlenor.wardrobe.ui.itemoverview.ItemOverviewGridDensity
import com.torlenor.wardrobe.ui.itemoverview.ItemOverviewGridTransitionController
import com.torlenor.wardrobe.ui.itemoverview.ItemOverviewToolbarMenuPopup
import com.torlenor.wardrobe.ui.matchoverview.adapter.MatchOverviewGridAdapter
import com.torlenor.wardrobe.ui.matchoverview.dialogs.MatchFilterDialog
import com.torlenor.wardrobe.ui.matchoverview.dialogs.MatchOverviewDisplaySettingsDialog
import com.torlenor.wardrobe.ui.navigation.navigateFromCurrent
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.Logger
import com.torlenor.wardrobe.utils.applyBottomToolbarMargin
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * 搭配总览页。
 *
 * 展示某个衣橱下的所有搭配，
 * 并支持显示设置、排序、筛选以及批量移入回收站和批量移动。
 */
@AndroidEntryPoint(Fragment::class)
class MatchOverviewFragment : Hilt_MatchOverviewFragment() {

    private var _binding: FragmentMatchOverviewBinding? = null
    /**
     * Throws once onDestroyView has cleared _binding, so callbacks that can outlive the view must
     * check _binding or isAdded first.
     */
    private val binding get() = _binding!!

    private val viewModel: MatchOverviewViewModel by viewModels()

    @Inject
    lateinit var preferenceManager: PreferenceManager

    @Inject
    lateinit var refreshEventManager: RefreshEventManager

    private lateinit var adapter: MatchOverviewGridAdapter
    private lateinit var gridLayoutManager: GridLayoutManager
    private lateinit var gridTransitionController: ItemOverviewGridTransitionController
    private var gridDecoration: GridSpacingItemDecoration? = null
    /**
     * Replaced with the saved column count in setupRecyclerView, and later changed only through
     * installGridDensity.
     */
    private var currentGridDensity = ItemOverviewGridDensity.STANDARD
    /**
     * One-shot flag set by the sort dialog and consumed by the sort type observer, so only a real
     * sort change scrolls back to the top.
     */
    private var shouldScrollToTopOnSortChange = false
    private var isSelectionMode = false
    /**
     * Kept by the ItemTouchHelper callback so a density switch does not try to preserve position
     * during a drag.
     */
    private var isDragInProgress = false
    private var toolbarMenuPopup: ItemOverviewToolbarMenuPopup? = null
    /**
     * Insertion-ordered set of selected match IDs, reused as a live reference by the adapter and
     * the batch calls.
     */
    private val selectedMatchIds = linkedSetOf<Long>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentMatchOverviewBinding.inflate(inflater, container, false)
        // Setup runs before the observers are attached, so adapter, layout manager and toolbar
        // exist when the first LiveData value arrives.
        setupUI()
        setupToolbar()
        setupRecyclerView()
        setupBottomToolbar()
        setupObservers()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 初始化参数。
        arguments?.let { args ->
            if (args.containsKey("occasion_id")) {
                // Applied before loadData below, so the first load is already limited to the given
                // occasion.
                viewModel.initializeWithOccasion(args.getLong("occasion_id"))
            }
        }

        // 底部工具栏避让系统导航栏。
        binding.root.applyBottomToolbarMargin(binding.toolbarContainer)

        loadData()
    }

    override fun onResume() {
        super.onResume()
        // 从偏好设置刷新排序方式，确保设置变更后保持一致。
        viewModel.refreshSortTypeFromPreferences()
    }

    private fun setupUI() {
        // 应用主题背景色。
        binding.root.setBackgroundColor(
            ColorManager.getBgColor(requireContext())
        )
    }

    private fun setupToolbar() {
        binding.toolbar.apply {
            configureAsSecondaryPage(getString(R.string.leftovers_match_overview))
            setRightButton1Icon(R.drawable.ic_more_circle)
            setRightButton1ClickListener { showToolbarMenu() }
            setBackClickListener {
                if (isSelectionMode) {
                    exitSelectionMode()
                } else {
                    findNavController().navigateUp()
                }
            }
            setRightTextClickListener {
                exitSelectionMode()
            }
            setLeftActionClickListener {
                toggleSelectAllState()
            }
        }
        // Sets the initial non-selection toolbar look; isSelectionMode is false here.
        renderToolbarState()
    }

    private fun setupRecyclerView() {
        currentGridDensity = ItemOverviewGridDensity.fromColumnCount(
            preferenceManager.matchOverviewGridColumnCount
        )
        adapter = MatchOverviewGridAdapter(
            onItemClick = { match -> navigateToMatchDetail(match) },
            onItemSelectionToggle = { match -> toggleMatchSelection(match) }
        ).apply {
            onOrderChanged = { orderedItems -> viewModel.onItemsReordered(orderedItems) }
            // The adapter gets the same density as the layout manager below, so cell layout and
            // span count match from the start.
            updateGridDensity(currentGridDensity)
        }

        gridLayoutManager = GridLayoutManager(requireContext(), currentGridDensity.columnCount)
        binding.rvItems.apply {
            layoutManager = gridLayoutManager
            adapter = this@MatchOverviewFragment.adapter
            // Item animations are off, so list updates and density changes redraw at once.
            itemAnimator = null
            setHasFixedSize(true)
        }
        replaceGridDecoration(currentGridDensity)

        val itemTouchHelper = object : ItemTouchHelper.Callback() {
            override fun getMovementFlags(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder
            ): Int {
                // Drag is allowed in all four directions because items sit in a grid; the swipe
                // flags are 0, so onSwiped never fires.
                val dragFlags =
                    ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
                return makeMovementFlags(dragFlags, 0)
            }

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                val fromPosition = viewHolder.bindingAdapterPosition
                val toPosition = target.bindingAdapterPosition
                // The adapter only moves items locally during the drag; the final order reaches
                // the view model through onOrderChanged.
                adapter.onItemMove(fromPosition, toPosition)
                return true
            }

            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
                super.onSelectedChanged(viewHolder, actionState)
                // True only while a drag is in progress; ending or cancelling the drag sets it
                // back to false.
                isDragInProgress = actionState == ItemTouchHelper.ACTION_STATE_DRAG
            }

            override fun isLongPressDragEnabled(): Boolean {
                // Long-press drag is allowed only under manual sort and outside selection mode, so
                // reordering never fights a sorted order or a selection tap.
                return !isSelectionMode &&
                    viewModel.currentSortType.value == SortType.MANUAL_SORT
            }

            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)
                isDragInProgress = false
                // Lets the adapter settle the moved order once the drag ends.
                adapter.onDragFinished()
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // 未启用滑动手势。
            }
        }
        ItemTouchHelper(itemTouchHelper).attachToRecyclerView(binding.rvItems)

        gridTransitionController = ItemOverviewGridTransitionController(
            recyclerView = binding.rvItems,
            currentDensity = { currentGridDensity },
            canPreservePosition = {
                !isSelectionMode &&
                    !isDragInProgress &&
                    adapter.itemCount > 0
            },
            findCurrentAnchorPosition = { itemId ->
                adapter.findPositionByItemId(itemId)
            },
            onApplyDensity = { density, anchorId, anchorOffset ->
                installGridDensity(density, anchorId, anchorOffset)
            }
        )
    }

    private fun installGridDensity(
        density: ItemOverviewGridDensity,
        anchorPosition: Int,
        anchorOffset: Int
    ) {
        currentGridDensity = density
        // Persists the column count, so the next setupRecyclerView starts with the same density.
        preferenceManager.matchOverviewGridColumnCount = density.columnCount
        adapter.updateGridDensity(density)
        replaceGridDecoration(density)
        if (gridLayoutManager.spanCount != density.columnCount) {
            gridLayoutManager.spanCount = density.columnCount
            // Cached span indexes belong to the old column count and must be dropped after
            // spanCount changes.
            gridLayoutManager.spanSizeLookup.invalidateSpanIndexCache()
        }
        // The anchor is used only if it is still inside the list; for example, anchor 12 with 10
        // items skips the scroll.
        if (anchorPosition != RecyclerView.NO_POSITION &&
            anchorPosition < adapter.itemCount
        ) {
            gridLayoutManager.scrollToPositionWithOffset(anchorPosition, anchorOffset)
        }
        binding.rvItems.requestLayout()
    }

    private fun replaceGridDecoration(density: ItemOverviewGridDensity) {
        // The old decoration must be removed first, or the spacing would add up with each density
        // change.
        gridDecoration?.let(binding.rvItems::removeItemDecoration)
        // Converts dp to px and truncates; for example, 8 dp at density 2.75 gives 22 px.
        val spacingPx = (
            density.spacingDp * resources.displayMetrics.density
        ).toInt()
        gridDecoration = GridSpacingItemDecoration(
            spanCount = density.columnCount,
            spacingPx = spacingPx,
            includeEdge = false
        ).also(binding.rvItems::addItemDecoration)
        binding.rvItems.invalidateItemDecorations()
    }

    private fun setupBottomToolbar() {
        binding.btnSort.setOnClickListener {
            showSortOptionsDialog()
        }

        binding.btnFilter.setOnClickListener {
            showFilterDialog()
        }

        // btnRetry is nullable in the binding, so the listener is set only when the inflated
        // layout has this view.
        binding.btnRetry?.setOnClickListener {
            viewModel.loadAllItems()
        }

        binding.btnDeleteMatches.setOnClickListener {
            confirmMoveSelectedMatchesToTrash()
        }

        binding.btnMoveMatches.setOnClickListener {
            showMoveToOccasionDialog()
        }

        applyBottomToolbarTheme()
        updateSelectionToolbar()
    }

    private fun applyBottomToolbarTheme() {
        val textColor = ColorManager.getTextColor(requireContext())
        // The sort icon keeps its own colors, while the filter icon is tinted with the theme text
        // color.
        binding.ivSortIcon.clearColorFilter()
        binding.ivFilterIcon.setColorFilter(textColor)
    }

    private fun setupObservers() {
        viewModel.items.observe(viewLifecycleOwner) { items ->
            adapter.submitList(items)
            // Runs after submitList so IDs of removed matches are pruned from the selection before
            // counts and labels are redrawn.
            syncSelectionWithItems(items)

            updateItemCount(items.size)
            updateUIState(items)
        }

        viewModel.isLoading.observe(viewLifecycleOwner) { isLoading ->
            binding.progressBar.isVisible = isLoading
            // When loading ends, the visible layout is recomputed from the last item list, because
            // the items observer may have fired while loading was still true.
            if (!isLoading) {
                viewModel.items.value?.let { items ->
                    updateUIState(items)
                }
            }
        }

        viewModel.errorMessage.observe(viewLifecycleOwner) { errorMessage ->
            binding.layoutError.isVisible = errorMessage.isNotEmpty()
            binding.tvErrorMessage.text = errorMessage
        }

        viewModel.currentSortType.observe(viewLifecycleOwner) { sortType ->
            updateSortButtonText(sortType)
            // Without a display config yet, the adapter falls back to no display mode with total
            // price as the fixed property.
            adapter.updateDisplayConfig(
                viewModel.displayConfig.value ?: MatchOverviewDisplayConfig(
                    MatchOverviewDisplayMode.NONE,
                    MatchOverviewFixedProperty.TOTAL_PRICE
                ),
                sortType
            )
            if (shouldScrollToTopOnSortChange) {
                shouldScrollToTopOnSortChange = false
                // The scroll is posted so it runs after the re-sorted list has been laid out.
                binding.rvItems.post {
                    (binding.rvItems.layoutManager as? GridLayoutManager)
                        ?.scrollToPositionWithOffset(0, 0)
                }
            }
        }

        viewModel.currentFilterCriteria.observe(viewLifecycleOwner) { criteria ->
            updateFilterButtonState(criteria)
        }
        viewModel.displayConfig.observe(viewLifecycleOwner) { displayConfig ->
            adapter.updateDisplayConfig(
                displayConfig,
                viewModel.currentSortType.value ?: SortType.RECENT_ADDED
            )
        }

        // Only these three trigger sources reload the list; other home refresh events are ignored.
        refreshEventManager.homeRefreshEvent.observe(viewLifecycleOwner) { event ->
            if (event.triggerSource == "data_change" ||
                event.triggerSource == "wardrobe_switch" ||
                event.triggerSource == "app_initialization"
            ) {
                viewModel.loadAllItems()
            }
        }
    }

    private fun loadData() {
        viewModel.loadAllItems()
    }

    /**
     * Precedence is loading, then error, then empty, then list: loading or an error hides both the
     * grid and the empty layout.
     */
    private fun updateUIState(items: List<MatchItemModel>) {
        val isLoading = viewModel.isLoading.value == true
        val errorMessage = viewModel.errorMessage.value

        // The error layout is set first, so it is correct even when the loading branch returns
        // early.
        binding.layoutError.isVisible = errorMessage.isNullOrEmpty().not()

        if (isLoading) {
            binding.rvItems.isVisible = false
            binding.layoutEmpty.isVisible = false
            return
        }

        if (errorMessage.isNullOrEmpty().not()) {
            binding.rvItems.isVisible = false
            binding.layoutEmpty.isVisible = false
            return
        }

        if (items.isEmpty()) {
            binding.rvItems.isVisible = false
            binding.layoutEmpty.isVisible = true
        } else {
            binding.rvItems.isVisible = true
            binding.layoutEmpty.isVisible = false
        }
    }

    private fun updateItemCount(count: Int) {
        // The title becomes the formatted page name with the current item count, replacing the
        // title set in setupToolbar.
        binding.toolbar.setTitleText(
            getString(R.string.leftovers_match_overview_count, count)
        )
    }

    private fun updateSortButtonText(sortType: SortType) {
        binding.tvSortText.setText(sortType.displayNameRes)
    }

    // ==================== 显示设置 ====================

    private fun showToolbarMenu() {
        // Any popup still open is dismissed first, so tapping the button twice never stacks two
        // menus.
        toolbarMenuPopup?.dismiss()
        toolbarMenuPopup = ItemOverviewToolbarMenuPopup.show(
            anchorView = binding.toolbar.getRightButton1View(),
            currentDensity = currentGridDensity,
            onDensitySelected = gridTransitionController::switchTo,
            onSelectItems = { enterSelectionMode() },
            onDisplaySettings = { showDisplaySettingsDialog() }
        )
    }

    private fun showDisplaySettingsDialog() {
        MatchOverviewDisplaySettingsDialog.newInstance(
            viewModel.displayConfig.value ?: MatchOverviewDisplayConfig(
                MatchOverviewDisplayMode.NONE,
                MatchOverviewFixedProperty.TOTAL_PRICE
            )
        ) { displayConfig ->
            viewModel.updateDisplayConfig(
                displayConfig.mode,
                displayConfig.fixedProperty
            )
        }.show(
            childFragmentManager,
            "MatchOverviewDisplaySettingsDialog"
        )
    }

    // ==================== 排序 ====================

    private fun showSortOptionsDialog() {
        val dialog =
            GeneralSortDialog.newInstanceForMatches(
                viewModel.currentSortType.value ?: SortType.RECENT_ADDED
            ) { sortType ->
                shouldScrollToTopOnSortChange = sortType != viewModel.currentSortType.value
                viewModel.setSortType(sortType)
            }

        dialog.show(childFragmentManager, "SortOptions")
    }

    // ==================== 筛选 ====================

    private fun showFilterDialog() {
        MatchFilterDialog.newInstance(
            currentFilterCriteria = viewModel.getCurrentFilterCriteria(),
            onFilterApplied = { filterCriteria ->
                viewModel.updateFilterCriteria(filterCriteria)
            },
            onFilterCleared = {
                viewModel.clearAllFilters()
            }
        ).show(
            childFragmentManager,
            "MatchFilterDialog"
        )
    }

    private fun updateFilterButtonState(criteria: FilterCriteria?) {
        // A null criteria counts as 0 active filters; for example, 2 active filters show the count
        // label, 0 shows the plain label.
        val activeFilterCount = criteria?.getActiveFilterCount() ?: 0
        binding.tvFilterText.text = when {
            activeFilterCount > 0 -> getString(R.string.leftovers_filter_count, activeFilterCount)
            else -> getString(R.string.leftovers_filter)
        }
    }

    // ==================== 搭配详情导航 ====================

    private fun navigateToMatchDetail(match: MatchItemModel) {
        // In selection mode taps toggle selection through the adapter, so the detail page is not
        // opened.
        if (isSelectionMode) {
            return
        }

        // The detail page gets every current match ID plus the tapped one, so it can page through
        // the same list in order.
        val matchIdList = viewModel.items.value.orEmpty().map { it.ID }
        val bundle = bundleOf(
            "matchIds" to ArrayList(matchIdList),
            "currentMatchId" to match.ID
        )

        try {
            // Navigates only if the current destination is still this page; otherwise the callback
            // just logs, which blocks double navigation from fast taps.
            findNavController().navigateFromCurrent(
                expectedSourceDestinationId = R.id.navigation_match_overview,
                actionId = R.id.action_match_overview_to_match_container,
                args = bundle
            ) { currentDestinationId ->
                Logger.w(
                    "MatchOverviewFragment",
                    "跳转搭配详情取消: currentDestination=$currentDestinationId, expected=${R.id.navigation_match_overview}"
                )
            }
        } catch (e: Exception) {
            // Navigation exceptions are logged and shown as a toast instead of crashing the page.
            Logger.e("MatchOverviewFragment", "跳转搭配详情失败", e)
            Toast.makeText(
                requireContext(),
                R.string.leftovers_page_navigation_failed,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    private fun enterSelectionMode() {
        // Selection mode is refused when there is nothing to select.
        if (viewModel.getCurrentItems().isEmpty()) {
            Toast.makeText(requireContext(), R.string.leftovers_no_selectable_matches, Toast.LENGTH_SHORT).show()
            return
        }

        isSelectionMode = true
        selectedMatchIds.clear()
        renderToolbarState()
        updateSelectionToolbar()
        updateBottomToolbarVisibility()
        adapter.updateSelectionState(true, selectedMatchIds)
    }

    private fun exitSelectionMode() {
        isSelectionMode = false
        // State is reset before the binding check, so a view rebuilt later starts outside
        // selection mode.
        selectedMatchIds.clear()
        // A batch result can arrive after the view is gone; the next view is built from this state.
        if (_binding == null) return
        renderToolbarState()
        updateSelectionToolbar()
        updateBottomToolbarVisibility()
        adapter.updateSelectionState(false, emptySet())
    }

    private fun toggleMatchSelection(match: MatchItemModel) {
        if (!isSelectionMode) return

        // add returns false when the ID is already present, so the same tap removes it: a toggle.
        if (!selectedMatchIds.add(match.ID)) {
            selectedMatchIds.remove(match.ID)
        }

        renderToolbarState()
        updateSelectionToolbar()
        adapter.updateSelectionState(true, selectedMatchIds)
    }

    private fun syncSelectionWithItems(items: List<MatchItemModel>) {
        if (!isSelectionMode) return

        val validIds = items.map { it.ID }.toSet()
        // Drops selected IDs that are no longer in the list; for example, selected {1, 2, 5} with
        // items 1, 2, 3 leaves {1, 2}.
        selectedMatchIds.retainAll(validIds)
        renderToolbarState()
        updateSelectionToolbar()
        adapter.updateSelectionState(true, selectedMatchIds)
    }

    private fun renderToolbarState() {
        val toolbar = binding.toolbar
        if (isSelectionMode) {
            toolbar.hideLeftButton()
            toolbar.showBackButton(false)
            val allSelected = areAllVisibleMatchesSelected()
            toolbar.setLeftActionText(
                getString(
                    if (allSelected) R.string.leftovers_deselect_all
                    else R.string.leftovers_select_all
                )
            )
            // Select all is disabled when the current list is empty.
            toolbar.setLeftActionEnabled(viewModel.getCurrentItems().isNotEmpty())
            toolbar.hideRightButton1()
            toolbar.setRightButtonText(getString(R.string.complete))
        } else {
            toolbar.hideLeftActionButton()
            toolbar.hideRightTextButton()
            toolbar.setRightButton1Icon(R.drawable.ic_more_circle)
            toolbar.showBackButton(true)
        }
    }

    private fun updateBottomToolbarVisibility() {
        binding.bottomToolbar.isVisible = !isSelectionMode
        binding.selectionToolbar.isVisible = isSelectionMode
    }

    private fun updateSelectionToolbar() {
        val hasSelection = selectedMatchIds.isNotEmpty()
        binding.btnDeleteMatches.isEnabled = hasSelection
        // With no selection both batch buttons are disabled and drawn at half opacity.
        binding.btnDeleteMatches.alpha = if (hasSelection) 1f else 0.5f
        binding.btnMoveMatches.isEnabled = hasSelection
        binding.btnMoveMatches.alpha = if (hasSelection) 1f else 0.5f
        if (isSelectionMode) {
            binding.toolbar.setLeftActionText(
                getString(
                    if (areAllVisibleMatchesSelected()) R.string.leftovers_deselect_all
                    else R.string.leftovers_select_all
                )
            )
        }
    }

    private fun toggleSelectAllState() {
        if (!isSelectionMode) return

        val targetIds = viewModel.getCurrentItems().map { it.ID }
        if (targetIds.isEmpty()) return

        // If everything is already selected the tap clears the selection; otherwise it replaces
        // the selection with every current ID.
        if (areAllVisibleMatchesSelected()) {
            selectedMatchIds.clear()
        } else {
            selectedMatchIds.clear()
            selectedMatchIds.addAll(targetIds)
        }

        renderToolbarState()
        updateSelectionToolbar()
        adapter.updateSelectionState(true, selectedMatchIds)
    }

    private fun areAllVisibleMatchesSelected(): Boolean {
        val visibleIds = viewModel.getCurrentItems()
        // Compares counts only, so it relies on the set holding only current IDs, which
        // syncSelectionWithItems maintains; 3 items with 3 selected is true, and an empty list is
        // always false.
        return visibleIds.isNotEmpty() && selectedMatchIds.size == visibleIds.size
    }

    private fun confirmMoveSelectedMatchesToTrash() {
        val selectedCount = selectedMatchIds.size
        if (selectedCount == 0) {
            Toast.makeText(requireContext(), R.string.leftovers_select_matches_first, Toast.LENGTH_SHORT).show()
            return
        }

        AlertDialog.Builder(requireContext())
            .setTitle(R.string.leftovers_move_to_recycle_bin)
            .setMessage(getString(R.string.leftovers_move_matches_to_recycle_bin_confirm, selectedCount))
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.confirm) { _, _ ->
                viewModel.moveMatchesToTrash(selectedMatchIds) { success, msg ->
                    if (!isAdded) return@moveMatchesToTrash
                    requireActivity().runOnUiThread {
                        Toast.makeText(
                            requireContext(),
                            msg,
                            if (success) Toast.LENGTH_SHORT else Toast.LENGTH_LONG
                        ).show()
                        // On success selection mode ends; on failure the selection stays and the
                        // message is shown longer.
                        if (success) {
                            exitSelectionMode()
                        }
                    }
                }
            }
            .show()
    }

    private fun showMoveToOccasionDialog() {
        if (selectedMatchIds.isEmpty()) {
            Toast.makeText(requireContext(), R.string.leftovers_select_matches_first, Toast.LENGTH_SHORT).show()
            return
        }

        // The picker always starts with no occasion preselected, whatever the selected matches
        // already belong to.
        val picker = OccasionPickerDialog.newInstance(
            wardrobeId = viewModel.getCurrentWardrobeId(),
            initialSelectedIds = emptyList()
        ) { selectedIds, selectedNames ->
            confirmMoveMatchesToOccasions(selectedIds, selectedNames)
        }
        picker.show(childFragmentManager, "MatchOverviewMoveOccasion")
    }

    private fun confirmMoveMatchesToOccasions(
        occasionIds: List<Long>,
        occasionNames: List<String>
    ) {
        val selectedCount = selectedMatchIds.size
        // An empty name list is shown as the no-occasion label; for example, ["Work", "Party"]
        // becomes "Work, Party".
        val targetNames = occasionNames.ifEmpty {
            listOf(getString(R.string.leftovers_no_occasion))
        }.joinToString(", ")

        AlertDialog.Builder(requireContext())
            .setTitle(R.string.leftovers_move_to)
            .setMessage(
                getString(
                    R.string.leftovers_move_matches_to_occasion_confirm,
                    selectedCount,
                    targetNames
                )
            )
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.confirm) { _, _ ->
                viewModel.moveMatchesToOccasions(selectedMatchIds, occasionIds) { success, msg ->
                    if (!isAdded) return@moveMatchesToOccasions
                    requireActivity().runOnUiThread {
                        Toast.makeText(
                            requireContext(),
                            msg,
                            if (success) Toast.LENGTH_SHORT else Toast.LENGTH_LONG
                        ).show()
                        // Same handling as the trash flow: on success selection mode ends, and on
                        // failure the selection is kept.
                        if (success) {
                            exitSelectionMode()
                        }
                    }
                }
            }
            .show()
    }

    override fun onDestroyView() {
        toolbarMenuPopup?.dismiss()
        toolbarMenuPopup = null
        // The guard avoids an uninitialized lateinit access if setupRecyclerView never ran.
        if (::gridTransitionController.isInitialized) {
            gridTransitionController.detach()
        }
        super.onDestroyView()
        // Cleared after super so later binding access fails, which is why async callbacks check
        // _binding or isAdded.
        _binding = null
    }

    companion object {
        private const val TAG = "MatchOverviewFragment"
    }
}
