/*
 * Holds a membership snapshot that pairs a status category with login, VIP and expiry fields, and
 * can turn itself back into the network response form.
 */
package com.torlenor.wardrobe.data.repository.membership

import com.torlenor.wardrobe.data.network.models.MembershipStatusResponse

/**
 * 会员状态模型。
 */
data class MembershipState(
    val status: MembershipStateStatus,
    val isLoggedIn: Boolean,
    val isVip: Boolean,
    val isPermanent: Boolean? = null,
    val expireAt: String? = null,
    val sourceType: String? = null,
    val rawStatus: MembershipStatusResponse? = null,
    val errorMessage: String? = null,
) {
    /**
     * 优先返回原始状态；否则在 VIP / 非会员状态下由当前字段构造，其余状态返回 null。
     */
    fun toMembershipStatusResponseOrNull(): MembershipStatusResponse? {
        // A non-null rawStatus is returned even when status is LOGGED_OUT or CHECK_FAILED, so the
        // category decides only when no stored response exists.
        return rawStatus ?: when (status) {
            MembershipStateStatus.VIP,
            MembershipStateStatus.NON_MEMBER -> MembershipStatusResponse(
                isVip = isVip,
                isPermanent = isPermanent,
                expireAt = expireAt,
                sourceType = sourceType,
            )

            MembershipStateStatus.LOGGED_OUT,
            MembershipStateStatus.CHECK_FAILED -> null
        }
    }
}
