/*
 * Lets at most one sort change through. The first choice that differs from the current one returns
 * CHANGED and locks the guard, later calls return BLOCKED, and updateCurrent only has effect
 * before locking.
 */
package com.torlenor.wardrobe.ui.common.dialogs

internal class SortSelectionGuard<T>(initialChoice: T) {

    private var currentChoice: T = initialChoice
    private var committed = false

    fun trySelect(choice: T): SortSelectionDecision {
        if (committed) {
            return SortSelectionDecision.BLOCKED
        }
        if (choice == currentChoice) {
            return SortSelectionDecision.CURRENT
        }
        currentChoice = choice
        committed = true
        return SortSelectionDecision.CHANGED
    }

    fun updateCurrent(choice: T) {
        if (!committed) {
            currentChoice = choice
        }
    }
}
