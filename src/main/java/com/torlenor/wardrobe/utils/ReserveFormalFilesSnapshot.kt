/*
 * Moves an active session manifest to preparing and records a new attempt holding the pending file
 * names.
 */
package com.torlenor.wardrobe.utils

internal class ReserveFormalFilesSnapshot(
    private val attemptId: String,
    private val normalizedNames: List<String>,
) : Function1<ItemCreationDraftStore.Manifest, Unit> {
    override fun invoke(manifest: ItemCreationDraftStore.Manifest) {
        // Any non-active status throws IllegalArgumentException before the manifest is touched.
        require(
            value = manifest.status == ItemCreationDraftStore.SessionStatus.ACTIVE,
        ) { "当前会话不可开始保存" }
        manifest.status = ItemCreationDraftStore.SessionStatus.PREPARING
        manifest.attempts[attemptId] = ItemCreationDraftStore.AttemptRecord(
            attemptId = attemptId,
            pendingFormalFileNames = normalizedNames.toMutableList(),
        )
    }
}
