/*
 * Suspend-based, closable contract that turns an image plus user strokes into an AlphaMask.
 */
package com.torlenor.cutout.core

import android.graphics.Bitmap

interface InteractiveCutoutEngine : AutoCloseable {
    suspend fun setImage(bitmap: Bitmap)
    suspend fun segment(strokes: List<CutoutStroke>): AlphaMask
    override fun close()
}
