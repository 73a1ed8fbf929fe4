/*
 * Adds extra images to one draft while holding its session's lock. The file and manifest work runs
 * on the IO dispatcher through AddExtraImagesIoBlock. The ids arrive already normalized, and
 * nothing is validated here.
 */
package com.torlenor.wardrobe.utils

import com.torlenor.wardrobe.utils.ItemCreationDraftStore.SessionSnapshot
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

internal class AddExtraImagesBlock(
    private val store: ItemCreationDraftStore,
    private val normalizedSessionId: String,
    private val normalizedDraftId: String,
    private val stagedFiles: List<File>
) {
    suspend fun invoke(): SessionSnapshot {
        return store.sessionLock(normalizedSessionId).withLock {
            withContext(Dispatchers.IO) {
                AddExtraImagesIoBlock(store, normalizedSessionId, normalizedDraftId, stagedFiles).invoke()
            }
        }
    }
}
