/*
 * Flow collector that writes each emitted bitmap into a shared reference, so the latest emission
 * wins.
 */
package com.torlenor.wardrobe.utils

import android.graphics.Bitmap
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

/**
 * RemoveBg 结果收集器
 */
internal class RemoveBgResultCollector(
    private val removeBgResult: Ref.ObjectRef<Bitmap?>
) : FlowCollector<Bitmap> {
    override suspend fun emit(value: Bitmap) {
        removeBgResult.element = value
    }
}
