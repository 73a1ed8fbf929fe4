/*
 * Callback that does nothing when a canvas frame transition starts.
 */
package com.torlenor.wardrobe.ui.pin

internal object CanvasFrameTransitionStartNoOp : () -> Unit {
    override fun invoke() = Unit
}
