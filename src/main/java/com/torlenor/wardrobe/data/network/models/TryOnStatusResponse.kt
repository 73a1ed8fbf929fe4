/*
 * Gson model of the try-on feature's status: whether it is enabled, the billing version, and the
 * default and available models. It also holds the free-trial, next-billing and coin-balance
 * details. The recoverable job is null unless the server sends one.
 */
package com.torlenor.wardrobe.data.network.models

import com.google.gson.annotations.SerializedName

data class TryOnStatusResponse(
    @SerializedName("enabled") val enabled: Boolean,
    @SerializedName("billing_version") val billingVersion: String,
    @SerializedName("default_model") val defaultModel: String,
    @SerializedName("models") val models: List<TryOnModelResponse>,
    @SerializedName("free_trial") val freeTrial: TryOnFreeTrialResponse,
    @SerializedName("next_billing") val nextBilling: TryOnNextBillingResponse,
    @SerializedName("coins") val coins: CloudCoinBalanceResponse,
    @SerializedName("recoverable_job") val recoverableJob: TryOnRecoverableJobResponse? = null,
)
