/*
 * Builds a rating row in code with no XML: a title that takes the spare width, five tappable stars
 * and a clear button, all on a rounded white background. Taps on a star or on the clear button
 * only report to the registered callbacks, so the caller must call bind with the new value to
 * redraw the row.
 */
package com.torlenor.wardrobe.ui.common.widgets

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.RatingUtils

class RatingCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * This runs before init, so the stars exist by the time init adds them. Each click lambda
     * reads listener only when it fires, so a listener set later still works.
     */
    private val starViews = (1..MAX_RATING).map(::createStarView)
    private val clearView = ImageButton(context)
    private var listener: ((Int) -> Unit)? = null
    private var clearListener: (() -> Unit)? = null

    /**
     * Children are added in order: the title first, then the five stars, then the clear button.
     */
    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        minimumHeight = dp(CELL_HEIGHT_DP)
        setPadding(dp(16), dp(4), dp(8), dp(4))
        background = GradientDrawable().apply {
            cornerRadius = dp(12).toFloat()
            setColor(ColorManager.getWhiteBgColor(context))
        }

        addView(
            TextView(context).apply {
                setText(R.string.rating_my_rating)
                applyDetailCellTitleStyle(this)
                gravity = Gravity.CENTER_VERTICAL
                maxLines = 1
            },
            LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
        )
        // Each star gets a 30x48dp touch box, which is wider than the visible star.
        starViews.forEach { star ->
            addView(star, LayoutParams(dp(STAR_TOUCH_WIDTH_DP), dp(MIN_TOUCH_DP)))
        }

        clearView.apply {
            setImageResource(R.drawable.ic_rating_clear)
            background = null
            contentDescription = context.getString(R.string.rating_clear)
            scaleType = ImageView.ScaleType.CENTER
            setPadding(dp(6), dp(6), dp(6), dp(6))
            setOnClickListener {
                clearListener?.invoke()
            }
        }
        addView(clearView, LayoutParams(dp(CLEAR_TOUCH_WIDTH_DP), dp(MIN_TOUCH_DP)))
    }

    fun bind(rating: Int) {
        val current = RatingUtils.normalize(rating)
        // The clear button shows only for a rating above zero, and GONE gives its width back to
        // the title.
        clearView.visibility = if (current > 0) VISIBLE else GONE
        // For example, a current value of 3 fills stars at index 0 to 2 and leaves index 3 and 4
        // empty.
        starViews.forEachIndexed { index, star ->
            star.bind(index < current)
        }
    }

    fun setOnRatingSelectedListener(listener: (Int) -> Unit) {
        this.listener = listener
    }

    fun setOnClearRatingListener(listener: () -> Unit) {
        this.clearListener = listener
    }

    private fun createStarView(value: Int): RoundedRatingStarView {
        return RoundedRatingStarView(context).apply {
            isClickable = true
            isFocusable = true
            contentDescription = context.getString(R.string.rating_set_value, value)
            setOnClickListener {
                // Passes the star's 1-based value, from 1 to 5, without changing the stars shown.
                listener?.invoke(value)
            }
        }
    }

    /**
     * The result is truncated toward zero, so 30dp at a density of 2.75 gives 82px and not 83px.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

    private companion object {
        const val MAX_RATING = 5
        const val CELL_HEIGHT_DP = 56
        const val MIN_TOUCH_DP = 48
        const val STAR_TOUCH_WIDTH_DP = 30
        const val CLEAR_TOUCH_WIDTH_DP = 36
    }
}
