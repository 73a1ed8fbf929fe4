/*
 * Gets display data for one position through ensureDisplayDataForPosition and passes it to the
 * callback, or passes null if loading fails.
 */
package com.torlenor.wardrobe.ui.itemcontainer

import com.torlenor.wardrobe.data.model.ItemDisplayData
import com.torlenor.wardrobe.utils.Logger
import java.util.concurrent.CancellationException
import kotlinx.coroutines.ensureActive
import kotlin.coroutines.coroutineContext

/**
 * 调用缓存统一入口，加载指定位置数据
 */
internal suspend fun ItemContainerViewModel.loadDisplayDataForPosition(
    position: Int,
    callback: (ItemDisplayData?) -> Unit
) {
    try {
        val displayData = ensureDisplayDataForPosition(position)
        callback(displayData)
    } catch (e: CancellationException) {
        // This rethrows if the calling coroutine itself was cancelled. Otherwise the cancellation
        // came from inside the load and is reported as null.
        coroutineContext.ensureActive()
        callback(null)
    } catch (e: Exception) {
        Logger.e("ItemContainerViewModel", "加载position=$position 的数据失败", e)
        callback(null)
    }
}
