/*
 * Switches a draft's selected main image to one of its two registered images, rejecting inactive
 * sessions, unknown drafts and unreadable files.
 */
package com.torlenor.wardrobe.utils

import java.io.File

private class UpdateSelectedMainPathLambda(
    private val normalizedDraftId: String,
    private val selectedMainPath: String,
    private val store: ItemCreationDraftStore
) : (ItemCreationDraftStore.Manifest) -> Unit {
    override fun invoke(manifest: ItemCreationDraftStore.Manifest) {
        require(manifest.status == ItemCreationDraftStore.SessionStatus.ACTIVE) { "当前会话不可修改主图" }
        val draft = manifest.drafts[normalizedDraftId] ?: throw IllegalArgumentException("草稿不存在")
        // Canonicalizing first means a differently written path to the same file still matches the
        // stored paths by exact string comparison.
        val canonicalMain = File(selectedMainPath).canonicalPath
        require(canonicalMain == draft.processedMainPath || canonicalMain == draft.originalMainPath) {
            "选中主图未登记到该草稿"
        }
        store.validateReadableImage(File(canonicalMain), "选中主图不存在或不可读")
        draft.selectedMainPath = canonicalMain
    }
}
