/*
 * Holds a batch move outcome: moved content, skipped duplicates and touched dates.
 */
package com.torlenor.wardrobe.ui.calendar

internal data class CalendarBatchMoveResult(
    val hasMovedContent: Boolean,
    val hasDuplicateSkipped: Boolean,
    val affectedDates: Set<String>
)
