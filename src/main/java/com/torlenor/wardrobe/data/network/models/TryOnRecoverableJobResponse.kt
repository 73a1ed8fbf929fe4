/*
 * Identifies a try-on job by its number, with its status and billing state, as read from JSON.
 */
package com.torlenor.wardrobe.data.network.models

import com.google.gson.annotations.SerializedName

data class TryOnRecoverableJobResponse(
    @SerializedName("job_no")
    val jobNo: String,
    @SerializedName("status")
    val status: String,
    @SerializedName("billing_state")
    val billingState: String,
)
