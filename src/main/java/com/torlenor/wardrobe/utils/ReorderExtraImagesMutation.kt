/*
 * Manifest mutation that replaces a draft's extra-image order with the given list, which must hold
 * exactly the registered names with no repeats.
 */
package com.torlenor.wardrobe.utils

internal class ReorderExtraImagesMutation(
    private val normalizedDraftId: String,
    private val normalizedNames: List<String>
) : (ItemCreationDraftStore.Manifest) -> Unit {
    override fun invoke(manifest: ItemCreationDraftStore.Manifest) {
        require(manifest.status == ItemCreationDraftStore.SessionStatus.ACTIVE) { "当前会话不可调整附图顺序" }
        val draft = manifest.drafts[normalizedDraftId]
        require(draft != null) { "草稿不存在" }
        require(normalizedNames.size == normalizedNames.distinct().size) { "附图顺序包含重复项" }
        // Together with the duplicate check this enforces a permutation: registered [a, b] accepts
        // [b, a] but rejects [a] or [a, b, c].
        require(normalizedNames.toSet() == draft.orderedExtraFileNames.toSet()) { "附图顺序与已登记文件不一致" }
        draft.orderedExtraFileNames.clear()
        draft.orderedExtraFileNames.addAll(normalizedNames)
    }
}
