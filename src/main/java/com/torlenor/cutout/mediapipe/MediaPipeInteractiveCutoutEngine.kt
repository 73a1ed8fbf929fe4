/*
 * Wraps a MediaPipe interactive segmenter so that user strokes on an image produce an alpha mask.
 * setImage flattens the bitmap onto white, hands it to the segmenter, and records the original
 * size. segment converts the strokes, runs the model, and turns per-pixel float scores into a byte
 * mask scaled back to that size. Every public method holds the same lock, so calls run one at a
 * time. setImage must succeed before segment, and once close runs, both throw.
 */
package com.torlenor.cutout.mediapipe

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import com.google.mediapipe.framework.image.BitmapImageBuilder
import com.google.mediapipe.framework.image.ByteBufferExtractor
import com.google.mediapipe.tasks.components.containers.NormalizedKeypoint
import com.google.mediapipe.tasks.core.BaseOptions
import com.google.mediapipe.tasks.vision.interactivesegmenter.InteractiveSegmenter
import com.google.mediapipe.tasks.vision.interactivesegmenter.InteractiveSegmenterOptions
import com.google.mediapipe.tasks.vision.interactivesegmenter.Stroke
import com.torlenor.cutout.core.AlphaMask
import com.torlenor.cutout.core.CutoutStroke
import com.torlenor.cutout.core.CutoutStrokeMode
import com.torlenor.cutout.core.InteractiveCutoutEngine
import java.nio.ByteOrder

class MediaPipeInteractiveCutoutEngine(context: Context) : InteractiveCutoutEngine {
    private val appContext = context.applicationContext
    private val lock = Any()

    /**
     * Created lazily by ensureSegmenter on the first setImage, and reset to null by close.
     */
    private var segmenter: InteractiveSegmenter? = null
    /**
     * Zero means no image has been set; segment checks this before touching the segmenter.
     */
    private var imageWidth: Int = 0
    private var imageHeight: Int = 0
    private var closed: Boolean = false

    override suspend fun setImage(bitmap: Bitmap) {
        synchronized(lock) {
            check(!closed) { "Cutout engine is closed" }
            ensureSegmenter()
            // This temporary copy is recycled in the finally block, whether or not the segmenter
            // accepts it.
            val modelInput = bitmap.withWhiteBackdrop()
            val image = BitmapImageBuilder(modelInput).build()
            try {
                segmenter!!.setImage(image)
                // The size is recorded only after the segmenter accepts the image, so if that call
                // throws, the previous size remains.
                imageWidth = bitmap.width
                imageHeight = bitmap.height
            } finally {
                image.close()
                if (!modelInput.isRecycled) modelInput.recycle()
            }
        }
    }

    override suspend fun segment(strokes: List<CutoutStroke>): AlphaMask {
        // This check runs before the lock, so an empty list fails even on a closed engine.
        require(strokes.isNotEmpty()) { "At least one stroke is required" }
        return synchronized(lock) {
            check(!closed) { "Cutout engine is closed" }
            check(imageWidth > 0 && imageHeight > 0) { "Image must be set before segmentation" }

            // This is safe only because a positive recorded size implies that setImage already
            // created the segmenter, and close clears both together.
            val interactiveSegmenter = segmenter!!
            val mediaPipeStrokes = strokes.map { it.toMediaPipeStroke() }
            val result = interactiveSegmenter.segment(mediaPipeStrokes)
            try {
                val width = result.width
                val height = result.height
                val buffer = ByteBufferExtractor.extract(result)
                    .order(ByteOrder.nativeOrder())
                val pixelCount = width * height

                // The model output holds one float confidence score per pixel.
                if (buffer.capacity() >= pixelCount * Float.SIZE_BYTES) {
                    val floatBuffer = buffer.asFloatBuffer()
                    val values = ByteArray(pixelCount) { index ->
                        val score = floatBuffer.get(index).coerceIn(0f, 1f)
                        (score * 255f).toInt().toByte()
                    }
                    // copy = false hands the freshly built array over directly. The mask is then
                    // resized from the model's output size to the size recorded in setImage.
                    AlphaMask.fromBytes(
                        width = width,
                        height = height,
                        pixels = values,
                        copy = false,
                    ).resized(imageWidth, imageHeight)
                } else {
                    error("Unexpected MagicTouch output buffer: ${buffer.capacity()} bytes")
                }
            } finally {
                // Runs even when the buffer check throws, so the result is always released.
                result.close()
            }
        }
    }

    override fun close() {
        synchronized(lock) {
            // A repeated close returns early, so the segmenter is closed only once.
            if (closed) return
            closed = true
            segmenter?.close()
            segmenter = null
            imageWidth = 0
            imageHeight = 0
        }
    }

    private fun ensureSegmenter() {
        if (segmenter != null) return
        val baseOptions = BaseOptions.builder()
            .setModelAssetPath(MODEL_ASSET_PATH)
            .build()
        val options = InteractiveSegmenterOptions.builder()
            .setBaseOptions(baseOptions)
            .build()
        segmenter = InteractiveSegmenter.createFromOptions(appContext, options)
    }

    private fun CutoutStroke.toMediaPipeStroke(): Stroke {
        val brushMode = when (mode) {
            CutoutStrokeMode.KEEP -> Stroke.BrushMode.POSITIVE
            CutoutStrokeMode.REMOVE -> Stroke.BrushMode.NEGATIVE
            CutoutStrokeMode.LASSO -> Stroke.BrushMode.LASSO
        }
        // Coordinates are clamped into the normalized 0..1 range, so a point outside the image
        // pins to the nearest edge.
        val normalizedPoints = points.map { point ->
            NormalizedKeypoint.create(point.x.coerceIn(0f, 1f), point.y.coerceIn(0f, 1f))
        }
        return Stroke.builder()
            .setBrushMode(brushMode)
            .setPoints(normalizedPoints)
            .setCompleted(completed)
            .build()
    }

    // Flattens transparent areas onto white before feeding the model.
    private fun Bitmap.withWhiteBackdrop(): Bitmap {
        val output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        canvas.drawColor(Color.WHITE)
        canvas.drawBitmap(this, 0f, 0f, null)
        return output
    }

    companion object {
        const val MODEL_ASSET_PATH = "interactive_segmentation.task"
    }
}
