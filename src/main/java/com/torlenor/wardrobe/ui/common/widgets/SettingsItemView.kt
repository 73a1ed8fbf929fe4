/*
 * Builds one settings row in code: an optional icon, a title column with an optional subtitle,
 * right-hand text, a switch and an arrow, all laid out horizontally. The Builder collects the
 * row's options and applies them in build(), which decides whether the switch or the arrow is
 * shown and what a tap on the row does. Switch changes reach the caller through the
 * onSwitchChanged field, which the switch listener reads at each change. The background is a
 * rounded white GradientDrawable whose corners depend on the group position string.
 */
package com.torlenor.wardrobe.ui.common.widgets

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.ViewUtils

/**
 * 设置列表的一行：标题/副标题、右侧文字、开关或箭头；groupPosition（top/middle/bottom/single）决定圆角。
 */
class SettingsItemView(context: Context) : LinearLayout(context) {

    /**
     * Converts dp to pixels through ViewUtils so every size and padding below scales with screen
     * density.
     */
    private fun dp(value: Int) = ViewUtils.dpToPx(context, value)

    private val iconView = ImageView(context).apply { visibility = GONE }
    private val titleView = TextView(context).apply { textSize = 15f; setTextColor(ColorManager.getTextColor(context)) }
    private val subtitleView = TextView(context).apply {
        textSize = 12f; visibility = GONE; setTextColor(ColorManager.getGray666Color(context))
    }
    private val rightTextView = TextView(context).apply { textSize = 14f; setTextColor(ColorManager.getGray666Color(context)) }
    private val switchView = SwitchCompat(context).apply { visibility = GONE }
    private val arrowView = ImageView(context).apply {
        setImageResource(R.drawable.ic_arrow_right); setColorFilter(ColorManager.getGrayColor(context))
    }
    /**
     * Read on every switch change rather than captured once, so assigning a new lambda or null
     * here changes or silences reporting without registering a new listener.
     */
    private var onSwitchChanged: ((Boolean) -> Unit)? = null

    /**
     * Children are added left to right: icon, text column, right text, switch, arrow. The text
     * column gets width 0 and weight 1, so it takes all width the other children leave.
     */
    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        minimumHeight = dp(52)
        setPadding(dp(16), dp(10), dp(12), dp(10))
        addView(iconView, LayoutParams(dp(24), dp(24)).apply { marginEnd = dp(12) })
        addView(LinearLayout(context).apply {
            orientation = VERTICAL
            addView(titleView)
            addView(subtitleView)
        }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(rightTextView)
        addView(switchView)
        addView(arrowView, LayoutParams(dp(16), dp(16)).apply { marginStart = dp(4) })
        // Forwards through the field, so setSwitchChecked can mute reporting by nulling the field
        // for one call.
        switchView.setOnCheckedChangeListener { _, checked -> onSwitchChanged?.invoke(checked) }
        // Starts with all four corners rounded; build() replaces this with the Builder's position.
        setGroupPosition("single")
    }

    fun showIcon(show: Boolean) {
        iconView.visibility = if (show) VISIBLE else GONE
    }

    fun setRightText(text: String) {
        rightTextView.text = text
    }

    /**
     * Sets the checked state without reporting it to the switch listener.
     */
    fun setSwitchChecked(checked: Boolean) {
        // The listener is saved, cleared and restored around the change because CompoundButton
        // calls its checked listener synchronously inside setChecked, so clearing the field is
        // enough to skip the report.
        val listener = onSwitchChanged
        onSwitchChanged = null
        switchView.isChecked = checked
        onSwitchChanged = listener
    }

    /**
     * Radius is 8 dp; "top" rounds only the top corners, "bottom" only the bottom ones, "middle"
     * none, and any other string, including "single", rounds all four.
     */
    fun setGroupPosition(position: String) {
        val r = dp(8).toFloat()
        val (top, bottom) = when (position) {
            "top" -> r to 0f
            "middle" -> 0f to 0f
            "bottom" -> 0f to r
            else -> r to r
        }
        // Each call builds a new drawable, so calling it again fully replaces the previous corners
        // and colour.
        background = GradientDrawable().apply {
            setColor(ColorManager.getWhiteBgColor(context))
            // GradientDrawable takes x/y radius pairs for top-left, top-right, bottom-right and
            // bottom-left, so the first four values shape the top edge and the last four the
            // bottom edge; "top" yields r,r,r,r,0,0,0,0.
            cornerRadii = floatArrayOf(top, top, top, top, bottom, bottom, bottom, bottom)
        }
    }

    /**
     * Holds every option until build(); nothing touches a view before then, so setters can be
     * called in any order. Defaults give a single-position row with an arrow and no switch.
     */
    class Builder(private val context: Context) {
        private var title = ""
        private var subtitle: String? = null
        private var rightText: String? = null
        private var groupPosition = "single"
        private var showArrow = true
        private var showSwitch = false
        private var switchChecked = false
        private var onItemClick: (() -> Unit)? = null
        private var onSwitchChanged: ((Boolean) -> Unit)? = null

        fun setTitle(title: String) = apply { this.title = title }
        fun setSubtitle(subtitle: String) = apply { this.subtitle = subtitle }
        fun setRightText(text: String) = apply { rightText = text }
        fun setGroupPosition(position: String) = apply { groupPosition = position }
        fun showArrow(show: Boolean) = apply { showArrow = show }
        fun setShowSwitch(show: Boolean) = apply { showSwitch = show }
        fun setSwitchChecked(checked: Boolean) = apply { switchChecked = checked }
        fun setOnItemClickListener(listener: (() -> Unit)?) = apply { onItemClick = listener }
        fun setOnSwitchChangedListener(listener: (Boolean) -> Unit) = apply { onSwitchChanged = listener }

        /**
         * Subtitle and right text only change their views when they were set; otherwise the
         * subtitle stays hidden and the right text stays empty.
         */
        fun build(): SettingsItemView = SettingsItemView(context).apply {
            titleView.text = title
            subtitle?.let { subtitleView.text = it; subtitleView.visibility = VISIBLE }
            rightText?.let { setRightText(it) }
            setGroupPosition(groupPosition)
            // A switch row shows no arrow; the whole row toggles the switch.
            switchView.visibility = if (showSwitch) VISIBLE else GONE
            arrowView.visibility = if (showArrow && !showSwitch) VISIBLE else GONE
            // The checked state is set before the listener is copied in on the next line, so the
            // starting state is never reported as a change.
            switchView.isChecked = switchChecked
            this.onSwitchChanged = this@Builder.onSwitchChanged
            val click = onItemClick
            // A switch row always toggles the switch, and toggle() goes through the checked
            // listener, so onSwitchChanged fires; any onItemClick is ignored on such rows. A row
            // with neither a switch nor a click listener is made unclickable.
            when {
                showSwitch -> setOnClickListener { switchView.toggle() }
                click != null -> setOnClickListener { click() }
                else -> isClickable = false
            }
        }
    }
}
