/*
 * Suspend callback that passes its stored pin data to the activity's restorePinData when invoked.
 */
package com.torlenor.wardrobe.ui.pin

import com.torlenor.wardrobe.data.repository.MatchItemRepository

internal class RestorePinDataAction(
    private val activity: PinEditorActivity,
    private val pinData: MatchItemRepository.PinData
) : suspend () -> Unit {
    override suspend fun invoke() {
        activity.restorePinData(pinData)
    }
}
