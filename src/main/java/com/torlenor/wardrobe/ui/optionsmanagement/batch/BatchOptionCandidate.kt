package com.torlenor.wardrobe.ui.optionsmanagement.batch

/**
 * 批量输入解析出的一项候选：READY 可写入；DUPLICATED 与本次输入重复；EXISTS 已存在；INVALID 不可用，
 * 原因见 [invalidReason]。
 */
data class BatchOptionCandidate(
    val name: String,
    val status: BatchOptionCandidateStatus,
    val invalidReason: String? = null
)

enum class BatchOptionCandidateStatus { READY, DUPLICATED, EXISTS, INVALID }
