/*
 * Declares the backend's HTTP API for Retrofit: each suspend method maps one relative path under
 * api/ to a request, covering auth, account and devices, cloud backup and cloud coins, membership,
 * payments, try-on jobs, an AI key lookup and background removal. Every method returns
 * retrofit2.Response, so HTTP error codes come back as values and callers must check isSuccessful
 * and the body themselves. Several flows need calls in order: a code is sent before a confirm, an
 * order is created before it is read or queried, and an upload session is created before it is
 * completed or cancelled. AuthInterceptor adds headers to these calls.
 */
package com.torlenor.wardrobe.data.network

import com.torlenor.wardrobe.data.network.models.ActionResponse
import com.torlenor.wardrobe.data.network.models.AiApiKeyResponse
import com.torlenor.wardrobe.data.network.models.BackgroundRemoveResponse
import com.torlenor.wardrobe.data.network.models.BaseResponse
import com.torlenor.wardrobe.data.network.models.BatchBackgroundRemoveResponse
import com.torlenor.wardrobe.data.network.models.ChangePasswordRequest
import com.torlenor.wardrobe.data.network.models.ChangePasswordResponse
import com.torlenor.wardrobe.data.network.models.CloudBackupDownloadUrlResponse
import com.torlenor.wardrobe.data.network.models.CloudBackupRenewalResponse
import com.torlenor.wardrobe.data.network.models.CloudBackupRestoreEstimateResponse
import com.torlenor.wardrobe.data.network.models.CloudBackupStatusResponse
import com.torlenor.wardrobe.data.network.models.CloudBackupUploadCompleteResponse
import com.torlenor.wardrobe.data.network.models.CloudBackupUploadEstimateResponse
import com.torlenor.wardrobe.data.network.models.CloudBackupUploadSessionResponse
import com.torlenor.wardrobe.data.network.models.CloudCoinBalanceResponse
import com.torlenor.wardrobe.data.network.models.CloudCoinLedgerPageResponse
import com.torlenor.wardrobe.data.network.models.CloudCoinPaymentOrderResponse
import com.torlenor.wardrobe.data.network.models.CloudCoinProductResponse
import com.torlenor.wardrobe.data.network.models.CompleteCloudBackupUploadSessionRequest
import com.torlenor.wardrobe.data.network.models.CreateCloudBackupDownloadUrlRequest
import com.torlenor.wardrobe.data.network.models.CreateCloudBackupUploadSessionRequest
import com.torlenor.wardrobe.data.network.models.CreateWechatCloudCoinOrderRequest
import com.torlenor.wardrobe.data.network.models.CreateWechatOrderRequest
import com.torlenor.wardrobe.data.network.models.DeleteAccountRequest
import com.torlenor.wardrobe.data.network.models.DeleteAccountResponse
import com.torlenor.wardrobe.data.network.models.DeviceResetConfirmRequest
import com.torlenor.wardrobe.data.network.models.DeviceResetSendCodeRequest
import com.torlenor.wardrobe.data.network.models.EmailChangeConfirmRequest
import com.torlenor.wardrobe.data.network.models.EmailChangeNewCodeRequest
import com.torlenor.wardrobe.data.network.models.EmailChangeResponse
import com.torlenor.wardrobe.data.network.models.EstimateCloudBackupRenewalRequest
import com.torlenor.wardrobe.data.network.models.EstimateCloudBackupUploadRequest
import com.torlenor.wardrobe.data.network.models.LoginRequest
import com.torlenor.wardrobe.data.network.models.LoginResponse
import com.torlenor.wardrobe.data.network.models.MembershipPlanResponse
import com.torlenor.wardrobe.data.network.models.MembershipStatusResponse
import com.torlenor.wardrobe.data.network.models.PaymentOrderResponse
import com.torlenor.wardrobe.data.network.models.RedeemMembershipCodeRequest
import com.torlenor.wardrobe.data.network.models.RedeemMembershipCodeResponse
import com.torlenor.wardrobe.data.network.models.RefreshTokenRequest
import com.torlenor.wardrobe.data.network.models.RefreshTokenResponse
import com.torlenor.wardrobe.data.network.models.RegisterRequest
import com.torlenor.wardrobe.data.network.models.RegisterResponse
import com.torlenor.wardrobe.data.network.models.RegistrationRewardEligibilityRequest
import com.torlenor.wardrobe.data.network.models.RegistrationRewardEligibilityResponse
import com.torlenor.wardrobe.data.network.models.RenewCloudBackupRequest
import com.torlenor.wardrobe.data.network.models.ResetPasswordRequest
import com.torlenor.wardrobe.data.network.models.SendEmailCodeRequest
import com.torlenor.wardrobe.data.network.models.SendEmailCodeResponse
import com.torlenor.wardrobe.data.network.models.TryOnJobResponse
import com.torlenor.wardrobe.data.network.models.TryOnStatusResponse
import com.torlenor.wardrobe.data.network.models.UserDeviceInfo
import com.torlenor.wardrobe.data.network.models.UserInfo
import com.torlenor.wardrobe.data.network.models.UserUpdateRequest

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Relative paths resolve against the Retrofit base URL, while AuthEndpointRules and
 * AuthInterceptor compare encodedPath against /api/..., so their matching works only when the base
 * URL puts these paths at the root.
 */
interface ApiService {

    // ================================ 用户认证接口 ================================

    @POST("api/auth/login")
    suspend fun login(@Body request: LoginRequest): Response<LoginResponse>

    @POST("api/auth/register")
    suspend fun register(@Body request: RegisterRequest): Response<RegisterResponse>

    @POST("api/auth/email/send-code")
    suspend fun sendEmailCode(@Body request: SendEmailCodeRequest): Response<SendEmailCodeResponse>

    /**
     * Starts a device reset by sending a code, which confirmDeviceReset then answers; both paths
     * are excluded from the bearer token, so they work while signed out.
     */
    @POST("api/auth/device-reset/send-code")
    suspend fun sendDeviceResetCode(@Body request: DeviceResetSendCodeRequest): Response<SendEmailCodeResponse>

    @POST("api/auth/device-reset/confirm")
    suspend fun confirmDeviceReset(@Body request: DeviceResetConfirmRequest): Response<ActionResponse>

    @POST("api/auth/reset-password")
    suspend fun resetPassword(@Body request: ResetPasswordRequest): Response<ActionResponse>

    @POST("api/auth/change-password")
    suspend fun changePassword(@Body request: ChangePasswordRequest): Response<ChangePasswordResponse>

    /**
     * AuthEndpointRules excludes this path from token attachment and shouldAttemptRefresh returns
     * false for it, so the refresh token travels only in the request body.
     */
    @POST("api/auth/refresh")
    suspend fun refreshToken(@Body request: RefreshTokenRequest): Response<RefreshTokenResponse>

    /**
     * Has no body; the session is named only by the bearer header that AuthInterceptor attaches,
     * because this path is not excluded.
     */
    @POST("api/auth/logout")
    suspend fun logout(): Response<BaseResponse<Any>>

    /**
     * Sits under api/auth but is not in the exclusion list, so a stored access token is attached.
     */
    @POST("api/auth/registration-reward/eligibility")
    suspend fun getRegistrationRewardEligibility(@Body request: RegistrationRewardEligibilityRequest): Response<RegistrationRewardEligibilityResponse>

    // ================================ 用户管理接口 ================================

    @GET("api/users/me")
    suspend fun getCurrentUser(): Response<UserInfo>

    @POST("api/users/profile")
    suspend fun updateUserProfile(@Body request: UserUpdateRequest): Response<UserInfo>

    @GET("api/users/devices")
    suspend fun getCurrentDevices(): Response<List<UserDeviceInfo>>

    /**
     * deviceId fills the path segment; for example, 42 gives api/users/devices/42/unbind.
     */
    @POST("api/users/devices/{deviceId}/unbind")
    suspend fun unbindDevice(
        @Path("deviceId") deviceId: Long
    ): Response<ActionResponse>

    /**
     * Email change runs in three steps: a code to the current address, a code to the new address
     * given in the request, then confirmEmailChange.
     */
    @POST("api/users/email-change/send-current-code")
    suspend fun sendCurrentEmailChangeCode(): Response<SendEmailCodeResponse>

    @POST("api/users/email-change/send-new-code")
    suspend fun sendNewEmailChangeCode(@Body request: EmailChangeNewCodeRequest): Response<SendEmailCodeResponse>

    @POST("api/users/email-change/confirm")
    suspend fun confirmEmailChange(@Body request: EmailChangeConfirmRequest): Response<EmailChangeResponse>

    /**
     * Account deletion sends a code first, then deleteAccount submits the request.
     */
    @POST("api/users/delete-request/send-code")
    suspend fun sendDeleteAccountCode(): Response<SendEmailCodeResponse>

    @POST("api/users/delete-request")
    suspend fun deleteAccount(@Body request: DeleteAccountRequest): Response<DeleteAccountResponse>

    @GET("api/cloud-backup/status")
    suspend fun getCloudBackupStatus(): Response<CloudBackupStatusResponse>

    @GET("api/cloud-backup/cloud-coins")
    suspend fun getCloudCoinBalance(): Response<CloudCoinBalanceResponse>

    /**
     * Cursor paging: limit caps the page size, and cursor is a non-null String, so Retrofit always
     * sends it as a query parameter.
     */
    @GET("api/cloud-backup/coin-ledger")
    suspend fun getCloudCoinLedger(
        @Query("limit") limit: Int,
        @Query("cursor") cursor: String
    ): Response<CloudCoinLedgerPageResponse>

    @GET("api/try-on/status")
    suspend fun getTryOnStatus(): Response<TryOnStatusResponse>

    @GET("api/membership/status")
    suspend fun getMembershipStatus(): Response<MembershipStatusResponse>

    @GET("api/membership/plans")
    suspend fun getMembershipPlans(): Response<List<MembershipPlanResponse>>

    @POST("api/membership/redeem-code/submit")
    suspend fun redeemMembershipCode(@Body request: RedeemMembershipCodeRequest): Response<RedeemMembershipCodeResponse>

    @GET("api/payments/cloud-coins/products")
    suspend fun getCloudCoinProducts(): Response<List<CloudCoinProductResponse>>

    /**
     * Cloud coin purchase: create an order, then read it by orderNo with the GET or POST to its
     * query path; all three return CloudCoinPaymentOrderResponse.
     */
    @POST("api/payments/wechat/cloud-coins/create-order")
    suspend fun createWechatCloudCoinOrder(@Body request: CreateWechatCloudCoinOrderRequest): Response<CloudCoinPaymentOrderResponse>

    @GET("api/payments/cloud-coins/orders/{orderNo}")
    suspend fun getCloudCoinPaymentOrder(@Path("orderNo") orderNo: String): Response<CloudCoinPaymentOrderResponse>

    @POST("api/payments/wechat/cloud-coins/orders/{orderNo}/query")
    suspend fun queryWechatCloudCoinOrder(@Path("orderNo") orderNo: String): Response<CloudCoinPaymentOrderResponse>

    @Multipart
    @POST("api/try-on/jobs")
    suspend fun createTryOnJob(
        @Part("request_no") requestNo: RequestBody,
        @Part("model_name") modelName: RequestBody,
        @Part("try_on_mode") tryOnMode: RequestBody,
        @Part("billing_version") billingVersion: RequestBody,
        @Part("max_cloud_coins") maxCloudCoins: RequestBody,
        @Part personImage: MultipartBody.Part,
        @Part topImage: MultipartBody.Part?,
        @Part bottomImage: MultipartBody.Part?,
        @Part dressImage: MultipartBody.Part?
    ): Response<TryOnJobResponse>

    /**
     * Finds a job by the requestNo the client sent at creation, so a caller can locate a job
     * without knowing its jobNo.
     */
    @GET("api/try-on/jobs/by-request/{requestNo}")
    suspend fun getTryOnJobByRequestNo(@Path("requestNo") requestNo: String): Response<TryOnJobResponse>

    /**
     * Reads a job by the server's jobNo; cancelTryOnJob returns the job in the same shape.
     */
    @GET("api/try-on/jobs/{jobNo}")
    suspend fun getTryOnJob(@Path("jobNo") jobNo: String): Response<TryOnJobResponse>

    @POST("api/try-on/jobs/{jobNo}/cancel")
    suspend fun cancelTryOnJob(@Path("jobNo") jobNo: String): Response<TryOnJobResponse>

    /**
     * Membership payment follows the same create, read and query order as cloud coins, but uses
     * its own paths and PaymentOrderResponse.
     */
    @POST("api/payments/wechat/create-order")
    suspend fun createWechatOrder(@Body request: CreateWechatOrderRequest): Response<PaymentOrderResponse>

    @GET("api/payments/orders/{orderNo}")
    suspend fun getPaymentOrder(@Path("orderNo") orderNo: String): Response<PaymentOrderResponse>

    @POST("api/payments/wechat/orders/{orderNo}/query")
    suspend fun queryWechatOrder(@Path("orderNo") orderNo: String): Response<PaymentOrderResponse>

    /**
     * The estimate calls only price an action; upload and renewal send a request body, while
     * restore sends none.
     */
    @POST("api/cloud-backup/estimate-upload")
    suspend fun estimateCloudBackupUpload(@Body body: EstimateCloudBackupUploadRequest): Response<CloudBackupUploadEstimateResponse>

    @POST("api/cloud-backup/estimate-restore")
    suspend fun estimateCloudBackupRestore(): Response<CloudBackupRestoreEstimateResponse>

    /**
     * Renewal reuses the upload estimate response type.
     */
    @POST("api/cloud-backup/estimate-renewal")
    suspend fun estimateCloudBackupRenewal(@Body body: EstimateCloudBackupRenewalRequest): Response<CloudBackupUploadEstimateResponse>

    /**
     * Upload session lifecycle: creating a session returns a sessionNo, which must then be passed
     * to either complete or cancel.
     */
    @POST("api/cloud-backup/upload-sessions")
    suspend fun createCloudBackupUploadSession(
        @Body body: CreateCloudBackupUploadSessionRequest
    ): Response<CloudBackupUploadSessionResponse>

    @POST("api/cloud-backup/upload-sessions/{sessionNo}/complete")
    suspend fun completeCloudBackupUploadSession(
        @Path("sessionNo") sessionNo: String,
        @Body body: CompleteCloudBackupUploadSessionRequest
    ): Response<CloudBackupUploadCompleteResponse>

    @POST("api/cloud-backup/upload-sessions/{sessionNo}/cancel")
    suspend fun cancelCloudBackupUploadSession(
        @Path("sessionNo") sessionNo: String
    ): Response<ActionResponse>

    @POST("api/cloud-backup/renew")
    suspend fun renewCloudBackup(@Body body: RenewCloudBackupRequest): Response<CloudBackupRenewalResponse>

    /**
     * Returns a URL for a backup; the file itself is not downloaded through this interface.
     */
    @POST("api/cloud-backup/download-url")
    suspend fun createCloudBackupDownloadUrl(
        @Body body: CreateCloudBackupDownloadUrlRequest
    ): Response<CloudBackupDownloadUrlResponse>

    @GET("api/ai/apikey")
    suspend fun getAiApiKey(@Query("provider") provider: String): Response<AiApiKeyResponse>

    // ================================ 图片处理接口 ================================

    @Multipart
    @POST("api/image/rembg")
    suspend fun removeBackground(
        @Part file: MultipartBody.Part
    ): Response<BackgroundRemoveResponse>

    /**
     * Each part in the list needs its own form name. AuthInterceptor adds the client API headers
     * to this path and to removeBackground.
     */
    @Multipart
    @POST("api/image/batch-rembg")
    suspend fun batchRemoveBackground(
        @Part files: List<MultipartBody.Part>
    ): Response<BatchBackgroundRemoveResponse>

}
