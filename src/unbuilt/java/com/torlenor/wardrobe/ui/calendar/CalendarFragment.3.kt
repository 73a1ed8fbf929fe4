package com.torlenor.wardrobe.ui.calendar

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.kizitonwose.calendar.core.WeekDay
import com.kizitonwose.calendar.view.WeekCalendarView
import com.kizitonwose.calendar.view.WeekDayBinder
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.utils.ColorManager
import dagger.hilt.android.AndroidEntryPoint
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.YearMonth

@AndroidEntryPoint(Fragment::class)
class CalendarFragment : Hilt_CalendarFragment() {

    lateinit var weekCalendarView: WeekCalendarView

    /**
     * Resizes the week strip to match the cell height that bind() applies for the mode, then
     * rebinds so every visible cell picks up the new sizing.
     */
    private fun updateWeekCalendarHeight(showImages: Boolean) {
        val res = requireContext().resources
        // Image mode cells carry a margin on both top and bottom
        val calendarHeight = if (showImages) {
            res.getDimensionPixelSize(R.dimen.calendar_day_height_image_mode) +
                res.getDimensionPixelSize(R.dimen.calendar_cell_margin) * 2
        } else {
            res.getDimensionPixelSize(R.dimen.calendar_day_height)
        }

        // Reassigning layoutParams, rather than only mutating them, is what makes the view pick up
        // the new height.
        val params = weekCalendarView.layoutParams
        params.height = calendarHeight
        weekCalendarView.layoutParams = params
        weekCalendarView.requestLayout()
        weekCalendarView.invalidate()

        // Posted so the rebind runs after the new height has been laid out. Without it, cells
        // could be bound against the old strip height.
        weekCalendarView.post {
            weekCalendarView.notifyCalendarChanged()
        }
    }

    private fun setupWeekView() {
        val currentDate = LocalDate.now()
        val currentMonth = YearMonth.now()
        
        // The calendar spans 24 months either side of the current month. For a current month of
        // June, it runs from the first day of the June two years earlier to the last day of the
        // June two years later, which is 49 months in all.
        val startMonth = currentMonth.minusMonths(24)
        val endMonth = currentMonth.plusMonths(24)
        
        val startDate = startMonth.atDay(1)
        val endDate = endMonth.atEndOfMonth()
        
        // Weeks run Sunday to Saturday, so week.days.first() in the scroll listener is always a
        // Sunday.
        val firstDayOfWeek = DayOfWeek.SUNDAY

        weekCalendarView.setup(
            startDate = startDate,
            endDate = endDate,
            firstDayOfWeek = firstDayOfWeek
        )
        
        weekCalendarView.scrollToWeek(currentDate)

        // The month is only pushed to the view model when it actually changes, which avoids
        // redundant updates while scrolling within one month. The visible week's data is then
        // preloaded, and the cells are rebound once it arrives.
        weekCalendarView.weekScrollListener = { week ->
            val displayMonth = resolveWeekDisplayMonth(week)
            if (viewModel.currentMonth.value != displayMonth) {
                viewModel.setCurrentMonth(displayMonth)
            }
            
            val visibleFirstDay = week.days.first().date
            val visibleLastDay = week.days.last().date
            
            viewModel.preloadCalendarData(visibleFirstDay, visibleLastDay) {
                weekCalendarView.notifyCalendarChanged()
            }
        }
        
        // A null showImages value is treated as text mode, here and in bind().
        val isImageMode = viewModel.showImages.value ?: false
        updateWeekCalendarHeight(isImageMode)

        weekCalendarView.dayBinder = object : WeekDayBinder<WeekDayViewContainer> {
            override fun create(view: View) = WeekDayViewContainer(this@CalendarFragment, view)

            override fun bind(container: WeekDayViewContainer, data: WeekDay) {
                container.setDay(data)
                container.dayText.text = data.date.dayOfMonth.toString()

                // Containers are recycled across dates, so any images and icons left from a
                // previous day are cleared before anything is bound.
                clearCalendarPreviewViews(
                    container.wardrobeIcon,
                    container.previewGrid,
                    container.previewGridImages
                )
                clearCalendarStatusIcons(
                    container.statusIconContainer,
                    container.remarkStatusIcon,
                    container.weatherStatusIcon
                )
                
                val selectedDate = viewModel.selectedDate.value
                val isImageMode = viewModel.showImages.value ?: false
                // Today is re-read on every bind, so the highlight moves with the clock only when
                // cells are rebound.
                val isToday = data.date == LocalDate.now()
                val res = requireContext().resources

                // Both branches set every size, margin, gravity and background. A recycled
                // container may last have been laid out in the other mode, and anything left unset
                // would leak across.
                if (isImageMode) {
                    val params = container.view.layoutParams as ViewGroup.MarginLayoutParams
                    params.height = res.getDimensionPixelSize(R.dimen.calendar_day_height_image_mode)
                    params.setMargins(
                        res.getDimensionPixelSize(R.dimen.calendar_cell_margin),
                        res.getDimensionPixelSize(R.dimen.calendar_cell_margin),
                        res.getDimensionPixelSize(R.dimen.calendar_cell_margin),
                        res.getDimensionPixelSize(R.dimen.calendar_cell_margin)
                    )
                    container.view.layoutParams = params
                    container.view.setBackgroundResource(R.drawable.calendar_day_image_mode_background)
                    val badgeMargin = res.getDimensionPixelSize(R.dimen.calendar_image_mode_margin)
                    val selectionSize = res.getDimensionPixelSize(R.dimen.calendar_image_mode_selection_size)

                    val textParams = container.dayText.layoutParams as FrameLayout.LayoutParams
                    textParams.gravity = Gravity.TOP or Gravity.START
                    textParams.width = selectionSize
                    textParams.height = selectionSize
                    textParams.setMargins(badgeMargin, badgeMargin, 0, 0)
                    container.dayText.layoutParams = textParams
                    container.dayText.gravity = Gravity.CENTER
                    container.dayText.textSize = 10f
                    
                    val selectionParams = container.selectionBackground.layoutParams as FrameLayout.LayoutParams
                    selectionParams.gravity = Gravity.TOP or Gravity.START
                    selectionParams.width = selectionSize
                    selectionParams.height = selectionSize
                    selectionParams.setMargins(badgeMargin, badgeMargin, 0, 0)
                    container.selectionBackground.layoutParams = selectionParams
                    container.selectionBackground.setBackgroundResource(R.drawable.calendar_selected_bg_small)
                } else {
                    val params = container.view.layoutParams as ViewGroup.MarginLayoutParams
                    params.height = res.getDimensionPixelSize(R.dimen.calendar_day_height)
                    params.setMargins(0, 0, 0, 0)
                    container.view.layoutParams = params
                    container.view.setBackgroundResource(R.drawable.calendar_day_background)

                    val textParams = container.dayText.layoutParams as FrameLayout.LayoutParams
                    textParams.gravity = Gravity.CENTER
                    textParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                    textParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    textParams.setMargins(0, 0, 0, 0)
                    container.dayText.layoutParams = textParams
                    container.dayText.gravity = Gravity.CENTER
                    container.dayText.textSize = 14f
                    
                    val selectionParams = container.selectionBackground.layoutParams as FrameLayout.LayoutParams
                    selectionParams.gravity = Gravity.CENTER
                    selectionParams.width = res.getDimensionPixelSize(R.dimen.calendar_normal_selection_size)
                    selectionParams.height = res.getDimensionPixelSize(R.dimen.calendar_normal_selection_size)
                    selectionParams.setMargins(0, 0, 0, 0)
                    container.selectionBackground.layoutParams = selectionParams
                    container.selectionBackground.setBackgroundResource(R.drawable.calendar_selected_bg)
                }
                
                // Selection takes precedence over the today colour: the selected day always gets
                // white text over the selection background.
                if (data.date == selectedDate) {
                    container.selectionBackground.visibility = View.VISIBLE
                    container.dayText.setTextColor(
                        ContextCompat.getColor(requireContext(), android.R.color.white)
                    )
                } else {
                    container.selectionBackground.visibility = View.GONE
                    if (isToday) {
                        container.dayText.setTextColor(ColorManager.getAccentTextColor(requireContext()))
                    } else {
                        container.dayText.setTextColor(ColorManager.getTextColor(requireContext()))
                    }
                }
                
                val hasData = viewModel.hasDataForDate(data.date)
                val isSelected = data.date == selectedDate
                bindCalendarStatusIcons(
                    data.date,
                    isImageMode,
                    container.statusIconContainer,
                    container.remarkStatusIcon,
                    container.weatherStatusIcon
                )

                if (isImageMode) {
                    container.dataIndicator.visibility = View.GONE

                    if (hasData) {
                        val calendarItems = viewModel.getDataForDate(data.date)
                        bindCalendarPreview(
                            calendarItems,
                            container.wardrobeIcon,
                            container.previewGrid,
                            container.previewGridImages
                        )
                    } else {
                        clearCalendarPreviewViews(
                            container.wardrobeIcon,
                            container.previewGrid,
                            container.previewGridImages
                        )
                    }
                } else {
                    clearCalendarPreviewViews(
                        container.wardrobeIcon,
                        container.previewGrid,
                        container.previewGridImages
                    )
                    if (hasData) {
                        container.dataIndicator.visibility = View.VISIBLE
                        val indicatorColor = if (isSelected) {
                            ContextCompat.getColor(requireContext(), android.R.color.white)
                        } else {
                            ColorManager.getDetailTextColor(requireContext())
                        }
                        // mutate() gives this cell its own drawable state, so the tint does not
                        // spread to other cells sharing the same resource.
                        val drawable = ContextCompat.getDrawable(requireContext(), R.drawable.calendar_data_indicator)
                            ?.mutate()
                        drawable?.setTint(indicatorColor)
                        container.dataIndicator.background = drawable
                    } else {
                        container.dataIndicator.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * Picks what a day cell previews. A cover record with a non-blank image wins. Otherwise only
     * the first record's kind decides the result. Returns null for an empty list or when no usable
     * image name exists.
     */
    private fun buildCalendarDayPreview(calendarItems: List<CalendarItemData>): CalendarDayPreview? {
        if (calendarItems.isEmpty()) return null

        // A record marked as calendar cover takes precedence over everything else
        val coverRecord = calendarItems.firstOrNull { it.isCalendarCover }
        val coverImageName = coverRecord?.displayImageName?.takeIf { it.isNotBlank() }
        if (coverImageName != null) {
            return CalendarDayPreview(singleImageName = coverImageName)
        }

        val firstRecord = calendarItems.firstOrNull() ?: return null

        // Match and wear-photo records show just the first record's image. If that name is blank,
        // nothing is shown, even when later records have images.
        if (firstRecord.match != null || firstRecord.isWearPhoto) {
            val singleImageName = firstRecord.displayImageName?.takeIf { it.isNotBlank() }
            if (singleImageName != null) {
                return CalendarDayPreview(singleImageName = singleImageName)
            }
            return null
        }

        if (firstRecord.item != null) {
            // Blank names are dropped before take(4). For example, six item records with one blank
            // name give the first four of the five usable names.
            val allItemImages = calendarItems
                .filter { it.item != null }
                .mapNotNull { it.displayImageName?.takeIf { name -> name.isNotBlank() } }
                .take(4)

            // A grid is only used for two to four images. Exactly one usable image falls back to
            // the single-image view.
            if (allItemImages.size > 1) {
                return CalendarDayPreview(imageNames = allItemImages)
            }

            val singleWardrobeImage = allItemImages.firstOrNull()
            if (singleWardrobeImage != null) {
                return CalendarDayPreview(singleImageName = singleWardrobeImage)
            }
        }

        return null
    }

    private fun clearCalendarPreviewViews(
        singleImageView: ImageView,
        previewGrid: ViewGroup,
        previewGridImages: List<ImageView>
    ) {
        // Clearing cancels any pending Glide load, so a late result cannot land in a view that has
        // since been rebound to another date.
        Glide.with(this).clear(singleImageView)
        singleImageView.setImageDrawable(null)
        singleImageView.visibility = View.GONE
        previewGrid.visibility = View.GONE

        previewGridImages.forEach { imageView ->
            Glide.with(this).clear(imageView)
            imageView.setImageDrawable(null)
            // INVISIBLE rather than GONE, so each slot keeps its space in the grid layout.
            imageView.visibility = View.INVISIBLE
        }
    }

    private fun clearCalendarStatusIcons(
        statusIconContainer: ViewGroup,
        remarkStatusIcon: ImageView,
        weatherStatusIcon: ImageView
    ) {
        statusIconContainer.visibility = View.GONE
        remarkStatusIcon.visibility = View.GONE
        weatherStatusIcon.visibility = View.GONE
    }

    /**
     * The weather icon can show in either mode, but the remark icon only in image mode. The
     * container is shown whenever at least one of them is visible.
     */
    private fun bindCalendarStatusIcons(
        date: LocalDate,
        isImageMode: Boolean,
        statusIconContainer: ViewGroup,
        remarkStatusIcon: ImageView,
        weatherStatusIcon: ImageView
    ) {
        val weather = viewModel.getWeatherForDate(date)
        // Remark icons are only shown in image mode
        val hasRemark = isImageMode && viewModel.hasRemarkForDate(date)
        val hasWeather = weather != null

        remarkStatusIcon.visibility = if (hasRemark) View.VISIBLE else View.GONE
        weatherStatusIcon.visibility = if (hasWeather) View.VISIBLE else View.GONE

        // The icon resource is only set when weather exists. Otherwise the icon is GONE, so any
        // stale image it still holds stays hidden.
        if (weather != null) {
            weatherStatusIcon.setImageResource(
                WeatherConditionMapper.iconRes(weather.symbolName, weather.condition)
            )
        }

        statusIconContainer.visibility = if (hasWeather || hasRemark) View.VISIBLE else View.GONE
    }

}
