/*
 * Registers new draft main images with the draft store and returns the updated session snapshot,
 * also publishing it through a shared reference.
 */
package com.torlenor.wardrobe.ui.itemcontainer

import com.torlenor.wardrobe.utils.ItemCreationDraftStore
import kotlin.jvm.internal.Ref

internal suspend fun appendDraftSnapshot(
    model: ItemContainerViewModel,
    sessionId: String,
    newEntries: List<ItemCreationDraftImageState.Entry>,
    persistedSnapshot: Ref.ObjectRef<ItemCreationDraftStore.SessionSnapshot>,
): ItemCreationDraftStore.SessionSnapshot {
    val snapshot = model.itemCreationDraftStore.appendDrafts(
        sessionId = sessionId,
        registrations = newEntries.map { entry ->
            ItemCreationDraftStore.MainImageRegistration(
                entry.draftId,
                entry.processedMainPath,
                entry.originalMainPath,
                entry.selectedMainPath,
            )
        },
    )
    // Lets a caller holding the same reference see the persisted snapshot without using the return
    // value.
    persistedSnapshot.element = snapshot
    return snapshot
}
