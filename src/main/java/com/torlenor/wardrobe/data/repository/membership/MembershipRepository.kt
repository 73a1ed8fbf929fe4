/*
 * Wraps three membership endpoints of the "normal"-qualified ApiService, running each call through
 * ApiCallExecutor.execute so callers get a NetworkResult rather than a raw response. The methods
 * share no state and can be called in any order; the singleton only holds the injected service and
 * executor.
 */
package com.torlenor.wardrobe.data.repository.membership

import com.torlenor.wardrobe.data.network.ApiCallExecutor
import com.torlenor.wardrobe.data.network.ApiService
import com.torlenor.wardrobe.data.network.NetworkResult
import com.torlenor.wardrobe.data.network.models.MembershipPlanResponse
import com.torlenor.wardrobe.data.network.models.MembershipStatusResponse
import com.torlenor.wardrobe.data.network.models.RedeemMembershipCodeRequest
import com.torlenor.wardrobe.data.network.models.RedeemMembershipCodeResponse

import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton

/**
 * 会员套餐、会员状态与兑换码相关接口仓库（统一通过 ApiCallExecutor）。
 */
@Singleton
class MembershipRepository @Inject constructor(
    @Named("normal") private val apiService: ApiService,
    private val apiCallExecutor: ApiCallExecutor
) {

    suspend fun getMembershipPlans(): NetworkResult<List<MembershipPlanResponse>> {
        return apiCallExecutor.execute { apiService.getMembershipPlans() }
    }

    suspend fun getMembershipStatus(): NetworkResult<MembershipStatusResponse> {
        return apiCallExecutor.execute { apiService.getMembershipStatus() }
    }

    /**
     * The code string is passed unchanged into a RedeemMembershipCodeRequest, with no trimming or
     * empty check before the call.
     */
    suspend fun redeemMembershipCode(code: String): NetworkResult<RedeemMembershipCodeResponse> {
        return apiCallExecutor.execute {
            apiService.redeemMembershipCode(RedeemMembershipCodeRequest(code = code))
        }
    }
}
