/*
 * A tappable single-line row for an action, made of a fixed 54dp label above a hairline divider.
 * bind sets the title, colors the label with the danger color for destructive actions and the
 * accent color otherwise, hides the divider on the last row, and routes taps on the whole row to
 * the callback.
 */
package com.torlenor.wardrobe.ui.sizedetails

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.ViewUtils

internal class SizeDetailActionRowView(context: Context) : LinearLayout(context) {
    private val label = TextView(context)
    private val divider = SizeDetailsUiStyle.sectionDivider(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_VERTICAL
        minimumHeight = ViewUtils.dpToPx(context, 54f)

        label.textSize = 16f
        // Turning off font padding removes the extra space above and below the glyphs, so the text
        // centers inside the fixed 54dp height.
        label.includeFontPadding = false
        label.gravity = Gravity.CENTER_VERTICAL
        label.setPadding(
            ViewUtils.dpToPx(context, 16f),
            0,
            ViewUtils.dpToPx(context, 16f),
            0
        )
        addView(label, LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(context, 54f)))

        addView(divider, LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(context, 0.5f)).apply {
            marginStart = ViewUtils.dpToPx(context, 16f)
        })
    }

    fun bind(index: Int, total: Int, title: String, destructive: Boolean, onClick: () -> Unit) {
        // bottomPadding is not passed here, so applySectionRow's default value is used.
        SizeDetailsUiStyle.applySectionRow(
            target = this,
            index = index,
            total = total,
            topPadding = ViewUtils.dpToPx(context, 24f)
        )
        label.text = title
        label.setTextColor(
            if (destructive) SizeDetailsUiStyle.dangerColor()
            else ColorManager.getAccentTextColor(context)
        )
        // With total 2, as the editor adapter passes it, the add row at index 0 shows the divider
        // and the clear row at index 1 hides it.
        divider.isVisible = index < total - 1
        setOnClickListener { onClick() }
    }
}
