/*
 * Declares the method a Hilt component calls to inject CalendarFragment's fields.
 */
package com.torlenor.wardrobe.ui.calendar;

public interface CalendarFragment_GeneratedInjector {
  void injectCalendarFragment(CalendarFragment calendarFragment);
}
