/*
 * A vertical list row that shows one size detail definition's name, with a thin divider under it.
 * The label and divider are built once in the constructor, and bind restyles them for a given
 * position and selection state, so the same view can be bound again. A selected definition's name
 * is wrapped in a format string and shown in the detail color. Tapping anywhere on the row passes
 * the bound definition to the caller.
 */
package com.torlenor.wardrobe.ui.sizedetails

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.SizeDetailDefinition
import com.torlenor.wardrobe.utils.SizeDetailsUtils
import com.torlenor.wardrobe.utils.ViewUtils

internal class DefinitionRowView(context: Context) : LinearLayout(context) {
    private val label = TextView(context)
    private val divider = SizeDetailsUiStyle.sectionDivider(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_VERTICAL
        // The row's minimum height matches the label's fixed 58dp height, and the divider adds its
        // 0.5dp below that.
        minimumHeight = dp(58)

        label.textSize = 17f
        label.gravity = Gravity.CENTER_VERTICAL
        label.setTextColor(ColorManager.getTextColor(context))
        label.setPadding(dp(16), 0, dp(16), 0)
        addView(label, LayoutParams(LayoutParams.MATCH_PARENT, dp(58)))

        // The Float overload of dp is needed here because the Int overload cannot express half a
        // dp.
        addView(divider, LayoutParams(LayoutParams.MATCH_PARENT, dp(0.5f)).apply {
            marginStart = dp(16)
        })
    }

    fun bind(
        definition: SizeDetailDefinition,
        index: Int,
        total: Int,
        selected: Boolean,
        onClick: (SizeDetailDefinition) -> Unit,
    ) {
        // The position is passed on for section styling, with no top padding and 18dp at the
        // bottom.
        SizeDetailsUiStyle.applySectionRow(this, index, total, topPadding = 0, bottomPadding = dp(18))
        label.text = if (selected) {
            context.localizedString(
                com.torlenor.wardrobe.R.string.core_remaining_already_added_format,
                SizeDetailsUtils.definitionName(context, definition),
            )
        } else {
            SizeDetailsUtils.definitionName(context, definition)
        }
        // The color is set in both branches so that a view bound again does not keep the previous
        // selection's color.
        label.setTextColor(if (selected) ColorManager.getDetailTextColor(context) else ColorManager.getTextColor(context))
        // The divider is hidden only on the last row: with total 3, indices 0 and 1 show it and
        // index 2 hides it.
        divider.isVisible = index < total - 1
        // The listener is replaced on each bind so that it captures the definition bound now.
        setOnClickListener { onClick(definition) }
    }

    private fun dp(value: Int): Int = ViewUtils.dpToPx(context, value)

    private fun dp(value: Float): Int = ViewUtils.dpToPx(context, value)
}
