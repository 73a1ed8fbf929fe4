/*
 * Detects the soft keyboard by comparing the root content view's height with the window's visible
 * display frame on every global layout pass. It reports a show, carrying the height, to one
 * listener when the keyboard appears or its height changes, and reports a hide once when the
 * keyboard goes away. Instances come only from the Activity or Fragment factories, which use
 * android.R.id.content. startListening must be called before any callbacks arrive, and
 * stopListening or release removes the layout listener.
 */
package com.torlenor.wardrobe.utils

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import androidx.fragment.app.Fragment

@Suppress("unused")
class KeyboardVisibilityHelper private constructor(
    private val rootView: View
) {
    
    interface OnKeyboardVisibilityListener {
        fun onKeyboardShow(keyboardHeight: Int)
        fun onKeyboardHide()
    }
    
    private var listener: OnKeyboardVisibilityListener? = null
    private var isKeyboardVisible = false
    private var lastKeyboardHeight = 0
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    
    companion object {
        /**
         * In pixels, and a difference at or below this is treated as no keyboard.
         */
        private const val KEYBOARD_HEIGHT_THRESHOLD = 150
        
        fun create(activity: Activity): KeyboardVisibilityHelper {
            val rootView = activity.findViewById<View>(android.R.id.content)!!
            return KeyboardVisibilityHelper(rootView)
        }
        
        fun create(fragment: Fragment): KeyboardVisibilityHelper {
            // requireActivity throws if the fragment is not attached.
            val rootView = fragment.requireActivity().findViewById<View>(android.R.id.content)!!
            return KeyboardVisibilityHelper(rootView)
        }
    }
    
    fun setOnKeyboardVisibilityListener(listener: OnKeyboardVisibilityListener?) {
        this.listener = listener
    }
    
    fun startListening() {
        // Guards against registering a second layout listener, which would fire duplicate
        // callbacks.
        if (layoutListener != null) return
        
        layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            val visibleRect = Rect()
            rootView.getWindowVisibleDisplayFrame(visibleRect)
            
            // For example, a root of 2200 px with a visible frame from 0 to 1400 gives 800, which
            // is above the threshold, so the keyboard counts as shown.
            val keyboardHeight = rootView.height - (visibleRect.bottom - visibleRect.top)
            
            when {
                keyboardHeight > KEYBOARD_HEIGHT_THRESHOLD -> {
                    // A new show is also sent when only the height changes while the keyboard
                    // stays visible.
                    if (!isKeyboardVisible || keyboardHeight != lastKeyboardHeight) {
                        isKeyboardVisible = true
                        lastKeyboardHeight = keyboardHeight
                        listener?.onKeyboardShow(keyboardHeight)
                    }
                }
                // Reached only when the height is at or below the threshold, and it fires a single
                // hide per visible period.
                isKeyboardVisible -> {
                    isKeyboardVisible = false
                    lastKeyboardHeight = 0
                    listener?.onKeyboardHide()
                }
            }
        }
        
        rootView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }
    
    fun stopListening() {
        layoutListener?.let { listener ->
            if (rootView.viewTreeObserver.isAlive) {
                rootView.viewTreeObserver.removeOnGlobalLayoutListener(listener)
            }
            // Cleared even when the observer was dead, so a later startListening can register
            // again.
            layoutListener = null
        }
    }
    
    fun isKeyboardVisible(): Boolean = isKeyboardVisible
    
    /**
     * Returns 0 while the keyboard is hidden.
     */
    fun getKeyboardHeight(): Int = lastKeyboardHeight
    
    fun release() {
        stopListening()
        listener = null
    }
}
