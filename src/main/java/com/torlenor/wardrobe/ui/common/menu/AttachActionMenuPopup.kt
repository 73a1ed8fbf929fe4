/*
 * Supplies the content of the flat action menu. It inflates one row per item into the layout's
 * container, puts thin dividers between rows, and sets its width from a dp value. Clicking a row
 * dismisses the popup and then runs that item's action.
 */
package com.torlenor.wardrobe.ui.common.menu

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.lxj.xpopup.core.AttachPopupView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.extensions.dp2px
import com.torlenor.wardrobe.extensions.getColorCompat

class AttachActionMenuPopup(
    context: Context,
    private val items: List<AttachActionMenuItem>,
    private val widthDp: Int = DEFAULT_WIDTH_DP
) : AttachPopupView(context) {

    companion object {
        const val DEFAULT_WIDTH_DP = 124
    }

    override fun getImplLayoutId(): Int = R.layout.popup_attach_action_menu

    override fun initPopupContent() {
        super.initPopupContent()
        val container = findViewById<LinearLayout>(R.id.action_container)
        // Clears earlier rows so a second initialization does not duplicate items.
        container.removeAllViews()

        items.forEachIndexed { index, item ->
            val itemView = LayoutInflater.from(context).inflate(
                R.layout.item_attach_action_menu,
                container,
                false
            )

            val title = itemView.findViewById<TextView>(R.id.tv_action_title)
            title.text = item.title
            title.setTextColor(title.context.getColorCompat(item.textColorRes))

            // Dismiss is called before the action, so the popup is already closing when the action
            // runs.
            itemView.setOnClickListener {
                dismiss()
                item.onClick()
            }

            container.addView(itemView)
            // Dividers go only between rows. For example, three items give item, divider, item,
            // divider, item.
            if (index != items.lastIndex) {
                container.addView(createDividerView())
            }
        }
    }

    /**
     * Converts widthDp to pixels, 124dp by default.
     */
    override fun getPopupWidth(): Int = context.dp2px(widthDp)

    private fun createDividerView(): View {
        val divider = View(context)
        // The divider spans the full width and is half a dp tall, converted to pixels.
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            divider.context.dp2px(0.5f)
        )
        divider.layoutParams = params
        divider.setBackgroundColor(divider.context.getColorCompat(R.color.divider_color))
        return divider
    }
}
