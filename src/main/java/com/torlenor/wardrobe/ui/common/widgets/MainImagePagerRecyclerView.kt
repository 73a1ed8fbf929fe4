/*
 * A horizontal RecyclerView pager whose user scrolling can be turned off. When scrolling is off,
 * both intercept and touch handling return false without calling super. The list then neither
 * scrolls nor takes touches away from its item views, which handle them instead.
 */
package com.torlenor.wardrobe.ui.common.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/** 主图横向翻页列表；取色时可关闭用户滑动，触摸仍交给图片处理。 */
class MainImagePagerRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private var userScrollEnabled = true

    fun setUserScrollEnabled(enabled: Boolean) {
        userScrollEnabled = enabled
        // This halts any fling or smooth scroll that is already under way.
        if (!enabled) stopScroll()
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean = userScrollEnabled && super.onInterceptTouchEvent(e)

    override fun onTouchEvent(e: MotionEvent): Boolean = userScrollEnabled && super.onTouchEvent(e)
}
