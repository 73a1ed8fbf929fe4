/*
 * Keeps an ordered set of item-creation drafts, each holding a processed main image, its original,
 * and whichever of the two is selected. Order is stored as a list of ids and the data as a map
 * keyed by id; appendEntry is the only way a draft enters both, and clear and removeAt drop from
 * both, so the two stay in step. initialize replaces all drafts with new random ids, append adds
 * more, and replaceFromStore rebuilds them from a SessionSnapshot. validateAgainst checks that
 * this copy matches a snapshot, and the display helpers read extra image paths from the snapshot,
 * not from the entries.
 */
package com.torlenor.wardrobe.ui.itemcontainer

import com.torlenor.wardrobe.utils.ItemCreationDraftStore.SessionSnapshot
import java.util.UUID

internal class ItemCreationDraftImageState {
    private val orderedDraftIds = mutableListOf<String>()
    private val entriesById = mutableMapOf<String, Entry>()

    val size: Int
        get() = orderedDraftIds.size

    fun initialize(processedMainPaths: List<String>, originalMainPaths: List<String>): List<Entry> {
        require(processedMainPaths.isNotEmpty()) { "新建单品至少需要一张主图" }
        require(originalMainPaths.isEmpty() || originalMainPaths.size == processedMainPaths.size) {
            "原图与处理图数量不一致"
        }
        // Every entry is built before clear() runs, so a blank path that fails in createEntry
        // leaves the current drafts untouched. A missing or blank original falls back to the
        // processed path: processed [a, b] with no originals gives originals a and b.
        val nextEntries = processedMainPaths.mapIndexed { index, processedMainPath ->
            createEntry(
                processedMainPath = processedMainPath,
                originalMainPath = originalMainPaths.getOrNull(index)
                    ?.takeIf { it.isNotBlank() }
                    ?: processedMainPath
            )
        }
        clear()
        nextEntries.forEach(::appendEntry)
        return nextEntries
    }

    /**
     * Unlike initialize, this keeps the existing drafts, and an empty list adds nothing instead of
     * failing.
     */
    fun append(processedMainPaths: List<String>, originalMainPaths: List<String>): List<Entry> {
        require(originalMainPaths.isEmpty() || originalMainPaths.size == processedMainPaths.size) {
            "原图与处理图数量不一致"
        }
        val nextEntries = processedMainPaths.mapIndexed { index, processedMainPath ->
            createEntry(
                processedMainPath = processedMainPath,
                originalMainPath = originalMainPaths.getOrNull(index)
                    ?.takeIf { it.isNotBlank() }
                    ?: processedMainPath
            )
        }
        nextEntries.forEach(::appendEntry)
        return nextEntries
    }

    /**
     * Ids come from the snapshot, not new UUIDs. If an ordered id has no draft, the entries
     * appended before it stay in place when error is thrown.
     */
    fun replaceFromStore(snapshot: SessionSnapshot) {
        clear()
        snapshot.orderedDraftIds.forEach { draftId ->
            val draft = snapshot.drafts[draftId]
                ?: error("草稿顺序包含不存在的 draftId: $draftId")
            appendEntry(
                Entry(
                    draftId = draft.draftId,
                    processedMainPath = draft.processedMainPath,
                    originalMainPath = draft.originalMainPath,
                    selectedMainPath = draft.selectedMainPath
                )
            )
        }
    }

    fun entryAt(index: Int): Entry? {
        val draftId = orderedDraftIds.getOrNull(index) ?: return null
        return entriesById[draftId]
    }

    fun entry(draftId: String): Entry? = entriesById[draftId]

    fun draftIdAt(index: Int): String? = orderedDraftIds.getOrNull(index)

    fun indexOf(draftId: String): Int = orderedDraftIds.indexOf(draftId)

    /**
     * mapNotNull skips any id that has no map entry.
     */
    fun entries(): List<Entry> = orderedDraftIds.mapNotNull(entriesById::get)

    /**
     * The selected main image comes first, then the extras in snapshot order. The result is empty
     * when the index is out of range or the snapshot lacks the draft.
     */
    fun displayImagePaths(
        snapshot: SessionSnapshot,
        index: Int
    ): List<String> {
        val draftId = draftIdAt(index) ?: return emptyList()
        val draft = snapshot.drafts[draftId] ?: return emptyList()
        return buildList {
            add(draft.selectedMainPath)
            addAll(draft.orderedExtraPaths)
        }
    }

    fun clampDisplayImageIndex(
        snapshot: SessionSnapshot,
        index: Int,
        requestedImageIndex: Int
    ): Int {
        val images = displayImagePaths(snapshot, index)
        // The upper bound is coerced to at least 0, so no images gives 0. With 3 images, a request
        // of 5 gives 2 and a request of -1 gives 0.
        return requestedImageIndex.coerceIn(0, (images.size - 1).coerceAtLeast(0))
    }

    /**
     * Only the draft's registered processed or original path may be selected. Entry is immutable,
     * so a copy replaces it in the map.
     */
    fun updateSelectedMainPath(
        draftId: String,
        selectedMainPath: String
    ): Entry {
        val current = entriesById[draftId]
            ?: throw IllegalArgumentException("不存在的 draftId: $draftId")
        require(
            selectedMainPath == current.processedMainPath ||
                selectedMainPath == current.originalMainPath
        ) {
            "选中主图必须是该草稿已登记的原图或处理图"
        }
        return current.copy(selectedMainPath = selectedMainPath)
            .also { entriesById[draftId] = it }
    }

    /**
     * Returns null for an out-of-range index; otherwise the draft is removed from both the order
     * list and the map.
     */
    fun removeAt(index: Int): Entry? {
        val draftId = orderedDraftIds.getOrNull(index) ?: return null
        orderedDraftIds.removeAt(index)
        return entriesById.remove(draftId)
    }

    /**
     * List equality compares ids in order, so the same drafts in a different order fail. Each
     * draft's three paths must then match the store.
     */
    fun validateAgainst(snapshot: SessionSnapshot): Boolean {
        if (snapshot.orderedDraftIds != orderedDraftIds) {
            return false
        }
        return orderedDraftIds.all { draftId ->
            val current = entriesById[draftId] ?: return@all false
            val storeDraft = snapshot.drafts[draftId] ?: return@all false
            current.processedMainPath == storeDraft.processedMainPath &&
                current.originalMainPath == storeDraft.originalMainPath &&
                current.selectedMainPath == storeDraft.selectedMainPath
        }
    }

    fun clear() {
        orderedDraftIds.clear()
        entriesById.clear()
    }

    /**
     * Each new draft gets a random UUID and starts with the processed image selected.
     */
    private fun createEntry(
        processedMainPath: String,
        originalMainPath: String
    ): Entry {
        require(processedMainPath.isNotBlank()) { "处理图路径不能为空" }
        require(originalMainPath.isNotBlank()) { "原图路径不能为空" }
        return Entry(
            draftId = UUID.randomUUID().toString(),
            processedMainPath = processedMainPath,
            originalMainPath = originalMainPath,
            selectedMainPath = processedMainPath
        )
    }

    /**
     * A duplicate id is rejected before either collection changes.
     */
    private fun appendEntry(entry: Entry) {
        require(!entriesById.containsKey(entry.draftId)) {
            "重复的 draftId: ${entry.draftId}"
        }
        orderedDraftIds += entry.draftId
        entriesById[entry.draftId] = entry
    }

    data class Entry(
        val draftId: String,
        val processedMainPath: String,
        val originalMainPath: String,
        val selectedMainPath: String
    )
}
