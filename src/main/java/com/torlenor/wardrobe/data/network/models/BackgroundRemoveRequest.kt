package com.torlenor.wardrobe.data.network.models

import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * 背景移除请求参数
 */
data class BackgroundRemoveRequest(
    val file: MultipartBody.Part,
    val options: Map<String, RequestBody>? = null
)
