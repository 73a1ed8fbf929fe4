/*
 * Holds the outcome of a batch copy: how many targets changed and which date strings were touched.
 */
package com.torlenor.wardrobe.ui.calendar

internal data class CalendarBatchCopyResult(
    val changedTargetCount: Int,
    val affectedDates: Set<String>
)
