package com.torlenor.wardrobe.ui.calendar

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.kizitonwose.calendar.core.CalendarDay
import com.kizitonwose.calendar.core.DayPosition
import com.kizitonwose.calendar.view.CalendarView
import com.kizitonwose.calendar.view.MonthDayBinder
import com.kizitonwose.calendar.view.WeekCalendarView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.utils.ColorManager
import dagger.hilt.android.AndroidEntryPoint
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.YearMonth
import java.time.temporal.ChronoUnit
import java.time.temporal.TemporalAdjusters

// This file is one excerpt of the CalendarFragment class. It covers calendar setup,
// the per-day binder, month scroll handling and the calendar height calculation.
// Members used here but declared elsewhere in the class:
//   val binding: FragmentCalendarBinding
//   val viewModel: CalendarViewModel
//   private fun setupWeekView()
//   private fun clearCalendarPreviewViews(singleImageView: ImageView, previewGrid: ViewGroup, previewGridImages: List<ImageView>)
//   private fun clearCalendarStatusIcons(statusIconContainer: ViewGroup, remarkStatusIcon: ImageView, weatherStatusIcon: ImageView)
//   private fun bindCalendarStatusIcons(date: LocalDate, showImages: Boolean, statusIconContainer: ViewGroup, remarkStatusIcon: ImageView, weatherStatusIcon: ImageView)
//   private fun bindCalendarPreview(calendarItems: List<CalendarItemData>, singleImageView: ImageView, previewGrid: ViewGroup, previewGridImages: List<ImageView>)
@AndroidEntryPoint(Fragment::class)
class CalendarFragment : Hilt_CalendarFragment() {

    private lateinit var calendarView: CalendarView
    private lateinit var weekCalendarView: WeekCalendarView

    private fun setupCalendar() {
        // 初始化 CalendarView
        calendarView = binding.calendarView
        weekCalendarView = binding.weekCalendarView
        
        // 设置月份范围
        val currentMonth = YearMonth.now()
        // Twenty-four months on each side give 49 scrollable months, with the current month in the
        // middle.
        val startMonth = currentMonth.minusMonths(24) // 允许向前查看24个月
        val endMonth = currentMonth.plusMonths(24) // 允许向后查看24个月
        // The Sunday start must match getMonthDisplayRows, which counts rows from the Sunday on or
        // before the 1st to the Saturday on or after the last day. Changing one without the other
        // makes the computed height wrong.
        val firstDayOfWeek = DayOfWeek.SUNDAY // 星期日为每周的第一天
        
        calendarView.setup(startMonth, endMonth, firstDayOfWeek)
        calendarView.scrollToMonth(currentMonth)
        
        
        // 首次进入日历页面时，查询当月数据
        val startDate = currentMonth.atDay(1)
        val endDate = currentMonth.atEndOfMonth()
        // The month scroll listener is only attached further down, so the opening month's data is
        // requested here explicitly. Both views are refreshed because the week view shows the same
        // dates.
        viewModel.preloadCalendarData(startDate, endDate) {
            // 回调可能在后台线程执行，需要在主线程刷新日历
            activity?.runOnUiThread {
                // notifyCalendarChanged touches views, so it runs on the main thread. If activity
                // is null because the fragment is detached, the refresh is dropped.
                calendarView.notifyCalendarChanged()
                weekCalendarView.notifyCalendarChanged()
            }
        }
        
        // 根据当前月份调整高度
        updateCalendarHeight(currentMonth, viewModel.showImages.value == true)
        
        // 设置日期绑定器
        calendarView.dayBinder = object : MonthDayBinder<DayViewContainer> {
            override fun create(view: View): DayViewContainer {
                return DayViewContainer(view)
            }
            
            override fun bind(container: DayViewContainer, data: CalendarDay) {
                try {
                    container.setDay(data)
                    container.dayText.text = data.date.dayOfMonth.toString()
                    // Cells are reused across days, so previews and status icons from the previous
                    // binding are cleared before anything else is set.
                    clearCalendarPreviewViews(
                        singleImageView = container.wardrobeIcon,
                        previewGrid = container.previewGrid,
                        previewGridImages = container.previewGridImages
                    )
                    clearCalendarStatusIcons(
                        statusIconContainer = container.statusIconContainer,
                        remarkStatusIcon = container.remarkStatusIcon,
                        weatherStatusIcon = container.weatherStatusIcon
                    )
                
                val selectedDate = viewModel.selectedDate.value
                val showImages = viewModel.showImages.value == true
                // This is true only for today's date, not for every day of the shown month. It
                // selects the accent text colour.
                val isCurrentMonth = data.date == LocalDate.now()

                // 设置尺寸和背景
                val resources = requireContext().resources
                // Each branch rewrites every field the other one changes: cell height, margins,
                // background, text gravity and size, and selection size. A reused cell that
                // switches modes therefore keeps nothing from the previous mode.
                if (showImages) {
                    val layoutParams = container.view.layoutParams as ViewGroup.MarginLayoutParams
                    layoutParams.height = resources.getDimensionPixelSize(R.dimen.calendar_day_height_image_mode)
                    // These margins on all four sides are counted as 2 × calendar_cell_margin per
                    // row in calculateCalendarViewHeight, so the two must change together.
                    layoutParams.setMargins(
                        resources.getDimensionPixelSize(R.dimen.calendar_cell_margin),
                        resources.getDimensionPixelSize(R.dimen.calendar_cell_margin),
                        resources.getDimensionPixelSize(R.dimen.calendar_cell_margin),
                        resources.getDimensionPixelSize(R.dimen.calendar_cell_margin)
                    )
                    container.view.layoutParams = layoutParams
                    container.view.setBackgroundResource(R.drawable.calendar_day_image_mode_background)
                    //预览图模式下将日期数字移动到左上角
                    val dayTextMargin = resources.getDimensionPixelSize(R.dimen.calendar_image_mode_margin)
                    val selectionSize = resources.getDimensionPixelSize(R.dimen.calendar_image_mode_selection_size)
                    
                    // 日期数字在左上角
                    val dayTextParams = container.dayText.layoutParams as FrameLayout.LayoutParams
                    dayTextParams.gravity = Gravity.TOP or Gravity.START
                    dayTextParams.width = selectionSize
                    dayTextParams.height = selectionSize
                    dayTextParams.setMargins(dayTextMargin, dayTextMargin, 0, 0)
                    container.dayText.layoutParams = dayTextParams
                    container.dayText.gravity = Gravity.CENTER
                    container.dayText.textSize = 10f
                    
                    // 选中背景也在左上角
                    val selectionParams = container.selectionBackground.layoutParams as FrameLayout.LayoutParams
                    selectionParams.gravity = Gravity.TOP or Gravity.START
                    selectionParams.width = selectionSize
                    selectionParams.height = selectionSize
                    selectionParams.setMargins(dayTextMargin, dayTextMargin, 0, 0)
                    container.selectionBackground.layoutParams = selectionParams
                    container.selectionBackground.setBackgroundResource(R.drawable.calendar_selected_bg_small)
                } else {
                    val layoutParams = container.view.layoutParams as ViewGroup.MarginLayoutParams
                    layoutParams.height = resources.getDimensionPixelSize(R.dimen.calendar_day_height)
                    layoutParams.setMargins(0, 0, 0, 0)
                    container.view.layoutParams = layoutParams
                    container.view.setBackgroundResource(R.drawable.calendar_day_background)
                    
                    // 预览模式下日期数字在中间
                    val dayTextParams = container.dayText.layoutParams as FrameLayout.LayoutParams
                    dayTextParams.gravity = Gravity.CENTER
                    dayTextParams.width = FrameLayout.LayoutParams.WRAP_CONTENT
                    dayTextParams.height = FrameLayout.LayoutParams.WRAP_CONTENT
                    dayTextParams.setMargins(0, 0, 0, 0)
                    container.dayText.layoutParams = dayTextParams
                    container.dayText.gravity = Gravity.CENTER
                    container.dayText.textSize = 14f
                    
                    // 恢复预览模式的选中框大小
                    val selectionParams = container.selectionBackground.layoutParams as FrameLayout.LayoutParams
                    selectionParams.gravity = Gravity.CENTER
                    selectionParams.width = resources.getDimensionPixelSize(R.dimen.calendar_normal_selection_size)
                    selectionParams.height = resources.getDimensionPixelSize(R.dimen.calendar_normal_selection_size)
                    selectionParams.setMargins(0, 0, 0, 0)
                    container.selectionBackground.layoutParams = selectionParams
                    container.selectionBackground.setBackgroundResource(R.drawable.calendar_selected_bg)
                }

                // 日期数字颜色和选择状态
                if (data.date == selectedDate) {
                    // The selected day gets white text in every position, and this wins over the
                    // accent colour for today.
                    container.selectionBackground.visibility = View.VISIBLE
                    container.dayText.setTextColor(ContextCompat.getColor(requireContext(), android.R.color.white))
                } else {
                    container.selectionBackground.visibility = View.GONE
                    // MonthDate is a day of the shown month. Other positions are leading or
                    // trailing days of the neighbouring months, drawn in grey unless they are
                    // today.
                    when (data.position) {
                        DayPosition.MonthDate -> {
                            if (isCurrentMonth) {
                                container.dayText.setTextColor(ColorManager.getAccentTextColor(requireContext()))
                            } else {
                                container.dayText.setTextColor(ColorManager.getTextColor(requireContext()))
                            }
                        }
                        else -> {
                            if (isCurrentMonth) {
                                container.dayText.setTextColor(ColorManager.getAccentTextColor(requireContext()))
                            } else {
                                container.dayText.setTextColor(ColorManager.getGray999Color(requireContext()))
                            }
                        }
                    }
                }

                // 数据指示点
                val hasData = viewModel.hasDataForDate(data.date)
                val isSelected = data.date == selectedDate
                
                bindCalendarStatusIcons(
                    date = data.date,
                    showImages = showImages,
                    statusIconContainer = container.statusIconContainer,
                    remarkStatusIcon = container.remarkStatusIcon,
                    weatherStatusIcon = container.weatherStatusIcon
                )
                
                // In image mode the dot is hidden and the day's items are shown as a preview
                // instead. Without data, the preview is cleared again.
                if (showImages) {
                    container.dataIndicator.visibility = View.GONE
                    if (hasData) {
                        val calendarItems = viewModel.getDataForDate(data.date)
                        bindCalendarPreview(
                            calendarItems = calendarItems,
                            singleImageView = container.wardrobeIcon,
                            previewGrid = container.previewGrid,
                            previewGridImages = container.previewGridImages
                        )
                    } else {
                        clearCalendarPreviewViews(
                            singleImageView = container.wardrobeIcon,
                            previewGrid = container.previewGrid,
                            previewGridImages = container.previewGridImages
                        )
                    }
                } else {
                    clearCalendarPreviewViews(
                        singleImageView = container.wardrobeIcon,
                        previewGrid = container.previewGrid,
                        previewGridImages = container.previewGridImages
                    )
                    if (hasData) {
                        container.dataIndicator.visibility = View.VISIBLE
                        // On the selected day the dot is white, like the day number.
                        val indicatorColor = if (isSelected) {
                            ContextCompat.getColor(requireContext(), android.R.color.white)
                        } else {
                            ColorManager.getDetailTextColor(requireContext())
                        }
                        // 使用 drawable 的 tint
                        val drawable = ContextCompat.getDrawable(requireContext(), R.drawable.calendar_data_indicator)?.mutate()
                        // The drawable was mutated above, so this tint stays on this cell and does
                        // not recolour indicators in other cells loaded from the same resource.
                        drawable?.setTint(indicatorColor)
                        container.dataIndicator.background = drawable
                    } else {
                        container.dataIndicator.visibility = View.GONE
                    }
                }
                } catch (e: Exception) {
                    // 安全异常处理：确保绑定过程不会崩溃
                    // 如果出现异常，至少显示日期数字，不显示其他内容
                    try {
                        // This fallback runs after any failure above: the day number still shows
                        // and every optional element is hidden. A failure here as well is
                        // swallowed, so bind never throws.
                        container.dayText.text = data.date.dayOfMonth.toString()
                        clearCalendarPreviewViews(
                            singleImageView = container.wardrobeIcon,
                            previewGrid = container.previewGrid,
                            previewGridImages = container.previewGridImages
                        )
                        container.selectionBackground.visibility = View.GONE
                        container.dataIndicator.visibility = View.GONE
                        clearCalendarStatusIcons(
                            statusIconContainer = container.statusIconContainer,
                            remarkStatusIcon = container.remarkStatusIcon,
                            weatherStatusIcon = container.weatherStatusIcon
                        )
                    } catch (innerException: Exception) {
                        // 如果连基本的 UI 更新都失败了，忽略异常以避免崩溃
                    }
                }
            }
        }

        // 监听月份变化
        calendarView.monthScrollListener = { month ->
            viewModel.setCurrentMonth(month.yearMonth)
            // 主动预加载新月份的数据
            val startDate = month.yearMonth.atDay(1)
            val endDate = month.yearMonth.atEndOfMonth()
            viewModel.preloadCalendarData(startDate, endDate) {
                // Only the month view is refreshed here, unlike the initial load.
                activity?.runOnUiThread {
                    calendarView.notifyCalendarChanged()
                }
            }
            // 延迟刷新日历显示，确保数据已加载
            calendarView.post {
                // This runs after the scroll callback returns. The height follows the new month's
                // row count, which can change between 4 and 6 rows.
                val showImages = viewModel.showImages.value == true
                updateCalendarHeight(month.yearMonth, showImages)
                // 如果是有图模式，主动加载图片数据
                if (showImages) {
                    // In image mode the refresh waits for the month's image data. In text mode it
                    // happens at once.
                    viewModel.preloadMonthImageData(month.yearMonth) {
                        activity?.runOnUiThread {
                            calendarView.notifyCalendarChanged()
                        }
                    }
                } else {
                    calendarView.notifyCalendarChanged()
                }
            }
        }

        setupWeekView()
    }
    
    /**
     * 获取月份实际显示的周数
     * 日历总是以周为单位显示，即使月份只占一部分，也会占用一整行
     */
    private fun getMonthDisplayRows(yearMonth: YearMonth): Int {
        val firstDay = yearMonth.atDay(1)
        val lastDay = yearMonth.atEndOfMonth()
        
        // 日历以周为单位，从日历的第一天（周日）到最后一天（周六）
        // 日历的起始日期：包含月份第一天的那一周的周日
        val calendarStart = firstDay.with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY))
        // 日历的结束日期：包含月份最后一天的那一周的周六
        val calendarEnd = lastDay.with(TemporalAdjusters.nextOrSame(DayOfWeek.SATURDAY))
        
        // 计算从日历起始到结束一共有多少周（包括部分周）
        val weeksBetween = ChronoUnit.WEEKS.between(calendarStart, calendarEnd)
        // A span from a Sunday to a Saturday is always 7k−1 days, which WEEKS.between counts as
        // k−1 whole weeks, hence the +1. For March 2025 the grid runs 23 Feb to 5 Apr: 41 days, 5
        // whole weeks, 6 rows. For February 2015 it runs 1 to 28 Feb: 27 days, 3 whole weeks, 4
        // rows.
        val rows = (weeksBetween + 1).toInt()
        
        return rows
    }
    
    /**
     * 计算日历视图的高度（按月份实际显示的行数计算）
     */
    private fun calculateCalendarViewHeight(yearMonth: YearMonth, showImages: Boolean): Int {
        val rows = getMonthDisplayRows(yearMonth)
        val resources = requireContext().resources
        
        // Image-mode rows add the top and bottom cell margins to the cell height, matching the
        // margins set in the binder.
        val dayHeight = if (showImages) {
            // 有图模式：使用大尺寸 + margin
            resources.getDimensionPixelSize(R.dimen.calendar_day_height_image_mode) + 
            resources.getDimensionPixelSize(R.dimen.calendar_cell_margin) * 2
        } else {
            resources.getDimensionPixelSize(R.dimen.calendar_day_height)
        }
        
        // Only day rows are counted. For example, 6 rows in image mode give 6 × (image-mode height
        // + 2 × margin).
        return rows * dayHeight
    }
    
    /**
     * 更新日历视图高度（动态调整高度以适应实际行数）
     */
    private fun updateCalendarHeight(yearMonth: YearMonth, showImages: Boolean) {
        val totalHeight = calculateCalendarViewHeight(yearMonth, showImages)
        
        // 立即更新日历视图高度，确保包含所有行
        val layoutParams = calendarView.layoutParams
        layoutParams.height = totalHeight
        calendarView.layoutParams = layoutParams
        
        // 确保布局参数更新后立即生效
        calendarView.requestLayout()
        // requestLayout applies the new height on the next layout pass. The posted refresh below
        // rebinds the cells after that pass.
        calendarView.invalidate()
        
        // 强制重新测量和布局，确保高度立即变化
        calendarView.post {
            // 通知日历视图重新计算和绘制，确保所有行都显示
            calendarView.notifyCalendarChanged()
        }
    }

}
