/*
 * Rebuilds a saved match's cover image off screen from its serialized stickers and background,
 * then saves it as a JPEG. regenerateCoverImage decodes the stickers, and renderBitmap works out
 * the background, the legacy sizing mode and a canvas that is always 1080 px wide. It first tries
 * a laid-out StickerContainerView on the main thread, and if that yields nothing it draws
 * background and stickers onto a plain Canvas itself. Item and mark stickers are looked up again
 * through the caller's callback so they pick up their current image names. Each intermediate
 * bitmap is recycled right after drawing, and the output bitmap is recycled once it has been
 * saved.
 */
package com.torlenor.wardrobe.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.net.Uri
import android.view.View
import com.torlenor.wardrobe.data.model.BackgroundInfo
import com.torlenor.wardrobe.data.model.BackgroundType
import com.torlenor.wardrobe.data.model.MatchItemModel
import com.torlenor.wardrobe.data.model.StickerItemModel
import com.torlenor.wardrobe.data.model.StickerType
import com.torlenor.wardrobe.ui.pin.StickerContainerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt

/** 基于贴纸快照离屏重绘拼图封面；默认输出固定宽度 1080px，高度按画布比例推导。 */
object PinMatchCoverRenderer {

    /**
     * Log tag shared by every warning and error this object writes.
     */
    private const val TAG = "PinMatchCoverRenderer"
    /**
     * Fixed output width in pixels; resolveCanvasSize derives only the height, from the canvas
     * ratio.
     */
    private const val DEFAULT_RENDER_WIDTH = 1080
    /**
     * One shared paint used by every bitmap draw in this object; the filter flag smooths bitmaps
     * drawn scaled into a destination rect, and any change here affects all of those draws.
     */
    private val BITMAP_PAINT = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
        color = Color.WHITE
    }

    /**
     * Runs on the IO dispatcher and returns whatever saveJpegToDocumentsDirectory returns, or null
     * when there are no stickers or rendering fails; the finally block recycles the bitmap even if
     * saving throws.
     */
    suspend fun regenerateCoverImage(
        context: Context,
        match: MatchItemModel,
        resolveItemImageName: suspend (itemID: Long) -> String?
    ): String? = withContext(Dispatchers.IO) {
        val stickers = StickerDataSerializer.deserializeStickers(match.itemsInfo)
        // An empty sticker list produces no file at all, not a background-only cover.
        if (stickers.isEmpty()) {
            Logger.w(TAG, "贴纸为空，跳过封面重生成: matchId=${match.ID}")
            return@withContext null
        }

        val bitmap = renderBitmap(context, match, stickers, resolveItemImageName) ?: return@withContext null
        try {
            ImageStorageUtils.saveJpegToDocumentsDirectory(context, bitmap)
        } finally {
            bitmap.recycle()
        }
    }

    /**
     * Returns a bitmap the caller owns and must recycle, or null. The steps run in a fixed order:
     * background, legacy mode, refreshed stickers, canvas size, then the two rendering paths.
     */
    internal suspend fun renderBitmap(
        context: Context,
        match: MatchItemModel,
        stickers: List<StickerItemModel>,
        resolveItemImageName: suspend (itemID: Long) -> String?
    ): Bitmap? {
        val backgroundInfo = StickerDataSerializer.deserializeBackground(match.contentBgInfo)
        // The mode is read from the raw serialized strings rather than from the decoded objects.
        val legacySizingMode = PinStickerLegacySizing.resolveMode(match.itemsInfo, match.contentBgInfo)
        // Stickers are refreshed before either render path runs, so both paths draw with the
        // updated image names.
        val renderStickers = resolveRenderStickers(stickers, resolveItemImageName)
        val canvasSize = resolveCanvasSize(resolveCanvasSpec(context, backgroundInfo))
        // Skips rendering when the ratio produced an unusable size instead of allocating a bitmap
        // from it.
        if (canvasSize.width <= 0 || canvasSize.height <= 0) {
            Logger.w(TAG, "画布尺寸无效，跳过封面重生成: matchId=${match.ID}")
            return null
        }
        // Worked out before the container attempt but used only by the manual fallback below.
        val legacyBatchImageMaxSizes = resolveLegacyBatchImageMaxSizes(
            context = context,
            canvasSize = canvasSize,
            stickers = renderStickers
        )

        val containerBitmap = renderWithStickerContainer(
            context = context,
            canvasSize = canvasSize,
            backgroundInfo = backgroundInfo,
            stickers = renderStickers,
            legacySizingMode = legacySizingMode
        )
        // A non-null container snapshot wins, and the manual drawing code below never runs.
        if (containerBitmap != null) {
            return containerBitmap
        }

        // Manual fallback path: any exception while drawing is logged and turned into a null
        // result.
        return try {
            val bitmap = Bitmap.createBitmap(canvasSize.width, canvasSize.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            drawBackground(context, canvas, canvasSize, backgroundInfo)
            renderStickers.forEach { sticker ->
                drawSticker(
                    context = context,
                    canvas = canvas,
                    canvasSize = canvasSize,
                    sticker = sticker,
                    legacySizingMode = legacySizingMode,
                    legacyBatchImageMaxSizes = legacyBatchImageMaxSizes,
                    resolveItemImageName = resolveItemImageName
                )
            }
            bitmap
        } catch (e: Exception) {
            Logger.e(TAG, "渲染拼图封面失败: matchId=${match.ID}", e)
            null
        }
    }

    /**
     * For ITEM or MARK stickers with a positive itemID, replaces imgName with the name from the
     * callback when it is non-blank; every other sticker is passed through as a copy. The callback
     * runs once per qualifying sticker here and again in resolveStickerBitmap if the fallback path
     * runs.
     */
    private suspend fun resolveRenderStickers(
        stickers: List<StickerItemModel>,
        resolveItemImageName: suspend (itemID: Long) -> String?
    ): List<StickerItemModel> {
        return stickers.map { sticker ->
            if ((sticker.type == StickerType.ITEM || sticker.type == StickerType.MARK) && sticker.itemID > 0) {
                val latestImageName = resolveItemImageName(sticker.itemID)
                if (!latestImageName.isNullOrBlank()) {
                    sticker.copy(imgName = latestImageName)
                } else {
                    sticker.copy()
                }
            } else {
                sticker.copy()
            }
        }
    }

    /**
     * Switches to the main dispatcher because it builds and lays out a View. The view is measured
     * and laid out at exactly the render size, and its background ratio and size are overwritten
     * to match. For example, 1080×1440 gives canvasRatio 0.75. Any Throwable is logged and
     * returned as null, which sends renderBitmap to its manual path.
     */
    private suspend fun renderWithStickerContainer(
        context: Context,
        canvasSize: RenderSize,
        backgroundInfo: BackgroundInfo,
        stickers: List<StickerItemModel>,
        legacySizingMode: PinStickerLegacySizing.Mode
    ): Bitmap? = withContext(Dispatchers.Main) {
        try {
            val snapshotContainer = StickerContainerView(context)
            snapshotContainer.measure(
                View.MeasureSpec.makeMeasureSpec(canvasSize.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(canvasSize.height, View.MeasureSpec.EXACTLY)
            )
            snapshotContainer.layout(0, 0, canvasSize.width, canvasSize.height)
            snapshotContainer.restoreBackgroundFromInfo(
                backgroundInfo.copy(
                    canvasRatio = canvasSize.width.toFloat() / canvasSize.height.toFloat(),
                    canvasWidth = canvasSize.width,
                    canvasHeight = canvasSize.height
                )
            )
            snapshotContainer.restoreStickersForSnapshot(stickers, legacySizingMode)
            // Stickers are cleared after the snapshot is taken, so they don't stay held by the
            // throwaway view.
            snapshotContainer.renderToBitmap().also {
                snapshotContainer.clearAllStickers()
            }
        } catch (t: Throwable) {
            Logger.e(TAG, "通过 StickerContainerView 离屏重绘封面失败，回退到兼容渲染", t)
            null
        }
    }

    private suspend fun drawBackground(
        context: Context,
        canvas: Canvas,
        canvasSize: RenderSize,
        backgroundInfo: BackgroundInfo
    ) {
        // The solid color is painted first as a base, so a gradient that fails validation, an
        // image that fails to load or any other background type still leaves a filled canvas.
        canvas.drawColor(backgroundInfo.getBackgroundColorInt())
        when (backgroundInfo.backgroundType) {
            BackgroundType.GRADIENT -> drawGradientBackground(canvas, canvasSize, backgroundInfo)
            BackgroundType.IMAGE -> drawImageBackground(context, canvas, canvasSize, backgroundInfo)
            else -> Unit
        }
    }

    /**
     * Fills the whole canvas with a two-color linear gradient. On a 1080×1440 canvas, direction 2
     * runs from (0,0) to (1080,1440) and direction 0 runs from (0,0) to (1080,0); CLAMP holds the
     * end colors beyond those points.
     */
    private fun drawGradientBackground(
        canvas: Canvas,
        canvasSize: RenderSize,
        backgroundInfo: BackgroundInfo
    ) {
        // An invalid gradient returns early and leaves only the base color from drawBackground.
        if (!backgroundInfo.isValidGradient()) return

        val startColor = backgroundInfo.getGradientStartColorInt()
        val endColor = backgroundInfo.getGradientEndColorInt()
        // 0: horizontal, 2: diagonal, anything else: vertical
        val (startX, startY, endX, endY) = when (backgroundInfo.gradientDirection) {
            0 -> floatArrayOf(0f, 0f, canvasSize.width.toFloat(), 0f)
            2 -> floatArrayOf(0f, 0f, canvasSize.width.toFloat(), canvasSize.height.toFloat())
            else -> floatArrayOf(0f, 0f, 0f, canvasSize.height.toFloat())
        }
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = LinearGradient(
                startX,
                startY,
                endX,
                endY,
                startColor,
                endColor,
                Shader.TileMode.CLAMP
            )
        }
        canvas.drawRect(0f, 0f, canvasSize.width.toFloat(), canvasSize.height.toFloat(), paint)
    }

    /**
     * Prefers backgroundImagePath over bgImgName, ignores blank values, and returns without
     * drawing when neither name is usable or loading fails.
     */
    private suspend fun drawImageBackground(
        context: Context,
        canvas: Canvas,
        canvasSize: RenderSize,
        backgroundInfo: BackgroundInfo
    ) {
        val imageName = backgroundInfo.backgroundImagePath?.takeIf { it.isNotBlank() }
            ?: backgroundInfo.bgImgName?.takeIf { it.isNotBlank() }
            ?: return
        val bitmap = loadBitmap(context, imageName) ?: return

        try {
            val destination = RectF(0f, 0f, canvasSize.width.toFloat(), canvasSize.height.toFloat())
            // imageScaleMode 0: fit center, 1: center crop, anything else: stretch
            when {
                // A non-blank bgImgName always forces center crop and overrides imageScaleMode,
                // even when the bitmap was actually loaded from backgroundImagePath.
                !backgroundInfo.bgImgName.isNullOrBlank() -> drawCenterCropBitmap(canvas, bitmap, destination)
                backgroundInfo.imageScaleMode == 0 -> drawFitCenterBitmap(canvas, bitmap, destination)
                backgroundInfo.imageScaleMode == 1 -> drawCenterCropBitmap(canvas, bitmap, destination)
                else -> canvas.drawBitmap(bitmap, null, destination, BITMAP_PAINT)
            }
        } finally {
            // The background bitmap is loaded for this single draw and recycled here.
            bitmap.recycle()
        }
    }

    /**
     * Draws one sticker using the transform saved with it. Its bitmap is loaded fresh and recycled
     * in the finally block whether or not drawing succeeds.
     */
    private suspend fun drawSticker(
        context: Context,
        canvas: Canvas,
        canvasSize: RenderSize,
        sticker: StickerItemModel,
        legacySizingMode: PinStickerLegacySizing.Mode,
        legacyBatchImageMaxSizes: Map<ImageSizingGroup, Int>,
        resolveItemImageName: suspend (itemID: Long) -> String?
    ) {
        val stickerBitmap = resolveStickerBitmap(context, sticker, resolveItemImageName) ?: return
        try {
            val layout = calculateStickerLayout(
                context = context,
                canvasSize = canvasSize,
                bitmapWidth = stickerBitmap.width,
                bitmapHeight = stickerBitmap.height,
                sticker = sticker,
                legacySizingMode = legacySizingMode,
                legacyBatchImageMaxSizes = legacyBatchImageMaxSizes
            )
            // Only when both coordinates are ≤ 0 does the sticker go to the canvas center. If just
            // one is ≤ 0, that one is clamped to the edge, so centerX 0.25 with centerY 0 on a
            // 1080×1440 canvas places the sticker at (270, 0).
            val useDefaultCenter = sticker.centerX <= 0f && sticker.centerY <= 0f
            val normalizedCenterX = if (useDefaultCenter) 0.5f else sticker.centerX.coerceIn(0f, 1f)
            val normalizedCenterY = if (useDefaultCenter) 0.5f else sticker.centerY.coerceIn(0f, 1f)
            val centerX = normalizedCenterX * canvasSize.width
            val centerY = normalizedCenterY * canvasSize.height
            val rotationDegrees = Math.toDegrees(sticker.radian.toDouble()).toFloat()
            // The rect is centered on the origin, so the rotation and pinch scale below pivot
            // around the sticker's center.
            val destinationRect = RectF(
                -layout.imageWidth / 2f,
                -layout.imageHeight / 2f,
                layout.imageWidth / 2f,
                layout.imageHeight / 2f
            )

            // save/restore keeps this sticker's translate, rotate and scale from leaking into
            // later stickers. The translate, rotate, scale order means rotation happens before the
            // pinch scale is applied to the rect.
            canvas.save()
            canvas.translate(centerX, centerY)
            canvas.rotate(rotationDegrees)
            canvas.scale(layout.scale, layout.scale)
            canvas.drawBitmap(stickerBitmap, null, destinationRect, BITMAP_PAINT)
            canvas.restore()
        } finally {
            stickerBitmap.recycle()
        }
    }

    /**
     * TEXT stickers render their own bitmap and skip name lookup. For ITEM and MARK a null lookup
     * (or itemID ≤ 0) falls back to sticker.imgName, which resolveRenderStickers may already have
     * updated.
     */
    private suspend fun resolveStickerBitmap(
        context: Context,
        sticker: StickerItemModel,
        resolveItemImageName: suspend (itemID: Long) -> String?
    ): Bitmap? {
        val imageName = when (sticker.type) {
            StickerType.TEXT -> return sticker.generateImage(context)
            StickerType.IMAGE -> sticker.imgName
            StickerType.ITEM,
            StickerType.MARK -> if (sticker.itemID > 0) resolveItemImageName(sticker.itemID) else null
        }
        return loadBitmap(context, imageName ?: sticker.imgName)
    }

    private suspend fun loadBitmap(context: Context, imageName: String?): Bitmap? {
        // When sanitizing yields null or blank, the raw name is used unchanged.
        val resolvedName = ImagePathCompat.sanitize(imageName)?.takeIf { it.isNotBlank() } ?: imageName
        if (resolvedName.isNullOrBlank()) return null

        if (resolvedName.startsWith("content://") || resolvedName.startsWith("file://")) {
            return runCatching {
                context.contentResolver.openInputStream(Uri.parse(resolvedName))?.use { inputStream ->
                    BitmapFactory.decodeStream(inputStream)
                }
            }.getOrNull()
        }

        // With no dot in the name, substringBeforeLast returns the whole name.
        val resourceName = resolvedName.substringBeforeLast(".")
        val resourceId = context.resources.getIdentifier(resourceName, "drawable", context.packageName)
        if (resourceId != 0) {
            return BitmapFactory.decodeResource(context.resources, resourceId)
        }

        return ImageStorageUtils.getImageWithName(context, resolvedName)
            ?: if (resolvedName.startsWith("/")) runCatching { BitmapFactory.decodeFile(resolvedName) }.getOrNull() else null
    }

    /**
     * Height is round(1080 / ratio), at least 1. A ratio of 0.75 gives 1080×1440 and a ratio of 1
     * gives 1080×1080.
     */
    private fun resolveCanvasSize(canvasSpec: CanvasSpec): RenderSize {
        val height = (DEFAULT_RENDER_WIDTH / canvasSpec.ratio).roundToInt().coerceAtLeast(1)
        return RenderSize(width = DEFAULT_RENDER_WIDTH, height = height)
    }

    /**
     * Order of preference: the ratio from the named preset, which also receives the current screen
     * ratio; then a finite positive snapshot canvasRatio; then a square 1.
     */
    private fun resolveCanvasSpec(context: Context, backgroundInfo: BackgroundInfo): CanvasSpec {
        val ratioFromName = PinCanvasOptions.ratioForName(backgroundInfo.ratioName, resolveScreenRatio(context))
        val ratioFromSnapshot = backgroundInfo.canvasRatio?.takeIf { it.isFinite() && it > 0f }
        return CanvasSpec(ratio = ratioFromName ?: ratioFromSnapshot ?: 1f)
    }

    /**
     * Two sizing routes. Image-like stickers with stored width and height ratios get that exact
     * size and ignore pinchScale. All others are fitted inside a bound by PinStickerGeometry and
     * then scaled by pinchScale, or by 1 when it is missing or ≤ 0.
     */
    private fun calculateStickerLayout(
        context: Context,
        canvasSize: RenderSize,
        bitmapWidth: Int,
        bitmapHeight: Int,
        sticker: StickerItemModel,
        legacySizingMode: PinStickerLegacySizing.Mode,
        legacyBatchImageMaxSizes: Map<ImageSizingGroup, Int>
    ): StickerLayout {
        resolveStickerRatioContentSize(sticker, canvasSize)?.let { ratioContentSize ->
            return StickerLayout(
                imageWidth = ratioContentSize.width,
                imageHeight = ratioContentSize.height,
                scale = 1f
            )
        }

        val stickerBoundSize = resolveStickerBoundSize(
            context = context,
            canvasSize = canvasSize,
            sticker = sticker,
            legacySizingMode = legacySizingMode,
            legacyBatchImageMaxSizes = legacyBatchImageMaxSizes
        )
        val baseImageSize = PinStickerGeometry.calculateBaseImageSize(
            sourceWidth = bitmapWidth,
            sourceHeight = bitmapHeight,
            maxImageSize = stickerBoundSize
        )
        return StickerLayout(
            imageWidth = baseImageSize.width,
            imageHeight = baseImageSize.height,
            scale = sticker.pinchScale?.takeIf { it > 0f } ?: 1f
        )
    }

    /**
     * Converts stored fractions of the canvas into pixels: widthRatio 0.5 and heightRatio 0.25 on
     * 1080×1440 give 540×360. It returns null for TEXT, for a missing or non-positive ratio, or
     * for a product that is not finite and positive, so the bound-based route applies instead.
     */
    private fun resolveStickerRatioContentSize(
        sticker: StickerItemModel,
        canvasSize: RenderSize
    ): StickerSize? {
        if (sticker.type != StickerType.IMAGE && sticker.type != StickerType.ITEM && sticker.type != StickerType.MARK) {
            return null
        }

        val widthRatio = sticker.widthRatio?.takeIf { it.isFinite() && it > 0f } ?: return null
        val heightRatio = sticker.heightRatio?.takeIf { it.isFinite() && it > 0f } ?: return null
        val width = widthRatio * canvasSize.width
        val height = heightRatio * canvasSize.height

        return if (width.isFinite() && !width.isNaN() && height.isFinite() && !height.isNaN() && width > 0f && height > 0f) {
            StickerSize(width = width, height = height)
        } else {
            null
        }
    }

    /**
     * Picks the max image size from the first matching rule. geometryVersion is checked before
     * legacySizingMode, so the mode only affects stickers below version 1, and TEXT always uses
     * the canvas-based bound.
     */
    private fun resolveStickerBoundSize(
        context: Context,
        canvasSize: RenderSize,
        sticker: StickerItemModel,
        legacySizingMode: PinStickerLegacySizing.Mode,
        legacyBatchImageMaxSizes: Map<ImageSizingGroup, Int>
    ): Float {
        val legacyBound = when {
            sticker.type == StickerType.TEXT -> {
                PinStickerGeometry.resolveCanvasBasedMaxImageSize(
                    canvasWidth = canvasSize.width,
                    canvasHeight = canvasSize.height
                )
            }
            sticker.geometryVersion >= 2 -> {
                PinStickerGeometry.resolveIosPersistedImageMaxSize(
                    canvasWidth = canvasSize.width,
                    contentMarginPx = imageStickerControlReservedWidthPx(context)
                )
            }
            sticker.geometryVersion >= 1 -> {
                PinStickerGeometry.resolveCanvasBasedMaxImageSize(
                    canvasWidth = canvasSize.width,
                    canvasHeight = canvasSize.height
                )
            }
            legacySizingMode == PinStickerLegacySizing.Mode.ANDROID_CANVAS -> {
                PinStickerGeometry.resolveCanvasBasedMaxImageSize(
                    canvasWidth = canvasSize.width,
                    canvasHeight = canvasSize.height
                )
            }
            else -> {
                // The per-group batch bound applies only here; groups without an entry use the
                // margin-based bound.
                val batchBound = imageSizingGroup(sticker)?.let { legacyBatchImageMaxSizes[it] }
                batchBound ?: PinStickerGeometry.resolveIosPersistedImageMaxSize(
                    canvasWidth = canvasSize.width,
                    contentMarginPx = imageStickerControlReservedWidthPx(context)
                )
            }
        }

        // A null bound from the geometry helpers becomes 1 px.
        return legacyBound?.toFloat() ?: 1f
    }

    /**
     * Considers only stickers below geometryVersion 1 and groups them by imageSizingGroup; TEXT
     * (null group) and groups holding a single sticker are dropped. A group gets an entry only
     * when the helper returns a size for its members' saved centers.
     */
    private fun resolveLegacyBatchImageMaxSizes(
        context: Context,
        canvasSize: RenderSize,
        stickers: List<StickerItemModel>
    ): Map<ImageSizingGroup, Int> {
        val reservedWidthPx = imageStickerControlReservedWidthPx(context)
        return stickers
            .filter { it.geometryVersion < 1 }
            .groupBy(::imageSizingGroup)
            .mapNotNull { (group, groupedStickers) ->
                val sizingGroup = group ?: return@mapNotNull null
                if (groupedStickers.size <= 1) return@mapNotNull null
                val imageMaxSize = PinStickerGeometry.resolveInitialBatchImageMaxSizeIfMatches(
                    canvasWidth = canvasSize.width,
                    canvasHeight = canvasSize.height,
                    centers = groupedStickers.map { sticker ->
                        PinStickerGeometry.NormalizedCenter(
                            x = sticker.centerX,
                            y = sticker.centerY
                        )
                    },
                    contentMarginPx = reservedWidthPx
                ) ?: return@mapNotNull null
                sizingGroup to imageMaxSize
            }
            .toMap()
    }

    /**
     * ITEM and MARK share one sizing group, so they are batched together for the legacy bound.
     */
    private fun imageSizingGroup(sticker: StickerItemModel): ImageSizingGroup? {
        return when (sticker.type) {
            StickerType.IMAGE -> ImageSizingGroup.IMAGE
            StickerType.ITEM,
            StickerType.MARK -> ImageSizingGroup.ITEM
            StickerType.TEXT -> null
        }
    }

    /**
     * Converts the reserved control width using the display density.
     */
    private fun imageStickerControlReservedWidthPx(context: Context): Int {
        return PinStickerGeometry.imageStickerControlReservedWidthPx(context.resources.displayMetrics.density)
    }

    /**
     * Width divided by height of the current display; a zero or negative height falls back to 1 to
     * avoid dividing by it.
     */
    private fun resolveScreenRatio(context: Context): Float {
        val displayMetrics = context.resources.displayMetrics
        return if (displayMetrics.heightPixels > 0) {
            displayMetrics.widthPixels.toFloat() / displayMetrics.heightPixels.toFloat()
        } else {
            1f
        }
    }

    /**
     * Uses the smaller scale so the whole bitmap fits. A 2000×1000 image in 1080×1440 scales by
     * 0.54 to 1080×540 with top at 450, leaving base-color bands above and below.
     */
    private fun drawFitCenterBitmap(canvas: Canvas, bitmap: Bitmap, destination: RectF) {
        val scale = minOf(destination.width() / bitmap.width, destination.height() / bitmap.height)
        val width = bitmap.width * scale
        val height = bitmap.height * scale
        val left = destination.left + (destination.width() - width) / 2f
        val top = destination.top + (destination.height() - height) / 2f
        canvas.drawBitmap(bitmap, null, RectF(left, top, left + width, top + height), BITMAP_PAINT)
    }

    /**
     * Uses the larger scale so the destination is fully covered. The same 2000×1000 image scales
     * by 1.44 to 2880×1440 with left at -900, so the overflow falls outside the canvas.
     */
    private fun drawCenterCropBitmap(canvas: Canvas, bitmap: Bitmap, destination: RectF) {
        val matrix = Matrix()
        val scale = maxOf(destination.width() / bitmap.width, destination.height() / bitmap.height)
        val scaledWidth = bitmap.width * scale
        val scaledHeight = bitmap.height * scale
        val left = destination.left + (destination.width() - scaledWidth) / 2f
        val top = destination.top + (destination.height() - scaledHeight) / 2f
        matrix.setScale(scale, scale)
        matrix.postTranslate(left, top)
        canvas.drawBitmap(bitmap, matrix, BITMAP_PAINT)
    }

    /**
     * Pixel size of the output bitmap.
     */
    internal data class RenderSize(
        val width: Int,
        val height: Int
    )

    /**
     * Width divided by height of the canvas.
     */
    private data class CanvasSpec(
        val ratio: Float
    )

    /**
     * Keys for the legacy batch bounds computed in resolveLegacyBatchImageMaxSizes.
     */
    private enum class ImageSizingGroup {
        ITEM,
        IMAGE
    }

    /**
     * Unscaled sticker size in pixels plus the factor the canvas applies around the sticker's
     * center.
     */
    private data class StickerLayout(
        val imageWidth: Float,
        val imageHeight: Float,
        val scale: Float
    )

    /**
     * Pixel size derived from a sticker's stored canvas fractions.
     */
    private data class StickerSize(
        val width: Float,
        val height: Float
    )
}
