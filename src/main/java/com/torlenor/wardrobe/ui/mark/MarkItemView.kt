/*
 * A tag-style marker that sits inside a parent FrameLayout and shows a rounded item thumbnail on
 * one half, with a short line and an accent dot on the other half; the dot marks the tagged point.
 * bind stores the dot point in parent pixels as pending, and posted calls convert it into this
 * view's x and y once the parent has a size. Drags move the view within limits that keep the dot
 * inside the parent. A tap on the dot half flips the direction, and a long press asks the Listener
 * to delete the mark. exportModel turns the dot centre back into fractions of the parent size.
 * model.direction decides the layout: RIGHT puts the dot in the left quarter and the thumbnail on
 * the right half, and LEFT mirrors that; every geometry helper, onDraw and updateThumbLayout
 * depend on it.
 */
package com.torlenor.wardrobe.ui.mark

import android.app.AlertDialog
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.MarkImgPosition
import com.torlenor.wardrobe.data.model.StickerItemModel
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.ImagePathManager
import java.io.File

class MarkItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    interface Listener {
        /**
         * Called only after the user confirms the delete dialog; the mark does not remove itself,
         * so the implementer must take it out of the parent.
         */
        fun onRequestDelete(markView: MarkItemView)
    }

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    /**
     * These sizes are used as the view's layout params and as a fallback whenever width or height
     * is still 0, for example before the first layout.
     */
    private val markWidthPx = dpToPx(80f)
    private val markHeightPx = dpToPx(40f)
    private val dotSizePx = dpToPx(6f)
    private val imageSizePx = markHeightPx
    private val thumbInsetPx = dpToPx(2f)
    /**
     * The thumbnail is a square inset on every side; at density 2 the height is 80 px, the inset 4
     * px and the container 72 px.
     */
    private val thumbContainerSizePx = imageSizePx - thumbInsetPx * 2
    private val thumbCornerRadiusPx = dpToPx(6f).toFloat()
    private val shadowBlurPx = dpToPx(1.5f).toFloat()
    private val thumbBackgroundDrawable = GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        cornerRadius = thumbCornerRadiusPx
        setColor(Color.WHITE)
    }
    private val thumbContainer = FrameLayout(context).apply {
        background = thumbBackgroundDrawable
        outlineProvider = RoundedOutlineProvider(thumbCornerRadiusPx)
        clipToOutline = true
        clipChildren = true
        clipToPadding = true
    }
    private val thumbView = ImageView(context).apply {
        scaleType = ImageView.ScaleType.FIT_CENTER
    }

    private val lineShadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = TAG_SHADOW_COLOR
        style = Paint.Style.STROKE
        strokeWidth = dpToPx(2f).toFloat()
    }
    private val thumbShadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.FILL
        setShadowLayer(shadowBlurPx, 0f, 0f, TAG_SHADOW_COLOR)
    }
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = dpToPx(1f).toFloat()
    }
    private val dotShadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = TAG_SHADOW_COLOR
        style = Paint.Style.FILL
    }
    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ColorManager.getAccentTextColor(context)
        style = Paint.Style.FILL
    }
    private val dotStrokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = dpToPx(1f).toFloat()
    }

    /**
     * Fed every touch event before the drag handling, so it can report taps and long presses while
     * onTouchEvent tracks the drag.
     */
    private val gestureDetector = GestureDetector(context, GestureListener())

    private var editable = true
    private var isDragging = false
    private var downRawX = 0f
    private var downRawY = 0f
    private var initialX = 0f
    private var initialY = 0f

    /**
     * Only direction is read or changed here; the rest of the model passes through to exportModel
     * unchanged.
     */
    private var model: StickerItemModel = StickerItemModel()
    private var imageSource: String? = null
    /**
     * A dot position in parent pixels that is waiting for the parent to have a size;
     * applyPendingDotPointIfNeeded clears it once it has been applied.
     */
    private var pendingDotPoint: PointF? = null
    private var listener: Listener? = null

    init {
        // FrameLayout skips onDraw by default, and the line, dot and thumbnail shadow are drawn
        // there.
        setWillNotDraw(false)
        clipChildren = false
        clipToPadding = false
        background = null
        // Software rendering lets the shadow layer on thumbShadowPaint show on a rounded rect;
        // hardware rendering draws shadow layers on shapes only from API 28.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        addView(thumbContainer, FrameLayout.LayoutParams(thumbContainerSizePx, thumbContainerSizePx))
        thumbContainer.addView(thumbView, FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        layoutParams = FrameLayout.LayoutParams(markWidthPx, imageSizePx)
        updateThumbLayout()
    }

    fun bind(stickerModel: StickerItemModel, dotPoint: PointF, itemImageSource: String?, isEditable: Boolean) {
        model = stickerModel.copy()
        pendingDotPoint = PointF(dotPoint.x, dotPoint.y)
        imageSource = itemImageSource
        this.editable = isEditable
        isClickable = isEditable
        isFocusable = isEditable
        loadThumbnail(itemImageSource)
        updateThumbLayout()
        // Deferred so the parent may be laid out by then; if it still is not, the apply step keeps
        // reposting itself.
        post {
            applyPendingDotPointIfNeeded()
        }
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun setEditable(isEditable: Boolean) {
        this.editable = isEditable
        isClickable = isEditable
        isFocusable = isEditable
    }

    /**
     * Inverse of applyPendingDotPointIfNeeded: with a parent 1000 px wide and the dot centre at x
     * 250, centerX becomes 0.25. A parent without a size divides by 1 instead of 0.
     */
    fun exportModel(): StickerItemModel {
        val exported = model.copy()
        val dotCenter = getDotCenterPx()
        val parentView = parent as? FrameLayout
        val parentWidth = parentView?.takeIf { it.width > 0 }?.width?.toFloat() ?: 1f
        val parentHeight = parentView?.takeIf { it.height > 0 }?.height?.toFloat() ?: 1f
        exported.centerX = (dotCenter.x / parentWidth).coerceIn(0f, 1f)
        exported.centerY = (dotCenter.y / parentHeight).coerceIn(0f, 1f)
        exported.direction = model.direction
        return exported
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Covers a bind that happened before the view had a parent; the posted call returns early
        // when no point is pending.
        post {
            applyPendingDotPointIfNeeded()
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The thumbnail's x depends on the real width, which is known only after layout.
        updateThumbLayout()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val lineCenterY = height / 2f
        val dotRadius = dotSizePx / 2f
        val dotCenter = getDotCenterWithinSelf()
        val lineStartX = if (model.direction == MarkImgPosition.RIGHT) width / 4f else width / 2f
        val lineEndX = if (model.direction == MarkImgPosition.RIGHT) width / 2f else width * 3f / 4f
        // The shadow goes first so the line and dot are drawn over it; the thumbnail itself is a
        // child and is drawn after onDraw, on top of its shadow.
        drawThumbShadow(canvas)
        canvas.drawLine(lineStartX, lineCenterY, lineEndX, lineCenterY, lineShadowPaint)
        canvas.drawLine(lineStartX, lineCenterY, lineEndX, lineCenterY, linePaint)
        canvas.drawCircle(
            dotCenter.x,
            dotCenter.y,
            dotRadius + dpToPx(0.5f),
            dotShadowPaint
        )
        canvas.drawCircle(dotCenter.x, dotCenter.y, dotRadius, dotPaint)
        canvas.drawCircle(dotCenter.x, dotCenter.y, dotRadius, dotStrokePaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!editable) return false
        // This runs before the switch below, so on ACTION_UP a tap callback still sees the
        // isDragging value from this gesture before it is reset.
        gestureDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                bringSelfToFront()
                isDragging = false
                // Raw screen coordinates are used because this view's own x and y change during
                // the drag, which would shift event.x and event.y under the finger.
                downRawX = event.rawX
                downRawY = event.rawY
                initialX = x
                initialY = y
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = event.rawX - downRawX
                val dy = event.rawY - downRawY
                // Moves within the system touch slop do not start a drag, so a tap or long press
                // is not cancelled by a tiny shift.
                if (!isDragging && (kotlin.math.abs(dx) > touchSlop || kotlin.math.abs(dy) > touchSlop)) {
                    isDragging = true
                }
                if (isDragging) {
                    moveWithinBounds(initialX + dx, initialY + dy)
                }
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                isDragging = false
            }
        }
        // Returning true keeps the later events of the gesture coming to this view.
        return true
    }

    private fun applyPendingDotPointIfNeeded() {
        val dotPoint = pendingDotPoint ?: return
        val parentView = parent as? FrameLayout ?: return
        // Parent not laid out yet: retry on the next frame
        if (parentView.width <= 0 || parentView.height <= 0) {
            post { applyPendingDotPointIfNeeded() }
            return
        }
        // For example, a RIGHT mark 160 px wide with a 12 px dot gets x = dot.x − 34, which puts
        // its dot centre exactly on dot.x.
        val targetX = calculateLeftForDot(dotPoint.x, parentView.width.toFloat())
        val targetY = coerceOffset(
            dotPoint.y - height / 2f,
            0f,
            parentView.height.toFloat() - height
        )
        x = targetX
        y = targetY
        pendingDotPoint = null
    }

    /**
     * For RIGHT the dot centre lies at width/4 − dot/2, and for LEFT at 3·width/4 + dot/2. The
     * limits let the view stick out past one parent edge while the dot stays fully inside: at
     * width 160 and dot 12, RIGHT allows x down to −28, which puts the dot centre at 6, its
     * radius.
     */
    private fun calculateLeftForDot(dotIconX: Float, parentWidth: Float): Float {
        val selfWidth = measuredWidthOrDefault()
        return if (model.direction == MarkImgPosition.RIGHT) {
            val minX = -(selfWidth / 4f - dotSizePx)
            val maxX = parentWidth - selfWidth
            val dotOffsetInSelf = selfWidth / 4f
            val dotIconStartX = dotIconX - (dotOffsetInSelf - dotSizePx / 2f)
            coerceOffset(dotIconStartX, minX, maxX)
        } else {
            val minX = 0f
            val maxX = parentWidth + (selfWidth / 4f - dotSizePx) - selfWidth
            val dotOffsetInSelf = 3f * selfWidth / 4f + dotSizePx / 2f
            val dotIconStartX = dotIconX - dotOffsetInSelf
            coerceOffset(dotIconStartX, minX, maxX)
        }
    }

    /**
     * Uses the same x limits as calculateLeftForDot, so dragging and initial placement give the
     * same reachable dot range; change them together.
     */
    private fun moveWithinBounds(targetX: Float, targetY: Float) {
        val parentView = parent as? FrameLayout ?: return
        val selfWidth = measuredWidthOrDefault()
        val selfHeight = measuredHeightOrDefault()
        val maxYRange = parentView.height - selfHeight
        val xRangeStart: Float
        val xRangeEnd: Float
        if (model.direction == MarkImgPosition.LEFT) {
            val x1 = 0f
            val x2 = parentView.width + (selfWidth / 4f - dotSizePx) - selfWidth
            xRangeStart = x1
            xRangeEnd = x2
        } else {
            val x1 = -(selfWidth / 4f - dotSizePx)
            val x2 = parentView.width - selfWidth
            xRangeStart = x1
            xRangeEnd = x2
        }
        x = coerceOffset(targetX, xRangeStart, xRangeEnd)
        y = coerceOffset(targetY, 0f, maxYRange)
    }

    /**
     * Runs from init with the default width, and again on bind, layout and direction changes.
     * invalidate is needed because the line and dot positions also follow direction.
     */
    private fun updateThumbLayout() {
        val selfWidth = measuredWidthOrDefault().toInt()
        val innerLeft = if (model.direction == MarkImgPosition.RIGHT) selfWidth / 2 else 0
        val innerTop = (imageSizePx - thumbContainerSizePx) / 2
        val targetX = (innerLeft + thumbInsetPx).toFloat()
        val targetY = innerTop.toFloat()
        // Assigns only on change, so a layout pass does not reset an unchanged translation.
        if (thumbContainer.x != targetX) {
            thumbContainer.x = targetX
        }
        if (thumbContainer.y != targetY) {
            thumbContainer.y = targetY
        }
        invalidate()
    }

    private fun drawThumbShadow(canvas: Canvas) {
        val left = thumbContainer.x
        val top = thumbContainer.y
        val right = thumbContainer.x + thumbContainer.width
        val bottom = thumbContainer.y + thumbContainer.height
        canvas.drawRoundRect(
            left,
            top,
            right,
            bottom,
            thumbCornerRadiusPx,
            thumbCornerRadiusPx,
            thumbShadowPaint
        )
    }

    /**
     * An absolute path is loaded as-is, and any other non-blank value is resolved through
     * ImagePathManager. Null, blank or an unresolved path clears the image, so a reused view does
     * not keep an old thumbnail.
     */
    private fun loadThumbnail(imagePath: String?) {
        val resolvedPath = imagePath
            ?.takeIf { it.isNotBlank() }
            ?.let {
                if (it.startsWith("/")) {
                    it
                } else {
                    ImagePathManager.getOriginalImagePath(context, it)
                }
            }
        if (resolvedPath.isNullOrBlank()) {
            thumbView.setImageDrawable(null)
            return
        }
        Glide.with(context)
            .load(File(resolvedPath))
            .into(thumbView)
    }

    /**
     * In parent coordinates, because it adds this view's x and y. It is the same offset as in
     * getDotCenterWithinSelf.
     */
    private fun getDotCenterPx(): PointF {
        val selfWidth = measuredWidthOrDefault()
        val selfHeight = measuredHeightOrDefault()
        val centerY = y + selfHeight / 2f
        val centerX = if (model.direction == MarkImgPosition.RIGHT) {
            x + selfWidth / 4f - dotSizePx / 2f
        } else {
            x + 3f * selfWidth / 4f + dotSizePx / 2f
        }
        return PointF(centerX, centerY)
    }

    private fun getDotCenterWithinSelf(): PointF {
        val selfWidth = measuredWidthOrDefault()
        val selfHeight = measuredHeightOrDefault()
        val centerX = if (model.direction == MarkImgPosition.RIGHT) {
            selfWidth / 4f - dotSizePx / 2f
        } else {
            3f * selfWidth / 4f + dotSizePx / 2f
        }
        return PointF(centerX, selfHeight / 2f)
    }

    /**
     * Shifts x by half the width plus the dot size, so the dot stays on the same parent point: at
     * width 160 and dot 12, a RIGHT mark at x 100 with its dot at 134 becomes a LEFT mark at 8,
     * whose dot is 8 + 126 = 134. If the new x would leave the parent, nothing changes.
     */
    private fun toggleDirection() {
        val parentView = parent as? FrameLayout ?: return
        val parentWidth = parentView.width.toFloat()
        val selfWidth = measuredWidthOrDefault()
        val stickerContentWidth = selfWidth / 2f
        val offsetX = stickerContentWidth + dotSizePx
        if (model.direction == MarkImgPosition.RIGHT) {
            val newX = x - offsetX
            if (newX < 0f) return
            model.direction = MarkImgPosition.LEFT
            x = newX
        } else {
            val newX = x + offsetX
            if (newX + selfWidth > parentWidth) return
            model.direction = MarkImgPosition.RIGHT
            x = newX
        }
        updateThumbLayout()
    }

    private fun bringSelfToFront() {
        (parent as? FrameLayout)?.bringChildToFront(this)
        (parent as? FrameLayout)?.invalidate()
    }

    private fun handleSingleTap(event: MotionEvent) {
        if (isDragging) return
        // Tapping the thumbnail half only raises the mark; tapping the dot half flips its direction
        val tappedThumbSide = if (model.direction == MarkImgPosition.RIGHT) {
            event.x >= width / 2f
        } else {
            event.x <= width / 2f
        }
        if (tappedThumbSide) {
            bringSelfToFront()
        } else {
            toggleDirection()
        }
    }

    private fun showDeleteConfirmDialog() {
        // The menu is offered only while editing; the delete itself happens in the listener.
        if (!editable) return
        AlertDialog.Builder(context)
            .setMessage(R.string.item_flow_delete_selected_mark)
            .setPositiveButton(R.string.ui_delete) { _, _ ->
                listener?.onRequestDelete(this)
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun dpToPx(dp: Float): Int {
        // Truncates toward zero, so 1.5 dp at density 1 gives 1 px.
        return (dp * resources.displayMetrics.density).toInt()
    }

    private fun measuredWidthOrDefault(): Float {
        return (if (width > 0) width else markWidthPx).toFloat()
    }

    private fun measuredHeightOrDefault(): Float {
        return (if (height > 0) height else markHeightPx).toFloat()
    }

    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
        /**
         * Without true here, GestureDetector would not follow the gesture to report taps or long
         * presses.
         */
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            handleSingleTap(e)
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            // A long press after a drag started would otherwise pop the dialog under a moving
            // finger.
            if (!isDragging) {
                showDeleteConfirmDialog()
            }
        }
    }

    companion object {
        private const val TAG_SHADOW_COLOR = 0x22000000

        // Clamps value into [minValue, maxValue]; falls back to minValue (or 0) for non-finite input
        internal fun coerceOffset(value: Float, minValue: Float, maxValue: Float): Float {
            // Example: value 50, min −28, max −60 (a parent narrower than the view) gives an upper
            // bound of −28, so the result is −28.
            if (value.isInfinite() || value.isNaN()) {
                return if (minValue.isInfinite() || minValue.isNaN()) 0f else minValue
            }
            if (minValue.isInfinite() || minValue.isNaN() || maxValue.isInfinite() || maxValue.isNaN()) {
                return if (minValue.isInfinite() || minValue.isNaN()) 0f else minValue
            }
            val upper = if (maxValue < minValue) minValue else maxValue
            return value.coerceIn(minValue, upper)
        }
    }
}
