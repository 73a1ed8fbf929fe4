/*
 * Asks the draft store to reserve the given formal file names for a session and returns the
 * attempt snapshot.
 */
package com.torlenor.wardrobe.ui.itemcontainer

import com.torlenor.wardrobe.utils.ItemCreationDraftStore

internal suspend fun ItemContainerViewModel.reserveCreationFormalFiles(
    sessionId: String,
    allFormalNames: List<String>
): ItemCreationDraftStore.SaveAttemptSnapshot =
    itemCreationDraftStore.reserveFormalFiles(sessionId, allFormalNames)
