/*
 * Runs BackgroundRemovalUtil's ML Kit module preparation and records the outcome in its shared
 * state: READY on success, IDLE on cancellation, and FAILED on an Exception or out of memory.
 */
package com.torlenor.wardrobe.utils

import android.content.Context
import java.util.concurrent.CancellationException

suspend fun runMlKitModulePreparation(appContext: Context) {
    try {
        BackgroundRemovalUtil.prepareMlKitModule(appContext)
        BackgroundRemovalUtil._mlKitModuleState.value =
            BackgroundRemovalUtil.MlKitModuleState.READY
        Logger.d("BackgroundRemovalUtil", "ML Kit 抠图组件已就绪")
    } catch (e: CancellationException) {
        BackgroundRemovalUtil.isMlKitModulePreparationRunning.set(false)
        BackgroundRemovalUtil._mlKitModuleState.value = BackgroundRemovalUtil.MlKitModuleState.IDLE
        throw e
    } catch (e: Exception) {
        BackgroundRemovalUtil.isMlKitModulePreparationRunning.set(false)
        BackgroundRemovalUtil._mlKitModuleState.value =
            BackgroundRemovalUtil.MlKitModuleState.FAILED
        Logger.e("BackgroundRemovalUtil", "ML Kit 抠图组件准备失败", e)
    } catch (e: OutOfMemoryError) {
        BackgroundRemovalUtil.isMlKitModulePreparationRunning.set(false)
        BackgroundRemovalUtil._mlKitModuleState.value =
            BackgroundRemovalUtil.MlKitModuleState.FAILED
        Logger.e("BackgroundRemovalUtil", "ML Kit 抠图组件准备时内存不足", e)
    } finally {
        // Clears the running flag on every outcome, including success and any uncaught throwable.
        BackgroundRemovalUtil.isMlKitModulePreparationRunning.set(false)
    }
}
