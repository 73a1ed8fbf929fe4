/*
 * Builds a settings row in code: a vertical layout holding a 60dp horizontal strip and a thin
 * divider indented 16dp. The strip holds a title and subtitle column, a switch and a delete icon.
 * bind first resets every part to its default state (hidden switch and delete icon, no listeners,
 * 60dp height, no subtitle). It then shows only what the row's SizeDetailEditRow kind needs, so a
 * reused view never keeps another row's controls or callbacks.
 */
package com.torlenor.wardrobe.ui.sizedetailconfig

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.ui.sizedetails.SizeDetailsUiStyle
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.SizeDetailDefinition
import com.torlenor.wardrobe.utils.SizeDetailsUtils
import com.torlenor.wardrobe.utils.ViewUtils

internal class SizeDetailEditCardRowView(context: Context) : LinearLayout(context) {
    private val contentView = LinearLayout(context)
    private val textContainer = LinearLayout(context)
    private val titleView = TextView(context)
    private val subtitleView = TextView(context)
    private val switchView = SwitchCompat(context)
    private val deleteView = ImageView(context)
    /**
     * The divider sits below the content and is shown only between rows of the same section.
     */
    private val dividerView = SizeDetailsUiStyle.sectionDivider(context)

    init {
        orientation = VERTICAL
        contentView.orientation = HORIZONTAL
        contentView.gravity = Gravity.CENTER_VERTICAL
        // Both the minimum height and the fixed 60dp height set below are restored in bind,
        // because PreservedConfig rows raise them.
        contentView.minimumHeight = dp(60)
        contentView.setPadding(dp(16), 0, dp(16), 0)

        textContainer.orientation = VERTICAL
        textContainer.gravity = Gravity.CENTER_VERTICAL
        titleView.textSize = 17f
        titleView.includeFontPadding = false
        titleView.maxLines = 1
        titleView.ellipsize = TextUtils.TruncateAt.END
        subtitleView.textSize = 13f
        subtitleView.includeFontPadding = false
        subtitleView.maxLines = 1
        subtitleView.ellipsize = TextUtils.TruncateAt.END
        subtitleView.setTextColor(ColorManager.getDetailTextColor(context))

        switchView.showText = false
        switchView.thumbTintList = switchThumbTint()
        switchView.trackTintList = switchTrackTint()

        deleteView.setImageResource(R.drawable.ic_trashbin)
        deleteView.imageTintList = ColorStateList.valueOf(SizeDetailsUiStyle.dangerColor())
        deleteView.scaleType = ImageView.ScaleType.CENTER_INSIDE
        deleteView.contentDescription = context.getString(R.string.ui_delete)
        deleteView.setPadding(dp(6), dp(6), dp(6), dp(6))

        textContainer.addView(titleView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        textContainer.addView(
            subtitleView,
            LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                topMargin = dp(4)
            }
        )
        // Zero width with weight 1 lets the text column take whatever space the switch and icon
        // leave, so long titles are cut with an ellipsis instead of pushing the controls out.
        contentView.addView(textContainer, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        contentView.addView(
            switchView,
            LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                marginStart = dp(16)
            }
        )
        contentView.addView(
            deleteView,
            LayoutParams(dp(30), dp(30)).apply {
                marginStart = dp(16)
            }
        )
        addView(contentView, LayoutParams(LayoutParams.MATCH_PARENT, dp(60)))
        addView(
            dividerView,
            LayoutParams(LayoutParams.MATCH_PARENT, dp(.5f)).apply {
                marginStart = dp(16)
            }
        )
    }

    fun bind(
        displayRow: SizeDetailEditDisplayRow,
        title: String,
        definitions: Map<String, SizeDetailDefinition>,
        isEditMode: Boolean,
        onSwitchChanged: (Boolean) -> Unit,
        onDeleteClick: (String) -> Unit
    ) {
        // The display row supplies this row's place in its section and its top and bottom spacing,
        // which are passed to the shared section styling.
        SizeDetailsUiStyle.applySectionRow(
            target = this,
            index = displayRow.sectionIndex,
            total = displayRow.sectionTotal,
            topPadding = displayRow.topMargin,
            bottomPadding = displayRow.bottomMargin
        )
        titleView.text = title
        subtitleView.visibility = GONE
        // Without this reset, a view reused after a 64dp PreservedConfig row would keep the taller
        // height.
        contentView.minimumHeight = dp(60)
        contentView.layoutParams.height = dp(60)
        // Reassign so the changed height is applied
        contentView.layoutParams = contentView.layoutParams
        // For example, with sectionTotal 3, indices 0 and 1 show the divider and index 2 hides it.
        // The default total of 1 always hides it.
        dividerView.visibility =
            if (displayRow.sectionIndex < displayRow.sectionTotal - 1) VISIBLE else GONE
        // The old listener is removed before isChecked changes, so setting the new row's state
        // cannot fire the previous row's callback.
        switchView.setOnCheckedChangeListener(null)
        switchView.visibility = GONE
        deleteView.setOnClickListener(null)
        deleteView.visibility = GONE
        isEnabled = true

        val row = displayRow.row
        when (row) {
            is SizeDetailEditRow.InheritSwitch -> {
                titleView.setTextColor(ColorManager.getTextColor(context))
                alpha = 1f
                switchView.visibility = VISIBLE
                // The checked state is set while no listener is attached, and the new listener is
                // added afterwards. This means onSwitchChanged fires only on user toggles.
                switchView.isChecked = row.checked
                switchView.setOnCheckedChangeListener { _, isChecked ->
                    onSwitchChanged(isChecked)
                }
            }
            is SizeDetailEditRow.Definition -> {
                titleView.setTextColor(ColorManager.getTextColor(context))
                // If the key has no definition, the name comes from the raw key, with an empty
                // string as the last argument.
                titleView.text = definitions[row.key]?.let { definition ->
                    SizeDetailsUtils.definitionName(context, definition)
                } ?: SizeDetailsUtils.displayName(context, row.key, "")
                // The click listener is attached even while the icon is hidden. The icon is shown
                // only in edit mode for editable rows.
                deleteView.visibility = if (isEditMode && row.editable) VISIBLE else GONE
                deleteView.setOnClickListener { onDeleteClick(row.key) }
                alpha = 1f
            }
            is SizeDetailEditRow.PreservedConfig -> {
                titleView.setTextColor(ColorManager.getTextColor(context))
                subtitleView.setText(R.string.item_flow_continue_without_inheritance)
                subtitleView.visibility = VISIBLE
                // The extra 4dp leaves room for the subtitle line under the title.
                contentView.minimumHeight = dp(64)
                contentView.layoutParams.height = dp(64)
                contentView.layoutParams = contentView.layoutParams
                alpha = 1f
            }
            // Empty is matched as a single object rather than with an is-check.
            SizeDetailEditRow.Empty -> {
                titleView.setTextColor(ColorManager.getDetailTextColor(context))
                alpha = 1f
            }
            is SizeDetailEditRow.Action -> {
                // CLEAR actions use the danger color, and every other action uses the accent text
                // color.
                titleView.setTextColor(
                    if (row.action == EditAction.CLEAR) SizeDetailsUiStyle.dangerColor() else ColorManager.getAccentTextColor(context)
                )
                alpha = 1f
            }
            is SizeDetailEditRow.Header -> Unit
        }
    }

    /**
     * The thumb is white whether the switch is checked or not.
     */
    private fun switchThumbTint(): ColorStateList {
        return ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf(-android.R.attr.state_checked)),
            intArrayOf(Color.WHITE, Color.WHITE)
        )
    }

    /**
     * The track uses one fixed color when checked and another when unchecked.
     */
    private fun switchTrackTint(): ColorStateList {
        return ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf(-android.R.attr.state_checked)),
            intArrayOf(Color.rgb(52, 199, 89), Color.rgb(229, 229, 234))
        )
    }

    /**
     * Both overloads convert density-independent units to pixels for this view's context through
     * ViewUtils.
     */
    private fun dp(value: Int): Int {
        return ViewUtils.dpToPx(context, value)
    }

    private fun dp(value: Float): Int {
        return ViewUtils.dpToPx(context, value)
    }
}
