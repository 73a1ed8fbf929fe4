/*
 * Reports the soft keyboard height in pixels for an activity by measuring how much an invisible
 * helper window shrinks. start posts to the anchor so the popup is shown only once the anchor has
 * a window token. A global layout listener on the popup root then recomputes the height after each
 * layout and calls the callback only when the value differs from the last one reported. stop
 * removes the listener, dismisses the popup and resets the remembered height, so a later start
 * reports again from scratch; release does the same as stop.
 */
package com.torlenor.wardrobe.ui.pin

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.PopupWindow
import kotlin.math.max

internal class KeyboardHeightProvider(
    private val activity: Activity,
    private val onKeyboardHeightChanged: (Int) -> Unit
) {

    private val popupRoot = FrameLayout(activity)

    // 1px 宽、全高的不可见弹窗，随键盘调整大小，用于测量可见区域
    private val popupWindow = PopupWindow(
        popupRoot,
        1,
        WindowManager.LayoutParams.MATCH_PARENT,
        false
    )

    private val visibleFrame = Rect()
    /**
     * -1 never equals a computed height, which is never negative, so the first measurement after
     * construction or stop is always delivered.
     */
    private var lastKeyboardHeight = -1
    private var anchorView: View? = null

    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        dispatchKeyboardHeightIfChanged()
    }

    init {
        popupRoot.setBackgroundColor(Color.TRANSPARENT)
        // The popup must accept the input method and resize for it; otherwise its visible frame
        // would not move when the keyboard opens.
        popupWindow.inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
        popupWindow.softInputMode =
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        popupWindow.isTouchable = false
        popupWindow.isOutsideTouchable = false
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun start(anchor: View) {
        anchorView = anchor
        // A second start while the popup is showing only refreshes the value, though it still
        // replaces anchorView.
        if (popupWindow.isShowing) {
            dispatchKeyboardHeightIfChanged()
            return
        }
        anchor.post {
            // Rechecked inside the post because the activity may have finished, or an earlier
            // queued post may already have shown the popup.
            if (activity.isFinishing || activity.isDestroyed || popupWindow.isShowing) {
                return@post
            }
            if (anchor.windowToken == null) return@post
            try {
                popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0)
                popupRoot.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
                dispatchKeyboardHeightIfChanged()
            } catch (_: WindowManager.BadTokenException) {
                removeLayoutListener()
            }
        }
    }

    fun stop() {
        removeLayoutListener()
        lastKeyboardHeight = -1
        anchorView = null
        if (popupWindow.isShowing) {
            popupWindow.dismiss()
        }
    }

    fun release() {
        stop()
    }

    /**
     * 强制回调当前键盘高度，即使与上次相同。
     */
    fun pollKeyboardHeight() {
        if (!popupWindow.isShowing) return
        dispatchKeyboardHeight(force = true)
    }

    private fun dispatchKeyboardHeightIfChanged() {
        dispatchKeyboardHeight(force = false)
    }

    private fun dispatchKeyboardHeight(force: Boolean) {
        val keyboardHeight = resolveKeyboardHeight()
        if (force || keyboardHeight != lastKeyboardHeight) {
            lastKeyboardHeight = keyboardHeight
            onKeyboardHeightChanged(keyboardHeight)
        }
    }

    private fun resolveKeyboardHeight(): Int {
        popupRoot.getWindowVisibleDisplayFrame(visibleFrame)
        val windowHeight = resolveStableWindowHeight()
        if (windowHeight <= 0 || visibleFrame.bottom <= 0) {
            return 0
        }
        // For a window height of 2400 and a visible bottom of 1500, the keyboard height is 900.
        return (windowHeight - visibleFrame.bottom).coerceAtLeast(0)
    }

    private fun resolveStableWindowHeight(): Int {
        // Taking the largest positive candidate keeps the reference height from shrinking with the
        // resized window; the result is 0 when no candidate is known.
        return listOf(
            anchorView?.rootView?.height,
            activity.window.decorView.rootView.height,
            resolveDisplayHeight()
        ).filterNotNull().filter { it > 0 }.maxOrNull() ?: 0
    }

    private fun resolveDisplayHeight(): Int {
        val windowManager = activity.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
            ?: return activity.resources.displayMetrics.heightPixels
        val point = Point()
        @Suppress("DEPRECATION")
        windowManager.defaultDisplay.getSize(point)
        return max(point.y, activity.resources.displayMetrics.heightPixels)
    }

    private fun removeLayoutListener() {
        if (popupRoot.viewTreeObserver.isAlive) {
            popupRoot.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        }
    }
}
