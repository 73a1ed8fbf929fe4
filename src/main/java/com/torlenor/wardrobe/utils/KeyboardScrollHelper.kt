/*
 * Lifts a RecyclerView with translationY so the focused input sits above the soft keyboard with a
 * small gap. The keyboard height comes from setKeyboardHeight or onKeyboardShow, and the focused
 * view comes from handleInputFocus. A scroll runs only when both are known, after a 100 ms
 * debounce on the main dispatcher. onKeyboardHide animates back to the translation captured at
 * construction, and release snaps back without animation.
 */
package com.torlenor.wardrobe.utils

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class KeyboardScrollHelper(private val recyclerView: RecyclerView) {
    
    /**
     * Captured once at construction as the resting position that hide and release restore, so
     * translation set afterwards by other code is overwritten on restore.
     */
    private var originalTranslationY = recyclerView.translationY
    private var keyboardHeight = 0
    private var scrollJob: Job? = null
    private var lastFocusedView: View? = null
    
    companion object {
        private const val SCROLL_DURATION = 300L
        private const val MIN_SPACING_DP = 20
        private const val DEBOUNCE_DELAY = 100L
    }
    
    /**
     * Only stores the height, and no scroll is triggered here.
     */
    fun setKeyboardHeight(height: Int) {
        keyboardHeight = height
    }
    
    /**
     * If the keyboard height is still 0, the view is only remembered, and onKeyboardShow scrolls
     * to it later.
     */
    fun handleInputFocus(inputView: View) {
        lastFocusedView = inputView
        if (keyboardHeight > 0) {
            scrollToInputView(inputView)
        }
    }
    
    fun onKeyboardShow(keyboardHeight: Int) {
        this.keyboardHeight = keyboardHeight
        lastFocusedView?.let { view ->
            scrollToInputView(view)
        }
    }
    
    /**
     * Focus is cleared before the reference is dropped, so an input that kept focus does not
     * reopen the keyboard path on the next show.
     */
    fun onKeyboardHide() {
        keyboardHeight = 0
        
        lastFocusedView?.let { view ->
            if (view.hasFocus()) {
                view.clearFocus()
            }
        }
        lastFocusedView = null
        
        if (recyclerView.translationY != originalTranslationY) {
            recyclerView.animate()
                .translationY(originalTranslationY)
                .setDuration(SCROLL_DURATION)
                .start()
        }
    }
    
    private fun scrollToInputView(inputView: View) {
        // Cancelling the pending job means only the last request within DEBOUNCE_DELAY performs a
        // scroll.
        scrollJob?.cancel()
        
        scrollJob = CoroutineScope(Dispatchers.Main).launch {
            delay(DEBOUNCE_DELAY)
            
            try {
                performScroll(inputView)
            } catch (e: Exception) {
                Logger.e("KeyboardScrollHelper", "滚动出错", e)
            }
        }
    }
    
    private fun performScroll(inputView: View) {
        val scrollDistance = calculateScrollDistance(inputView)
        
        if (scrollDistance > 0) {
            // The target is relative to the current translation, matching how the distance was
            // measured.
            val targetTranslationY = recyclerView.translationY - scrollDistance
            
            recyclerView.animate()
                .translationY(targetTranslationY)
                .setDuration(SCROLL_DURATION)
                .start()
        }
    }
    
    /**
     * Positions come from getLocationOnScreen, which already includes the current translation. For
     * example, with a 2000 px screen, an 800 px keyboard and density 3, the gap is 60 px and the
     * visible bottom is 1140. An input whose bottom is at 1300 then gives 160.
     */
    private fun calculateScrollDistance(inputView: View): Int {
        // 获取输入视图的屏幕位置
        val inputViewLocation = IntArray(2)
        inputView.getLocationOnScreen(inputViewLocation)
        val inputViewBottomY = inputViewLocation[1] + inputView.height
        
        // 获取屏幕高度
        val screenHeight = recyclerView.context.resources.displayMetrics.heightPixels
        // Truncated toward zero, so 20 dp at density 2.625 gives 52 px.
        val minSpacingPx = (MIN_SPACING_DP * recyclerView.resources.displayMetrics.density).toInt()
        
        // 计算键盘顶部在屏幕坐标中的位置
        val keyboardTopY = screenHeight - keyboardHeight
        
        // 计算可视区域底部（键盘顶部减去最小间距）
        val visibleBottomY = keyboardTopY - minSpacingPx
        
        // 如果输入框底部在可视区域下方，需要滚动
        val overlap = inputViewBottomY - visibleBottomY
        
        return if (overlap > 0) overlap else 0
    }
    
    /**
     * Sets the translation directly instead of animating, so the view is restored even if no
     * further frames run.
     */
    fun release() {
        scrollJob?.cancel()
        scrollJob = null
        lastFocusedView = null
        keyboardHeight = 0
        if (recyclerView.translationY != originalTranslationY) {
            recyclerView.translationY = originalTranslationY
        }
    }
}
