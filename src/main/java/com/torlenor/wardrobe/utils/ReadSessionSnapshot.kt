/*
 * Returns a snapshot of the session's manifest after passing it through
 * migrateLegacyManifestIfNeeded.
 */
package com.torlenor.wardrobe.utils

internal fun ItemCreationDraftStore.readSessionSnapshot(
    normalizedSessionId: String
): ItemCreationDraftStore.SessionSnapshot =
    migrateLegacyManifestIfNeeded(readManifest(normalizedSessionId)).toSnapshot()
