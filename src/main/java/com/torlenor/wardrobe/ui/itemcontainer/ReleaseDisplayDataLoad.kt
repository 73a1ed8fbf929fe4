/*
 * Removes a finished display-data load from the view model's job map while holding its mutex.
 */
package com.torlenor.wardrobe.ui.itemcontainer

import com.torlenor.wardrobe.data.model.ItemDisplayData
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.sync.withLock

internal suspend fun releaseDisplayDataLoad(
    model: ItemContainerViewModel,
    key: ItemContainerViewModel.DisplayDataLoadKey,
    deferred: Deferred<ItemDisplayData>,
) {
    model.displayDataLoadMutex.withLock {
        // The identity check stops an older load from removing a newer load registered under the
        // same key.
        if (model.displayDataLoadJobs[key] === deferred) {
            model.displayDataLoadJobs.remove(key)
        }
    }
}
