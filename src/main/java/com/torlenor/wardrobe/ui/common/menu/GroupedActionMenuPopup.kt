/*
 * Supplies the content of the grouped action menu. It puts each section's rows into one container
 * in order, with an inset divider between sections but none inside a section. Each row shows a
 * check mark tinted in the accent colour when its item is checked. Clicking a row dismisses the
 * popup and then runs that item's action.
 */
package com.torlenor.wardrobe.ui.common.menu

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lxj.xpopup.core.AttachPopupView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.extensions.dp2px
import com.torlenor.wardrobe.extensions.getColorCompat
import com.torlenor.wardrobe.utils.ColorManager

class GroupedActionMenuPopup(
    context: Context,
    private val sections: List<GroupedActionMenuSection>,
    private val widthDp: Int = DEFAULT_WIDTH_DP
) : AttachPopupView(context) {

    companion object {
        const val DEFAULT_WIDTH_DP = 196
        private const val GROUP_DIVIDER_INSET_DP = 12
    }

    override fun getImplLayoutId(): Int = R.layout.popup_grouped_action_menu

    override fun initPopupContent() {
        super.initPopupContent()
        val container = findViewById<LinearLayout>(R.id.action_container)
        // Clears earlier rows so a second initialization does not duplicate them.
        container.removeAllViews()

        sections.forEachIndexed { sectionIndex, section ->
            section.items.forEach { item ->
                val itemView = createItemView(container, item)
                container.addView(itemView)
            }
            // Adds no divider after the last section. For example, sections of sizes 2 and 1 give
            // row, row, divider, row.
            if (sectionIndex != sections.lastIndex) {
                container.addView(createGroupDividerView())
            }
        }
    }

    /**
     * Converts widthDp to pixels, 196dp by default.
     */
    override fun getPopupWidth(): Int = context.dp2px(widthDp)

    /**
     * The row is inflated with container as the parent for layout params but is not attached yet;
     * the caller adds it.
     */
    private fun createItemView(container: LinearLayout, item: GroupedActionMenuItem): View {
        val itemView = LayoutInflater.from(context).inflate(
            R.layout.item_grouped_action_menu,
            container,
            false
        )

        val title = itemView.findViewById<TextView>(R.id.tv_action_title)
        title.text = item.title
        title.setTextColor(title.context.getColorCompat(item.textColorRes))

        val checkIcon = itemView.findViewById<ImageView>(R.id.iv_action_check)
        // INVISIBLE rather than GONE keeps the icon's space, so checked and unchecked titles stay
        // aligned.
        checkIcon.visibility = if (item.isChecked) View.VISIBLE else View.INVISIBLE
        checkIcon.imageTintList = ColorStateList.valueOf(
            ColorManager.getAccentTextColor(checkIcon.context)
        )

        // Dismiss is called before the action, matching the flat menu.
        itemView.setOnClickListener {
            dismiss()
            item.onClick()
        }

        return itemView
    }

    /**
     * The divider is half a dp tall and inset 12dp on each side, so it is shorter than the full
     * row width.
     */
    private fun createGroupDividerView(): View {
        val divider = View(context)
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            divider.context.dp2px(0.5f)
        ).apply {
            leftMargin = divider.context.dp2px(GROUP_DIVIDER_INSET_DP)
            rightMargin = divider.context.dp2px(GROUP_DIVIDER_INSET_DP)
        }
        divider.layoutParams = params
        divider.setBackgroundColor(divider.context.getColorCompat(R.color.divider_color))
        return divider
    }
}
