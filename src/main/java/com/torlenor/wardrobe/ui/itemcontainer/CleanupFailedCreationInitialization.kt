/*
 * Rolls back a failed new-item setup by clearing the stored draft session, temp files and
 * in-memory draft state, then leaving add-new mode.
 */
package com.torlenor.wardrobe.ui.itemcontainer

import com.torlenor.wardrobe.utils.Logger

/**
 * 新建草稿初始化失败时，同步清理草稿存储、临时文件和内存态草稿状态。
 */
internal suspend fun cleanupFailedCreationInitialization(
    model: ItemContainerViewModel,
    sessionId: String?,
) {
    // With a null or blank id no store call is made, but the local cleanup below still runs.
    if (!sessionId.isNullOrBlank()) {
        try {
            model.itemCreationDraftStore.discardSession(sessionId)
        } catch (throwable: Throwable) {
            Logger.w(
                "ItemContainerViewModel",
                "清理初始化失败的草稿会话失败",
                throwable,
            )
        }
    }
    model.cleanupTempFiles()
    model.creationDraftImageState.clear()
    model._creationDraftSnapshot.value = null
    model._isAddNew.value = false
}
