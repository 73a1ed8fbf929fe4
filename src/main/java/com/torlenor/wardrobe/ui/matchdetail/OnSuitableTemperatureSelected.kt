/*
 * Stores a chosen suitable-temperature selection on the match through the container view model, as
 * a payload string for saving plus a formatted string for display.
 */
package com.torlenor.wardrobe.ui.matchdetail

import com.torlenor.wardrobe.utils.SuitableTemperatureHelper
import com.torlenor.wardrobe.utils.SuitableTemperatureSelection

internal fun MatchDetailFragment.onSuitableTemperatureSelected(selection: SuitableTemperatureSelection) {
    // This uses the same field key as the reset handler, so a later reset overwrites this value.
    containerViewModel.updateMatchField(
        "suitableTemperature",
        SuitableTemperatureHelper.toPayload(selection),
        SuitableTemperatureHelper.formatForDisplay(
            selection.enabled,
            selection.min,
            selection.max,
            ""
        )
    )
}
