/*
 * Builds a settings row at least 60dp tall. It has a single-line title that fills the free width,
 * an optional detail text and arrow, and a thin inset divider below. The view tree is built once
 * in the constructor. bind fills it from a SizeDetailConfigRow and its position, hiding blank
 * detail text, the arrow when showsChevron is false, and the divider on the last row. Section
 * styling for the position is delegated to SizeDetailsUiStyle.applySectionRow.
 */
package com.torlenor.wardrobe.ui.sizedetailconfig

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.ui.sizedetails.SizeDetailsUiStyle
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.ViewUtils

class SizeDetailConfigRowView(
    context: Context
) : LinearLayout(context) {

    private val contentView = LinearLayout(context)
    private val titleView = TextView(context)
    private val detailView = TextView(context)
    private val arrowView = ImageView(context)
    private val dividerView = SizeDetailsUiStyle.sectionDivider(context)

    init {
        orientation = VERTICAL

        contentView.orientation = HORIZONTAL
        contentView.gravity = Gravity.CENTER_VERTICAL
        // The minimum height matches the fixed 60dp height given to this container when it is
        // added below.
        contentView.minimumHeight = dp(60)
        contentView.setPadding(dp(16), 0, dp(12), 0)

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        titleView.includeFontPadding = false
        titleView.maxLines = 1
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.setTextColor(ColorManager.getTextColor(context))

        detailView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        detailView.includeFontPadding = false
        detailView.maxLines = 1
        detailView.ellipsize = TextUtils.TruncateAt.END
        detailView.setTextColor(ColorManager.getDetailTextColor(context))

        arrowView.setImageResource(R.drawable.ic_right_arrow)
        arrowView.setColorFilter(ColorManager.getDetailTextColor(context))

        // Zero width with weight 1 lets the title take only the space left after the detail and
        // arrow, so long titles are cut off with an ellipsis instead of pushing them out.
        contentView.addView(
            titleView,
            LayoutParams(
                0,
                LayoutParams.WRAP_CONTENT,
                1f
            )
        )
        contentView.addView(
            detailView,
            LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                marginStart = dp(12)
                marginEnd = dp(6)
            }
        )
        contentView.addView(
            arrowView,
            LayoutParams(
                dp(16),
                dp(16)
            )
        )

        addView(
            contentView,
            LayoutParams(
                LayoutParams.MATCH_PARENT,
                dp(60)
            )
        )
        // The divider is 0.5dp high through the Float overload of dp, and its 16dp start inset
        // lines up with the content's start padding.
        addView(
            dividerView,
            LayoutParams(
                LayoutParams.MATCH_PARENT,
                dp(0.5f)
            ).apply {
                marginStart = dp(16)
            }
        )
    }

    fun bind(
        row: SizeDetailConfigRow,
        position: Int,
        totalCount: Int
    ) {
        SizeDetailsUiStyle.applySectionRow(
            target = this,
            index = position,
            total = totalCount,
            topPadding = 0
        )
        titleView.text = row.title
        detailView.text = row.detail
        // Uses isBlank, so whitespace-only detail is hidden as well as empty detail.
        detailView.visibility = if (row.detail.isBlank()) GONE else VISIBLE
        arrowView.visibility = if (row.showsChevron) VISIBLE else GONE
        // With totalCount 3, positions 0 and 1 show a divider and position 2 hides it.
        dividerView.visibility = if (position < totalCount - 1) VISIBLE else GONE
    }

    private fun dp(value: Int): Int = ViewUtils.dpToPx(context, value)

    /**
     * Float variant for sub-dp sizes such as the 0.5dp divider.
     */
    private fun dp(value: Float): Int = ViewUtils.dpToPx(context, value)
}
