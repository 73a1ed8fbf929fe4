/*
 * Callback that does nothing when a canvas frame transition ends.
 */
package com.torlenor.wardrobe.ui.pin

internal object CanvasFrameTransitionEndNoOp : () -> Unit {
    override fun invoke() = Unit
}
