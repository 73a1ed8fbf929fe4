/*
 * A section header label whose text size, color and padding are fixed in the constructor. Callers
 * supply the text.
 */
package com.torlenor.wardrobe.ui.sizedetails

import android.content.Context
import android.widget.TextView
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.ViewUtils

internal class HeaderTextView(context: Context) : TextView(context) {
    init {
        textSize = 14f
        setTextColor(ColorManager.getDetailTextColor(context))
        setPadding(dp(32), dp(20), dp(16), dp(8))
    }

    private fun dp(value: Int): Int = ViewUtils.dpToPx(context, value)
}
