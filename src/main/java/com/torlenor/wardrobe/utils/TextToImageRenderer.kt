/*
 * Renders a text sticker into an ARGB bitmap. The text is measured at a fixed size to find the
 * widest line, laid out in the sticker's alignment at that width, and drawn inside an 8 dp
 * padding, optionally over a rounded backdrop.
 */
package com.torlenor.wardrobe.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.TypedValue
import com.torlenor.wardrobe.data.model.StickerTextModel
import kotlin.math.ceil

/**
 * Draws a text sticker into a bitmap: the text in its colour and alignment, on a rounded
 * backdrop when showBackground is set (white, or dark for light text).
 */
object TextToImageRenderer {

    /**
     * The text size is fixed and does not come from the sticker model.
     */
    private const val TEXT_SIZE_SP = 20f
    private const val PADDING_DP = 8f
    private const val CORNER_DP = 8f

    fun generateStickerTextImage(context: Context, textInfo: StickerTextModel): Bitmap {
        val metrics = context.resources.displayMetrics
        val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = textInfo.textColorInt
            textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP, metrics)
        }
        // An empty text is replaced by a space, so the layout still has one line of height.
        val text = textInfo.text.ifEmpty { " " }
        // The width is the widest line after splitting at line breaks, rounded up. For example,
        // lines of 40.2 px and 55.7 px give 56, so the layout never wraps a line further.
        val width = text.lines().maxOf { ceil(paint.measureText(it)).toInt() }.coerceAtLeast(1)
        // Alignment only shows on lines narrower than the widest one; RIGHT maps to
        // ALIGN_OPPOSITE.
        val alignment = when (textInfo.textAlign) {
            TextAlign.LEFT -> Layout.Alignment.ALIGN_NORMAL
            TextAlign.CENTER -> Layout.Alignment.ALIGN_CENTER
            TextAlign.RIGHT -> Layout.Alignment.ALIGN_OPPOSITE
        }
        val layout = StaticLayout.Builder.obtain(text, 0, text.length, paint, width)
            .setAlignment(alignment)
            .build()
        // Truncated to whole pixels, e.g. 8 dp at density 2.75 gives 22 px.
        val padding = (PADDING_DP * metrics.density).toInt()
        val bitmap = Bitmap.createBitmap(
            width + padding * 2,
            layout.height.coerceAtLeast(1) + padding * 2,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        if (textInfo.showBackground) {
            // Text with luminance above 0.6 counts as light and gets a translucent black backdrop;
            // any other text gets white.
            val light = Color.luminance(paint.color) > 0.6f
            val background = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = if (light) Color.parseColor("#CC000000") else Color.WHITE
            }
            val radius = CORNER_DP * metrics.density
            canvas.drawRoundRect(
                RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat()),
                radius,
                radius,
                background
            )
        }
        // Shifts the origin so the layout is drawn inside the padding.
        canvas.translate(padding.toFloat(), padding.toFloat())
        layout.draw(canvas)
        return bitmap
    }
}
