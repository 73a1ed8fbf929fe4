package com.torlenor.wardrobe.ui.calendar

import com.kizitonwose.calendar.view.CalendarView
import com.torlenor.wardrobe.ui.calendar.adapter.CalendarWardrobeAdapter

/**
 * The calendar's list of a day's wear logs is CalendarWardrobeAdapter, and its vertically scrolled
 * month grid is the calendar library's CalendarView; these are the names another version gave them.
 */
typealias WearLogListAdapter = CalendarWardrobeAdapter
/**
 * These are aliases only: both names refer to the same types and add no behaviour.
 */
typealias VerticalCalendarAdapter = CalendarView
