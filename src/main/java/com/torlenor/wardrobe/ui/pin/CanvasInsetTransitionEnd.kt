/*
 * Runs when a canvas inset transition finishes and closes the canvas resize session only when the
 * target inset is zero.
 */
package com.torlenor.wardrobe.ui.pin

internal class CanvasInsetTransitionEnd(
    private val targetInsetPx: Int,
    private val activity: PinEditorActivity,
    private val onEnd: () -> Unit
) : () -> Unit {
    override fun invoke() {
        if (targetInsetPx == 0) {
            activity.binding.stickerContainer.endCanvasResizeSession()
        }
        // Called in both cases, after any session has been closed.
        onEnd()
    }
}
