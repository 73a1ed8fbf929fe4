/*
 * Forwards each calendar selection result, as lists of added and removed dates, unchanged to the
 * owning item container fragment.
 */
package com.torlenor.wardrobe.ui.itemcontainer

internal class CalendarSelectionHandler(
    private val itemContainer: ItemContainerFragment,
) : (List<String>, List<String>) -> Unit {
    override fun invoke(addedDates: List<String>, deletedDates: List<String>) {
        itemContainer.handleCalendarSelectionResult(addedDates, deletedDates)
    }
}
