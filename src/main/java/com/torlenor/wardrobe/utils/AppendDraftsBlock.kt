/*
 * Validates the session id and each main-image registration before taking any lock. It then holds
 * that session's lock while AppendDraftsIoBlock does the manifest and file work on the IO
 * dispatcher. The resulting session snapshot is returned.
 */
package com.torlenor.wardrobe.utils

import com.torlenor.wardrobe.utils.ItemCreationDraftStore.MainImageRegistration
import com.torlenor.wardrobe.utils.ItemCreationDraftStore.SessionSnapshot
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

internal class AppendDraftsBlock(
    private val store: ItemCreationDraftStore,
    private val sessionId: String,
    private val registrations: List<MainImageRegistration>
) {
    suspend fun invoke(): SessionSnapshot {
        val normalizedSessionId = store.requireUuid(sessionId, "sessionId")
        // Bad registrations fail here, before the caller waits on the session lock.
        val normalized = registrations.map(store::validateRegistration)
        return store.sessionLock(normalizedSessionId).withLock {
            withContext(Dispatchers.IO) {
                AppendDraftsIoBlock(store, normalizedSessionId, normalized).invoke()
            }
        }
    }
}
