package com.torlenor.wardrobe.ui.itemoverview

/** Forwards grid density installs to the fragment. */
private class GridDensityInstaller(
    private val fragment: ItemOverviewFragment,
) : (ItemOverviewGridDensity, Int, Int) -> Unit {
    override fun invoke(
        density: ItemOverviewGridDensity,
        columnCount: Int,
        spacingDp: Int,
    ) {
        // Named arguments keep columnCount and spacingDp from being swapped, as both are Int.
        fragment.installGridDensity(
            density = density,
            columnCount = columnCount,
            spacingDp = spacingDp,
        )
    }
}
