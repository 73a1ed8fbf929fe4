/*
 * Completion handler that schedules removal of a display-data load's map entry once that load ends
 * or is cancelled.
 */
package com.torlenor.wardrobe.ui.itemcontainer

import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.data.model.ItemDisplayData
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.launch

internal class ReleaseDisplayDataLoadOnCancel(
    private val model: ItemContainerViewModel,
    private val key: ItemContainerViewModel.DisplayDataLoadKey,
    private val deferred: Deferred<ItemDisplayData>,
) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        // The release suspends on a mutex, so it is launched in the view model scope instead of
        // running inside the handler.
        model.viewModelScope.launch {
            releaseDisplayDataLoad(model, key, deferred)
        }
    }
}
