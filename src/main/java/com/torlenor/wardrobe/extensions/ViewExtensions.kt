/*
 * Provides visibility, enabled-state, theme-color and click helpers for views, plus a notification
 * red dot. setRedDotVisible keeps a RedDotState under a view tag. A FrameLayout gets a child oval
 * view pinned to its top end. Any other view gets its foreground replaced by a
 * RedDotForegroundDrawable that wraps the previous foreground. Later calls update whichever form
 * is still attached, and hiding calls detach to undo it and clears the tag.
 */
package com.torlenor.wardrobe.extensions

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.utils.ColorManager

/**
 * 显示View
 */
fun View.visible() {
    this.visibility = View.VISIBLE
}

/**
 * 隐藏View
 */
fun View.invisible() {
    this.visibility = View.INVISIBLE
}

/**
 * 移除View（GONE）
 */
fun View.gone() {
    this.visibility = View.GONE
}

/**
 * 切换View的显示状态
 */
fun View.toggleVisibility() {
    // Anything not VISIBLE, including INVISIBLE, becomes VISIBLE; VISIBLE becomes GONE rather than
    // INVISIBLE.
    this.visibility = if (visibility == View.VISIBLE) View.GONE else View.VISIBLE
}

/**
 * 根据条件显示或隐藏View
 */
fun View.visibleIf(condition: Boolean) {
    this.visibility = if (condition) View.VISIBLE else View.GONE
}

/**
 * 根据条件显示或不可见View
 */
fun View.invisibleIf(condition: Boolean) {
    // The sense is inverted: true hides the view while keeping its layout space, and false shows
    // it.
    this.visibility = if (condition) View.INVISIBLE else View.VISIBLE
}

/**
 * 根据条件移除View
 */
fun View.goneIf(condition: Boolean) {
    this.visibility = if (condition) View.GONE else View.VISIBLE
}

/**
 * 检查View是否可见
 */
fun View.isVisible(): Boolean {
    return visibility == View.VISIBLE
}

/**
 * 检查View是否不可见
 */
fun View.isInvisible(): Boolean {
    return visibility == View.INVISIBLE
}

/**
 * 检查View是否被移除
 */
fun View.isGone(): Boolean {
    return visibility == View.GONE
}

/**
 * 为View设置点击事件（防抖动）
 */
fun View.setOnSingleClickListener(interval: Long = 500L, onClick: (View) -> Unit) {
    // Each call captures its own lastClickTime in the listener. With 500 ms, clicks at t, t+300
    // and t+600 run onClick at t and t+600 only.
    var lastClickTime = 0L
    setOnClickListener { view ->
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastClickTime > interval) {
            lastClickTime = currentTime
            onClick(view)
        }
    }
}

/**
 * 启用View
 */
fun View.enable() {
    isEnabled = true
}

/**
 * 禁用View
 */
fun View.disable() {
    isEnabled = false
}

/**
 * 根据条件启用或禁用View
 */
fun View.enableIf(condition: Boolean) {
    isEnabled = condition
}

/**
 * 设置View的背景色为主题背景色
 */
fun View.setThemeBackground() {
    setBackgroundColor(ColorManager.getBgColor(context))
}

/**
 * 设置TextView的文本颜色为主题文本颜色
 */
fun TextView.setThemeTextColor() {
    setTextColor(ColorManager.getTextColor(context))
}

/**
 * 设置TextView的文本颜色为主题详情文本颜色
 */
fun TextView.setDetailTextColor() {
    setTextColor(ColorManager.getDetailTextColor(context))
}

/**
 * 批量设置View的点击事件
 */
fun setOnClickListener(vararg views: View, onClick: (View) -> Unit) {
    views.forEach { view ->
        view.setOnClickListener { onClick(it) }
    }
}

/**
 * 批量设置View的单击事件
 */
fun setOnSingleClickListener(vararg views: View, interval: Long = 500L, onClick: (View) -> Unit) {
    // All views share one onClick, but each gets its own throttle window because the helper is
    // called once per view.
    views.forEach { view ->
        view.setOnSingleClickListener(interval, onClick)
    }
}

/**
 * 显示或隐藏View右上角的通知红点
 */
fun View.setRedDotVisible(
    visible: Boolean,
    sizeDp: Int = 8,
    topOffsetDp: Int = 3,
    endOffsetDp: Int = 3
) {
    // A missing tag or one holding another type casts to null, so hiding then only clears the tag.
    val state = getTag(R.id.tag_notification_red_dot_state) as? RedDotState
    if (!visible) {
        state?.detach(this)
        setTag(R.id.tag_notification_red_dot_state, null)
        return
    }

    // The size is clamped to at least 1 dp before conversion, while the offsets are converted as
    // given.
    val sizePx = context.dp2px(sizeDp.coerceAtLeast(1))
    val topOffsetPx = context.dp2px(topOffsetDp)
    val endOffsetPx = context.dp2px(endOffsetDp)

    if (this is FrameLayout) {
        val existingDotView = state?.dotView
        // The identity check on parent confirms the earlier dot is still a child of this layout.
        // It is then refreshed in place, so color and size changes apply without adding a second
        // view.
        if (existingDotView != null && existingDotView.parent === this) {
            existingDotView.background = createRedDotBackground(this)
            existingDotView.layoutParams = createRedDotLayoutParams(sizePx, topOffsetPx, endOffsetPx)
            existingDotView.visibility = View.VISIBLE
            return
        }

        // Any stale state, such as a wrapped foreground from an earlier call, is undone before a
        // new dot view is added.
        state?.detach(this)
        val dotView = View(context).apply {
            isClickable = false
            isFocusable = false
            // The dot is decoration only and takes no clicks, focus or accessibility announcement.
            importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            background = createRedDotBackground(this)
        }
        addView(dotView, createRedDotLayoutParams(sizePx, topOffsetPx, endOffsetPx))
        setTag(
            R.id.tag_notification_red_dot_state,
            RedDotState(
                originalForeground = null,
                redDotDrawable = null,
                dotView = dotView
            )
        )
        return
    }

    // Layout direction is read on every call and passed to the drawable along with the pixel
    // sizes.
    val isRtl = ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL
    val existingDrawable = state?.redDotDrawable
    // The drawable is reused only if the foreground is still the exact one installed earlier; if
    // other code replaced it, a new wrapper is built.
    if (existingDrawable != null && foreground === existingDrawable) {
        existingDrawable.update(
            color = ColorManager.getNotificationDotColor(context),
            sizePx = sizePx,
            topOffsetPx = topOffsetPx,
            endOffsetPx = endOffsetPx,
            isRtl = isRtl
        )
        invalidate()
        return
    }

    state?.detach(this)
    // The current foreground is both wrapped and saved in the state, so detach can put it back.
    val original = foreground
    val redDot = RedDotForegroundDrawable(
        wrapped = original,
        color = ColorManager.getNotificationDotColor(context),
        sizePx = sizePx,
        topOffsetPx = topOffsetPx,
        endOffsetPx = endOffsetPx,
        isRtl = isRtl
    )
    setTag(
        R.id.tag_notification_red_dot_state,
        RedDotState(
            originalForeground = original,
            redDotDrawable = redDot,
            dotView = null
        )
    )
    foreground = redDot
    invalidate()
}

private fun createRedDotBackground(view: View): Drawable {
    return GradientDrawable().apply {
        shape = GradientDrawable.OVAL
        setColor(ColorManager.getNotificationDotColor(view.context))
    }
}

private fun createRedDotLayoutParams(
    sizePx: Int,
    topOffsetPx: Int,
    endOffsetPx: Int
): FrameLayout.LayoutParams {
    // END with marginEnd lets the dot follow layout direction, and sizePx sets both width and
    // height.
    return FrameLayout.LayoutParams(sizePx, sizePx, Gravity.END or Gravity.TOP).apply {
        topMargin = topOffsetPx
        marginEnd = endOffsetPx
    }
}
