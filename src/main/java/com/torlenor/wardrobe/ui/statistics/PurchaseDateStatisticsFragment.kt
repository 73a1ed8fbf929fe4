/*
 * Shows purchase-date statistics for the current wardrobe in three lists, and opens a statistics
 * result screen when the user taps an entry. The ViewModel loads one list of statistics. The
 * LiveData observer splits that list by periodId into preset rows (0..5), quick rows (6..7) and
 * custom rows (100..102), each with its own adapter. Tapping a row builds a navigation bundle,
 * either for a single period or for a "start,end" timestamp range. The custom range is kept in
 * customStartDate and customEndDate, where -1 means unset; an unset range falls back to the start
 * of the day three years ago through the end of today.
 */
package com.torlenor.wardrobe.ui.statistics

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.lifecycle.ViewModelProvider
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.PurchaseDateStatistics
import com.torlenor.wardrobe.databinding.FragmentPurchaseDateStatisticsBinding
import com.torlenor.wardrobe.manager.WardrobeManager
import com.torlenor.wardrobe.ui.statistics.adapter.PurchaseDateStatisticsAdapter
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.DatePickerHelper
import com.torlenor.wardrobe.utils.TimeUtils
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Hilt injects wardrobeManager before onCreateView runs, and every load and navigation reads the
 * current wardrobe ID from it.
 */
@AndroidEntryPoint(Fragment::class)
class PurchaseDateStatisticsFragment : Hilt_PurchaseDateStatisticsFragment() {
    
    private var _binding: FragmentPurchaseDateStatisticsBinding? = null
    /**
     * This accessor is valid only between onCreateView and onDestroyView; outside that window
     * _binding is null and the !! throws.
     */
    private val binding get() = _binding!!
    
    private lateinit var viewModel: PurchaseDateStatisticsViewModel
    /**
     * A value of -1 means the bound is unset, and the getEffective methods treat any value of 0 or
     * less the same way. Chosen dates are stored already moved to the start of the day (or, for
     * the end date, the end of the day).
     */
    private var customStartDate: Long = -1
    private var customEndDate: Long = -1
    
    @Inject
    lateinit var wardrobeManager: WardrobeManager
    
    // 添加适配器引用
    private lateinit var presetAdapter: PurchaseDateStatisticsAdapter
    private lateinit var quickAdapter: PurchaseDateStatisticsAdapter
    private lateinit var customAdapter: PurchaseDateStatisticsAdapter
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding must be assigned first, because every setup call below reads it.
        _binding = FragmentPurchaseDateStatisticsBinding.inflate(inflater, container, false)
        
        setupUI()
        setupToolbar()
        setupRecyclerView()
        setupViewModel()
        // setupObservers must run last. Its observer uses viewModel and all three lateinit
        // adapters, so calling it earlier would throw UninitializedPropertyAccessException.
        setupObservers()
        
        return binding.root
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // 设置Window Insets监听器
        setupWindowInsets()
    }
    
    private fun setupWindowInsets() {
        binding.scrollContent.applyStatisticsWindowInsets()
    }
    
    private fun setupUI() {
        // 设置背景颜色
        binding.root.setBackgroundColor(ColorManager.getBgColor(requireContext()))
    }
    
    private fun setupToolbar() {
        binding.toolbar.setBackClickListener {
            findNavController().navigateUp()
        }
    }
    
    private fun setupViewModel() {
        // The ViewModel is scoped to this fragment, and a fresh load starts every time the view is
        // created.
        viewModel = ViewModelProvider(this)[PurchaseDateStatisticsViewModel::class.java]
        viewModel.loadPurchaseDateStatistics(wardrobeManager.getCurrentWardrobeID())
    }
    
    private fun setupRecyclerView() {
        // 创建三个独立的RecyclerView适配器
        presetAdapter = PurchaseDateStatisticsAdapter({ stat ->
            navigateToStatisticsResult(stat.periodId, stat.periodName)
        })
        
        quickAdapter = PurchaseDateStatisticsAdapter({ stat ->
            // 处理快捷日期范围查询
            navigateToStatisticsResultWithQuickDateRange(stat.periodId, stat.periodName)
        })
        
        // Only the custom adapter gets the extra callbacks: one opens the date pickers, and two
        // getters supply the effective start and end dates so those rows can show the current
        // range.
        customAdapter = PurchaseDateStatisticsAdapter({ stat ->
            when (stat.periodId) {
                // Id 100 is the whole-range row and navigates with the chosen dates. Any other
                // custom id uses the plain period route.
                100 -> {
                    // 自定义日期范围查询 - 使用当前设置的日期范围
                    navigateToStatisticsResultWithDateRange()
                }
                else -> {
                    // 其他自定义项
                    navigateToStatisticsResult(stat.periodId, stat.periodName)
                }
            }
        }, { periodId ->
            // 日期选择点击回调
            handleDatePickerClick(periodId)
        }, {
            // 获取自定义开始日期回调
            getEffectiveCustomStartDate()
        }, {
            // 获取自定义结束日期回调
            getEffectiveCustomEndDate()
        })
        
        // 设置RecyclerViews
        binding.rvPresetRanges.layoutManager = LinearLayoutManager(requireContext())
        binding.rvPresetRanges.adapter = presetAdapter
        
        binding.rvQuickRanges.layoutManager = LinearLayoutManager(requireContext())
        binding.rvQuickRanges.adapter = quickAdapter
        
        binding.rvCustomRanges.layoutManager = LinearLayoutManager(requireContext())
        binding.rvCustomRanges.adapter = customAdapter
    }
    
    private fun setupObservers() {
        // The observer is tied to viewLifecycleOwner, so updates stop once onDestroyView clears
        // the binding.
        viewModel.purchaseDateStatistics.observe(viewLifecycleOwner) { list ->
            // 根据数据类型分别设置到不同的适配器
            val presetData = list.filter { it.periodId in 0..5 }
            val quickData = list.filter { it.periodId in 6..7 }
            val customData = list.filter { it.periodId in 100..102 }
            
            presetAdapter.submitList(presetData)
            quickAdapter.submitList(quickData)
            customAdapter.submitList(customData)
        }
    }
    
    private fun navigateToStatisticsResult(periodId: Int, periodName: String) {
        // The periodName string is passed as both filterValue and filterName, and the period id is
        // widened to Long for filterId.
        val args = bundleOf(
            "statisticsType" to "PURCHASE_DATE",
            "filterId" to periodId.toLong(),
            "filterValue" to periodName,
            "filterName" to periodName,
            "wardrobeId" to wardrobeManager.getCurrentWardrobeID()
        )
        findNavController().navigate(
            R.id.action_purchase_date_statistics_to_statistics_result,
            args
        )
    }
    
    private fun navigateToStatisticsResultWithDateRange() {
        // 使用当前设置的自定义日期范围
        val startDate = getEffectiveCustomStartDate()
        val endDate = getEffectiveCustomEndDate()
        // The label is the two formatted dates joined by " - ". It reflects the default three-year
        // span when the user has not picked any dates.
        val filterName = "${DatePickerHelper.formatDate(startDate)} - ${DatePickerHelper.formatDate(endDate)}"
        navigateToStatisticsResultWithDateRange(startDate, endDate, filterName)
    }
    
    /**
     * 处理快捷日期范围查询
     */
    private fun navigateToStatisticsResultWithQuickDateRange(periodId: Int, periodName: String) {
        // Only ids 6 and 7 navigate; any other id falls through and does nothing.
        when (periodId) {
            6 -> {
                // 今年 - 使用TimeUtils获取今年日期范围
                val yearRange = TimeUtils.getCurrentYearRange()
                navigateToStatisticsResultWithDateRange(yearRange.first, yearRange.last, periodName)
            }
            7 -> {
                // 本月 - 使用TimeUtils获取本月日期范围
                val monthRange = TimeUtils.getCurrentMonthRange()
                navigateToStatisticsResultWithDateRange(monthRange.first, monthRange.last, periodName)
            }
        }
    }
    
    /**
     * 统一的按日期范围跳转方法
     */
    private fun navigateToStatisticsResultWithDateRange(startDate: Long, endDate: Long, filterName: String) {
        // 确保日期范围是正确的格式：只传递选中的起始和结束日期，不考虑时分秒
        // 开始日期设为当天0点（00:00:00.000）
        val startOfDay = TimeUtils.getStartOfDayMillis(startDate)
        // 结束日期设为当天24点（23:59:59.999）
        val endOfDay = TimeUtils.getEndOfDayMillis(endDate)
        
        // 验证日期范围有效性
        if (startOfDay > 0 && endOfDay > 0 && startOfDay <= endOfDay) {
            // This branch is reached only when both day-normalized bounds are positive and start
            // is not after end; otherwise the tap is silently ignored. For example, if startOfDay
            // is 1000 and endOfDay is 2000, filterValue becomes "1000,2000", and filterId is
            // always 100 for range queries.
            val args = bundleOf(
                "statisticsType" to "PURCHASE_DATE_RANGE",
                "filterId" to 100L, // 使用自定义ID表示日期范围查询
                "filterValue" to "$startOfDay,$endOfDay", // 使用逗号分隔起始和结束时间戳
                "filterName" to filterName,
                "wardrobeId" to wardrobeManager.getCurrentWardrobeID()
            )
            findNavController().navigate(
                R.id.action_purchase_date_statistics_to_statistics_result,
                args
            )
        }
    }
    
    /**
     * 处理日期选择点击
     */
    private fun handleDatePickerClick(periodId: Int) {
        // The start picker is capped at the current effective end date, and the end picker starts
        // no earlier than the effective start date. Because each picker is limited by the other
        // bound, the chosen range cannot be inverted.
        when (periodId) {
            101 -> {
                // 选择开始日期
                DatePickerHelper.showDatePicker(
                    parentFragmentManager,
                    getString(R.string.ui_select_start_date),
                    getEffectiveCustomStartDate(),
                    DatePickerHelper.getDefaultMinDate(),
                    getEffectiveCustomEndDate()
                ) { selectedDate ->
                    customStartDate = TimeUtils.getStartOfDayMillis(selectedDate)
                    // This reloads the statistics with the new range, so the custom rows update
                    // through the same observer.
                    updateCustomDateRange()
                }
            }
            102 -> {
                // 选择结束日期
                DatePickerHelper.showDatePicker(
                    parentFragmentManager,
                    getString(R.string.ui_select_end_date),
                    getEffectiveCustomEndDate(),
                    getEffectiveCustomStartDate(),
                    DatePickerHelper.getDefaultMaxDate()
                ) { selectedDate ->
                    customEndDate = TimeUtils.getEndOfDayMillis(selectedDate)
                    updateCustomDateRange()
                }
            }
        }
    }
    
    /**
     * 获取默认开始日期（三年前）
     */
    private fun getDefaultStartDate(): Long {
        val calendar = java.util.Calendar.getInstance()
        // The date is computed in the device's default time zone: one day now goes back three
        // calendar years, then is moved to the start of that day.
        calendar.add(java.util.Calendar.YEAR, -3)
        return TimeUtils.getStartOfDayMillis(calendar.timeInMillis)
    }
    
    /**
     * 获取默认结束日期（当前时间）
     */
    private fun getDefaultEndDate(): Long {
        val endDate = System.currentTimeMillis()
        return TimeUtils.getEndOfDayMillis(endDate)
    }
    
    /**
     * 获取有效的自定义开始日期
     */
    private fun getEffectiveCustomStartDate(): Long {
        // This normalizes again even though setters already store start-of-day values; normalizing
        // twice gives the same result.
        return if (customStartDate > 0) {
            TimeUtils.getStartOfDayMillis(customStartDate)
        } else {
            getDefaultStartDate()
        }
    }
    
    /**
     * 获取有效的自定义结束日期
     */
    private fun getEffectiveCustomEndDate(): Long {
        return if (customEndDate > 0) {
            TimeUtils.getEndOfDayMillis(customEndDate)
        } else {
            getDefaultEndDate()
        }
    }
    
    /**
     * 更新自定义日期范围
     */
    private fun updateCustomDateRange() {
        // Using the effective values means a bound the user has not set is sent as its default,
        // never as -1.
        val startDate = getEffectiveCustomStartDate()
        val endDate = getEffectiveCustomEndDate()
        viewModel.loadPurchaseDateStatisticsWithCustomRange(wardrobeManager.getCurrentWardrobeID(), startDate, endDate)
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding releases the view hierarchy; any use of binding after this point
        // throws.
        _binding = null
    }
}
