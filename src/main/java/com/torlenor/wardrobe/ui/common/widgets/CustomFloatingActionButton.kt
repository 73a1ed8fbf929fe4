/*
 * A round, accent-filled button with a centered icon, sized from XML. The init block reads the
 * icon, elevation and size, falling back to ic_add, 6dp and 56dp. It then paints an oval
 * background and adds an icon half the button's size. onMeasure forces exactly that size in both
 * directions and ignores the parent's specs.
 */
package com.torlenor.wardrobe.ui.common.widgets

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.utils.ColorManager

/**
 * Round accent-colored add button; customIcon, buttonElevation and fabButtonSize come from XML.
 */
class CustomFloatingActionButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val iconView = ImageView(context)
    /**
     * This is set once in init and is not changed afterwards, so the size is fixed for the life of
     * the view.
     */
    private var buttonSize: Int

    init {
        val density = resources.displayMetrics.density
        val a = context.obtainStyledAttributes(attrs, R.styleable.CustomFloatingActionButton)
        val icon = a.getResourceId(R.styleable.CustomFloatingActionButton_customIcon, R.drawable.ic_add)
        elevation = a.getDimension(R.styleable.CustomFloatingActionButton_buttonElevation, 6 * density)
        buttonSize = a.getDimensionPixelSize(R.styleable.CustomFloatingActionButton_fabButtonSize, (56 * density).toInt())
        a.recycle()
        background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(ColorManager.getAccentFillColor(context))
        }
        iconView.setImageResource(icon)
        iconView.setColorFilter(ColorManager.getOnAccentColor(context))
        // For example, 56dp at density 3 is 168px, which gives an 84px icon.
        val iconSize = buttonSize / 2
        addView(iconView, LayoutParams(iconSize, iconSize, Gravity.CENTER))
        isClickable = true
        isFocusable = true
    }

    /**
     * Both dimensions use the same EXACTLY spec, so layout_width and layout_height have no effect.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val spec = MeasureSpec.makeMeasureSpec(buttonSize, MeasureSpec.EXACTLY)
        super.onMeasure(spec, spec)
    }
}
