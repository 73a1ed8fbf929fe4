/*
 * Turns pasted batch text into classified option-name candidates, one per non-blank piece, in
 * input order. Each trimmed name gets the status of the first test that matches: too long,
 * repeated earlier in the input, already existing, over the batch limit, over the remaining
 * capacity, otherwise READY. Only READY names use up the limits.
 */
package com.torlenor.wardrobe.ui.optionsmanagement.batch

/**
 * 批量输入解析：按分隔符拆分、trim、长度与数量校验、重复与已存在检测。
 * 不可用项语义化 [BatchOptionCandidate.invalidReason]。
 */
class BatchOptionParser(
    private val maxNameLength: Int = DEFAULT_MAX_NAME_LENGTH,
    private val maxCandidatesCount: Int = DEFAULT_MAX_CANDIDATES_COUNT
) {
    /**
     * @param remainingCapacity 当前分类剩余可容纳数量；候选在此值之后一律 INVALID。
     * @param capacityLimitMessage 超出剩余容量时作为 INVALID.invalidReason 的提示文本。
     */
    fun parse(
        text: String,
        existingNames: Collection<String>,
        remainingCapacity: Int = Int.MAX_VALUE,
        capacityLimitMessage: String = ""
    ): List<BatchOptionCandidate> {
        // Whitespace-only text passes this check but still yields an empty list, because every
        // trimmed piece is blank and skipped.
        if (text.isEmpty()) return emptyList()
        val effectiveExisting = existingNames.toSet()
        val seen = LinkedHashSet<String>()
        val candidates = ArrayList<BatchOptionCandidate>()
        var readyCount = 0
        // For example, with a limit of 50 and a capacity of 3, the fourth new name becomes INVALID
        // with capacityLimitMessage.
        val effectiveLimit = minOf(maxCandidatesCount, remainingCapacity)

        SEPARATORS.split(text).forEach { raw ->
            val name = raw.trim()
            if (name.isEmpty()) return@forEach

            val candidate = when {
                // The reason is the code joined to the limit, for example "max_length:20" with the
                // defaults.
                name.length > maxNameLength -> BatchOptionCandidate(
                    name = name,
                    status = BatchOptionCandidateStatus.INVALID,
                    invalidReason = "$REASON_MAX_LENGTH:$maxNameLength"
                )
                seen.contains(name) -> BatchOptionCandidate(
                    name = name,
                    status = BatchOptionCandidateStatus.DUPLICATED,
                    invalidReason = null
                )
                effectiveExisting.contains(name) -> BatchOptionCandidate(
                    name = name,
                    status = BatchOptionCandidateStatus.EXISTS,
                    invalidReason = null
                )
                // This is checked before the capacity branch, so when both limits are reached the
                // reason is the batch code with its count, for example "batch_limit:50".
                readyCount >= maxCandidatesCount -> BatchOptionCandidate(
                    name = name,
                    status = BatchOptionCandidateStatus.INVALID,
                    invalidReason = "$REASON_BATCH_LIMIT:$maxCandidatesCount"
                )
                readyCount >= effectiveLimit -> BatchOptionCandidate(
                    name = name,
                    status = BatchOptionCandidateStatus.INVALID,
                    invalidReason = capacityLimitMessage
                )
                else -> {
                    readyCount++
                    BatchOptionCandidate(
                        name = name,
                        status = BatchOptionCandidateStatus.READY
                    )
                }
            }
            // Names rejected for a limit are still recorded, so a later repeat of one becomes
            // DUPLICATED. Repeats of an over-length name stay INVALID, because length is tested
            // first.
            seen.add(name)
            candidates.add(candidate)
        }
        return candidates
    }

    companion object {
        const val DEFAULT_MAX_NAME_LENGTH: Int = 20
        const val DEFAULT_MAX_CANDIDATES_COUNT: Int = 50

        const val REASON_MAX_LENGTH: String = "max_length"
        const val REASON_BATCH_LIMIT: String = "batch_limit"

        /** 分隔符：英文逗号、中文逗号、顿号、英文分号、中文分号、换行、Tab。 */
        private val SEPARATORS = Regex("[,，、;；\\n\\t]")
    }
}
