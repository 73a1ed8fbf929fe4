/*
 * Adds system bar insets to a view's padding while keeping the padding it had when the function
 * was called.
 */
package com.torlenor.wardrobe.ui.statistics

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding

fun View.applyStatisticsWindowInsets() {
    // The starting padding is captured once, so repeated inset dispatches do not pile up; for
    // example, a left padding of 16 with a 24 left inset gives 40 every time.
    val initialRootLeft = paddingLeft
    val initialRootTop = paddingTop
    val initialRootRight = paddingRight
    val initialRootBottom = paddingBottom
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
        val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        val navigationBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
        view.updatePadding(
            left = initialRootLeft + systemBars.left,
            top = initialRootTop,
            right = initialRootRight + systemBars.right,
            bottom = initialRootBottom + navigationBars.bottom
        )
        // The insets are returned unconsumed, so child views still receive them.
        insets
    }
    // Asks for a fresh dispatch, so the listener runs even if insets were already delivered.
    ViewCompat.requestApplyInsets(this)
}
