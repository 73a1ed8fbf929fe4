/*
 * A horizontal row that fills the list when there is nothing to show. A message label takes the
 * spare width and an add action sits at the end. bind picks the message based on whether there is
 * search text, and shows the action only when there is.
 */
package com.torlenor.wardrobe.ui.sizedetails

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.ViewUtils

internal class EmptyRowView(context: Context) : LinearLayout(context) {
    private val label = TextView(context)
    private val action = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setBackgroundColor(ColorManager.getWhiteBgColor(context))
        setPadding(dp(16), 0, dp(16), 0)
        minimumHeight = dp(58)

        label.textSize = 15f
        label.setTextColor(ColorManager.getDetailTextColor(context))
        action.text = context.localizedString(com.torlenor.wardrobe.R.string.core_remaining_add_and_include)
        action.textSize = 16f
        action.setTextColor(ColorManager.getAccentTextColor(context))

        // A zero width with weight 1 makes the label take all leftover width, which pushes the
        // action to the right edge.
        addView(label, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(action, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun bind(searchText: String, onAddClick: () -> Unit) {
        // The row is styled as the only row of a one-row section, index 0 of total 1.
        SizeDetailsUiStyle.applySectionRow(this, 0, 1, topPadding = dp(12), bottomPadding = dp(18))
        // isNotBlank treats whitespace-only text such as "  " as no search, so that case gets the
        // generic message.
        label.text = if (searchText.isNotBlank()) {
            context.localizedString(
                com.torlenor.wardrobe.R.string.core_remaining_no_search_result,
                searchText,
            )
        } else {
            context.localizedString(com.torlenor.wardrobe.R.string.core_remaining_no_size_items_to_add)
        }
        // Without search text, the action is hidden, but its listener below is still set.
        action.isVisible = searchText.isNotBlank()
        // The click is attached to the action text only, not to the whole row.
        action.setOnClickListener { onAddClick() }
    }

    private fun dp(value: Int): Int = ViewUtils.dpToPx(context, value)
}
