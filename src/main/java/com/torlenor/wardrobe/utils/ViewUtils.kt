package com.torlenor.wardrobe.utils

import android.content.Context

/**
 * dpToPx rounds half up: 7 dp at density 1.5 gives 10.5 + 0.5, so 11 px.
 */
object ViewUtils {

    /**
     * Converts dp to whole pixels for the context's display density, rounding to nearest.
     */
    fun dpToPx(context: Context, dp: Float): Int =
        (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    fun dpToPx(context: Context, dp: Int): Int = dpToPx(context, dp.toFloat())
}
