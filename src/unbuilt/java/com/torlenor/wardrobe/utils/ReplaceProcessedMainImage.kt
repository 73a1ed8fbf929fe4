package com.torlenor.wardrobe.utils

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * The new image is copied into the draft directory before the manifest changes, and the old file
 * is removed only after the manifest is written.
 */
suspend fun ItemCreationDraftStore.replaceProcessedMainImage(
    sessionId: String,
    draftId: String,
    processedMainPath: String,
): ItemCreationDraftStore.SessionSnapshot {
    val normalizedSessionId: String = sessionId.trim()
    val normalizedDraftId: String = draftId.trim()
    val normalizedProcessedPath: String = validateMainImageSourcePath(processedMainPath)
    return sessionLock(sessionId = normalizedSessionId).withLock {
        withContext(
            context = Dispatchers.IO,
            block = {
                val manifest: ItemCreationDraftStore.Manifest = readManifest(
                    sessionId = normalizedSessionId
                ).run(::migrateLegacyManifestIfNeeded)
                require(value = manifest.status == ItemCreationDraftStore.SessionStatus.ACTIVE) {
                    "当前会话不可替换主图"
                }
                val draft: ItemCreationDraftStore.DraftRecord = manifest.drafts[normalizedDraftId]
                    ?: throw IllegalArgumentException("草稿不存在")
                val oldProcessedPath: String = draft.processedMainPath
                val draftDirectory: File = requireDraftDirectory(
                    sessionId = normalizedSessionId,
                    draftId = normalizedDraftId,
                    createIfMissing = true,
                )
                val copiedPath: String = copyMainImageToDraft(normalizedProcessedPath, draftDirectory)
                try {
                    draft.processedMainPath = copiedPath
                    draft.selectedMainPath = copiedPath
                    bumpRevision(manifest)
                    writeManifest(manifest)
                } catch (exception: Throwable) {
                    // If updating or writing the manifest fails, the fresh copy is removed so no
                    // file is left that the manifest does not point to.
                    fileOperations.delete(file = copiedPath.let(::File))
                    throw exception
                }
                val protectedPaths: LinkedHashSet<String> = linkedSetOf<String>()
                manifest.drafts.values.forEach { record: ItemCreationDraftStore.DraftRecord ->
                    protectedPaths += record.processedMainPath
                    // A path still named as processed or original by any draft, this one included,
                    // is kept; only a path no draft refers to is deleted.
                    protectedPaths += record.originalMainPath
                }
                if (!protectedPaths.contains(element = oldProcessedPath)) {
                    // The old file is deleted only after the new manifest is written, so a failed
                    // write never leaves the manifest pointing at a missing file.
                    deleteMainPathsIfUnprotected(paths = listOf(oldProcessedPath))
                }
                toSnapshot(manifest)
            }
        )
    }
}
