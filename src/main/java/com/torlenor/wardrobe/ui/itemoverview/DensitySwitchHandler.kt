package com.torlenor.wardrobe.ui.itemoverview

/** Switches the grid density through the transition controller. */
private class DensitySwitchHandler(
    private val controller: ItemOverviewGridTransitionController,
) : (ItemOverviewGridDensity) -> Unit {
    override fun invoke(density: ItemOverviewGridDensity) {
        // Density changes go through the controller rather than directly to the grid.
        controller.switchTo(density)
    }
}
