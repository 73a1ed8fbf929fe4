/*
 * Checks on each layout pass whether the activity reports the canvas ready for restore, then runs
 * the callback in the activity's lifecycle scope.
 */
package com.torlenor.wardrobe.ui.pin

import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

internal class WaitForContainerReadyLayoutListener(
    private val activity: PinEditorActivity,
    private val canvasContainer: FrameLayout,
    private val callback: suspend () -> Unit
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        if (!activity.isCanvasReadyForRestore()) return
        // Detached before launching, so later layout passes cannot start the callback again.
        canvasContainer.viewTreeObserver.removeOnGlobalLayoutListener(this)
        activity.lifecycleScope.launch {
            callback()
        }
    }
}
