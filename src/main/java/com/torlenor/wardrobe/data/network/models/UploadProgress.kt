package com.torlenor.wardrobe.data.network.models

/**
 * 上传进度数据
 */
data class UploadProgress(
    val bytesUploaded: Long,
    val totalBytes: Long,
    val percentage: Int = ((bytesUploaded * 100) / totalBytes).toInt()
)
