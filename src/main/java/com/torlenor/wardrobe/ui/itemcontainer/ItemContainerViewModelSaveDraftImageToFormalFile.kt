/*
 * Makes a draft image permanent by decoding it and re-encoding the bitmap under a reserved name,
 * rather than copying bytes. Every failed check throws, and handling the failure is left to the
 * caller.
 */
package com.torlenor.wardrobe.ui.itemcontainer

import android.content.Context

import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.utils.ImagePathManager
import com.torlenor.wardrobe.utils.ImageStorageUtils
import com.torlenor.wardrobe.utils.ImageUtils

import java.io.File

/**
 * 解码草稿原图并以预留的正式文件名写入原图目录，
 * 写入后校验文件名一致且文件存在、可读、非空。
 */
internal suspend fun saveDraftImageToFormalFile(
    sourcePath: String,
    context: Context,
    formalFileName: String
) {
    val sourceFile = File(sourcePath)
    require(sourceFile.exists()) {
        localizedString(context, R.string.core_remaining_new_image_missing)
    }
    require(sourceFile.canRead()) {
        localizedString(context, R.string.core_remaining_new_image_unreadable)
    }
    require(sourceFile.length() > 0L) {
        localizedString(context, R.string.core_remaining_new_image_empty)
    }

    // Sampling is requested against a 2560 by 2560 limit, and a null decode result throws
    // IllegalStateException.
    val bitmap = ImageUtils.decodeSampledBitmapFromFile(
        filePath = sourceFile.absolutePath,
        maxWidth = 2560,
        maxHeight = 2560
    ) ?: error(localizedString(context, R.string.core_remaining_new_image_decode_failed))

    try {
        require(bitmap.width > 0 && bitmap.height > 0) {
            localizedString(context, R.string.core_remaining_new_image_invalid_size).toString()
        }
        val savedFileName = ImageStorageUtils.saveImageToDocumentsDirectory(
            context = context,
            bitmap = bitmap,
            fileName = formalFileName
        ) ?: error(localizedString(context, R.string.core_remaining_save_failed))
        // The saved name must equal the reservation exactly, or this throws.
        require(savedFileName == formalFileName) {
            "正式图片文件名与预留清单不一致"
        }

        // The file is checked again at its expected path in the original-images directory.
        val formalFile = File(
            ImagePathManager.getOriginalImagesDirectory(context),
            formalFileName
        )
        require(
            formalFile.exists() &&
                formalFile.isFile &&
                formalFile.canRead() &&
                formalFile.length() > 0L
        ) {
            localizedString(context, R.string.core_remaining_save_failed)
        }
    } finally {
        // Runs whether the checks pass or throw, so the decoded bitmap is released on every path
        // after decoding.
        bitmap.recycle()
    }
}
