/*
 * Implements a magic-wand selection on an Android Bitmap. selectRegion copies the pixels into a
 * row-major IntArray, grows a region breadth-first from the in-bounds seed points by testing
 * four-neighbours against the seed colours, and drops the result if it has fewer than
 * minRegionSize pixels. SelectionConfig then switches each later step: the set may be widened by a
 * one-ring conservative pass or a capped eight-neighbour flood, reshaped by an erode-then-dilate
 * opening, and outlined as a Path. Selections are sets of Point in image coordinates, while the
 * visited and morphology grids are indexed [x][y]. selectRegionAsync runs the same call on the
 * Default dispatcher, times it and hands progress, result or error to ProgressCallback on the main
 * thread, and createMaskFromSelection turns a set into an opaque-on-transparent mask bitmap.
 */
package com.torlenor.wardrobe.utils

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Path
import android.graphics.Point
import java.util.ArrayDeque
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.sqrt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * å¿«é€Ÿé€‰å›¾å·¥å…·ç±»
 * å®ç°é­”æ£’æŠ å›¾åŠŸèƒ½ï¼Œæ”¯æŒåŒºåŸŸé€‰æ‹©å’Œè¾¹ç•Œè¯†åˆ«
 */
object FastSelectionUtils {

    /**
     * é«˜æ•ˆçš„åŒºåŸŸé€‰æ‹©ç»“æœ
     */
    data class SelectionResult(
        val selectedPixels: Set<Point>,
        val boundaryPath: Path?,
        val processingTime: Long
    )

    /**
     * æ™ºèƒ½åŒºåŸŸé€‰æ‹©é…ç½®
     */
    data class SelectionConfig(
        val tolerance: Float = 35f,          // è‰²å½©å®¹å·®
        val colorMode: ColorMode = ColorMode.RGB, // é¢œè‰²æ¨¡å¼
        val maxIterations: Int = 5000,         // æœ€å¤§è¿­ä»£æ¬¡æ•°
        val minRegionSize: Int = 3,              // æœ€å°åŒºåŸŸå¤§å°
        val edgeDetection: Boolean = false,      // æ˜¯å¦å¯ç”¨è¾¹ç¼˜æ£€æµ‹
        val expansionRadius: Int = 1,         // æ‰©å±•åŠå¾„ï¼ˆç§»åŠ¨1åƒç´ ï¼‰
        val connectivityThreshold: Float = 1.0f, // è¿é€šæ€§é˜ˆå€¼ï¼ˆé»˜è®¤å€¼ï¼‰
        val enableBoundarySmoothing: Boolean = false, // å…³é—­å¹³æ»‘å¤„ç†
        val aggressiveExpansion: Boolean = false  // å…³é—­æ¿€è¿›æ‰©å±•
    )

    /**
     * é¢œè‰²æ¨¡å¼æšä¸¾
     */
    enum class ColorMode {
        /**
         * The mode only chooses the test used while growing from the seeds and inside
         * isColorSimilar: HSV goes to isHSVSimilar and RGB to the RGB distance checks. The
         * expansion passes always compare in RGB.
         */
        RGB,    // RGBé¢œè‰²ç©ºé—´
        HSV     // HSVé¢œè‰²ç©ºé—´
    }

    /**
     * æ™ºèƒ½åŒºåŸŸé€‰æ‹©ï¼ˆé­”æ£’ç®—æ³•ï¼‰
     *
     * ç®—æ³•ï¼šåŸºäºæ”¹è¿›çš„æ³›æ´ªå¡«å……ç®—æ³•ï¼Œæ™ºèƒ½é€‰æ‹©ç›¸ä¼¼é¢œè‰²çš„è¿é€šåŒºåŸŸ
     * ä¼˜åŒ–ï¼šæ›´ç²¾ç¡®çš„é¢œè‰²åŒ¹é…ã€è¾¹ç•Œä¿æŠ¤ã€å™ªç‚¹è¿‡æ»¤
     *
     * @param bitmap åŸå§‹å›¾ç‰‡
     * @param seedPoints ç§å­ç‚¹åˆ—è¡¨
     * @param config é€‰æ‹©é…ç½®
     * @param progressCallback è¿›åº¦å›è°ƒ
     * @return é€‰æ‹©ç»“æœ
     */
    fun selectRegion(
        bitmap: Bitmap,
        seedPoints: List<Point>,
        config: SelectionConfig = SelectionConfig(),
        progressCallback: ((Float) -> Unit)? = null
    ): SelectionResult {
        val width = bitmap.width
        val height = bitmap.height
        // Indexed [x][y], unlike the row-major pixel array. It is handed to regionGrowUnified so
        // that every pixel is accepted and enqueued at most once across all seeds.
        val visited = Array(width) { BooleanArray(height) }
        val selectedPixels = mutableSetOf<Point>()

        // é¢„åŠ è½½åƒç´ æ•°æ®åˆ°å†…å­˜ï¼Œæé«˜è®¿é—®é€Ÿåº¦
        val pixels = IntArray(width * height)
        // With offset 0 and stride equal to width, the copy is row-major, so pixel (x, y) sits at
        // y * width + x. For a 100-pixel-wide image, (3, 2) is index 203.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)

        var processedCount = 0
        var lastProgressUpdate = 0
        // Denominator for the reported progress fraction. With the default limit of 5000 and a 100
        // x 100 image, this is min(5000, 2500) = 2500.
        val totalExpected = minOf(config.maxIterations, width * height / 4) // é¢„ä¼°æœ€å¤§å¤„ç†æ•°é‡

        // åˆå§‹åŒ–ç§å­ç‚¹
        val initialQueue = ArrayDeque<Point>()
        // One entry per accepted seed. During growth a pixel joins if it is close enough to any
        // one of these colours, so several seeds widen the accepted colour range.
        var seedColors = mutableListOf<Int>()

        // Seeds outside the image are dropped silently. A repeated seed is caught by the visited
        // flag, so it adds neither a second queue entry nor a second colour.
        for (seed in seedPoints) {
            if (seed.x in 0 until width && seed.y in 0 until height) {
                val colorPixel = pixels[seed.y * width + seed.x]
                if (!visited[seed.x][seed.y]) {
                    visited[seed.x][seed.y] = true
                    selectedPixels.add(Point(seed.x, seed.y))
                    // The caller's Point object is queued while a fresh copy goes into the
                    // selection. Point equality is by coordinates, so both stand for the same
                    // pixel.
                    initialQueue.addLast(seed)
                    seedColors.add(colorPixel)
                }
            }
        }

        // ç»Ÿä¸€ä½¿ç”¨åŒå‘æ‰©å±•æ¨¡å¼
        if (initialQueue.isEmpty() || seedColors.isEmpty()) {
            // æ²¡æœ‰æœ‰æ•ˆç§å­ç‚¹ï¼Œè¿”å›ç©ºç»“æœ
        } else {
            // regionGrowUnified reports in batches of 200 dequeued pixels. This lambda sums them
            // and forwards a fraction only once at least 1000 have built up since the last report,
            // so roughly every 1000 iterations; with totalExpected 2500, the reports are 0.4, 0.8
            // and so on.
            regionGrowUnified(pixels, width, height, initialQueue, seedColors, visited, selectedPixels, config) { processed ->
                processedCount += processed
                if (processedCount - lastProgressUpdate >= 1000) {
                    progressCallback?.invoke(processedCount.toFloat() / totalExpected)
                    lastProgressUpdate = processedCount
                }
            }
        }

        // æœ€å°åŒºåŸŸéªŒè¯ï¼šåªç¡®ä¿ç§å­ç‚¹å‘¨å›´æœ‰è¶³å¤Ÿçš„åƒç´ 
        var filteredPixels = if (selectedPixels.size >= config.minRegionSize) {
            // The count includes the seeds themselves. With the default minimum of 3, a single
            // seed whose four neighbours all fail the colour test gives a set of size 1, and the
            // whole selection is discarded.
            selectedPixels
        } else {
            emptySet<Point>() // ç§å­ç‚¹å‘¨å›´åƒç´ å¤ªå°‘ï¼Œæ‹’ç»é€‰æ‹©
        }

        // ç®€å•çš„è¾¹ç•ŒåŒ…å®¹
        if (filteredPixels.isNotEmpty() && config.expansionRadius > 0) {
            // expansionRadius only gates this step and, in aggressive mode, scales the cap on
            // added pixels. The conservative pass grows by one ring whatever its value.
            filteredPixels = if (config.aggressiveExpansion) {
                // æ¿€è¿›æ‰©å±•æ¨¡å¼ï¼šæœç´¢æ•´ä¸ªå›¾åƒï¼ŒåŒ…æ‹¬é—­åˆåŒºåŸŸ
                expandBoundariesAggressive(filteredPixels, pixels, width, height, config)
            } else {
                // ä¿å®ˆæ‰©å±•æ¨¡å¼ï¼šåªæ‰©å±•å·²è¯†åˆ«åŒºåŸŸçš„è¾¹ç•Œï¼Œä¿æŒé¢œè‰²ä¸€è‡´æ€§
                expandBoundariesConservative(filteredPixels, pixels, width, height, config)
            }
        }

        // è¾¹ç•Œä¿æŠ¤åŠŸèƒ½ï¼šç»Ÿè®¡çœ‹è¾¾æ•™åŒºåŸŸå½¢çŠ¶ï¼Œé¿å…ä¸æ­£å¸¸è¾¹ç•Œ
        if (config.enableBoundarySmoothing) {
            // Smoothing runs after expansion, so it also reshapes the pixels the expansion added.
            // Strands narrower than three pixels are removed unless they lie within one pixel of a
            // thicker part.
            filteredPixels = smoothBoundary(filteredPixels, width, height)
        }

        // è¾¹ç¼˜æ£€æµ‹å’Œè·¯å¾„ç”Ÿæˆ
        val boundaryPath = if (config.edgeDetection && filteredPixels.isNotEmpty()) {
            // The outline is only traced when edgeDetection is on. Otherwise, and for an empty
            // selection, boundaryPath is null.
            generateBoundaryPath(filteredPixels, width, height)
        } else null

        // processingTime is left at 0 here; only selectRegionAsync fills it in, by copying the
        // result with the measured time.
        return SelectionResult(
            selectedPixels = filteredPixels,
            boundaryPath = boundaryPath,
            processingTime = 0 // è¿™ä¸ªå€¼ä¼šåœ¨å¼‚æ­¥è°ƒç”¨ä¸­æ›´æ–°
        )
    }

    /**
     * ç»Ÿä¸€çš„åŒºåŸŸç”Ÿé•¿ç®—æ³•ï¼šæ”¯æŒå…¨å±€å’Œå±€éƒ¨é€‰æ‹©æ¨¡å¼
     *
     * @param pixels åƒç´ æ•°æ®
     * @param width å›¾ç‰‡å®½åº¦
     * @param height å›¾ç‰‡é«˜åº¦
     * @param initialQueue å¾…æ‰©å±•çš„åƒç´ é˜Ÿåˆ—
     * @param seedColors ç§å­ç‚¹é¢œè‰²åˆ—è¡¨
     * @param visited è®¿é—®æ ‡è®°æ•°ç»„
     * @param selectedPixels å·²é€‰æ‹©çš„åƒç´ é›†åˆ
     * @param config é€‰æ‹©é…ç½®
     * @param progressCallback è¿›åº¦å›è°ƒ
     */
    private fun regionGrowUnified(
        pixels: IntArray,
        width: Int,
        height: Int,
        initialQueue: ArrayDeque<Point>,
        seedColors: List<Int>,
        visited: Array<BooleanArray>,
        selectedPixels: MutableSet<Point>,
        config: SelectionConfig,
        progressCallback: ((Int) -> Unit)? = null // è¿›åº¦æ›´æ–°å›è°ƒ
    ) {
        // ä½¿ç”¨ç»¼åˆçš„é¢œè‰²å®¹å·®ï¼Œå‡å°‘è¯¯åˆ¤
        val colorTolerance = config.tolerance * config.connectivityThreshold

        // ç®€åŒ–çš„åŒºåŸŸç”Ÿé•¿ï¼Œç§»é™¤å¤æ‚çš„æ­»é”æ£€æµ‹
        var iterationCount = 0

        // The limit counts dequeued pixels, not selected ones. Pixels accepted and still waiting
        // in the queue when the limit is hit stay selected without their own neighbours being
        // examined, so the selection can hold more than maxIterations pixels.
        while (initialQueue.isNotEmpty() && iterationCount < config.maxIterations) {
            // Every 100 iterations yield and stop if the thread was interrupted
            if (iterationCount % 100 == 0) {
                // Checked on iteration 0 and every 100th after it. On interruption the method
                // returns with whatever has been selected so far, and selectRegion carries on with
                // that partial set.
                Thread.yield()
                if (Thread.currentThread().isInterrupted) {
                    return
                }
            }

            val currentPoint = if (initialQueue.isNotEmpty()) {
                initialQueue.removeFirst()
            } else {
                break
            }

            // Each neighbour is compared with the collected seedColors, not with the pixel it is
            // reached from, so growth stays within the tolerance of at least one seed.

            val neighbors = arrayOf(
                intArrayOf(-1, 0), intArrayOf(1, 0),
                intArrayOf(0, -1), intArrayOf(0, 1)
            )

            // Four-connectivity: pixels that touch the region only at a corner are not reached by
            // this pass.
            for (neighbor in neighbors) {
                val nx = currentPoint.x + neighbor[0]
                val ny = currentPoint.y + neighbor[1]

                // A rejected neighbour is not marked visited, so it may be tested again from
                // another side. Because the test is against the fixed seed colours, the answer is
                // the same each time.
                if (nx in 0 until width && ny in 0 until height && !visited[nx][ny]) {
                    val neighborColor = pixels[ny * width + nx]

                    // ä½¿ç”¨ç»Ÿä¸€çš„é¢œè‰²æ¯”è¾ƒç®—æ³•
                    if (seedColors.any { seedColor ->
                            if (config.colorMode == ColorMode.HSV) {
                                // In HSV mode the combined tolerance is used directly as the
                                // largest allowed distance.
                                isHSVSimilar(seedColor, neighborColor, colorTolerance)
                            } else {
                                // In RGB mode the seed channels are unpacked and compared by
                                // Manhattan distance against 2.5 times the combined tolerance.
                                isColorSimilarFast(
                                    Color.red(seedColor), Color.green(seedColor), Color.blue(seedColor),
                                    neighborColor, colorTolerance
                                )
                            }
                        }) {
                        // Marking before enqueueing keeps each pixel in the queue at most once,
                        // even when it borders several queued pixels.
                        visited[nx][ny] = true
                        val newPoint = Point(nx, ny)
                        selectedPixels.add(newPoint)
                        initialQueue.addLast(newPoint)
                    }
                }
            }

            // æ›´æ–°è¿›åº¦
            iterationCount++
            if (iterationCount % 200 == 0 && progressCallback != null) {
                // æ›´æ–°è¿›åº¦ï¼ˆè¿™é‡Œæ˜¯ç®€åŒ–ç‰ˆï¼Œå®é™…åº”è¯¥è®¡ç®—æ›´çœŸå®çš„è¿›åº¦ï¼‰
                progressCallback.invoke(200)
            }
        }
    }

    /**
     * Fast colour comparison by Manhattan distance against the seed channels.
     *
     * @param seedR seed red channel
     * @param seedG seed green channel
     * @param seedB seed blue channel
     * @param neighborColor colour to compare
     * @param tolerance colour tolerance
     * @return whether the colours are similar
     */
    private fun isColorSimilarFast(
        seedR: Int, seedG: Int, seedB: Int,
        neighborColor: Int,
        tolerance: Float
    ): Boolean {
        // Only the red, green and blue channels are compared; alpha is ignored.
        val r = Color.red(neighborColor)
        val g = Color.green(neighborColor)
        val b = Color.blue(neighborColor)

        // è®¡ç®—æ›¼å“ˆé¡¿è·ç¦»ï¼ˆæœ€å¿«ï¼‰
        val manhattanDist = abs(seedR - r) + abs(seedG - g) + abs(seedB - b)
        // With the default tolerance 35 and connectivityThreshold 1.0, the limit is 87.5. Seed
        // (100, 100, 100) against (130, 120, 90) gives 30 + 20 + 10 = 60 and passes; against (140,
        // 140, 110) it gives 90 and fails.
        val threshold = tolerance * 2.5f

        return manhattanDist <= threshold
    }

    /**
     * å¹³è¡¡çš„é¢œè‰²ç›¸ä¼¼æ€§æ¯”è¾ƒ
     *
     * @param seedR seed red channel
     * @param seedG seed green channel
     * @param seedB seed blue channel
     * @param neighborColor colour to compare
     * @param tolerance é¢œè‰²å®¹å·®
     * @return æ˜¯å¦ç›¸ä¼¼
     */
    private fun isColorSimilarBalanced(
        seedR: Int, seedG: Int, seedB: Int,
        neighborColor: Int,
        tolerance: Float
    ): Boolean {
        // Each channel must be within tolerance on its own before the weighted distance is looked
        // at, so a large difference in one channel is rejected even when the others match.
        val r = Color.red(neighborColor)
        val g = Color.green(neighborColor)
        val b = Color.blue(neighborColor)

        // ä¸¥æ ¼çš„é…è‰²åŒ¹é…ï¼šå„é€šé“å·®å¼‚éƒ½ä¸èƒ½è¶…è¿‡å®¹å·®
        val rBalanced = abs(seedR - r) <= tolerance
        val gBalanced = abs(seedG - g) <= tolerance
        val bBalanced = abs(seedB - b) <= tolerance

        // å¿…é¡»æ‰€æœ‰é€šé“éƒ½æ»¡è¶³å®¹å·®
        if (!rBalanced || !gBalanced || !bBalanced) {
            return false
        }

        // é¢å¤–çš„é…è‰²ç›¸ä¼¼æ€§æ£€æŸ¥ï¼šå¤šé€šé“é¢œè‰²ç›¸ä¼¼æ€§
        val weightedDistance = sqrt(
            0.299 * (seedR - r) * (seedR - r) +
            0.587 * (seedG - g) * (seedG - g) +
            0.114 * (seedB - b) * (seedB - b)
        )

        // Mean of all six channels scaled to 0..1, so the distance limit runs from tolerance for
        // two black colours up to 1.3 times tolerance for two white ones. Example with tolerance
        // 35: seed (200, 200, 200) and neighbour (220, 210, 190) differ by 20, 10 and 10, giving a
        // weighted distance of about 13.8; intensity is about 0.80, so the limit is about 43.4 and
        // they match.
        val colorIntensity = (seedR + seedG + seedB + r + g + b) / 6f / 255f
        val distanceThreshold = tolerance * (1.0f + colorIntensity * 0.3f) // é™ä½è·ç¦»é˜ˆå€¼

        return weightedDistance <= distanceThreshold
    }

    /**
     * ä¼˜åŒ–çš„é¢œè‰²ç›¸ä¼¼æ€§æ¯”è¾ƒï¼ˆæ”¯æŒRGBå’ŒHSVæ¨¡å¼ï¼‰
     *
     * @param color1 é¢œè‰²1
     * @param color2 é¢œè‰²2
     * @param config é€‰æ‹©é…ç½®
     * @return æ˜¯å¦ç›¸ä¼¼
     */
    fun isColorSimilar(color1: Int, color2: Int, config: SelectionConfig): Boolean {
        // Public single comparison using config.tolerance as it stands, without the
        // connectivityThreshold factor applied during region growth. Its RGB branch is the
        // two-stage isRGBSimilar, not the single Manhattan test used when growing.
        return when (config.colorMode) {
            ColorMode.RGB -> isRGBSimilar(color1, color2, config.tolerance)
            ColorMode.HSV -> isHSVSimilar(color1, color2, config.tolerance)
        }
    }

    /**
     * RGBé¢œè‰²ç›¸ä¼¼æ€§æ¯”è¾ƒ
     */
    private fun isRGBSimilar(color1: Int, color2: Int, tolerance: Float): Boolean {
        val r1 = Color.red(color1)
        val g1 = Color.green(color1)
        val b1 = Color.blue(color1)
        val r2 = Color.red(color2)
        val g2 = Color.green(color2)
        val b2 = Color.blue(color2)

        // ç®€åŒ–çš„æ›¼å“ˆé¡¿è·ç¦»ï¼šç›´æ¥è®¡ç®—RGBé€šé“å·®å€¼
        val distance = abs(r1 - r2) + abs(g1 - g2) + abs(b1 - b2)

        // å¿«é€Ÿåˆæ­¥æ£€æŸ¥
        if (distance > tolerance * 2.5f) {
            // Cheap rejection first: a Manhattan distance above 2.5 times tolerance fails without
            // computing the square root.
            return false
        }

        // å¦‚æœåˆæ­¥æ£€æŸ¥é€šè¿‡ï¼Œè¿›è¡Œç²¾ç¡®è®¡ç®—
        val weightedDistance = sqrt(
            0.299 * (r1 - r2) * (r1 - r2) +
            0.587 * (g1 - g2) * (g1 - g2) +
            0.114 * (b1 - b2) * (b1 - b2)
        )

        // Brightness from 0 to 1 widens the final limit. With tolerance 35, it is 35 x 1.4 = 49
        // for black pairs and 35 x 1.5 x 1.4 = 73.5 for white pairs.
        val colorIntensity = (r1 + g1 + b1 + r2 + g2 + b2) / 6f / 255f
        val adaptiveThreshold = tolerance * (1.0f + colorIntensity * 0.5f) // ä¼˜åŒ–é˜ˆå€¼è®¡ç®—

        // Example with tolerance 35: (100, 100, 100) against (130, 120, 90) passes the Manhattan
        // check at 60 and has a weighted distance of about 22.7. Intensity about 0.42 gives a
        // limit of about 59.2, so the colours count as similar.
        return weightedDistance <= adaptiveThreshold * 1.4f // ç¨å¾®æå‡å®¹å·®ä»¥æ”¹å–„é€‰å–æ•ˆæœ
    }

    /**
     * HSVé¢œè‰²ç›¸ä¼¼æ€§æ¯”è¾ƒ
     */
    private fun isHSVSimilar(color1: Int, color2: Int, tolerance: Float): Boolean {
        // Filled by Color.colorToHSV with hue in degrees, 0 to 360, and saturation and value in
        // 0..1.
        val hsv1 = FloatArray(3)
        val hsv2 = FloatArray(3)

        Color.colorToHSV(color1, hsv1)
        Color.colorToHSV(color2, hsv2)

        // HSVç›¸ä¼¼æ€§è®¡ç®—
        val hDiff = abs(hsv1[0] - hsv2[0]).let { min(it, 360f - it) } / 360f * 255f
        // Hue, above, is taken the short way round the circle, so hues 350 and 0 differ by 10
        // degrees, about 7.1 after scaling. Saturation and value differences are scaled to 0..255
        // in the same way, so all three axes share the tolerance's range.
        val sDiff = abs(hsv1[1] - hsv2[1]) * 255f
        val vDiff = abs(hsv1[2] - hsv2[2]) * 255f

        // Euclidean distance over the three scaled axes. With tolerance 35, two colours of equal
        // saturation and value match when their hues are up to about 49 degrees apart.
        val hsvDistance = sqrt(hDiff * hDiff + sDiff * sDiff + vDiff * vDiff)
        return hsvDistance <= tolerance
    }

    /**
     * ç”Ÿæˆè¾¹ç•Œè·¯å¾„
     *
     * @param selectedPixels é€‰ä¸­åƒç´ é›†åˆ
     * @param width å›¾ç‰‡å®½åº¦
     * @param height å›¾ç‰‡é«˜åº¦
     * @return è¾¹ç•Œè·¯å¾„
     */
    private fun generateBoundaryPath(
        selectedPixels: Set<Point>,
        width: Int,
        height: Int
    ): Path {
        // Used for membership tests. android.graphics.Point compares by coordinates, so a Point
        // built from offsets matches a stored one.
        val boundaryPixels = selectedPixels.toSet()
        val edgePoints = mutableListOf<Point>()

        // A selected pixel is an edge when any of its four neighbours is outside the image or not
        // selected, the same test findBoundaryPixels applies. Edges around holes inside the region
        // are collected too.
        for (pixel in selectedPixels) {
            val x = pixel.x
            val y = pixel.y

            // æ£€æŸ¥å››é‚»åŸŸæ˜¯å¦éƒ½åœ¨é€‰ä¸­åŒºåŸŸå†…
            val neighbors = arrayOf(
                Point(x - 1, y), Point(x + 1, y),
                Point(x, y - 1), Point(x, y + 1)
            )

            var isEdge = false
            for (neighbor in neighbors) {
                if (neighbor.x < 0 || neighbor.x >= width ||
                    neighbor.y < 0 || neighbor.y >= height ||
                    !boundaryPixels.contains(neighbor)) {
                    isEdge = true
                    break
                }
            }

            if (isEdge) {
                edgePoints.add(pixel)
            }
        }

        // The edge pixels are handed over unordered; createPathFromBoundary orders them before
        // joining them.
        return createPathFromBoundary(edgePoints)
    }

    /**
     * ä»è¾¹ç•Œç‚¹åˆ›å»ºè·¯å¾„
     *
     * @param boundaryPoints è¾¹ç•Œç‚¹åˆ—è¡¨
     * @return Pathå¯¹è±¡
     */
    private fun createPathFromBoundary(boundaryPoints: List<Point>): Path {
        val path = Path()
        // An empty list of edge points yields an empty Path rather than null.
        if (boundaryPoints.isEmpty()) return path

        // æŒ‰ç…§è¾¹ç•Œé¡ºåºæ’åºåº
        val sortedPoints = sortBoundaryPoints(boundaryPoints)
        if (sortedPoints.isEmpty()) return path

        // Pixel indices become path coordinates unchanged, at the bitmap's own scale.
        path.moveTo(sortedPoints[0].x.toFloat(), sortedPoints[0].y.toFloat())

        // Every point is joined to the next by a straight segment. All edge points, including
        // those of holes or separate pieces, form one ordered chain, so jumps between them appear
        // as long segments.
        for (i in 1 until sortedPoints.size) {
            path.lineTo(sortedPoints[i].x.toFloat(), sortedPoints[i].y.toFloat())
        }

        // Closing adds a segment from the last point back to the first.
        path.close()
        return path
    }

    /**
     * è¾¹ç•Œç‚¹æ’åº
     *
     * @param points è¾¹ç•Œç‚¹åˆ—è¡¨
     * @return æ’åºåçš„ç‚¹åˆ—è¡¨
     */
    private fun sortBoundaryPoints(points: List<Point>): List<Point> {
        // Zero, one or two points need no ordering and are returned as given.
        if (points.size <= 2) return points

        val sorted = mutableListOf<Point>()
        // Greedy nearest-neighbour ordering: start from the first point in list order and keep
        // taking the closest remaining point. This costs about n squared / 2 distance computations
        // for n points.
        val remaining = points.toMutableList()

        // é€‰æ‹©èµ·ç‚¹
        sorted.add(remaining.removeAt(0))

        // ç®€åŒ–çš„æœ€è¿‘é‚»æ’åºç®—æ³•
        while (remaining.isNotEmpty()) {
            val lastPoint = sorted.last()
            var nearestIndex = 0

            var minDistance = getDistance(lastPoint, remaining[0])
            for (i in 1 until remaining.size) {
                val distance = getDistance(lastPoint, remaining[i])
                // The strict comparison keeps the earliest point among equally near candidates.
                // Example from (0, 0) with (5, 0) and (1, 0) remaining: (1, 0), at distance 1, is
                // taken before (5, 0).
                if (distance < minDistance) {
                    minDistance = distance
                    nearestIndex = i
                }
            }

            sorted.add(remaining.removeAt(nearestIndex))
        }

        return sorted
    }

    /**
     * è®¡ç®—ä¸¤ç‚¹é—´è·ç¦»
     */
    private fun getDistance(p1: Point, p2: Point): Double {
        // Plain Euclidean distance in doubles; callers only compare the values with each other.
        val dx = (p1.x - p2.x).toDouble()
        val dy = (p1.y - p2.y).toDouble()
        return sqrt(dx * dx + dy * dy)
    }

    /**
     * ä»æ©ç åˆ›å»ºé€æ˜åŒºåŸŸ
     *
     * @param selectedPixels é€‰ä¸­åƒç´ é›†åˆ
     * @param width å›¾ç‰‡å®½åº¦
     * @param height å›¾ç‰‡é«˜åº¦
     * @param isPositive æ˜¯å¦ä¸ºæ­£é€‰æ¨¡å¼
     * @return ç»“æœBitmap
     */
    fun createMaskFromSelection(
        selectedPixels: Set<Point>,
        width: Int,
        height: Int,
        isPositive: Boolean = true
    ): Bitmap {
        // Bitmap.createBitmap throws for a width or height of zero or less. The IntArray starts as
        // all zeros, which in ARGB_8888 is fully transparent, so unselected pixels stay
        // transparent.
        val maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val pixels = IntArray(width * height)

        // Selected pixels become opaque white (positive) or opaque black (negative); the rest stay transparent
        val selectedColor = if (isPositive) 0xFFFFFFFF.toInt() else 0xFF000000.toInt()

        for (point in selectedPixels) {
            // Points outside the given size are skipped rather than failing, so a selection from a
            // larger image is clipped.
            if (point.x in 0 until width && point.y in 0 until height) {
                pixels[point.y * width + point.x] = selectedColor
            }
        }

        // The whole array is written in one call with stride width, in the same row-major layout
        // as selectRegion's copy.
        maskBitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        return maskBitmap
    }

    /**
     * å¼‚æ­¥é€‰æ‹©åŒºåŸŸæ–¹æ³•ï¼Œä½¿ç”¨åç¨‹è¿›è¡Œå¤„ç†
     *
     * @param bitmap åŸå§‹å›¾ç‰‡
     * @param seedPoints ç§å­ç‚¹åˆ—è¡¨
     * @param config é€‰æ‹©é…ç½®
     * @param callback è¿›åº¦å›è°ƒ
     * @return Job ä»»åŠ¡å¯¹è±¡
     */
    suspend fun selectRegionAsync(
        bitmap: Bitmap,
        seedPoints: List<Point>,
        config: SelectionConfig = SelectionConfig(),
        callback: ProgressCallback? = null
    ): Job {
        // Launched in GlobalScope on the Default dispatcher, so the work is not tied to the
        // caller's scope and the Job is returned at once. Results arrive only through the
        // callback.
        return GlobalScope.launch(Dispatchers.Default) {
            try {
                val startTime = System.currentTimeMillis()
                // Each progress report launches a separate child coroutine on Main, so
                // selectRegion does not wait for the UI to handle it.
                val result = selectRegion(bitmap, seedPoints, config) { progress ->
                    launch(Dispatchers.Main) {
                        callback?.onProgress(progress)
                    }
                }
                // Elapsed wall-clock milliseconds of selectRegion alone, written into the
                // otherwise zero processingTime.
                val finalResult = result.copy(processingTime = System.currentTimeMillis() - startTime)

                withContext(Dispatchers.Main) {
                    callback?.onComplete(finalResult)
                }
            } catch (e: Exception) {
                // Any Exception from the selection is passed to onError on Main; without a
                // callback it is swallowed.
                withContext(Dispatchers.Main) {
                    callback?.onError(e)
                }
            }
        }
    }

    /**
     * è¿›åº¦å›è°ƒæ¥å£
     */
    interface ProgressCallback {
        /**
         * Receives the fraction computed in selectRegion, on the main thread.
         */
        fun onProgress(progress: Float)
        /**
         * Called once with the timed result when the selection finishes without an exception.
         */
        fun onComplete(result: SelectionResult)
        /**
         * Called on the main thread with the exception caught in selectRegionAsync.
         */
        fun onError(error: Throwable)
    }

    /**
     * ä¼˜åŒ–çš„åŒºåŸŸç”Ÿé•¿ç®—æ³• - ä½¿ç”¨è½»é‡çº§è¿é€šæ€§éªŒè¯
     */
    private fun regionGrow(
        pixels: IntArray, width: Int, height: Int,
        seedPoint: Point, seedColor: Int,
        visited: Array<BooleanArray>,
        selectedPixels: MutableSet<Point>,
        config: SelectionConfig,
        progressCallback: ((Int) -> Unit)? = null
    ) {
        // ä¿ç•™åŒå±‚é—­åˆäº¤é›†é€»è¾‘ï¼Œè§£å†³"è¢«åˆ¤å®šä¸ºä¸è¿é€šä¸å…è®¸ç§»åŠ¨"çš„é—®é¢˜
        // ä¸å†ä½¿ç”¨æ­¤å‡½æ•°ï¼Œè€Œæ˜¯ä½¿ç”¨åŸé€»è¾‘
    }

    /**
     * æ¿€è¿›è¾¹ç•Œå®‰å…¨åŒ…å®¹ï¼šåœ¨å®‰å…¨è¾¹ç•Œå†…å°½å¯èƒ½æ‰©å±•ï¼ŒåŒ…æ‹¬é‡å¤åŒºåŸŸ
     *
     * @param selectedPixels åˆå§‹é€‰ä¸­åŒºåŸŸ
     * @param pixels åŸå§‹åƒç´ æ•°æ®
     * @param width å›¾ç‰‡å®½åº¦
     * @param height å›¾ç‰‡é«˜åº¦
     * @param config é€‰æ‹©é…ç½®
     * @return æ¿€è¿›è¾¹ç•ŒåŒ…å®¹åçš„åŒºåŸŸ
     */
    private fun expandBoundariesAggressive(
        selectedPixels: Set<Point>,
        pixels: IntArray,
        width: Int,
        height: Int,
        config: SelectionConfig
    ): Set<Point> {
        // Starts from a copy, so the caller's set is left unchanged.
        val expandedSelection = selectedPixels.toMutableSet()
        // A fresh visited grid, separate from the one used during growth.
        val visited = Array(width) { BooleanArray(height) }

        // æ ‡è®°åŸå§‹é€‰ä¸­åŒºåŸŸ
        for (pixel in selectedPixels) {
            // Original pixels are marked so the flood never adds them again. Every point must lie
            // inside the image, or this indexing fails.
            visited[pixel.x][pixel.y] = true
        }

        // Expansion starts from the boundary pixels of the selection
        val toCheck = ArrayDeque<Point>().apply {
            // Only boundary pixels are queued as starting points for the flood.
            for (boundaryPoint in findBoundaryPixels(selectedPixels, width, height)) {
                addLast(boundaryPoint)
            }
        }

        // The same combined tolerance as growth, but checked with isColorSimilarBalanced, which
        // also requires every channel to be within it.
        val tolerance = config.tolerance * config.connectivityThreshold

        // 8æ–¹å‘æ‰©å±•
        val neighbors8 = arrayOf(
            intArrayOf(-1, 0), intArrayOf(1, 0), intArrayOf(0, -1), intArrayOf(0, 1),
            intArrayOf(-1, -1), intArrayOf(-1, 1), intArrayOf(1, -1), intArrayOf(1, 1)
        )

        var expansionCount = 0
        // With the default radius of 1, the pass stops after 1000 added pixels. The count is only
        // tested before each dequeue, so the last pixel expanded can push it up to seven past the
        // cap.
        val maxExpansion = config.expansionRadius * 1000 // é™åˆ¶æœ€å¤§æ‰©å±•æ•°é‡ï¼Œé¿å…è™šå‡é€‰å–

        while (toCheck.isNotEmpty() && expansionCount < maxExpansion) {
            val currentPoint = toCheck.removeFirst()

            // Unlike the main growth, each new pixel is compared with the pixel it was reached
            // from, here across eight neighbours including diagonals.
            val currentColor = pixels[currentPoint.y * width + currentPoint.x]
            val currentR = Color.red(currentColor)
            val currentG = Color.green(currentColor)
            val currentB = Color.blue(currentColor)

            // Each step compares with the pixel it came from, so a gradual colour change can be
            // followed far from the original colours, limited only by the cap.
            for (neighbor in neighbors8) {
                val nx = currentPoint.x + neighbor[0]
                val ny = currentPoint.y + neighbor[1]

                if (nx in 0 until width && ny in 0 until height && !visited[nx][ny]) {
                    val neighborColor = pixels[ny * width + nx]

                    // ä½¿ç”¨å¹³è¡¡çš„é¢œè‰²ç›¸ä¼¼æ€§æ¯”è¾ƒ
                    if (isColorSimilarBalanced(
                            currentR, currentG, currentB,
                            neighborColor, tolerance
                        )) {
                        // Marked before enqueueing, so each pixel is added and expanded from at
                        // most once.
                        visited[nx][ny] = true
                        val newPoint = Point(nx, ny)
                        expandedSelection.add(newPoint)
                        toCheck.addLast(newPoint)
                        expansionCount++
                    }
                }
            }
        }

        return expandedSelection
    }

    /**
     * ä¿å®ˆè¾¹ç•Œå¹³æ»‘åŒ…å®¹ï¼šæ‰©å±•å·²è¯†åˆ«åŒºåŸŸçš„è¾¹ç•Œï¼Œä¿æŒé¢œè‰²ä¸€è‡´æ€§
     *
     * @param selectedPixels åˆå§‹é€‰ä¸­åŒºåŸŸ
     * @param pixels åŸå§‹åƒç´ æ•°æ®
     * @param width å›¾ç‰‡å®½åº¦
     * @param height å›¾ç‰‡é«˜åº¦
     * @param config é€‰æ‹©é…ç½®
     * @return ä¿å®ˆè¾¹ç•Œå¹³æ»‘åŒ…å®¹åçš„åŒºåŸŸ
     */
    private fun expandBoundariesConservative(
        selectedPixels: Set<Point>,
        pixels: IntArray,
        width: Int,
        height: Int,
        config: SelectionConfig
    ): Set<Point> {
        // Single pass without a queue over a copy of the input: pixels added here are not examined
        // themselves, so the selection grows by at most one pixel outward from its boundary.
        val expandedSelection = selectedPixels.toMutableSet()

        // æ‰¾åˆ°é€‰ä¸­åŒºåŸŸçš„è¾¹ç•Œç‚¹
        val boundaryPixels = findBoundaryPixels(selectedPixels, width, height)

        // é¢œè‰²å®¹å·®ï¼šä½¿ç”¨ä¸¥æ ¼å®¹å·®ä¿æŒé¢œè‰²ä¸€è‡´æ€§
        val tolerance = config.tolerance * config.connectivityThreshold

        // åªæ‰©å±•è¾¹ç•Œï¼Œéš¾ä»¥å½¢æˆæ•´ä¸ªè¯†åˆ«åŒºåŸŸä»¥å¤–çš„é€‰æ‹©
        for (boundaryPoint in boundaryPixels) {
            // Each boundary pixel's own colour, not a seed colour, is the reference for its
            // neighbours.
            val currentColor = pixels[boundaryPoint.y * width + boundaryPoint.x]

            // Check the four direct neighbours of the boundary point
            val directions = arrayOf(
                intArrayOf(-1, 0), intArrayOf(1, 0),
                intArrayOf(0, -1), intArrayOf(0, 1)
            )

            for (direction in directions) {
                val nx = boundaryPoint.x + direction[0]
                val ny = boundaryPoint.y + direction[1]

                // ç¡®ä¿åŒ…å«åŒºåŸŸä¸å·²ç»è¢«é€‰ä¸­
                if (nx in 0 until width && ny in 0 until height &&
                    !expandedSelection.contains(Point(nx, ny))) {

                    val neighborColor = pixels[ny * width + nx]

                    // ä½¿ç”¨ä¸¥æ ¼çš„é¢œè‰²ä¸€è‡´æ€§æ¯”è¾ƒ
                    if (isColorSimilarStrict(currentColor, neighborColor, tolerance)) {
                        // Adding a point already present does nothing, so a pixel reached from two
                        // boundary pixels appears once.
                        expandedSelection.add(Point(nx, ny))
                    }
                }
            }
        }

        return expandedSelection
    }

    /**
     * ä¸¥æ ¼çš„é¢œè‰²ç›¸ä¼¼æ€§æ¯”è¾ƒï¼ˆæ›´ä¿å®ˆçš„ç‰ˆæœ¬ï¼‰
     *
     * @param color1 é¢œè‰²1
     * @param color2 é¢œè‰²2
     * @param tolerance é¢œè‰²å®¹å·®
     * @return æ˜¯å¦ç›¸ä¼¼
     */
    private fun isColorSimilarStrict(color1: Int, color2: Int, tolerance: Float): Boolean {
        val r1 = Color.red(color1)
        val g1 = Color.green(color1)
        val b1 = Color.blue(color1)
        val r2 = Color.red(color2)
        val g2 = Color.green(color2)
        val b2 = Color.blue(color2)

        // æ›´ä¸¥æ ¼çš„é¢œè‰²å®¹å·®ï¼šä½¿ç”¨æ›´ä½çš„RGBé€šé“é˜ˆå€¼
        val strictTolerance = tolerance * 0.7f

        // å¿«é€Ÿåˆæ­¥æ£€æŸ¥
        if (abs(r1 - r2) > strictTolerance ||
            abs(g1 - g2) > strictTolerance ||
            abs(b1 - b2) > strictTolerance) {
            // Each channel may differ by at most 0.7 x tolerance, which is 24.5 for tolerance 35.
            return false
        }

        // æ¬§æ°è·ç¦»è®¡ç®—æ›´ä¸¥æ ¼çš„é˜ˆå€¼
        val distance = sqrt(
            ((r1 - r2) * (r1 - r2) +
            (g1 - g2) * (g1 - g2) +
            (b1 - b2) * (b1 - b2)).toDouble()
        )

        // The Euclidean distance must also be at most 0.8 x tolerance, 28 for tolerance 35. A
        // difference of (10, 10, 10) gives about 17.3 and passes; (20, 20, 0) passes the channel
        // check but gives about 28.3 and fails.
        return distance <= tolerance * 0.8f // æ¬§æ°è·ç¦»ä½¿ç”¨æ›´ä¿å®ˆçš„é˜ˆå€¼
    }

    /**
     * è¾¹ç•Œå¹³æ»‘å¤„ç†ï¼šæ ¹æ®çœ‹è¾¾æ•™åŒºåŸŸç»Ÿè®¡ç‰¹å¾è°ƒæ•´è¾¹ç•Œä¸è§„åˆ™æ€§
     *
     * @param selectedPixels åŸå§‹é€‰ä¸­åŒºåŸŸ
     * @param width å›¾ç‰‡å®½åº¦
     * @param height å›¾ç‰‡é«˜åº¦
     * @return å¹³æ»‘å¤„ç†åçš„åŒºåŸŸ
     */
    private fun smoothBoundary(
        selectedPixels: Set<Point>,
        width: Int,
        height: Int
    ): Set<Point> {
        // ä½¿ç”¨å½¢æ€å­¦ç®—å­è¿›è¡Œè¾¹ç•Œå¹³æ»‘
        val smoothedSelection = selectedPixels.toMutableSet()

        // åˆ›å»ºå¸ƒå°”æ•°ç»„è¡¨ç¤ºé€‰ä¸­çŠ¶æ€
        val pixelArray = Array(width) { BooleanArray(height) }
        // Every point must lie inside the image; this grid is indexed [x][y] like the other grids
        // here.
        for (pixel in selectedPixels) {
            pixelArray[pixel.x][pixel.y] = true
        }

        // è…èš€æ“ä½œï¼ˆå»é™¤å™ªå£°ç‚¹ï¼‰
        val eroded = erodePixels(pixelArray, width, height)

        // è†¨èƒ€æ“ä½œï¼ˆå¡«è¡¥è¾¹ç•Œç©ºéš™ï¼‰
        val dilated = dilatePixels(eroded, width, height)

        // é‡æ–°ç”Ÿæˆé€‰ä¸­åŒºåŸŸ
        smoothedSelection.clear()
        // The whole image is scanned, so cost follows width x height rather than the selection
        // size, and the new set is filled column by column.
        for (x in 0 until width) {
            for (y in 0 until height) {
                if (dilated[x][y]) {
                    smoothedSelection.add(Point(x, y))
                }
            }
        }

        return smoothedSelection
    }

    /**
     * å½¢æ€å­¦è…èš€æ“ä½œ
     */
    private fun erodePixels(pixelArray: Array<BooleanArray>, width: Int, height: Int): Array<BooleanArray> {
        val eroded = Array(width) { BooleanArray(height) }

        for (x in 0 until width) {
            for (y in 0 until height) {
                // A pixel survives only if all nine cells of its 3x3 block are selected and inside
                // the image, so selected pixels on the image border are always removed at this
                // stage.
                if (pixelArray[x][y]) {
                    // æ£€æŸ¥3x3é‚»åŸŸæ˜¯å¦éƒ½æ˜¯é€‰ä¸­çŠ¶æ€
                    var allSelected = true
                    for (dx in -1..1) {
                        for (dy in -1..1) {
                            val nx = x + dx
                            val ny = y + dy
                            if (nx !in 0 until width || ny !in 0 until height || !pixelArray[nx][ny]) {
                                allSelected = false
                                break
                            }
                        }
                        if (!allSelected) break
                    }
                    eroded[x][y] = allSelected
                }
            }
        }

        return eroded
    }

    /**
     * å½¢æ€å­¦è†¨èƒ€æ“ä½œ
     */
    private fun dilatePixels(pixelArray: Array<BooleanArray>, width: Int, height: Int): Array<BooleanArray> {
        val dilated = Array(width) { BooleanArray(height) }

        for (x in 0 until width) {
            for (y in 0 until height) {
                // æ£€æŸ¥3x3é‚»åŸŸæ˜¯å¦æœ‰ä»»ä¸€é€‰ä¸­çŠ¶æ€
                var hasSelected = false
                for (dx in -1..1) {
                    for (dy in -1..1) {
                        val nx = x + dx
                        val ny = y + dy
                        // A cell becomes selected if any cell of its 3x3 block was left after
                        // erosion. Example: a solid 3 x 3 square erodes to its centre and dilates
                        // back to the full square, while a line two pixels wide erodes to nothing
                        // and is lost.
                        if (nx in 0 until width && ny in 0 until height && pixelArray[nx][ny]) {
                            hasSelected = true
                            break
                        }
                    }
                    if (hasSelected) break
                }
                dilated[x][y] = hasSelected
            }
        }

        return dilated
    }

    /**
     * æ‰¾åˆ°é€‰ä¸­åŒºåŸŸçš„è¾¹ç•Œç‚¹
     */
    private fun findBoundaryPixels(selectedPixels: Set<Point>, width: Int, height: Int): Set<Point> {
        val boundaryPixels = mutableSetOf<Point>()

        for (point in selectedPixels) {
            val x = point.x
            val y = point.y

            // æ£€æŸ¥å››é‚»åŸŸ
            val neighbors = arrayOf(
                Point(x - 1, y), Point(x + 1, y),
                Point(x, y - 1), Point(x, y + 1)
            )

            var isBoundary = false
            for (neighbor in neighbors) {
                // å¦‚æœé‚»åŸŸç‚¹åœ¨å›¾ç‰‡èŒƒå›´å†…ä¸”æœªè¢«é€‰ä¸­ï¼Œåˆ™ä¸ºè¾¹ç•Œç‚¹
                if (neighbor.x < 0 || neighbor.x >= width ||
                    neighbor.y < 0 || neighbor.y >= height ||
                    !selectedPixels.contains(neighbor)) {
                    // Neighbours outside the image also count, so selected pixels along the image
                    // edge are boundary pixels.
                    isBoundary = true
                    break
                }
            }

            if (isBoundary) {
                boundaryPixels.add(point)
            }
        }

        // Returns a new set. The aggressive pass uses it as its starting points, and the
        // conservative pass tests the neighbours of these pixels.
        return boundaryPixels
    }
}
