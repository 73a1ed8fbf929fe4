/*
 * Implements a selectable sticker inside a canvas view: a bitmap that the user can drag, rotate
 * and scale with one finger, with corner buttons to delete, rotate and scale. Touch listeners on
 * the image and on two of the buttons start a gesture on ACTION_DOWN, update the shared gesture
 * state on each ACTION_MOVE, and end it on ACTION_UP or ACTION_CANCEL. Every change of position,
 * rotation or scale passes through clampScaleForCurrentCanvas and keepContentInsideCanvas, which
 * measure the rotated, scaled image against the parent's size. Sizing methods set imageWidth and
 * imageHeight and the layout params, and onLayout places the children from them. The attached
 * StickerItemModel receives rotation and scale on each gesture step and again when it is read
 * back.
 */
package com.torlenor.wardrobe.ui.pin

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.RectF
import android.util.AttributeSet
import android.util.SizeF
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.StickerItemModel
import com.torlenor.wardrobe.utils.PinStickerGeometry
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * The view's own x, y, rotation, scaleX and scaleY carry the sticker's transform in the parent, so
 * the children stay untransformed inside it.
 */
open class StickerItemView @JvmOverloads constructor(

    context: Context,

    attrs: AttributeSet? = null,

    defStyleAttr: Int = 0

) : FrameLayout(context, attrs, defStyleAttr) {

    // 视图组件

    private lateinit var selectionBorderView: View

    /**
     * Laid out at exactly imageWidth by imageHeight in onLayout, so CENTER_CROP only matters when
     * the bitmap's aspect ratio differs from that box.
     */
    private lateinit var imageView: ImageView

    private lateinit var deleteButton: ImageView

    private lateinit var rotateButton: ImageView

    private lateinit var scaleButton: ImageView



    // 状态

    private var isSelected = false

    /**
     * Optional; when it is null, gestures still transform the view but nothing is written back.
     */
    private var stickerModel: StickerItemModel? = null

    /**
     * Kept so that setRenderOnlyMode and resizeContentToDisplaySize can size the view again
     * without being given the bitmap.
     */
    private var stickerBitmap: Bitmap? = null

    /**
     * Null means the last sizing used the default maximum size or a target content size;
     * setRenderOnlyMode replays the stored value so that the base size does not change.
     */
    private var lastRequestedMaxSize: Int? = null

    /**
     * When true, the border, buttons and their reserved space are all dropped, and the view's size
     * is the image size alone.
     */
    private var renderOnlyMode = false



    // 手势相关

    private var isDragging = false

    /**
     * Screen coordinates of the previous drag event; each move adds only the difference since
     * then.
     */
    private var lastTouchX = 0f

    private var lastTouchY = 0f

    private var touchDownRawX = 0f

    private var touchDownRawY = 0f

    /**
     * Records whether the sticker was already selected when the finger went down, so that the
     * first tap selects it and only a later tap calls onSelectedStickerTapped.
     */
    private var touchDownWasSelected = false

    private var touchMovedBeyondTapSlop = false

    /**
     * Distance in pixels that a finger must travel from ACTION_DOWN before the touch no longer
     * counts as a tap.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop



    // 旋转和缩放相关

    private var isRotating = false

    private var isScaling = false

    private var initialAngle = 0f

    private var initialScale = 1f

    /**
     * Scale applied to the whole view, also used as scaleX and scaleY; the buttons counter it
     * through updateButtonScale.
     */
    private var currentScale = 1f  // 从1开始

    private var currentRotation = 0f

    /**
     * Screen-space pivot of the view, computed again at the start of each rotate or scale gesture
     * and shared by both.
     */
    private var centerX = 0f

    private var centerY = 0f

    /**
     * Unit vector from the centre to the scale-button touch point at ACTION_DOWN; moves are
     * projected onto it.
     */
    private var scaleGestureAxisX = 0f

    private var scaleGestureAxisY = 0f

    /**
     * Distance along the axis at ACTION_DOWN, used as the divisor that turns later projections
     * into a scale ratio.
     */
    private var initialScaleProjection = 0f

    /**
     * Rotation when the rotate gesture started; each move sets the rotation to this value plus the
     * finger's angle change, so errors do not add up between events.
     */
    private var initialRotation = 0f



    // 监听器

    private var listener: StickerItemListener? = null



    // 尺寸常量

    private val BUTTON_SIZE = 40 // 控制按钮大小(dp)

    /**
     * Used both as the starting square size of this view and as the default maximum size of a
     * bitmap in adjustSizeToImage.
     */
    private val DEFAULT_SIZE = 150 // 默认贴图大小(dp)

    private val MIN_SIZE_DP = 30 // 最小尺寸(dp)

    private val MAX_SCALE = 3.0f // 最大缩放



    // 动态最小缩放比例 - 根据图片大小计算

    private var minScaleRatio = 0.3f // 默认最小缩放比例30%

    /**
     * Both stay 0 until a bitmap or content size is set; imageView then lays out empty and
     * calculateImageBoundsInParent returns null, which makes the canvas clamps do nothing.
     */
    private var imageWidth = 0

    private var imageHeight = 0



    /**
     * onStickerMoved fires on every drag, rotate and scale step, not only when the gesture ends.
     */
    interface StickerItemListener {

        fun onStickerSelected(stickerView: StickerItemView)

        fun onStickerRemoved(stickerView: StickerItemView)

        fun onStickerMoved(stickerView: StickerItemView)

    }



    init {

        // Lets children draw past this view's bounds; for example, at currentScale 0.5 the buttons
        // are scaled by 2 and can reach beyond the edge of the view.
        clipChildren = false

        clipToPadding = false

        initViews()

        setupGestures()

    }



    /**
     * Children are added in drawing order, so the border is drawn under the image and the three
     * buttons over it.
     */
    private fun initViews() {

        // 选中边框使用资源 drawable

        selectionBorderView = View(context).apply {

            background = ContextCompat.getDrawable(context, R.drawable.sticker_border_selected)

            visibility = GONE // 初始隐藏

        }



        imageView = ImageView(context).apply {

            scaleType = ImageView.ScaleType.CENTER_CROP

            background = null

        }



        // 创建删除按钮

        deleteButton = ImageView(context).apply {

            setImageResource(R.drawable.ic_sticker_delete)

            scaleType = ImageView.ScaleType.CENTER_CROP

            visibility = GONE // 初始隐藏

        }



        // 创建旋转按钮

        rotateButton = ImageView(context).apply {

            setImageResource(R.drawable.ic_sticker_rotate)

            scaleType = ImageView.ScaleType.CENTER_CROP

            visibility = GONE // 初始隐藏

        }



        // 创建缩放按钮

        scaleButton = ImageView(context).apply {

            setImageResource(R.drawable.ic_sticker_scale)

            scaleType = ImageView.ScaleType.CENTER_CROP

            visibility = GONE // 初始隐藏

        }



        // 添加视图

        addView(selectionBorderView)

        addView(imageView)

        addView(deleteButton)

        addView(rotateButton)

        addView(scaleButton)

        

        // 设置 StickerItemView 的默认大小

        val fixedSizePx = dpToPx(DEFAULT_SIZE)

        // Half a button of padding on each side matches the space that adjustSizeToImage reserves
        // for buttons centred on the border corners.
        val buttonExtraPx = dpToPx(BUTTON_SIZE / 2)

        val layoutParams = LayoutParams(fixedSizePx, fixedSizePx)

        this.layoutParams = layoutParams

        setPadding(buttonExtraPx, buttonExtraPx, buttonExtraPx, buttonExtraPx) // 预留控件溢出空间

        

        updateButtonScale()

    }



    private fun setupGestures() {

        setupImageViewTouchListener()

        setupButtonListeners()

    }



    /**
     * Raw screen coordinates are used throughout because the view moves under the finger during a
     * drag, which would change its local coordinates between events.
     */
    private fun setupImageViewTouchListener() {

        imageView.setOnTouchListener { view, event ->

            when (event.action) {

                // event.action is compared unmasked, so secondary-pointer events fall to the else
                // branch and are not consumed.
                MotionEvent.ACTION_DOWN -> {

                    touchDownRawX = event.rawX

                    touchDownRawY = event.rawY

                    touchDownWasSelected = isSelected

                    touchMovedBeyondTapSlop = false

                    // Selecting on the first touch lets the same press go on to drag the sticker,
                    // with no separate tap needed first.
                    if (!touchDownWasSelected) {

                        setSelected(true)

                        listener?.onStickerSelected(this)

                    }

                    startDragGesture(event)

                    true

                }

                MotionEvent.ACTION_MOVE -> {

                    // Once the slop is exceeded the flag stays set for the rest of the gesture,
                    // even if the finger returns to where it started.
                    if (!touchMovedBeyondTapSlop) {

                        // Example: with touchSlop 16, a move of 10 px right and 10 px down gives
                        // about 14.1 and still counts as a tap.
                        touchMovedBeyondTapSlop = hypot(

                            (event.rawX - touchDownRawX).toDouble(),

                            (event.rawY - touchDownRawY).toDouble()

                        ).toFloat() > touchSlop

                    }

                    handleDragGesture(event)

                    true

                }

                MotionEvent.ACTION_UP,

                MotionEvent.ACTION_CANCEL -> {

                    // A cancelled gesture is never treated as a click, however little it moved.
                    val isClick = event.action == MotionEvent.ACTION_UP && !touchMovedBeyondTapSlop

                    isDragging = false

                    if (isClick) {

                        performClick()

                        if (touchDownWasSelected) {

                            onSelectedStickerTapped()

                        }

                    }

                    true

                }

                else -> false

            }

        }

    }



    /**
     * Overridden only so that accessibility and click listeners are reached through performClick;
     * it always reports the click as handled.
     */
    override fun performClick(): Boolean {

        super.performClick()

        return true

    }



    private fun setupButtonListeners() {

        deleteButton.setOnClickListener {

            listener?.onStickerRemoved(this)

        }



        // The delete button uses a click listener, while rotate and scale need raw touch streams,
        // so they consume every event from DOWN to UP or CANCEL themselves.
        rotateButton.setOnTouchListener { view, event ->

            when (event.action) {

                MotionEvent.ACTION_DOWN -> {

                    startRotateGesture(event)

                    true

                }

                MotionEvent.ACTION_MOVE -> {

                    handleRotateGesture(event)

                    true

                }

                MotionEvent.ACTION_UP,

                MotionEvent.ACTION_CANCEL -> {

                    isRotating = false

                    true

                }

                else -> false

            }

        }



        scaleButton.setOnTouchListener { view, event ->

            when (event.action) {

                MotionEvent.ACTION_DOWN -> {

                    startScaleGesture(event)

                    true

                }

                MotionEvent.ACTION_MOVE -> {

                    handleScaleGesture(event)

                    true

                }

                MotionEvent.ACTION_UP,

                MotionEvent.ACTION_CANCEL -> {

                    isScaling = false

                    true

                }

                else -> false

            }

        }

    }



    private fun startDragGesture(event: MotionEvent) {

        isDragging = true

        lastTouchX = event.rawX

        lastTouchY = event.rawY

    }



    /**
     * A move without a preceding DOWN on the image does nothing, because isDragging is false.
     */
    private fun handleDragGesture(event: MotionEvent) {

        if (!isDragging) return



        // Screen deltas are added straight to x and y, which assumes the parent shows its children
        // at 1:1 scale on screen.
        var deltaX = event.rawX - lastTouchX

        var deltaY = event.rawY - lastTouchY



        // 移动后限制在画布内

        x += deltaX

        y += deltaY

        // Called after each move, so pushing past an edge leaves the sticker against that edge
        // instead of letting it go outside.
        keepContentInsideCanvas()

        

        lastTouchX = event.rawX

        lastTouchY = event.rawY

        listener?.onStickerMoved(this)

    }



    /**
     * Both raw values are screen pixels, matching the centre computed below.
     */
    private fun startRotateGesture(event: MotionEvent) {

        isRotating = true

        

        // 获取屏幕位置

        val location = IntArray(2)

        (parent as View).getLocationOnScreen(location)

        // The centre is in screen coordinates so it can be compared with rawX and rawY. It is the
        // view's pivot, which rotation and scale leave in place, so it is taken from the parent's
        // position and not from this view's own, which follows its rotated top-left corner.
        centerX = location[0] + x + width / 2f

        centerY = location[1] + y + height / 2f

        

        // 记录初始旋转角度

        initialRotation = currentRotation

        

        // 计算初始触摸角度

        initialAngle = calculateAngle(event.rawX, event.rawY, centerX, centerY)

    }



    /**
     * Example: the start angle is 170° and the finger crosses to -170°, giving a raw delta of
     * -340°; normalising turns it into +20° of clockwise rotation.
     */
    private fun handleRotateGesture(event: MotionEvent) {

        if (!isRotating) return



        val currentAngle = calculateAngle(event.rawX, event.rawY, centerX, centerY)

        // 角度差：当前角度减去初始角度

        var angleDelta = currentAngle - initialAngle



        // 角度差标准化到 [-180, 180] 范围内，避免跳跃
        if (angleDelta > 180f) {
            // Normalising keeps the delta within [-180°, 180°], so the sign stays consistent when
            // atan2 wraps at ±180°.
            angleDelta -= 360f
        } else if (angleDelta < -180f) {
            angleDelta += 360f
        }
        
        // 更新当前旋转角度：初始旋转角度加上角度差
        currentRotation = initialRotation + angleDelta
        // Positive degrees rotate a View clockwise, which matches calculateAngle, since screen y
        // grows downward.
        rotation = currentRotation

        // Rotating changes the bounding box, so the largest scale that fits can shrink; scale is
        // clamped before position so that the position check uses the final size.
        clampScaleForCurrentCanvas()
        keepContentInsideCanvas()

        // 更新模型中的旋转角度（弧度）
        stickerModel?.let { model ->
            val radians = Math.toRadians(currentRotation.toDouble()).toFloat()
            model.radian = radians
        }

        listener?.onStickerMoved(this)
    }



    /**
     * The scale button's position is not used; only the finger's offset from the centre matters.
     */
    private fun startScaleGesture(event: MotionEvent) {

        isScaling = true

        

        // 计算中心点

        val location = IntArray(2)

        (parent as View).getLocationOnScreen(location)

        centerX = location[0] + x + width / 2f

        centerY = location[1] + y + height / 2f

        

        initialScale = currentScale

        val dx = event.rawX - centerX

        val dy = event.rawY - centerY
        // Example: pressing 60 px right and 80 px below the centre gives a distance of 100 and an
        // axis of (0.6, 0.8).
        val distance = calculateDistance(event.rawX, event.rawY, centerX, centerY)

        if (distance > 0f) {
            scaleGestureAxisX = dx / distance
            scaleGestureAxisY = dy / distance
            initialScaleProjection = distance
        } else {
            // A touch exactly on the centre has no direction, so a diagonal unit axis is used and
            // the ratio becomes the raw projection in pixels.
            val fallbackAxis = (sqrt(2.0) / 2.0).toFloat()
            scaleGestureAxisX = fallbackAxis
            scaleGestureAxisY = fallbackAxis
            initialScaleProjection = 1f
        }
    }



    /**
     * Example: the axis is (0.6, 0.8), the start distance 100 and the start scale 1. Moving to
     * (90, 120) from the centre gives a projection of 150, ratio 1.5 and scale 1.5, before
     * clamping.
     */
    private fun handleScaleGesture(event: MotionEvent) {

        if (!isScaling) return



        val dx = event.rawX - centerX

        val dy = event.rawY - centerY
        // Only movement along the start axis counts, so sideways finger drift does not change the
        // scale.
        val projection = dx * scaleGestureAxisX + dy * scaleGestureAxisY
        // Projections below 1 px, including those past the centre, are raised to 1, which yields a
        // tiny ratio that the clamp below turns into the minimum scale.
        val scaleRatio = (projection.coerceAtLeast(1f) / initialScaleProjection)

        // 检查缩放比例是否为无穷大或无效值，防止崩溃
        if (scaleRatio.isInfinite() || scaleRatio.isNaN()) {
            return
        }

        // 使用动态最小缩放比例，并确保值在有效范围内
        val maxScaleInsideCanvas = resolveMaxScaleInsideCanvas()
        // The minimum is capped at the maximum because coerceIn throws when its lower bound is
        // above its upper bound, which happens when even minScaleRatio would not fit the canvas.
        val effectiveMinScale = minScaleRatio.coerceAtMost(maxScaleInsideCanvas)
        val nextScale = (initialScale * scaleRatio).coerceIn(effectiveMinScale, maxScaleInsideCanvas)

        currentScale = nextScale
        scaleX = currentScale
        scaleY = currentScale
        keepContentInsideCanvas()
        updateButtonScale()

        stickerModel?.pinchScale = currentScale
        invalidate()

        listener?.onStickerMoved(this)
    }



    /**
     * Example: at currentScale 2 the buttons get 0.5, so 2 × 0.5 keeps them at their laid-out size
     * on screen; a scale of zero or less is treated as 1.
     */
    private fun updateButtonScale() {

        // 按钮按父视图缩放的倒数缩放，让可见尺寸保持稳定。

        val scaleToApply = 1f / (currentScale.takeIf { it > 0f } ?: 1f)



        deleteButton.scaleX = scaleToApply

        deleteButton.scaleY = scaleToApply



        rotateButton.scaleX = scaleToApply

        rotateButton.scaleY = scaleToApply



        scaleButton.scaleX = scaleToApply

        scaleButton.scaleY = scaleToApply

    }

    /**
     * Public so that callers can apply it again after the canvas changes size; it does nothing
     * until the parent and this view both have a size.
     */
    fun keepContentInsideCanvas() {
        val parentView = parent as? View ?: return
        val canvasWidth = parentView.width.toFloat()
        val canvasHeight = parentView.height.toFloat()
        if (canvasWidth <= 0f || canvasHeight <= 0f || width <= 0 || height <= 0) {
            return
        }

        // Uses the same bounds calculation that View applies when drawing, so the box reflects the
        // actual rotated and scaled image and not this view's padded frame.
        val contentBounds = calculateImageBoundsInParent(
            viewX = x,
            viewY = y,
            scale = currentScale,
            rotationDegrees = currentRotation
        ) ?: return

        // Example: canvas width 1000 and bounds from -20 to 300 give dx 20; bounds 1200 wide
        // cannot fit, so they are centred horizontally instead.
        val dx = when {
            contentBounds.width() <= canvasWidth -> when {
                contentBounds.left < 0f -> -contentBounds.left
                contentBounds.right > canvasWidth -> canvasWidth - contentBounds.right
                else -> 0f
            }
            else -> canvasWidth / 2f - contentBounds.centerX()
        }
        val dy = when {
            contentBounds.height() <= canvasHeight -> when {
                contentBounds.top < 0f -> -contentBounds.top
                contentBounds.bottom > canvasHeight -> canvasHeight - contentBounds.bottom
                else -> 0f
            }
            else -> canvasHeight / 2f - contentBounds.centerY()
        }

        // Shifts of half a pixel or less are ignored, so repeated clamping during a gesture does
        // not nudge the view by rounding noise.
        if (abs(dx) > 0.5f || abs(dy) > 0.5f) {
            x += dx
            y += dy
        }
    }

    /**
     * Unlike handleScaleGesture, it leaves position and listeners alone; callers follow it with
     * keepContentInsideCanvas.
     */
    private fun clampScaleForCurrentCanvas() {
        val maxScaleInsideCanvas = resolveMaxScaleInsideCanvas()
        val effectiveMinScale = minScaleRatio.coerceAtMost(maxScaleInsideCanvas)
        val target = currentScale.coerceIn(effectiveMinScale, maxScaleInsideCanvas)
        // Returns early when nothing changes, so calling it after every rotate step does not
        // rewrite the view's scale.
        if (abs(target - currentScale) <= 0.0001f) {
            return
        }
        currentScale = target
        scaleX = currentScale
        scaleY = currentScale
        updateButtonScale()
        stickerModel?.pinchScale = currentScale
    }

    /**
     * Falls back to MAX_SCALE whenever sizes are not yet known, so clamping before the first
     * layout cannot shrink the sticker.
     */
    private fun resolveMaxScaleInsideCanvas(): Float {
        val parentView = parent as? View ?: return MAX_SCALE
        val canvasWidth = parentView.width.toFloat()
        val canvasHeight = parentView.height.toFloat()
        if (canvasWidth <= 0f || canvasHeight <= 0f || width <= 0 || height <= 0) {
            return MAX_SCALE
        }

        // Measured at scale 1 and origin 0, because the box's size grows in proportion to scale
        // and does not depend on position.
        val baseBounds = calculateImageBoundsInParent(
            viewX = 0f,
            viewY = 0f,
            scale = 1f,
            rotationDegrees = currentRotation
        ) ?: return MAX_SCALE
        val baseWidth = baseBounds.width()
        val baseHeight = baseBounds.height()
        if (baseWidth <= 0f || baseHeight <= 0f) {
            return MAX_SCALE
        }

        // Example: canvas 1000×800 and a rotated base box of 400×500 give min(2.5, 1.6) = 1.6.
        val maxWidthScale = canvasWidth / baseWidth
        val maxHeightScale = canvasHeight / baseHeight
        return minOf(maxWidthScale, maxHeightScale).coerceIn(0.01f, MAX_SCALE)
    }

    /**
     * Maps the image's four corners through this view's scale and rotation about its pivot, then
     * offsets them by viewX and viewY, and returns their axis-aligned bounds in parent
     * coordinates.
     */
    private fun calculateImageBoundsInParent(
        viewX: Float,
        viewY: Float,
        scale: Float,
        rotationDegrees: Float
    ): RectF? {
        val localLeft = imageView.left.toFloat()
        val localTop = imageView.top.toFloat()
        val localRight = imageView.right.toFloat()
        val localBottom = imageView.bottom.toFloat()
        if (localRight <= localLeft || localBottom <= localTop) {
            return null
        }

        // Non-finite pivots fall back to the view centre, which is also the default pivot for a
        // view.
        val pivotXValue = pivotX.takeIf { !it.isInfinite() && !it.isNaN() } ?: (width / 2f)
        val pivotYValue = pivotY.takeIf { !it.isInfinite() && !it.isNaN() } ?: (height / 2f)
        val scaleValue = scale.takeIf { !it.isInfinite() && !it.isNaN() && it > 0f } ?: 1f
        val radians = Math.toRadians(rotationDegrees.toDouble())
        val cosValue = cos(radians).toFloat()
        val sinValue = sin(radians).toFloat()

        val corners = listOf(
            localLeft to localTop,
            localRight to localTop,
            localRight to localBottom,
            localLeft to localBottom
        )

        var minX = Float.POSITIVE_INFINITY
        var minY = Float.POSITIVE_INFINITY
        var maxX = Float.NEGATIVE_INFINITY
        var maxY = Float.NEGATIVE_INFINITY

        // Scaling happens before rotating, and both are about the pivot, which is the order View
        // uses when it combines scale and rotation.
        for ((cornerX, cornerY) in corners) {
            val centeredX = (cornerX - pivotXValue) * scaleValue
            val centeredY = (cornerY - pivotYValue) * scaleValue
            val rotatedX = centeredX * cosValue - centeredY * sinValue
            val rotatedY = centeredX * sinValue + centeredY * cosValue
            val parentX = viewX + pivotXValue + rotatedX
            val parentY = viewY + pivotYValue + rotatedY

            minX = min(minX, parentX)
            minY = min(minY, parentY)
            maxX = maxOf(maxX, parentX)
            maxY = maxOf(maxY, parentY)
        }

        // A non-finite scale or rotation can leave corner values non-finite; null then makes every
        // caller skip clamping.
        if (minX.isInfinite() || minX.isNaN() || minY.isInfinite() || minY.isNaN() ||
            maxX.isInfinite() || maxX.isNaN() || maxY.isInfinite() || maxY.isNaN()
        ) {
            return null
        }
        return RectF(minX, minY, maxX, maxY)
    }



    /**
     * Returns degrees in (-180, 180], measured from the positive x axis; because screen y points
     * down, positive angles run clockwise.
     */
    private fun calculateAngle(currentX: Float, currentY: Float, originX: Float, originY: Float): Float {

        val dx = currentX - originX

        val dy = currentY - originY

        return atan2(dy.toDouble(), dx.toDouble()).toFloat() * 180 / Math.PI.toFloat()

    }



    private fun calculateDistance(x1: Float, y1: Float, x2: Float, y2: Float): Float {

        val dx = x1 - x2

        val dy = y1 - y2

        return sqrt(dx.pow(2) + dy.pow(2))

    }



    // 布局图片、选中边框和控制按钮

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {

        // Placement uses the full size, not the padding, so the image is always centred in this
        // view's frame.
        val totalWidth = right - left

        val totalHeight = bottom - top



        // A subclass can enlarge the border past the image through selectionBorderInsetDp;
        // render-only mode uses no inset.
        val borderInset = if (renderOnlyMode) 0 else dpToPx(selectionBorderInsetDp())
        val imageLeft = (totalWidth - imageWidth) / 2
        val imageTop = (totalHeight - imageHeight) / 2
        imageView.layout(imageLeft, imageTop, imageLeft + imageWidth, imageTop + imageHeight)



        // The border view is laid out even while hidden, so it needs no new layout pass when
        // selection shows it.
        selectionBorderView.layout(

            imageLeft - borderInset,

            imageTop - borderInset,

            imageLeft + imageWidth + borderInset,

            imageTop + imageHeight + borderInset

        )

        

        // In render-only mode the buttons keep whatever bounds they last had; they stay hidden
        // because setSelected keeps them GONE.
        if (!renderOnlyMode) {
            updateButtonPositions()
        }

    }



    /**
     * Each button is centred on a corner of the border, so half of it lies outside the border; the
     * BUTTON_SIZE of extra space in adjustSizeToImage gives each side that half.
     */
    private fun updateButtonPositions() {

        val btnSize = dpToPx(BUTTON_SIZE)

        val borderInset = dpToPx(selectionBorderInsetDp())

        val borderLeft = imageView.left - borderInset

        val borderTop = imageView.top - borderInset

        val borderRight = imageView.right + borderInset

        val borderBottom = imageView.bottom + borderInset



        val centeredHorizontalOffset = btnSize / 2



        // Delete sits at the top-left corner, rotate at the bottom-left and scale at the
        // bottom-right.
        deleteButton.layout(

            borderLeft - centeredHorizontalOffset,

            borderTop - centeredHorizontalOffset,

            borderLeft + centeredHorizontalOffset,

            borderTop + centeredHorizontalOffset

        )



        rotateButton.layout(

            borderLeft - centeredHorizontalOffset,

            borderBottom - centeredHorizontalOffset,

            borderLeft + centeredHorizontalOffset,

            borderBottom + centeredHorizontalOffset

        )



        scaleButton.layout(

            borderRight - centeredHorizontalOffset,

            borderBottom - centeredHorizontalOffset,

            borderRight + centeredHorizontalOffset,

            borderBottom + centeredHorizontalOffset

        )

    }



    /**
     * Sizes the image to fit the default maximum size, unless a subclass asks for the bitmap's own
     * size.
     */
    open fun setStickerBitmap(bitmap: Bitmap) {

        stickerBitmap = bitmap

        lastRequestedMaxSize = null

        imageView.setImageBitmap(bitmap)

        adjustSizeToImage(bitmap)

    }



    /**
     * maxSize is in pixels and is remembered so that setRenderOnlyMode can size the view the same
     * way again.
     */
    open fun setStickerBitmap(bitmap: Bitmap, maxSize: Int) {

        stickerBitmap = bitmap

        lastRequestedMaxSize = maxSize

        imageView.setImageBitmap(bitmap)

        adjustSizeToImage(bitmap, maxSize)

    }

    /**
     * Sets the base image size directly in pixels and resets scale to 1, so the given size is what
     * appears on screen.
     */
    fun setStickerBitmapForTargetContentSize(
        bitmap: Bitmap,
        targetContentWidth: Float,
        targetContentHeight: Float
    ) {
        stickerBitmap = bitmap
        lastRequestedMaxSize = null
        imageView.setImageBitmap(bitmap)
        adjustSizeToContentSize(bitmap, targetContentWidth, targetContentHeight)
    }

    /**
     * Does nothing until a bitmap has been set.
     */
    fun resizeContentToDisplaySize(targetContentWidth: Float, targetContentHeight: Float) {
        val bitmap = stickerBitmap ?: return
        adjustSizeToContentSize(bitmap, targetContentWidth, targetContentHeight)
    }



    /**
     * The default maximum is DEFAULT_SIZE in pixels; the result sets imageWidth, imageHeight,
     * minScaleRatio and the layout size.
     */
    private fun adjustSizeToImage(bitmap: Bitmap, maxSize: Int = dpToPx(DEFAULT_SIZE)) {

        val originalWidth = bitmap.width

        val originalHeight = bitmap.height



        val maxSizeFloat = maxSize.toFloat() // 使用传入的最大尺寸或默认尺寸

        // Captured before requestLayout, so the centre is kept only for a view that had already
        // been laid out; a new view keeps its x and y.
        val hasUpdatedLayout = parent != null && width > 0 && height > 0

        val preservedCenterX = x + width / 2f

        val preservedCenterY = y + height / 2f

        

        // 计算按钮和边框需要的额外空间

        val buttonSpace = if (renderOnlyMode) 0 else dpToPx(BUTTON_SIZE)

        val borderInset = if (renderOnlyMode) 0 else dpToPx(selectionBorderInsetDp())

        // Example: at density 2 with no border inset, buttonSpace is 80 px, so a 300×200 image
        // gives a 380×280 view.
        val totalExtraSpace = buttonSpace + borderInset * 2


        val fittedSize = if (usesIntrinsicBitmapSize()) {
            PinStickerGeometry.ImageSize(originalWidth.toFloat(), originalHeight.toFloat())
        } else {
            PinStickerGeometry.calculateBaseImageSize(
                originalWidth,
                originalHeight,
                maxSizeFloat
            )
        }

        // Sizes are raised to at least 1 px so that the image never has zero area, which would
        // make the bounds calculation return null.
        val newWidth = fittedSize.width.roundToInt().coerceAtLeast(1)
        val newHeight = fittedSize.height.roundToInt().coerceAtLeast(1)



        imageWidth = newWidth

        imageHeight = newHeight



        // 计算动态最小缩放比例

        val minSizePx = dpToPx(MIN_SIZE_DP).toFloat() // 将MIN_SIZE_DP转换为像素

        // Example: at density 2, MIN_SIZE_DP is 60 px; a 300×200 image gives 60/200 = 0.3. A 100
        // px side gives 0.6, which is clamped to 0.5.
        val minDimension = min(imageWidth, imageHeight).toFloat() // 找到最小的维度

        minScaleRatio = if (minDimension > 0) {

            minSizePx / minDimension

        } else {

            0.1f // 如果没有有效的尺寸，使用默认值

        }



        // 限制最小缩放比例，确保不会小于10%或大于50%

        minScaleRatio = minScaleRatio.coerceIn(0.1f, 0.5f)



        // 调整StickerItemView的布局参数以适应图片尺寸

        val totalWidth = newWidth + totalExtraSpace

        val totalHeight = newHeight + totalExtraSpace



        // 获取当前布局参数

        val currentLayoutParams = layoutParams

        if (currentLayoutParams == null) {

            // 如果没有布局参数，创建新的

            layoutParams = LayoutParams(totalWidth, totalHeight)

        } else {

            // 更新现有布局参数

            currentLayoutParams.width = totalWidth

            currentLayoutParams.height = totalHeight

        }



        // Without the posted step, the new size would grow or shrink from the top-left corner;
        // after layout the view is moved back so that its centre stays where it was.
        requestLayout()

        // Runs after the new layout, so width and height used for the centre and the clamps are
        // the new ones.
        post {

            if (hasUpdatedLayout && width > 0 && height > 0) {

                x = preservedCenterX - width / 2f

                y = preservedCenterY - height / 2f

            }

            clampScaleForCurrentCanvas()

            keepContentInsideCanvas()

        }

    }

    /**
     * Invalid targets (non-finite, zero or negative) fall back to the default bitmap sizing.
     */
    private fun adjustSizeToContentSize(
        bitmap: Bitmap,
        targetContentWidth: Float,
        targetContentHeight: Float
    ) {
        val safeWidth = targetContentWidth.takeIf { !it.isInfinite() && !it.isNaN() && it > 0f }
        val safeHeight = targetContentHeight.takeIf { !it.isInfinite() && !it.isNaN() && it > 0f }
        if (safeWidth == null || safeHeight == null) {
            adjustSizeToImage(bitmap)
            return
        }

        // Unlike adjustSizeToImage, this does not keep the centre or clamp to the canvas
        // afterwards.
        val newWidth = safeWidth.roundToInt()
        val newHeight = safeHeight.roundToInt()
        imageWidth = newWidth.coerceAtLeast(1)
        imageHeight = newHeight.coerceAtLeast(1)

        val minSizePx = dpToPx(MIN_SIZE_DP).toFloat()
        val minDimension = min(imageWidth, imageHeight).toFloat()
        minScaleRatio = if (minDimension > 0f) {
            minSizePx / minDimension
        } else {
            0.1f
        }.coerceIn(0.1f, 0.5f)

        val buttonSpace = if (renderOnlyMode) 0 else dpToPx(BUTTON_SIZE)
        val borderInset = if (renderOnlyMode) 0 else dpToPx(selectionBorderInsetDp())
        val totalExtraSpace = buttonSpace + borderInset * 2
        val totalWidth = imageWidth + totalExtraSpace
        val totalHeight = imageHeight + totalExtraSpace

        val currentLayoutParams = layoutParams
        if (currentLayoutParams == null) {
            layoutParams = LayoutParams(totalWidth, totalHeight)
        } else {
            currentLayoutParams.width = totalWidth
            currentLayoutParams.height = totalHeight
        }

        // Scale is reset because the target already is the displayed size; keeping the old scale
        // would apply it twice.
        currentScale = 1f
        scaleX = 1f
        scaleY = 1f
        updateButtonScale()
        requestLayout()
    }

    /**
     * Gives the scaled width and height of the image without rotation, not the size of its
     * on-screen bounding box.
     */
    fun getContentDisplaySize(): SizeF {
        val scaleValue = currentScale.takeIf { !it.isInfinite() && !it.isNaN() && it > 0f } ?: 1f
        return SizeF(imageWidth * scaleValue, imageHeight * scaleValue)
    }

    /**
     * Uses the laid-out left once there is one; before layout it works out the centred offset that
     * onLayout will produce.
     */
    fun getContentLeftInView(): Float {
        return if (imageView.left != 0) {
            imageView.left.toFloat()
        } else if (width > 0) {
            (width - imageWidth) / 2f
        } else {
            0f
        }
    }

    fun getContentTopInView(): Float {
        return if (imageView.top != 0) {
            imageView.top.toFloat()
        } else if (height > 0) {
            (height - imageHeight) / 2f
        } else {
            0f
        }
    }

    /**
     * Applies scale about the pivot but not rotation, so the result is exact when the content
     * centre matches the pivot, as it does with a centred image and the default pivot.
     */
    fun getContentCenterInParent(): PointF {
        val scaleValue = currentScale.takeIf { !it.isInfinite() && !it.isNaN() && it > 0f } ?: 1f
        val pivotXValue = pivotX.takeIf { !it.isInfinite() && !it.isNaN() } ?: (width / 2f)
        val pivotYValue = pivotY.takeIf { !it.isInfinite() && !it.isNaN() } ?: (height / 2f)
        val contentCenterX = getContentLeftInView() + imageWidth / 2f
        val contentCenterY = getContentTopInView() + imageHeight / 2f

        return PointF(
            x + pivotXValue + (contentCenterX - pivotXValue) * scaleValue,
            y + pivotYValue + (contentCenterY - pivotYValue) * scaleValue
        )
    }



    /**
     * Render-only mode forces everything hidden, whatever the requested state, though isSelected
     * still records it.
     */
    override fun setSelected(selected: Boolean) {

        isSelected = selected

        if (renderOnlyMode) {
            deleteButton.visibility = GONE
            rotateButton.visibility = GONE
            scaleButton.visibility = GONE
            selectionBorderView.visibility = GONE
            imageView.background = null
            return
        }

        

        // 更新控制按钮的可见性

        val visibility = if (selected) VISIBLE else GONE

        deleteButton.visibility = visibility

        rotateButton.visibility = visibility

        scaleButton.visibility = visibility

        

        // 选中边框随选中状态显示，图片本身不加背景

        selectionBorderView.visibility = visibility

        imageView.background = null

    }



    open fun setListener(listener: StickerItemListener) {

        this.listener = listener

    }



    /**
     * Switching the mode changes the reserved space, so the bitmap is sized again with the same
     * maximum it was last given.
     */
    fun setRenderOnlyMode(enabled: Boolean) {
        if (renderOnlyMode == enabled) return
        renderOnlyMode = enabled
        // The padding follows the mode so that it matches the extra space that adjustSizeToImage
        // reserves.
        val contentPadding = if (enabled) 0 else dpToPx(BUTTON_SIZE / 2)
        setPadding(contentPadding, contentPadding, contentPadding, contentPadding)
        setSelected(false)
        val bitmap = stickerBitmap
        if (bitmap != null) {
            val savedMaxSize = lastRequestedMaxSize
            if (savedMaxSize != null) {
                adjustSizeToImage(bitmap, savedMaxSize)
            } else {
                adjustSizeToImage(bitmap)
            }
        } else {
            requestLayout()
        }
    }



    /**
     * applyTransforms false attaches the model without changing the view, leaving the current
     * transform in place.
     */
    open fun setStickerModel(model: StickerItemModel, applyTransforms: Boolean = true) {

        this.stickerModel = model

        if (applyTransforms) {

            applyModelTransforms()

        }

    }



    /**
     * Writes the current rotation and scale into the model before returning it, so the model
     * returned is changed in place.
     */
    open fun getStickerModel(defaultImageMaxSize: Int? = null): StickerItemModel? {

        stickerModel?.let {

            updateModelFromCurrentView(it, defaultImageMaxSize)

        }

        return stickerModel

    }



    /**
     * Posted so that the view and its parent have sizes when clamping runs; before layout the
     * clamps would do nothing.
     */
    private fun applyModelTransforms() {

        stickerModel?.let { model ->

            // 延迟应用，确保视图已经完成布局

            post {

                currentRotation = model.rotationDegrees

                rotation = currentRotation



                // The stored scale is applied as it stands and then clamped, so a value saved for
                // a larger canvas shrinks to fit this one.
                currentScale = model.pinchScale

                scaleX = currentScale

                scaleY = currentScale

                updateButtonScale()



                clampScaleForCurrentCanvas()
                keepContentInsideCanvas()

            }

        }

    }



    /**

     * 从当前视图状态更新数据模型。

     */

    protected fun updateModelFromCurrentView(model: StickerItemModel, defaultImageMaxSize: Int? = null) {

        // Rotation is stored in radians, converted from the view's degrees.
        model.radian = Math.toRadians(currentRotation.toDouble()).toFloat()

        model.pinchScale = resolvePersistedPinchScale(defaultImageMaxSize)

        model.geometryVersion = 2

    }



    /**
     * With a positive defaultImageMaxSize, the scale is expressed relative to that size instead of
     * this view's base image size.
     */
    private fun resolvePersistedPinchScale(defaultImageMaxSize: Int?): Float {
        val expectedMaxSize = defaultImageMaxSize?.takeIf { it > 0 } ?: return currentScale
        val currentMaxContentSize = maxOf(imageWidth, imageHeight)
        if (currentMaxContentSize <= 0) {
            return currentScale
        }
        // Example: a 300×200 image at scale 1.5 shows 450 px; an expected size of 300 gives 1.5,
        // and 600 gives 0.75. Results below 0.1 are raised to 0.1.
        val displayedMaxContentSize = currentMaxContentSize * currentScale
        return (displayedMaxContentSize / expectedMaxSize.toFloat()).coerceAtLeast(0.1f)
    }

    /**
     * Applies the transform at once, but the canvas clamps are posted so that they run with
     * laid-out sizes.
     */
    fun applyTransformState(scale: Float, rotationDegrees: Float, constrainToCanvas: Boolean = true) {
        currentScale = scale
        currentRotation = rotationDegrees

        scaleX = scale
        scaleY = scale
        rotation = rotationDegrees
        updateButtonScale()

        if (constrainToCanvas) {
            // With constrainToCanvas false, the values are kept even if they exceed the canvas.
            post {
                clampScaleForCurrentCanvas()
                keepContentInsideCanvas()
            }
        }
    }



    /**
     * Rounds to the nearest pixel; for example, 150 dp at density 2.625 is 393.75 and becomes 394.
     */
    private fun dpToPx(dp: Int): Int {

        return (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    }


    /**
     * Subclasses return true to lay out the bitmap at its own pixel size, ignoring the maximum
     * size.
     */
    protected open fun usesIntrinsicBitmapSize(): Boolean = false

    /**
     * Inset in dp between the image and its border; it also widens the reserved space and moves
     * the buttons outward.
     */
    protected open fun selectionBorderInsetDp(): Int = 0

    /**
     * Called after a tap on a sticker that was already selected when the finger went down.
     */
    protected open fun onSelectedStickerTapped() = Unit

}
