/*
 * Replaces a save attempt's pending formal file names, drops the attempt when none remain, and
 * returns the session to ACTIVE.
 */
package com.torlenor.wardrobe.utils

private class UpdateFailedAttemptLambda(
    private val normalizedAttemptId: String,
    private val normalizedNames: List<String>
) : (ItemCreationDraftStore.Manifest) -> Unit {
    override fun invoke(manifest: ItemCreationDraftStore.Manifest) {
        val attempt = manifest.attempts[normalizedAttemptId] ?: throw IllegalArgumentException("保存 attempt 不存在")
        // Clearing before adding replaces the list instead of merging, so an empty input leaves
        // nothing pending.
        attempt.pendingFormalFileNames.clear()
        attempt.pendingFormalFileNames.addAll(normalizedNames)
        if (normalizedNames.isEmpty()) {
            manifest.attempts.remove(normalizedAttemptId)
        }
        manifest.status = ItemCreationDraftStore.SessionStatus.ACTIVE
    }
}
