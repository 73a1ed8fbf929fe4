/*
 * Chooses which extra text line item cards show; NONE hides it.
 */
package com.torlenor.wardrobe.ui.itemselection

enum class ItemSelectionDisplayProperty {
    NONE,
    NAME,
    BRAND,
    SIZE
}
