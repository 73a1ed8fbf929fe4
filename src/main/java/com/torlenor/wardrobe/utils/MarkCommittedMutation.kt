/*
 * Manifest mutation that sets the session status to COMMITTED, but only when the given attempt id
 * is already registered in attempts.
 */
package com.torlenor.wardrobe.utils

internal class MarkCommittedMutation(
    private val normalizedAttemptId: String
) : (ItemCreationDraftStore.Manifest) -> Unit {
    override fun invoke(manifest: ItemCreationDraftStore.Manifest) {
        require(manifest.attempts.containsKey(normalizedAttemptId)) { "保存 attempt 不存在" }
        manifest.status = ItemCreationDraftStore.SessionStatus.COMMITTED
    }
}
