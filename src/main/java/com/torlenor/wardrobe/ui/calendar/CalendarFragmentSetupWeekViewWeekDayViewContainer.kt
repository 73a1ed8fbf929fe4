/*
 * Holds the views of one week-calendar day cell and sends taps to date selection. The binder
 * assigns day and fills these views, and the tap checks the fragment's log selection mode when it
 * happens.
 */
package com.torlenor.wardrobe.ui.calendar

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.kizitonwose.calendar.core.WeekDay
import com.kizitonwose.calendar.view.ViewContainer
import com.torlenor.wardrobe.R

class CalendarFragmentSetupWeekViewWeekDayViewContainer(
    calendarFragment: CalendarFragment,
    view: View,
) : ViewContainer(view) {
    /**
     * Read by the click listener, so it must be set before the cell can be tapped, or an
     * UninitializedPropertyAccessException follows.
     */
    lateinit var day: WeekDay
    val dayText: TextView = view.findViewById(R.id.day_text)
    val selectionBackground: View = view.findViewById(R.id.selection_background)
    val dataIndicator: View = view.findViewById(R.id.data_indicator)
    val wardrobeIcon: ImageView = view.findViewById(R.id.wardrobe_icon)
    val statusIconContainer: ViewGroup = view.findViewById(R.id.status_icon_container)
    val remarkStatusIcon: ImageView = view.findViewById(R.id.remark_status_icon)
    val weatherStatusIcon: ImageView = view.findViewById(R.id.weather_status_icon)
    val previewGrid: ViewGroup = view.findViewById(R.id.preview_grid)
    /**
     * Four preview slots in fixed order, addressed by index 0 to 3.
     */
    val previewGridImages: List<ImageView> = listOf(
        view.findViewById(R.id.preview_grid_image_1),
        view.findViewById(R.id.preview_grid_image_2),
        view.findViewById(R.id.preview_grid_image_3),
        view.findViewById(R.id.preview_grid_image_4),
    )

    init {
        view.setOnClickListener {
            // Unlike the month cell, there is no DayPosition check, so every visible week day is
            // selectable unless log selection mode is on.
            if (!calendarFragment.isLogSelectionMode) {
                calendarFragment.viewModel.selectDate(day.date)
            }
        }
    }
}
