/*
 * Removes one draft from an active session: it validates the request, updates and writes the
 * manifest, then deletes the draft's directory and any main image files no remaining draft
 * references.
 */
package com.torlenor.wardrobe.utils

internal fun ItemCreationDraftStore.removeDraftSnapshot(
    normalizedSessionId: String,
    normalizedDraftId: String
): ItemCreationDraftStore.SessionSnapshot {
    val manifest = migrateLegacyManifestIfNeeded(readManifest(normalizedSessionId))
    require(manifest.status == ItemCreationDraftStore.SessionStatus.ACTIVE) { "当前会话不可删除草稿" }
    // A session keeps at least one draft: with two drafts one may be removed, with one the call
    // fails.
    require(manifest.orderedDraftIds.size > 1) { "新建会话至少保留一个草稿" }
    val removedRecord = manifest.drafts.remove(normalizedDraftId)
    require(removedRecord != null) { "草稿不存在" }
    manifest.orderedDraftIds.remove(normalizedDraftId)
    bumpRevision(manifest)
    writeManifest(manifest)
    // Files are deleted only after writeManifest returns, so a failed write leaves them on disk.
    requireDraftDirectory(normalizedSessionId, normalizedDraftId, create = false).deleteRecursively()
    // Main images still referenced by a remaining draft must be kept.
    val protectedPaths = manifest.drafts.values
        .flatMap { draft -> listOf(draft.processedMainPath, draft.originalMainPath) }
        .toHashSet()
    // distinct prevents deleting one path twice when the processed and original paths match.
    deleteMainPathsIfUnprotected(
        listOf(removedRecord.processedMainPath, removedRecord.originalMainPath)
            .filterNot(protectedPaths::contains)
            .distinct()
    )
    return manifest.toSnapshot()
}
