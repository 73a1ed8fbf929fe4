/*
 * Shows a bottom sheet where the user edits a FilterCriteria held in workingCriteria and sends it
 * to one of two places. In normal mode it goes to ItemOverviewViewModel. In picker mode it is
 * posted as a fragment result under PICKER_RESULT_KEY. onCreate picks the starting criteria,
 * onViewCreated builds the adapters and loads the sections in a coroutine, and onStart sizes the
 * sheet and handles keyboard and navigation insets. Adapter callbacks change workingCriteria,
 * refresh the list and schedule a 150 ms debounced apply through filterJob; a few paths apply at
 * once instead. Picker mode also publishes on reset, confirm and every dismissal, and keeps its
 * edits across recreation through the saved state.
 */
package com.torlenor.wardrobe.ui.itemoverview.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.FilterCriteria
import com.torlenor.wardrobe.data.model.FilterOption
import com.torlenor.wardrobe.data.model.FilterSection
import com.torlenor.wardrobe.data.model.FilterSectionType
import com.torlenor.wardrobe.databinding.LayoutItemFilterBinding
import com.torlenor.wardrobe.ui.common.dialogs.LocationPickerDialog
import com.torlenor.wardrobe.ui.common.dialogs.SuitableTemperaturePickerDialog
import com.torlenor.wardrobe.ui.itemoverview.ItemOverviewViewModel
import com.torlenor.wardrobe.ui.itemoverview.adapter.FilterSectionAdapter
import com.torlenor.wardrobe.ui.itemoverview.adapter.ItemCategoryScopeSectionAdapter
import com.torlenor.wardrobe.ui.itemoverview.filterconfig.ItemFilterTypeManagementDialogFragment
import com.torlenor.wardrobe.ui.optionsmanagement.OptionsManagementDialogFragment
import com.torlenor.wardrobe.utils.Logger
import com.torlenor.wardrobe.utils.SeasonFilterHelper
import com.torlenor.wardrobe.utils.SuitableTemperatureHelper
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.max

/**
 * Hilt generates Hilt_ItemFilterDialog as the injectable base class, and this annotation names
 * BottomSheetDialogFragment as its superclass, so the class extends the generated type.
 */
@AndroidEntryPoint(BottomSheetDialogFragment::class)
class ItemFilterDialog : Hilt_ItemFilterDialog() {

    companion object {
        private const val TAG = "ItemFilterDialog"
        private const val ARG_PICKER_MODE = "picker_mode"
        private const val ARG_INITIAL_CRITERIA = "initial_criteria"
        private const val STATE_WORKING_CRITERIA = "working_criteria"
        /**
         * This key is used only between this dialog and the LocationPickerDialog it shows on its
         * childFragmentManager; the listener in onViewCreated reads results sent under it.
         */
        private const val LOCATION_PICKER_RESULT_KEY = "item_filter_location_picker_result"
        /**
         * A host of a picker-mode dialog listens on parentFragmentManager with this key and reads
         * the FilterCriteria Parcelable stored under RESULT_CRITERIA.
         */
        const val PICKER_RESULT_KEY = "item_filter_picker_result"
        const val RESULT_CRITERIA = "criteria"

        /**
         * Normal mode has no arguments, so isPickerMode is false and the ViewModel is taken from
         * requireParentFragment(), which throws if the dialog is not shown from a fragment's child
         * manager.
         */
        fun newInstance(): ItemFilterDialog {
            return ItemFilterDialog()
        }

        /**
         * Picker mode puts the flag and the starting criteria in the arguments; onCreate reads
         * them only when there is no saved working criteria.
         */
        fun newPickerInstance(initialCriteria: FilterCriteria): ItemFilterDialog {
            return ItemFilterDialog().apply {
                arguments = Bundle().apply {
                    putBoolean(ARG_PICKER_MODE, true)
                    putParcelable(ARG_INITIAL_CRITERIA, initialCriteria.copy())
                }
            }
        }
    }

    /**
     * This is read again from the arguments on every access. A dialog with null arguments or no
     * flag counts as normal mode.
     */
    private val isPickerMode: Boolean
        get() = arguments?.getBoolean(ARG_PICKER_MODE) == true
    private var _binding: LayoutItemFilterBinding? = null
    /**
     * This is valid only between onCreateView and onDestroyView. Delayed callbacks have to check
     * _binding themselves, as the price focus callback does.
     */
    private val binding get() = _binding!!

    // 选择器模式使用Activity的ViewModel，否则使用父Fragment的ViewModel
    private val viewModel: ItemOverviewViewModel by viewModels(ownerProducer = {
        if (isPickerMode) requireActivity() else requireParentFragment()
    })
    private lateinit var filterAdapter: FilterSectionAdapter
    private lateinit var categorySectionAdapter: ItemCategoryScopeSectionAdapter
    /**
     * The handlers change this object's fields in place. Reset replaces it with an empty
     * FilterCriteria, and the management dialog callback replaces it with its cleaned criteria.
     */
    private var workingCriteria = FilterCriteria()
    /**
     * This holds the pending debounced apply. Every change cancels it before scheduling a new one,
     * so only the last change within the debounce window reaches applyWorkingCriteria.
     */
    private var filterJob: Job? = null
    // 防抖延迟时间（毫秒）
    private val FILTER_DEBOUNCE_DELAY = 150L
    /**
     * These are the rows exactly as submitted to filterAdapter. Their indexes serve both for
     * scrolling and for notifyItemChanged. In normal mode the last entry is the synthetic
     * management row.
     */
    private var filterSections = listOf<FilterSection>()
    /**
     * This is filled only in normal mode and is passed to the filter type management dialog.
     */
    private var manageableFilterSections = listOf<FilterSection>()

    // 键盘状态监听
    private var keyboardListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    /**
     * The window insets listener set up in onStart writes this flag.
     */
    private var isKeyboardShowing = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the DialogFragment attaches the returned view to the
        // dialog itself.
        _binding = LayoutItemFilterBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before onCreateDialog builds the dialog, which is why it is called
        // here.
        setStyle(STYLE_NORMAL, R.style.ThemeOverlay_App_BottomSheetDialog)
        // Picker mode tries the saved state first so edits survive recreation, then the initial
        // arguments, then an empty FilterCriteria. Normal mode always reloads from the ViewModel
        // and ignores the saved state.
        workingCriteria = if (isPickerMode) {
            savedInstanceState
                ?.getParcelable<FilterCriteria>(STATE_WORKING_CRITERIA)
                ?: (arguments?.getParcelable(ARG_INITIAL_CRITERIA) ?: FilterCriteria())
        } else {
            viewModel.getCurrentFilterCriteria()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        
        // 窗口不随键盘调整，键盘由下方的 insets 监听处理
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)

        return dialog
    }

    /**
     * Keeps the bottom sheet expanded at a fixed height and handles the
     * keyboard and navigation bar insets on the dialog window directly.
     */
    override fun onStart() {
        super.onStart()

        dialog?.let { dialog ->
            dialog.window?.let { window ->
                val bottomSheet = dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
                // If the Material sheet container is not found, only the sizing is skipped; the
                // insets listener below is still installed.
                bottomSheet?.let { sheet ->
                    sheet.setBackgroundColor(android.graphics.Color.TRANSPARENT)
                    val behavior = BottomSheetBehavior.from(sheet)

                    val screenHeight = resources.displayMetrics.heightPixels
                    // The sheet height is 70% of the display height; for example, a 2400 px screen
                    // gives 1680 px. Setting the same peek height, STATE_EXPANDED, skipCollapsed
                    // and no dragging keeps the sheet at that height, and it cannot be dragged to
                    // collapse or close.
                    val dialogHeight = (screenHeight * 0.7).toInt()

                    sheet.layoutParams.height = dialogHeight
                    behavior.peekHeight = dialogHeight
                    behavior.state = BottomSheetBehavior.STATE_EXPANDED
                    behavior.skipCollapsed = true
                    behavior.isDraggable = false
                    // The sheet does not pad itself for system windows; the decor view listener
                    // below applies the insets instead.
                    sheet.fitsSystemWindows = false
                }

                // onStart can run more than once, but the single listener slot on decorView is
                // replaced each time, not stacked. The listener reads binding, so it relies on the
                // view still existing when insets are dispatched.
                ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { view, insets ->
                                    val imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime())
                                    val navigationBarsInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
                                    val isKeyboardVisible = insets.isVisible(WindowInsetsCompat.Type.ime())

                                    // Pads the button bar by the navigation bar height so the
                                    // buttons sit above it.
                                    if (navigationBarsInsets.bottom > 0) {
                                        binding.layoutBottomButtons.setPadding(
                                            binding.layoutBottomButtons.paddingLeft,
                                            binding.layoutBottomButtons.paddingTop,
                                            binding.layoutBottomButtons.paddingRight,
                                            navigationBarsInsets.bottom
                                        )
                                    }

                                    // Add equal padding so the last section can scroll above the controls.
                                    val actionHeightDp = 60 // Estimated height of the button container.
                                    // Pixels are 60 dp times density. At density 3 that is 180 px,
                                    // and with a 48 px navigation bar buttonTotalHeight is 228 px.
                                    val actionHeightPx = (actionHeightDp * resources.displayMetrics.density).toInt()
                                    val buttonTotalHeight = actionHeightPx + navigationBarsInsets.bottom

                                    // With the numbers above, a 900 px keyboard gives a list
                                    // bottom padding of 672 px. A keyboard of 228 px or less gives
                                    // 0. With no keyboard the padding is also 0.
                                    val targetPadding = if (isKeyboardVisible) {
                                        // Only add whatever part of the IME would collide with the buttons.
                                        max(0, imeInsets.bottom - buttonTotalHeight)
                                    } else {
                                        0
                                    }

                                    // The padding is reset only when it changes, so repeated inset
                                    // dispatches don't start extra layout passes.
                                    if (binding.rvFilterSections.paddingBottom != targetPadding) {
                                        binding.rvFilterSections.setPadding(
                                            binding.rvFilterSections.paddingLeft,
                                            binding.rvFilterSections.paddingTop,
                                            binding.rvFilterSections.paddingRight,
                                            targetPadding
                                        )
                                    }
                                    // Remember whether the keyboard is visible for later layout checks.
                                    isKeyboardShowing = isKeyboardVisible

                                    // The returned insets have IME and navigation bar zeroed, so
                                    // child views do not apply them again on top of the padding
                                    // set here.
                                    WindowInsetsCompat.Builder(insets)
                                        .setInsets(
                                            WindowInsetsCompat.Type.ime() or WindowInsetsCompat.Type.navigationBars(),
                                            Insets.NONE
                                        )
                                        .build()
                                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This listener is tied to viewLifecycleOwner, so location results arrive only while the
        // view is started. "locations_selected" updates the filter. "settings" opens location
        // management on parentFragmentManager, outside this dialog's child manager. Any other
        // action is ignored.
        childFragmentManager.setFragmentResultListener(
            LOCATION_PICKER_RESULT_KEY,
            viewLifecycleOwner
        ) { _, result ->
            when (result.getString("action")) {
                "locations_selected" -> {
                    updateLocationSelection(LocationPickerDialog.selectedLocationIds(result))
                }

                "settings" -> {
                    OptionsManagementDialogFragment.show(
                        parentFragmentManager,
                        R.navigation.location_management_dialog_nav
                    )
                }
            }
        }

        // The order matters. setupRecyclerView creates both lateinit adapters, which the category
        // observer, the reset button and loadFilterData all use.
        setupRecyclerView()
        if (!isPickerMode) {
            setupCategorySection()
        }
        setupBottomButtons()
        loadFilterData()
    }

    private fun setupBottomButtons() {
        // Reset applies at once, so any pending debounced apply is cancelled first. Normal mode
        // calls resetFiltersAndCategoryScope, which also clears the category scope, instead of
        // setFilterCriteria. Picker mode publishes the empty criteria and leaves the dialog open.
        binding.btnReset.setOnClickListener {
            filterJob?.cancel()
            workingCriteria = FilterCriteria()
            if (isPickerMode) {
                publishPickerCriteria()
            } else {
                viewModel.resetFiltersAndCategoryScope()
            }
            filterAdapter.notifyDataSetChanged()
        }

        // Picker mode publishes here and then again in onDismiss. Normal mode only dismisses.
        binding.btnConfirm.setOnClickListener {
            filterJob?.cancel()
            if (isPickerMode) {
                publishPickerCriteria()
            }
            dismiss()
        }
    }

    private fun setupRecyclerView() {
        // The adapter gets getters rather than values, so every bind reads the current
        // workingCriteria, including after it has been replaced by reset or management.
        filterAdapter = FilterSectionAdapter(
            fragmentManager = childFragmentManager,
            onOptionClick = { section, option ->
                handleOptionSelection(section, option)
            },
            isOptionSelected = { section, option ->
                isOptionSelected(section, option)
            },
            onPriceInputFocused = {
                // 延迟执行滚动，等待键盘完全显示
                binding.rvFilterSections.postDelayed({
                    // The 300 ms wait gives the keyboard time to appear. The _binding check skips
                    // the scroll if the view was destroyed during the wait.
                    if (_binding != null) smoothScrollToPriceInput()
                }, 300L)
            },
            onPriceRangeChanged = { minPrice, maxPrice ->
                handlePriceRangeChanged(minPrice, maxPrice)
            },
            onDateRangeChanged = { startDate, endDate ->
                handleDateRangeChanged(startDate, endDate)
            },
            onSuitableTemperatureClick = {
                showSuitableTemperaturePicker()
            },
            onSuitableTemperatureCleared = {
                handleSuitableTemperatureRangeChanged(null)
            },
            getCurrentPriceRange = {
                workingCriteria.priceRange
            },
            getCurrentDateRange = {
                workingCriteria.dateRange
            },
            getCurrentSuitableTemperatureRange = {
                workingCriteria.suitableTempRange
            },
            onLocationClick = {
                showLocationFilterPicker()
            },
            onLocationClear = {
                updateLocationSelection(emptySet())
            },
            getSelectedLocationIds = {
                workingCriteria.selectedLocationIds
            },
            onManageFilterTypesClick = {
                showFilterTypeManagement()
            }
        )
        // This header adapter is shown only in normal mode. A subcategory tap is ignored unless
        // the current scope has a positive categoryId, and subcategory id -1 maps to a null
        // subcategory.
        categorySectionAdapter = ItemCategoryScopeSectionAdapter(
            title = getString(R.string.xml_category_label),
            onCategoryClicked = { option ->
                // -1 表示“全部”
                val categoryId = option.id.takeIf { it != -1L }
                viewModel.updateCategoryScope(categoryId = categoryId)
            },
            onSubcategoryClicked = { option ->
                val scope = viewModel.categoryScope.value ?: return@ItemCategoryScopeSectionAdapter
                val categoryId = scope.categoryId?.takeIf { it > 0 } ?: return@ItemCategoryScopeSectionAdapter
                val subcategoryId = option.id.takeIf {
                    it != -1L
                }
                viewModel.updateCategoryScope(categoryId, subcategoryId)
            }
        )

        binding.rvFilterSections.apply {
            layoutManager = LinearLayoutManager(requireContext())
            // In normal mode the category section comes first in the ConcatAdapter, so a filter
            // section's list position is its filterSections index plus
            // categorySectionAdapter.itemCount.
            adapter = if (isPickerMode) {
                filterAdapter
            } else {
                ConcatAdapter(categorySectionAdapter, filterAdapter)
            }
        }
    }

    private fun setupCategorySection() {
        // The category UI state is observed with viewLifecycleOwner, so updates stop when the view
        // is destroyed.
        viewModel.categoryUiState.observe(viewLifecycleOwner) { state ->
            categorySectionAdapter.submitState(state)
        }
    }

    /**
     * 滚动到价格输入控件
     */
    private fun smoothScrollToPriceInput() {
        // The target position is the offset plus the index. For example, in normal mode with one
        // category row and the price section at index 2, the target is position 3, scrolled to the
        // top with offset 0. If there is no price section, nothing happens.
        val priceIndex = filterSections.indexOfFirst {
            it.type == FilterSectionType.PRICE_RANGE
        }
        if (priceIndex != -1) {
            (binding.rvFilterSections.layoutManager as? LinearLayoutManager)
                ?.scrollToPositionWithOffset(
                    (if (isPickerMode) 0 else categorySectionAdapter.itemCount) + priceIndex,
                    0,
                )
        }
    }

    private fun loadFilterData() {
        // A CancellationException is rethrown so that cancelling the coroutine is not logged as a
        // load failure. Other errors are logged and leave the earlier section list in place.
        lifecycleScope.launch {
            try {
                showLoading(true)
                // Normal mode also refreshes manageableFilterSections and adds the management row
                // after the configured sections; picker mode shows only the configured sections.
                // filterSections is assigned before submitList so index lookups match the
                // submitted list.
                filterSections = if (isPickerMode) {
                    viewModel.getConfiguredFilterSections()
                } else {
                    manageableFilterSections = viewModel.getManageableFilterSections()
                    viewModel.getConfiguredFilterSections() +
                        createManagementEntrySection()
                }
                filterAdapter.submitList(filterSections)
                showLoading(false)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Logger.e(TAG, "Failed to load filter data", e)
                showLoading(false)
                showError(getString(R.string.item_flow_filter_load_failed))
            }
        }
    }

    /**
     * This synthetic row has no options. handleOptionSelection does nothing for its type, and
     * isOptionSelected reports it as unselected.
     */
    private fun createManagementEntrySection(): FilterSection = FilterSection(
        id = -1_000,
        title = getString(R.string.item_flow_manage_filter_types),
        type = FilterSectionType.MANAGEMENT_ENTRY,
        options = mutableListOf(),
    )

    private fun showFilterTypeManagement() {
        // Cleaned criteria returned by the management dialog replace workingCriteria and are
        // applied at once, not debounced, after any pending job is cancelled. A configuration
        // change reloads all sections through loadFilterData.
        ItemFilterTypeManagementDialogFragment.show(
            fragmentManager = childFragmentManager,
            sections = manageableFilterSections,
            currentCriteria = workingCriteria,
            onCriteriaChanged = { cleanedCriteria ->
                workingCriteria = cleanedCriteria
                filterJob?.cancel()
                applyWorkingCriteria()
                filterAdapter.notifyDataSetChanged()
            },
            onConfigurationChanged = { loadFilterData() },
        )
    }


    /**
     * 处理筛选选项选择
     */
    private fun handleOptionSelection(section: FilterSection, option: FilterOption) {
        // Each branch toggles the option: if it is selected it is removed, otherwise it is added.
        // The new set or map is then assigned back to workingCriteria. Afterwards the whole list
        // is refreshed and a debounced apply is scheduled.
        val isSelected = isOptionSelected(section, option)
        
        when (section.type) {
            FilterSectionType.SEASON -> {
                // The option id is the season value. Choosing one season while the mask equals 15
                // replaces the mask. For example, a mask of 15 plus tapping an unselected option
                // with id 2 gives mask 2. Deselecting goes through
                // SeasonFilterHelper.removeSeason.
                val actionSeason = option.id.toInt()
                val newMask = if (isSelected) {
                    SeasonFilterHelper.removeSeason(workingCriteria.seasonBitMask, actionSeason)
                } else {
                    if (actionSeason == 15) {
                        // Selecting "All" replaces other selections.
                        15
                    } else {
                        // If "All" was the previous selection, replace it
                        if (workingCriteria.seasonBitMask == 15) {
                             actionSeason
                        } else {
                             SeasonFilterHelper.addSeason(workingCriteria.seasonBitMask, actionSeason)
                        }
                    }
                }
                workingCriteria.seasonBitMask = newMask
            }
            FilterSectionType.COLOR -> {
                // Colour, brand and location keep Long ids. Status and rating store option.id
                // converted with toInt.
                workingCriteria.selectedColorIds = if (isSelected) {
                    workingCriteria.selectedColorIds - option.id
                } else {
                    workingCriteria.selectedColorIds + option.id
                }
            }
            FilterSectionType.STATUS -> {
                workingCriteria.selectedStatuses = if (isSelected) {
                    workingCriteria.selectedStatuses - option.id.toInt()
                } else {
                    workingCriteria.selectedStatuses + option.id.toInt()
                }
            }
            FilterSectionType.BRAND -> {
                workingCriteria.selectedBrandIds = if (isSelected) {
                    workingCriteria.selectedBrandIds - option.id
                } else {
                    workingCriteria.selectedBrandIds + option.id
                }
            }
            FilterSectionType.LOCATION -> {
                workingCriteria.selectedLocationIds = if (isSelected) {
                    workingCriteria.selectedLocationIds - option.id
                } else {
                    workingCriteria.selectedLocationIds + option.id
                }
            }
            FilterSectionType.RATING -> {
                workingCriteria.selectedRatings = if (isSelected) {
                    workingCriteria.selectedRatings - option.id.toInt()
                } else {
                    workingCriteria.selectedRatings + option.id.toInt()
                }
            }
            FilterSectionType.TAG -> {
                // Tags are kept per tag type. option.parentTypeId must be non-null here, or !!
                // throws. A type whose set becomes empty is removed from the map; for example,
                // {3:{7}} after tapping tag 7 becomes {}.
                val newTagMap = workingCriteria.selectedTagsByType.toMutableMap()
                // 针对标签，我们需要知道它属于哪个标签类型
                val typeId = option.parentTypeId!!
                val currentTags = newTagMap[typeId] ?: emptySet()
                val newTags = if (isSelected) {
                    currentTags - option.id
                } else {
                    currentTags + option.id
                }
                if (newTags.isEmpty()) {
                    newTagMap.remove(typeId)
                } else {
                    newTagMap[typeId] = newTags
                }
                workingCriteria.selectedTagsByType = newTagMap
            }
            FilterSectionType.SIZE -> {
                // Sizes follow the same per-type rules as tags, including the required
                // parentTypeId and dropping types whose set becomes empty.
                val newSizeMap = workingCriteria.selectedSizesByType.toMutableMap()
                val typeId = option.parentTypeId!!
                val currentSizes = newSizeMap[typeId] ?: emptySet()
                val newSizes = if (isSelected) {
                    currentSizes - option.id
                } else {
                    currentSizes + option.id
                }
                if (newSizes.isEmpty()) {
                    newSizeMap.remove(typeId)
                } else {
                    newSizeMap[typeId] = newSizes
                }
                workingCriteria.selectedSizesByType = newSizeMap
            }
            // Price and date ranges change only through their own range callbacks, so a tap here
            // leaves the criteria unchanged but still refreshes the list and schedules an apply.
            FilterSectionType.PRICE_RANGE -> {
            }
            FilterSectionType.MANAGEMENT_ENTRY -> Unit
            FilterSectionType.DATE_RANGE -> {
            }
            else -> {
                // Types not listed, SUITABLE_TEMPERATURE among them, are logged and leave the
                // criteria unchanged.
                Logger.w(TAG, "Unhandled filter section type: ${section.type}")
            }
        }
        
        // 更新UI显示
        filterAdapter.notifyDataSetChanged()
        
        // 使用防抖机制应用筛选条件
        filterJob?.cancel()
        // For example, three taps 50 ms apart cancel the first two jobs while they are still
        // delayed, so the criteria are applied once, 150 ms after the last tap.
        filterJob = lifecycleScope.launch {
            delay(FILTER_DEBOUNCE_DELAY)
            applyWorkingCriteria()
        }
    }
    
    private fun showLoading(show: Boolean) {
        binding.rvFilterSections.visibility = View.VISIBLE
    }
    
    private fun showError(message: String) {
        // 简单的错误处理：仅记录日志
        Logger.e(TAG, "Error: $message")
    }


    /**
     * 设置键盘状态监听
     */
    private fun setupKeyboardListener() {
        keyboardListener = ViewTreeObserver.OnGlobalLayoutListener {
            val rect = Rect()
            binding.root.getWindowVisibleDisplayFrame(rect)
            val screenHeight = binding.root.rootView.height
            val keypadHeight = screenHeight - rect.bottom
            
            // 判断键盘是否显示（阈值设为屏幕高度的10%）
            val keyboardShowing = keypadHeight > screenHeight * 0.1
            
            if (keyboardShowing && !isKeyboardShowing) {
                isKeyboardShowing = true
                // 键盘刚显示，滚动到价格区域
                scrollToPriceSectionIfNeeded()
            } else if (!keyboardShowing && isKeyboardShowing) {
                isKeyboardShowing = false
            }
        }
        binding.root.viewTreeObserver.addOnGlobalLayoutListener(keyboardListener)
    }

    /**
     * 处理价格输入框获得焦点
     */
    private fun handlePriceInputFocused() {
        // 延迟执行，等待键盘显示
        binding.rvFilterSections.postDelayed({
            scrollToPriceSectionIfNeeded()
        }, 200L)
    }
    
    /**
     * 滚动到价格区域
     */
    private fun scrollToPriceSectionIfNeeded() {
        val priceIndex = filterSections.indexOfFirst { 
            it.type == FilterSectionType.PRICE_RANGE 
        }
        if (priceIndex != -1) {
            binding.rvFilterSections.post {
                val layoutManager = binding.rvFilterSections.layoutManager as? LinearLayoutManager
                layoutManager?.scrollToPositionWithOffset(
                    (if (isPickerMode) 0 else categorySectionAdapter.itemCount) + priceIndex,
                    (50 * resources.displayMetrics.density).toInt()
                )
            }
        }
    }

    /**
     * 处理价格区间变化
     * @param minPrice 最低价格
     * @param maxPrice 最高价格
     */
    private fun handlePriceRangeChanged(minPrice: Float, maxPrice: Float) {
        // Only the criteria are updated here; no section is refreshed, because the adapter reads
        // the range back through getCurrentPriceRange.
        workingCriteria.priceRange = Pair(minPrice, maxPrice)
        // 取消之前的筛选任务，实现防抖
        filterJob?.cancel()
        filterJob = lifecycleScope.launch {
            delay(FILTER_DEBOUNCE_DELAY)
            applyWorkingCriteria()
        }
    }


    /**
     * 处理日期区间变化
     * @param startDate 起始时间（时间戳）
     * @param endDate 结束时间（时间戳）
     */
    private fun handleDateRangeChanged(startDate: Long, endDate: Long) {
        // The two timestamps are stored as a pair and applied with the same 150 ms debounce as the
        // other changes.
        workingCriteria.dateRange = Pair(startDate, endDate)
        // 取消之前的筛选任务，实现防抖
        filterJob?.cancel()
        filterJob = lifecycleScope.launch {
            delay(FILTER_DEBOUNCE_DELAY)
            applyWorkingCriteria()
        }
    }

    /**
     * A null range clears the temperature filter. Only the temperature row is redrawn before the
     * debounced apply.
     */
    private fun handleSuitableTemperatureRangeChanged(range: Pair<Int, Int>?) {
        workingCriteria.suitableTempRange = range
        refreshFilterSection(FilterSectionType.SUITABLE_TEMPERATURE)
        filterJob?.cancel()
        filterJob = lifecycleScope.launch {
            delay(FILTER_DEBOUNCE_DELAY)
            applyWorkingCriteria()
        }
    }

    private fun showSuitableTemperaturePicker() {
        // The picker opens on the stored range after SuitableTemperatureHelper.normalize, or on
        // the helper's default selection when no range is set.
        val initialSelection = workingCriteria.suitableTempRange
            ?.let { SuitableTemperatureHelper.normalize(it.first, it.second) }
            ?: SuitableTemperatureHelper.defaultSelection()

        SuitableTemperaturePickerDialog.newInstance(
            title = getString(R.string.item_flow_batch_field_temperature),
            initialSelection = initialSelection,
        ).apply {
            // The confirm and clear callbacks both go through
            // handleSuitableTemperatureRangeChanged, so the row refresh and the debounce apply the
            // same way as for other changes.
            onConfirmSelection = { selection ->
                handleSuitableTemperatureRangeChanged(selection.min to selection.max)
            }
            onClearSelection = {
                handleSuitableTemperatureRangeChanged(null)
            }
        }.show(childFragmentManager, "ItemFilterSuitableTemperature")
    }

    private fun showLocationFilterPicker() {
        // The current selection is preselected. The picked ids come back through the
        // LOCATION_PICKER_RESULT_KEY listener registered in onViewCreated.
        LocationPickerDialog.newInstance(LOCATION_PICKER_RESULT_KEY)
            .setCurrentWardrobeId(viewModel.getCurrentWardrobeId())
            .setMultipleSelection(workingCriteria.selectedLocationIds)
            .show(childFragmentManager, "ItemFilterLocationPicker")
    }

    private fun updateLocationSelection(selectedIds: Set<Long>) {
        // A result equal to the current selection changes nothing and publishes nothing. Any other
        // result is applied at once, so a pending debounced apply is cancelled first.
        if (workingCriteria.selectedLocationIds == selectedIds) return
        filterJob?.cancel()
        workingCriteria.selectedLocationIds = selectedIds
        refreshFilterSection(FilterSectionType.LOCATION)
        applyWorkingCriteria()
    }

    /**
     * This is the only dispatch point between the two modes. Every change reaches either the
     * fragment result or the ViewModel through it.
     */
    private fun applyWorkingCriteria() {
        if (isPickerMode) {
            publishPickerCriteria()
        } else {
            viewModel.setFilterCriteria(workingCriteria)
        }
    }

    private fun publishPickerCriteria() {
        // The result goes to parentFragmentManager under PICKER_RESULT_KEY. If no started listener
        // is present, the fragment manager keeps only the latest result for that key.
        parentFragmentManager.setFragmentResult(
            PICKER_RESULT_KEY,
            Bundle().apply {
                putParcelable(RESULT_CRITERIA, workingCriteria.copy())
            }
        )
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Both modes save the working criteria, but onCreate reads it back only in picker mode.
        outState.putParcelable(STATE_WORKING_CRITERIA, workingCriteria.copy())
        super.onSaveInstanceState(outState)
    }

    /**
     * Picker mode publishes on every dismissal, not only through Confirm, so the host receives the
     * latest edits. Any pending debounced publish is cancelled first.
     */
    override fun onDismiss(dialog: DialogInterface) {
        if (isPickerMode) {
            filterJob?.cancel()
            publishPickerCriteria()
        }
        super.onDismiss(dialog)
    }

    private fun refreshFilterSection(type: FilterSectionType) {
        // The index is a position inside filterAdapter, so no category offset is needed. The
        // isInitialized check covers calls that come before setupRecyclerView has created the
        // adapter.
        val index = filterSections.indexOfFirst { it.type == type }
        if (index >= 0 && ::filterAdapter.isInitialized) {
            filterAdapter.notifyItemChanged(index)
        }
    }

    /**
     * 检查选项是否被选中
     */
    private fun isOptionSelected(section: FilterSection, option: FilterOption): Boolean {
        // Tags and sizes are looked up only within the option's parent type, so the same id under
        // two types is not mixed up; an option without a parent type reports false. Range and
        // management rows always report false.
        return when (section.type) {
            FilterSectionType.SEASON -> SeasonFilterHelper.isSeasonSelectedForUI(workingCriteria.seasonBitMask, option.id.toInt())
            FilterSectionType.COLOR -> workingCriteria.selectedColorIds.contains(option.id)
            FilterSectionType.STATUS -> workingCriteria.selectedStatuses.contains(option.id.toInt())
            FilterSectionType.BRAND -> workingCriteria.selectedBrandIds.contains(option.id)
            FilterSectionType.LOCATION -> {
                workingCriteria.selectedLocationIds.contains(option.id)
            }
            FilterSectionType.RATING -> workingCriteria.selectedRatings.contains(option.id.toInt())
            FilterSectionType.TAG -> {
                // 只在所属 TagType 的选中列表中查找
                val typeId = option.parentTypeId ?: return false
                workingCriteria.selectedTagsByType[typeId]?.contains(option.id) == true
            }
            FilterSectionType.SIZE -> {
                val typeId = option.parentTypeId ?: return false
                workingCriteria.selectedSizesByType[typeId]?.contains(option.id) == true
            }
            FilterSectionType.MANAGEMENT_ENTRY -> false
            FilterSectionType.PRICE_RANGE -> false
            FilterSectionType.DATE_RANGE -> false
            else -> false
        }
    }

    override fun onDestroyView() {
        // Cleanup runs in this order: any pending apply is stopped, a layout listener is removed
        // if one is stored, and the adapter is detached so it no longer holds the RecyclerView.
        // _binding is cleared last because the earlier steps still use binding.
        super.onDestroyView()
        filterJob?.cancel()
        keyboardListener?.let {
            binding.root.viewTreeObserver.removeOnGlobalLayoutListener(it)
        }
        binding.rvFilterSections.adapter = null
        _binding = null
    }
}
