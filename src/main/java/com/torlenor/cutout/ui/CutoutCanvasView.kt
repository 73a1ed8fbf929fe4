/*
 * Draws a bitmap scaled to fit and centred in the view, with an optional alpha mask baked in, and
 * records finger strokes as points in the bitmap's own pixel coordinates. updateFitMatrix rebuilds
 * imageMatrix and its inverse together: onDraw draws through imageMatrix, and addPoint maps
 * touches back through inverseMatrix. Each mask change rebuilds the composite bitmap, so onDraw
 * only blits it. When a gesture ends, the listener gets the points, a radius in image pixels and
 * whether the stroke forms a closed lasso.
 */
package com.torlenor.cutout.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.torlenor.cutout.core.AlphaMask
import com.torlenor.cutout.core.CutoutPoint

/** Shows the image fitted to the view with the current mask applied, and turns touch strokes into image-space points. */
class CutoutCanvasView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    enum class PreviewMode { CHECKERBOARD, WHITE, BLACK, ORIGINAL }

    /**
     * Called once per completed gesture. The view has already cleared its own stroke by then, so
     * the handler may swap the image or mask straight away.
     */
    interface Listener {
        fun onStrokeFinished(points: List<CutoutPoint>, radiusPx: Float, lassoClosed: Boolean)
    }

    private var listener: Listener? = null
    private var image: Bitmap? = null
    private var mask: AlphaMask? = null
    /**
     * The source with each pixel's alpha lowered to the mask's. The view owns and recycles it, and
     * it is null while there is no image.
     */
    private var composite: Bitmap? = null
    private var previewMode = PreviewMode.CHECKERBOARD
    private var hasCutoutResult = false
    private var interactionEnabled = true
    private var lassoMode = false
    private var positiveStroke = true
    /**
     * Brush size in view pixels: 38 dp at density 2 gives 76 px.
     */
    private var brushDiameterPx = 38f * resources.displayMetrics.density
    private val imageMatrix = Matrix()
    private val inverseMatrix = Matrix()
    private val points = mutableListOf<CutoutPoint>()
    private val strokePath = Path()
    private val bitmapPaint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }
    private val checkerPaint = Paint().apply {
        // The tile is two cells square: white, with grey top-left and bottom-right cells, repeated
        // by the shader. The cell size is kept at 1 px or more so createBitmap never gets a zero
        // size.
        val cell = (8 * resources.displayMetrics.density).toInt().coerceAtLeast(1)
        val tile = Bitmap.createBitmap(cell * 2, cell * 2, Bitmap.Config.ARGB_8888)
        Canvas(tile).apply {
            drawColor(Color.WHITE)
            val grey = Paint().apply { color = Color.rgb(204, 204, 204) }
            drawRect(0f, 0f, cell.toFloat(), cell.toFloat(), grey)
            drawRect(cell.toFloat(), cell.toFloat(), cell * 2f, cell * 2f, grey)
        }
        shader = BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun setImage(bitmap: Bitmap, mask: AlphaMask) {
        image = bitmap
        // The image must be set before updateMask, because the composite is built from it.
        updateFitMatrix()
        updateMask(mask)
    }

    fun updateMask(mask: AlphaMask) {
        this.mask = mask
        composite?.recycle()
        composite = image?.let { buildComposite(it, mask) }
        invalidate()
    }

    fun clearImage() {
        image = null
        mask = null
        composite?.recycle()
        composite = null
        cancelStroke()
        invalidate()
    }

    /** The source bitmap belongs to the caller; only the view's own composite is recycled. */
    fun release() {
        clearImage()
        listener = null
    }

    fun setInteractionEnabled(enabled: Boolean) {
        interactionEnabled = enabled
        if (!enabled) cancelStroke()
    }

    fun setBrushDiameterDp(diameterDp: Float) {
        brushDiameterPx = diameterDp * resources.displayMetrics.density
    }

    fun setLassoMode(enabled: Boolean) {
        lassoMode = enabled
    }

    fun setPositiveStroke(positive: Boolean) {
        positiveStroke = positive
    }

    fun setHasCutoutResult(hasResult: Boolean) {
        hasCutoutResult = hasResult
        invalidate()
    }

    fun setPreviewMode(mode: PreviewMode) {
        previewMode = mode
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateFitMatrix()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val source = image ?: return
        val currentMask = mask
        // The composite is shown unless ORIGINAL is chosen, and only once there is a result or a
        // non-empty mask. Otherwise the plain source is drawn.
        val showCutout = previewMode != PreviewMode.ORIGINAL && composite != null &&
            (hasCutoutResult || (currentMask != null && !currentMask.isEmpty))
        if (showCutout) {
            canvas.save()
            canvas.concat(imageMatrix)
            val w = source.width.toFloat()
            val h = source.height.toFloat()
            when (previewMode) {
                // drawColor fills the whole clip, so the clip is first narrowed to the image rect
                // to keep the colour out of the letterbox.
                PreviewMode.WHITE -> { canvas.clipRect(0f, 0f, w, h); canvas.drawColor(Color.WHITE) }
                PreviewMode.BLACK -> { canvas.clipRect(0f, 0f, w, h); canvas.drawColor(Color.BLACK) }
                else -> canvas.drawRect(0f, 0f, w, h, checkerPaint)
            }
            canvas.drawBitmap(composite!!, 0f, 0f, bitmapPaint)
            canvas.restore()
        } else {
            canvas.drawBitmap(source, imageMatrix, bitmapPaint)
        }
        // The stroke path is in view coordinates and is drawn after restore, so it is not scaled
        // with the image. A brush stroke is drawn as wide as the brush, and a lasso line is a
        // fixed 3 dp.
        if (!strokePath.isEmpty) {
            strokePaint.color = if (positiveStroke) 0x9934C759.toInt() else 0x99FF3B30.toInt()
            strokePaint.strokeWidth = if (lassoMode) 3f * resources.displayMetrics.density else brushDiameterPx
            canvas.drawPath(strokePath, strokePaint)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false here also means the rest of this gesture is not delivered to the view.
        if (!interactionEnabled || image == null) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Keeps scrolling parents from taking the gesture over mid-stroke.
                parent?.requestDisallowInterceptTouchEvent(true)
                cancelStroke()
                strokePath.moveTo(event.x, event.y)
                addPoint(event.x, event.y)
            }
            MotionEvent.ACTION_MOVE -> {
                // Batched historical samples are replayed first, so fast moves keep every
                // intermediate point, in order.
                for (i in 0 until event.historySize) {
                    strokePath.lineTo(event.getHistoricalX(i), event.getHistoricalY(i))
                    addPoint(event.getHistoricalX(i), event.getHistoricalY(i))
                }
                strokePath.lineTo(event.x, event.y)
                addPoint(event.x, event.y)
            }
            MotionEvent.ACTION_UP -> {
                addPoint(event.x, event.y)
                // Copied because cancelStroke clears the list.
                val finished = points.toList()
                // Converts the brush radius to image pixels. A 76 px diameter at a fit scale of
                // 0.5 gives 38 / 0.5 = 76 image pixels.
                val radius = brushDiameterPx / 2f / currentScale()
                // A lasso needs at least three points to enclose an area. Fewer points are
                // reported as an open stroke.
                val closed = lassoMode && finished.size >= 3
                cancelStroke()
                listener?.onStrokeFinished(finished, radius, closed)
            }
            MotionEvent.ACTION_CANCEL -> cancelStroke()
        }
        invalidate()
        return true
    }

    /**
     * Maps a view-space touch to image pixels through the inverse fit matrix and clamps it to the
     * image bounds. A touch in the letterbox left of the image lands at x = 0. Consecutive
     * identical points are dropped.
     */
    private fun addPoint(viewX: Float, viewY: Float) {
        val source = image ?: return
        val mapped = floatArrayOf(viewX, viewY)
        inverseMatrix.mapPoints(mapped)
        val point = CutoutPoint(
            mapped[0].coerceIn(0f, source.width.toFloat()),
            mapped[1].coerceIn(0f, source.height.toFloat()),
        )
        if (points.lastOrNull() != point) points.add(point)
    }

    private fun cancelStroke() {
        points.clear()
        strokePath.reset()
    }

    private fun currentScale(): Float {
        val values = FloatArray(9)
        imageMatrix.getValues(values)
        // The fit uses one scale for both axes, so MSCALE_X is enough. Any non-positive value
        // counts as 1.
        return values[Matrix.MSCALE_X].takeIf { it > 0f } ?: 1f
    }

    /**
     * Fits the image inside the view, keeping its aspect ratio, and centres it. A 2000x1000 image
     * in a 1080x1920 view gets scale min(0.54, 1.92) = 0.54, is drawn at 1080x540 and is shifted
     * down by (1920 - 540) / 2 = 690. While the view has zero size the matrix stays identity.
     */
    private fun updateFitMatrix() {
        val source = image ?: return
        imageMatrix.reset()
        if (width > 0 && height > 0) {
            val scale = minOf(width.toFloat() / source.width, height.toFloat() / source.height)
            imageMatrix.postScale(scale, scale)
            imageMatrix.postTranslate((width - source.width * scale) / 2f, (height - source.height * scale) / 2f)
        }
        imageMatrix.invert(inverseMatrix)
    }

    /**
     * Each pixel's alpha becomes the smaller of its own and the mask's, and its colour bits are
     * kept. A pixel of alpha 255 under mask 128 gets 128; one of alpha 60 under mask 200 keeps 60.
     * A mask of another size is resized first.
     */
    private fun buildComposite(source: Bitmap, mask: AlphaMask): Bitmap {
        val fitted = if (mask.width == source.width && mask.height == source.height) mask else mask.resized(source.width, source.height)
        val pixels = IntArray(source.width * source.height)
        source.getPixels(pixels, 0, source.width, 0, 0, source.width, source.height)
        for (y in 0 until source.height) {
            for (x in 0 until source.width) {
                val index = y * source.width + x
                val alpha = minOf(pixels[index] ushr 24, fitted.alphaAt(x, y))
                pixels[index] = (alpha shl 24) or (pixels[index] and 0x00ffffff)
            }
        }
        return Bitmap.createBitmap(pixels, source.width, source.height, Bitmap.Config.ARGB_8888)
    }
}
