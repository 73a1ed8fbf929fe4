/*
 * Holds the current alpha mask for one cutout and applies edits to it: inference replacement,
 * brush stamping, lasso fill and edge refinement. Each edit writes into the array from
 * toByteArray, wraps it in a new AlphaMask, and installs it only when history.record accepts the
 * old and new masks. undo and redo swap in the masks returned by MaskHistory. Brush and lasso
 * edits write hard 0 or 255 values, while an inference with a focus region is blended into the
 * current mask.
 */
package com.torlenor.cutout.core

import android.graphics.Bitmap
import kotlin.math.ceil
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min

/** 管理单次抠图会话中的掩膜、笔刷修订、套索修订和撤销历史。 */
class CutoutSession(
    private val initialMask: AlphaMask,
    historyBudgetBytes: Int = 16 * 1024 * 1024,
) {
    /**
     * When record returns false, the edit is dropped, mask is unchanged and the editing method
     * reports false.
     */
    private val history = MaskHistory(historyBudgetBytes)
    /**
     * The mask is replaced, never edited in place, so earlier masks held by history stay intact.
     */
    private var mask = initialMask

    val currentMask: AlphaMask get() = mask

    /**
     * 用推理生成的新掩膜替换当前掩膜；当前掩膜非空且给出焦点区域时，在焦点区域附近渐进融合。
     */
    fun replaceFromInference(inferred: AlphaMask, focus: PixelRegion? = null): Boolean {
        val normalizedInference = if (inferred.width == mask.width && inferred.height == mask.height) {
            inferred
        } else {
            // Resizing keeps pixel indices aligned, because the merge and later edits index by the
            // current mask's width.
            inferred.resized(mask.width, mask.height)
        }
        // An empty current mask or a missing focus takes the inference wholesale, with no
        // blending.
        val next = if (mask.isEmpty || focus == null) normalizedInference else {
            progressiveMerge(mask, normalizedInference, focus)
        }
        if (!history.record(mask, next)) return false
        mask = next
        return true
    }

    /**
     * 应用补选或去除笔刷。保留操作将 alpha 设为 255，去除操作设为 0，可实现两种模式互逆。
     */
    fun applyBrush(points: List<CutoutPoint>, radius: Float, keep: Boolean): Boolean {
        if (points.isEmpty()) return false
        val pixels = mask.toByteArray()
        val alpha = if (keep) 255 else 0
        // A single point stamps one circle. Longer strokes join consecutive pairs, so shared
        // endpoints are simply painted twice.
        if (points.size == 1) {
            drawCircle(pixels, points.first(), radius, alpha)
        } else {
            for (index in 1 until points.size) {
                drawSegment(pixels, points[index - 1], points[index], radius, alpha)
            }
        }
        val edited = AlphaMask.fromBytes(mask.width, mask.height, pixels, copy = false)
        if (!history.record(mask, edited)) return false
        mask = edited
        return true
    }

    /** 套索闭合多边形内部的点被添加到主体或从主体中去除。 */
    fun applyLasso(points: List<CutoutPoint>, keep: Boolean): Boolean {
        // Fewer than three points cannot enclose any area, so nothing changes and the method
        // returns false.
        if (points.size < 3) return false
        val pixels = mask.toByteArray()
        // Only the points' bounding region, padded by one pixel and clipped to the mask, is
        // scanned. right and bottom are used as exclusive ends.
        val bounds = PixelRegion.around(points, radius = 1f, mask.width, mask.height)
        val alpha = if (keep) 255.toByte() else 0.toByte()
        for (y in bounds.top until bounds.bottom) {
            for (x in bounds.left until bounds.right) {
                // Pixel centers are tested, so a pixel is filled when its center lies inside the
                // polygon.
                if (isInsidePolygon(x + 0.5f, y + 0.5f, points)) {
                    pixels[y * mask.width + x] = alpha
                }
            }
        }
        val edited = AlphaMask.fromBytes(mask.width, mask.height, pixels, copy = false)
        if (!history.record(mask, edited)) return false
        mask = edited
        return true
    }

    /**
     * 生成并安装本地 alpha 细化掩膜，同时写入下一个可撤销历史快照。
     */
    fun refine(source: Bitmap, options: EdgeRefineOptions = EdgeRefineOptions()): Boolean {
        val next = EdgeAwareMaskRefiner.refine(source, mask, options)
        if (!history.record(mask, next)) return false
        mask = next
        return true
    }


    fun undo(): Boolean {
        // The current mask is handed to history so it can be redone. null means there is nothing
        // to undo.
        val previous = history.undo(mask) ?: return false
        mask = previous
        return true
    }

    fun redo(): Boolean {
        val next = history.redo(mask) ?: return false
        mask = next
        return true
    }

    fun canUndo(): Boolean = history.canUndo()
    fun canRedo(): Boolean = history.canRedo()

    /**
     * reset records nothing and clears history, so the masks from before the reset cannot be
     * restored by undo.
     */
    fun reset() {
        mask = initialMask
        history.clear()
    }

    private fun progressiveMerge(
        previous: AlphaMask,
        inferred: AlphaMask,
        focus: PixelRegion,
    ): AlphaMask {
        // The margin is at least 48 pixels, or half the focus's longer side. A 200x100 focus grows
        // by 100 on each side.
        val region = focus.expanded(
            pixels = max(48, max(focus.width, focus.height) / 2),
            maxWidth = previous.width,
            maxHeight = previous.height,
        )
        // Example: a 400x300 region gives min(32, 75) = 32, and a region 2 pixels wide gives 0,
        // raised to 1.
        val softRadius = min(32, min(region.width, region.height) / 4).coerceAtLeast(1)
        val output = previous.toByteArray()
        for (y in region.top until region.bottom) {
            for (x in region.left until region.right) {
                val edgeDistance = min(
                    min(x - region.left, region.right - 1 - x),
                    min(y - region.top, region.bottom - 1 - y),
                )
                // Weight is 0 on the region border and reaches 1 at softRadius pixels inward, so
                // the edges keep the previous mask. At edgeDistance 8 and softRadius 32, before 0
                // and after 200 give 50.
                val weight = (edgeDistance.toFloat() / softRadius).coerceIn(0f, 1f)
                val index = y * previous.width + x
                // Masking with 0xFF reads the signed byte as 0 to 255.
                val before = previous.pixels[index].toInt() and 0xFF
                val after = inferred.pixels[index].toInt() and 0xFF
                output[index] = (before + (after - before) * weight).toInt()
                    .coerceIn(0, 255)
                    .toByte()
            }
        }
        return AlphaMask.fromBytes(previous.width, previous.height, output, copy = false)
    }

    private fun drawSegment(
        target: ByteArray,
        start: CutoutPoint,
        end: CutoutPoint,
        radius: Float,
        alpha: Int,
    ) {
        val distance = hypot(end.x - start.x, end.y - start.y)
        // Circles are spaced about 0.35 radius apart, and at least 1 pixel, so the stroke has no
        // gaps. Distance 100 with radius 20 gives spacing 7 and 15 steps, which stamps 16 circles
        // including both ends.
        val steps = ceil(distance / max(1f, radius * 0.35f)).toInt().coerceAtLeast(1)
        for (step in 0..steps) {
            val fraction = step.toFloat() / steps
            val point = CutoutPoint(
                start.x + (end.x - start.x) * fraction,
                start.y + (end.y - start.y) * fraction,
            )
            drawCircle(target, point, radius, alpha)
        }
    }

    private fun drawCircle(target: ByteArray, center: CutoutPoint, radius: Float, alpha: Int) {
        val radiusSquared = radius * radius
        val left = (center.x - radius).toInt().coerceAtLeast(0)
        val top = (center.y - radius).toInt().coerceAtLeast(0)
        // Adding 1 before truncating covers the last partial pixel, since right and bottom are
        // exclusive.
        val right = (center.x + radius + 1).toInt().coerceAtMost(mask.width)
        val bottom = (center.y + radius + 1).toInt().coerceAtMost(mask.height)
        for (y in top until bottom) {
            val dy = y + 0.5f - center.y
            for (x in left until right) {
                val dx = x + 0.5f - center.x
                if (dx * dx + dy * dy <= radiusSquared) {
                    target[y * mask.width + x] = alpha.toByte()
                }
            }
        }
    }

    private fun isInsidePolygon(x: Float, y: Float, polygon: List<CutoutPoint>): Boolean {
        var inside = false
        // Starting from the last vertex includes the closing edge from last to first, and each
        // crossing toggles inside under the even-odd rule.
        var previous = polygon.last()
        for (current in polygon) {
            // This half-open test never counts a shared vertex twice and skips horizontal edges,
            // so the division below never has a zero denominator.
            val crosses = (current.y > y) != (previous.y > y)
            if (crosses) {
                val intersectionX = (previous.x - current.x) * (y - current.y) /
                    (previous.y - current.y) + current.x
                if (x < intersectionX) inside = !inside
            }
            previous = current
        }
        return inside
    }

}
