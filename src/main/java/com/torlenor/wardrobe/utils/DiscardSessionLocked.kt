/*
 * Runs deleteSessionFiles on the IO dispatcher while holding the mutex that sessionLock returns
 * for that session id.
 */
package com.torlenor.wardrobe.utils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

internal suspend fun ItemCreationDraftStore.discardSessionLocked(normalizedSessionId: String) {
    sessionLock(normalizedSessionId).withLock {
        withContext(Dispatchers.IO) {
            deleteSessionFiles(normalizedSessionId)
        }
    }
}
