/*
 * Copies a model asset on the IO dispatcher, then adopts it as personImage only if the PERSON
 * slot's imagePreparationVersions entry still equals version, so a newer request wins; outputFile
 * is deleted unless adopted, and endImagePreparation always runs.
 */
package com.torlenor.wardrobe.ui.tryon

import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.utils.Logger
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 复制并展示选中的试衣模特图。
 */
internal suspend fun TryOnActivity.preparePersonModel(
    version: Long,
    imageName: String,
    outputFile: File
) {
    // 输出文件被采用为模特图后不再删除
    var committed = false
    try {
        val prepared = withContext(Dispatchers.IO) {
            copyModelFile(imageName, outputFile)
        }
        // 期间已有更新的准备请求时丢弃本次结果
        if (imagePreparationVersions[TryOnActivity.Slot.PERSON] != version) {
            return
        }
        replacePreparedImage(personImage, prepared)
        personImage = prepared
        // From here on the finally block keeps outputFile.
        committed = true
        selectedPersonImageName = imageName
        showSelectedImage(personImage, binding.ivModel, binding.modelPlaceholder)
    } catch (error: CancellationException) {
        // Rethrown so cancellation is not logged or shown as an invalid image.
        throw error
    } catch (error: Exception) {
        Logger.e("TryOnActivity", "准备模特图片失败", error)
        showError(getString(R.string.try_on_image_invalid))
    } finally {
        if (!committed) {
            outputFile.delete()
        }
        // Runs on every exit, including the stale-version return.
        endImagePreparation()
    }
}
