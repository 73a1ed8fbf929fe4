/*
 * Resets the match's suitable-temperature field through the container view model, storing both a
 * payload and display text built from one default selection.
 */
package com.torlenor.wardrobe.ui.matchdetail

import com.torlenor.wardrobe.utils.SuitableTemperatureHelper

internal fun MatchDetailFragment.onSuitableTemperatureReset() {
    // The default is built by the helper's normalize from disabled with both bounds zero.
    val defaultSelection = SuitableTemperatureHelper.normalize(false, 0, 0)
    containerViewModel.updateMatchField(
        "suitableTemperature",
        SuitableTemperatureHelper.toPayload(defaultSelection),
        SuitableTemperatureHelper.formatForDisplay(
            defaultSelection.enabled,
            defaultSelection.min,
            defaultSelection.max,
            ""
        )
    )
}
