/*
 * Gson request body holding only a month count under the months key.
 */
package com.torlenor.wardrobe.data.network.models

import com.google.gson.annotations.SerializedName

data class EstimateCloudBackupRenewalRequest(
    @SerializedName("months")
    val months: Int
)
