/*
 * Holds the views of one month-calendar day cell and routes taps on it to date selection. The
 * calendar binder sets day and fills the looked-up views, and the click listener reads the
 * fragment's current selection mode at tap time.
 */
package com.torlenor.wardrobe.ui.calendar

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.kizitonwose.calendar.core.CalendarDay
import com.kizitonwose.calendar.core.DayPosition
import com.kizitonwose.calendar.view.ViewContainer
import com.torlenor.wardrobe.R

class CalendarFragmentSetupCalendarDayViewContainer(
    calendarFragment: CalendarFragment,
    view: View,
) : ViewContainer(view) {
    /**
     * Must be assigned before the first tap, because reading an unassigned lateinit throws
     * UninitializedPropertyAccessException.
     */
    lateinit var day: CalendarDay
    val dayText: TextView = view.findViewById(R.id.day_text)
    val selectionBackground: View = view.findViewById(R.id.selection_background)
    val dataIndicator: View = view.findViewById(R.id.data_indicator)
    val wardrobeIcon: ImageView = view.findViewById(R.id.wardrobe_icon)
    val statusIconContainer: ViewGroup = view.findViewById(R.id.status_icon_container)
    val remarkStatusIcon: ImageView = view.findViewById(R.id.remark_status_icon)
    val weatherStatusIcon: ImageView = view.findViewById(R.id.weather_status_icon)
    val previewGrid: ViewGroup = view.findViewById(R.id.preview_grid)
    /**
     * The four preview images, kept in a fixed order so callers can fill them by index 0 to 3.
     */
    val previewGridImages: List<ImageView> = listOf(
        view.findViewById(R.id.preview_grid_image_1),
        view.findViewById(R.id.preview_grid_image_2),
        view.findViewById(R.id.preview_grid_image_3),
        view.findViewById(R.id.preview_grid_image_4),
    )

    init {
        view.setOnClickListener {
            // Taps do nothing while log selection mode is on, and in-date or out-date cells from
            // neighbouring months are ignored. Only MonthDate cells pass their date to the view
            // model.
            if (!calendarFragment.isLogSelectionMode && day.position == DayPosition.MonthDate) {
                calendarFragment.viewModel.selectDate(day.date)
            }
        }
    }
}
