/*
 * Wraps the temporary file path in a File and returns the network repository's background-removal
 * result unchanged.
 */
package com.torlenor.wardrobe.utils

import android.graphics.Bitmap
import com.torlenor.wardrobe.data.network.NetworkResult
import com.torlenor.wardrobe.data.repository.NetworkRepository
import java.io.File

/**
 * 通过网络请求去除背景
 */
internal suspend fun removeBackgroundViaNetwork(
    networkRepo: NetworkRepository,
    tempFilePath: String
): NetworkResult<Bitmap> {
    return networkRepo.removeBackground(File(tempFilePath))
}
