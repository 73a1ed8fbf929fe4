/*
 * Replaces a draft's main images in an active session. It persists the new images, points the
 * draft at them, writes the manifest, and then deletes old files that no draft still references.
 * If the manifest update throws, the newly persisted files are deleted and the exception
 * propagates.
 */
package com.torlenor.wardrobe.utils

import java.io.File

internal fun ItemCreationDraftStore.replaceMainImagesSnapshot(
    normalizedSessionId: String,
    normalizedDraftId: String,
    normalized: ItemCreationDraftStore.MainImageRegistration
): ItemCreationDraftStore.SessionSnapshot {
    val manifest = migrateLegacyManifestIfNeeded(readManifest(normalizedSessionId))
    require(manifest.status == ItemCreationDraftStore.SessionStatus.ACTIVE) { "当前会话不可替换主图" }
    val draft = manifest.drafts[normalizedDraftId]
    require(draft != null) { "草稿不存在" }
    // Captured before the draft's fields are reassigned below.
    val oldPaths = setOf(draft.processedMainPath, draft.originalMainPath)
    val persisted = persistMainImages(normalizedSessionId, normalized)
    val newPaths = setOf(persisted.processedMainPath, persisted.originalMainPath)
    // Set only after writeManifest returns, so the finally block can tell success from failure.
    var committed = false
    try {
        draft.processedMainPath = persisted.processedMainPath
        draft.originalMainPath = persisted.originalMainPath
        draft.selectedMainPath = persisted.selectedMainPath
        bumpRevision(manifest)
        writeManifest(manifest)
        committed = true
    } finally {
        // Roll back the freshly persisted images if the manifest could not be updated.
        if (!committed) {
            newPaths.forEach { path -> fileOperations.delete(File(path)) }
        }
    }
    val protectedPaths = manifest.drafts.values
        .flatMap { draftRecord -> listOf(draftRecord.processedMainPath, draftRecord.originalMainPath) }
        .toHashSet()
    // Protected paths include the draft's new paths, so an old path reused as a new one, or shared
    // with another draft, is kept.
    deleteMainPathsIfUnprotected(oldPaths.filterNot(protectedPaths::contains))
    return manifest.toSnapshot()
}
