/*
 * Turns each draft image entry into a main-image registration and opens a draft-store session from
 * them. It writes the new session id into the caller's ObjectRef before returning the snapshot.
 */
package com.torlenor.wardrobe.ui.itemcontainer

import com.torlenor.wardrobe.utils.ItemCreationDraftStore
import kotlin.jvm.internal.Ref

/**
 * 将多图临时状态转换为持久化会话快照。
 */
internal suspend fun ItemContainerViewModel.createSessionSnapshot(
    entries: List<ItemCreationDraftImageState.Entry>,
    createdSessionId: Ref.ObjectRef<String?>
): ItemCreationDraftStore.SessionSnapshot {
    val registrations = entries.map { entry ->
        ItemCreationDraftStore.MainImageRegistration(
            draftId = entry.draftId,
            processedMainPath = entry.processedMainPath,
            originalMainPath = entry.originalMainPath,
            selectedMainPath = entry.selectedMainPath
        )
    }
    val snapshot = itemCreationDraftStore.createSession(registrations)
    // This is set only after createSession returns, so if that call throws, the ref keeps its
    // previous value.
    createdSessionId.element = snapshot.sessionId
    return snapshot
}
