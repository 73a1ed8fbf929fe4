/*
 * Builds, edits, saves and restores a canvas of image and text stickers over a solid, gradient or
 * bitmap background. Stickers arrive through the add methods or the restore methods. The restore
 * methods validate saved models, size decoded bitmaps from stored content ratios or from legacy
 * max-size rules, and place each view at its normalized center. exportStickerData and
 * exportFullBackgroundInfo turn the live views back into models. Selection drives a layer-order
 * session that raises the chosen sticker and applies the order that finishing the session returns.
 * A canvas resize session snapshots content geometry so repeated relayouts scale from one
 * baseline.
 */
package com.torlenor.wardrobe.ui.pin

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.util.AttributeSet
import android.util.Size
import android.util.SizeF
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager

import com.torlenor.wardrobe.data.model.BackgroundInfo
import com.torlenor.wardrobe.data.model.BackgroundType
import com.torlenor.wardrobe.data.model.StickerItemModel
import com.torlenor.wardrobe.data.model.StickerTextModel
import com.torlenor.wardrobe.data.model.StickerType
import com.torlenor.wardrobe.utils.ImagePathCompat
import com.torlenor.wardrobe.utils.ImagePathManager
import com.torlenor.wardrobe.utils.ImageUtils
import com.torlenor.wardrobe.utils.PinStickerGeometry
import com.torlenor.wardrobe.utils.PinStickerLegacySizing

import java.io.File

/**
 * 贴纸容器视图
 * 管理贴纸的添加、删除、选择等操作
 */
class StickerContainerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), StickerItemView.StickerItemListener {
    
    /**
     * Both limits are in pixels. The margin is given in dp and converted by dpToPx, and it becomes
     * the margin on every side of every editor sticker's layout params. The side cap bounds each
     * decode in loadImageStickerBitmap, whatever size the caller asks for.
     */
    companion object {
        private const val TEXT_STICKER_BUTTON_MARGIN_DP = 20
        private const val MAX_RESTORED_BITMAP_SIDE_PX = 2048
    }
    
    // 所有贴纸的列表
    private val stickerViews = mutableListOf<StickerItemView>()
    /**
     * Text stickers live here and never in stickerViews, which holds only image stickers.
     * TextStickerView is itself a StickerItemView, so child-order scans such as
     * currentStickerOrder and allStickerViews return both kinds. stickerCount adds the sizes of
     * the two lists.
     */
    private val textStickerViews = mutableListOf<TextStickerView>()

    // Canvas resize session caches runtime geometry per sticker.
    private var suppressAutoKeepInsideCanvas = false
    /**
     * While this flag is true, the keep-inside pass that onSizeChanged posts does nothing. The map
     * is non-null only between beginCanvasResizeSession and endCanvasResizeSession. It holds each
     * sticker's geometry as captured against one canvas size, so every relayout in the session
     * starts from that baseline and not from an already rescaled view.
     */
    private var resizeSessionLayouts: Map<StickerItemView, RuntimeStickerLayout>? = null

    
    // 当前选中的贴纸
    private var selectedStickerView: StickerItemView? = null
    /**
     * At most one of the two selection fields is non-null. Both select methods run deselectAll
     * before they set their own field, and the remove methods null the field of the view they
     * remove.
     */
    private var selectedTextStickerView: TextStickerView? = null
    /**
     * Both begin and finish take the current bottom-to-top sticker order. When finishSelection
     * returns a list, applyStickerOrder applies it to the children.
     */
    private val layerOrderSession = PinStickerLayerOrderSession<StickerItemView>()

    
    // 监听器
    private var listener: StickerContainerListener? = null

    /**
     * Needed to create editable text stickers. Without it, addEditableTextSticker returns null,
     * addTextStickerFromModel returns early, and a non-render restore of a text sticker throws.
     */
    private var fragmentManager: FragmentManager? = null
    
    // 背景颜色
    private var canvasBackgroundColor: Int = android.graphics.Color.WHITE
    /**
     * This bitmap is owned here: clearBackgroundBitmap recycles it whenever the background
     * changes. The scale mode picks the draw path in onDraw: 1 is center-crop, 0 is fit-center,
     * and any other value stretches the image over the whole view.
     */
    private var backgroundBitmap: Bitmap? = null
    private var backgroundImageScaleMode: Int = 0

    
    // 当前保存的背景信息
    private var currentBackgroundInfo: BackgroundInfo = BackgroundInfo.createDefault()
    
    // 绘制相关
    private val backgroundPaint = Paint()
    /**
     * Filtering smooths the scaling that the fit-center and center-crop background paths apply.
     */
    private val bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    
    /**
     * FrameLayout skips onDraw by default, so setWillNotDraw(false) is what lets the painted
     * background appear. Children are not clipped to the container or its padding, and
     * motion-event splitting is off, so one child receives the whole multi-touch gesture.
     */
    init {
        // 允许自身 onDraw 绘制背景
        setWillNotDraw(false)
        clipChildren = false
        clipToPadding = false
        isMotionEventSplittingEnabled = false
        background = null
    }
    
    /**
     * 覆盖绘制方法，手动绘制背景
     */
    override fun onDraw(canvas: Canvas) {
        // The color and bitmap are painted only when no background drawable is set.
        // restoreGradientBackground sets a GradientDrawable, and View.draw paints that drawable
        // before onDraw runs. Every solid-color and image path sets background to null, so those
        // fall into this branch.
        if (background == null) {
            backgroundPaint.color = canvasBackgroundColor
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), backgroundPaint)

            // The image is drawn over the solid color. With fit-center the color stays visible in
            // the letterbox bands, for example above and below a wide image on a tall canvas.
            backgroundBitmap?.let { bitmap ->
                val destination = RectF(0f, 0f, width.toFloat(), height.toFloat())
                when (backgroundImageScaleMode) {
                    1 -> drawCenterCropBitmap(canvas, bitmap, destination)
                    0 -> drawFitCenterBitmap(canvas, bitmap, destination)
                    else -> canvas.drawBitmap(bitmap, null, destination, bitmapPaint)
                }
            }
        }

        super.onDraw(canvas)
    }
    
    /**
     * The keep-inside pass is skipped for zero sizes and for calls that don't change the size. It
     * is posted so it runs after the new layout. The suppress flag is read when the task runs, not
     * when it is queued, so a resize or restore that sets the flag before then still blocks it.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w <= 0 || h <= 0 || (w == oldw && h == oldh)) return

        post {
            if (suppressAutoKeepInsideCanvas) return@post
            stickerViews.forEach { it.keepContentInsideCanvas() }
            textStickerViews.forEach { it.keepContentInsideCanvas() }
        }
    }

    /**
     * 设置监听器
     */
    fun setListener(listener: StickerContainerListener) {
        this.listener = listener
    }

    fun setFragmentManager(fragmentManager: FragmentManager) {
        this.fragmentManager = fragmentManager
    }
    
    /**
     * 设置画布背景颜色
     */
    fun setCanvasBackgroundColor(colorRes: Int) {
        // Takes a color resource id, not a color value. It drops any gradient drawable, recycles
        // any image bitmap and records a SOLID_COLOR info with the image fields cleared. The rest
        // of currentBackgroundInfo carries over through copy().
        canvasBackgroundColor = ContextCompat.getColor(context, colorRes)
        background = null
        clearBackgroundBitmap()
        currentBackgroundInfo = currentBackgroundInfo.copy().apply {
            backgroundColor = colorIntToHex(canvasBackgroundColor)
            backgroundType = BackgroundType.SOLID_COLOR
            backgroundImagePath = null
            bgImgName = null
        }
        invalidate()
    }
    
    /**
     * 设置画布背景颜色（直接传入颜色值）
     */
    fun setCanvasBackgroundColorInt(color: Int) {
        // Same as setCanvasBackgroundColor but takes a resolved ARGB int. The restore paths fall
        // back through this method. colorIntToHex drops the alpha channel from the stored hex.
        canvasBackgroundColor = color
        background = null
        clearBackgroundBitmap()
        currentBackgroundInfo = currentBackgroundInfo.copy().apply {
            backgroundColor = colorIntToHex(canvasBackgroundColor)
            backgroundType = BackgroundType.SOLID_COLOR
            backgroundImagePath = null
            bgImgName = null
        }
        invalidate()
    }
    
    /**
     * 添加贴纸
     */
    fun addSticker(bitmap: Bitmap) {
        // With no max size given, applyStickerBitmap falls back to the canvas-based max size. The
        // running layer-order session is finished before addView, so the previous selection's
        // order is applied first. selectSticker then brings the new view to the front. Centering
        // is posted because the view has no size until the next layout pass, and centerSticker
        // does nothing while either size is zero.
        val stickerView = StickerItemView(context)
        applyStickerBitmap(stickerView, bitmap)
        stickerView.setListener(this)
        
        // 创建布局参数
        val layoutParams = createFixedEditorLayoutParams(
            stickerView,
            dpToPx(TEXT_STICKER_BUTTON_MARGIN_DP),
        )
        stickerView.layoutParams = layoutParams

        finishLayerOrderSession()
        addView(stickerView)
        stickerViews.add(stickerView)
        selectSticker(stickerView)

        // 默认把新贴纸放到画布中间
        post {
            placeNewSticker(stickerView)
        }
    }

    /**
     * 添加贴纸并应用保存的数据
     */
    fun addSticker(
        bitmap: Bitmap,
        model: StickerItemModel,
        maxImageSize: Int? = null,
        applyModelPositionOnAdd: Boolean = false,
    ) {
        // setStickerModel runs after the bitmap is set, so the model is applied to a sized view.
        // With applyModelPositionOnAdd, placeNewSticker uses the model's normalized center and
        // ratios once the container has a size. Otherwise it centers the sticker.
        val stickerView = StickerItemView(context)
        applyStickerBitmap(stickerView, bitmap, maxImageSize)

        // 应用保存的数据
        stickerView.setStickerModel(model)
        stickerView.setListener(this)

        val layoutParams = createFixedEditorLayoutParams(
            stickerView,
            dpToPx(TEXT_STICKER_BUTTON_MARGIN_DP),
        )
        stickerView.layoutParams = layoutParams

        finishLayerOrderSession()
        addView(stickerView)
        stickerViews.add(stickerView)
        selectSticker(stickerView)

        post {
            placeNewSticker(
                stickerView,
                stickerModel = model,
                applyModelPosition = applyModelPositionOnAdd,
            )
        }
    }
    
    /**
     * 添加可编辑的文本贴纸
     * @param textInfo 文本信息
     * @return TextStickerView实例
     */
    fun addEditableTextSticker(
        textInfo: StickerTextModel,
        initiallyHidden: Boolean = false,
    ): TextStickerView? {
        // Returns null and logs when no FragmentManager has been set. The model starts at the
        // canvas center (0.5, 0.5) and takes a copy of textInfo, so later edits to the caller's
        // object do not reach the sticker. Rendering is synchronous, so the view can be sized
        // before it is attached.
        val fragmentManager = fragmentManager ?: run {
            com.torlenor.wardrobe.utils.Logger.w(
                "StickerContainer",
                "FragmentManager not set, cannot add editable text sticker"
            )
            return null
        }
        
        // 创建一个初始的StickerItemModel
        val stickerModel = StickerItemModel(
            type = StickerType.TEXT,
            textInfo = textInfo.copy(),
            centerX = 0.5f,
            centerY = 0.5f
        )
        
        // 使用FragmentManager来创建TextStickerView
        val textStickerView = TextStickerView.createFromModel(
            context,
            stickerModel,
            fragmentManager,
            renderSynchronously = true
        )
        configureEditableTextSticker(textStickerView)
        // The view is attached fully transparent, and the caller must raise alpha itself. It is
        // still added, selected and centered like a visible sticker.
        if (initiallyHidden) {
            textStickerView.alpha = 0f
        }
        
        attachNewTextSticker(textStickerView)
        return textStickerView
    }

    /**
     * 更新文本贴纸内容
     */
    fun updateTextSticker(textStickerView: TextStickerView, textInfo: StickerTextModel) {
        textStickerView.updateTextInfo(textInfo)
    }
    
    /**
     * 从StickerItemModel恢复文本贴纸（使用FragmentManager）
     */
    fun addTextStickerFromModel(model: StickerItemModel) {
        val fragmentManager = fragmentManager ?: run {
            com.torlenor.wardrobe.utils.Logger.w(
                "StickerContainer",
                "FragmentManager not set, cannot add text sticker from model"
            )
            return
        }
        
        if (model.type != StickerType.TEXT) {
            com.torlenor.wardrobe.utils.Logger.w(
                "StickerContainer",
                "Model is not TEXT type, cannot add as text sticker"
            )
            return
        }
        
        // Only TEXT models are accepted. Unlike addEditableTextSticker, this path does not ask for
        // synchronous rendering, and the model keeps whatever center it carries, although
        // attachNewTextSticker re-centers the view.
        val textStickerView = TextStickerView.createFromModel(context, model, fragmentManager)
        configureEditableTextSticker(textStickerView)

        attachNewTextSticker(textStickerView)
    }

    /**
     * The sticker is centered twice: once at once, using bounds forced by
     * prepareStickerBoundsIfNeeded, and again after the next layout. The second pass covers a view
     * whose real size differs from its layout params. Each pass ends with keepContentInsideCanvas.
     */
    private fun attachNewTextSticker(textStickerView: TextStickerView) {
        textStickerView.layoutParams = createFixedEditorLayoutParams(
            textStickerView,
            dpToPx(TEXT_STICKER_BUTTON_MARGIN_DP),
        )
        finishLayerOrderSession()
        addView(textStickerView)
        textStickerViews.add(textStickerView)
        selectTextSticker(textStickerView)
        centerTextSticker(textStickerView)
        post {
            centerTextSticker(textStickerView)
        }
    }

    /**
     * Every editable text sticker, whether added or restored, goes through here. Its events reach
     * this container through createTextStickerListener. When its rendered content changes, its
     * cached resize-session layout is recaptured in a posted task, not inside the callback.
     */
    private fun configureEditableTextSticker(textStickerView: TextStickerView) {
        // 文本编辑交给外部编辑器处理
        textStickerView.setUseExternalEditor(true)
        textStickerView.setTextStickerListener(createTextStickerListener())
        textStickerView.setOnRenderedContentChangedListener { stickerView ->
            refreshResizeSessionLayoutForSticker(stickerView, deferCapture = true)
        }
    }

    /**
     * 移除贴纸
     */
    fun removeSticker(stickerView: StickerItemView) {
        // The selection is read before the session is finished, because finishing may reorder
        // children. If the removed view was selected, listeners see a deselect. Otherwise the
        // surviving selection gets a fresh session and is raised again, and listeners hear of an
        // order change. With nothing selected, no callback fires.
        val previousSelection = selectedStickerView ?: selectedTextStickerView
        finishLayerOrderSession()
        removeView(stickerView)
        stickerViews.remove(stickerView)
        if (selectedStickerView == stickerView) {
            selectedStickerView = null
            listener?.onStickerDeselected()
        } else if (previousSelection != null) {
            restartLayerOrderSession(previousSelection)
            listener?.onStickerLayerOrderChanged()
        }
    }
    
    /**
     * 移除文本贴纸
     */
    fun removeTextSticker(textStickerView: TextStickerView) {
        // Mirrors removeSticker, but also calls release on the text view after it leaves the
        // hierarchy and the list.
        val previousSelection = selectedStickerView ?: selectedTextStickerView
        finishLayerOrderSession()
        removeView(textStickerView)
        textStickerViews.remove(textStickerView)
        textStickerView.release()
        if (selectedTextStickerView == textStickerView) {
            selectedTextStickerView = null
            listener?.onStickerDeselected()
        } else if (previousSelection != null) {
            restartLayerOrderSession(previousSelection)
            listener?.onStickerLayerOrderChanged()
        }
    }
    
    /**
     * 选择贴纸
     */
    fun selectSticker(stickerView: StickerItemView?) {
        // A null argument means deselect. Reselecting the current sticker returns early, so its
        // session is not reset. Otherwise the old session is finished and its order applied. The
        // new session then begins from the current order, before bringChildToFront raises the
        // selection, which lets the session keep the pre-raise order.
        if (stickerView == null) {
            deselectSticker()
            return
        }

        if (selectedStickerView == stickerView) return

        finishLayerOrderSession()
        deselectAll()
        selectedStickerView = stickerView
        stickerView.setSelected(true)
        layerOrderSession.beginSelection(stickerView, currentStickerOrder())
        bringChildToFront(stickerView)
        listener?.onStickerSelected(stickerView)
    }

    /**
     * 选择文本贴纸
     */
    fun selectTextSticker(textStickerView: TextStickerView?) {
        if (textStickerView == null) {
            deselectSticker()
            return
        }

        if (selectedTextStickerView == textStickerView) return

        finishLayerOrderSession()
        deselectAll()
        selectedTextStickerView = textStickerView
        textStickerView.setSelected(true)
        layerOrderSession.beginSelection(textStickerView, currentStickerOrder())
        bringChildToFront(textStickerView)
        listener?.onStickerSelected(textStickerView)
    }

    /**
     * Clears both selection fields and their visual state. It sends no callbacks and does not
     * touch the layer-order session, so callers do both themselves.
     */
    private fun deselectAll() {
        selectedStickerView?.setSelected(false)
        selectedTextStickerView?.setSelected(false)
        selectedStickerView = null
        selectedTextStickerView = null
    }
    
    /**
     * 取消选择
     */
    fun deselectSticker() {
        finishLayerOrderSession()
        deselectAll()
        listener?.onStickerDeselected()
    }

    /**
     * When the session has nothing to apply, finishSelection returns null and the child order
     * stays as it is.
     */
    private fun finishLayerOrderSession() {
        val stickers = layerOrderSession.finishSelection(currentStickerOrder()) ?: return
        applyStickerOrder(stickers)
    }

    /**
     * Does nothing if the view is no longer a child of this container.
     */
    private fun restartLayerOrderSession(selectedSticker: StickerItemView) {
        if (selectedSticker.parent !== this) return
        layerOrderSession.beginSelection(selectedSticker, currentStickerOrder())
        bringChildToFront(selectedSticker)
    }

    /**
     * Child order is draw order, from bottom to top. Children that are not stickers are skipped.
     */
    private fun currentStickerOrder(): List<StickerItemView> {
        return (0 until childCount).mapNotNull { index ->
            getChildAt(index) as? StickerItemView
        }
    }

    val stickerCount: Int
        get() = stickerViews.size + textStickerViews.size

    /**
     * Lets callers ask which layer moves are possible for the selection, judged against the
     * current child order.
     */
    internal val selectedStickerLayerOrderAvailability: PinStickerLayerOrderSession.Availability
        get() = layerOrderSession.availability(currentStickerOrder())

    fun restoreSelectedStickerLayerOrder(): Boolean {
        return applyLayerOrderCommand(PinStickerLayerOrderSession.Command.RESTORE_ORIGINAL)
    }

    fun moveSelectedStickerDown(): Boolean {
        return applyLayerOrderCommand(PinStickerLayerOrderSession.Command.MOVE_DOWN)
    }

    fun moveSelectedStickerUp(): Boolean {
        return applyLayerOrderCommand(PinStickerLayerOrderSession.Command.MOVE_UP)
    }

    fun bringSelectedStickerToFront(): Boolean {
        return applyLayerOrderCommand(PinStickerLayerOrderSession.Command.BRING_TO_FRONT)
    }

    fun sendSelectedStickerToBack(): Boolean {
        return applyLayerOrderCommand(PinStickerLayerOrderSession.Command.SEND_TO_BACK)
    }

    /**
     * Returns false when the session can't resolve the command or when the resolved order is
     * rejected. On a rejected order the session is cleared, so later commands start fresh. Only a
     * successful apply notifies the listener.
     */
    private fun applyLayerOrderCommand(
        command: PinStickerLayerOrderSession.Command,
    ): Boolean {
        val nextOrder = layerOrderSession.resolve(command, currentStickerOrder()) ?: return false
        val applied = applyStickerOrder(nextOrder)
        if (!applied) {
            layerOrderSession.clear()
            return false
        }
        listener?.onStickerLayerOrderChanged()
        return true
    }

    /**
     * An order is accepted only if its length equals stickerCount and every entry is a current
     * child, compared by identity. bringChildToFront is then called in list order, so the last
     * entry ends on top. For [A, B, C], C is topmost and A sits under B, and all three rise above
     * any child that is not a sticker.
     */
    private fun applyStickerOrder(targetOrder: List<StickerItemView>): Boolean {
        val currentOrder = currentStickerOrder()
        if (targetOrder.size != stickerCount || targetOrder.any { stickerView ->
                currentOrder.none { it === stickerView }
            }
        ) {
            return false
        }
        targetOrder.forEach(::bringChildToFront)
        invalidate()
        return true
    }

    /**
     * Centers the view's box, not its content. For a 1000×800 canvas and a 200×100 view, x = 400
     * and y = 350. The keep-inside pass can then nudge it.
     */
    private fun centerSticker(stickerView: StickerItemView) {
        val containerWidth = width
        val containerHeight = height
        val stickerWidth = stickerView.width
        val stickerHeight = stickerView.height
        if (containerWidth <= 0 || containerHeight <= 0 || stickerWidth <= 0 || stickerHeight <= 0) return

        stickerView.x = (containerWidth - stickerWidth) / 2f
        stickerView.y = (containerHeight - stickerHeight) / 2f
        stickerView.keepContentInsideCanvas()
    }

    /**
     * The model transform is used only when asked for, when a model was given and when the canvas
     * has a size. In every other case the sticker is centered.
     */
    private fun placeNewSticker(
        stickerView: StickerItemView,
        stickerModel: StickerItemModel? = null,
        applyModelPosition: Boolean = false,
    ) {
        if (applyModelPosition && stickerModel != null && width > 0 && height > 0) {
            applyStickerTransformNow(stickerView, stickerModel, width.toFloat(), height.toFloat())
            return
        }
        centerSticker(stickerView)
    }

    /**
     * Uses the first positive size among laid-out, measured and layout-param values, so it also
     * works before the first layout.
     */
    private fun centerTextSticker(textStickerView: TextStickerView) {
        prepareStickerBoundsIfNeeded(textStickerView)

        val containerWidth = width
        val containerHeight = height
        val stickerWidth = resolveViewDimension(textStickerView, useWidth = true).toInt()
        val stickerHeight = resolveViewDimension(textStickerView, useWidth = false).toInt()
        if (containerWidth <= 0 || containerHeight <= 0 || stickerWidth <= 0 || stickerHeight <= 0) return

        textStickerView.x = (containerWidth - stickerWidth) / 2f
        textStickerView.y = (containerHeight - stickerHeight) / 2f
        textStickerView.keepContentInsideCanvas()
    }

    /**
     * Forces an exact measure and a layout at (0, 0) only for views with no size yet whose layout
     * params give positive pixel sizes. WRAP_CONTENT and MATCH_PARENT are negative, so they don't
     * qualify. For params of 300×120, the view is laid out at 0,0 to 300,120.
     */
    private fun prepareStickerBoundsIfNeeded(stickerView: View) {
        if (stickerView.width > 0 && stickerView.height > 0) return

        val params = stickerView.layoutParams ?: return
        val width = params.width
        val height = params.height
        if (width <= 0 || height <= 0) return

        stickerView.measure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY),
        )
        stickerView.layout(0, 0, width, height)
    }
    
    /**
     * 获取当前选中的贴纸
     */
    val selectedSticker: StickerItemView?
        get() = selectedStickerView
    
    /**
     * 获取当前选中的文本贴纸
     */
    val selectedTextSticker: TextStickerView?
        get() = selectedTextStickerView
    
    /**
     * 获取当前选中的任意贴纸
     */
    val selectedAnySticker: View?
        get() = selectedStickerView ?: selectedTextStickerView
    
    /**
     * 获取所有贴纸
     */
    val allStickers: List<StickerItemView>
        get() = stickerViews.toList()
    
    /**
     * 获取所有文本贴纸
     */
    val allTextStickers: List<TextStickerView>
        get() = textStickerViews.toList()
    
    /**
     * 获取所有贴纸视图（包括图片贴纸和文本贴纸）
     */
    val allStickerViews: List<View>
        get() {
            // Text stickers are included, because TextStickerView is a StickerItemView. The list
            // runs in z order, bottom first, not in insertion order.
            val allViews = mutableListOf<View>()
            
            // 遍历所有子视图，找到所有贴纸（按照添加顺序）
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                // 只收集贴纸视图
                if (child is StickerItemView) {
                    allViews.add(child)
                }
            }
            
            return allViews
        }

    /**
     * Has no effect before the container has a size. It captures layouts at the current size and
     * sets the suppress flag, which stays on until endCanvasResizeSession.
     */
    fun beginCanvasResizeSession() {
        val width = width
        val height = height
        if (width <= 0 || height <= 0) return
        suppressAutoKeepInsideCanvas = true
        resizeSessionLayouts = captureRuntimeStickerLayouts(width, height).associateBy { it.stickerView }
    }

    /**
     * The cache is dropped at once, but the flag is reset in a posted task. Posted tasks run in
     * queue order, so a keep-inside task that onSizeChanged queued earlier still sees the flag set
     * and does nothing.
     */
    fun endCanvasResizeSession() {
        resizeSessionLayouts = null
        post { suppressAutoKeepInsideCanvas = false }
    }

    /**
     * Repositions and resizes stickers after the canvas changes size, using the
     * resize session cache when one is active.
     */
    fun relayoutStickersForCanvasResize(
        oldCanvasWidth: Int,
        oldCanvasHeight: Int,
        newCanvasWidth: Int,
        newCanvasHeight: Int,
    ) {
        // Non-positive sizes and unchanged sizes return with no change. Outside a session, layouts
        // are captured against the old size passed in, so the views must still reflect that size.
        if (oldCanvasWidth <= 0 || oldCanvasHeight <= 0 || newCanvasWidth <= 0 || newCanvasHeight <= 0) return
        if (oldCanvasWidth == newCanvasWidth && oldCanvasHeight == newCanvasHeight) return

        val newCanvasWidthFloat = newCanvasWidth.toFloat()
        val newCanvasHeightFloat = newCanvasHeight.toFloat()
        val cachedLayouts = resizeSessionLayouts
        // Uses the session cache in the current child order. Stickers added after the session
        // began have no entry and are left alone.
        val runtimeLayouts = if (cachedLayouts != null) {
            allStickerViews
                .filterIsInstance<StickerItemView>()
                .mapNotNull { stickerView -> cachedLayouts[stickerView] }
        } else {
            captureRuntimeStickerLayouts(oldCanvasWidth, oldCanvasHeight)
        }
        if (runtimeLayouts.isEmpty()) return

        suppressAutoKeepInsideCanvas = true
        runtimeLayouts.forEach { runtimeLayout ->
            val stickerView = runtimeLayout.stickerView
            // When the new size equals the size a layout was captured at, the sticker gets back
            // its exact captured size and center, so resizing back and forth does not drift. Any
            // other size is treated as a manual resize and scaled.
            val isManualResize = newCanvasWidth != runtimeLayout.sourceCanvasWidth ||
                newCanvasHeight != runtimeLayout.sourceCanvasHeight
            val targetContentSize = if (!isManualResize) {
                PinStickerGeometry.ImageSize(
                    runtimeLayout.originalContentWidth,
                    runtimeLayout.originalContentHeight,
                )
            } else if (stickerView is TextStickerView) {
                PinStickerGeometry.ImageSize(
                    width = runtimeLayout.widthRatio * newCanvasWidthFloat,
                    height = runtimeLayout.heightRatio * newCanvasHeightFloat,
                )
            } else {
                PinStickerGeometry.calculateResizedImageSize(
                    contentWidth = runtimeLayout.originalContentWidth,
                    contentHeight = runtimeLayout.originalContentHeight,
                    sourceCanvasWidth = runtimeLayout.sourceCanvasWidth,
                    sourceCanvasHeight = runtimeLayout.sourceCanvasHeight,
                    targetCanvasWidth = newCanvasWidth,
                    targetCanvasHeight = newCanvasHeight,
                )
            } ?: return@forEach

            // A NaN, infinite or non-positive size is skipped, so the sticker keeps its current
            // geometry and is not collapsed or sent off screen.
            if (targetContentSize.width.isInfinite() ||
                targetContentSize.width.isNaN() ||
                targetContentSize.height.isInfinite() ||
                targetContentSize.height.isNaN() ||
                targetContentSize.width <= 0f ||
                targetContentSize.height <= 0f
            ) {
                return@forEach
            }

            stickerView.resizeContentToDisplaySize(
                targetContentWidth = targetContentSize.width,
                targetContentHeight = targetContentSize.height,
            )

            // Layout-param sizes are preferred and measured sizes are the fallback. The view is
            // measured and laid out again in place so that the content offsets read below match
            // the new content size.
            val paramsWidth = (stickerView.layoutParams?.width ?: 0).takeIf { it > 0 } ?: stickerView.measuredWidth
            val paramsHeight = (stickerView.layoutParams?.height ?: 0).takeIf { it > 0 } ?: stickerView.measuredHeight
            if (paramsWidth > 0 && paramsHeight > 0) {
                stickerView.measure(
                    MeasureSpec.makeMeasureSpec(paramsWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(paramsHeight, MeasureSpec.EXACTLY),
                )
                stickerView.layout(
                    stickerView.left,
                    stickerView.top,
                    stickerView.left + paramsWidth,
                    stickerView.top + paramsHeight,
                )
            }

            // x and y are chosen so that the content center, not the view box, lands on the
            // target. That target is either the captured absolute center or the captured center
            // ratio times the new size. For ratio 0.5 on 500 px, a content left of 20 and a width
            // of 100, x = 250 − 20 − 50 = 180.
            if (!isManualResize) {
                stickerView.x = runtimeLayout.originalContentCenterX -
                    stickerView.getContentLeftInView() -
                    targetContentSize.width / 2f
                stickerView.y = runtimeLayout.originalContentCenterY -
                    stickerView.getContentTopInView() -
                    targetContentSize.height / 2f
            } else {
                stickerView.x = runtimeLayout.centerXRatio * newCanvasWidthFloat -
                    stickerView.getContentLeftInView() -
                    targetContentSize.width / 2f
                stickerView.y = runtimeLayout.centerYRatio * newCanvasHeightFloat -
                    stickerView.getContentTopInView() -
                    targetContentSize.height / 2f
            }
            // Scale goes back to 1 because the size is already baked into the content. Rotation is
            // kept, and canvas constraint is off so that the computed position is not changed.
            stickerView.applyTransformState(
                scale = 1f,
                rotationDegrees = runtimeLayout.rotationDegrees,
                constrainToCanvas = false,
            )
        }

        // Outside a session this call set the suppress flag itself, so it clears it again through
        // a posted task. Inside a session the flag stays on until endCanvasResizeSession.
        if (resizeSessionLayouts == null) {
            post { suppressAutoKeepInsideCanvas = false }
        }
    }

    /**
     * Covers image and text stickers in z order. Stickers that are detached or have no content
     * size are left out.
     */
    private fun captureRuntimeStickerLayouts(
        canvasWidth: Int,
        canvasHeight: Int,
    ): List<RuntimeStickerLayout> {
        if (canvasWidth <= 0 || canvasHeight <= 0) return emptyList()
        val canvasWidthFloat = canvasWidth.toFloat()
        val canvasHeightFloat = canvasHeight.toFloat()
        return allStickerViews
            .filterIsInstance<StickerItemView>()
            .mapNotNull { stickerView ->
                captureRuntimeStickerLayout(
                    canvasWidth = canvasWidth,
                    canvasHeight = canvasHeight,
                    canvasWidthFloat = canvasWidthFloat,
                    canvasHeightFloat = canvasHeightFloat,
                    stickerView = stickerView,
                )
            }
    }

    /**
     * Records content center and size both in pixels and as fractions of the canvas, together with
     * the view's rotation. For a 1000×800 canvas with the content centered at (250, 400) and 200
     * px wide, centerXRatio is 0.25, centerYRatio is 0.5 and widthRatio is 0.2.
     */
    private fun captureRuntimeStickerLayout(
        canvasWidth: Int,
        canvasHeight: Int,
        canvasWidthFloat: Float = canvasWidth.toFloat(),
        canvasHeightFloat: Float = canvasHeight.toFloat(),
        stickerView: StickerItemView,
    ): RuntimeStickerLayout? {
        if (canvasWidth <= 0 || canvasHeight <= 0 || stickerView.parent == null) return null
        val contentCenter = stickerView.getContentCenterInParent()
        val contentSize = stickerView.getContentDisplaySize()
        if (contentSize.width <= 0f || contentSize.height <= 0f) return null
        return RuntimeStickerLayout(
            stickerView = stickerView,
            sourceCanvasWidth = canvasWidth,
            sourceCanvasHeight = canvasHeight,
            originalContentCenterX = contentCenter.x,
            originalContentCenterY = contentCenter.y,
            originalContentWidth = contentSize.width,
            originalContentHeight = contentSize.height,
            centerXRatio = contentCenter.x / canvasWidthFloat,
            centerYRatio = contentCenter.y / canvasHeightFloat,
            widthRatio = contentSize.width / canvasWidthFloat,
            heightRatio = contentSize.height / canvasHeightFloat,
            rotationDegrees = stickerView.rotation,
        )
    }

    /**
     * Does nothing outside a resize session. A moved sticker is recaptured at once. Text
     * re-renders pass deferCapture, so their capture runs in a later posted task.
     */
    private fun refreshResizeSessionLayoutForSticker(
        stickerView: StickerItemView,
        deferCapture: Boolean = false,
    ) {
        if (resizeSessionLayouts == null) return
        if (deferCapture) {
            post { refreshResizeSessionLayoutNow(stickerView) }
            return
        }
        refreshResizeSessionLayoutNow(stickerView)
    }

    /**
     * The map is replaced, not mutated, and the entry is captured against the current container
     * size. Inside a session, a sticker the user moves or edits therefore becomes its new
     * baseline.
     */
    private fun refreshResizeSessionLayoutNow(stickerView: StickerItemView) {
        val cachedLayouts = resizeSessionLayouts ?: return
        val runtimeLayout = captureRuntimeStickerLayout(
            canvasWidth = width,
            canvasHeight = height,
            stickerView = stickerView,
        ) ?: return
        resizeSessionLayouts = cachedLayouts + (stickerView to runtimeLayout)
    }
    
    /**
     * 导出所有贴纸数据（包括图片和文本）
     */
    fun exportStickerData(): List<StickerItemModel> {
        // Returns an empty list when the container has no size. Children are read in z order,
        // bottom first, so the order of the list matches the stacking. The TextStickerView case
        // must come before StickerItemView, since a text sticker is also a StickerItemView. An
        // image sticker that throws is logged and left out, and the export continues.
        val stickerDataList = mutableListOf<StickerItemModel>()
        val containerWidth = width.toFloat()
        val containerHeight = height.toFloat()
        val exportImageStickerMaxContentSize = resolveIosPersistedImageMaxSize()
        
        if (containerWidth <= 0 || containerHeight <= 0) {
            com.torlenor.wardrobe.utils.Logger.w(
                "StickerContainer",
                "Container size is invalid, cannot export sticker data"
            )
            return stickerDataList
        }
        
        // 遍历所有子视图（按照Z轴顺序，先添加的在底层）
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            when (child) {
                is TextStickerView -> {
                    val textModel = child.getTextStickerModelForExport()
                    if (textModel != null) {
                        updateStickerModelPosition(child, textModel, containerWidth, containerHeight)
                        stickerDataList.add(textModel)
                    }
                }
                is StickerItemView -> {
                    try {
                        // The max content size is resolved once for the whole export and is passed
                        // to every image sticker's model.
                        val stickerModel = child.getStickerModel(exportImageStickerMaxContentSize)
                        if (stickerModel != null) {
                            updateStickerModelPosition(child, stickerModel, containerWidth, containerHeight)
                            stickerDataList.add(stickerModel)
                        }
                    } catch (e: Exception) {
                        com.torlenor.wardrobe.utils.Logger.w(
                            "StickerContainer",
                            "Failed to export image sticker",
                            e
                        )
                    }
                }
            }
        }
        return stickerDataList
    }
    
    /**
     * 更新贴纸模型的位置信息（中心点为锚点）
     */
    private fun updateStickerModelPosition(
        stickerView: View,
        stickerModel: StickerItemModel,
        containerWidth: Float,
        containerHeight: Float,
    ) {
        // Image, item and mark stickers store their content center, clamped to 0..1, plus width
        // and height ratios. A ratio that is not positive and finite is stored as null, which
        // makes restore fall back to max-size sizing. Text models take the lower branch and keep
        // whatever ratios they had.
        if (stickerView is StickerItemView && supportsContentSizeRatioRestore(stickerModel)) {
            val contentCenter = stickerView.getContentCenterInParent()
            val contentSize = stickerView.getContentDisplaySize()
            stickerModel.centerX = (contentCenter.x / containerWidth).coerceIn(0f, 1f)
            stickerModel.centerY = (contentCenter.y / containerHeight).coerceIn(0f, 1f)
            stickerModel.widthRatio = (contentSize.width / containerWidth)
                .takeIf { !it.isInfinite() && !it.isNaN() && it > 0f }
            stickerModel.heightRatio = (contentSize.height / containerHeight)
                .takeIf { !it.isInfinite() && !it.isNaN() && it > 0f }
            return
        }

        // Uses the center of the view box. For x = 100, width 200 and a container 1000 wide,
        // centerX = 200 / 1000 = 0.2. Values outside the canvas are clamped into 0..1.
        val actualCenterX = stickerView.x + stickerView.width / 2f
        val actualCenterY = stickerView.y + stickerView.height / 2f

        val normalizedCenterX = (actualCenterX / containerWidth).coerceIn(0f, 1f)
        val normalizedCenterY = (actualCenterY / containerHeight).coerceIn(0f, 1f)

        stickerModel.centerX = normalizedCenterX
        stickerModel.centerY = normalizedCenterY
    }
    
    /**
     * 导出完整的背景信息
     */
    fun exportFullBackgroundInfo(): BackgroundInfo {
        // Color and canvas size are taken from live state, not from stored info. For a canvas of
        // 1080×1440, canvasRatio is 0.75. A zero height gives a ratio of 1.
        val backgroundInfo = currentBackgroundInfo.copy()
        backgroundInfo.backgroundColor = colorIntToHex(canvasBackgroundColor)
        backgroundInfo.canvasWidth = width
        backgroundInfo.canvasHeight = height
        backgroundInfo.canvasRatio = if (height > 0) width.toFloat() / height.toFloat() else 1f
        return backgroundInfo
    }
    
    /**
     * 从保存的数据恢复所有贴纸
     */
    fun restoreStickersFromData(stickerModels: List<StickerItemModel>) {
        // Uses the default options: transforms are posted after layout, text stickers need a
        // FragmentManager, and legacy sizing is IOS_COMPAT.
        restoreStickersFromDataInternal(stickerModels, StickerRestoreOptions())
    }

    /**
     * Transforms are applied synchronously after each sticker is added. The container is measured
     * and laid out first, so positions are right before the next frame.
     */
    fun restoreStickersForEditor(
        stickerModels: List<StickerItemModel>,
        legacySizingMode: PinStickerLegacySizing.Mode = PinStickerLegacySizing.Mode.IOS_COMPAT,
    ) {
        restoreStickersFromDataInternal(
            stickerDataList = stickerModels,
            options = StickerRestoreOptions(
                applyTransformImmediately = true,
                legacySizingMode = legacySizingMode,
            ),
        )
    }

    /**
     * For render-only output. Text stickers are created without a FragmentManager, image stickers
     * get no listener, and layout params keep their own sizes without editor margins.
     */
    fun restoreStickersForSnapshot(
        stickerModels: List<StickerItemModel>,
        legacySizingMode: PinStickerLegacySizing.Mode = PinStickerLegacySizing.Mode.IOS_COMPAT,
    ) {
        restoreStickersFromDataInternal(
            stickerDataList = stickerModels,
            options = StickerRestoreOptions(
                renderOnly = true,
                applyTransformImmediately = true,
                requireFragmentManager = false,
                legacySizingMode = legacySizingMode,
            ),
        )
    }

    /**
     * Keep-inside is suppressed during the restore so it does not move stickers that the restore
     * has placed. With immediate transforms, the reset is posted, so keep-inside tasks queued
     * during the restore stay blocked. Any failure that escapes the per-sticker handling clears
     * every sticker, not just the failing one.
     */
    private fun restoreStickersFromDataInternal(
        stickerDataList: List<StickerItemModel>,
        options: StickerRestoreOptions,
    ) {
        suppressAutoKeepInsideCanvas = options.applyTransformImmediately
        try {
            try {
                restoreStickerModels(stickerDataList, options)
            } catch (e: Exception) {
                com.torlenor.wardrobe.utils.Logger.e(
                    "StickerContainer",
                    "Critical error during sticker restoration",
                    e
                )
                clearAllStickers()
            }
        } finally {
            if (options.applyTransformImmediately) {
                post { suppressAutoKeepInsideCanvas = false }
            } else {
                suppressAutoKeepInsideCanvas = false
            }
        }
    }

    private fun restoreStickerModels(
        stickerDataList: List<StickerItemModel>,
        options: StickerRestoreOptions,
    ) {
        // An empty list returns before clearAllStickers, so the stickers already on the canvas
        // stay.
        if (stickerDataList.isEmpty()) {
            return
        }

        clearAllStickers()

        val containerWidth = width.toFloat()
        val containerHeight = height.toFloat()

        // Existing stickers are already cleared at this point. The restore is retried once, in a
        // posted task, and only if the container has a size by then. Otherwise an error is logged
        // and nothing is restored.
        if (containerWidth <= 0 || containerHeight <= 0) {
            com.torlenor.wardrobe.utils.Logger.w(
                "StickerContainer",
                "Container size is invalid: ${width}x$height, deferring restore"
            )
            post {
                if (width > 0 && height > 0) {
                    restoreStickersFromDataInternal(stickerDataList, options)
                } else {
                    com.torlenor.wardrobe.utils.Logger.e(
                        "StickerContainer",
                        "Container size still invalid after deferring"
                    )
                }
            }
            return
        }

        // A model needs text info, a non-blank image name or a positive itemID to be kept, and it
        // must also pass isValid. An out-of-range center is clamped in place, which changes the
        // caller's model. For example, centerX = 1.2 becomes 1.0.
        val validStickerList = stickerDataList.filter { stickerModel ->
            val hasTextContent = stickerModel.textInfo != null
            val hasImagePath = !stickerModel.imgName.isNullOrBlank()
            val hasContent = hasTextContent || hasImagePath || stickerModel.itemID > 0

            if (!hasContent) {
                com.torlenor.wardrobe.utils.Logger.w(
                    "StickerContainer",
                    "Skipping sticker with no content"
                )
                return@filter false
            }

            if (!stickerModel.isValid()) {
                com.torlenor.wardrobe.utils.Logger.w(
                    "StickerContainer",
                    "Skipping invalid sticker: type: ${stickerModel.type}"
                )
                return@filter false
            }

            if (stickerModel.centerX < 0f || stickerModel.centerX > 1f ||
                stickerModel.centerY < 0f || stickerModel.centerY > 1f) {
                com.torlenor.wardrobe.utils.Logger.w(
                    "StickerContainer",
                    "Sticker position out of bounds: type=${stickerModel.type}, " +
                        "center=(${stickerModel.centerX}, ${stickerModel.centerY})"
                )
                stickerModel.centerX = stickerModel.centerX.coerceIn(0f, 1f)
                stickerModel.centerY = stickerModel.centerY.coerceIn(0f, 1f)
            }

            true
        }

        if (validStickerList.isEmpty()) {
            com.torlenor.wardrobe.utils.Logger.w(
                "StickerContainer",
                "No valid stickers found after validation"
            )
            return
        }

        // Batch max sizes for legacy stickers are computed once from the filtered list and passed
        // to every sticker through the options.
        val effectiveOptions = options.copy(
            legacyBatchImageMaxSizes = resolveLegacyBatchImageMaxSizes(
                stickers = validStickerList,
                containerWidth = containerWidth.toInt(),
                containerHeight = containerHeight.toInt(),
            ),
        )

        var failedCount = 0
        for (stickerModel in validStickerList) {
            try {
                when (stickerModel.type) {
                    StickerType.TEXT -> {
                        restoreTextSticker(stickerModel, containerWidth, containerHeight, effectiveOptions)
                    }
                    StickerType.IMAGE, StickerType.ITEM -> {
                        restoreImageSticker(stickerModel, containerWidth, containerHeight, effectiveOptions)
                    }
                    StickerType.MARK -> {
                        restoreMarkSticker(stickerModel, containerWidth, containerHeight, effectiveOptions)
                    }
                }
            } catch (e: Exception) {
                com.torlenor.wardrobe.utils.Logger.e(
                    "StickerContainer",
                    "Failed to restore sticker: type: ${stickerModel.type}",
                    e
                )
                failedCount++
            } catch (e: OutOfMemoryError) {
                com.torlenor.wardrobe.utils.Logger.e(
                    "StickerContainer",
                    "Not enough memory to restore sticker: type: ${stickerModel.type}",
                    e
                )
                failedCount++
            }
        }

        if (failedCount > 0) {
            com.torlenor.wardrobe.utils.Logger.w(
                "StickerContainer",
                "Some stickers failed to restore ($failedCount/${validStickerList.size}). " +
                    "The pin may not display exactly as originally saved."
            )
        }
    }
    
    /**
     * 恢复文本贴纸
     */
    private fun restoreTextSticker(
        stickerModel: StickerItemModel,
        containerWidth: Float,
        containerHeight: Float,
        options: StickerRestoreOptions,
    ) {
        // In editor mode a missing FragmentManager throws IllegalStateException. The restore loop
        // counts that as a failure for this sticker only. Render-only text views never use a
        // FragmentManager.
        val effectiveFragmentManager = if (options.renderOnly) {
            null
        } else {
            fragmentManager ?: if (options.requireFragmentManager) {
                com.torlenor.wardrobe.utils.Logger.w(
                    "StickerContainer",
                    "FragmentManager not set, cannot restore text sticker"
                )
                throw IllegalStateException("FragmentManager not set")
            } else {
                null
            }
        }
        
        val textStickerView = if (options.renderOnly) {
            TextStickerView.createFromModelForRender(context, stickerModel)
        } else {
            TextStickerView.createFromModel(
                context,
                stickerModel,
                effectiveFragmentManager ?: throw IllegalStateException("FragmentManager not set"),
            ).also(::configureEditableTextSticker)
        }
        textStickerView.layoutParams = createRestoredLayoutParams(textStickerView, options)
        addView(textStickerView)
        textStickerViews.add(textStickerView)
        prepareImmediateLayoutIfNeeded(options)
        restoreStickerTransform(
            view = textStickerView,
            stickerModel = stickerModel,
            containerWidth = containerWidth,
            containerHeight = containerHeight,
            applyImmediately = options.applyTransformImmediately,
        )
    }
    
    /**
     * 恢复图片贴纸
     */
    private fun restoreImageSticker(
        stickerModel: StickerItemModel,
        containerWidth: Float,
        containerHeight: Float,
        options: StickerRestoreOptions,
    ) {
        // MARK stickers are routed by restoreMarkSticker. Any other type here is logged and
        // skipped without being counted as a failure.
        when (stickerModel.type) {
            StickerType.IMAGE -> {
                restoreImageStickerFromPath(stickerModel, containerWidth, containerHeight, options)
            }
            StickerType.ITEM -> {
                restoreItemStickerFromPath(stickerModel, containerWidth, containerHeight, options)
            }
            else -> {
                com.torlenor.wardrobe.utils.Logger.w(
                    "StickerContainer",
                    "Unknown image sticker type: ${stickerModel.type}"
                )
            }
        }
    }

    /**
     * Legacy stickers (geometryVersion < 1) are grouped by sizing group; each group with
     * more than one sticker gets a shared initial max size estimated from its normalized centers.
     */
    private fun resolveLegacyBatchImageMaxSizes(
        stickers: List<StickerItemModel>,
        containerWidth: Int,
        containerHeight: Int,
    ): Map<ImageSizingGroup, Int> {
        // Only stickers with geometryVersion below 1 that are not text stickers take part. They
        // are grouped as IMAGE or ITEM, with MARK counted as ITEM. A group with one sticker, or a
        // group for which the geometry helper returns null, gets no entry, and
        // resolveRestoredImageMaxSize then falls back to the iOS-persisted size.
        val reservedControlWidthPx = imageStickerControlReservedWidthPx()
        val resolvedSizes = linkedMapOf<ImageSizingGroup, Int>()
        stickers
            .filter(::shouldUseLegacyImageSizing)
            .groupBy(::imageSizingGroup)
            .forEach { (group, groupedStickers) ->
                if (group == null || groupedStickers.size <= 1) return@forEach
                PinStickerGeometry.resolveInitialBatchImageMaxSizeIfMatches(
                    canvasWidth = containerWidth,
                    canvasHeight = containerHeight,
                    centers = groupedStickers.map { saved ->
                        PinStickerGeometry.NormalizedCenter(
                            x = saved.centerX,
                            y = saved.centerY,
                        )
                    },
                    contentMarginPx = reservedControlWidthPx,
                )?.let { resolvedSizes[group] = it }
            }
        return resolvedSizes
    }

    private fun resolveRestoredImageMaxSize(
        stickerModel: StickerItemModel,
        options: StickerRestoreOptions,
    ): Int? {
        // geometryVersion>=2 的上限按画布宽度扣除控制按钮预留宽度计算
        return when {
            // Cases are tried in order. Version 2 and up use the iOS-persisted size. Version 1
            // uses the canvas-based size. Models that don't take legacy sizing use the
            // iOS-persisted size. ANDROID_CANVAS mode uses the canvas-based size. Anything left
            // uses its group's batch size when one exists.
            stickerModel.geometryVersion >= 2 -> resolveIosPersistedImageMaxSize()
            stickerModel.geometryVersion >= 1 -> PinStickerGeometry.resolveCanvasBasedMaxImageSize(
                canvasWidth = width,
                canvasHeight = height,
            )
            !shouldUseLegacyImageSizing(stickerModel) -> resolveIosPersistedImageMaxSize()
            options.legacySizingMode == PinStickerLegacySizing.Mode.ANDROID_CANVAS -> {
                PinStickerGeometry.resolveCanvasBasedMaxImageSize(canvasWidth = width, canvasHeight = height)
            }

            else -> {
                val group = imageSizingGroup(stickerModel) ?: return resolveIosPersistedImageMaxSize()
                options.legacyBatchImageMaxSizes[group] ?: resolveIosPersistedImageMaxSize()
            }
        }
    }

    /**
     * Depends on the current width and on the reserved control width, so it can differ between
     * devices and canvas sizes.
     */
    private fun resolveIosPersistedImageMaxSize(): Int? {
        return PinStickerGeometry.resolveIosPersistedImageMaxSize(
            canvasWidth = width,
            contentMarginPx = imageStickerControlReservedWidthPx(),
        )
    }

    private fun imageStickerControlReservedWidthPx(): Int {
        return PinStickerGeometry.imageStickerControlReservedWidthPx(
            density = context.resources.displayMetrics.density,
        )
    }

    /**
     * Only the geometry version and the type are checked. Version 1 and up never use legacy
     * sizing, and text never does.
     */
    private fun shouldUseLegacyImageSizing(stickerModel: StickerItemModel): Boolean {
        if (stickerModel.geometryVersion >= 1) return false
        return imageSizingGroup(stickerModel) != null
    }

    private fun imageSizingGroup(stickerModel: StickerItemModel): ImageSizingGroup? {
        // ITEM and MARK share one group, so they share one batch size.
        return when (stickerModel.type) {
            StickerType.TEXT -> null
            StickerType.IMAGE -> ImageSizingGroup.IMAGE
            StickerType.ITEM, StickerType.MARK -> ImageSizingGroup.ITEM
        }
    }
    
    /**
     * 从路径恢复图片贴纸
     */
    private fun restoreImageStickerFromPath(
        stickerModel: StickerItemModel,
        containerWidth: Float,
        containerHeight: Float,
        options: StickerRestoreOptions,
    ) {
        // A blank name throws, which the restore loop counts as a failure. A null bitmap throws
        // too, and the local catch logs it and rethrows it to the same loop.
        val imgName = stickerModel.imgName
        if (imgName.isNullOrBlank()) {
            com.torlenor.wardrobe.utils.Logger.w(
                "StickerContainer",
                "Image name is empty for image sticker"
            )
            throw IllegalArgumentException("Image name is empty")
        }
        
        try {
            // The bitmap is decoded near its target display size, which keeps memory down.
            // loadImageStickerBitmap still caps each side at MAX_RESTORED_BITMAP_SIDE_PX.
            val decodeSize = resolveStickerDecodeSize(stickerModel, containerWidth, containerHeight, options)
            val bitmap = loadImageStickerBitmap(imgName, decodeSize.width, decodeSize.height)

            if (bitmap != null) {
                val stickerView = StickerItemView(context)
                stickerView.setRenderOnlyMode(options.renderOnly)

                applyRestoredStickerBitmap(
                    stickerView = stickerView,
                    bitmap = bitmap,
                    stickerModel = stickerModel,
                    containerWidth = containerWidth,
                    containerHeight = containerHeight,
                    options = options,
                )
                // The model is attached without its transforms, because position, scale and
                // rotation are set later by restoreStickerTransform. Render-only views get no
                // listener, so they send no select, move or remove events.
                stickerView.setStickerModel(stickerModel, applyTransforms = false)
                if (!options.renderOnly) {
                    stickerView.setListener(this)
                }
                // The order matters. Layout params are set before addView. With immediate
                // transforms, the container is measured and laid out before the transform reads
                // the view's size.
                stickerView.layoutParams = createRestoredLayoutParams(stickerView, options)
                addView(stickerView)
                stickerViews.add(stickerView)
                prepareImmediateLayoutIfNeeded(options)
                restoreStickerTransform(
                    view = stickerView,
                    stickerModel = stickerModel,
                    containerWidth = containerWidth,
                    containerHeight = containerHeight,
                    applyImmediately = options.applyTransformImmediately,
                )
            } else {
                com.torlenor.wardrobe.utils.Logger.w(
                    "StickerContainer",
                    "Failed to load image sticker: $imgName"
                )
                throw IllegalArgumentException("Failed to load image from path")
            }
        } catch (e: Exception) {
            com.torlenor.wardrobe.utils.Logger.e(
                "StickerContainer",
                "Failed to restore image sticker from path: $imgName",
                e
            )
            throw e
        }
    }
    
    /**
     * 恢复物品贴纸
     */
    private fun restoreItemStickerFromPath(
        stickerModel: StickerItemModel,
        containerWidth: Float,
        containerHeight: Float,
        options: StickerRestoreOptions,
    ) {
        val imgName = stickerModel.imgName
        if (imgName.isNullOrBlank()) {
            com.torlenor.wardrobe.utils.Logger.w(
                "StickerContainer",
                "Image name is empty for item sticker"
            )
            throw IllegalArgumentException("Image name is empty")
        }
        
        try {
            // Same sequence as restoreImageStickerFromPath, with its own log messages. MARK
            // stickers that have an image name come through here too.
            val decodeSize = resolveStickerDecodeSize(stickerModel, containerWidth, containerHeight, options)
            val bitmap = loadImageStickerBitmap(imgName, decodeSize.width, decodeSize.height)

            if (bitmap != null) {
                val stickerView = StickerItemView(context)
                stickerView.setRenderOnlyMode(options.renderOnly)

                applyRestoredStickerBitmap(
                    stickerView = stickerView,
                    bitmap = bitmap,
                    stickerModel = stickerModel,
                    containerWidth = containerWidth,
                    containerHeight = containerHeight,
                    options = options,
                )
                stickerView.setStickerModel(stickerModel, applyTransforms = false)
                if (!options.renderOnly) {
                    stickerView.setListener(this)
                }
                stickerView.layoutParams = createRestoredLayoutParams(stickerView, options)
                addView(stickerView)
                stickerViews.add(stickerView)
                prepareImmediateLayoutIfNeeded(options)
                restoreStickerTransform(
                    view = stickerView,
                    stickerModel = stickerModel,
                    containerWidth = containerWidth,
                    containerHeight = containerHeight,
                    applyImmediately = options.applyTransformImmediately,
                )
            } else {
                com.torlenor.wardrobe.utils.Logger.w(
                    "StickerContainer",
                    "Failed to load item image: imgName=$imgName"
                )
                throw IllegalArgumentException("Failed to load item image")
            }
        } catch (e: Exception) {
            com.torlenor.wardrobe.utils.Logger.e(
                "StickerContainer",
                "Failed to restore item sticker: imgName=$imgName",
                e
            )
            throw e
        }
    }

    private fun restoreMarkSticker(
        stickerModel: StickerItemModel,
        containerWidth: Float,
        containerHeight: Float,
        options: StickerRestoreOptions,
    ) {
        // A mark with neither an image name nor a positive itemID is logged and skipped. It is not
        // counted as a failure.
        if (!stickerModel.imgName.isNullOrBlank() || stickerModel.itemID > 0) {
            restoreItemStickerFromPath(stickerModel, containerWidth, containerHeight, options)
            return
        }

        com.torlenor.wardrobe.utils.Logger.w(
            "StickerContainer",
            "Mark sticker has no image content, skip restore"
        )
    }

    private fun restoreStickerTransform(
        view: View,
        stickerModel: StickerItemModel,
        containerWidth: Float,
        containerHeight: Float,
        applyImmediately: Boolean = false,
    ) {
        // The posted form waits for the next layout, so the view has a size when it is centered.
        // The immediate form relies on prepareImmediateLayoutIfNeeded having run.
        val applyAction = {
            applyStickerTransformNow(view, stickerModel, containerWidth, containerHeight)
        }
        if (applyImmediately) {
            applyAction()
        } else {
            post(applyAction)
        }
    }
    
    /**
     * 恢复背景
     */
    fun restoreBackgroundFromInfo(backgroundInfo: BackgroundInfo) {
        // The input info is copied before dispatch. Each restore path then stores its own final
        // info, which differs from the input when the path falls back to a solid color. An unknown
        // type draws nothing new. Any exception falls back to white.
        try {
            currentBackgroundInfo = backgroundInfo.copy()
            when (backgroundInfo.backgroundType) {
                BackgroundType.SOLID_COLOR -> restoreSolidColorBackground(backgroundInfo)
                BackgroundType.GRADIENT -> restoreGradientBackground(backgroundInfo)
                BackgroundType.IMAGE -> restoreImageBackground(backgroundInfo)
                else -> {}
            }
        } catch (e: Exception) {
            com.torlenor.wardrobe.utils.Logger.e(
                "StickerContainer",
                "Failed to restore background",
                e
            )
            setCanvasBackgroundColorInt(android.graphics.Color.WHITE)
        }
    }
    
    private fun restoreSolidColorBackground(backgroundInfo: BackgroundInfo) {
        // setCanvasBackgroundColorInt stores a stripped SOLID_COLOR info. It is then replaced by a
        // full copy of the input, so fields such as canvas size survive.
        setCanvasBackgroundColorInt(backgroundInfo.getBackgroundColorInt())
        // 更新当前背景信息
        currentBackgroundInfo = backgroundInfo.copy()
    }
    
    private fun restoreGradientBackground(backgroundInfo: BackgroundInfo) {
        // An invalid gradient falls back to the background color. The stored info then becomes a
        // SOLID_COLOR copy of the gradient info.
        if (!backgroundInfo.isValidGradient()) {
            com.torlenor.wardrobe.utils.Logger.w(
                "StickerContainer",
                "Invalid gradient background data, using solid color instead"
            )
            setCanvasBackgroundColorInt(backgroundInfo.getBackgroundColorInt())
            return
        }
        
        try {
            val gradientDrawable = createGradientDrawable(
                backgroundInfo.getGradientStartColorInt(),
                backgroundInfo.getGradientEndColorInt(),
                backgroundInfo.gradientDirection
            )
            // Once this drawable is set, onDraw stops painting the color and the bitmap. The start
            // color is kept in canvasBackgroundColor, and both renderToBitmap and colorIntToHex in
            // exportFullBackgroundInfo use it.
            background = gradientDrawable
            clearBackgroundBitmap()
            canvasBackgroundColor = backgroundInfo.getGradientStartColorInt()
            // 更新当前背景信息
            currentBackgroundInfo = backgroundInfo.copy()
        } catch (e: Exception) {
            com.torlenor.wardrobe.utils.Logger.e(
                "StickerContainer",
                "Failed to create gradient background",
                e
            )
            setCanvasBackgroundColorInt(backgroundInfo.getGradientStartColorInt())
        }
    }

    private fun restoreImageBackground(backgroundInfo: BackgroundInfo) {
        if (!backgroundInfo.isValidImageBackground()) {
            com.torlenor.wardrobe.utils.Logger.w(
                "StickerContainer",
                "Invalid image background data, using solid color instead"
            )
            setCanvasBackgroundColorInt(backgroundInfo.getBackgroundColorInt())
            return
        }

        // A stored absolute or URI path wins over bgImgName. A blank bgImgName counts as missing.
        val bgImgName = backgroundInfo.bgImgName?.takeIf { it.isNotBlank() }
        val sourcePath = backgroundInfo.backgroundImagePath ?: bgImgName
        if (sourcePath.isNullOrBlank()) {
            com.torlenor.wardrobe.utils.Logger.w(
                "StickerContainer",
                "Image path is empty for image background"
            )
            setCanvasBackgroundColorInt(backgroundInfo.getBackgroundColorInt())
            return
        }

        try {
            // The decode is bounded by the view's size, at least 1 px per side. Before the first
            // layout that bound is 1×1.
            val bitmap = loadImageStickerBitmap(
                imgName = sourcePath,
                maxWidth = width.coerceAtLeast(1),
                maxHeight = height.coerceAtLeast(1),
            )
            if (bitmap == null) {
                com.torlenor.wardrobe.utils.Logger.w(
                    "StickerContainer",
                    "Failed to load background image from path: $sourcePath"
                )
                setCanvasBackgroundColorInt(backgroundInfo.getBackgroundColorInt())
                return
            }

            // clearBackgroundBitmap resets the scale mode to 0, so the new mode must be assigned
            // after it. The stored info records the path that was actually loaded and that scale
            // mode.
            clearBackgroundBitmap()
            background = null
            backgroundBitmap = bitmap
            backgroundImageScaleMode = backgroundInfo.imageScaleMode
            canvasBackgroundColor = backgroundInfo.getBackgroundColorInt()
            currentBackgroundInfo = backgroundInfo.copy().apply {
                backgroundImagePath = sourcePath
                this.bgImgName = bgImgName
                imageScaleMode = backgroundImageScaleMode
            }
            invalidate()
        } catch (e: Exception) {
            com.torlenor.wardrobe.utils.Logger.e(
                "StickerContainer",
                "Failed to restore image background from: $sourcePath",
                e
            )
            setCanvasBackgroundColorInt(backgroundInfo.getBackgroundColorInt())
        } catch (e: OutOfMemoryError) {
            com.torlenor.wardrobe.utils.Logger.e(
                "StickerContainer",
                "Not enough memory to restore image background from: $sourcePath",
                e
            )
            setCanvasBackgroundColorInt(backgroundInfo.getBackgroundColorInt())
        }
    }
    
    /**
     * 按绝对路径、file/content URI、drawable 资源名或原图路径加载图片
     */
    private fun loadImageStickerBitmap(imgName: String, maxWidth: Int, maxHeight: Int): Bitmap? {
        // The path is trimmed, and an empty path gives null. Requested bounds are clamped to
        // 1..2048 per side.
        val rawPath = imgName.trim()
        if (rawPath.isEmpty()) return null
        val safeMaxWidth = maxWidth.coerceIn(1, MAX_RESTORED_BITMAP_SIDE_PX)
        val safeMaxHeight = maxHeight.coerceIn(1, MAX_RESTORED_BITMAP_SIDE_PX)

        return when {
            File(rawPath).isAbsolute && File(rawPath).exists() -> {
                ImageUtils.decodeSampledBitmapFromFile(
                    filePath = File(rawPath).absolutePath,
                    maxWidth = safeMaxWidth,
                    maxHeight = safeMaxHeight,
                )
            }
            rawPath.lowercase().startsWith("file://") || rawPath.lowercase().startsWith("content://") -> {
                ImageUtils.compressImage(
                    context = context,
                    uri = Uri.parse(rawPath),
                    maxWidth = safeMaxWidth,
                    maxHeight = safeMaxHeight,
                    targetSizeBytes = 0,
                )
            }
            else -> {
                val safeFileName = ImagePathCompat.sanitize(rawPath) ?: rawPath
                val resourceName = safeFileName.substringBeforeLast(".")
                val resourceId = context.resources.getIdentifier(
                    resourceName,
                    "drawable",
                    context.packageName,
                )
                if (resourceId != 0) {
                    // A drawable resource is decoded at its own size, without the max bounds that
                    // the file and URI branches pass.
                    BitmapFactory.decodeResource(context.resources, resourceId)
                } else {
                    val originalPath = ImagePathManager.getOriginalImagePath(context, safeFileName)
                    if (!originalPath.isNullOrBlank()) {
                        ImageUtils.decodeSampledBitmapFromFile(
                            filePath = originalPath,
                            maxWidth = safeMaxWidth,
                            maxHeight = safeMaxHeight,
                        )
                    } else if (File(rawPath).exists()) {
                        ImageUtils.decodeSampledBitmapFromFile(
                            filePath = File(rawPath).absolutePath,
                            maxWidth = safeMaxWidth,
                            maxHeight = safeMaxHeight,
                        )
                    } else {
                        null
                    }
                }
            }
        }
    }


    /**
     * With valid ratios the decode size is the target content size. Ratios of 0.25 × 0.1 on a
     * 1080×1440 canvas give 270×144. Without them it is a square of the restored max size, or of
     * the larger canvas side when no max size resolves.
     */
    private fun resolveStickerDecodeSize(
        stickerModel: StickerItemModel,
        containerWidth: Float,
        containerHeight: Float,
        options: StickerRestoreOptions,
    ): Size {
        val targetContentSize = resolveStickerTargetContentSize(
            stickerModel = stickerModel,
            containerWidth = containerWidth,
            containerHeight = containerHeight,
        )
        if (targetContentSize != null) {
            return Size(
                targetContentSize.width.toInt().coerceAtLeast(1),
                targetContentSize.height.toInt().coerceAtLeast(1),
            )
        }

        val fallbackMaxSide = resolveRestoredImageMaxSize(stickerModel, options)
            ?: containerWidth.toInt().coerceAtLeast(containerHeight.toInt()).coerceAtLeast(1)
        return Size(fallbackMaxSide, fallbackMaxSide)
    }

    /**
     * 创建渐变Drawable
     * @param startColor 起始颜色
     * @param endColor 结束颜色
     * @param direction 渐变方向 (0:水平, 1:垂直, 2:对角线)
     * @return GradientDrawable
     */
    private fun createGradientDrawable(startColor: Int, endColor: Int, direction: Int): GradientDrawable {
        // A direction outside 0..2 falls back to top-to-bottom.
        val orientation = when (direction) {
            0 -> GradientDrawable.Orientation.LEFT_RIGHT    // 从左到右
            1 -> GradientDrawable.Orientation.TOP_BOTTOM    // 从上到下
            2 -> GradientDrawable.Orientation.TL_BR         // 从左上到右下
            else -> GradientDrawable.Orientation.TOP_BOTTOM
        }
        
        return GradientDrawable(orientation, intArrayOf(startColor, endColor))
    }
    
    /**
     * 检查容器是否有任何内容（贴纸或图片背景）
     */
    fun hasContent(): Boolean {
        // Only an image background counts as content. Solid and gradient backgrounds do not.
        return stickerViews.isNotEmpty() ||
                textStickerViews.isNotEmpty() ||
                currentBackgroundInfo.backgroundType == BackgroundType.IMAGE
    }

    /**
     * 将颜色int转换为十六进制字符串
     * @param colorInt 颜色值（alpha通道会被忽略）
     * @return 十六进制颜色字符串（#RRGGBB）
     */
    private fun colorIntToHex(colorInt: Int): String {
        // Masks off the alpha byte and pads to six hex digits, so 0xFF336699 becomes #336699 and a
        // fully transparent black becomes #000000.
        return String.format("#%06X", (0xFFFFFF and colorInt))
    }

    private fun createRestoredLayoutParams(
        stickerView: View,
        options: StickerRestoreOptions,
    ): FrameLayout.LayoutParams {
        // Render-only views keep any positive size they already have, or wrap their content, and
        // get no margins. Editor views get fixed sizes and the 20 dp margins.
        return if (options.renderOnly) {
                val width = stickerView.layoutParams?.width?.takeIf { it > 0 } ?: LayoutParams.WRAP_CONTENT
                val height = stickerView.layoutParams?.height?.takeIf { it > 0 } ?: LayoutParams.WRAP_CONTENT
            LayoutParams(width, height)
        } else {
            createFixedEditorLayoutParams(stickerView, dpToPx(TEXT_STICKER_BUTTON_MARGIN_DP))
        }
    }

    private fun createFixedEditorLayoutParams(
        stickerView: View,
        margin: Int,
    ): LayoutParams {
        // Each dimension prefers a positive layout-param value, then a positive measured size, and
        // falls back to WRAP_CONTENT.
        val fixedWidth = stickerView.layoutParams?.width?.takeIf { it > 0 }
            ?: stickerView.measuredWidth.takeIf { it > 0 }
            ?: LayoutParams.WRAP_CONTENT
        val fixedHeight = stickerView.layoutParams?.height?.takeIf { it > 0 }
            ?: stickerView.measuredHeight.takeIf { it > 0 }
            ?: LayoutParams.WRAP_CONTENT
        return LayoutParams(fixedWidth, fixedHeight).apply {
            setMargins(margin, margin, margin, margin)
        }
    }

    /**
     * Forces the container through an exact measure and layout at its current size. A child that
     * was just added then has real bounds, which the synchronous transform needs. It does nothing
     * when transforms are posted or when the container has no size.
     */
    private fun prepareImmediateLayoutIfNeeded(options: StickerRestoreOptions) {
        if (!options.applyTransformImmediately) return
        if (width <= 0 || height <= 0) return
        measure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY),
        )
        layout(left, top, left + width, top + height)
    }

    private fun applyStickerTransformNow(
        view: View,
        stickerModel: StickerItemModel,
        containerWidth: Float,
        containerHeight: Float,
    ) {
        try {
            // The content-ratio path applies only to image, item and mark models with valid
            // ratios, on a StickerItemView. The size is already baked into the bitmap, so scale
            // stays 1 and canvas constraint is off. For centerX = 0.5 on 1000 px, a content left
            // of 20 and a width of 300, x = 500 − 20 − 150 = 330.
            val hasContentSizeRatio = view is StickerItemView &&
                supportsContentSizeRatioRestore(stickerModel) &&
                resolveStickerTargetContentSize(
                    stickerModel = stickerModel,
                    containerWidth = containerWidth,
                    containerHeight = containerHeight,
                ) != null
            val targetContentSize = if (hasContentSizeRatio) {
                resolveStickerTargetContentSize(
                    stickerModel = stickerModel,
                    containerWidth = containerWidth,
                    containerHeight = containerHeight,
                )
            } else {
                null
            }
            val targetX = if (view is StickerItemView && targetContentSize != null) {
                stickerModel.centerX * containerWidth - view.getContentLeftInView() - targetContentSize.width / 2f
            } else {
                // Without ratios, the view box is centered on the saved point and the saved pinch
                // scale is applied. A non-positive scale counts as 1. Canvas constraint is on.
                val viewWidth = resolveViewDimension(view, useWidth = true)
                stickerModel.centerX * containerWidth - viewWidth / 2f
            }
            val targetY = if (view is StickerItemView && targetContentSize != null) {
                stickerModel.centerY * containerHeight - view.getContentTopInView() - targetContentSize.height / 2f
            } else {
                val viewHeight = resolveViewDimension(view, useWidth = false)
                stickerModel.centerY * containerHeight - viewHeight / 2f
            }
            val scale = if (hasContentSizeRatio) 1f else stickerModel.pinchScale.takeIf { it > 0 } ?: 1f
            val rotationDegrees = stickerModel.rotationDegrees

            view.x = targetX
            view.y = targetY
            if (view is StickerItemView) {
                view.applyTransformState(
                    scale = scale,
                    rotationDegrees = rotationDegrees,
                    constrainToCanvas = !hasContentSizeRatio,
                )
            } else {
                view.rotation = rotationDegrees
                view.scaleX = scale
                view.scaleY = scale
            }
        } catch (e: Exception) {
            com.torlenor.wardrobe.utils.Logger.e(
                "StickerContainer",
                "Failed to apply sticker transform",
                e
            )
        }
    }

    /**
     * Text is the only type that is left out.
     */
    private fun supportsContentSizeRatioRestore(stickerModel: StickerItemModel): Boolean {
        return stickerModel.type == StickerType.IMAGE ||
            stickerModel.type == StickerType.ITEM ||
            stickerModel.type == StickerType.MARK
    }

    private fun applyRestoredStickerBitmap(
        stickerView: StickerItemView,
        bitmap: Bitmap,
        stickerModel: StickerItemModel,
        containerWidth: Float,
        containerHeight: Float,
        options: StickerRestoreOptions,
    ) {
        // With valid ratios, the bitmap is fitted straight to the saved display size. Otherwise
        // the max-size rules in resolveRestoredImageMaxSize decide its size.
        val targetContentSize = if (supportsContentSizeRatioRestore(stickerModel)) {
            resolveStickerTargetContentSize(stickerModel, containerWidth, containerHeight)
        } else {
            null
        }
        if (targetContentSize != null) {
            stickerView.setStickerBitmapForTargetContentSize(
                bitmap = bitmap,
                targetContentWidth = targetContentSize.width,
                targetContentHeight = targetContentSize.height,
            )
            return
        }

        applyStickerBitmap(
            stickerView,
            bitmap,
            resolveRestoredImageMaxSize(stickerModel, options),
        )
    }

    private fun resolveStickerTargetContentSize(
        stickerModel: StickerItemModel,
        containerWidth: Float,
        containerHeight: Float,
    ): SizeF? {
        // Returns null when either ratio is missing or is not positive and finite, when the
        // container has no size, or when a product overflows. Ratios of 0.2 × 0.1 on 1000×800 give
        // 200×80.
        val widthRatio = stickerModel.widthRatio
            ?.takeIf { !it.isInfinite() && !it.isNaN() && it > 0f }
            ?: return null
        val heightRatio = stickerModel.heightRatio
            ?.takeIf { !it.isInfinite() && !it.isNaN() && it > 0f }
            ?: return null
        if (containerWidth <= 0f || containerHeight <= 0f) return null
        val targetWidth = widthRatio * containerWidth
        val targetHeight = heightRatio * containerHeight
        if (targetWidth.isInfinite() || targetWidth.isNaN() || targetHeight.isInfinite() || targetHeight.isNaN()) return null
        if (targetWidth <= 0f || targetHeight <= 0f) return null
        return SizeF(targetWidth, targetHeight)
    }

    private fun resolveViewDimension(
        view: View,
        useWidth: Boolean,
    ): Float {
        // Takes the first positive value among the laid-out, measured and layout-param sizes, and
        // returns 0 when none is positive. WRAP_CONTENT and MATCH_PARENT are negative, so they are
        // skipped.
        return sequenceOf(
            if (useWidth) view.width else view.height,
            if (useWidth) view.measuredWidth else view.measuredHeight,
            if (useWidth) view.layoutParams?.width else view.layoutParams?.height,
        ).firstOrNull { it != null && it > 0 }?.toFloat() ?: 0f
    }
    
    private fun applyStickerBitmap(
        stickerView: StickerItemView,
        bitmap: Bitmap,
        maxImageSize: Int? = null,
    ) {
        // When neither the caller nor the canvas-based rule gives a max size, the view's own
        // default sizing is used.
        val effectiveMaxImageSize = maxImageSize ?: PinStickerGeometry.resolveCanvasBasedMaxImageSize(
            canvasWidth = width,
            canvasHeight = height,
        )
        if (effectiveMaxImageSize != null) {
            stickerView.setStickerBitmap(bitmap, effectiveMaxImageSize)
        } else {
            stickerView.setStickerBitmap(bitmap)
        }
    }
    
    /**
     * 清空所有贴纸
     */
    fun clearAllStickers() {
        // Clears the session first, so the removed views are not reordered later. Text stickers
        // are released. No listener callback fires, even if a sticker was selected.
        layerOrderSession.clear()
        textStickerViews.forEach { textStickerView ->
            removeView(textStickerView)
            textStickerView.release()
        }
        textStickerViews.clear()
        
        stickerViews.forEach { sticker ->
            removeView(sticker)
        }
        stickerViews.clear()
        
        selectedStickerView = null
        selectedTextStickerView = null
    }
    
    /**
     * 渲染成Bitmap（用于导出）
     */
    fun renderToBitmap(): Bitmap {
        // The container must have a positive size, because Bitmap.createBitmap rejects zero
        // dimensions. Selection is turned off while drawing so selected-state visuals stay out of
        // the export. The finally block turns it back on even if drawing throws.
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        
        // 绘制背景颜色
        canvas.drawColor(canvasBackgroundColor)
        
        val selectedImageSticker = selectedStickerView
        val selectedTextSticker = selectedTextStickerView
        selectedImageSticker?.setSelected(false)
        selectedTextSticker?.setSelected(false)
        try {
            draw(canvas)
        } finally {
            selectedImageSticker?.setSelected(true)
            selectedTextSticker?.setSelected(true)
        }
        
        return bitmap
    }

    /**
     * The container never takes events from children, so a sticker under the finger handles its
     * own gesture.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // 不拦截事件，让事件穿透到子View
        return false
    }
    
    /**
     * A DOWN event reaches this method only when no child consumed it, so a tap on empty canvas
     * deselects and notifies. Returning true keeps the rest of the gesture here.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // 处理容器自身的触摸事件
        if (event.action == MotionEvent.ACTION_DOWN) {
            // 点击空白区域取消选择
            deselectSticker()
            listener?.onCanvasTouched()
            return true
        }
        return super.onTouchEvent(event)
    }
    
    /**
     * 创建TextStickerListener实现
     */
    private fun createTextStickerListener(): TextStickerView.TextStickerListener {
        // The removed and selected events arrive typed as StickerItemView and are cast back to
        // TextStickerView. Any other view type is ignored. Finished edits need nothing here.
        // Starting an edit selects the sticker before the outer editor is asked to open.
        return object : TextStickerView.TextStickerListener {
            override fun onStickerRemoved(stickerView: StickerItemView) {
                (stickerView as? TextStickerView)?.let { removeTextSticker(it) }
            }

            override fun onStickerSelected(stickerView: StickerItemView) {
                (stickerView as? TextStickerView)?.let { selectTextSticker(it) }
            }

            override fun onStickerMoved(stickerView: StickerItemView) {
                refreshResizeSessionLayoutForSticker(stickerView)
            }

            override fun onTextStickerEditStarted(stickerView: TextStickerView, model: StickerItemModel) {
                selectTextSticker(stickerView)
                listener?.onTextStickerEditRequested(stickerView, model)
            }

            override fun onTextStickerEdited(
                stickerView: TextStickerView,
                oldModel: StickerItemModel,
                newModel: StickerItemModel
            ) {
                // 无需处理
            }
        }
    }
    
    /**
     * StickerItemListener 实现 - 处理图片贴纸事件
     */
    override fun onStickerRemoved(stickerView: StickerItemView) {
        // Image stickers report through this container directly, because each one gets
        // setListener(this) in the editor path.
        removeSticker(stickerView)
    }
    
    override fun onStickerSelected(stickerView: StickerItemView) {
        selectSticker(stickerView)
    }
    
    override fun onStickerMoved(stickerView: StickerItemView) {
        refreshResizeSessionLayoutForSticker(stickerView)
    }
    
    /**
     * Rounds to the nearest pixel. 20 dp at density 2.625 is 52.5, plus 0.5 gives 53.
     */
    private fun dpToPx(dp: Int): Int {
        val density = context.resources.displayMetrics.density
        return (dp * density + 0.5f).toInt()
    }

    /**
     * Recycles the owned bitmap, so any outside reference to it becomes unusable. It also resets
     * the scale mode to fit-center (0).
     */
    private fun clearBackgroundBitmap() {
        val bitmap = backgroundBitmap
        if (bitmap != null && !bitmap.isRecycled) {
            bitmap.recycle()
        }
        backgroundBitmap = null
        backgroundImageScaleMode = 0
    }

    /**
     * Scales by the smaller ratio so the whole image fits. A 400×200 image in 1000×1000 gets scale
     * 2.5 and is drawn 1000×500 with top = 250.
     */
    private fun drawFitCenterBitmap(canvas: Canvas, bitmap: Bitmap, destination: RectF) {
        if (bitmap.width <= 0 || bitmap.height <= 0 || destination.width() <= 0f || destination.height() <= 0f) return

        val scale = minOf(destination.width() / bitmap.width, destination.height() / bitmap.height)
        val drawWidth = bitmap.width * scale
        val drawHeight = bitmap.height * scale
        val left = destination.left + (destination.width() - drawWidth) / 2f
        val top = destination.top + (destination.height() - drawHeight) / 2f
        canvas.drawBitmap(bitmap, null, RectF(left, top, left + drawWidth, top + drawHeight), bitmapPaint)
    }

    /**
     * Scales by the larger ratio so the image covers the whole view, and crops the overflow
     * evenly. A 400×200 image in 1000×1000 gets scale 5, is drawn 2000×1000, and is shifted by dx
     * = −500.
     */
    private fun drawCenterCropBitmap(canvas: Canvas, bitmap: Bitmap, destination: RectF) {
        if (bitmap.width <= 0 || bitmap.height <= 0 || destination.width() <= 0f || destination.height() <= 0f) return

        val matrix = Matrix()
        val scale = maxOf(destination.width() / bitmap.width, destination.height() / bitmap.height)
        val dx = destination.left + (destination.width() - bitmap.width * scale) / 2f
        val dy = destination.top + (destination.height() - bitmap.height * scale) / 2f
        matrix.setScale(scale, scale)
        matrix.postTranslate(dx, dy)
        canvas.drawBitmap(bitmap, matrix, bitmapPaint)
    }

    /**
     * renderOnly creates non-interactive views. applyTransformImmediately places views
     * synchronously instead of posting. requireFragmentManager decides whether a missing manager
     * is an error. The batch sizes map is filled inside restoreStickerModels, not by callers.
     */
    private data class StickerRestoreOptions(
        val renderOnly: Boolean = false,
        val applyTransformImmediately: Boolean = false,
        val requireFragmentManager: Boolean = true,
        val legacySizingMode: PinStickerLegacySizing.Mode = PinStickerLegacySizing.Mode.IOS_COMPAT,
        val legacyBatchImageMaxSizes: Map<ImageSizingGroup, Int> = emptyMap(),
    )

    private enum class ImageSizingGroup {
        ITEM,
        IMAGE,
    }

    /**
     * One sticker's geometry at capture time. It holds absolute pixels, for restoring the exact
     * size and center, and ratios, for scaling to any other size. sourceCanvasWidth and
     * sourceCanvasHeight tell relayout which of the two to use.
     */
    private data class RuntimeStickerLayout(
        val stickerView: StickerItemView,
        val sourceCanvasWidth: Int,
        val sourceCanvasHeight: Int,
        val originalContentCenterX: Float,
        val originalContentCenterY: Float,
        val originalContentWidth: Float,
        val originalContentHeight: Float,
        val centerXRatio: Float,
        val centerYRatio: Float,
        val widthRatio: Float,
        val heightRatio: Float,
        val rotationDegrees: Float,
    )

    /**
     * The two callbacks with bodies are optional. Layer-order changes fire after removals and
     * successful layer commands. Text edit requests fire when a text sticker starts editing.
     */
    interface StickerContainerListener {
        fun onStickerSelected(stickerView: StickerItemView)
        fun onStickerDeselected()
        fun onCanvasTouched()

        /**
         * 贴纸层级发生变化时回调。
         */
        fun onStickerLayerOrderChanged() = Unit

        // 请求外部编辑器编辑文本贴纸
        fun onTextStickerEditRequested(stickerView: TextStickerView, model: StickerItemModel) {}
    }
}
