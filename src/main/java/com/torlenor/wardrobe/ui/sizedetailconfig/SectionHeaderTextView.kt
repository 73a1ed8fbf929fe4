/*
 * A TextView preset as a section header: 14sp text without font padding, detail text color, and
 * 32dp start padding.
 */
package com.torlenor.wardrobe.ui.sizedetailconfig

import android.content.Context
import android.widget.TextView
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.ViewUtils

/**
 * 统一创建分组标题 TextView
 */
class SectionHeaderTextView(context: Context) : TextView(context) {

    init {
        setTextSize(14f)
        includeFontPadding = false
        setTextColor(ColorManager.getDetailTextColor(context))
        setPadding(dp(32), dp(8), dp(16), dp(8))
    }

    /**
     * Converts dp to pixels for this view's context.
     */
    private fun dp(value: Int): Int = ViewUtils.dpToPx(context, value)
}
