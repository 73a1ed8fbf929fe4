/*
 * Moves staged images into an active session's draft directory under fresh random PNG names and
 * checks that each one is readable. It then appends the names to the draft's extra-image order,
 * bumps the revision and writes the manifest. On any failure it trims that order back to its
 * earlier length, removes the files already moved and rethrows. On success it returns a snapshot
 * of the manifest.
 */
package com.torlenor.wardrobe.utils

import com.torlenor.wardrobe.utils.ItemCreationDraftStore.SessionSnapshot
import com.torlenor.wardrobe.utils.ItemCreationDraftStore.SessionStatus
import java.io.File
import java.util.UUID

internal class AddExtraImagesIoBlock(
    private val store: ItemCreationDraftStore,
    private val normalizedSessionId: String,
    private val normalizedDraftId: String,
    private val stagedFiles: List<File>
) {
    suspend fun invoke(): SessionSnapshot {
        val manifest =
            store.migrateLegacyManifestIfNeeded(store.readManifest(normalizedSessionId))
        require(manifest.status == SessionStatus.ACTIVE) { "当前会话不可新增附图" }
        val draft = requireNotNull(manifest.drafts[normalizedDraftId]) { "草稿不存在" }
        val draftDirectory = store.requireDraftDirectory(
            normalizedSessionId = normalizedSessionId,
            draftId = normalizedDraftId,
            create = true
        )
        val createdFiles = ArrayList<File>()
        val createdNames = ArrayList<String>()
        // This is the length before this call, and the rollback trims back to it. For example, 3
        // existing names plus 2 added are cut back to 3.
        val originalSize = draft.orderedExtraFileNames.size
        try {
            stagedFiles.forEach { stagedFile ->
                val fileName = "${UUID.randomUUID()}.png"
                val targetFile = store.requireDirectChild(draftDirectory, fileName)
                store.moveStagedExtraImage(stagedFile, targetFile)
                if (!store.isReadableImage(targetFile)) {
                    // This file has not been added to createdFiles yet, so it is deleted here
                    // rather than by the rollback cleanup.
                    store.fileOperations.delete(targetFile)
                    throw IllegalStateException("草稿附图写入失败")
                }
                createdFiles += targetFile
                createdNames += fileName
            }

            draft.orderedExtraFileNames += createdNames
            store.bumpRevision(manifest)
            store.writeManifest(manifest)
        } catch (e: Throwable) {
            // Drop names registered in this attempt and remove the files already moved in
            while (draft.orderedExtraFileNames.size > originalSize) {
                draft.orderedExtraFileNames.removeAt(draft.orderedExtraFileNames.lastIndex)
            }
            store.cleanupUnregisteredExtraImages(createdFiles)
            throw e
        }

        return store.toSnapshot(manifest)
    }
}
