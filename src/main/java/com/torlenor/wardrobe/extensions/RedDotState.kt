/*
 * Holds what a red dot changed on a view, so detach can restore the replaced foreground and remove
 * any inserted dot view.
 */
package com.torlenor.wardrobe.extensions

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout

internal class RedDotState(
    val originalForeground: Drawable?,
    val redDotDrawable: RedDotForegroundDrawable?,
    val dotView: View?
) {
    fun detach(targetView: View) {
        // The foreground is restored only while the dot drawable is still installed, so a
        // foreground set later by other code is kept.
        if (redDotDrawable != null && targetView.foreground == redDotDrawable) {
            targetView.foreground = originalForeground
        }
        dotView?.let { view ->
            (view.parent as? FrameLayout)?.removeView(view)
        }
    }
}
