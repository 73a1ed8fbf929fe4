/*
 * Reply carrying an API key, null when the reply has none.
 */
package com.torlenor.wardrobe.data.network.models

import com.google.gson.annotations.SerializedName

data class AiApiKeyResponse(
    @SerializedName("api_key") val apiKey: String? = null
)
