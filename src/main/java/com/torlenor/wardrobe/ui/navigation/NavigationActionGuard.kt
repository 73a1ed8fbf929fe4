/*
 * A navigation action may run only when a known current destination equals its expected source. A
 * null current id never matches.
 */
package com.torlenor.wardrobe.ui.navigation

object NavigationActionGuard {

    fun canNavigateFrom(
        currentDestinationId: Int?,
        expectedSourceDestinationId: Int
    ): Boolean {
        return currentDestinationId != null &&
            currentDestinationId == expectedSourceDestinationId
    }
}
