/*
 * Keeps a source bitmap and a mask bitmap of the same size, and lets the caller grow the mask by a
 * flood fill from a tapped point or by a path-based smart selection, invert it, clear it, or step
 * through saved mask states. Every mask change follows the same order: change the mask, save it
 * with the undo manager, rebuild the preview bitmap, then report undo and redo availability to the
 * listener. setOriginalBitmap must come first; until then the selection, inversion, clearing and
 * result methods return false or null. getFinalResult uses the mask's alpha to cut the original,
 * and release recycles the preview and mask and clears the history.
 */
package com.torlenor.wardrobe.ui.wardrobe

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode

import com.torlenor.wardrobe.utils.Logger
import com.torlenor.wardrobe.utils.SimpleFloodFill
import com.torlenor.wardrobe.utils.SmartSelectionUtils
import com.torlenor.wardrobe.utils.UndoRedoManager

/**
 * 图像背景移除工具类
 * 支持区域选择、反选、撤销/重做等功能
 */
class ImageBackgroundRemover {

    companion object {
        /**
         * Shared by the flood fill and the smart selection, and returned by getTolerance.
         */
        private const val TOLERANCE = 15.0f
        /**
         * The check is strictly greater, so 100,000 selected pixels pass while 100,001 fail with
         * SELECTION_TOO_LARGE and leave the mask unchanged.
         */
        private const val MAX_SELECTION_SIZE = 100000
    }

    /**
     * Never drawn into; every mask, preview and result bitmap here takes its width and height.
     */
    private var originalBitmap: Bitmap? = null
    /**
     * Selections draw into this bitmap, while invert, clear, undo and redo replace the reference.
     */
    private var currentMask: Bitmap? = null
    /**
     * Rebuilt as a new bitmap on each mask change; readable from outside but only assigned in this
     * class.
     */
    var displayBitmap: Bitmap? = null
        private set
    /**
     * Every callback is made with a safe call, so with no listener the operations still run
     * silently.
     */
    private var selectionListener: OnSelectionListener? = null
    private val undoRedoManager: UndoRedoManager = UndoRedoManager.getInstance()

    /**
     * 选择监听器接口
     */
    interface OnSelectionListener {
        fun onSelectionStart()
        // Receives the pixel count of the new fill or smart selection, not the total selected area
        // of the mask.
        fun onSelectionComplete(selectedPixelCount: Int)
        fun onSelectionFailed(reason: SelectionFailure)
        // Called after every mask change, including the initial blank mask from setOriginalBitmap.
        fun onUndoRedoStateChanged(canUndo: Boolean, canRedo: Boolean)
    }

    /**
     * 选择失败原因枚举
     */
    enum class SelectionFailure {
        NO_SIMILAR_COLOR,
        SELECTION_TOO_LARGE,
        SELECTION_FAILED,
        /**
         * Only selectArea reports this, and it does so before onSelectionStart, so the listener
         * gets a failure without a start.
         */
        OUT_OF_BOUNDS
    }

    /**
     * 选择监听器
     */
    fun setOnSelectionListener(listener: OnSelectionListener?) {
        this.selectionListener = listener
    }

    /**
     * 设置原始图像bitmap
     */
    fun setOriginalBitmap(bitmap: Bitmap) {
        // The reference is stored as is, so later changes to the caller's bitmap show in previews
        // and results.
        this.originalBitmap = bitmap
        // 创建遮罩bitmap，初始状态为全透明
        currentMask = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        // Saving the blank mask puts the empty state into the history before any selection is
        // made.
        currentMask?.let { undoRedoManager.saveState(it) }
        updateDisplayBitmap()
        notifyUndoRedoStateChanged()
    }

    /**
     * 选择区域 - 使用智能快速选择算法
     * @param path 用户绘制的选择路径
     * @return 选择是否成功
     */
    fun selectSmartArea(path: Path): Boolean {
        // Both null checks return false without any callback.
        val original = originalBitmap ?: return false
        val mask = currentMask ?: return false

        // Sent before the try, so every later exit reports either completion or failure.
        selectionListener?.onSelectionStart()

        try {
            // TOLERANCE is the only named value; the other arguments are fixed for every smart
            // selection.
            val config = SmartSelectionUtils.SmartSelectionConfig(
                TOLERANCE,
                true,
                true,
                SmartSelectionUtils.ColorSpaceMode.LAB,
                true,
                20,
                100
            )

            val result = SmartSelectionUtils.smartFastSelection(original, path, config)

            // An empty result is checked before the size limit, so it is always reported as
            // NO_SIMILAR_COLOR.
            if (result.selectedPixels.isEmpty()) {
                selectionListener?.onSelectionFailed(SelectionFailure.NO_SIMILAR_COLOR)
                return false
            }
            
            if (result.selectedPixels.size > MAX_SELECTION_SIZE) {
                selectionListener?.onSelectionFailed(SelectionFailure.SELECTION_TOO_LARGE)
                return false
            }

            // Turns the selected point list into a full-size bitmap that can be drawn onto the
            // mask.
            val maskedSelection = SimpleFloodFill.createMaskFromPoints(
                result.selectedPixels,
                original.width,
                original.height
            )

            // SRC_OVER draws the new selection on top of the existing mask, so selections add up,
            // and pixels outside the new one keep their old values.
            val canvas = Canvas(mask)
            val paint = Paint().apply {
                xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
            }
            canvas.drawBitmap(maskedSelection, 0f, 0f, paint)
            // The temporary bitmap is only a drawing source, so it is recycled right after the
            // merge.
            maskedSelection.recycle()

            // History is saved only after a merge, so rejected selections add no entry.
            undoRedoManager.saveState(mask)
            updateDisplayBitmap()
            notifyUndoRedoStateChanged()

            selectionListener?.onSelectionComplete(result.selectedPixels.size)
            return true

        } catch (e: Exception) {
            // Any exception is logged and reported as SELECTION_FAILED, and the method returns
            // false.
            Logger.e("ImageBackgroundRemover", "智能选择失败", e)
            selectionListener?.onSelectionFailed(SelectionFailure.SELECTION_FAILED)
            return false
        }
    }

    /**
     * 选择区域 - 从点击位置进行区域填充
     * @param x 点击位置x坐标
     * @param y 点击位置y坐标
     * @return 选择是否成功
     */
    fun selectArea(x: Float, y: Float): Boolean {
        val original = originalBitmap ?: return false
        val mask = currentMask ?: return false
        
        // toInt truncates toward zero, so x = -0.5 becomes 0 and passes the bounds check, while
        // -1.2 becomes -1 and fails.
        val clickX = x.toInt()
        val clickY = y.toInt()

        // 检查坐标有效性
        if (clickX < 0 || clickX >= original.width || clickY < 0 || clickY >= original.height) {
            selectionListener?.onSelectionFailed(SelectionFailure.OUT_OF_BOUNDS)
            return false
        }

        // 开始选择操作
        selectionListener?.onSelectionStart()

        try {
            // 执行区域填充
            val fillResult = SimpleFloodFill.floodFillSelection(original, clickX, clickY, TOLERANCE)
            
            if (fillResult.isEmpty()) {
                selectionListener?.onSelectionFailed(SelectionFailure.NO_SIMILAR_COLOR)
                return false
            }
            
            // For example, a fill of 120,000 pixels is rejected here and the mask is not touched.
            if (fillResult.size > MAX_SELECTION_SIZE) {
                selectionListener?.onSelectionFailed(SelectionFailure.SELECTION_TOO_LARGE)
                return false
            }

            // 将填充结果转换为遮罩
            val selectionMask = SimpleFloodFill.createMaskFromPoints(fillResult, original.width, original.height)
            
            // 将新选区合并到现有遮罩中
            val canvas = Canvas(mask)
            val paint = Paint().apply {
                xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
            }
            canvas.drawBitmap(selectionMask, 0f, 0f, paint)
            selectionMask.recycle()

            // 保存状态并更新显示
            undoRedoManager.saveState(mask)
            updateDisplayBitmap()
            notifyUndoRedoStateChanged()

            selectionListener?.onSelectionComplete(fillResult.size)
            return true
            
        } catch (e: Exception) {
            Logger.e("ImageBackgroundRemover", "选区操作失败", e)
            selectionListener?.onSelectionFailed(SelectionFailure.SELECTION_FAILED)
            return false
        }
    }

    /**
     * 反选操作
     * @return 操作是否成功
     */
    fun invertSelection(): Boolean {
        val original = originalBitmap ?: return false
        val mask = currentMask ?: return false

        try {
            // 创建反选后的遮罩
            val invertedMask = Bitmap.createBitmap(original.width, original.height, Bitmap.Config.ARGB_8888)
            // One int per pixel; a 1000×800 image needs 800,000 entries.
            val pixels = IntArray(original.width * original.height)
            // A stride equal to the width packs the rows with no gaps.
            mask.getPixels(pixels, 0, original.width, 0, 0, original.width, original.height)
            
            // 反转每个像素的选择状态
            for (i in pixels.indices) {
                // Only a pixel exactly equal to Color.WHITE (0xFFFFFFFF) becomes transparent;
                // every other value, transparent or not, becomes opaque white.
                pixels[i] = if (pixels[i] == Color.WHITE) Color.TRANSPARENT else Color.WHITE
            }
            
            invertedMask.setPixels(pixels, 0, original.width, 0, 0, original.width, original.height)
            // The reference is replaced rather than drawn into, so the next selection draws onto
            // the inverted bitmap.
            currentMask = invertedMask

            // 保存状态并更新显示
            undoRedoManager.saveState(invertedMask)
            updateDisplayBitmap()
            notifyUndoRedoStateChanged()

            return true
        } catch (e: Exception) {
            Logger.e("ImageBackgroundRemover", "反选操作失败", e)
            // Unlike the selection methods, a failure here is not reported to the listener.
            return false
        }
    }

    /**
     * 撤销操作
     * @return 操作是否成功
     */
    fun undo(): Boolean {
        // A null from the manager leaves the mask, the preview and the listener untouched, and the
        // method returns false.
        val undoBitmap = undoRedoManager.undo()
        if (undoBitmap != null) {
            // The returned bitmap becomes the mask that the next selection draws into.
            currentMask = undoBitmap
            updateDisplayBitmap()
            notifyUndoRedoStateChanged()
            return true
        }
        return false
    }

    /**
     * 重做操作
     * @return 操作是否成功
     */
    fun redo(): Boolean {
        // Mirrors undo: only a non-null bitmap replaces the mask and triggers a refresh.
        val redoBitmap = undoRedoManager.redo()
        if (redoBitmap != null) {
            currentMask = redoBitmap
            updateDisplayBitmap()
            notifyUndoRedoStateChanged()
            return true
        }
        return false
    }

    /**
     * 检查是否可以撤销
     */
    fun canUndo(): Boolean {
        return undoRedoManager.canUndo()
    }

    /**
     * 检查是否可以重做
     */
    fun canRedo(): Boolean {
        return undoRedoManager.canRedo()
    }

    /**
     * 清除所有选择
     * @return 操作是否成功
     */
    fun clearSelection(): Boolean {
        val original = originalBitmap ?: return false

        try {
            // A new transparent mask replaces the old one instead of erasing it, and saving it
            // lets a clear be undone.
            currentMask = Bitmap.createBitmap(original.width, original.height, Bitmap.Config.ARGB_8888)
            currentMask?.let { undoRedoManager.saveState(it) }
            updateDisplayBitmap()
            notifyUndoRedoStateChanged()
            return true
        } catch (e: Exception) {
            Logger.e("ImageBackgroundRemover", "清除选择失败", e)
            return false
        }
    }

    /**
     * 获取最终处理结果
     * @return 最终的透明背景bitmap
     */
    fun getFinalResult(): Bitmap? {
        val original = originalBitmap ?: return null
        val mask = currentMask ?: return null

        try {
            // 创建结果bitmap
            val result = Bitmap.createBitmap(original.width, original.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(result)

            // 先绘制原图
            canvas.drawBitmap(original, 0f, 0f, null)

            // 应用遮罩创建透明效果
            val paint = Paint().apply {
                // DST_IN scales each destination pixel by the mask's alpha: alpha 255 keeps it, 0
                // makes it transparent, and 128 halves its alpha.
                xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
            }
            canvas.drawBitmap(mask, 0f, 0f, paint)

            return result
        } catch (e: Exception) {
            Logger.e("ImageBackgroundRemover", "生成最终结果失败", e)
            return null
        }
    }

    /**
     * 获取当前选择统计信息
     * @return 选择统计信息
     */
    fun getSelectionStats(): SelectionStats {
        val mask = currentMask
        if (originalBitmap == null || mask == null) {
            return SelectionStats(0, 0, 0f)
        }

        // The total comes from the original's size, which masks created in this class always
        // match.
        val totalPixels = originalBitmap!!.width * originalBitmap!!.height
        var selectedPixels = 0

        val pixels = IntArray(totalPixels)
        mask.getPixels(pixels, 0, originalBitmap!!.width, 0, 0, originalBitmap!!.width, originalBitmap!!.height)

        for (pixel in pixels) {
            // Uses the same exact-white test as invertSelection, so only pixels equal to
            // Color.WHITE are counted.
            if (pixel == Color.WHITE) {
                selectedPixels++
            }
        }

        // For example, 20,000 white pixels out of 100,000 give a ratio of 0.2.
        val ratio = selectedPixels.toFloat() / totalPixels
        return SelectionStats(totalPixels, selectedPixels, ratio)
    }

    /**
     * 更新显示bitmap
     */
    private fun updateDisplayBitmap() {
        val original = originalBitmap ?: return
        val mask = currentMask ?: return

        try {
            // A new bitmap is made on each call, and the previous preview reference is dropped.
            displayBitmap = Bitmap.createBitmap(original.width, original.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(displayBitmap!!)

            // 绘制原图
            canvas.drawBitmap(original, 0f, 0f, null)

            // 应用遮罩
            val paint = Paint().apply {
                // At alpha 128 the mask overlay is drawn about half opaque over the original.
                alpha = 128  // 半透明显示选择区域
                val colorMatrix = ColorMatrix().apply {
                    // postConcat applies the channel matrix after the desaturation, so the mask is
                    // first made gray and then each color channel takes that gray's green value.
                    setSaturation(0f)  // 转换为灰度
                    // 红、绿、蓝通道均取绿色分量
                    postConcat(ColorMatrix(floatArrayOf(
                        0f, 1f, 0f, 0f, 0f,
                        0f, 1f, 0f, 0f, 0f,
                        0f, 1f, 0f, 0f, 0f,
                        0f, 0f, 0f, 1f, 0f
                    )))
                }
                colorFilter = ColorMatrixColorFilter(colorMatrix)
            }
            // Fully transparent mask pixels leave the original visible as it is.
            canvas.drawBitmap(mask, 0f, 0f, paint)
        } catch (e: Exception) {
            Logger.e("ImageBackgroundRemover", "更新显示bitmap失败", e)
        }
    }

    /**
     * 通知撤销/重做状态变化
     */
    private fun notifyUndoRedoStateChanged() {
        // Reads the current state from the manager each time, so the listener always gets fresh
        // flags.
        selectionListener?.onUndoRedoStateChanged(canUndo(), canRedo())
    }

    /**
     * 释放资源
     */
    fun release() {
        // The preview and mask are recycled, while the original is only dropped, not recycled.
        displayBitmap?.recycle()
        currentMask?.recycle()
        undoRedoManager.clear()

        displayBitmap = null
        currentMask = null
        originalBitmap = null
        // With the listener and bitmaps cleared, later calls return false or null until
        // setOriginalBitmap is called again.
        selectionListener = null
    }

    /**
     * 获取容差值
     */
    fun getTolerance(): Float {
        return TOLERANCE
    }

    /**
     * 选择统计信息数据类
     */
    data class SelectionStats(
        val totalPixels: Int,
        val selectedPixels: Int,
        val selectionRatio: Float
    ) {
        fun getSelectionPercentage(): Float {
            // A ratio of 0.25 gives 25.
            return selectionRatio * 100f
        }
    }
}
