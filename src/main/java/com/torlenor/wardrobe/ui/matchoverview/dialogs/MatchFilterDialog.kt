/*
 * Shows the match-overview filter as a bottom sheet fixed at 70% of the screen height, and reports
 * each change to its caller while it stays open. The caller's criteria arrive as a Parcelable
 * argument and seed workingCriteria. Option taps, temperature picks, reset and the filter-type
 * management dialog all edit workingCriteria. Changes then reach the caller through
 * onFilterApplied, either at once or after a 150 ms debounce. The section list is built
 * asynchronously from the parent's MatchOverviewViewModel, and a management entry is always
 * appended at the end.
 */
package com.torlenor.wardrobe.ui.matchoverview.dialogs

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.filterconfig.FilterTypeConfigScope
import com.torlenor.wardrobe.data.model.FilterCriteria
import com.torlenor.wardrobe.data.model.FilterOption
import com.torlenor.wardrobe.data.model.FilterSection
import com.torlenor.wardrobe.data.model.FilterSectionType
import com.torlenor.wardrobe.databinding.LayoutItemFilterBinding
import com.torlenor.wardrobe.ui.common.dialogs.SuitableTemperaturePickerDialog
import com.torlenor.wardrobe.ui.itemoverview.adapter.FilterSectionAdapter
import com.torlenor.wardrobe.ui.itemoverview.filterconfig.ItemFilterTypeManagementDialogFragment
import com.torlenor.wardrobe.ui.matchoverview.MatchOverviewViewModel
import com.torlenor.wardrobe.utils.Logger
import com.torlenor.wardrobe.utils.SeasonFilterHelper
import com.torlenor.wardrobe.utils.SuitableTemperatureHelper
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 搭配总览使用的过滤筛选Dialog
 *
 * 特点：
 * - 不包含创建时间和购买数据筛选
 * - 处理季节、场合、评分、标签、适宜温度筛选
 * - 固定70%高度，无拖动功能
 * - 实时筛选生效
 */
@AndroidEntryPoint(BottomSheetDialogFragment::class)
class MatchFilterDialog : Hilt_MatchFilterDialog() {

    /**
     * Non-null only between onCreateView and onDestroyView; reading binding outside that window
     * throws.
     */
    private var _binding: LayoutItemFilterBinding? = null
    private val binding get() = _binding!!
    /**
     * Scoped to the parent fragment, so this dialog must be shown from a fragment's
     * childFragmentManager; requireParentFragment throws otherwise.
     */
    private val viewModel: MatchOverviewViewModel by viewModels({ requireParentFragment() })
    
    // 回调接口，当筛选条件改变时通知上级
    private var onFilterApplied: ((FilterCriteria) -> Unit)? = null
    /**
     * Callbacks are set only by newInstance and can be null, so every call site uses a safe call.
     */
    private var onFilterCleared: (() -> Unit)? = null
    
    // 传入的当前筛选条件（用于初始化）
    private var currentCriteria: FilterCriteria? = null
    
    // 内部工作条件（在Dialog内部管理）
    private var workingCriteria: FilterCriteria = FilterCriteria()
    
    /**
     * Holds the list last submitted to the adapter, so refreshFilterSection can turn a section
     * type into an adapter position.
     */
    private var filterSections = listOf<FilterSection>()
    /**
     * The full configurable set before visibility filtering; it is handed to the management
     * dialog.
     */
    private var manageableFilterSections = listOf<FilterSection>()
    private lateinit var filterAdapter: FilterSectionAdapter
    
    // 筛选防抖变量
    private var filterJob: Job? = null
    /**
     * Three taps within 150 ms cancel the first two pending jobs, so only one onFilterApplied call
     * is made, carrying the final state.
     */
    private val FILTER_DEBOUNCE_DELAY = 150L

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = LayoutItemFilterBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.ThemeOverlay_App_BottomSheetDialog)

        // 从Bundle恢复数据
        currentCriteria = arguments?.getParcelable(ARG_FILTER_CRITERIA)
        // From here on, all edits go to workingCriteria; currentCriteria only seeds it. A missing
        // argument gives an empty FilterCriteria.
        workingCriteria = currentCriteria?.copy() ?: FilterCriteria()
        // Recreated by the system without its callbacks, every filter change would be lost, so the
        // dialog closes.
        if (savedInstanceState != null && onFilterApplied == null) dismissAllowingStateLoss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Keeps the dialog that the Material base class builds and only changes its soft-input
        // mode.
        val dialog = super.onCreateDialog(savedInstanceState)
        // 防止键盘弹出时Dialog被顶起
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // 设置固定70%高度，无拖动功能
        dialog?.let { dialog ->
            dialog.window?.let { window ->
                val bottomSheet = dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
                // The sheet view is looked up by the Material layout id; if it is missing, the
                // height and behavior setup is skipped.
                bottomSheet?.let { sheet ->
                    // 设置背景为透明，避免显示bottom sheet的白色背景
                    sheet.setBackgroundColor(Color.TRANSPARENT)
                    
                    val behavior = BottomSheetBehavior.from(sheet)
                    // For example, a 2400 px tall display gives a sheet height and peek height of
                    // 1680 px.
                    val peekHeight = (resources.displayMetrics.heightPixels * 0.7).toInt()
                    sheet.layoutParams.height = peekHeight
                    behavior.peekHeight = peekHeight
                    // Setting the height, peek height and the expanded state together, with
                    // skipCollapsed, keeps the sheet at one fixed position.
                    behavior.state = BottomSheetBehavior.STATE_EXPANDED

                    // 禁用拖动功能
                    behavior.isDraggable = false
                    behavior.skipCollapsed = true
                    
                    // 确保不适应系统窗口延伸，避免键盘弹出时顶起
                    sheet.fitsSystemWindows = false
                }

                // Layout adjustment is turned off in onCreateDialog, so keyboard and
                // navigation-bar space is handled here by hand.
                ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { _, windowInsets ->
                    val imeInsets = windowInsets.getInsets(WindowInsetsCompat.Type.ime())
                    val navInsets = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars())
                    val isImeVisible = windowInsets.isVisible(WindowInsetsCompat.Type.ime())
                    
                    // 底部按钮区域设置padding，避开导航栏
                    if (navInsets.bottom > 0) {
                        // The existing left, top and right padding are kept; only the bottom
                        // padding takes the navigation-bar height.
                        binding.layoutBottomButtons.setPadding(
                            binding.layoutBottomButtons.paddingLeft,
                            binding.layoutBottomButtons.paddingTop,
                            binding.layoutBottomButtons.paddingRight,
                            navInsets.bottom
                        )
                    }
                    
                    // 底部按钮高度（含导航栏）
                    val bottomButtonHeight = (60 * resources.displayMetrics.density).toInt() + navInsets.bottom
                    val bottomInset = if (isImeVisible) {
                        // 键盘显示时，留出键盘超出底部按钮区域的高度
                        maxOf(0, imeInsets.bottom - bottomButtonHeight)
                    } else {
                        // 键盘隐藏时不需要额外padding
                        0
                    }
                    
                    // Padding is only set when the value has changed, which avoids an extra layout
                    // pass on every insets dispatch.
                    if (binding.rvFilterSections.paddingBottom != bottomInset) {
                        binding.rvFilterSections.setPadding(
                            binding.rvFilterSections.paddingLeft,
                            binding.rvFilterSections.paddingTop,
                            binding.rvFilterSections.paddingRight,
                            bottomInset
                        )
                    }

                    // The keyboard and navigation-bar insets are handed on as zero, so child views
                    // do not apply again the space already padded here.
                    val systemInsetsTypes = WindowInsetsCompat.Type.ime() or WindowInsetsCompat.Type.navigationBars()
                    WindowInsetsCompat.Builder(windowInsets)
                        .setInsets(systemInsetsTypes, Insets.NONE)
                        .build()
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter must exist before loadFilterData, because that method submits to it and also
        // to refreshFilterSection's guard.
        setupRecyclerView()
        setupBottomButtons()
        loadFilterData()
    }

    private fun setupBottomButtons() {
        // Both callbacks fire on reset: onFilterCleared first, then onFilterApplied with the
        // cleared criteria through applyFilterImmediately.
        binding.btnReset.setOnClickListener {
            // 清除工作条件
            workingCriteria.clearAll()
            // 通知上级全部筛选被清除
            onFilterCleared?.invoke()
            // 重新创建管理入口并刷新显示
            loadFilterData()
            // Rebinds rows right away with the cleared selection; the reload started just above
            // submits its list later.
            filterAdapter.notifyDataSetChanged()
            applyFilterImmediately()
        }
        
        binding.btnConfirm.setOnClickListener {
            // 取消待执行的防抖筛选并关闭
            filterJob?.cancel()
            dismiss()
        }
    }

    private fun setupRecyclerView() {
        // Date and price changes are ignored and the price range is always reported as (0, 0).
        // Only season, occasion, rating, tag and temperature take effect.
        filterAdapter = FilterSectionAdapter(
            fragmentManager = childFragmentManager,
            onOptionClick = { section, option -> handleOptionSelection(section, option) },
            isOptionSelected = { section, option -> isOptionSelected(section, option) },
            onDateRangeChanged = { _, _ -> },
            onPriceRangeChanged = { _, _ -> },
            onSuitableTemperatureClick = { showSuitableTemperaturePicker() },
            onSuitableTemperatureCleared = {
                handleSuitableTemperatureRangeChanged(null)
            },
            getCurrentPriceRange = { Pair(0f, 0f) }, // 不支持购买数据筛选
            getCurrentSuitableTemperatureRange = { workingCriteria.suitableTempRange },
            onManageFilterTypesClick = { showFilterTypeManagement() }
        )

        binding.rvFilterSections.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = filterAdapter
        }
    }

    private fun loadFilterData() {
        // Runs in the fragment's lifecycleScope. On failure the error is logged and the adapter
        // keeps its previous list.
        lifecycleScope.launch {
            try {
                val configuredSections = viewModel.getManageableFilterSections()
                manageableFilterSections = configuredSections
                val visibleSections = viewModel.getConfiguredFilterSections(configuredSections)

                // The management entry always comes last, after every visible section.
                filterSections = visibleSections + createManagementEntrySection()
                filterAdapter.submitList(filterSections)
            } catch (e: Exception) {
                Logger.e(TAG, "Failed to load filter data", e)
            }
        }
    }

    private fun createManagementEntrySection(): FilterSection {
        // A fixed id with no options marks the row as the entry to the filter-type management
        // dialog, not as a filter.
        return FilterSection(
            id = -1000,
            title = getString(R.string.remaining_manage_filter_types),
            type = com.torlenor.wardrobe.data.model.FilterSectionType.MANAGEMENT_ENTRY,
            options = mutableListOf()
        )
    }

    private fun showFilterTypeManagement() {
        // Opened on childFragmentManager, so it is tied to this dialog. It edits a copy of the
        // current working state and sends back the result.
        ItemFilterTypeManagementDialogFragment.show(
            fragmentManager = childFragmentManager,
            configScope = FilterTypeConfigScope.MATCH_OVERVIEW,
            sections = manageableFilterSections,
            currentCriteria = workingCriteria,
            onCriteriaChanged = { cleanedWorkingCriteria ->
                workingCriteria = cleanedWorkingCriteria
                filterJob?.cancel()
                onFilterApplied?.invoke(cleanedWorkingCriteria)
                // 只需刷新适配器，无需重建列表
                filterAdapter.notifyDataSetChanged()
            },
            onConfigurationChanged = {
                loadFilterData()
            }
        )
    }

    /**
     * Toggles the option: it reads the selection state before changing anything, then removes the
     * option if it was selected and adds it if not.
     */
    private fun handleOptionSelection(section: FilterSection, option: FilterOption) {
        val isSelected = isOptionSelected(section, option)
        when (section.type) {
            com.torlenor.wardrobe.data.model.FilterSectionType.SEASON -> {
                val seasonId = option.id.toInt()
                // 15 为全年掩码；当前为全年时选择单个季节会替换全年
                val newMask = if (isSelected) {
                    SeasonFilterHelper.removeSeason(workingCriteria.seasonBitMask, seasonId)
                } else {
                    when {
                        seasonId == 15 -> 15
                        workingCriteria.seasonBitMask == 15 -> seasonId
                        else -> SeasonFilterHelper.addSeason(workingCriteria.seasonBitMask, seasonId)
                    }
                }
                workingCriteria.seasonBitMask = newMask
            }
            com.torlenor.wardrobe.data.model.FilterSectionType.OCCASION -> {
                // A new set is assigned rather than changed in place, so the field changes
                // identity on each toggle.
                workingCriteria.selectedOccasionIds = if (isSelected) {
                    workingCriteria.selectedOccasionIds - option.id
                } else {
                    workingCriteria.selectedOccasionIds + option.id
                }
            }
            com.torlenor.wardrobe.data.model.FilterSectionType.RATING -> {
                val rating = option.id.toInt()
                workingCriteria.selectedRatings = if (isSelected) {
                    workingCriteria.selectedRatings - rating
                } else {
                    workingCriteria.selectedRatings + rating
                }
            }
            com.torlenor.wardrobe.data.model.FilterSectionType.TAG -> {
                val currentMap = workingCriteria.selectedTagsByType.toMutableMap()
                // Tag selections are grouped by option.parentTypeId, and every tag option must
                // carry one; the !! below throws when it is null.
                val currentSet = currentMap[option.parentTypeId]?.toMutableSet() ?: mutableSetOf()
                if (isSelected) {
                    currentSet.remove(option.id)
                } else {
                    currentSet.add(option.id)
                }
                // Removing a type once its set is empty keeps selectedTagsByType free of empty
                // entries.
                if (currentSet.isEmpty()) {
                    currentMap.remove(option.parentTypeId!!)
                } else {
                    currentMap[option.parentTypeId!!] = currentSet
                }
                workingCriteria.selectedTagsByType = currentMap
            }
            else -> {}
        }
        
        // Rebinds every row because one toggle can change other rows, such as the all-year season.
        filterAdapter.notifyDataSetChanged()
        
        // 实时筛选并增加防抖，不关闭 Dialog
        filterJob?.cancel()
        // The job reads workingCriteria when it fires, so it sends the latest state and not the
        // state at scheduling time.
        filterJob = lifecycleScope.launch {
            delay(FILTER_DEBOUNCE_DELAY)
            onFilterApplied?.invoke(workingCriteria)
        }
    }

    /**
     * 立即应用筛选条件到主界面
     */
    private fun applyFilterImmediately() {
        // Cancels any pending debounced call so that the caller does not get the same state twice.
        filterJob?.cancel()
        onFilterApplied?.invoke(workingCriteria)
    }

    /**
     * A null range clears the temperature filter. Only that section's row is rebound, and then the
     * same 150 ms debounce applies.
     */
    private fun handleSuitableTemperatureRangeChanged(range: Pair<Int, Int>?) {
        workingCriteria.suitableTempRange = range
        refreshFilterSection(com.torlenor.wardrobe.data.model.FilterSectionType.SUITABLE_TEMPERATURE)
        filterJob?.cancel()
        filterJob = lifecycleScope.launch {
            delay(FILTER_DEBOUNCE_DELAY)
            onFilterApplied?.invoke(workingCriteria)
        }
    }

    private fun showSuitableTemperaturePicker() {
        // A stored range is normalized before it is shown; with no range, the helper's default
        // selection is shown instead.
        val normalizedSelection = workingCriteria.suitableTempRange
            ?.let { SuitableTemperatureHelper.normalize(it.first, it.second) }
            ?: SuitableTemperatureHelper.defaultSelection()
        SuitableTemperaturePickerDialog.newInstance(
            title = getString(R.string.remaining_suitable_temperature),
            initialSelection = normalizedSelection
        ).apply {
            onConfirmSelection = { selection ->
                handleSuitableTemperatureRangeChanged(selection.min to selection.max)
            }
            onClearSelection = {
                handleSuitableTemperatureRangeChanged(null)
            }
        }.show(childFragmentManager, "MatchFilterSuitableTemperature")
    }

    private fun refreshFilterSection(type: com.torlenor.wardrobe.data.model.FilterSectionType) {
        // Gives -1 when the type is absent, such as before loadFilterData has finished, and then
        // nothing is rebound.
        val index = filterSections.indexOfFirst { it.type == type }
        if (index >= 0 && ::filterAdapter.isInitialized) {
            filterAdapter.notifyItemChanged(index)
        }
    }

    /**
     * 判断选项是否被选中
     */
    private fun isOptionSelected(section: FilterSection, option: FilterOption): Boolean {
        // The adapter uses this to draw checked states, and handleOptionSelection uses it to
        // decide toggle direction, so both always agree.
        return when (section.type) {
            com.torlenor.wardrobe.data.model.FilterSectionType.SEASON -> 
                SeasonFilterHelper.isSeasonSelectedForUI(workingCriteria.seasonBitMask, option.id.toInt())
            com.torlenor.wardrobe.data.model.FilterSectionType.OCCASION -> 
                workingCriteria.selectedOccasionIds.contains(option.id)
            com.torlenor.wardrobe.data.model.FilterSectionType.RATING -> 
                workingCriteria.selectedRatings.contains(option.id.toInt())
            com.torlenor.wardrobe.data.model.FilterSectionType.TAG -> 
                workingCriteria.selectedTagsByType[option.parentTypeId]?.contains(option.id) == true
            else -> false
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling here stops a pending debounced callback from firing after the view is gone.
        filterJob?.cancel()
        _binding = null
    }

    companion object {
        private const val TAG = "MatchFilterDialog"
        private const val ARG_FILTER_CRITERIA = "filter_criteria"

        /**
         * 创建MatchFilterDialog实例
         * @param currentFilterCriteria 当前的筛选条件（用于初始化Dialog）
         * @param onFilterApplied 筛选条件改变时的回调函数（实时应用）
         * @param onFilterCleared 筛选被清空时的回调函数
         */
        fun newInstance(
            currentFilterCriteria: FilterCriteria? = null,
            onFilterApplied: (FilterCriteria) -> Unit,
            onFilterCleared: () -> Unit
        ): MatchFilterDialog {
            val dialog = MatchFilterDialog()
            val args = Bundle()
            // When the criteria are null, no key is written, and onCreate falls back to an empty
            // FilterCriteria.
            currentFilterCriteria?.let { args.putParcelable(ARG_FILTER_CRITERIA, it) }
            dialog.arguments = args
            // The callbacks live only in fields, not in arguments. After the system recreates the
            // dialog they are null, and onCreate then closes it.
            dialog.onFilterApplied = onFilterApplied
            dialog.onFilterCleared = onFilterCleared
            return dialog
        }
    }

}
