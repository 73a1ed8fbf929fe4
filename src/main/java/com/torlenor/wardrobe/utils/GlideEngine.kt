/*
 * The private constructor means instances come only from createGlideEngine, for handing to
 * PictureSelector.
 */
package com.torlenor.wardrobe.utils

import com.luck.picture.lib.engine.ImageEngine

/**
 * Image engine handed to PictureSelector.
 */
class GlideEngine private constructor() : ImageEngine {
    companion object {
        fun createGlideEngine(): GlideEngine = GlideEngine()
    }
}
