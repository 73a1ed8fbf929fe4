package com.torlenor.wardrobe.ui.itemoverview

/** Opens the display settings dialog. */
private class DisplaySettingsAction(
    private val fragment: ItemOverviewFragment,
) : () -> Unit {
    override fun invoke() {
        // Defers the call to the fragment.
        fragment.showDisplaySettingsDialog()
    }
}
