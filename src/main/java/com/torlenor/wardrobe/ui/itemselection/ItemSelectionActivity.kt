/*
 * Lets the user pick wardrobe items from a four-column grid and returns them to the caller through
 * the activity result. initView builds the toolbar, adapters and lists. initData reads the Intent
 * extras, seeds the ViewModel only when it is not yet initialized, then calls initialize.
 * initListeners wires buttons, the filter dialog result and the LiveData observers that redraw the
 * grid, category bars, preview strip and buttons. The ViewModel owns selection, filtering and
 * sorting; finishWithSelection packs the chosen items, an action string and, in quick compose
 * mode, matching wear log ids into the result.
 */
package com.torlenor.wardrobe.ui.itemselection

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.constants.enums.SortType
import com.torlenor.wardrobe.data.model.FilterCriteria
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.prefs.PreferenceManager
import com.torlenor.wardrobe.databinding.ActivityItemSelectionBinding
import com.torlenor.wardrobe.ui.base.BaseActivity
import com.torlenor.wardrobe.ui.common.dialogs.GeneralSortDialog
import com.torlenor.wardrobe.ui.itemoverview.dialogs.ItemFilterDialog
import com.torlenor.wardrobe.utils.ColorManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * 服饰选择页。
 *
 * 这里负责 Intent 解析、界面事件转发和返回结果，选择状态与筛选排序由 ViewModel 处理。
 */
@AndroidEntryPoint(BaseActivity::class)
class ItemSelectionActivity : Hilt_ItemSelectionActivity<ActivityItemSelectionBinding>() {
    companion object {
        /**
         * Int.MAX_VALUE means no practical cap: the count check in handleItemClick (count >=
         * maxSelection) can never trip.
         */
        private const val DEFAULT_MAX_SELECTION = Int.MAX_VALUE
        /**
         * Group id shared by every display-property menu entry; setGroupCheckable on this group
         * makes the entries behave as one single-choice set.
         */
        private const val DISPLAY_MENU_GROUP = 1

        // Intent extras
        const val EXTRA_TITLE = "title"
        /**
         * Read with getIntExtra, so a missing value falls back to DEFAULT_MAX_SELECTION.
         */
        const val EXTRA_MAX_SELECTION = "max_selection"
        const val EXTRA_PRE_SELECTED = "pre_selected"
        /**
         * Only forwarded to the ViewModel in quick compose mode, and matched by index against
         * EXTRA_COMPOSE_WEAR_LOG_IDS in resolveSelectedWearLogIds.
         */
        const val EXTRA_ALLOWED_ITEM_IDS = "allowed_item_ids"
        const val EXTRA_ENABLE_CREATE_MATCH = "enable_create_match"
        const val EXTRA_RESULT_ACTION = "result_action"
        /**
         * Must have the same length as EXTRA_ALLOWED_ITEM_IDS; otherwise no wear log ids are
         * returned.
         */
        const val EXTRA_COMPOSE_WEAR_LOG_IDS = "compose_wear_log_ids"

        const val EXTRA_SOURCE = "source"
        const val EXTRA_QUICK_COMPOSE_MODE = "quick_compose_mode"
        /**
         * Result key for a LongArray of wear log ids; it is empty outside quick compose mode.
         */
        const val EXTRA_SELECTED_WEAR_LOG_IDS = "selected_wear_log_ids"
        /**
         * Result key for an ArrayList of the selected ItemModel parcelables.
         */
        const val EXTRA_SELECTED_ITEMS = "selected_items"
        const val EXTRA_ALLOWS_EMPTY_SELECTION = "allows_empty_selection"

        // Result actions
        const val ACTION_CREATE_MATCH = "create_match"
        const val ACTION_COMPOSE_MATCH = "compose_match"
        const val ACTION_SELECT_ITEMS = "select_items"
        /**
         * When EXTRA_SOURCE equals this value, the initial sort is WEAR_DATE_DESC rather than the
         * saved preference.
         */
        const val SOURCE_CALENDAR_ADD_ITEM = "calendar_add_item"
        const val SOURCE_CALENDAR_COMPOSE_EXISTING_LOGS = "calendar_compose_existing_logs"

        /**
         * Puts only the title, limit, preselected ids and empty-selection flag into the Intent.
         * The quick compose, allowed id, source and create-match extras are not set here, so
         * parseIntentExtras gives them their defaults.
         */
        fun createIntent(
            context: Context,
            title: String? = null,
            maxSelection: Int = DEFAULT_MAX_SELECTION,
            preSelected: LongArray = LongArray(0),
            allowsEmptySelection: Boolean = false
        ): Intent {
            return Intent(context, ItemSelectionActivity::class.java).apply {
                // The title is left out when null, and parseIntentExtras then uses the
                // item_flow_select_items string.
                title?.let { putExtra(EXTRA_TITLE, it) }
                putExtra(EXTRA_MAX_SELECTION, maxSelection)
                putExtra(EXTRA_PRE_SELECTED, preSelected)
                putExtra(EXTRA_ALLOWS_EMPTY_SELECTION, allowsEmptySelection)
            }
        }
    }

    /**
     * Holds the saved sort type and display property as enum ordinals.
     */
    @Inject
    lateinit var preferenceManager: PreferenceManager

    /**
     * Scoped to the activity by viewModels(), so it survives recreation; the isInitialized guard
     * in initData depends on that.
     */
    private val viewModel: ItemSelectionViewModelSimple by viewModels()

    // Intent props
    private var maxSelection = DEFAULT_MAX_SELECTION
    /**
     * These fields mirror the Intent extras. parseIntentExtras fills them, and setup, click and
     * observer code reads them later.
     */
    private var activityTitle = ""
    private var preSelectedItemIds = LongArray(0)
    private var allowedItemIds = LongArray(0)
    private var composeWearLogIds = LongArray(0)
    private var enableCreateMatch = false
    private var quickComposeMode = false
    private var source: String? = null
    private var allowsEmptySelection = false

    // Adapters
    private lateinit var itemAdapter: ItemSelectionAdapter
    private lateinit var primaryCategoryAdapter: CategoryFilterAdapter
    private lateinit var secondaryCategoryAdapter: CategoryFilterAdapter
    private lateinit var selectedItemsAdapter: SelectedItemsPreviewAdapter

    override fun getViewBinding(): ActivityItemSelectionBinding {
        return ActivityItemSelectionBinding.inflate(layoutInflater)
    }

    override fun initView() {
        setupToolbar()
        setupAdapters()
        setupRecyclerViews()
    }

    /**
     * Parsing must come before applyIntentConfiguration, which reads the parsed fields. Seeding
     * runs only on a fresh ViewModel, so a recreated activity keeps the user's current selection,
     * sort and display choice instead of resetting to the Intent values.
     */
    override fun initData() {
        parseIntentExtras()
        applyIntentConfiguration()
        if (!viewModel.isInitialized()) {
            // Outside quick compose mode this passes null, so an allowed id extra is ignored
            // there.
            viewModel.setAllowedItemIds(allowedItemIds.toList().takeIf { quickComposeMode })
            viewModel.setSelectionLimit(maxSelection)
            viewModel.setInitialSelection(preSelectedItemIds.toList(), quickComposeMode)
            viewModel.setSortType(resolveInitialSortType())
            viewModel.setDisplayProperty(resolveSavedDisplayProperty())
        }
        viewModel.initialize()
    }

    override fun initListeners() {
        setupClickListeners()
        setupFilterResultListener()
        observeViewModel()
    }

    private fun parseIntentExtras() {
        // With no title extra, the default selection title string is used.
        activityTitle = intent.getStringExtra(EXTRA_TITLE) ?: getString(R.string.item_flow_select_items)
        maxSelection = intent.getIntExtra(EXTRA_MAX_SELECTION, DEFAULT_MAX_SELECTION)
        // Missing arrays become empty arrays, so later code never deals with null.
        preSelectedItemIds = intent.getLongArrayExtra(EXTRA_PRE_SELECTED) ?: LongArray(0)
        allowedItemIds = intent.getLongArrayExtra(EXTRA_ALLOWED_ITEM_IDS) ?: LongArray(0)
        composeWearLogIds = intent.getLongArrayExtra(EXTRA_COMPOSE_WEAR_LOG_IDS) ?: LongArray(0)
        enableCreateMatch = intent.getBooleanExtra(EXTRA_ENABLE_CREATE_MATCH, false)
        quickComposeMode = intent.getBooleanExtra(EXTRA_QUICK_COMPOSE_MODE, false)
        source = intent.getStringExtra(EXTRA_SOURCE)
        allowsEmptySelection = intent.getBooleanExtra(EXTRA_ALLOWS_EMPTY_SELECTION, false)
    }

    private fun setupToolbar() {
        binding.toolbar.setNavigationOnClickListener { finish() }
    }

    private fun applyIntentConfiguration() {
        binding.toolbar.title = activityTitle
        // Quick compose mode hides the category filter bars.
        binding.layoutCategoryFilters.visibility = if (quickComposeMode) View.GONE else View.VISIBLE
        binding.btnCreateMatch.visibility = if (enableCreateMatch && !quickComposeMode) View.VISIBLE else View.GONE
        // The create-match button starts disabled at half alpha; the selectedItems observer
        // enables it once the count is above zero.
        binding.btnCreateMatch.isEnabled = false
        binding.btnCreateMatch.alpha = 0.5f
        configureNavigationActions()
    }

    /**
     * 选择页使用右侧文字（排序）、筛选和显示属性按钮；快速搭配模式下全部隐藏。
     */
    private fun configureNavigationActions() {
        val toolbar = binding.toolbar
        // In quick compose mode all three toolbar actions are hidden and no listeners are
        // attached, so sort, filter and display choices cannot be reached.
        if (quickComposeMode) {
            toolbar.hideRightTextButton()
            toolbar.hideRightButton1()
            toolbar.hideRightButton2()
            return
        }
        toolbar.setRightButton1Icon(R.drawable.ic_filter)
        toolbar.setRightButton2Icon(R.drawable.ic_text)
        // The right text button shows the current sort name, which observeChoiceControls sets.
        toolbar.setRightTextClickListener { showSortOptions() }
        toolbar.setRightButton1ClickListener { showFilterOptions() }
        toolbar.setRightButton2ClickListener { showDisplayPropertyMenu() }
        toolbar.getRightButton1View().contentDescription = getString(R.string.xml_filter)
        toolbar.getRightButton2View().contentDescription =
            getString(R.string.item_selection_display_property)
    }

    /**
     * The calendar add-item source always starts with WEAR_DATE_DESC. Otherwise the saved ordinal
     * from homeItemSortType is looked up; an out-of-range ordinal, such as a negative one, gives
     * RECENT_ADDED. The result then goes through ItemSelectionRules.normalizeSortType.
     */
    private fun resolveInitialSortType(): SortType {
        if (source == SOURCE_CALENDAR_ADD_ITEM) {
            return SortType.WEAR_DATE_DESC
        }
        val savedType = SortType.values().getOrNull(preferenceManager.homeItemSortType)
            ?: SortType.RECENT_ADDED
        return ItemSelectionRules.normalizeSortType(savedType)
    }

    /**
     * Same ordinal lookup as the sort type; an invalid stored value falls back to NONE.
     */
    private fun resolveSavedDisplayProperty(): ItemSelectionDisplayProperty {
        return ItemSelectionDisplayProperty.values()
            .getOrNull(preferenceManager.itemSelectionDisplayProperty)
            ?: ItemSelectionDisplayProperty.NONE
    }

    private fun setupAdapters() {
        // Grid taps go through handleItemClick for the limit check. Preview taps call
        // toggleItemSelection directly and skip that check.
        itemAdapter = ItemSelectionAdapter { item -> handleItemClick(item) }
        primaryCategoryAdapter = CategoryFilterAdapter { category ->
            viewModel.selectPrimaryCategory(category)
        }
        secondaryCategoryAdapter = CategoryFilterAdapter { category ->
            viewModel.selectSecondaryCategory(category)
        }
        selectedItemsAdapter = SelectedItemsPreviewAdapter { item ->
            viewModel.toggleItemSelection(item.id)
        }
    }
    
    private fun setupRecyclerViews() {
        // Items RecyclerView (Grid)
        binding.rvItems.apply {
            // Four items per row.
            layoutManager = GridLayoutManager(this@ItemSelectionActivity, 4)
            adapter = itemAdapter
        }
        
        // Primary categories RecyclerView
        binding.rvPrimaryCategories.apply {
            layoutManager = LinearLayoutManager(this@ItemSelectionActivity, LinearLayoutManager.HORIZONTAL, false)
            adapter = primaryCategoryAdapter
        }
        
        // Secondary categories RecyclerView
        binding.rvSecondaryCategories.apply {
            layoutManager = LinearLayoutManager(this@ItemSelectionActivity, LinearLayoutManager.HORIZONTAL, false)
            adapter = secondaryCategoryAdapter
        }
        
        // Selected items preview RecyclerView
        binding.rvSelectedItems.apply {
            layoutManager = LinearLayoutManager(this@ItemSelectionActivity, LinearLayoutManager.HORIZONTAL, false)
            adapter = selectedItemsAdapter
        }
    }
    
    private fun setupClickListeners() {
        // Cancel button
        binding.btnCancel.setOnClickListener {
            // Cancelling returns RESULT_CANCELED with no data Intent.
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
        
        // Confirm button
        binding.btnConfirm.setOnClickListener {
            // The confirm action is compose_match in quick compose mode and select_items
            // otherwise.
            finishWithSelection(
                if (quickComposeMode) ACTION_COMPOSE_MATCH else ACTION_SELECT_ITEMS
            )
        }

        // Create match button
        binding.btnCreateMatch.setOnClickListener {
            // Checks the flag and count again before finishing, not only the button's enabled
            // state.
            if (enableCreateMatch && viewModel.getSelectedCount() > 0) {
                finishWithSelection(ACTION_CREATE_MATCH)
            }
        }
    }

    /**
     * 接收 ItemFilterDialog 的结果并交给 ViewModel 重新应用属性筛选。
     */
    private fun setupFilterResultListener() {
        // The request key and the "criteria" bundle key must match what ItemFilterDialog posts.
        // With this activity as lifecycle owner, results arrive only while it is started, and a
        // null criteria is ignored.
        supportFragmentManager.setFragmentResultListener(
            "item_filter_picker_result",
            this
        ) { _, bundle ->
            bundle.getParcelable<FilterCriteria>("criteria")?.let(
                viewModel::setFilterCriteria
            )
        }
    }

    private fun showSortOptions() {
        // Only PICKER_SORT_TYPES are offered; if the current sort has no value yet, RECENT_ADDED
        // is marked.
        GeneralSortDialog.newInstance(
            ItemSelectionRules.PICKER_SORT_TYPES,
            viewModel.currentSortType.value ?: SortType.RECENT_ADDED
        ) { viewModel.setSortType(it) }.show(supportFragmentManager, "ItemSelectionSort")
    }

    private fun showFilterOptions() {
        ItemFilterDialog.newPickerInstance(viewModel.getCurrentFilterCriteria())
            .show(supportFragmentManager, "ItemSelectionFilter")
    }

    private fun showDisplayPropertyMenu() {
        val anchor = binding.toolbar.getRightButton2View()
        val current = viewModel.displayProperty.value ?: ItemSelectionDisplayProperty.NONE
        PopupMenu(this, anchor).run {
            // Labels are read by position, in the same order as
            // ItemSelectionDisplayProperty.values(). The list has four entries, so the enum needs
            // four constants, or labels[index] throws for the fifth.
            val labels = listOf(
                R.string.item_selection_display_none,
                R.string.xml_name,
                R.string.xml_brand,
                R.string.xml_size_label
            )
            // Each menu item's id is the enum ordinal, so the click handler maps itemId back
            // through values().getOrNull.
            ItemSelectionDisplayProperty.values().forEachIndexed { index, property ->
                menu.add(
                    DISPLAY_MENU_GROUP,
                    property.ordinal,
                    index,
                    labels[index]
                ).apply {
                    isCheckable = true
                    isChecked = property == current
                }
            }
            // The exclusive flag is true, so checking one entry unchecks the others.
            menu.setGroupCheckable(DISPLAY_MENU_GROUP, true, true)
            setOnMenuItemClickListener { menuItem ->
                ItemSelectionDisplayProperty.values().getOrNull(menuItem.itemId)?.let {
                    // Saved at once. The displayProperty observer saves it again outside quick
                    // compose mode.
                    preferenceManager.itemSelectionDisplayProperty = it.ordinal
                    viewModel.setDisplayProperty(it)
                }
                true
            }
            show()
        }
    }

    private fun observeViewModel() {
        // Filtered items
        viewModel.filteredItems.observe(this) { items ->
            itemAdapter.submitList(items)
            // Only sets the empty-state texts; the branch below toggles visibility.
            updateEmptyState(items.isEmpty())
            // 空状态显示
            if (items.isEmpty()) {
                binding.layoutEmpty.visibility = View.VISIBLE
                binding.rvItems.visibility = View.GONE
            } else {
                binding.layoutEmpty.visibility = View.GONE
                binding.rvItems.visibility = View.VISIBLE
            }
        }
        
        // Primary categories
        viewModel.primaryCategories.observe(this) { categories ->
            primaryCategoryAdapter.submitList(categories)
        }

        // Secondary categories
        viewModel.secondaryCategories.observe(this) { categories ->
            secondaryCategoryAdapter.submitList(categories)
        }

        // Selected primary category
        viewModel.selectedPrimaryCategory.observe(this) { category ->
            primaryCategoryAdapter.setSelectedCategory(category)
        }

        // Selected secondary category
        viewModel.selectedSecondaryCategory.observe(this) { category ->
            secondaryCategoryAdapter.setSelectedCategory(category)
        }

        // Selected items
        viewModel.selectedItems.observe(this) { selectedIds ->
            itemAdapter.updateSelection(selectedIds)

            // Update preview
            selectedItemsAdapter.submitList(viewModel.getSelectedItemsList())

            // Update confirm button
            val count = selectedIds.size
            // Three selected items show item_flow_done_count filled with 3; zero shows the plain
            // done label.
            if (count > 0) {
                binding.btnConfirm.text = getString(R.string.item_flow_done_count, count)
            } else {
                binding.btnConfirm.setText(R.string.item_flow_done)
            }

            // Enable/disable confirm button
            val canConfirm = count > 0 || allowsEmptySelection
            // With zero selected and allowsEmptySelection false, confirm is disabled and drawn at
            // 0.5 alpha.
            binding.btnConfirm.isEnabled = canConfirm
            binding.btnConfirm.alpha = if (canConfirm) 1.0f else 0.5f
            
            // 更新创建搭配按钮状态
            if (enableCreateMatch && !quickComposeMode) {
                // Only touched when the button is shown, i.e. create-match enabled and not in
                // quick compose mode.
                binding.btnCreateMatch.isEnabled = count > 0
                binding.btnCreateMatch.alpha = if (count > 0) 1.0f else 0.5f
            }
        }

        // Preview visibility
        viewModel.isPreviewVisible.observe(this) { visible ->
            if (visible || allowsEmptySelection) {
                // The preview stays visible when empty selection is allowed, even if the ViewModel
                // reports it hidden.
                showPreview()
            } else {
                hidePreview()
            }
        }
        
        // Loading state
        viewModel.isLoading.observe(this) { isLoading ->
            if (isLoading) {
                // Loading hides both the grid and the empty view. When loading ends, only the
                // loading layer is hidden; the filteredItems observer restores the grid or empty
                // view on its next emission.
                binding.layoutLoading.visibility = View.VISIBLE
                binding.rvItems.visibility = View.GONE
                binding.layoutEmpty.visibility = View.GONE
            } else {
                binding.layoutLoading.visibility = View.GONE
            }
        }
        
        // Error message
        viewModel.errorMessage.observe(this) { errorMessage ->
            if (!errorMessage.isNullOrEmpty()) {
                // Null or empty messages are ignored.
                showError(errorMessage)
            }
        }
        // The localized error is resolved against this activity's context before display.
        viewModel.localizedError.observe(this) { message -> showError(message.resolve(this)) }

        // Sort type, filter criteria and display property
        observeChoiceControls()
    }

    private fun observeChoiceControls() {
        viewModel.currentSortType.observe(this) { type ->
            if (!quickComposeMode) {
                // The toolbar text button shows the sort's display name; in quick compose mode it
                // stays hidden.
                binding.toolbar.setRightButtonText(getString(type.displayNameRes))
            }
        }

        viewModel.currentFilterCriteria.observe(this) { criteria ->
            updateFilterButton(criteria.hasAnyFilter())
            // Recomputes the empty-state wording for the new criteria; no filtered value yet
            // counts as empty.
            updateEmptyState(viewModel.filteredItems.value.isNullOrEmpty())
        }

        viewModel.displayProperty.observe(this) { property ->
            if (!quickComposeMode) {
                // Uses the current display texts, or an empty set when none have arrived; the
                // displayTexts observer below covers texts that come later.
                preferenceManager.itemSelectionDisplayProperty = property.ordinal
                itemAdapter.updateDisplayProperty(property, viewModel.displayTexts.value.orEmpty())
            }
        }
        viewModel.displayTexts.observe(this) { texts ->
            itemAdapter.updateDisplayProperty(
                viewModel.displayProperty.value ?: ItemSelectionDisplayProperty.NONE,
                texts
            )
        }
    }

    private fun updateFilterButton(active: Boolean) {
        if (quickComposeMode) return
        // Accent tint while a filter is active, navigation tint otherwise. The safe cast means a
        // non-ImageView button only gets isSelected.
        val tint = if (active) ColorManager.getAccentTextColor(this)
            else ColorManager.getNavigationTintColor(this)
        (binding.toolbar.getRightButton1View() as? android.widget.ImageView)?.setColorFilter(tint)
        binding.toolbar.getRightButton1View().isSelected = active
    }

    private fun updateEmptyState(isEmpty: Boolean) {
        // Only the texts change here; callers handle visibility. Filter-specific wording is used
        // when criteria are active, otherwise the generic no-items wording.
        if (!isEmpty) return
        val hasCriteria = viewModel.currentFilterCriteria.value?.hasAnyFilter() == true
        binding.tvEmptyTitle.setText(
            if (hasCriteria) R.string.item_selection_filter_empty_title else R.string.xml_no_items
        )
        binding.tvEmptySubtitle.setText(
            if (hasCriteria) R.string.item_selection_filter_empty_subtitle
            else R.string.xml_choose_different_category_filters
        )
    }
    
    private fun showPreview() {
        binding.layoutBottomPreview.visibility = View.VISIBLE
        
        // Adjust main content RecyclerView margin
        binding.layoutBottomPreview.post {
            val previewHeight = binding.layoutBottomPreview.height
            // post runs after layout, so the height is measured by then. A zero height falls back
            // to 120dp; at density 2.75 that is 330 px.
            val margin = if (previewHeight > 0) previewHeight else (120 * resources.displayMetrics.density).toInt()
            adjustMainContentBottomMargin(margin)
        }
    }
    
    private fun hidePreview() {
        binding.layoutBottomPreview.visibility = View.GONE
        // Removes the bottom inset that showPreview added.
        adjustMainContentBottomMargin(0)
    }
    
    private fun handleItemClick(item: ItemModel) {
        val currentSelection = viewModel.getSelectedCount()

        // 检查是否可以选择
        if (!viewModel.isItemSelected(item.id) && maxSelection != 1 && currentSelection >= maxSelection) {
            showError(getString(R.string.item_flow_selection_limit, maxSelection))
            return
        }

        viewModel.toggleItemSelection(item.id)
    }
    
    private fun finishWithSelection(action: String) {
        val selected = viewModel.getSelectedItemsList()

        // An empty selection cancels unless allowsEmptySelection is set; in that case RESULT_OK
        // returns an empty list.
        if (selected.isEmpty() && !allowsEmptySelection) {
            setResult(Activity.RESULT_CANCELED)
            finish()
            return
        }

        val resultIntent = Intent().apply {
            // Copied into an ArrayList because putParcelableArrayListExtra takes that type.
            putParcelableArrayListExtra(EXTRA_SELECTED_ITEMS, ArrayList(selected))
            putExtra(EXTRA_RESULT_ACTION, action)
            // 快速搭配模式下返回所选服饰对应的穿着记录 ID。
            putExtra(EXTRA_SELECTED_WEAR_LOG_IDS, resolveSelectedWearLogIds(selected))
        }
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    private fun resolveSelectedWearLogIds(selectedItems: List<ItemModel>): LongArray {
        // Returns an empty array outside quick compose mode, or when the two id arrays differ in
        // length and cannot be paired.
        if (!quickComposeMode || allowedItemIds.size != composeWearLogIds.size) {
            return LongArray(0)
        }
        // Pairs ids by index: allowedItemIds[i] maps to composeWearLogIds[i], and a duplicated
        // item id keeps its last log id. With allowed [10, 20] and logs [5, 0], selecting both
        // gives [5], since ids that are not positive are dropped. Output follows the order of the
        // selected list.
        val logIdByItemId = allowedItemIds.zip(composeWearLogIds.asIterable()).toMap()
        return selectedItems.mapNotNull { item ->
            logIdByItemId[item.id]?.takeIf { it > 0 }
        }.toLongArray()
    }
    
    private fun adjustMainContentBottomMargin(bottomMargin: Int) {
        // Casts to CoordinatorLayout.LayoutParams, so the main content must sit directly in a
        // CoordinatorLayout. Assigning layoutParams back requests a new layout.
        val layoutParams = binding.layoutMainContent.layoutParams as androidx.coordinatorlayout.widget.CoordinatorLayout.LayoutParams
        layoutParams.bottomMargin = bottomMargin
        binding.layoutMainContent.layoutParams = layoutParams
    }
}
