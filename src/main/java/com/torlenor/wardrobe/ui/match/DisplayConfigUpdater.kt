package com.torlenor.wardrobe.ui.match

private class DisplayConfigUpdater(
    private val viewModel: MatchViewModel
) : (MatchHomeDisplayConfig) -> Unit {
    /**
     * Pushes each new display config straight into the view model.
     */
    override fun invoke(displayConfig: MatchHomeDisplayConfig) {
        viewModel.updateDisplayConfig(displayConfig)
    }
}
