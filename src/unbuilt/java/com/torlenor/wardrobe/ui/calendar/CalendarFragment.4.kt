package com.torlenor.wardrobe.ui.calendar

import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.navigation.fragment.NavHostFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.kizitonwose.calendar.view.CalendarView
import com.kizitonwose.calendar.view.WeekCalendarView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.utils.ImageStorageUtils
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import java.time.LocalDate
import java.time.YearMonth

@AndroidEntryPoint
class CalendarFragment : Hilt_CalendarFragment() {

    companion object

    // 月视图日历容器，负责渲染每个日期格子。
    private lateinit var calendarView: CalendarView
    // 周视图日历容器，负责按单周展示选中日期附近的内容。
    private lateinit var weekCalendarView: WeekCalendarView

    /**
     * While this is true, view mode changes from the ViewModel are ignored, and any date change or
     * wardrobe switch leaves the mode.
     */
    private var isLogSelectionMode: Boolean = false
    // 记录进入日志选择模式时的日期，切换到其他日期时自动退出选择模式。
    private var logSelectionDate: LocalDate? = null

    // 当前是否展开阅读全文，默认为 false
    private var isRemarkExpanded: Boolean = false

    // 当前日历模式（月/周）
    private var currentViewMode: CalendarViewMode = CalendarViewMode.MONTH
    private fun loadCalendarPreviewImage(imageView: ImageView, imageName: String) {
        try {
            // 使用ImageStorageUtils获取图片路径
            val imagePath = ImageStorageUtils.getImagePath(requireContext(), imageName)

            Glide.with(this)
                .load(File(imagePath))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ic_wardrobe_item)
                .error(R.drawable.ic_wardrobe_item)
                .dontAnimate()
                .fitCenter()
                .into(imageView)
        } catch (e: Exception) {
            // If the path lookup throws, the cell falls back to the same placeholder Glide uses on
            // load errors.
            imageView.setImageResource(R.drawable.ic_wardrobe_item)
        }
    }

    private fun bindCalendarPreview(
        calendarItems: List<CalendarItemData>,
        singleImageView: ImageView,
        previewGrid: ViewGroup,
        previewGridImages: List<ImageView>
    ) {
        // Views are cleared before the empty check, so a reused cell never keeps another day's
        // images.
        clearCalendarPreviewViews(singleImageView, previewGrid, previewGridImages)
        if (calendarItems.isEmpty()) return

        val preview = buildCalendarDayPreview(calendarItems)
        if (preview?.showsGrid == true) {
            previewGrid.isVisible = true
            previewGridImages.forEachIndexed { index, imageView ->
                val imageName = preview.gridImageNames.getOrNull(index)
                if (imageName.isNullOrBlank()) {
                    // Empty slots use invisible, not gone, so the remaining grid images keep their
                    // positions.
                    imageView.isInvisible = true
                } else {
                    imageView.isVisible = true
                    loadCalendarPreviewImage(imageView, imageName)
                }
            }
            return
        }

        val imageName = preview?.singleImageName
        if (imageName.isNullOrBlank()) {
            // A non-empty day with no usable image name still shows the placeholder instead of a
            // blank cell.
            singleImageView.isVisible = true
            singleImageView.setImageResource(R.drawable.ic_wardrobe_item)
        } else {
            singleImageView.isVisible = true
            loadCalendarPreviewImage(singleImageView, imageName)
        }
    }

    private fun setupObservers() {
        // 选中日期变化时，刷新日期详情、衣橱区和日历视图。
        viewModel.selectedDate.observe(viewLifecycleOwner) { date ->
            date?.let {

                // 如果已经进入了日志选择模式，并且切换到了一个新的日期
                if (isLogSelectionMode && logSelectionDate != date) {
                    // 强制退出选择模式
                    exitLogSelectionMode()
                }

                // Each newly selected date starts with its remark collapsed.
                isRemarkExpanded = false
                updateSelectedDateInfo(it)
                updateWardrobeDisplay(it)
                updateSelectedDateActionButtonVisibility(false)
                updateLogLayoutButtonVisibility(false)
                // dayOfWeek.value runs from 1 (Monday) to 7 (Sunday), and % 7 maps Sunday to 0, so
                // weeks start on Sunday. A Wednesday (3) steps back 3 days, and a Sunday (7 % 7 =
                // 0) stays put.
                val weekStart = it.minusDays(it.dayOfWeek.value.toLong() % 7)
                val weekEnd = weekStart.plusDays(6)
                // 预加载选中日期所在周（周日至周六）的日历数据。
                viewModel.preloadCalendarData(
                    startDate = weekStart,
                    endDate = weekEnd,
                    callback = {
                        calendarView.notifyCalendarChanged()
                        weekCalendarView.notifyCalendarChanged()
                    }
                )
                // This redraws at once with cached data; the preload callback redraws both views
                // again when the week's data arrives.
                calendarView.notifyCalendarChanged()
                if (currentViewMode == CalendarViewMode.WEEK) {
                    // 周视图需要显式刷新并滚动到选中日期所在的那一周。
                    weekCalendarView.notifyCalendarChanged()
                    weekCalendarView.scrollToWeek(it)
                }
            }
        }

        // 日历标题、当前可见月份与 ViewModel 的自然月状态保持一致。
        viewModel.currentMonth.observe(viewLifecycleOwner) {
            it?.let {
                // 更新标题
                updateToolbarTitle(it)

                // 如果日历当前显示的月份与 ViewModel 的月份不一致，才进行滚动
                if (calendarView.findFirstVisibleMonth()?.yearMonth != it) {
                    calendarView.scrollToMonth(it)
                }
            }
        }

        // 天气信息变化时渲染天气卡片。
        viewModel.selectedWeather.observe(viewLifecycleOwner) { weather ->
            renderWeatherInfo(weather)
        }

        //监听日期备注变化。
        viewModel.dateRemark.observe(viewLifecycleOwner) {
            renderCalendarContent()
        }

        // 图片显示开关变化时，调整单元格高度并在需要时预加载月图片数据。
        viewModel.showImages.observe(viewLifecycleOwner) { showImages ->
            val currentMonth = viewModel.currentMonth.value ?: java.time.YearMonth.now()

            // 更新日历高度
            updateCalendarHeight(currentMonth, showImages)
            updateWeekCalendarHeight(showImages)

            // 更新图片模式按钮状态
            updateImageModeButton(showImages)

            // 如果开启图片显示，预加载月图片数据
            if (showImages) {
                viewModel.preloadMonthImageData(currentMonth) {
                    calendarView.notifyCalendarChanged()
                    weekCalendarView.notifyCalendarChanged()
                }
                // Returning here skips the immediate redraw, because the preload callback
                // refreshes both views.
                return@observe
            }

            // 关闭图片显示时直接刷新月视图与周视图。
            calendarView.notifyCalendarChanged()
            weekCalendarView.notifyCalendarChanged()
        }

        // 只有在非日志选择模式下，才允许 ViewModel 里的普通模式变化去改写当前月/周视图。
        viewModel.viewMode.observe(viewLifecycleOwner) { mode ->
            if (!isLogSelectionMode) {
                applyCalendarViewMode(mode)
            }
        }
        viewModel.logLayoutColumns.observe(viewLifecycleOwner) { applyLogLayoutColumns(it) }

        viewModel.wardrobeData.observe(viewLifecycleOwner) {
            renderCalendarContent()
        }
        //监听首页刷新事件，在应用初始化、数据变化或切换衣橱时刷新日历。
        refreshEventManager.homeRefreshEvent.observe(viewLifecycleOwner) { refreshEvent ->
            when (refreshEvent.triggerSource) {
                "app_initialization",
                "data_change" -> {
                    refreshCalendarAfterExternalDataChange()
                }

                "wardrobe_switch" -> {
                    // 切换衣橱时退出日志选择模式
                    if (isLogSelectionMode) {
                        exitLogSelectionMode()
                    }
                    refreshCalendarAfterExternalDataChange()
                }
            }
        }
        val savedStateHandle =
            NavHostFragment.findNavController(this).currentBackStackEntry?.savedStateHandle
        // 监听快速搭配保存结果，处理后从 SavedStateHandle 中移除
        savedStateHandle?.getLiveData<Bundle>("calendar_quick_match_saved")
            ?.observe(viewLifecycleOwner) { result ->
            NavHostFragment.findNavController(this).currentBackStackEntry?.savedStateHandle?.remove<Bundle>("calendar_quick_match_saved")
            handleCalendarQuickMatchSaved(result)
        }
    }
}
