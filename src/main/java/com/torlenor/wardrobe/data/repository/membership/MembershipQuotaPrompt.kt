package com.torlenor.wardrobe.data.repository.membership

/**
 * 免费限制拦截提示数据。
 */
data class MembershipQuotaPrompt(
    val creationType: MemberLimitedCreationType,
    val currentCount: Int,
    val pendingCount: Int,
    val freeLimit: Int,
    val requiresLogin: Boolean,
)
