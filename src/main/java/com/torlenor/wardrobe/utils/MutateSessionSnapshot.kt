/*
 * Read-modify-write helper: loads and migrates the manifest, applies the mutation, bumps the
 * revision, writes it back and returns a snapshot.
 */
package com.torlenor.wardrobe.utils

internal fun ItemCreationDraftStore.mutateSessionSnapshot(
    normalizedSessionId: String,
    mutation: (ItemCreationDraftStore.Manifest) -> Unit
): ItemCreationDraftStore.SessionSnapshot {
    val manifest = migrateLegacyManifestIfNeeded(readManifest(normalizedSessionId))
    // If the mutation throws, nothing is written and the revision is unchanged.
    mutation(manifest)
    bumpRevision(manifest)
    writeManifest(manifest)
    return manifest.toSnapshot()
}
