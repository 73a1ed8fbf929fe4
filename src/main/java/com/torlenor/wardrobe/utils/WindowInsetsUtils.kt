/*
 * Helpers that turn window insets into view padding and bar heights for edge-to-edge layouts.
 * applyWindowInsets installs a listener that rewrites a view's padding on each inset dispatch. The
 * height getters read the view's current root insets and fall back to platform dimension resources
 * when none are available. setupEdgeToEdgeForActivity and isGestureNavigation are built on these.
 */
package com.torlenor.wardrobe.utils

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Edge-to-Edge 窗口适配工具类
 * 用于正确处理状态栏和导航栏的 insets
 */
object WindowInsetsUtils {

    /**
     * 应用窗口 insets 到视图的 padding
     * @param view 要应用 insets 的根视图
     * @param applyTopPadding 是否应用顶部 padding（状态栏），默认 true
     * @param applyBottomPadding 是否应用底部 padding（导航栏），默认 false
     * @param callback 可选的 insets 变化回调，用于手动处理
     */
    fun applyWindowInsets(
        view: View,
        applyTopPadding: Boolean = true,
        applyBottomPadding: Boolean = false,
        callback: ((WindowInsetsCompat) -> Unit)? = null
    ) {
        // Setting this listener replaces any earlier one on the view, and the padding is set
        // absolutely, so layout-defined padding is overwritten. Left and right always follow the
        // system bars, while top and bottom become 0 when their flag is off.
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            // 获取系统窗口 insets（包括状态栏和导航栏）
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val statusBars = insets.getInsets(WindowInsetsCompat.Type.statusBars())
            val navigationBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars())

            // 应用 padding
            v.setPadding(
                systemBars.left,
                if (applyTopPadding) statusBars.top else 0,
                systemBars.right,
                if (applyBottomPadding) navigationBars.bottom else 0
            )

            // 执行回调
            callback?.invoke(insets)

            // The insets are returned unconsumed, so they keep propagating to child views.
            insets
        }
    }

    /**
     * 获取状态栏高度
     */
    fun getStatusBarHeight(view: View): Int {
        val insets = ViewCompat.getRootWindowInsets(view)
        // Root insets are null before the view is attached, which is when the resource fallback is
        // used.
        return insets?.getInsets(WindowInsetsCompat.Type.statusBars())?.top
            ?: getStatusBarHeightLegacy(view.context)
    }

    /**
     * 获取导航栏高度
     */
    fun getNavigationBarHeight(view: View): Int {
        val insets = ViewCompat.getRootWindowInsets(view)
        return insets?.getInsets(WindowInsetsCompat.Type.navigationBars())?.bottom
            ?: getNavigationBarHeightLegacy(view.context)
    }

    /**
     * 获取状态栏高度（传统方式兜底）
     */
    fun getStatusBarHeightLegacy(context: Context): Int {
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        // getIdentifier returns 0 when the resource is absent, and the fallback is then 24dp, e.g.
        // 72px at density 3.0.
        return if (resourceId > 0) {
            context.resources.getDimensionPixelSize(resourceId)
        } else {
            (24 * context.resources.displayMetrics.density).toInt()
        }
    }

    /**
     * 获取导航栏高度（传统方式兜底）
     */
    fun getNavigationBarHeightLegacy(context: Context): Int {
        val resourceId = context.resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            context.resources.getDimensionPixelSize(resourceId)
        } else {
            // Unlike the status bar, no default height is assumed, so a missing resource yields 0.
            0
        }
    }

    /**
     * 在 Activity 中使用，自动为 contentView 应用 insets
     */
    fun setupEdgeToEdgeForActivity(activity: Activity) {
        val contentView = activity.findViewById<View>(android.R.id.content)!!
        // With both flags false, only the left and right system bar insets become padding.
        applyWindowInsets(contentView, applyTopPadding = false, applyBottomPadding = false)
    }

    /**
     * 判断是否为手势导航
     */
    fun isGestureNavigation(view: View): Boolean {
        val insets = ViewCompat.getRootWindowInsets(view)
        // A view without root insets gets 0 here and is therefore reported as gesture navigation.
        val navigationBarHeight = insets?.getInsets(WindowInsetsCompat.Type.navigationBars())?.bottom ?: 0
        // 如果导航栏高度小于 40dp，通常是手势导航
        return navigationBarHeight < (40 * view.context.resources.displayMetrics.density).toInt()
    }
}
