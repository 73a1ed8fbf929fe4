/*
 * Describes one try-on job as the server returns it: its number and status, model and mode,
 * billing details, result image link and its expiry, free-trial count, coin balance, error fields
 * and timestamps.
 */
package com.torlenor.wardrobe.data.network.models

import com.google.gson.annotations.SerializedName

data class TryOnJobResponse(
    @SerializedName("job_no")
    val jobNo: String,
    @SerializedName("status")
    val status: String,
    @SerializedName("model_name")
    val modelName: String,
    @SerializedName("try_on_mode")
    val tryOnMode: String,
    @SerializedName("billing_mode")
    val billingMode: String,
    @SerializedName("billing_state")
    val billingState: String,
    @SerializedName("price_coins")
    val priceCoins: Int,
    @SerializedName("billing_version")
    val billingVersion: String,
    @SerializedName("result_image_url")
    val resultImageUrl: String? = null,
    @SerializedName("result_url_expires_at")
    val resultUrlExpiresAt: String? = null,
    @SerializedName("free_trial_remaining")
    val freeTrialRemaining: Int,
    @SerializedName("coins")
    val coins: CloudCoinBalanceResponse,
    @SerializedName("error_code")
    val errorCode: String? = null,
    @SerializedName("error_message")
    val errorMessage: String? = null,
    @SerializedName("created_at")
    val createdAt: String? = null,
    @SerializedName("completed_at")
    val completedAt: String? = null,
)
