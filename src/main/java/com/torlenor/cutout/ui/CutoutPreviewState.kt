/*
 * Holds the preview background mode, starting at CHECKERBOARD; select, next, reset and
 * onCutoutStateChanged each update it and return the resulting mode for the caller to apply.
 */
package com.torlenor.cutout.ui

class CutoutPreviewState {
    var mode: CutoutCanvasView.PreviewMode = CutoutCanvasView.PreviewMode.CHECKERBOARD
        private set

    fun reset(): CutoutCanvasView.PreviewMode {
        mode = CutoutCanvasView.PreviewMode.CHECKERBOARD
        return mode
    }

    fun select(selectedMode: CutoutCanvasView.PreviewMode): CutoutCanvasView.PreviewMode {
        // Throws IllegalArgumentException for any mode not in userModes, and mode stays unchanged.
        require(selectedMode in userModes) {
            "Preview mode is not user selectable: $selectedMode"
        }
        mode = selectedMode
        return mode
    }

    fun next(): CutoutCanvasView.PreviewMode {
        val index = userModes.indexOf(mode).coerceAtLeast(0)
        // Cycles through userModes in order and wraps around: from BLACK at index 2, (2 + 1) % 3 =
        // 0 gives CHECKERBOARD.
        mode = userModes[(index + 1) % userModes.size]
        return mode
    }

    fun onCutoutStateChanged(hasCutoutResult: Boolean): CutoutCanvasView.PreviewMode {
        if (!hasCutoutResult) {
            mode = CutoutCanvasView.PreviewMode.CHECKERBOARD
        }
        return mode
    }

    companion object {
        val userModes = listOf(
            CutoutCanvasView.PreviewMode.CHECKERBOARD,
            CutoutCanvasView.PreviewMode.WHITE,
            CutoutCanvasView.PreviewMode.BLACK
        )
    }
}
