/*
 * Builds a cutout mask over a source bitmap from user strokes, taps and erasing, and renders
 * either the image composited with that mask or the final cutout. Touches are mapped from view
 * space into bitmap space with a fit-center scale and offset, then routed by the current tool:
 * fast-select strokes paint into the mask, negative-brush and eraser strokes clear it, and the
 * magic wand runs a multi-seed flood fill, on the IO dispatcher when a lifecycle owner is found.
 * Committed edits save the mask to the undo/redo manager and rebuild displayBitmap, which onDraw
 * scales into the view. Background fills carry a request id, and any newer request, tool switch,
 * undo, redo, preview toggle or detach bumps it so that stale results are recycled instead of
 * merged. setOriginalBitmap must run before touches have any effect.
 */
package com.torlenor.wardrobe.ui.wardrobe

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.Point
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.torlenor.wardrobe.utils.EnhancedSelectionUtils
import com.torlenor.wardrobe.utils.FastSelectionUtils
import com.torlenor.wardrobe.utils.Logger
import com.torlenor.wardrobe.utils.MaskUtils
import com.torlenor.wardrobe.utils.SimpleFloodFill
import com.torlenor.wardrobe.utils.SmartSeedUtils
import com.torlenor.wardrobe.utils.SmartSelectionUtils
import com.torlenor.wardrobe.utils.UndoRedoManager

import java.util.concurrent.CancellationException

import kotlin.math.roundToInt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * 手动抠图视图
 * 支持多种工具：快速选择（拖动）、魔法棒（单击）、画笔、橡皮擦、显示切换
 */
@Deprecated(message = "旧版抠图实现已停用，请使用 CutoutEditorView", level = DeprecationLevel.WARNING)
class ManualCutoutView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Holds one engine, pairing a user-facing name with a logging name.
     */
    enum class SelectionEngine(
        val displayName: String,
        val logName: String
    ) {
        TRADITIONAL("传统算法", "Traditional.ManualSelection")
    }

    /**
     * Tools are plain Ints compared in when branches, so a value outside these constants falls
     * into the else branches of onTouchEvent and finishDrawing, where it is treated as a painting
     * stroke.
     */
    companion object {
        // 工具类型常量
        const val TOOL_FAST_SELECT = 0
        /**
         * Strokes with this tool clear mask pixels exactly like the eraser, but they use brushSize
         * rather than eraserSize as the width.
         */
        const val TOOL_BRUSH_NEGATIVE = 1
        const val TOOL_ERASER = 2
        /**
         * The wand acts only on ACTION_DOWN; it never builds a path and never shows the magnifier.
         */
        const val TOOL_MAGIC_WAND = 3

        // 背景模式常量
        const val BACKGROUND_NONE = 0
        /**
         * BACKGROUND_NONE has no branch in drawBackground, so nothing is painted behind
         * transparent mask areas in that mode.
         */
        const val BACKGROUND_CHECKERBOARD = 1
        const val BACKGROUND_WHITE = 2
        const val BACKGROUND_BLACK = 3

        /**
         * Sizes are in bitmap pixels, because strokes are recorded in bitmap coordinates; they are
         * multiplied by the display scale only when previewed on screen.
         */
        private const val DEFAULT_BRUSH_SIZE = 30f
        private const val DEFAULT_ERASER_SIZE = 50f
        /**
         * Starting colour tolerance; the tolerance setter keeps any later value within 1..255.
         */
        private const val DEFAULT_TOLERANCE = 35f
        /**
         * Upper bound for the lens diameter; drawMagnifier also caps it at 38% of the smaller side
         * of the image as shown.
         */
        private const val MAGNIFIER_SIZE_DP = 96f
        private const val MAGNIFIER_MARGIN_DP = 12f

        /**
         * The lens shows width/2.5 bitmap pixels. For example, a 192 px lens samples a 76.8 px
         * wide window, so each bitmap pixel covers 2.5 screen pixels.
         */
        private const val MAGNIFIER_ZOOM = 2.5f
    }

    /**
     * 显示模式枚举
     */
    enum class DisplayMode {
        /**
         * Selects which composite updateDisplayBitmap builds: the image with the mask applied, or
         * the final cutout.
         */
        EDIT_MASK,      // 显示可编辑遮罩 + 原图叠加
        RESULT_PREVIEW  // 显示最终抠图结果
    }

    // 核心数据
    private var originalBitmap: Bitmap? = null
    /**
     * Same size as originalBitmap and owned by this view; it is recycled when replaced by undo or
     * redo, when a new image is set, and on detach.
     */
    private var currentMask: Bitmap? = null
    /**
     * Derived from originalBitmap and currentMask by updateDisplayBitmap, which recycles the
     * previous instance before assigning a new one.
     */
    private var displayBitmap: Bitmap? = null

    // 状态管理
    private var currentTool: Int = TOOL_FAST_SELECT

    /**
     * Changing tools cancels a pending wand fill, sending completion if a job existed, and drops
     * an unfinished stroke without writing it to the mask. Re-selecting the same tool leaves a
     * stroke in progress untouched.
     */
    fun setCurrentTool(tool: Int) {
        if (currentTool != tool) {
            cancelSelectionRequest(notifyComplete = true)
            if (isDrawing) {
                currentPath.reset()
                isDrawing = false
                hideMagnifier()
                onToolListener?.onDrawingEnd()
                invalidate()
            }
        }
        currentTool = tool
    }

    private var displayMode: DisplayMode = DisplayMode.EDIT_MASK
    /**
     * Redraws only on an actual change, so repeated assignment of the same mode costs nothing.
     */
    var backgroundMode: Int = BACKGROUND_CHECKERBOARD
        set(value) {
            if (field != value) {
                field = value
                invalidate()
            }
        }

    // 画笔设置
    private var brushSize: Float = DEFAULT_BRUSH_SIZE
    private var eraserSize: Float = DEFAULT_ERASER_SIZE

    /**
     * Not clamped; the value becomes the stroke width in bitmap pixels for the fast-select and
     * negative-brush tools.
     */
    fun setBrushSize(size: Float) {
        brushSize = size
    }

    fun setEraserSize(size: Float) {
        eraserSize = size
    }

    // 容差限制在 1..255
    var tolerance: Float = DEFAULT_TOLERANCE
        set(value) {
            // Out-of-range input is pinned rather than rejected: 300 becomes 255 and 0 becomes 1.
            field = value.coerceIn(1f, 255f)
            updateSmartSelectionConfig()
        }

    // 选择引擎配置
    var selectionEngine: SelectionEngine = SelectionEngine.TRADITIONAL
        set(value) {
            if (field == value) return
            field = value
        }
    private val selectionConfig = FastSelectionUtils.SelectionConfig()
    private val enhancedConfig = EnhancedSelectionUtils.EnhancedConfig()
    /**
     * Copies of recent stroke paths, appended by extractSeedPointsFromPath and capped there at 10
     * entries.
     */
    private val userPathHistory = mutableListOf<Path>()

    // 增强算法开关
    private var useEnhancedSelection: Boolean = false

    /**
     * Read by extractSeedPointsFromPath to decide between SmartSeedUtils seeds and the legacy even
     * sampling.
     */
    private var useSmartSeedOptimization: Boolean = false

    fun setUseEnhancedSelection(enabled: Boolean) {
        useEnhancedSelection = enabled
    }

    fun isUseEnhancedSelection(): Boolean = useEnhancedSelection

    fun setUseSmartSeedOptimization(enabled: Boolean) {
        useSmartSeedOptimization = enabled
    }

    // 绘制工具
    private val currentPath = Path()

    // 异步处理
    @Volatile
    private var selectionRequestId: Int = 0
    private var fastSelectionJob: Job? = null

    // 智能选择配置
    private var useSmartSelection: Boolean = true
    /**
     * Fixed smart-selection settings captured with the tolerance value present at construction.
     */
    private val smartConfig = SmartSelectionUtils.SmartSelectionConfig(
        tolerance = tolerance,
        enableSmartAugmentation = true,
        enableRealTimeUpdate = true,
        colorSpaceMode = SmartSelectionUtils.ColorSpaceMode.LAB,
        enableFillHoles = true,
        minHoleSize = 30,
        featherSize = 50
    )

    // 更新智能选择配置
    private fun updateSmartSelectionConfig() {
        smartConfig.copy(
            tolerance = tolerance
        )
    }

    /**
     * 设置色彩空间模式（当前不生效）
     */
    fun setColorSpace(colorSpace: EnhancedSelectionUtils.ColorSpace) {
        // No-op
    }

    fun setEnhancedAlgorithmType(algorithmType: EnhancedSelectionUtils.AlgorithmType) {
        // No-op
    }

    /**
     * 获取用户绘制路径历史（用于笔触恢复）
     */
    fun getUserPathHistory(): List<Path> = userPathHistory.toList()

    /**
     * 清除用户绘制路径历史
     */
    fun clearUserPathHistory() {
        // After clearing, the next smart-seed pass sees only the stroke being processed.
        userPathHistory.clear()
    }

    /**
     * 获取选择性能统计
     */
    fun getPerformanceStats(): Map<String, Any> {
        // Returns a snapshot of the current values; later changes to the settings do not alter a
        // map already returned.
        return mapOf(
            "useEnhancedSelection" to useEnhancedSelection,
            "useSmartSeedOptimization" to useSmartSeedOptimization,
            "pathHistoryCount" to userPathHistory.size,
            "currentTolerance" to tolerance
        )
    }

    // 工具状态
    private var isDrawing = false
    /**
     * Stored in bitmap coordinates taken from the clamped touch, so drawMagnifier can use it
     * directly as the centre of its source window.
     */
    private var magnifierPoint: PointF? = null
    private var showMagnifier = false

    // 画笔配置
    private val imagePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Shared paint whose colour is rewritten for every checker cell and for solid backgrounds,
     * which avoids allocating a paint per cell.
     */
    private val checkerboardPaint = Paint().apply { style = Paint.Style.FILL }
    /**
     * Bitmap filtering smooths the enlarged pixels drawn into the lens.
     */
    private val magnifierBitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    // 历史管理
    private val undoRedoManager = UndoRedoManager.getInstance()

    // 事件监听
    var onToolListener: OnToolListener? = null

    /**
     * Within this view, onFastSelectionStart is called only by the magic wand, while
     * onFastSelectionComplete also fires when a pending fill is cancelled with notifyComplete and
     * after the various selection-result handlers run.
     */
    interface OnToolListener {
        fun onFastSelectionStart()
        fun onFastSelectionProgress(progress: Float)
        fun onFastSelectionComplete()
        fun onDrawingStart()
        fun onDrawingEnd()
        fun onMagicWandUsed(x: Float, y: Float)
    }

    /**
     * 设置原图，并初始化空遮罩
     */
    fun setOriginalBitmap(bitmap: Bitmap) {
        // Pending work is cancelled first so a late wand result cannot draw into a mask that is
        // about to be recycled. Undo history is cleared because its states belong to the previous
        // image, and the old mask and display bitmap are released. The incoming bitmap itself is
        // kept by reference and is never recycled here.
        cancelSelectionRequest(notifyComplete = true)
        hideMagnifier()
        undoRedoManager.clear()
        recycleEditingBitmaps()

        // The new image always starts in edit mode, even if preview was active.
        originalBitmap = bitmap
        displayMode = DisplayMode.EDIT_MASK

        // 创建空的透明遮罩
        currentMask = Bitmap.createBitmap(
            bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888
        )

        // 保存初始状态
        currentMask?.let { undoRedoManager.saveState(it) }

        // Saving the blank mask first gives undo an empty state to return to after the first edit.
        updateDisplayBitmap()
        invalidate()
    }

    /**
     * 撤销操作
     */
    fun undo() {
        // A fill still running would otherwise merge into whichever mask becomes current after the
        // swap.
        cancelSelectionRequest(notifyComplete = true)
        val undoBitmap = undoRedoManager.undo()
        if (undoBitmap != null) {
            // The restored bitmap becomes the live mask, and the previous mask is recycled unless
            // it is the very same instance.
            replaceCurrentMask(undoBitmap)
            updateDisplayBitmap()
            invalidate()
        }
    }

    /**
     * 重做操作
     */
    fun redo() {
        cancelSelectionRequest(notifyComplete = true)
        val redoBitmap = undoRedoManager.redo()
        if (redoBitmap != null) {
            replaceCurrentMask(redoBitmap)
            updateDisplayBitmap()
            invalidate()
        }
    }

    /**
     * 检查是否可以撤销
     */
    fun canUndo(): Boolean = undoRedoManager.canUndo()

    /**
     * 检查是否可以重做
     */
    fun canRedo(): Boolean = undoRedoManager.canRedo()

    /**
     * Cancels any earlier wand job and hands out a fresh id; a background result may be applied
     * only while the id still matches.
     */
    @Synchronized
    private fun startSelectionRequest(): Int {
        fastSelectionJob?.cancel()
        fastSelectionJob = null
        selectionRequestId++
        return selectionRequestId
    }

    @Synchronized
    private fun cancelSelectionRequest(notifyComplete: Boolean = false) {
        // Completion is reported only when a job reference existed, so callers that pass
        // notifyComplete see no callback when nothing was running.
        val hadSelectionTask = fastSelectionJob != null
        fastSelectionJob?.cancel()
        fastSelectionJob = null
        // The id is bumped even when no job exists, so a result block already posted to the UI
        // thread finds itself stale and recycles its selection.
        selectionRequestId++
        if (hadSelectionTask && notifyComplete) {
            onToolListener?.onFastSelectionComplete()
        }
    }

    // 检查异步选择请求是否仍然有效
    private fun isSelectionRequestActive(requestId: Int): Boolean {
        // For example, a wand tap gets id 5; a tool switch raises the id to 6, so the result
        // computed for 5 is dropped.
        return selectionRequestId == requestId
    }

    /**
     * Ownership passes to the view: the old mask is recycled here, so callers must not keep using
     * it.
     */
    private fun replaceCurrentMask(newMask: Bitmap) {
        val oldMask = currentMask
        currentMask = newMask
        // The identity check keeps the method from recycling the bitmap it just installed when the
        // same instance is passed back in.
        if (oldMask != null && oldMask !== newMask && !oldMask.isRecycled) {
            oldMask.recycle()
        }
    }

    /**
     * Releases only the derived and mask bitmaps; originalBitmap stays with the caller.
     */
    private fun recycleEditingBitmaps() {
        displayBitmap?.let { bitmap ->
            if (!bitmap.isRecycled) {
                bitmap.recycle()
            }
        }
        currentMask?.let { bitmap ->
            if (!bitmap.isRecycled) {
                bitmap.recycle()
            }
        }
        displayBitmap = null
        currentMask = null
    }

    /**
     * 获取最终结果（透明背景抠图）
     */
    fun getFinalResult(): Bitmap? {
        // Built fresh from the image and mask on every call, and null until both exist.
        return originalBitmap?.let { original ->
            currentMask?.let { mask ->
                MaskUtils.getFinalCutout(original, mask, true)
            }
        }
    }

    /**
     * 设置显示模式，仅更新显示，不处理遮罩数据。
     */
    fun setPreviewMode(preview: Boolean) {
        // Returning early on an unchanged mode avoids rebuilding the display bitmap.
        val targetMode = if (preview) DisplayMode.RESULT_PREVIEW else DisplayMode.EDIT_MASK
        if (displayMode == targetMode) return

        displayMode = targetMode
        // Leaving edit mode abandons any unfinished stroke without saving it; onDrawingEnd is not
        // sent here.
        isDrawing = false
        cancelSelectionRequest(notifyComplete = true)
        hideMagnifier()
        currentPath.reset()
        // The display bitmap must be rebuilt because its content depends on displayMode.
        updateDisplayBitmap()
        invalidate()
    }

    /**
     * 当前预览状态
     */
    fun isPreviewMode(): Boolean = displayMode == DisplayMode.RESULT_PREVIEW

    /**
     * Draws the image fitted and centred, then the live stroke preview, then the lens on top, so
     * each later layer overlays the earlier ones.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        displayBitmap?.let { bitmap ->
            // 计算适屏的绘制区域
            val viewWidth = width.toFloat()
            val viewHeight = height.toFloat()
            val bitmapWidth = bitmap.width.toFloat()
            val bitmapHeight = bitmap.height.toFloat()

            // Fit-center scaling: for a 1080x1920 view and a 2000x1000 bitmap, scale = min(0.54,
            // 1.92) = 0.54, giving 1080x540 centred with offsetY = 690.
            val scale = minOf(viewWidth / bitmapWidth, viewHeight / bitmapHeight)
            val scaledWidth = bitmapWidth * scale
            val scaledHeight = bitmapHeight * scale

            val offsetX = (viewWidth - scaledWidth) / 2f
            val offsetY = (viewHeight - scaledHeight) / 2f

            val destRect = RectF(
                offsetX, offsetY, offsetX + scaledWidth, offsetY + scaledHeight
            )

            // 绘制背景
            drawBackground(canvas, destRect)

            // 绘制图像
            canvas.drawBitmap(bitmap, null, destRect, imagePaint)

            // 绘制当前路径（橡皮擦预览等）
            if (isDrawing && !currentPath.isEmpty) {
                drawCurrentPath(canvas, destRect, scale)
            }

            // 绘制放大镜
            if (shouldShowMagnifier()) {
                drawMagnifier(canvas, destRect)
            }
        }
    }

    /**
     * 绘制背景
     */
    private fun drawBackground(canvas: Canvas, destRect: RectF) {
        // Backgrounds fill only the image rectangle, so letterbox areas stay unpainted.
        when (backgroundMode) {
            BACKGROUND_CHECKERBOARD -> drawCheckerboard(canvas, destRect)
            BACKGROUND_WHITE -> {
                checkerboardPaint.color = Color.WHITE
                canvas.drawRect(destRect, checkerboardPaint)
            }

            BACKGROUND_BLACK -> {
                checkerboardPaint.color = Color.BLACK
                canvas.drawRect(destRect, checkerboardPaint)
            }
        }
    }

    /**
     * 绘制棋盘格
     */
    private fun drawCheckerboard(canvas: Canvas, destRect: RectF) {
        // Cells are 20 screen pixels regardless of image scale, so the pattern does not zoom with
        // the picture.
        val cellSize = 20f
        val color1 = Color.parseColor("#FFFFFF")
        val color2 = Color.parseColor("#E0E0E0")

        val startX = destRect.left.toInt()
        val startY = destRect.top.toInt()
        val endX = destRect.right.toInt()
        val endY = destRect.bottom.toInt()

        var row = 0
        var y = startY
        while (y < endY) {
            // The last row and column are clipped to the image edge. For example, x from 0 to 50
            // gives cells 0–20, 20–40 and 40–50.
            val cellBottom = (y + cellSize).toInt().coerceAtMost(endY)
            var col = 0
            var x = startX
            while (x < endX) {
                val cellRight = (x + cellSize).toInt().coerceAtMost(endX)
                // The parity of row plus column alternates the two colours in both directions.
                val color = if ((row + col) % 2 == 0) color1 else color2
                checkerboardPaint.color = color
                canvas.drawRect(x.toFloat(), y.toFloat(), cellRight.toFloat(), cellBottom.toFloat(), checkerboardPaint)
                x += cellSize.toInt()
                col++
            }
            y += cellSize.toInt()
            row++
        }
    }


    /**
     * 绘制当前笔触轨迹。
     * Path 位于 Bitmap 坐标，平移/缩放到屏幕坐标后绘制。
     */
    private fun drawCurrentPath(canvas: Canvas, destRect: RectF, scale: Float) {
        // The stroke is stored in bitmap pixels, so it must be mapped to screen space and drawn
        // with a width scaled the same way, keeping the preview aligned with what will be written
        // to the mask.
        val pathPaint = createCurrentPathPaint(scale)
        val matrix = Matrix().apply {
            setTranslate(destRect.left, destRect.top)
            // A translate followed by a scale about (left, top) maps p to left + p·scale. With
            // scale 0.54 and top 690, bitmap point (100, 50) lands at (54, 717).
            postScale(scale, scale, destRect.left, destRect.top)
        }
        val screenPath = Path()
        currentPath.transform(matrix, screenPath)
        canvas.drawPath(screenPath, pathPaint)
    }

    /**
     * Tools without a branch keep the Paint defaults for colour and stroke width; the half-alpha
     * colours let the image show through the preview.
     */
    private fun createCurrentPathPaint(displayScale: Float): Paint {
        return Paint().apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND

            when (currentTool) {
                TOOL_FAST_SELECT -> {
                    color = Color.GREEN
                    alpha = 128
                    strokeWidth = brushSize * displayScale
                }

                TOOL_BRUSH_NEGATIVE -> {
                    color = Color.RED
                    alpha = 128
                    strokeWidth = brushSize * displayScale
                }

                TOOL_ERASER -> {
                    color = Color.BLUE
                    alpha = 128
                    strokeWidth = eraserSize * displayScale
                }
            }
        }
    }

    /**
     * 在放大镜里绘制当前路径。
     */
    private fun drawCurrentPathInMagnifier(
        canvas: Canvas,
        magnifierRect: RectF,
        sourceRect: RectF,
        magnifierScale: Float
    ) {
        // Maps bitmap coordinates into the lens: subtract the source window origin, scale by the
        // lens zoom, then shift to the lens position.
        val screenPath = Path()
        val matrix = Matrix().apply {
            setTranslate(-sourceRect.left, -sourceRect.top)
            postScale(magnifierScale, magnifierScale)
            postTranslate(magnifierRect.left, magnifierRect.top)
        }
        currentPath.transform(matrix, screenPath)
        // Scaling the width by the lens factor keeps the stroke the same size relative to the
        // magnified pixels.
        canvas.drawPath(screenPath, createCurrentPathPaint(magnifierScale))
    }

    private fun drawMagnifier(canvas: Canvas, imageRect: RectF) {
        // Nothing is drawn without a recorded touch point or a display bitmap.
        val center = magnifierPoint ?: return
        val sourceBitmap = displayBitmap ?: return
        // For example, at density 3 the cap is 288 px, but an image shown at 600x400 limits the
        // lens to 152 px.
        val magnifierSize = minOf(
            dpToPx(MAGNIFIER_SIZE_DP),
            minOf(imageRect.width() * 0.38f, imageRect.height() * 0.38f)
        )
        // Guards against a zero-size image area, which would make the source window and scale
        // meaningless.
        if (magnifierSize <= 0f) return

        // The lens sits at a fixed spot near the top-left corner of the image rather than
        // following the finger.
        val margin = dpToPx(MAGNIFIER_MARGIN_DP)
        val magnifierRect = RectF(
            imageRect.left + margin,
            imageRect.top + margin,
            imageRect.left + margin + magnifierSize,
            imageRect.top + margin + magnifierSize
        )
        val zoom = MAGNIFIER_ZOOM
        // The window is at least 24 bitmap pixels wide and no wider than the bitmap. For a 152 px
        // lens it is 60.8 px.
        val srcWidth = (magnifierRect.width() / zoom)
            .coerceAtLeast(24f)
            .coerceAtMost(sourceBitmap.width.coerceAtLeast(1).toFloat())
        val srcHeight = (magnifierRect.height() / zoom)
            .coerceAtLeast(24f)
            .coerceAtMost(sourceBitmap.height.toFloat())
        // Clamping keeps the window inside the bitmap. A touch at x = 10 with a 60.8 px window
        // gives 10 − 30.4 = −20.4, which becomes 0, so the lens content shifts rather than showing
        // empty space.
        val srcLeft = (center.x - srcWidth / 2f)
            .coerceIn(0f, sourceBitmap.width - srcWidth)
        val srcTop = (center.y - srcHeight / 2f)
            .coerceIn(0f, sourceBitmap.height - srcHeight)
        val srcRect = RectF(srcLeft, srcTop, srcLeft + srcWidth, srcTop + srcHeight)
        // drawBitmap takes an integer source rectangle, so fractional edges are truncated here.
        val src = Rect(srcRect.left.toInt(), srcRect.top.toInt(), srcRect.right.toInt(), srcRect.bottom.toInt())
        // Screen pixels per bitmap pixel inside the lens; both the stroke overlay and the brush
        // ring use this factor.
        val magnifierScale = magnifierRect.width() / srcRect.width()
        val clipPath = Path().apply {
            addOval(magnifierRect, Path.Direction.CW)
        }
        val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            style = Paint.Style.FILL
        }
        val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#33000000")
            style = Paint.Style.STROKE
            strokeWidth = dpToPx(1f)
        }

        // A white fill goes under the clipped content so transparent mask areas read clearly. The
        // content is drawn between save and restore so the oval clip applies only to it, and the
        // border is drawn after restore so it is not clipped.
        canvas.drawOval(magnifierRect, bgPaint)
        canvas.save()
        canvas.clipPath(clipPath)
        canvas.drawBitmap(sourceBitmap, src, magnifierRect, magnifierBitmapPaint)
        if (isDrawing && !currentPath.isEmpty) {
            drawCurrentPathInMagnifier(canvas, magnifierRect, srcRect, magnifierScale)
        }
        drawMagnifierFocusIndicator(canvas, magnifierRect, magnifierScale)
        canvas.restore()
        canvas.drawOval(magnifierRect, borderPaint)
    }

    /**
     * The crosshair sits at the lens centre, which matches the touch point except when the source
     * window was pushed in from a bitmap edge.
     */
    private fun drawMagnifierFocusIndicator(canvas: Canvas, magnifierRect: RectF, magnifierScale: Float) {
        val centerX = magnifierRect.centerX()
        val centerY = magnifierRect.centerY()
        val crossHalf = dpToPx(8f)
        val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            style = Paint.Style.STROKE
            strokeWidth = dpToPx(1.5f)
        }
        val shadowPaint = Paint(linePaint).apply {
            color = Color.parseColor("#66000000")
            strokeWidth = dpToPx(3f)
        }

        // A wider translucent dark line drawn under the white one keeps the cross visible over
        // both light and dark pixels.
        canvas.drawLine(centerX - crossHalf, centerY, centerX + crossHalf, centerY, shadowPaint)
        canvas.drawLine(centerX - crossHalf, centerY, centerX + crossHalf, centerY, linePaint)
        // 反向画笔只显示横线（减号）
        if (currentTool != TOOL_BRUSH_NEGATIVE) {
            canvas.drawLine(centerX, centerY - crossHalf, centerX, centerY + crossHalf, shadowPaint)
            canvas.drawLine(centerX, centerY - crossHalf, centerX, centerY + crossHalf, linePaint)
        }

        // The ring shows the stroke radius at lens scale. A 30 px brush at scale 2.5 gives 37.5
        // px, capped at width/2.2 so the ring stays inside the lens.
        val brushRadius = when (currentTool) {
            TOOL_FAST_SELECT, TOOL_BRUSH_NEGATIVE -> brushSize / 2f * magnifierScale
            TOOL_ERASER -> eraserSize / 2f * magnifierScale
            else -> 0f
        }.coerceAtMost(magnifierRect.width() / 2.2f)

        // A radius of zero, which is what the wand and unknown tools get, skips the ring entirely.
        if (brushRadius > 0f) {
            val brushPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = when (currentTool) {
                    TOOL_FAST_SELECT -> Color.GREEN
                    TOOL_BRUSH_NEGATIVE -> Color.RED
                    TOOL_ERASER -> Color.BLUE
                    else -> Color.WHITE
                }
                style = Paint.Style.STROKE
                strokeWidth = dpToPx(1.2f)
            }
            canvas.drawCircle(centerX, centerY, brushRadius, brushPaint)
        }
    }

    /**
     * All four conditions must hold. Preview mode and the wand hide the lens even when a point is
     * still stored.
     */
    private fun shouldShowMagnifier(): Boolean {
        return showMagnifier && displayMode == DisplayMode.EDIT_MASK && currentTool != TOOL_MAGIC_WAND && magnifierPoint != null
    }

    private fun showMagnifierAt(x: Float, y: Float) {
        // Refuses to arm the lens in preview mode or for the wand, which keeps shouldShowMagnifier
        // and this setter consistent.
        if (displayMode == DisplayMode.RESULT_PREVIEW || currentTool == TOOL_MAGIC_WAND) return
        magnifierPoint = PointF(x, y)
        showMagnifier = true
    }

    private fun hideMagnifier() {
        showMagnifier = false
        magnifierPoint = null
    }

    private fun dpToPx(dp: Float): Float {
        return dp * resources.displayMetrics.density
    }

    /**
     * Returning false before an image and mask exist lets touches fall through to views behind
     * this one.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (originalBitmap == null || currentMask == null) return false

        // 预览模式下禁止编辑
        if (displayMode == DisplayMode.RESULT_PREVIEW) return true

        // 坐标转换
        val viewWidth = width.toFloat()
        val viewHeight = height.toFloat()
        // Uses the same fit-center formula as onDraw, but with the original bitmap's size, to
        // invert screen positions into image pixels.
        val bitmapWidth = originalBitmap!!.width.toFloat()
        val bitmapHeight = originalBitmap!!.height.toFloat()

        val scale = minOf(viewWidth / bitmapWidth, viewHeight / bitmapHeight)
        val scaledWidth = bitmapWidth * scale
        val scaledHeight = bitmapHeight * scale
        val offsetX = (viewWidth - scaledWidth) / 2f
        val offsetY = (viewHeight - scaledHeight) / 2f

        // 转换为图像坐标
        val imageX = (event.x - offsetX) / scale
        val imageY = (event.y - offsetY) / scale

        // Touches outside the image snap to the nearest edge pixel. With scale 0.54 and offsetY
        // 690, a touch at (540, 100) gives imageY ≈ −1093, which becomes 0, with imageX = 1000.
        val clampedX = imageX.coerceIn(0f, bitmapWidth - 1)
        val clampedY = imageY.coerceIn(0f, bitmapHeight - 1)

        // Only DOWN, MOVE, UP and CANCEL are acted on; any other action is still consumed by the
        // return below.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                when (currentTool) {
                    TOOL_FAST_SELECT -> startFastSelection(clampedX, clampedY)
                    TOOL_MAGIC_WAND -> handleMagicWand(clampedX, clampedY)
                    else -> startDrawing(clampedX, clampedY)
                }
            }

            MotionEvent.ACTION_MOVE -> {
                when (currentTool) {
                    TOOL_FAST_SELECT -> continueFastSelection(clampedX, clampedY)
                    // The wand does all its work on the initial press, so movement and release are
                    // ignored.
                    TOOL_MAGIC_WAND -> Unit
                    else -> continueDrawing(clampedX, clampedY)
                }
            }

            MotionEvent.ACTION_UP -> {
                when (currentTool) {
                    TOOL_FAST_SELECT -> finishFastSelection()
                    TOOL_MAGIC_WAND -> Unit
                    else -> finishDrawing()
                }
            }

            // A cancelled gesture discards the stroke without touching the mask or the undo
            // history.
            MotionEvent.ACTION_CANCEL -> {
                if (isDrawing) {
                    onToolListener?.onDrawingEnd()
                }
                hideMagnifier()
                currentPath.reset()
                isDrawing = false
                invalidate()
            }
        }

        // Every event is consumed once an image is loaded, including events in preview mode.
        return true
    }

    /**
     * 开始绘制
     */
    private fun startDrawing(x: Float, y: Float) {
        // The path is reset and restarted in bitmap coordinates, so only the current gesture is
        // previewed and later applied.
        currentPath.reset()
        currentPath.moveTo(x, y)
        isDrawing = true
        showMagnifierAt(x, y)
        onToolListener?.onDrawingStart()
        invalidate()
    }

    /**
     * 继续绘制
     */
    private fun continueDrawing(x: Float, y: Float) {
        // Moves without a preceding press are ignored.
        if (isDrawing) {
            currentPath.lineTo(x, y)
            showMagnifierAt(x, y)
            invalidate()
        }
    }

    /**
     * 完成绘制
     */
    private fun finishDrawing() {
        // A release without an active stroke, such as one after a cancel or a tool switch, does
        // nothing.
        if (!isDrawing) return

        isDrawing = false

        // 应用笔触到遮罩
        currentMask?.let { mask ->
            val strokeWidth = when (currentTool) {
                TOOL_ERASER -> eraserSize
                else -> brushSize
            }

            // Negative-brush and eraser strokes remove mask coverage. Fast-select strokes are
            // finished by finishFastSelection, so the painting branch here is reached only by tool
            // values outside the four constants.
            when (currentTool) {
                // 反向画笔与橡皮擦都从遮罩中擦除
                TOOL_BRUSH_NEGATIVE, TOOL_ERASER -> {
                    erasePathOnMask(mask, currentPath, strokeWidth)
                }

                else -> {
                    MaskUtils.drawPathOnMask(mask, currentPath, strokeWidth, true)
                }
            }

            // 保存状态
            undoRedoManager.saveState(mask)

            // 更新显示
            updateDisplayBitmap()
        }

        // Cleanup runs even when no mask exists, so the lens and preview never outlive the
        // gesture.
        hideMagnifier()
        currentPath.reset()
        onToolListener?.onDrawingEnd()
        invalidate()
    }

    /**
     * 在遮罩上擦除路径（透明化）
     */
    private fun erasePathOnMask(mask: Bitmap, path: Path, strokeWidth: Float) {
        // CLEAR zeroes both colour and alpha under the stroke whatever the paint colour is, and
        // round caps and joins give soft-ended strokes matching the preview.
        val canvas = Canvas(mask)

        val eraserPaint = Paint().apply {
            this.strokeWidth = strokeWidth
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
            isAntiAlias = true
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR) // 橡皮擦效果：透明化
        }

        canvas.drawPath(path, eraserPaint)
    }

    /**
     * 处理魔法棒工具：多点采样，降低单点点击容差导致的局部选择问题。
     * 有生命周期作用域时在 IO 线程执行洪水填充，否则同步执行。
     */
    private fun handleMagicWand(x: Float, y: Float) {
        // Nothing happens without an image. The seed points are sampled synchronously on the
        // calling thread before any background work starts.
        val bitmap = originalBitmap ?: return

        // Taking a new id cancels any earlier wand job, so only the latest tap can land in the
        // mask.
        val requestId = startSelectionRequest()
        val seedPoints = extractMagicWandSeedPoints(bitmap, x.toInt(), y.toInt())
        onToolListener?.onFastSelectionStart()

        // Without a lifecycle owner there is no scope to launch in, so the fill runs synchronously
        // in the else branch below.
        val viewLifecycleOwner = findViewTreeLifecycleOwner()
        if (viewLifecycleOwner != null) {
            // The fill runs on the IO dispatcher, and only the merge into the mask and the
            // listener calls happen back on the UI thread via post.
            fastSelectionJob = viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                var selection: SimpleFloodFill.MaskSelectionResult? = null
                try {
                    // shouldContinue lets the fill stop early once the coroutine is cancelled or a
                    // newer request has replaced this one.
                    selection = SimpleFloodFill.multiPointFloodFillMask(
                        bitmap = bitmap,
                        seedPoints = seedPoints,
                        tolerance = tolerance,
                        shouldContinue = { isActive && isSelectionRequestActive(requestId) }
                    )
                    // ensureActive throws if the job was cancelled, landing in the
                    // CancellationException handler, which recycles the partial result.
                    ensureActive()
                    // A superseded but uncancelled request drops its result here rather than
                    // posting it.
                    if (!isSelectionRequestActive(requestId)) {
                        selection?.recycle()
                        selection = null
                        return@launch
                    }

                    // The id is checked again inside the posted block because another request may
                    // start between posting and running.
                    post {
                        if (!isSelectionRequestActive(requestId)) {
                            selection?.recycle()
                            selection = null
                            return@post
                        }

                        // applySelectionMaskResult recycles the selection mask itself, so only the
                        // mask-missing path recycles the selection here.
                        currentMask?.let { mask ->
                            applySelectionMaskResult(selection, mask)
                        } ?: run {
                            selection?.recycle()
                            selection = null
                        }

                        if (isSelectionRequestActive(requestId)) {
                            onToolListener?.onMagicWandUsed(x, y)
                            onToolListener?.onFastSelectionComplete()
                        }
                        invalidate()
                    }
                } catch (e: CancellationException) {
                    // Cleanup runs before rethrowing, so the coroutine still ends as cancelled.
                    selection?.recycle()
                    selection = null
                    throw e
                } catch (e: OutOfMemoryError) {
                    // After an out-of-memory failure the listener is still told the selection
                    // finished, but only while the request is current.
                    selection?.recycle()
                    selection = null
                    Logger.e("ManualCutoutView", "魔法棒工具内存不足", e)
                    if (isSelectionRequestActive(requestId)) {
                        post {
                            if (isSelectionRequestActive(requestId)) {
                                onToolListener?.onFastSelectionComplete()
                            }
                        }
                    }
                }
            }
        } else {
            // The synchronous path has no request-id checks or cancellation, and it calls the fill
            // without a shouldContinue argument.
            try {
                val selection = SimpleFloodFill.multiPointFloodFillMask(
                    bitmap = bitmap,
                    seedPoints = seedPoints,
                    tolerance = tolerance
                )
                currentMask?.let { mask ->
                    applySelectionMaskResult(selection, mask)
                } ?: run {
                    selection?.recycle()
                }
            } catch (e: OutOfMemoryError) {
                Logger.e("ManualCutoutView", "魔法棒工具内存不足", e)
            }

            // These callbacks fire even after an out-of-memory failure, so listeners always leave
            // their busy state.
            onToolListener?.onMagicWandUsed(x, y)
            onToolListener?.onFastSelectionComplete()
            invalidate()
        }
    }

    // 把选区掩膜叠加到当前遮罩上，并回收选区位图；返回是否有像素被选中。
    private fun applySelectionMaskResult(
        selection: SimpleFloodFill.MaskSelectionResult?,
        mask: Bitmap
    ): Boolean {
        // Returns false for a missing result or a missing selection bitmap.
        if (selection == null) return false
        val selectionMask = selection.mask ?: return false
        // A mask recycled in the meantime cannot be drawn into, so the selection is freed and the
        // result discarded.
        if (mask.isRecycled) {
            selection.recycle()
            return false
        }

        var hasVisibleSelection = false
        try {
            // An empty selection records no undo state and leaves the display unchanged.
            if (selection.selectedPixelCount > 0) {
                val canvas = Canvas(mask)
                val selectionPaint = Paint().apply {
                    // SRC_OVER composites the selection onto the existing mask, so repeated taps
                    // add to the selection rather than replace it.
                    xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
                }
                canvas.drawBitmap(selectionMask, 0f, 0f, selectionPaint)
                undoRedoManager.saveState(mask)
                updateDisplayBitmap()
                hasVisibleSelection = true
            }
        } finally {
            // The finally block frees the selection bitmap whether or not drawing succeeded.
            if (!selectionMask.isRecycled) {
                selectionMask.recycle()
            }
        }
        return hasVisibleSelection
    }

    // 以点击点为中心采样邻近点，颜色相近的点作为多点种子；图片越大采样步长越大。
    private fun extractMagicWandSeedPoints(bitmap: Bitmap, x: Int, y: Int): List<Point> {
        val bitmapWidth = bitmap.width
        val bitmapHeight = bitmap.height
        // Out-of-range coordinates yield no seeds, which leaves the fill with nothing to start
        // from.
        if (x !in 0 until bitmapWidth || y !in 0 until bitmapHeight) return emptyList()

        val centerColor = bitmap.getPixel(x, y)
        val minDimension = minOf(bitmapWidth, bitmapHeight).toFloat()
        // The step grows with image size. A shorter side of 1080 gives 1.69, rounded to 2 with
        // farStep 4; 3000 gives 5, capped to 4 with farStep 6; 300 gives 0, raised to 1 with
        // farStep 2.
        val step = (minDimension / 640f).roundToInt().coerceIn(1, 4)
        val farStep = (step * 2).coerceAtMost(6)
        // Neighbours must match the tapped colour more closely than the fill does. A tolerance of
        // 35 gives 19.25, and 10 gives 5.5, which is raised to 8.
        val sampleTolerance = (tolerance * 0.55f).coerceAtLeast(8f)

        // Thirteen offsets: the tap itself, its four axis neighbours, four diagonals and four
        // farther axis points.
        val samples = arrayOf(
            0 to 0,
            -step to 0, step to 0,
            0 to -step, 0 to step,
            -step to -step, step to -step,
            -step to step, step to step,
            -farStep to 0, farStep to 0,
            0 to -farStep, 0 to farStep
        )

        val seeds = ArrayList<Point>(samples.size)
        val sampledSet = HashSet<Int>(samples.size)
        samples.forEach { (dx, dy) ->
            val sampleX = (x + dx).coerceIn(0, bitmapWidth - 1)
            val sampleY = (y + dy).coerceIn(0, bitmapHeight - 1)
            // A row-major pixel index identifies each sampled position, so no pixel is tested
            // twice.
            val key = sampleY * bitmapWidth + sampleX
            if (!sampledSet.add(key)) return@forEach

            val sampleColor = bitmap.getPixel(sampleX, sampleY)
            // The tap pixel is always kept, so an in-bounds tap yields at least one seed even on
            // noisy texture.
            if ((sampleX == x && sampleY == y) || SimpleFloodFill.isColorSimilar(
                    centerColor,
                    sampleColor,
                    sampleTolerance
                )
            ) {
                seeds.add(Point(sampleX, sampleY))
            }
        }
        return seeds
    }

    // 快速选择正样本（画笔工具）
    private fun startFastSelection(x: Float, y: Float) {
        // Starting a stroke cancels any pending wand fill with a completion callback, so its
        // result cannot interleave with this stroke.
        cancelSelectionRequest(notifyComplete = true)
        currentPath.reset()
        currentPath.moveTo(x, y)
        isDrawing = true
        showMagnifierAt(x, y)
        onToolListener?.onDrawingStart()
        invalidate()
    }

    private fun continueFastSelection(x: Float, y: Float) {
        if (isDrawing) {
            currentPath.lineTo(x, y)
            showMagnifierAt(x, y)
            invalidate()
        }
    }

    /**
     * Fast select currently paints the stroke directly into the mask at brush width; no flood fill
     * is run from it.
     */
    private fun finishFastSelection() {
        if (isDrawing) {
            isDrawing = false
            hideMagnifier()

            // 复制当前路径用于处理
            val pathCopy = Path(currentPath)
            currentPath.reset()

            currentMask?.let { mask ->
                // 绘制到遮罩上
                MaskUtils.drawPathOnMask(mask, pathCopy, brushSize, true)

                // 保存状态
                undoRedoManager.saveState(mask)

                // 更新显示
                updateDisplayBitmap()
                // onDrawingEnd is sent only when a mask exists.
                onToolListener?.onDrawingEnd()
                invalidate()
            }
        }
    }

    /**
     * 从路径中提取密集的种子点（用于传统算法）。
     */
    private fun extractDenseSeedPoints(path: Path): List<Point> {
        // Samples points along a stroke at spacing that grows with image size, for the per-seed
        // flood fills in performTraditionalSelection.
        val pathMeasure = PathMeasure(path, false)
        val pathLength = pathMeasure.length
        val points = mutableListOf<Point>()

        if (pathLength > 0) {
            // 根据原图尺寸进行自适应调整
            val currentBitmap = originalBitmap
            // With no image, a 1000x1000 size is assumed, which selects the smallest step.
            val bitmapWidth = currentBitmap?.width ?: 1000
            val bitmapHeight = currentBitmap?.height ?: 1000
            val totalPixels = bitmapWidth * bitmapHeight

            // 根据图片大小动态调整步长：大图使用更粗的步长
            val stepSize = when {
                totalPixels > 2000000 -> 50f // 200万像素以上
                totalPixels > 1000000 -> 30f // 100万像素以上
                else -> 20f
            }

            // The count stays within 2..20. A 450 px stroke on a 1.5 MP image with step 30 gives
            // 15; a 10 px stroke gives 2; a 5000 px stroke is capped at 20.
            val numSteps = (pathLength / stepSize).toInt().coerceAtLeast(2).coerceAtMost(20)
            for (i in 0 until numSteps) {
                // Dividing by numSteps − 1 spreads the samples from the start of the path to its
                // end, both inclusive.
                val distance = i.toFloat() / (numSteps - 1).toFloat() * pathLength
                val point = FloatArray(2)
                val tangent = FloatArray(2)

                if (pathMeasure.getPosTan(distance, point, tangent)) {
                    val sampleBitmap = originalBitmap ?: return points
                    val sampleWidth = sampleBitmap.width
                    val sampleHeight = sampleBitmap.height

                    val x = point[0].toInt().coerceIn(0, sampleWidth - 1)
                    val y = point[1].toInt().coerceIn(0, sampleHeight - 1)
                    val seedPoint = Point(x, y)

                    // Only consecutive duplicates are dropped, which happens when short strokes
                    // truncate to the same pixel.
                    if (points.isEmpty() || points.last() != seedPoint) {
                        points.add(seedPoint)
                    }
                }
            }
        }

        // A path with zero length or no valid positions falls back to the centre of its bounds,
        // which is not clamped to the image here.
        if (points.isEmpty()) {
            val bounds = RectF()
            path.computeBounds(bounds, true)
            val centerX = bounds.centerX().toInt()
            val centerY = bounds.centerY().toInt()
            points.add(Point(centerX, centerY))
        }

        return points
    }

    /**
     * 从路径中提取简单种子点（用于传统选择）
     */
    private fun extractSimpleSeedPoints(path: Path): List<Point> {
        // Takes fixed samples at 20%, 50% and 80% of the stroke length. Duplicates are kept, so a
        // tiny stroke can yield the same point three times.
        val pathMeasure = PathMeasure(path, false)
        val pathLength = pathMeasure.length
        val points = mutableListOf<Point>()

        if (pathLength > 0) {
            // 简单采样：取路径的几个关键点
            val sampleDistances = floatArrayOf(
                pathLength * 0.2f,  // 20%
                pathLength * 0.5f,  // 50%
                pathLength * 0.8f   // 80%
            )

            sampleDistances.forEach { distance ->
                val point = FloatArray(2)
                val tangent = FloatArray(2)

                if (pathMeasure.getPosTan(distance, point, tangent)) {
                    val sampleBitmap = originalBitmap ?: return points
                    val sampleWidth = sampleBitmap.width
                    val sampleHeight = sampleBitmap.height

                    val x = point[0].toInt().coerceIn(0, sampleWidth - 1)
                    val y = point[1].toInt().coerceIn(0, sampleHeight - 1)
                    points.add(Point(x, y))
                }
            }
        }

        // This fallback clamps to the image, or to 100x100 when none is set.
        if (points.isEmpty()) {
            val bounds = RectF()
            path.computeBounds(bounds, true)
            val sampleBitmap = originalBitmap
            val sampleWidth = sampleBitmap?.width ?: 100
            val sampleHeight = sampleBitmap?.height ?: 100

            val centerX = bounds.centerX().toInt().coerceIn(0, sampleWidth - 1)
            val centerY = bounds.centerY().toInt().coerceIn(0, sampleHeight - 1)
            points.add(Point(centerX, centerY))
        }

        return points
    }

    /**
     * 处理简单选择结果（回退方案）
     */
    private fun processSimpleSelectionResult(
        selectedPixels: Set<Point>, bitmap: Bitmap, mask: Bitmap
    ) {
        // Builds a full-size mask from the point set, merges it additively, records undo and
        // refreshes the display. Out-of-memory failures are only logged.
        if (selectedPixels.isNotEmpty()) {
            var selectionMask: Bitmap? = null
            try {
                selectionMask = SimpleFloodFill.createMaskFromPoints(
                    selectedPixels, bitmap.width, bitmap.height
                )

                val canvas = Canvas(mask)
                val paint = Paint().apply {
                    xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
                }
                canvas.drawBitmap(selectionMask, 0f, 0f, paint)

                undoRedoManager.saveState(mask)
                updateDisplayBitmap()
            } catch (e: OutOfMemoryError) {
                Logger.e("ManualCutoutView", "内存不足，无法创建选择蒙版", e)
            } finally {
                if (selectionMask != null && !selectionMask.isRecycled) {
                    selectionMask.recycle()
                }
            }
        }

        // Completion is reported even for an empty or failed selection.
        onToolListener?.onFastSelectionComplete()
        invalidate()
    }

    /**
     * 处理增强选择结果
     */
    private fun processSelectionResult(
        result: EnhancedSelectionUtils.SelectionResult, bitmap: Bitmap, mask: Bitmap
    ) {
        // Rasterises the selected points through createMaskFromPixels and merges them additively
        // into the mask.
        if (result.selectedPixels.isNotEmpty()) {
            val selectionMask = createMaskFromPixels(
                pixels = result.selectedPixels,
                width = bitmap.width,
                height = bitmap.height,
                isPositive = true
            )

            // 增量合并到当前遮罩
            val canvas = Canvas(mask)
            val paint = Paint().apply {
                xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
            }
            canvas.drawBitmap(selectionMask, 0f, 0f, paint)

            // 保存状态
            undoRedoManager.saveState(mask)

            // 更新显示
            updateDisplayBitmap()
        }

        // 完成选择
        onToolListener?.onFastSelectionComplete()
        invalidate()
    }

    /**
     * 处理传统选择结果
     */
    private fun processTraditionalSelectionResult(
        result: FastSelectionUtils.SelectionResult, bitmap: Bitmap, mask: Bitmap
    ) {
        // Same additive merge as the enhanced path, but the mask is built by FastSelectionUtils.
        if (result.selectedPixels.isNotEmpty()) {
            val selectionMask = FastSelectionUtils.createMaskFromSelection(
                selectedPixels = result.selectedPixels,
                width = bitmap.width,
                height = bitmap.height,
                isPositive = true
            )

            // 增量合并到当前遮罩
            val canvas = Canvas(mask)
            val paint = Paint().apply {
                xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
            }
            canvas.drawBitmap(selectionMask, 0f, 0f, paint)

            // 保存状态
            undoRedoManager.saveState(mask)

            // 更新显示
            updateDisplayBitmap()
        }

        // 完成选择
        onToolListener?.onFastSelectionComplete()
        invalidate()
    }

    /**
     * 处理 legacy 选择结果（兼容性方法）
     */
    private fun processLegacySelectionResult(
        result: FastSelectionUtils.SelectionResult, bitmap: Bitmap, mask: Bitmap
    ) {
        // Shares the traditional handling, so both result kinds merge identically.
        processTraditionalSelectionResult(result, bitmap, mask)
    }

    /**
     * 从点集合创建遮罩位图
     */
    private fun createMaskFromPixels(
        pixels: Set<Point>, width: Int, height: Int, isPositive: Boolean
    ): Bitmap {
        // Each point becomes one non-antialiased pixel. With isPositive false a transparent colour
        // is drawn onto a transparent bitmap, so the result stays fully transparent.
        val mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(mask)
        val paint = Paint().apply {
            // 正样本为白色（显示），负样本为透明（隐藏）
            color = if (isPositive) Color.WHITE else Color.TRANSPARENT
            isAntiAlias = false
        }

        // 批量绘制像素点
        pixels.forEach { point ->
            canvas.drawPoint(point.x.toFloat(), point.y.toFloat(), paint)
        }

        return mask
    }

    /**
     * 从路径中提取种子点（支持增强算法）
     */
    private fun extractSeedPointsFromPath(path: Path, width: Int, height: Int): List<Point> {
        // 记录用户路径历史
        if (userPathHistory.size >= 10) {
            // The oldest entry is dropped before adding, so the history never exceeds 10 paths.
            userPathHistory.removeAt(0) // 限制历史记录大小
        }
        // The copy protects history from later reset or reuse of the caller's path.
        userPathHistory.add(Path(path)) // 复制路径

        // 如果启用智能种子优化，使用智能选择
        if (useSmartSeedOptimization && originalBitmap != null) {
            // SmartSeedUtils proposes up to 8 seeds from the stroke and image, keeping only those
            // with confidence of at least 0.5.
            val bitmap = originalBitmap!!
            val intelligentSeeds = SmartSeedUtils.analyzePathForSeeds(
                userPath = path,
                sourceBitmap = bitmap,
                maxSeeds = 8,
                minConfidence = 0.5f
            )

            // When no confident seeds are found, control falls through to the legacy even
            // sampling.
            if (intelligentSeeds.isNotEmpty()) {
                // 应用用户行为优化
                val optimizedSeeds = SmartSeedUtils.optimizeSeedsWithUserBehavior(
                    seeds = intelligentSeeds, pathHistory = userPathHistory.takeLast(5) // 使用最近5条路径历史
                )

                // 如果启用多尺度优化
                return if (enhancedConfig.enableMultiScale) {
                    // Multi-scale refinement runs only when enhancedConfig enables it, using its
                    // scale factors.
                    SmartSeedUtils.optimizeSeedsMultiScale(
                        seeds = optimizedSeeds,
                        sourceBitmap = bitmap,
                        scaleFactors = enhancedConfig.scaleFactors
                    )
                } else {
                    optimizedSeeds
                }
            }
        }

        // 回退到原有的种子点提取方法
        return extractSeedPointsLegacy(path, width, height)
    }

    /**
     * 原有的种子点提取方法（兼容性）
     */
    private fun extractSeedPointsLegacy(path: Path, width: Int, height: Int): List<Point> {
        // Takes interior points only: the stroke is split into numPoints + 1 equal parts and the
        // end points are skipped.
        val points = mutableListOf<Point>()
        val pathMeasure = PathMeasure(path, false)
        val pathLength = pathMeasure.length

        if (pathLength > 0) {
            // About one point per 20 px, limited to 1..5. A 130 px stroke gives 6, capped at 5,
            // spaced 21.7 px apart; a 15 px stroke gives 1 point at its midpoint.
            val numPoints = kotlin.math.min(5, (pathLength / 20).toInt().coerceAtLeast(1))
            val step = pathLength / (numPoints + 1)

            for (i in 1..numPoints) {
                val distance = i * step
                val point = FloatArray(2)
                val tangent = FloatArray(2)

                if (pathMeasure.getPosTan(distance, point, tangent)) {
                    // Clamping to 1..width−2 keeps seeds one pixel away from the image border.
                    val x = point[0].toInt().coerceIn(1, width - 2) // 避开边界
                    val y = point[1].toInt().coerceIn(1, height - 2) // 避开边界
                    points.add(Point(x, y))
                }
            }
        }

        // Without usable samples, the centre of the path bounds, clamped to the image, is the
        // single seed.
        if (points.isEmpty()) {
            val bounds = RectF()
            path.computeBounds(bounds, true)
            val centerX = bounds.centerX().toInt().coerceIn(0, width - 1)
            val centerY = bounds.centerY().toInt().coerceIn(0, height - 1)
            points.add(Point(centerX, centerY))
        }

        return points
    }

    /**
     * 更新显示Bitmap
     */
    private fun updateDisplayBitmap() {
        // Does nothing until both image and mask exist. The previous display bitmap is recycled
        // before its replacement is created.
        originalBitmap?.let { original ->
            currentMask?.let { mask ->
                // 释放旧的显示Bitmap
                displayBitmap?.let { old ->
                    if (!old.isRecycled) old.recycle()
                }

                // The mode decides whether the user sees the editable overlay or the transparent
                // cutout.
                displayBitmap = when (displayMode) {
                    DisplayMode.EDIT_MASK -> {
                        // 应用遮罩（原图 + 遮罩）
                        MaskUtils.applyMask(original, mask)
                    }

                    DisplayMode.RESULT_PREVIEW -> {
                        // 获取最终抠图结果
                        MaskUtils.getFinalCutout(original, mask, true)
                    }
                }
            }
        }
    }

    /**
     * 执行智能选择
     */
    private fun performSmartSelection(
        bitmap: Bitmap, path: Path
    ): Set<Point> {
        // 创建智能选择配置
        val config = SmartSelectionUtils.SmartSelectionConfig(
            tolerance = tolerance,
            enableSmartAugmentation = true,
            enableRealTimeUpdate = true,
            colorSpaceMode = SmartSelectionUtils.ColorSpaceMode.LAB,
            enableFillHoles = true,
            minHoleSize = 30,
            featherSize = 50
        )

        // A fresh config per call picks up the current tolerance; only the selected pixel set is
        // returned.
        return SmartSelectionUtils.smartFastSelection(bitmap, path, config).selectedPixels
    }

    /**
     * 执行传统选择：对每个种子点做洪水填充并合并结果
     */
    private fun performTraditionalSelection(
        bitmap: Bitmap, path: Path
    ): Set<Point> {
        // Unions the flood-fill regions grown from each dense seed, so the cost grows with the
        // seed count, which is at most 20.
        val selectedPixels = mutableSetOf<Point>()

        val seedPoints = extractDenseSeedPoints(path)

        val setToUse = selectedPixels

        seedPoints.forEach { seed ->
            val rawPixels = SimpleFloodFill.floodFillSelection(
                bitmap = bitmap, x = seed.x, y = seed.y, tolerance = tolerance
            )
            val floodFillResult = rawPixels

            setToUse.addAll(floodFillResult)
        }

        return setToUse
    }

    /**
     * 执行同步智能选择（用于主线程）
     */
    private fun performSyncSmartSelection(bitmap: Bitmap, mask: Bitmap, path: Path) {
        // Any Exception from selection or merging is logged and still reported as complete, so
        // listeners do not wait forever; Errors are not caught here.
        try {
            val selectedPixels = performSmartSelection(bitmap, path)
            processSmartSelectionResult(selectedPixels, bitmap, mask)
        } catch (e: Exception) {
            Logger.e("ManualCutoutView", "同步智能选择失败", e)
            onToolListener?.onFastSelectionComplete()
        }
    }

    /**
     * 处理智能选择结果
     */
    private fun processSmartSelectionResult(
        selectedPixels: Set<Point>, bitmap: Bitmap, mask: Bitmap
    ) {
        // Merges the smart-selection pixels additively and records undo, freeing the temporary
        // mask in every case.
        if (selectedPixels.isNotEmpty()) {
            var selectionMask: Bitmap? = null
            try {
                selectionMask = SimpleFloodFill.createMaskFromPoints(
                    selectedPixels, bitmap.width, bitmap.height
                )

                val canvas = Canvas(mask)
                val paint = Paint().apply {
                    xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
                }
                canvas.drawBitmap(selectionMask, 0f, 0f, paint)

                undoRedoManager.saveState(mask)
                updateDisplayBitmap()
            } catch (e: OutOfMemoryError) {
                Logger.e("ManualCutoutView", "智能选择内存不足", e)
            } finally {
                if (selectionMask != null && !selectionMask.isRecycled) {
                    selectionMask.recycle()
                }
            }
        }

        onToolListener?.onFastSelectionComplete()
        invalidate()
    }

    /**
     * Stores the flag that isSmartSelectionEnabled reports.
     */
    fun setUseSmartSelection(enabled: Boolean) {
        useSmartSelection = enabled
    }

    fun isSmartSelectionEnabled(): Boolean = useSmartSelection


    /**
     * On detach, pending work is cancelled without callbacks and the editing bitmaps and undo
     * history are freed. Afterwards currentMask is null, so onTouchEvent returns false until
     * setOriginalBitmap runs again.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancelSelectionRequest(notifyComplete = false)
        recycleEditingBitmaps()
        undoRedoManager.clear()
    }
}
