/*
 * Holds an immutable snapshot of the member screen, from which the selection and busy state are
 * derived.
 */
package com.torlenor.wardrobe.ui.member

data class MemberUiState(
    val memberStatusText: String = "",
    val plans: List<MemberPlanUiModel> = emptyList(),
    val selectedPlanCode: String? = null,
    val isPageRefreshing: Boolean = false,
    val isSubmitting: Boolean = false,
    val isRedeemingCode: Boolean = false,
    val isVerifyingOrder: Boolean = false,
    val pendingOrderNo: String? = null,
    val isPermanentMember: Boolean = false
) {
    /**
     * Looked up by code, so this is null when nothing is selected or no plan matches.
     */
    val selectedPlan: MemberPlanUiModel?
        get() = plans.firstOrNull { it.code == selectedPlanCode }

    val isBusy: Boolean
        get() = isPageRefreshing || isSubmitting || isRedeemingCode || isVerifyingOrder

    /**
     * An out-of-range index yields null rather than throwing.
     */
    fun planAt(index: Int): MemberPlanUiModel? = plans.getOrNull(index)
}
