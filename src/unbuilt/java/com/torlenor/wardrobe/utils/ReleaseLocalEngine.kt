/*
 * Closes and clears both cached local engines while holding the shared mutex, then asks the
 * runtime for garbage collection.
 */
package com.torlenor.wardrobe.utils

import kotlinx.coroutines.sync.withLock

/**
 * 释放本地抠图引擎资源。
 */
suspend fun releaseLocalEngine() {
    // The lock serializes this release with any other code holding localEngineMutex.
    BackgroundRemovalUtil.localEngineMutex.withLock {
        // When both caches are already null, the block does nothing and logs nothing.
        if (BackgroundRemovalUtil.cachedSubjectSegmenter != null || BackgroundRemovalUtil.cachedRemoveBg != null) {
            BackgroundRemovalUtil.cachedSubjectSegmenter?.close()
            BackgroundRemovalUtil.cachedSubjectSegmenter = null

            BackgroundRemovalUtil.cachedRemoveBg?.close()
            BackgroundRemovalUtil.cachedRemoveBg = null
            Logger.d("BackgroundRemovalUtil", "本地抠图模型缓存已释放")
        }
    }
    // 提示系统进行垃圾回收
    System.gc()
}
