/*
 * Appends a batch of new drafts to an active session. It checks the manifest, persists each
 * registration's main images, records the drafts in order, bumps the revision and writes the
 * manifest before returning a snapshot. If anything throws before the write completes, the
 * directory of every incoming draft is deleted and the error is rethrown.
 */
package com.torlenor.wardrobe.utils

import com.torlenor.wardrobe.utils.ItemCreationDraftStore.MainImageRegistration
import com.torlenor.wardrobe.utils.ItemCreationDraftStore.SessionSnapshot
import com.torlenor.wardrobe.utils.ItemCreationDraftStore.SessionStatus

internal class AppendDraftsIoBlock(
    private val store: ItemCreationDraftStore,
    private val normalizedSessionId: String,
    private val normalized: List<MainImageRegistration>
) {
    fun invoke(): SessionSnapshot {
        val manifest = store.migrateLegacyManifestIfNeeded(store.readManifest(normalizedSessionId))
        require(manifest.status == SessionStatus.ACTIVE) { "当前会话不可追加草稿" }
        val incomingIds = normalized.map { it.draftId }
        // A batch such as [a, b, a] is rejected, because its distinct size of 2 differs from its
        // size of 3.
        require(incomingIds.distinct().size == incomingIds.size) { "追加内容包含重复 draftId" }
        require(incomingIds.none { it in manifest.drafts }) { "追加内容与已有 draftId 重复" }

        var committed = false
        try {
            val createdDrafts = normalized.map { registration ->
                store.persistMainImages(normalizedSessionId, registration)
            }
            createdDrafts.forEach { draft ->
                manifest.orderedDraftIds += draft.draftId
                manifest.drafts[draft.draftId] = with(store) { draft.toDraftRecord() }
            }
            store.bumpRevision(manifest)
            store.writeManifest(manifest)
            // Set only after the manifest is written. From then on the manifest references these
            // drafts, so a later failure must not delete their directories.
            committed = true
            return with(store) { manifest.toSnapshot() }
        } catch (error: Throwable) {
            if (!committed) {
                incomingIds.forEach { draftId ->
                    store.requireDraftDirectory(normalizedSessionId, draftId, create = false).deleteRecursively()
                }
            }
            throw error
        }
    }
}
