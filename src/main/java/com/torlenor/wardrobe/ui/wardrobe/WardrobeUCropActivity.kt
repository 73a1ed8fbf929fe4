/*
 * Extends uCrop's crop screen in four ways. Rotation keeps the user's zoom relative to the crop
 * frame. The zero-ratio aspect preset uses the source image's own ratio. Dragging the crop frame
 * stops the image's animations. Images with an alpha channel are rendered and saved as PNG by
 * TransparentCropRenderer. Both rotation paths measure zoom with manualScale before turning the
 * image and restore it with applyRelativeScale, and both use coverScale as the baseline.
 * cropFrameTurns records the crop frame's orientation for reset, and isSavingTransparentCrop
 * blocks repeat saves until the save coroutine fails or sets its result.
 */
package com.torlenor.wardrobe.ui.wardrobe

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.RectF
import android.net.Uri
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.yalantis.ucrop.R
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import com.yalantis.ucrop.view.GestureCropImageView
import com.yalantis.ucrop.view.UCropView
import com.yalantis.ucrop.view.widget.AspectRatioTextView
import com.yalantis.ucrop.view.widget.HorizontalProgressWheelView
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * Wheel-to-rotation divisor; onScroll divides its delta by this same value, 42.
 */
private const val ROTATE_WHEEL_COEFFICIENT = 42f

private const val SCALE_EPSILON = 0.001f

class WardrobeUCropActivity : UCropActivity() {
    /** 裁剪框随整张旋转转过的 90° 次数（模 4）。 */
    private var cropFrameTurns = 0

    /** 正在拖动裁剪框时为 true。 */
    private var isMovingCropFrame = false

    /** 透明裁剪结果正在渲染/写入时为 true，防止重复保存。 */
    private var isSavingTransparentCrop = false

    /**
     * Runs after super.onCreate because each installer looks up views by uCrop ids. Each installer
     * returns quietly if its view is missing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        installStableRotationControls()
        installSourceAspectControl()
        installFreeCropGestures()
    }

    /**
     * 裁剪框变化时同步给 imageView；拖动裁剪框期间取消图片的自动动画。
     * 触摸事件不消费，只在 ACTION_MOVE 置标志，抬起/取消后再清除。
     */
    private fun installFreeCropGestures() {
        // Without the crop view, uCrop's default listeners stay in place.
        val cropView = findViewById<UCropView>(R.id.ucrop) ?: return
        val imageView = cropView.cropImageView
        // Setting this listener takes over passing each new frame to the image view through
        // setCropRect.
        cropView.overlayView.setOverlayViewChangeListener { rect ->
            imageView.setCropRect(rect)
            // Only while the frame is being dragged are the image's running animations cancelled,
            // so the image does not animate while the frame moves.
            if (isMovingCropFrame) imageView.cancelAllAnimations()
        }
        cropView.overlayView.setOnTouchListener { view, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_MOVE -> isMovingCropFrame = true
                // Clearing the flag is posted, so it happens after this event has been fully
                // dispatched, including any frame change the overlay reports for it.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> view.post { isMovingCropFrame = false }
            }
            // Returning false leaves the event to the overlay, which still resizes the frame.
            false
        }
        suppressImageWrapOnGestureEnd(imageView)
    }

    /**
     * 手势超过触摸阈值或出现多指后，抬手时消费 ACTION_UP，
     * 使图片不会在手势结束时被自动拉回裁剪框内。
     */
    private fun suppressImageWrapOnGestureEnd(imageView: GestureCropImageView) {
        // Compared in squared form below, which avoids a square root.
        val touchSlop = ViewConfiguration.get(imageView.context).scaledTouchSlop
        var downX = 0f
        var downY = 0f
        var moved = false
        // Per-gesture state lives in the captured locals, and ACTION_DOWN resets it.
        imageView.setOnTouchListener { _, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    downX = event.x
                    downY = event.y
                    moved = false
                }
                // A second finger counts as movement whatever the distance.
                MotionEvent.ACTION_POINTER_DOWN -> moved = true
                // A plain tap, with one finger and no movement, returns false here, so the image
                // view's normal up handling still runs.
                MotionEvent.ACTION_UP -> if (moved) return@setOnTouchListener true
                MotionEvent.ACTION_MOVE -> if (!moved) {
                    val dx = event.x - downX
                    val dy = event.y - downY
                    // For example, with a slop of 8 px, a move of (6, 6) gives 72 > 64, so it
                    // counts as moved.
                    if (dx * dx + dy * dy > touchSlop * touchSlop) moved = true
                }
            }
            false
        }
    }

    /**
     * 旋转 90° 按钮：图片与裁剪框一起转（裁剪框宽高对调），保持相对放大比例。
     * 重置按钮：图片转回 0°，若裁剪框转过奇数次则一并换回原朝向。
     */
    private fun installStableRotationControls() {
        val cropView = findViewById<UCropView>(R.id.ucrop) ?: return
        findViewById<View>(R.id.wrapper_rotate_by_angle)?.setOnClickListener {
            // Rotate first, then count the turn modulo 4; a fourth click takes 3 back to 0.
            rotateCropView(cropView, rotateCropFrame = true, degrees = 90f)
            cropFrameTurns = (cropFrameTurns + 1) % 4
        }
        findViewById<View>(R.id.wrapper_reset_rotate)?.setOnClickListener {
            val cropImageView = cropView.cropImageView
            // Rotating by the negative current angle brings the image back to 0. The frame swaps
            // back only after an odd number of turns, because two swaps cancel out. For example,
            // one click plus 5° on the wheel gives an angle of 95, so this rotates by -95 and
            // swaps the frame.
            rotateCropView(cropView, rotateCropFrame = cropFrameTurns % 2 == 1, degrees = -cropImageView.currentAngle)
            cropFrameTurns = 0
        }
        installRotateWheel(cropView)
    }

    /**
     * 底部转盘：滚动时直接旋转图片，开始时记下相对放大比例，结束时按该比例重新铺满裁剪框。
     */
    private fun installRotateWheel(cropView: UCropView) {
        val wheel = findViewById<HorizontalProgressWheelView>(R.id.rotate_scroll_wheel) ?: return
        val imageView = cropView.cropImageView
        val overlay = cropView.overlayView
        wheel.setScrollingListener(object : HorizontalProgressWheelView.ScrollingListener {
            // Scale relative to the frame, stored per listener and captured again at every scroll
            // start.
            private var scaleBeforeScroll = 1f
            override fun onScrollStart() {
                // Cancels animations first so an animation still running cannot change the scale
                // being measured.
                imageView.cancelAllAnimations()
                scaleBeforeScroll = manualScale(imageView, RectF(overlay.cropViewRect))
            }
            override fun onScroll(delta: Float, totalDistance: Float) {
                // Only rotates while scrolling; for example, a delta of 84 turns the image by 2°.
                // The scale is corrected only in onScrollEnd.
                imageView.postRotate(delta / 42f)
            }
            override fun onScrollEnd() {
                applyRelativeScale(imageView, scaleBeforeScroll, RectF(overlay.cropViewRect))
            }
        })
    }

    /**
     * 宽高比为 0 的预设项改为使用原图宽高比（按当前旋转朝向），并手动更新选中状态。
     */
    private fun installSourceAspectControl() {
        val layout = findViewById<ViewGroup>(R.id.layout_aspect_ratio) ?: return
        // Collects the direct child ViewGroups; each wrapper's first child is expected to be an
        // AspectRatioTextView.
        val ratioViews = (0 until layout.childCount).mapNotNull { layout.getChildAt(it) as? ViewGroup }
        for (wrapper in ratioViews) {
            val text = wrapper.getChildAt(0) as? AspectRatioTextView ?: continue
            // 只接管宽高比为 0 的预设，其余保持 uCrop 默认行为。
            if (text.getAspectRatio(false) != 0f) continue
            wrapper.setOnClickListener { clicked ->
                val ucropView = findViewById<UCropView>(R.id.ucrop)
                if (ucropView != null) {
                    val image = ucropView.cropImageView
                    image.setTargetAspectRatio(sourceAspectRatio(image))
                    image.setImageToWrapCropBounds()
                    // Because this preset's click listener is replaced here, selection is set by
                    // hand. Only the clicked wrapper is marked, compared by identity, and an
                    // already selected preset is left as it is.
                    if (!clicked.isSelected) {
                        for (w in ratioViews) w.isSelected = (w === clicked)
                    }
                }
            }
        }
    }

    /** 记相对比例 → 转图片（可选地对调裁剪框宽高）→ 按同一相对比例重新铺满。 */
    private fun rotateCropView(cropView: UCropView, degrees: Float, rotateCropFrame: Boolean) {
        // Zero degrees is a no-op, for example reset when the image is already at 0.
        if (degrees == 0f) return

        val imageView = cropView.cropImageView
        val cropRect = RectF(cropView.overlayView.cropViewRect)
        // An empty frame gives no basis for measuring scale.
        if (cropRect.isEmpty) return
        // Measured before rotating, against the old angle and the old frame.
        val scale = manualScale(imageView, cropRect)
        imageView.cancelAllAnimations()
        imageView.postRotate(degrees)
        if (rotateCropFrame) {
            // 用旋转前裁剪框的宽高比倒数，使裁剪框随图片转向。
            imageView.setTargetAspectRatio(cropRect.height() / cropRect.width())
            // Cancels again after the aspect change so the rescale below is not followed by other
            // movement.
            imageView.cancelAllAnimations()
        }
        // Reads the frame again, because rotateCropFrame may have changed it.
        applyRelativeScale(imageView, scale, RectF(cropView.overlayView.cropViewRect))
    }

    /** 源图固有宽高比；图片处于奇数个 90° 时取倒数。无图或尺寸无效时返回 0。 */
    private fun sourceAspectRatio(imageView: GestureCropImageView): Float {
        val drawable = imageView.drawable ?: return 0f
        if (drawable.intrinsicWidth <= 0 || drawable.intrinsicHeight <= 0) return 0f
        val ratio = drawable.intrinsicWidth.toFloat() / drawable.intrinsicHeight.toFloat()
        // For example, a 4000×3000 source has a ratio of 1.333; at 90° this returns 0.75.
        return if (isQuarterTurn(imageView.currentAngle)) 1f / ratio else ratio
    }

    /**
     * True only within 0.01 turn (0.9°) of an odd multiple of 90, such as 90, 270 or -90. 180
     * gives false, and 95 is 1.056 turns, off by 0.056, so it also gives false.
     */
    private fun isQuarterTurn(angle: Float): Boolean {
        val turns = angle / 90f
        return abs(turns - turns.roundToInt()) < 0.01f && turns.roundToInt() % 2 != 0
    }

    /** 当前缩放相对于刚好铺满裁剪框的缩放的倍数，至少为 1。 */
    private fun manualScale(imageView: GestureCropImageView, cropRect: RectF): Float {
        // For example, coverScale 2 and currentScale 3 give 1.5, while currentScale 1.8 gives 0.9,
        // which is raised to 1.
        val coverScale = coverScale(imageView, imageView.currentAngle, cropRect)
        // No drawable or an empty rect yields 0, which is treated as no extra zoom.
        if (coverScale <= 0f) return 1f
        return (imageView.currentScale / coverScale).coerceAtLeast(1f)
    }

    /** 按记下的相对比例，以裁剪框中心为基点把图片缩放到新的铺满缩放 × 相对比例。 */
    private fun applyRelativeScale(imageView: GestureCropImageView, manualScale: Float, cropRect: RectF) {
        val oldScale = imageView.currentScale
        if (oldScale <= 0f || cropRect.isEmpty) return
        val coverScale = coverScale(imageView, imageView.currentAngle, cropRect)
        if (coverScale <= 0f) return
        val newScale = coverScale * manualScale
        imageView.cancelAllAnimations()
        // Skips changes under 0.1% of the current scale. For example, going from 2 to 2.001
        // differs by 0.001, which is below 0.002.
        if (abs(newScale - oldScale) > oldScale * 0.001f) {
            // Scaling around the frame's centre keeps the framed content centred.
            imageView.postScale(newScale / oldScale, cropRect.centerX(), cropRect.centerY())
        }
        imageView.setImageToWrapCropBounds(false)
    }

    /** 在给定角度下，使图片完全覆盖裁剪框所需的最小缩放。 */
    private fun coverScale(imageView: GestureCropImageView, angle: Float, cropRect: RectF): Float {
        val drawable = imageView.drawable ?: return 0f
        val halfWidth = drawable.intrinsicWidth / 2f
        val halfHeight = drawable.intrinsicHeight / 2f
        if (halfWidth <= 0f || halfHeight <= 0f || cropRect.isEmpty) return 0f
        val radians = Math.toRadians(angle.toDouble())
        val cosTheta = cos(radians).toFloat()
        val sinTheta = sin(radians).toFloat()
        val rectHalfWidth = cropRect.width() / 2f
        val rectHalfHeight = cropRect.height() / 2f
        // Turns each frame corner, relative to the frame centre, into image axes and keeps the
        // largest ratio to the image's half-size. For example, at 0° with a 400×300 frame and a
        // 1000×500 image, 200/500 = 0.4 and 150/250 = 0.6, so the result is 0.6.
        var result = 0f
        // corner and side each take only -1 and 1, which gives the four corners.
        var corner = -1f
        while (corner <= 1f) {
            var side = -1f
            while (side <= 1f) {
                val x = corner * rectHalfWidth
                val y = side * rectHalfHeight
                result = max(result, max(
                    abs(x * cosTheta + y * sinTheta) / halfWidth,
                    abs(-x * sinTheta + y * cosTheta) / halfHeight
                ))
                side += 2f
            }
            corner += 2f
        }
        return result
    }

    /** 保存前若裁剪框超出图片范围，就把它平移回图片内。 */
    private fun clampCropRectToImage(cropView: UCropView) {
        val imageView = cropView.cropImageView
        val safeRect = cropRectInsideImage(imageView, RectF(cropView.overlayView.cropViewRect)) ?: return
        // Only the image view's crop rect is replaced here; the overlay view is not changed.
        imageView.setCropRect(safeRect)
        imageView.cancelAllAnimations()
    }

    /**
     * 返回平移到图片范围内、形状与尺寸不变的裁剪框；已在图内或无法平移解决时返回 null。
     */
    private fun cropRectInsideImage(
        imageView: GestureCropImageView,
        cropRect: RectF
    ): RectF? {
        val drawable = imageView.drawable ?: return null
        val halfWidth = drawable.intrinsicWidth / 2f
        val halfHeight = drawable.intrinsicHeight / 2f
        // The current scale turns drawable half-sizes into on-screen half-sizes below.
        val scale = imageView.currentScale
        if (halfWidth <= 0f || halfHeight <= 0f || scale <= 0f ||
            cropRect.isEmpty
        ) {
            return null
        }
        val renderedHalfWidth = halfWidth * scale
        val renderedHalfHeight = halfHeight * scale

        // Maps the drawable centre through the image matrix to find where the image centre sits on
        // screen.
        val center = floatArrayOf(halfWidth, halfHeight)
        imageView.imageMatrix.mapPoints(center)

        val radians = Math.toRadians(imageView.currentAngle.toDouble())
        val cosTheta = cos(radians).toFloat()
        val sinTheta = sin(radians).toFloat()
        val cropCorners = floatArrayOf(
            cropRect.left, cropRect.top,
            cropRect.right, cropRect.top,
            cropRect.right, cropRect.bottom,
            cropRect.left, cropRect.bottom
        )

        // 把裁剪框四角转到图片自身坐标系（以图片中心为原点）求包围范围。
        var minX = Float.MAX_VALUE
        var maxX = -Float.MAX_VALUE
        var minY = Float.MAX_VALUE
        var maxY = -Float.MAX_VALUE
        var index = 0
        while (index < cropCorners.size) {
            val deltaX =
                cropCorners[index] - imageView.paddingLeft - center[0]
            val deltaY =
                cropCorners[index + 1] - imageView.paddingTop - center[1]
            // The inverse rotation by currentAngle turns the offset into the image's own axes.
            val imageX = deltaX * cosTheta + deltaY * sinTheta
            val imageY = -deltaX * sinTheta + deltaY * cosTheta
            minX = min(minX, imageX)
            maxX = max(maxX, imageX)
            minY = min(minY, imageY)
            maxY = max(maxY, imageY)
            index += 2
        }

        // For example, with a rendered half-width of 500 and corner x values spanning [-520, 300],
        // the shift is 20.
        val dx = shiftIntoRange(-renderedHalfWidth, renderedHalfWidth, minX, maxX)
            ?: return null
        val dy = shiftIntoRange(-renderedHalfHeight, renderedHalfHeight, minY, maxY)
            ?: return null
        // Both shifts zero means the frame is already inside the image, so nothing is changed.
        if (dx == 0f && dy == 0f) return null

        val safeRect = RectF(cropRect)
        // Rotates the image-axis shift back into screen axes; at 0° it is simply (dx, dy).
        safeRect.offset(
            dx * cosTheta - dy * sinTheta,
            dx * sinTheta + dy * cosTheta
        )
        return safeRect
    }

    /** 把 [min,max] 这段坐标平移进 [low,high] 所需的最小位移；放不下时返回 null。 */
    private fun shiftIntoRange(low: Float, high: Float, min: Float, max: Float): Float? {
        // The allowed shifts run from low-min to high-max, and coercing 0 into that range gives
        // the smallest move. For example, low -5, high 5, min -8 and max 8 give 3 > -3, so this
        // returns null.
        val minShift = low - min
        val maxShift = high - max
        if (minShift > maxShift) return null
        return 0f.coerceIn(minShift, maxShift)
    }

    override fun cropAndSaveImage() {
        val cropView = findViewById<UCropView>(R.id.ucrop)
        val source = cropView?.cropImageView?.viewBitmap

        // 图片含透明通道时自行渲染并保存为 PNG 以保留透明；否则先把裁剪框移回图内，再交给 uCrop。
        if (cropView == null || source == null || !source.hasAlpha()) {
            // The frame is moved back inside the image only on the path handled by uCrop.
            if (cropView != null) clampCropRectToImage(cropView)
            super.cropAndSaveImage()
            return
        }

        // A second tap while saving is ignored.
        if (isSavingTransparentCrop) return
        val outputUri = intent.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT_URI)
        if (outputUri == null) {
            setResultError(IllegalStateException("裁剪输出地址无效"))
            return
        }

        // The flag is set before launching, so taps during the render and write are ignored.
        isSavingTransparentCrop = true
        // The matrix and rect are copied here, so gestures made during the background render
        // cannot change what is cropped.
        val imageMatrix = Matrix(cropView.cropImageView.imageMatrix)
        val imagePaddingLeft = cropView.cropImageView.paddingLeft
        val imagePaddingTop = cropView.cropImageView.paddingTop
        val cropRect = RectF(cropView.overlayView.cropViewRect)
        val currentScale = cropView.cropImageView.currentScale
        // Both extras default to 0 when they are absent.
        val maxWidth = intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0)
        val maxHeight = intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0)
        // lifecycleScope ties the save to the activity's lifecycle.
        lifecycleScope.launch {
            val rendered = try {
                // Rendering runs off the main thread on Dispatchers.Default.
                withContext(Dispatchers.Default) {
                    TransparentCropRenderer.render(
                        source,
                        imageMatrix,
                        imagePaddingLeft,
                        imagePaddingTop,
                        cropRect,
                        currentScale,
                        maxWidth,
                        maxHeight
                    )
                }
            } catch (throwable: Throwable) {
                // Clearing the flag lets the user try again after a failure. On success it stays
                // set until finish.
                isSavingTransparentCrop = false
                setResultError(throwable)
                return@launch
            }

            try {
                withContext(Dispatchers.IO) {
                    // Mode "rwt" opens for writing and truncates any existing content. use closes
                    // the stream even when the exception below is thrown.
                    contentResolver.openOutputStream(outputUri, "rwt").use { stream ->
                        if (stream == null ||
                            !rendered.bitmap.compress(
                                Bitmap.CompressFormat.PNG, 100, stream
                            )
                        ) {
                            throw IOException("无法写入透明裁剪结果")
                        }
                    }
                }
            } catch (throwable: Throwable) {
                // The rendered bitmap is recycled on a write failure too.
                rendered.bitmap.recycle()
                isSavingTransparentCrop = false
                setResultError(throwable)
                return@launch
            }

            try {
                // For example, a 600×400 result reports 1.5.
                val aspectRatio = rendered.width.toFloat() / rendered.height.toFloat()
                setResultUri(outputUri, aspectRatio, 0, 0, rendered.width, rendered.height)
                finish()
            } finally {
                rendered.bitmap.recycle()
            }
        }
    }
}
