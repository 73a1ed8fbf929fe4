/*
 * Builds ARGB_8888 masks and combines them with a photo to mark regions. A mask starts as black at
 * alpha 128, and strokes then raise covered pixels to opaque white or erase them to transparent.
 * applyMask, invertMask and getFinalCutout read only the mask's alpha through Porter-Duff modes to
 * dim, invert or cut the original. Masks are drawn at the origin without scaling.
 */
package com.torlenor.wardrobe.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode

object MaskUtils {

    /**
     * 创建一个与图片尺寸一致的蒙版，整张填充指定透明度的黑色
     */
    fun createMask(width: Int, height: Int, alpha: Int = 128): Bitmap {
        val mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(mask)
        val paint = Paint().apply {
            color = Color.argb(alpha, 0, 0, 0)
            style = Paint.Style.FILL
        }
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
        return mask
    }

    /**
     * 在蒙版上按路径画出圆头笔触
     */
    fun drawPathOnMask(mask: Bitmap, path: Path, strokeWidth: Float, isPositive: Boolean = true) {
        // Canvas throws on an immutable bitmap, so callers must pass a mutable mask, such as one
        // from copyMask.
        val canvas = Canvas(mask)
        val paint = Paint().apply {
            this.strokeWidth = strokeWidth
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
            isAntiAlias = true
            // The positive brush paints with source-over blending; the negative brush erases with DST_OUT.
            if (isPositive) {
                // 正向画笔：纯白
                color = Color.WHITE
                xfermode = null
            } else {
                // 反向画笔：纯黑
                color = Color.BLACK
                // DST_OUT uses only the paint's alpha, so black at 255 clears covered pixels to
                // alpha 0. Antialiased edges are cleared only partly.
                xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
            }
        }
        canvas.drawPath(path, paint)
    }
    
    /**
     * 在原图上叠加半透明暗层，蒙版覆盖的区域不被压暗
     */
    fun applyMask(originalBitmap: Bitmap, mask: Bitmap): Bitmap {
        // 1. 结果图，先画入原图
        val resultBitmap = Bitmap.createBitmap(originalBitmap.width, originalBitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(resultBitmap)
        
        canvas.drawBitmap(originalBitmap, 0f, 0f, null)
        
        // 2. 暗层：半透明黑色铺底
        val invertedMask = Bitmap.createBitmap(originalBitmap.width, originalBitmap.height, Bitmap.Config.ARGB_8888)
        val tempCanvas = Canvas(invertedMask)
        tempCanvas.drawColor(Color.argb(128, 0, 0, 0))
        
        val diffPaint = Paint().apply {
            xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT) // 蒙版不透明处从暗层中挖掉
        }
        // Dim alpha becomes 128 × (1 − maskAlpha/255). A white stroke at 255 gives 0, so that
        // pixel shows undimmed, while an untouched mask pixel at 128 leaves about 64.
        tempCanvas.drawBitmap(mask, 0f, 0f, diffPaint)
        
        val finalPaint = Paint().apply {
            xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP) // 暗层只叠加在原图不透明处
        }
        // SRC_ATOP keeps the result's alpha, so transparent pixels of the original stay
        // transparent instead of turning grey.
        canvas.drawBitmap(invertedMask, 0f, 0f, finalPaint)

        // The dim layer belongs to this call alone and is not returned, so it is freed straight
        // away.
        invertedMask.recycle()
        
        return resultBitmap
    }

    /**
     * 复制蒙版，配置为空时使用 ARGB_8888
     */
    fun copyMask(mask: Bitmap): Bitmap {
        // The true flag makes the copy mutable, so it can be drawn on while the source mask stays
        // unchanged.
        return mask.copy(mask.config ?: Bitmap.Config.ARGB_8888, true)
    }

    fun clearMask(mask: Bitmap): Bitmap {
        val canvas = Canvas(mask)
        // CLEAR sets every pixel to zero whatever the colour. The same instance is changed in
        // place and returned.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        return mask
    }

    /**
     * 反选蒙版：生成新的暗蒙版，并挖掉原蒙版覆盖的区域
     */
    fun invertMask(mask: Bitmap, width: Int, height: Int): Bitmap {
        // 创建一个指定大小的半透明暗图
        val inverted = createMask(width, height, 128)
        
        // 利用 DstOut 把原蒙版不透明处挖成透明
        val canvas = Canvas(inverted)
        val eraserPaint = Paint().apply {
            xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
        }
        // width and height set the new bitmap's size independently of the mask, and the input mask
        // is only read.
        canvas.drawBitmap(mask, 0f, 0f, eraserPaint)
        
        return inverted
    }

    /**
     * 将原图与蒙版结合生成裁切图
     * @param isPositiveMask 为真时保留蒙版覆盖的区域，否则擦除蒙版覆盖的区域
     */
    fun getFinalCutout(originalBitmap: Bitmap, mask: Bitmap, isPositiveMask: Boolean): Bitmap {
        val resultBitmap = Bitmap.createBitmap(originalBitmap.width, originalBitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(resultBitmap)
        
        if (isPositiveMask) {
            // DST_IN：只保留原图中蒙版不透明处的像素
            val highlightMode = Paint().apply {
                xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
            }
            canvas.drawBitmap(originalBitmap, 0f, 0f, null)
            // Result alpha is the original alpha × maskAlpha/255. With an untouched mask pixel at
            // 128, the original shows at about half opacity, and only fully stroked areas stay
            // solid.
            canvas.drawBitmap(mask, 0f, 0f, highlightMode)
        } else {
            // DST_OUT：擦除原图中蒙版不透明处的像素
            canvas.drawBitmap(originalBitmap, 0f, 0f, null)
            val cutPaint = Paint().apply {
                xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
            }
            canvas.drawBitmap(mask, 0f, 0f, cutPaint)
        }
        return resultBitmap
    }
}
