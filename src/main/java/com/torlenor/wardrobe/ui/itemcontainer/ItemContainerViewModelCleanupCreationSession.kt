/*
 * Publishes the committed snapshot to _creationDraftSnapshot before removing the session, so
 * observers see the committed state even if removal later fails or throws.
 */
package com.torlenor.wardrobe.ui.itemcontainer

import com.torlenor.wardrobe.utils.ItemCreationDraftStore
import com.torlenor.wardrobe.utils.Logger

/** 标记草稿会话已提交并清理；任一步失败只记录日志，不影响已入库的单品。 */
internal suspend fun ItemContainerViewModel.cleanupCreationSession(
    sessionId: String,
    attempt: ItemCreationDraftStore.SaveAttemptSnapshot,
    allFormalNames: List<String>
) {
    try {
        val committedSnapshot = itemCreationDraftStore.markCommitted(sessionId, attempt.attemptId)
        _creationDraftSnapshot.value = committedSnapshot
        // The formal names are passed as a set, so duplicate names collapse into one.
        val sessionRemoved = itemCreationDraftStore.cleanupCommittedSession(sessionId, allFormalNames.toSet())
        if (!sessionRemoved) {
            Logger.w("ItemContainerViewModel", "单品已提交，草稿会话将在下次冷启动继续清理")
        }
    } catch (throwable: Exception) {
        Logger.e("ItemContainerViewModel", "单品已提交，但标记或清理草稿会话失败", throwable)
    }
}
