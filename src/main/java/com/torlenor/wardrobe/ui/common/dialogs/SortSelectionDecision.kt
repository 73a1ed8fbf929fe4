/*
 * Result of SortSelectionGuard.trySelect: same choice, accepted change, or blocked.
 */
package com.torlenor.wardrobe.ui.common.dialogs

enum class SortSelectionDecision {
    CURRENT,
    CHANGED,
    BLOCKED
}
