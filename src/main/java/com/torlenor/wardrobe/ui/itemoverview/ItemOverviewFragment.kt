/*
 * Shows the items of a wardrobe as a grid, optionally narrowed to a category and subcategory
 * passed in the arguments. The user can sort, filter, change display settings, change column
 * density and enter a selection mode for batch trash, copy, move and edit. LiveData from
 * ItemOverviewViewModel feeds the ItemGridAdapter, toolbar and empty, error and loading layouts,
 * and user actions go back to the view model or through navigation. The selection state lives in
 * the fragment and is kept in the saved-state bundle. Each change to it is redrawn by the same
 * group of toolbar, bottom-bar, drag and adapter updates. One-time tips appear after a short delay
 * through a single posted runnable.
 */
package com.torlenor.wardrobe.ui.itemoverview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.constants.enums.SortType
import com.torlenor.wardrobe.data.model.FilterCriteria
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.prefs.PreferenceManager
import com.torlenor.wardrobe.databinding.FragmentItemOverviewBinding
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.ui.common.DragItemTouchHelperCallback
import com.torlenor.wardrobe.ui.common.adapter.ItemGridAdapter
import com.torlenor.wardrobe.ui.common.decoration.GridSpacingItemDecoration
import com.torlenor.wardrobe.ui.common.dialogs.CategoryPickerDialog
import com.torlenor.wardrobe.ui.common.dialogs.GeneralSortDialog
import com.torlenor.wardrobe.ui.common.dialogs.WardrobePickerDialog
import com.torlenor.wardrobe.ui.itemoverview.dialogs.ItemFilterDialog
import com.torlenor.wardrobe.ui.itemoverview.dialogs.ItemOverviewDisplaySettingsDialog
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.WindowInsetsUtils
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Hilt injects preferenceManager when the fragment attaches, so the setup steps called from
 * onCreateView can read it.
 */
@AndroidEntryPoint(Fragment::class)
class ItemOverviewFragment : Hilt_ItemOverviewFragment() {

    companion object {
        private const val TAG = "ItemOverviewFragment"
        /**
         * Request keys that tell a WardrobePickerDialog result apart as copy or move. Both
         * listeners sit on childFragmentManager, so the picker must be shown there for its result
         * to arrive.
         */
        private const val COPY_WARDROBE_RESULT_KEY = "item_overview_copy_wardrobe_result"
        private const val MOVE_WARDROBE_RESULT_KEY = "item_overview_move_wardrobe_result"
        /**
         * Bundle keys under which onSaveInstanceState stores the selection state and onCreate
         * reads it back.
         */
        private const val STATE_SELECTION_MODE = "selection_mode"
        private const val STATE_SELECTED_ITEM_IDS = "selected_item_ids"
        private const val STATE_PENDING_WARDROBE_ACTION_ITEM_IDS = "pending_wardrobe_action_item_ids"

        /**
         * Wait before a tip is shown, in milliseconds, so the first layout can finish before a
         * dialog covers it.
         */
        private const val OVERVIEW_TIP_DELAY_MS = 350L
        /**
         * The grid guide shows while the stored itemOverviewGridGuideVersion is below this value.
         * Raising it shows the guide once more to everyone. installGridDensity also stores it, so
         * a user who already changed density never gets the guide.
         */
        private const val GRID_GUIDE_VERSION = 1
    }

    /**
     * Non-null only between onCreateView and onDestroyView. The binding getter throws outside that
     * window, which is why async callbacks check _binding first.
     */
    private var _binding: FragmentItemOverviewBinding? = null
    private val binding get() = _binding!!
    private val viewModel: ItemOverviewViewModel by viewModels()

    @Inject
    lateinit var preferenceManager: PreferenceManager

    private lateinit var adapter: ItemGridAdapter
    /**
     * Handles switches between grid densities. It calls back into installGridDensity to apply the
     * new column count and is detached in onDestroyView.
     */
    private lateinit var gridTransitionController: ItemOverviewGridTransitionController
    private lateinit var gridLayoutManager: GridLayoutManager
    private var gridDecoration: GridSpacingItemDecoration? = null
    /**
     * Density in effect now. It is read from preferences in setupRecyclerView and changed only
     * through installGridDensity.
     */
    private var currentGridDensity = ItemOverviewGridDensity.STANDARD
    private var itemTouchHelper: ItemTouchHelper? = null
    /**
     * Set by the drag callback while an item is being dragged. It blocks density transitions
     * during a drag.
     */
    private var isItemDragInProgress = false
    /**
     * Open tip dialog, if any. A non-null value stops a second tip from stacking on top, and
     * onDestroyView dismisses it.
     */
    private var statusBadgeTipDialog: AlertDialog? = null
    private var gridGuideDialog: AlertDialog? = null
    /**
     * True while overviewTipRunnable is posted and not yet run. It keeps scheduleOverviewTips from
     * posting the runnable twice.
     */
    private var overviewTipScheduled = false
    private var toolbarMenuPopup: ItemOverviewToolbarMenuPopup? = null

    // Shows the grid guide first; the status badge tip only when no guide was shown.
    private val overviewTipRunnable = Runnable {
        // Cleared first so that a later scheduleOverviewTips call, such as the one in the guide's
        // dismiss listener, can post again.
        overviewTipScheduled = false
        // The runnable may fire after the view is gone or the screen is paused, so it checks both.
        // The status badge tip shows only when the guide did not.
        if (_binding != null && isAdded &&
            lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) &&
            !showGridGuideIfNeeded()
        ) {
            showStatusBadgeTipIfNeeded()
        }
    }

    private var isSelectionMode = false
    private val selectedItemIds = mutableSetOf<Long>()
    /**
     * Snapshot of selectedItemIds taken when a wardrobe picker opens. The picker result may arrive
     * after recreation, so this set is saved in the bundle and the result listener reads it rather
     * than the live selection.
     */
    private val pendingWardrobeActionItemIds = mutableSetOf<Long>()
    /**
     * Set by the sort dialog only when the sort type really changes. The currentSortType observer
     * reads it once and clears it.
     */
    private var shouldScrollToTopOnSortChange = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null bundle means a first start, and both sets stay empty.
        isSelectionMode = savedInstanceState?.getBoolean(STATE_SELECTION_MODE, false) ?: false
        savedInstanceState
            ?.getLongArray(STATE_SELECTED_ITEM_IDS)
            ?.toList()
            ?.let(selectedItemIds::addAll)
        savedInstanceState
            ?.getLongArray(STATE_PENDING_WARDROBE_ACTION_ITEM_IDS)
            ?.toList()
            ?.let(pendingWardrobeActionItemIds::addAll)
    }

    /**
     * The id sets are stored as long arrays because Bundle has no set type. onCreate turns them
     * back into sets.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(STATE_SELECTION_MODE, isSelectionMode)
        outState.putLongArray(STATE_SELECTED_ITEM_IDS, selectedItemIds.toLongArray())
        outState.putLongArray(
            STATE_PENDING_WARDROBE_ACTION_ITEM_IDS,
            pendingWardrobeActionItemIds.toLongArray()
        )
        super.onSaveInstanceState(outState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Order matters: setupRecyclerView creates the adapter that setupBottomToolbar and
        // setupObservers use, and setupToolbar draws the selection mode restored in onCreate.
        _binding = FragmentItemOverviewBinding.inflate(inflater, container, false)
        setupUI()
        setupToolbar()
        setupRecyclerView()
        setupBottomToolbar()
        setupObservers()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The wardrobe id and name come from the picker, and the item ids come from the pending
        // snapshot. toSet copies that snapshot, so the confirm dialog clearing
        // pendingWardrobeActionItemIds later does not empty the ids it was given. A result with no
        // wardrobe is ignored.
        childFragmentManager.setFragmentResultListener(COPY_WARDROBE_RESULT_KEY, viewLifecycleOwner) { _, bundle ->
            val wardrobe = WardrobePickerDialog.selectedWardrobe(bundle) ?: return@setFragmentResultListener
            confirmCopyItemsToWardrobe(
                targetWardrobeId = wardrobe.ID,
                targetWardrobeName = localizedSystemName(requireContext(), wardrobe),
                itemIds = pendingWardrobeActionItemIds.toSet()
            )
        }
        childFragmentManager.setFragmentResultListener(MOVE_WARDROBE_RESULT_KEY, viewLifecycleOwner) { _, bundle ->
            val wardrobe = WardrobePickerDialog.selectedWardrobe(bundle) ?: return@setFragmentResultListener
            confirmMoveItemsToWardrobe(
                targetWardrobeId = wardrobe.ID,
                targetWardrobeName = localizedSystemName(requireContext(), wardrobe),
                itemIds = pendingWardrobeActionItemIds.toSet()
            )
        }
        // The ids go through getArgumentLongOrNull so that a missing key means no category scope
        // rather than id 0.
        val categoryId = getArgumentLongOrNull("categoryId")
        val categoryName = arguments?.getString("categoryName")
        val subCategoryId = getArgumentLongOrNull("subCategoryId")
        val subCategoryName = arguments?.getString("subCategoryName")
        viewModel.initializeCategoryScope(
            categoryId = categoryId,
            subCategoryId = subCategoryId,
            categoryName = categoryName,
            subCategoryName = subCategoryName
        )
        // The grid loads only after initializeCategoryScope has set the scope. Tips are scheduled
        // here, but they only post once the adapter has items.
        applyBottomInsets()
        loadData()
        scheduleOverviewTips()
    }

    /**
     * Sort type and display config are read again from preferences on every resume, so changes
     * made while this screen was hidden show up. Tips are retried as well.
     */
    override fun onResume() {
        super.onResume()
        viewModel.refreshSortTypeFromPreferences()
        viewModel.refreshDisplayConfigFromPreferences()
        scheduleOverviewTips()
    }

    private fun setupUI() {
        binding.root.setBackgroundColor(ColorManager.getBgColor(requireContext()))
    }

    /**
     * Both toolbars keep their bottom margin above the navigation bar. The base margins are
     * captured once from the inflated layout, so each inset callback sets base plus inset instead
     * of adding to the last value. For example, base 16 and inset 48 give 64 every time, never
     * 112.
     */
    private fun applyBottomInsets() {
        val bottomToolbarBaseMargin =
            (binding.bottomToolbar.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
        val selectionToolbarBaseMargin =
            (binding.selectionToolbar.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0

        fun applyBottomInset(insetBottom: Int) {
            binding.bottomToolbar.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                bottomMargin = bottomToolbarBaseMargin + insetBottom
            }
            binding.selectionToolbar.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                bottomMargin = selectionToolbarBaseMargin + insetBottom
            }
        }

        // Posted so a first margin is applied from the measured navigation bar height before any
        // inset dispatch reaches the listener.
        binding.root.post {
            applyBottomInset(WindowInsetsUtils.getNavigationBarHeight(binding.root))
        }

        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            val navigationInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            applyBottomInset(navigationInsets.bottom)
            // The insets are returned unchanged, so they are not consumed here.
            insets
        }
        ViewCompat.requestApplyInsets(binding.root)
    }

    /**
     * In selection mode, the back button leaves selection mode instead of leaving the screen.
     * renderToolbarState then sets which buttons are visible.
     */
    private fun setupToolbar() {
        binding.toolbar.configureAsSecondaryPage(getString(R.string.item_flow_item_overview))
        binding.toolbar.setBackClickListener {
            if (isSelectionMode) {
                exitSelectionMode()
            } else {
                findNavController().navigateUp()
            }
        }
        binding.toolbar.setRightButton1Icon(R.drawable.ic_more_circle)
        binding.toolbar.setRightButton1ClickListener {
            showToolbarMenu()
        }
        binding.toolbar.setRightTextClickListener {
            exitSelectionMode()
        }
        binding.toolbar.setLeftActionClickListener {
            toggleSelectAllState()
        }
        renderToolbarState()
    }

    /**
     * The stored column count picks the starting density. The adapter and GridLayoutManager both
     * get that density before the decoration is added, so all three agree on the first layout.
     */
    private fun setupRecyclerView() {
        currentGridDensity = ItemOverviewGridDensity.fromColumnCount(
            preferenceManager.itemOverviewGridColumnCount
        )
        adapter = ItemGridAdapter(
            onItemClick = { item -> navigateToItemDetail(item) },
            onItemSelectionToggle = { item -> toggleItemSelection(item) }
        ).apply {
            onOrderChanged = { reorderedItems ->
                viewModel.onItemsReordered(reorderedItems)
            }
            updateGridDensity(currentGridDensity)
        }
        gridLayoutManager = GridLayoutManager(
            requireContext(),
            currentGridDensity.columnCount
        )
        binding.rvItems.apply {
            layoutManager = gridLayoutManager
            adapter = this@ItemOverviewFragment.adapter
            // Change animations are turned off, so list updates and density swaps redraw without
            // animating.
            itemAnimator = null
            setHasFixedSize(true)
        }
        replaceGridDecoration(currentGridDensity)

        // The drag callback reorders through the adapter. Its flag lets the transition controller
        // refuse a density change mid-drag.
        val callback = DragItemTouchHelperCallback(adapter) { isDragging ->
            isItemDragInProgress = isDragging
        }
        itemTouchHelper = ItemTouchHelper(callback).apply {
            attachToRecyclerView(binding.rvItems)
        }
        // The controller reads the current density through a lambda. It may switch only outside
        // selection mode, with no drag running and at least one item. Its switches end in
        // installGridDensity.
        gridTransitionController = ItemOverviewGridTransitionController(
            binding.rvItems,
            { currentGridDensity },
            { !isSelectionMode && !isItemDragInProgress && adapter.itemCount > 0 },
            adapter::findPositionByItemId,
            ::installGridDensity
        )
    }

    /**
     * Applies a density chosen through the controller and keeps the scroll position near the
     * anchor item. The column count and the guide version are both stored, so the guide is treated
     * as seen once the user changes density.
     */
    internal fun installGridDensity(
        density: ItemOverviewGridDensity,
        anchorPosition: Int,
        anchorOffset: Int
    ) {
        currentGridDensity = density
        preferenceManager.itemOverviewGridColumnCount = density.columnCount
        preferenceManager.itemOverviewGridGuideVersion = GRID_GUIDE_VERSION
        adapter.updateGridDensity(density)
        replaceGridDecoration(density)
        // Span count is changed only when it differs. The span index cache is cleared so old
        // column positions are not reused for the new count.
        if (gridLayoutManager.spanCount != density.columnCount) {
            gridLayoutManager.spanCount = density.columnCount
            gridLayoutManager.spanSizeLookup.invalidateSpanIndexCache()
        }
        // The anchor is used only if it is still a valid adapter position. For example, anchor 40
        // with 30 items is skipped, and the grid keeps its current offset.
        if (anchorPosition != RecyclerView.NO_POSITION &&
            anchorPosition < adapter.itemCount
        ) {
            gridLayoutManager.scrollToPositionWithOffset(
                anchorPosition,
                anchorOffset
            )
        }
        binding.rvItems.requestLayout()
    }

    /**
     * The previous decoration is removed first, because otherwise the spacings would stack.
     * Spacing in dp is turned into pixels and truncated: 6 dp at density 2.625 gives 15.75, which
     * becomes 15 px.
     */
    private fun replaceGridDecoration(density: ItemOverviewGridDensity) {
        gridDecoration?.let(binding.rvItems::removeItemDecoration)
        val spacingPx = (density.spacingDp * resources.displayMetrics.density).toInt()
        val decoration = GridSpacingItemDecoration(
            spanCount = density.columnCount,
            spacingPx = spacingPx,
            includeEdge = false
        )
        binding.rvItems.addItemDecoration(decoration)
        gridDecoration = decoration
        binding.rvItems.invalidateItemDecorations()
    }

    /**
     * Runs after setupRecyclerView because it calls the adapter. Its last calls redraw any
     * selection state restored from the bundle.
     */
    private fun setupBottomToolbar() {
        binding.btnSort.setOnClickListener {
            showSortOptionsDialog()
        }
        binding.btnFilter.setOnClickListener {
            showFilterDialog()
        }
        binding.btnDeleteItems.setOnClickListener {
            confirmMoveSelectedItemsToTrash()
        }
        binding.btnCopyItems.setOnClickListener {
            showCopyWardrobeDialog()
        }
        binding.btnMoveItems.setOnClickListener {
            showMoveOptionsMenu(it)
        }
        binding.btnBatchEditItems.setOnClickListener {
            navigateToBatchItemEdit()
        }
        applyBottomToolbarTheme()
        updateSelectionToolbar()
        updateBottomToolbarVisibility()
        updateDragEnabled()
        adapter.updateSelectionState(isSelectionMode, selectedItemIds)
    }

    /**
     * The filter icon takes the theme text color, and the sort icon keeps its drawable colors.
     */
    private fun applyBottomToolbarTheme() {
        val textColor = ColorManager.getTextColor(requireContext())
        binding.ivSortIcon.clearColorFilter()
        binding.ivFilterIcon.setColorFilter(textColor)
    }

    private fun setupObservers() {
        // The list is pruned of selected ids that left it before the count and visibility are
        // updated. Tips are tried only once the list has items.
        viewModel.items.observe(viewLifecycleOwner) { items ->
            adapter.submitList(items)
            syncSelectionWithItems(items)
            updateItemCount(items.size)
            updateUIState(items)
            if (items.isNotEmpty()) {
                scheduleOverviewTips()
            }
        }
        viewModel.isLoading.observe(viewLifecycleOwner) { isLoading ->
            binding.progressBar.visibility = if (isLoading) View.VISIBLE else View.GONE
            // It refreshes the full state as well, so the order of checks in updateUIState wins
            // over the single progress bar line above.
            updateUIState(viewModel.items.value.orEmpty())
        }
        // An empty message hides the error layout. updateUIState also reads this message to hide
        // the list while an error is shown.
        viewModel.errorMessage.observe(viewLifecycleOwner) { error ->
            if (error.isNotEmpty()) {
                binding.tvErrorMessage.text = error
                binding.layoutError.visibility = View.VISIBLE
            } else {
                binding.layoutError.visibility = View.GONE
            }
        }
        viewModel.currentSortType.observe(viewLifecycleOwner) { sortType ->
            updateSortButtonText(sortType)
            // Without a stored config, the adapter gets the same default as
            // showDisplaySettingsDialog: dynamic mode, name property, badge shown.
            adapter.updateDisplayConfig(
                viewModel.displayConfig.value ?: ItemOverviewDisplayConfig(
                    mode = ItemOverviewDisplayMode.DYNAMIC,
                    fixedProperty = ItemOverviewFixedProperty.NAME,
                    showStatusBadge = true
                ),
                sortType
            )
            // Dragging is allowed only under manual sort, so this must follow every sort change.
            updateDragEnabled()
            // The flag is consumed once. The scroll is posted so it runs after the reordered list
            // has been laid out.
            if (shouldScrollToTopOnSortChange) {
                shouldScrollToTopOnSortChange = false
                binding.rvItems.post {
                    (binding.rvItems.layoutManager as? GridLayoutManager)
                        ?.scrollToPositionWithOffset(0, 0)
                }
            }
        }
        viewModel.currentFilterCriteria.observe(viewLifecycleOwner) { criteria ->
            updateFilterButtonState(criteria)
        }
        // The title includes the scope names, so a scope change rebuilds it with the current item
        // count.
        viewModel.categoryScope.observe(viewLifecycleOwner) {
            updateItemCount(viewModel.items.value?.size ?: 0)
        }
        viewModel.displayConfig.observe(viewLifecycleOwner) { config ->
            adapter.updateDisplayConfig(
                config,
                viewModel.currentSortType.value ?: SortType.RECENT_ADDED
            )
        }
        // The batch edit screen reports success through this entry's savedStateHandle. The key is
        // removed after reading so the same result does not fire again when the view is recreated.
        findNavController().currentBackStackEntry?.savedStateHandle?.getLiveData<Boolean>(
            "batch_item_edit_saved"
        )?.observe(viewLifecycleOwner) { saved ->
            if (saved != true) return@observe
            findNavController().currentBackStackEntry?.savedStateHandle?.remove<Boolean>(
                "batch_item_edit_saved"
            )
            exitSelectionMode()
            loadData()
        }
        binding.btnRetry.setOnClickListener { loadData() }
    }

    private fun loadData() {
        viewModel.loadAllItems()
    }

    /**
     * Checks run in order: loading, then error, then empty, then list. While loading, only the
     * progress bar shows, even with items present. With an error and items, only the error layout
     * shows.
     */
    private fun updateUIState(items: List<ItemModel>) {
        val isEmpty = items.isEmpty()
        val isLoading = viewModel.isLoading.value == true
        val hasError = !viewModel.errorMessage.value.isNullOrEmpty()
        when {
            isLoading -> {
                binding.progressBar.visibility = View.VISIBLE
                binding.rvItems.visibility = View.GONE
                binding.layoutEmpty.visibility = View.GONE
                binding.layoutError.visibility = View.GONE
            }
            hasError -> {
                binding.progressBar.visibility = View.GONE
                binding.rvItems.visibility = View.GONE
                binding.layoutEmpty.visibility = View.GONE
                binding.layoutError.visibility = View.VISIBLE
            }
            isEmpty -> {
                binding.progressBar.visibility = View.GONE
                binding.rvItems.visibility = View.GONE
                binding.layoutEmpty.visibility = View.VISIBLE
                binding.layoutError.visibility = View.GONE
            }
            else -> {
                binding.progressBar.visibility = View.GONE
                binding.rvItems.visibility = View.VISIBLE
                binding.layoutEmpty.visibility = View.GONE
                binding.layoutError.visibility = View.GONE
            }
        }
    }

    /**
     * There are three title forms. Both scope ids and both names give the path form, and a
     * category id with its name gives the category form. Anything else, such as a subcategory
     * without a category name, falls back to the plain count.
     */
    private fun updateItemCount(count: Int) {
        val scope = viewModel.categoryScope.value ?: ItemOverviewCategoryScope()
        val categoryName = scope.categoryName
        val subCategoryName = scope.subCategoryName
        val title = when {
            scope.categoryId != null && scope.subCategoryId != null &&
                categoryName != null && subCategoryName != null ->
                getString(R.string.review_category_path_count, categoryName, subCategoryName, count)
            scope.categoryId != null && categoryName != null ->
                getString(R.string.review_category_overview_count, categoryName, count)
            else -> getString(R.string.review_item_overview_count, count)
        }
        binding.toolbar.setTitleText(title)
    }

    private fun updateSortButtonText(sortType: SortType) {
        binding.tvSortText.setText(sortType.displayNameRes)
    }

    /**
     * Any open popup is dismissed first, so only one menu exists. The menu can switch density,
     * start selection or open display settings.
     */
    private fun showToolbarMenu() {
        toolbarMenuPopup?.dismiss()
        toolbarMenuPopup = ItemOverviewToolbarMenuPopup.show(
            binding.toolbar.getRightButton1View(),
            currentGridDensity,
            gridTransitionController::switchTo,
            ::enterSelectionMode,
            ::showDisplaySettingsDialog
        )
    }

    /**
     * Falls back to the same default config as the sort observer when the view model has none yet.
     * The dialog's result goes straight to the view model.
     */
    internal fun showDisplaySettingsDialog() {
        val displayConfig = viewModel.displayConfig.value
            ?: ItemOverviewDisplayConfig(
                mode = ItemOverviewDisplayMode.DYNAMIC,
                fixedProperty = ItemOverviewFixedProperty.NAME,
                showStatusBadge = true
            )
        ItemOverviewDisplaySettingsDialog
            .newInstance(displayConfig) { newConfig ->
                viewModel.updateDisplayConfig(newConfig)
            }
            .show(childFragmentManager, "ItemOverviewDisplaySettingsDialog")
    }

    /**
     * It does nothing without a view, with a post already pending, or with no items. Calls from
     * onViewCreated, onResume, the items observer and exitSelectionMode then fold into one post.
     */
    private fun scheduleOverviewTips() {
        if (_binding == null || overviewTipScheduled || adapter.itemCount == 0) return
        overviewTipScheduled = true
        binding.root.postDelayed(overviewTipRunnable, OVERVIEW_TIP_DELAY_MS)
    }

    /**
     * Returns true only when the guide is shown, so the runnable skips the badge tip that round.
     * The version is stored before show, so a dismissal by recreation still counts as seen. The
     * dismiss listener checks identity, so only the current dialog clears the field, and it
     * reschedules so the badge tip can follow.
     */
    private fun showGridGuideIfNeeded(): Boolean {
        if (preferenceManager.itemOverviewGridGuideVersion >= GRID_GUIDE_VERSION ||
            isSelectionMode ||
            gridGuideDialog != null ||
            statusBadgeTipDialog != null ||
            childFragmentManager.fragments.any { it.isVisible }
        ) {
            return false
        }
        preferenceManager.itemOverviewGridGuideVersion = GRID_GUIDE_VERSION
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(R.string.ui_item_overview_grid_guide_title)
            .setMessage(R.string.ui_item_overview_grid_guide_message)
            .setPositiveButton(R.string.item_status_badge_tip_confirm, null)
            .create()
        dialog.setOnDismissListener {
            if (gridGuideDialog === dialog) {
                gridGuideDialog = null
                scheduleOverviewTips()
            }
        }
        gridGuideDialog = dialog
        dialog.show()
        return true
    }

    /**
     * Skipped in selection mode, while a tip is open, or while any child dialog is visible. The
     * view model is told it was shown before it appears.
     */
    private fun showStatusBadgeTipIfNeeded() {
        if (
            !viewModel.shouldShowStatusBadgeTip() ||
            isSelectionMode ||
            statusBadgeTipDialog != null ||
            childFragmentManager.fragments.any { it.isVisible }
        ) {
            return
        }
        viewModel.markStatusBadgeTipShown()
        val dialog = AlertDialog.Builder(requireContext())
            .setMessage(getString(R.string.item_status_badge_tip))
            .setPositiveButton(R.string.item_status_badge_tip_confirm, null)
            .create()
        dialog.setOnDismissListener {
            if (statusBadgeTipDialog === dialog) {
                statusBadgeTipDialog = null
            }
        }
        statusBadgeTipDialog = dialog
        dialog.show()
    }

    /**
     * The scroll flag is set only when the chosen sort differs from the current one. Picking the
     * same sort again keeps the scroll position.
     */
    private fun showSortOptionsDialog() {
        GeneralSortDialog.newInstanceForItems(
            currentSortType = viewModel.currentSortType.value ?: SortType.RECENT_ADDED,
            onSortSelected = { sortType ->
                shouldScrollToTopOnSortChange =
                    sortType != viewModel.currentSortType.value
                viewModel.setSortType(sortType)
            }
        ).show(childFragmentManager, "SortOptions")
    }

    private fun showFilterDialog() {
        ItemFilterDialog.newInstance()
            .show(childFragmentManager, "ItemFilterDialog")
    }

    /**
     * Shows a count label when at least one filter is active, and the plain label otherwise. Null
     * criteria count as zero.
     */
    private fun updateFilterButtonState(criteria: FilterCriteria?) {
        val activeFilterCount = criteria?.getActiveFilterCount() ?: 0
        binding.tvFilterText.setText(
            if (activeFilterCount > 0) {
                getString(
                    R.string.item_flow_filter_count,
                    activeFilterCount
                )
            } else {
                getString(R.string.item_flow_filter)
            }
        )
    }

    /**
     * Taps in selection mode go to toggleItemSelection instead. The detail screen receives the
     * whole current list as an ArrayList along with the tapped id, so it can page between items.
     */
    private fun navigateToItemDetail(item: ItemModel) {
        if (isSelectionMode) {
            return
        }
        val currentItems = ArrayList(viewModel.getCurrentItems())
        findNavController().navigate(
            R.id.action_item_overview_to_item_container,
            bundleOf(
                "itemModels" to currentItems,
                "currentItemId" to item.ID
            )
        )
    }

    /**
     * The selected ids go to the batch editor as a long array. The result returns through the
     * savedStateHandle observer in setupObservers.
     */
    private fun navigateToBatchItemEdit() {
        if (selectedItemIds.isEmpty()) {
            Toast.makeText(
                requireContext(),
                R.string.item_flow_select_items_first,
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        findNavController().navigate(
            R.id.action_item_overview_to_batch_item_edit,
            bundleOf("item_ids" to selectedItemIds.toLongArray())
        )
    }

    /**
     * Refused with a toast when the list is empty. Selection always starts empty, and the same
     * redraw calls as exitSelectionMode run in the same order.
     */
    internal fun enterSelectionMode() {
        if (viewModel.getCurrentItems().isEmpty()) {
            Toast.makeText(
                requireContext(),
                R.string.item_flow_no_selectable_items,
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        isSelectionMode = true
        selectedItemIds.clear()
        renderToolbarState()
        updateSelectionToolbar()
        updateBottomToolbarVisibility()
        updateDragEnabled()
        adapter.updateSelectionState(true, selectedItemIds)
    }

    /**
     * The fields are reset before the binding check, so a late callback still leaves the right
     * state for the next view.
     */
    internal fun exitSelectionMode() {
        isSelectionMode = false
        selectedItemIds.clear()
        // A batch result can arrive after the view is gone; the next view is built from this state.
        if (_binding == null) return
        renderToolbarState()
        updateSelectionToolbar()
        updateBottomToolbarVisibility()
        updateDragEnabled()
        adapter.updateSelectionState(false, emptySet())
        scheduleOverviewTips()
    }

    /**
     * add returns false when the id is already there, so one call both selects and deselects.
     */
    private fun toggleItemSelection(item: ItemModel) {
        if (!isSelectionMode) {
            return
        }
        if (!selectedItemIds.add(item.ID)) {
            selectedItemIds.remove(item.ID)
        }
        renderToolbarState()
        updateSelectionToolbar()
        adapter.updateSelectionState(true, selectedItemIds)
    }

    /**
     * Drops selected ids no longer in the list. For example, selected ids {1, 2, 3} with a new
     * list of ids 1 and 3 leave {1, 3}, and the button labels update.
     */
    private fun syncSelectionWithItems(items: List<ItemModel>) {
        if (!isSelectionMode) {
            return
        }
        val visibleIds = items.map(ItemModel::ID).toSet()
        selectedItemIds.retainAll(visibleIds)
        renderToolbarState()
        updateSelectionToolbar()
        adapter.updateSelectionState(true, selectedItemIds)
    }

    /**
     * Outside selection mode, the back button and the more icon show. In selection mode, they are
     * replaced by select all or deselect all on the left and a done text button on the right.
     * Select all is disabled when there are no items.
     */
    private fun renderToolbarState() {
        if (!isSelectionMode) {
            binding.toolbar.hideLeftActionButton()
            binding.toolbar.hideRightTextButton()
            binding.toolbar.setRightButton1Icon(R.drawable.ic_more_circle)
            binding.toolbar.showBackButton(true)
            return
        }
        binding.toolbar.hideLeftButton()
        binding.toolbar.showBackButton(false)
        binding.toolbar.setLeftActionText(
            getString(
                if (areAllVisibleItemsSelected()) {
                    R.string.item_flow_deselect_all
                } else {
                    R.string.item_flow_select_all
                }
            )
        )
        binding.toolbar.setLeftActionEnabled(viewModel.getCurrentItems().isNotEmpty())
        binding.toolbar.hideRightButton1()
        binding.toolbar.setRightButtonText(getString(R.string.item_flow_done))
    }

    /**
     * Exactly one of the two bottom bars is visible, chosen by isSelectionMode.
     */
    private fun updateBottomToolbarVisibility() {
        binding.bottomToolbar.visibility = if (isSelectionMode) View.GONE else View.VISIBLE
        binding.selectionToolbar.visibility = if (isSelectionMode) View.VISIBLE else View.GONE
    }

    /**
     * Every batch button is disabled and drawn at half alpha until something is selected. The
     * select-all label is refreshed here too, because this method also runs without
     * renderToolbarState.
     */
    private fun updateSelectionToolbar() {
        val hasSelection = selectedItemIds.isNotEmpty()
        binding.btnDeleteItems.isEnabled = hasSelection
        binding.btnDeleteItems.alpha = if (hasSelection) 1f else 0.5f
        binding.btnCopyItems.isEnabled = hasSelection
        binding.btnCopyItems.alpha = if (hasSelection) 1f else 0.5f
        binding.btnMoveItems.isEnabled = hasSelection
        binding.btnMoveItems.alpha = if (hasSelection) 1f else 0.5f
        binding.btnBatchEditItems.isEnabled = hasSelection
        binding.btnBatchEditItems.alpha = if (hasSelection) 1f else 0.5f
        if (isSelectionMode) {
            binding.toolbar.setLeftActionText(
                getString(
                    if (areAllVisibleItemsSelected()) {
                        R.string.item_flow_deselect_all
                    } else {
                        R.string.item_flow_select_all
                    }
                )
            )
        }
    }

    /**
     * A missing sort type counts as RECENT_ADDED, so dragging stays off until manual sort is
     * confirmed.
     */
    private fun updateDragEnabled() {
        val currentSortType = viewModel.currentSortType.value ?: SortType.RECENT_ADDED
        adapter.isDragEnabled = !isSelectionMode && currentSortType == SortType.MANUAL_SORT
    }

    /**
     * Selects all current ids unless all are already selected, in which case it clears them. With
     * no items it does nothing.
     */
    private fun toggleSelectAllState() {
        if (!isSelectionMode) return
        val visibleIds = viewModel.getCurrentItems().map(ItemModel::ID)
        if (visibleIds.isEmpty()) return
        if (areAllVisibleItemsSelected()) {
            selectedItemIds.clear()
        } else {
            selectedItemIds.clear()
            selectedItemIds.addAll(visibleIds)
        }
        renderToolbarState()
        updateSelectionToolbar()
        adapter.updateSelectionState(true, selectedItemIds)
    }

    /**
     * Compares counts only, so it relies on selectedItemIds holding only ids from the current
     * list. For example, 5 items with 5 selected gives true, and 0 items always gives false.
     */
    private fun areAllVisibleItemsSelected(): Boolean {
        val visibleIds = viewModel.getCurrentItems().map(ItemModel::ID)
        return visibleIds.isNotEmpty() && selectedItemIds.size == visibleIds.size
    }

    /**
     * Opens a popup that leads to either the category move or the wardrobe move.
     */
    private fun showMoveOptionsMenu(anchor: View) {
        if (selectedItemIds.isEmpty()) {
            Toast.makeText(
                requireContext(),
                R.string.item_flow_select_items_first,
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        PopupMenu(requireContext(), anchor).apply {
            menuInflater.inflate(R.menu.menu_item_overview_move, menu)
            setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.action_move_to_category -> {
                        showMoveToCategoryDialog()
                        true
                    }

                    R.id.action_move_to_wardrobe -> {
                        showMoveToWardrobeDialog()
                        true
                    }

                    else -> false
                }
            }
            show()
        }
    }

    /**
     * Copies the selection into the pending snapshot before the picker opens. The copy result
     * listener reads that snapshot.
     */
    private fun showCopyWardrobeDialog() {
        if (selectedItemIds.isEmpty()) {
            Toast.makeText(
                requireContext(),
                R.string.item_flow_select_items_first,
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        pendingWardrobeActionItemIds.clear()
        pendingWardrobeActionItemIds.addAll(selectedItemIds)
        WardrobePickerDialog.newInstanceForSingle(
            currentWardrobeId = viewModel.getCurrentWardrobeId(),
            dialogTitle = getString(R.string.item_flow_copy_to)
        ).setResultRequestKey(COPY_WARDROBE_RESULT_KEY)
            .show(childFragmentManager, "ItemOverviewCopyWardrobe")
    }

    /**
     * Same snapshot as the copy path, but the picker is opened as a move under the move request
     * key.
     */
    private fun showMoveToWardrobeDialog() {
        if (selectedItemIds.isEmpty()) {
            Toast.makeText(
                requireContext(),
                R.string.item_flow_select_items_first,
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        pendingWardrobeActionItemIds.clear()
        pendingWardrobeActionItemIds.addAll(selectedItemIds)
        WardrobePickerDialog.newInstanceForSingle(
            isMoveAction = true,
            currentWardrobeId = viewModel.getCurrentWardrobeId(),
            dialogTitle = getString(R.string.item_flow_move_to)
        ).setResultRequestKey(MOVE_WARDROBE_RESULT_KEY)
            .show(childFragmentManager, "ItemOverviewMoveWardrobe")
    }

    /**
     * A wardrobe id of zero or less stops the move with a retry toast. A pick without a category
     * is refused, and the subcategory stays optional.
     */
    private fun showMoveToCategoryDialog() {
        val currentWardrobeId = viewModel.getCurrentWardrobeId()
        if (currentWardrobeId <= 0L) {
            Toast.makeText(
                requireContext(),
                R.string.item_flow_invalid_wardrobe_retry,
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        CategoryPickerDialog.newInstanceForSingle(currentWardrobeId, "") { classModel, subClassModel ->
            if (classModel == null) {
                Toast.makeText(
                    requireContext(),
                    R.string.item_flow_select_target_category,
                    Toast.LENGTH_SHORT
                ).show()
                return@newInstanceForSingle
            }
            confirmMoveItemsToCategory(
                classId = classModel.ID,
                className = localizedSystemName(requireContext(), classModel),
                subClassId = subClassModel?.ID,
                subClassName = subClassModel?.let { localizedSystemName(requireContext(), it) }
            )
        }.show(childFragmentManager, "ItemOverviewMoveCategory")
    }

    /**
     * The count in the message is taken when the dialog opens. Selection mode ends only on
     * success, so a failed trash keeps the selection for another try.
     */
    private fun confirmMoveSelectedItemsToTrash() {
        val selectedSize = selectedItemIds.size
        if (selectedSize == 0) {
            Toast.makeText(
                requireContext(),
                R.string.item_flow_select_items_first,
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        AlertDialog.Builder(requireContext())
            .setTitle(R.string.item_flow_move_to_trash)
            .setMessage(getString(R.string.item_flow_move_to_trash_message, selectedSize))
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.confirm) { _, _ ->
                viewModel.moveItemsToTrash(
                    itemIds = selectedItemIds,
                    onComplete = { success, message ->
                        if (!message.isNullOrBlank()) {
                            Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
                        }
                        if (success) {
                            exitSelectionMode()
                        }
                    }
                )
            }
            .show()
    }

    /**
     * Does nothing with an empty id set. Cancel and confirm both clear the pending snapshot.
     * itemIds is already a copy, so confirm still sends every id.
     */
    private fun confirmCopyItemsToWardrobe(
        targetWardrobeId: Long,
        targetWardrobeName: String,
        itemIds: Set<Long>
    ) {
        if (itemIds.isEmpty()) return
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.item_flow_copy_to)
            .setMessage(
                getString(
                    R.string.item_flow_copy_to_wardrobe_message,
                    itemIds.size,
                    targetWardrobeName
                )
            )
            .setNegativeButton(R.string.cancel) { _, _ ->
                pendingWardrobeActionItemIds.clear()
            }
            .setPositiveButton(R.string.confirm) { _, _ ->
                pendingWardrobeActionItemIds.clear()
                viewModel.copyItemsToWardrobe(
                    itemIds = itemIds,
                    targetWardrobeId = targetWardrobeId,
                    onComplete = { success, message ->
                        if (!message.isNullOrBlank()) {
                            Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
                        }
                        if (success) {
                            exitSelectionMode()
                        }
                    }
                )
            }
            .show()
    }

    /**
     * Works like the copy confirmation, but calls moveItemsToWardrobe. Selection mode ends only
     * when the view model reports success.
     */
    private fun confirmMoveItemsToWardrobe(
        targetWardrobeId: Long,
        targetWardrobeName: String,
        itemIds: Set<Long>
    ) {
        if (itemIds.isEmpty()) return
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.item_flow_move_to)
            .setMessage(
                getString(
                    R.string.item_flow_move_to_wardrobe_message,
                    itemIds.size,
                    targetWardrobeName
                )
            )
            .setNegativeButton(R.string.cancel) { _, _ ->
                pendingWardrobeActionItemIds.clear()
            }
            .setPositiveButton(R.string.confirm) { _, _ ->
                pendingWardrobeActionItemIds.clear()
                viewModel.moveItemsToWardrobe(
                    itemIds = itemIds,
                    targetWardrobeId = targetWardrobeId,
                    onComplete = { success, message ->
                        if (!message.isNullOrBlank()) {
                            Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
                        }
                        if (success) {
                            exitSelectionMode()
                        }
                    }
                )
            }
            .show()
    }

    /**
     * The target path joins the names with a hyphen, for example "Tops" and "Shirts" give
     * "Tops-Shirts". A blank subcategory name leaves only the category name.
     */
    private fun confirmMoveItemsToCategory(
        classId: Long,
        className: String,
        subClassId: Long?,
        subClassName: String?
    ) {
        val selectedSize = selectedItemIds.size
        val categoryPath = if (!subClassName.isNullOrBlank()) {
            "$className-$subClassName"
        } else {
            className
        }
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.item_flow_move_to)
            .setMessage(
                getString(
                    R.string.item_flow_move_to_category_message,
                    selectedSize,
                    categoryPath
                )
            )
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.confirm) { _, _ ->
                viewModel.moveItemsToCategory(
                    itemIds = selectedItemIds,
                    classId = classId,
                    subClassId = subClassId,
                    onComplete = { success, message ->
                        if (!message.isNullOrBlank()) {
                            Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
                        }
                        if (success) {
                            exitSelectionMode()
                        }
                    }
                )
            }
            .show()
    }

    /**
     * Callbacks and dismiss listeners are removed before the dialogs are dismissed, so a dismissal
     * does not reschedule tips against a view being torn down. _binding is cleared last because
     * the steps above still use it.
     */
    override fun onDestroyView() {
        toolbarMenuPopup?.dismiss()
        toolbarMenuPopup = null
        if (::gridTransitionController.isInitialized) {
            gridTransitionController.detach()
        }
        binding.root.removeCallbacks(overviewTipRunnable)
        overviewTipScheduled = false
        gridGuideDialog?.setOnDismissListener(null)
        gridGuideDialog?.dismiss()
        gridGuideDialog = null
        statusBadgeTipDialog?.setOnDismissListener(null)
        statusBadgeTipDialog?.dismiss()
        statusBadgeTipDialog = null
        super.onDestroyView()
        _binding = null
    }

    /**
     * Returns null when the key is absent, so a missing id is not read as getLong's default of 0.
     */
    private fun getArgumentLongOrNull(key: String): Long? {
        val bundle = arguments ?: return null
        return if (bundle.containsKey(key)) bundle.getLong(key) else null
    }
}
