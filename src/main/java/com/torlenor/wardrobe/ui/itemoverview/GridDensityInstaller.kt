package com.torlenor.wardrobe.ui.itemoverview

/** Forwards grid density installs to the fragment. */
private class GridDensityInstaller(
    private val fragment: ItemOverviewFragment,
) : (ItemOverviewGridDensity, Int, Int) -> Unit {
    override fun invoke(
        density: ItemOverviewGridDensity,
        anchorPosition: Int,
        anchorOffset: Int,
    ) {
        // Named arguments keep anchorPosition and anchorOffset from being swapped, as both are Int.
        fragment.installGridDensity(
            density = density,
            anchorPosition = anchorPosition,
            anchorOffset = anchorOffset,
        )
    }
}
