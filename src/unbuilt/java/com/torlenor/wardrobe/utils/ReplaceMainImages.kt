package com.torlenor.wardrobe.utils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Validation runs before the session lock is taken, so a bad registration fails without waiting on
 * or blocking other work in the same session.
 */
suspend fun ItemCreationDraftStore.replaceMainImages(
    draftId: String,
    processedMainPath: String,
    originalMainPath: String,
    selectedMainPath: String,
    sessionId: String,
): ItemCreationDraftStore.SessionSnapshot {
    val normalizedDraftId: String = draftId.trim()
    val registration: ItemCreationDraftStore.MainImageRegistration =
        ItemCreationDraftStore.MainImageRegistration(
            draftId = normalizedDraftId,
            processedMainPath = processedMainPath,
            originalMainPath = originalMainPath,
            selectedMainPath = selectedMainPath,
        ).run { validateRegistration(this) }
    val normalizedSessionId: String = sessionId.trim()
    // The lock is keyed by the trimmed session id, so ids that differ only in surrounding spaces
    // share one lock.
    return sessionLock(sessionId = normalizedSessionId).withLock {
        withContext(
            context = Dispatchers.IO,
            block = {
                replaceMainImagesOnIo(
                    sessionId = normalizedSessionId,
                    draftId = normalizedDraftId,
                    registration = registration,
                )
            }
        )
    }
}
