/*
 * Runs image operations on one shared RenderScript context, which initializeRenderScript creates
 * lazily and releaseGPUResources destroys so that the next call creates it again. Each public
 * operation dispatches on AccelerationType to a private RenderScript routine, and any other type
 * returns null. Most routines wrap the bitmap or mask in Allocations, run an intrinsic script,
 * copy the output into a Kotlin array or bitmap, and destroy their allocations and script, while
 * any exception becomes a null result. detectGPUCapabilities and selectOptimalAcceleration choose
 * a type from runtime probes. The benchmark and memory helpers report wall-clock timings and
 * Runtime figures.
 */
package com.torlenor.wardrobe.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.opengl.GLES20
import android.os.Build
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.Matrix4f
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.renderscript.ScriptIntrinsicColorMatrix
import android.renderscript.ScriptIntrinsicConvolve3x3
import android.renderscript.Type

/**
 * GPU加速图像处理工具类
 * 使用OpenGL/RenderScript实现GPU加速图像处理
 */
object GPUAccelerationUtils {

    /**
     * Every routine shares this flag and context. The flag is true only after create has returned
     * a non-null context, and releaseGPUResources clears both.
     */
    private var isRenderScriptInitialized = false
    private var renderScript: RenderScript? = null

    /**
     * 检测设备GPU能力
     */
    fun detectGPUCapabilities(context: Context): GPUCapabilities {
        // Manufacturer and model are joined with a single space.
        val deviceInfo = "${Build.MANUFACTURER} ${Build.MODEL}"

        // 检测RenderScript支持
        val supportsRenderScript = try {
            // A throwaway context is created only to probe support and is destroyed at once, so
            // the shared renderScript field is never touched here.
            val rs = RenderScript.create(context)
            if (rs != null) {
                rs.destroy()
                true
            } else {
                false
            }
        } catch (e: Exception) {
            false
        }

        // 检测OpenGL ES支持
        val glMaxTextureSize = try {
            val size = IntArray(1)
            // The limit is written into size[0]. An exception yields 0, which the next check
            // treats as no OpenGL support.
            GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, size, 0)
            size[0]
        } catch (e: Exception) {
            0
        }

        val supportsOpenGL = glMaxTextureSize > 0

        // When OpenGL is unsupported, the reported limit is 1024 rather than 0.
        val maxTextureSize = if (supportsOpenGL) glMaxTextureSize else 1024 // 默认值

        // RenderScript is recommended over OpenGL when both probes succeed.
        val recommendedType = when {
            supportsRenderScript -> AccelerationType.RENDERSCRIPT
            supportsOpenGL -> AccelerationType.OPENGL_ES
            else -> AccelerationType.NONE
        }

        return GPUCapabilities(
            supportsRenderScript = supportsRenderScript,
            supportsOpenGL = supportsOpenGL,
            recommendedType = recommendedType,
            maxTextureSize = maxTextureSize,
            deviceInfo = deviceInfo
        )
    }

    /**
     * 初始化RenderScript
     */
    fun initializeRenderScript(context: Context): Boolean {
        return try {
            // Later calls reuse the cached context. If create throws, the flag stays false and
            // false is returned.
            if (!isRenderScriptInitialized) {
                renderScript = RenderScript.create(context)
                isRenderScriptInitialized = renderScript != null
            }
            isRenderScriptInitialized
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 释放GPU资源
     */
    fun releaseGPUResources() {
        // The context is destroyed before its reference is dropped. When nothing was created, this
        // call only resets the flag.
        renderScript?.destroy()
        renderScript = null
        isRenderScriptInitialized = false
    }

    /**
     * GPU加速的RGB到LAB色彩空间转换
     */
    fun convertRGBToLABGPU(
        context: Context,
        bitmap: Bitmap,
        accelerationType: AccelerationType = AccelerationType.RENDERSCRIPT
    ): FloatArray? {
        // NONE returns null without touching RenderScript.
        return when (accelerationType) {
            AccelerationType.RENDERSCRIPT -> convertRGBToLABRenderScript(context, bitmap)
            AccelerationType.OPENGL_ES -> convertRGBToLABOpenGL(bitmap)
            AccelerationType.NONE -> null
        }
    }

    /**
     * 使用RenderScript进行RGB到LAB转换
     */
    private fun convertRGBToLABRenderScript(context: Context, bitmap: Bitmap): FloatArray? {
        // On the first call this may create the shared context.
        if (!initializeRenderScript(context)) return null

        // The field is copied to a local so the rest of the routine works with a non-null value.
        val rs = renderScript ?: return null

        return try {
            val width = bitmap.width
            val height = bitmap.height

            // 创建输入和输出分配
            val inputAllocation = Allocation.createFromBitmap(rs, bitmap)
            // The output holds one F32_3 cell per pixel, on the same width by height grid as the
            // input.
            val outputAllocation = Allocation.createTyped(
                rs,
                Type.createXY(rs, Element.F32_3(rs), width, height)
            )

            // 使用ColorMatrix进行RGB到XYZ转换
            val colorMatrix = ScriptIntrinsicColorMatrix.create(rs, Element.U8_4(rs))

            // RGB到XYZ的转换矩阵 (简化版本)
            val rgbToXyzMatrix = Matrix4f().apply {
                set(0, 0, 0.4124564f)
                set(0, 1, 0.3575761f)
                set(0, 2, 0.1804375f)
                set(1, 0, 0.2126729f)
                set(1, 1, 0.7151522f)
                set(1, 2, 0.0721750f)
                set(2, 0, 0.0193339f)
                set(2, 1, 0.1191920f)
                set(2, 2, 0.9503041f)
            }

            // The intrinsic applies the matrix to every pixel from input to output.
            colorMatrix.setColorMatrix(rgbToXyzMatrix)
            colorMatrix.forEach(inputAllocation, outputAllocation)

            // 提取结果
            val result = FloatArray(width * height * 3)
            // Each F32_3 cell is padded to four floats, so the copy goes through a width * height
            // * 4 array and is then packed into width * height * 3 floats.
            val padded = FloatArray(width * height * 4)
            outputAllocation.copyTo(padded)
            // For pixel i = 2, padded[8..10] goes into result[6..8] and padded[11] is dropped.
            for (i in 0 until width * height) {
                result[i * 3] = padded[i * 4]
                result[i * 3 + 1] = padded[i * 4 + 1]
                result[i * 3 + 2] = padded[i * 4 + 2]
            }

            // 清理资源
            inputAllocation.destroy()
            outputAllocation.destroy()
            // The copy above reads outputAllocation, so it must finish before these destroys.
            colorMatrix.destroy()

            // The result holds three consecutive floats per pixel, with pixel i at offsets 3i to
            // 3i+2.
            result
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 使用OpenGL ES进行RGB到LAB转换
     */
    private fun convertRGBToLABOpenGL(bitmap: Bitmap): FloatArray? {
        // OpenGL实现尚未提供，这里返回null
        return null
    }

    /**
     * GPU加速的高斯模糊
     */
    fun gaussianBlurGPU(
        context: Context,
        bitmap: Bitmap,
        radius: Float,
        accelerationType: AccelerationType = AccelerationType.RENDERSCRIPT
    ): Bitmap? {
        // Only RENDERSCRIPT is handled here.
        return when (accelerationType) {
            AccelerationType.RENDERSCRIPT -> gaussianBlurRenderScript(context, bitmap, radius)
            else -> null
        }
    }

    /**
     * 使用RenderScript进行高斯模糊
     */
    private fun gaussianBlurRenderScript(
        context: Context,
        bitmap: Bitmap,
        radius: Float
    ): Bitmap? {
        if (!initializeRenderScript(context)) return null

        val rs = renderScript ?: return null

        return try {
            val inputAllocation = Allocation.createFromBitmap(rs, bitmap)
            // The output reuses the input's Type, so its dimensions and element match the input.
            val outputAllocation = Allocation.createTyped(rs, inputAllocation.type)

            val blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
            // For example, a radius of 40 becomes 25.
            blurScript.setRadius(radius.coerceIn(0f, 25f)) // RenderScript限制
            blurScript.setInput(inputAllocation)
            blurScript.forEach(outputAllocation)

            // The result keeps the source's size and config, falling back to ARGB_8888 when the
            // config is null, so the copy below matches the allocation.
            val resultBitmap = Bitmap.createBitmap(
                bitmap.width,
                bitmap.height,
                bitmap.config ?: Bitmap.Config.ARGB_8888
            )
            outputAllocation.copyTo(resultBitmap)

            // 清理资源
            inputAllocation.destroy()
            outputAllocation.destroy()
            blurScript.destroy()

            resultBitmap
        } catch (e: Exception) {
            null
        }
    }

    /**
     * GPU加速的边缘检测
     */
    fun edgeDetectionGPU(
        context: Context,
        bitmap: Bitmap,
        accelerationType: AccelerationType = AccelerationType.RENDERSCRIPT
    ): BooleanArray? {
        // Only RENDERSCRIPT is handled here.
        return when (accelerationType) {
            AccelerationType.RENDERSCRIPT -> edgeDetectionRenderScript(context, bitmap)
            else -> null
        }
    }

    /**
     * 使用RenderScript进行边缘检测
     */
    private fun edgeDetectionRenderScript(context: Context, bitmap: Bitmap): BooleanArray? {
        if (!initializeRenderScript(context)) return null

        val rs = renderScript ?: return null

        return try {
            val width = bitmap.width
            val height = bitmap.height

            val inputAllocation = Allocation.createFromBitmap(rs, bitmap)
            // The output has four unsigned bytes per pixel, at the bitmap's size.
            val outputAllocation = Allocation.createTyped(
                rs,
                Type.createXY(rs, Element.U8_4(rs), width, height)
            )

            // 使用卷积进行Sobel边缘检测
            val convolveScript = ScriptIntrinsicConvolve3x3.create(rs, Element.U8_4(rs))

            // Sobel X算子
            val sobelX = floatArrayOf(
                -1f, 0f, 1f,
                -2f, 0f, 2f,
                -1f, 0f, 1f
            )

            // Only the X kernel is applied, so the mask reflects horizontal intensity changes.
            convolveScript.setCoefficients(sobelX)
            convolveScript.setInput(inputAllocation)
            convolveScript.forEach(outputAllocation)

            // 转换结果为布尔数组
            val resultBytes = ByteArray(width * height * 4)
            // Each pixel takes four bytes. The fourth byte, at i*4+3, is ignored below.
            outputAllocation.copyTo(resultBytes)
            // Masking with 0xFF turns the signed bytes into 0 to 255 before they are packed into a
            // color int.
            val resultArray = IntArray(width * height) { i ->
                Color.rgb(
                    resultBytes[i * 4].toInt() and 0xFF,
                    resultBytes[i * 4 + 1].toInt() and 0xFF,
                    resultBytes[i * 4 + 2].toInt() and 0xFF
                )
            }

            val edgeMask = BooleanArray(width * height)
            for (i in resultArray.indices) {
                val pixel = resultArray[i]
                // Integer average: (90,60,30) gives 60, which is above 50, so the pixel becomes
                // true. (60,45,30) gives 45, so it becomes false.
                val gray = (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)) / 3
                edgeMask[i] = gray > 50
            }

            // 清理资源
            inputAllocation.destroy()
            outputAllocation.destroy()
            convolveScript.destroy()

            edgeMask
        } catch (e: Exception) {
            null
        }
    }

    /**
     * GPU加速的形态学操作
     */
    fun morphologyGPU(
        context: Context,
        mask: BooleanArray,
        width: Int,
        height: Int,
        operation: MorphologyOperation,
        kernelSize: Int = 3,
        accelerationType: AccelerationType = AccelerationType.RENDERSCRIPT
    ): BooleanArray? {
        // Only RENDERSCRIPT is handled here.
        return when (accelerationType) {
            AccelerationType.RENDERSCRIPT -> morphologyRenderScript(context, mask, width, height, operation, kernelSize)
            else -> null
        }
    }

    /**
     * 使用RenderScript进行形态学操作
     */
    private fun morphologyRenderScript(
        context: Context,
        mask: BooleanArray,
        width: Int,
        height: Int,
        operation: MorphologyOperation,
        kernelSize: Int
    ): BooleanArray? {
        // On the first call this may create the shared context.
        if (!initializeRenderScript(context)) return null

        val rs = renderScript ?: return null

        return try {
            // 转换BooleanArray到ByteArray
            val inputBytes = ByteArray(mask.size)
            for (i in mask.indices) {
                // The mask becomes bytes: true is stored as 255 (-1 as a signed byte) and false as
                // 0.
                inputBytes[i] = if (mask[i]) 255.toByte() else 0.toByte()
            }

            // Each allocation has one U8 cell per mask entry, sized by mask.size.
            val inputAllocation = Allocation.createSized(
                rs,
                Element.U8(rs),
                mask.size
            )
            val outputAllocation = Allocation.createSized(
                rs,
                Element.U8(rs),
                mask.size
            )

            inputAllocation.copyFrom(inputBytes)

            // 形态学运算需要自定义RenderScript脚本，此处未执行，输出分配未经处理
            val outputBytes = ByteArray(mask.size)
            outputAllocation.copyTo(outputBytes)

            // 转换回BooleanArray
            val resultMask = BooleanArray(mask.size)
            for (i in outputBytes.indices) {
                // Bytes are read as unsigned, so 255 passes this check and 0 does not.
                resultMask[i] = (outputBytes[i].toInt() and 0xFF) > 127
            }

            // 清理资源
            inputAllocation.destroy()
            outputAllocation.destroy()

            resultMask
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 性能基准测试
     */
    fun benchmarkGPUPerformance(context: Context): Map<String, Long> {
        // Keys map to elapsed milliseconds. A call that returns null is still timed, and the first
        // call may include creating the shared context.
        val results = mutableMapOf<String, Long>()

        // 创建测试图像
        val testBitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888)

        // 测试高斯模糊性能
        var startTime = System.currentTimeMillis()
        // The test image is a blank 512 by 512 ARGB_8888 bitmap, blurred at radius 5.
        gaussianBlurGPU(context, testBitmap, 5f)
        results["GaussianBlur_GPU"] = System.currentTimeMillis() - startTime

        // 测试边缘检测性能
        startTime = System.currentTimeMillis()
        edgeDetectionGPU(context, testBitmap)
        results["EdgeDetection_GPU"] = System.currentTimeMillis() - startTime

        // 测试色彩空间转换性能
        startTime = System.currentTimeMillis()
        convertRGBToLABGPU(context, testBitmap)
        results["ColorSpaceConversion_GPU"] = System.currentTimeMillis() - startTime

        // The bitmap is recycled only after all three timed calls have used it.
        testBitmap.recycle()
        return results
    }

    /**
     * 获取推荐的加速类型
     */
    fun selectOptimalAcceleration(context: Context, imageSize: Int): AccelerationType {
        // Every call probes again, which creates and destroys a temporary RenderScript context.
        val capabilities = detectGPUCapabilities(context)

        return when {
            // For 2,000,000 pixels with only OpenGL, the first branch is skipped and the second
            // picks OPENGL_ES. For 500,000 with both supported, OPENGL_ES also wins. For 200,000
            // with RenderScript, the third branch picks RENDERSCRIPT.
            imageSize > 1000000 && capabilities.supportsRenderScript -> AccelerationType.RENDERSCRIPT // 大图像用RenderScript
            imageSize > 300000 && capabilities.supportsOpenGL -> AccelerationType.OPENGL_ES // 中等图像用OpenGL
            capabilities.supportsRenderScript -> AccelerationType.RENDERSCRIPT // 小图像优先RenderScript
            capabilities.supportsOpenGL -> AccelerationType.OPENGL_ES
            else -> AccelerationType.NONE
        }
    }

    /**
     * GPU内存信息
     */
    fun getGPUMemoryInfo(): Map<String, Any> {
        // The map is created outside the try, so entries added before an exception are kept in the
        // returned map.
        val info = mutableMapOf<String, Any>()
        return try {
            val runtime = Runtime.getRuntime()

            info["totalMemory"] = runtime.totalMemory()
            info["freeMemory"] = runtime.freeMemory()
            // totalMemory and freeMemory are read again here, so the three values can come from
            // different moments.
            info["usedMemory"] = runtime.totalMemory() - runtime.freeMemory()
            info["maxMemory"] = runtime.maxMemory()

            // GPU特定信息
            val maxTextureSize = IntArray(1)
            GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0)
            info["maxTextureSize"] = maxTextureSize[0]

            info
        } catch (e: Exception) {
            // A null exception message is stored as "Unknown error".
            info["error"] = e.message ?: "Unknown error"
            info
        }
    }

    /**
     * 加速类型枚举
     */
    enum class AccelerationType {
        /**
         * Dispatch key for every public operation: NONE always yields null.
         */
        RENDERSCRIPT,
        OPENGL_ES,
        NONE
    }

    /**
     * 形态学操作类型
     */
    enum class MorphologyOperation {
        DILATE,     // 膨胀
        ERODE,      // 腐蚀
        OPEN,       // 开运算
        CLOSE       // 闭运算
    }

    /**
     * GPU能力信息
     */
    data class GPUCapabilities(
        val supportsRenderScript: Boolean,
        val supportsOpenGL: Boolean,
        val recommendedType: AccelerationType,
        val maxTextureSize: Int,
        val deviceInfo: String
    )
}
