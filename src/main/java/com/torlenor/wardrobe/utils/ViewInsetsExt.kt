/*
 * Keeps targetView's bottom margin equal to its original margin plus the navigation bar's bottom
 * inset, with the receiver view supplying the insets. The original margin is read once, so
 * repeated updates replace rather than stack: with a 16px margin and a 48px bar, the margin stays
 * 64px however many times insets arrive.
 */
package com.torlenor.wardrobe.utils

import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/**
 * 统一给底部工具栏加上系统手势区（底部导航区）高度。
 * 核心原则：基线 margin 只读取一次，后续只用基线加法，不叠加。
 */
fun View.applyBottomToolbarMargin(targetView: View) {
    val initialBottomMargin = (targetView.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
    fun updateBottomMargin(systemBarsBottom: Int) {
        val lp = targetView.layoutParams as ViewGroup.MarginLayoutParams
        lp.bottomMargin = initialBottomMargin + systemBarsBottom
        targetView.layoutParams = lp
    }
    // 初次布局后尽快应用一次底部系统栏高度
    post { updateBottomMargin(WindowInsetsUtils.getNavigationBarHeight(this)) }
    // 监听后续 inset 变化（手势/三键切换、样式变化、切页等）
    ViewCompat.setOnApplyWindowInsetsListener(this) { _, insets ->
        val bars = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
        updateBottomMargin(bars.bottom)
        insets
    }
    // 触发一次分发，加快首次生效
    ViewCompat.requestApplyInsets(this)
}
