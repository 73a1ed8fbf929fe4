/*
 * Wraps the payment endpoints of the "normal" ApiService, covering WeChat membership orders and
 * cloud-coin orders. Each method builds a request body where one is needed and passes the API call
 * to ApiCallExecutor.execute, so callers get a NetworkResult rather than a raw response. The class
 * keeps no state of its own, so the single injected instance can be shared. Create methods return
 * an order response, and the get and query methods look an order up by its order number.
 */
package com.torlenor.wardrobe.data.repository.payment

import com.torlenor.wardrobe.data.network.ApiCallExecutor
import com.torlenor.wardrobe.data.network.ApiService
import com.torlenor.wardrobe.data.network.NetworkResult
import com.torlenor.wardrobe.data.network.models.CloudCoinPaymentOrderResponse
import com.torlenor.wardrobe.data.network.models.CloudCoinProductResponse
import com.torlenor.wardrobe.data.network.models.CreateWechatCloudCoinOrderRequest
import com.torlenor.wardrobe.data.network.models.CreateWechatOrderRequest
import com.torlenor.wardrobe.data.network.models.PaymentOrderResponse
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton

@Singleton
class PaymentRepository @Inject constructor(
    @Named("normal") private val apiService: ApiService,
    private val apiCallExecutor: ApiCallExecutor
) {
    suspend fun getCloudCoinProducts(): NetworkResult<List<CloudCoinProductResponse>> =
        apiCallExecutor.execute { apiService.getCloudCoinProducts() }

    /**
     * redeemCode defaults to null, so the request carries no redeem code unless the caller passes
     * one.
     */
    suspend fun createWechatOrder(
            planCode: String,
            redeemCode: String? = null
    ): NetworkResult<PaymentOrderResponse> =
            apiCallExecutor.execute {
                apiService.createWechatOrder(
                        CreateWechatOrderRequest(planCode = planCode, redeemCode = redeemCode)
                )
            }

    /**
     * getPaymentOrder and queryWechatOrder both take an order number and return
     * PaymentOrderResponse; they differ only in which ApiService call they make.
     */
    suspend fun getPaymentOrder(orderNo: String): NetworkResult<PaymentOrderResponse> =
            apiCallExecutor.execute { apiService.getPaymentOrder(orderNo) }

    suspend fun queryWechatOrder(orderNo: String): NetworkResult<PaymentOrderResponse> =
            apiCallExecutor.execute { apiService.queryWechatOrder(orderNo) }

    /**
     * Cloud-coin orders name a productId instead of a planCode and have no redeem code.
     */
    suspend fun createWechatCloudCoinOrder(
        productId: String
    ): NetworkResult<CloudCoinPaymentOrderResponse> =
        apiCallExecutor.execute {
            apiService.createWechatCloudCoinOrder(
                CreateWechatCloudCoinOrderRequest(productId = productId)
            )
        }

    /**
     * Mirrors the membership get and query pair for cloud-coin orders, returning
     * CloudCoinPaymentOrderResponse.
     */
    suspend fun getCloudCoinPaymentOrder(
        orderNo: String
    ): NetworkResult<CloudCoinPaymentOrderResponse> =
        apiCallExecutor.execute { apiService.getCloudCoinPaymentOrder(orderNo) }

    suspend fun queryWechatCloudCoinOrder(
        orderNo: String
    ): NetworkResult<CloudCoinPaymentOrderResponse> =
        apiCallExecutor.execute { apiService.queryWechatCloudCoinOrder(orderNo) }
}
