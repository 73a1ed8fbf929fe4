/*
 * A card view that shows one image from a local file, a URL or a stored image name, with an
 * optional edit button and a sticker-mark overlay sized to the image. bindData takes
 * ImageDisplayData and hands it to loadImage, which picks the file over the URL, falls back to a
 * gray empty background, then calls renderMarkPreview. renderMarkPreview shrinks the image view
 * and the overlay to the image's aspect ratio inside flImageContainer. If the container has no
 * settled layout, the work moves into a one-shot listener kept in pendingLayoutListener, which
 * each later bind removes first. Color-picking mode sends touches to the listener and blocks
 * clicks.
 */
package com.torlenor.wardrobe.ui.common.widgets

import android.content.Context
import android.graphics.BitmapFactory
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.core.view.ViewCompat
import com.bumptech.glide.Glide
import com.torlenor.wardrobe.data.model.StickerItemModel
import com.torlenor.wardrobe.databinding.LayoutImageDisplayCardBinding
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.ImagePathManager
import com.torlenor.wardrobe.utils.Logger
import java.io.File
import kotlin.math.min

/**
 * 图片展示卡片组件
 * 支持本地文件、网络URL、名称图片显示
 */
class ImageDisplayCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseCardView<LayoutImageDisplayCardBinding>(context, attrs, defStyleAttr) {

    /**
     * 图片展示数据
     */
    data class ImageDisplayData(
        val imagePath: String? = null,        // 本地文件路径
        val imageUrl: String? = null,         // 网络URL
        val showEditButton: Boolean = true,   // 是否显示编辑按钮
        val markItems: List<StickerItemModel> = emptyList(),
        val markItemImageMap: Map<Long, String> = emptyMap()
    )

    /**
     * 图片操作监听器
     */
    interface OnImageActionListener {
        fun onEditImageClick()
        fun onImageClick()
        /**
         * Returning true consumes the touch, so the view's click listener then never fires for
         * that gesture.
         */
        fun onImageColorPick(imageView: ImageView, event: MotionEvent): Boolean = false
    }

    /**
     * When null, clicks do nothing, and in picking mode touches are still consumed through the ?:
     * true fallbacks below.
     */
    private var listener: OnImageActionListener? = null
    private var imageColorPickingEnabled = false
    /**
     * The layout listener still waiting to size the mark preview; kept so a newer bind can
     * unregister it before it applies stale data.
     */
    private var pendingLayoutListener: View.OnLayoutChangeListener? = null

    override fun getViewBinding(inflater: LayoutInflater): LayoutImageDisplayCardBinding {
        return LayoutImageDisplayCardBinding.inflate(inflater)
    }

    override fun setupUI() {
        // 设置编辑按钮颜色
        binding.ivEditImage.setColorFilter(ColorManager.getAccentTextColor(context))
        // The overlay here only previews marks; it is not used to edit them.
        binding.markPreviewOverlay.setEditable(false)

        // 设置点击监听
        binding.ivEditImage.setOnClickListener {
            // Clicks are ignored while picking colors, on top of setImageColorPickingEnabled
            // turning clickability off.
            if (!imageColorPickingEnabled) {
                listener?.onEditImageClick()
            }
        }
        binding.ivItemImage.setOnClickListener {
            if (!imageColorPickingEnabled) {
                listener?.onImageClick()
            }
        }
        binding.markPreviewOverlay.setOnClickListener {
            if (!imageColorPickingEnabled) {
                listener?.onImageClick()
            }
        }
        // In picking mode the touch goes to the listener, or is consumed if none is set; otherwise
        // false lets normal click handling run.
        binding.ivItemImage.setOnTouchListener { _, event ->
            if (imageColorPickingEnabled) {
                listener?.onImageColorPick(binding.ivItemImage, event) ?: true
            } else {
                false
            }
        }
        // Overlay touches are reported against ivItemImage; this lines up because a visible
        // overlay is given the same size and centered gravity as the image.
        binding.markPreviewOverlay.setOnTouchListener { _, event ->
            if (imageColorPickingEnabled) {
                listener?.onImageColorPick(binding.ivItemImage, event) ?: true
            } else {
                false
            }
        }
    }

    /**
     * Any other data type is silently ignored and leaves the card unchanged.
     */
    override fun bindData(data: Any?) {
        if (data is ImageDisplayData) {
            loadImage(data)
        }
    }

    /**
     * 加载图片
     */
    private fun loadImage(data: ImageDisplayData) {
        // True once a load was handed to Glide, not when the load finished or succeeded.
        var imagePath = false

        // A non-empty imagePath wins even if its file is missing: the URL branch is then skipped
        // and the gray default is shown.
        when {
            // 方式1：从本地文件加载
            !data.imagePath.isNullOrEmpty() -> {
                val file = File(data.imagePath)
                if (file.exists()) {
                    Glide.with(context)
                        .load(file)
                        .into(binding.ivItemImage)
                    imagePath = true
                } else {
                    Logger.w("ImageDisplayCardView", "文件不存在，显示默认图片")
                }
            }

            // 方式2：从网络URL加载
            !data.imageUrl.isNullOrEmpty() -> {
                Glide.with(context)
                    .load(data.imageUrl)
                    .into(binding.ivItemImage)
                imagePath = true
            }
        }

        // 如果没有加载成功，显示空白背景
        if (!imagePath) {
            showDefaultImage()
        }

        // 设置编辑按钮显示状态
        binding.ivEditImage.visibility = if (data.showEditButton) View.VISIBLE else View.GONE
        // Runs after the image request so the image and overlay sizes are recomputed for this
        // data.
        renderMarkPreview(data)
    }

    /**
     * 显示默认图片（空白背景）
     */
    private fun showDefaultImage() {
        // Clearing the drawable stops the previous image from staying visible on a reused card.
        binding.ivItemImage.setImageDrawable(null)
        binding.ivItemImage.setBackgroundColor(ColorManager.getGrayE8Color(context))
    }

    /**
     * 设置图片操作监听器
     */
    fun setOnImageActionListener(listener: OnImageActionListener?) {
        this.listener = listener
    }

    /**
     * Flips picking mode; the click guards in setupUI read the same flag.
     */
    fun setImageColorPickingEnabled(enabled: Boolean) {
        imageColorPickingEnabled = enabled
        binding.ivItemImage.isLongClickable = !enabled
        binding.ivEditImage.isClickable = !enabled
        binding.markPreviewOverlay.isClickable = !enabled
    }

    /**
     * 便捷方法：设置本地文件路径
     */
    fun setImagePath(imagePath: String?, showEditButton: Boolean = true) {
        // markItems stays empty here, so renderMarkPreview always hides the overlay for this call.
        val data = ImageDisplayData(imagePath = imagePath, showEditButton = showEditButton)
        bindData(data)
    }

    /**
     * 便捷方法：设置网络图片URL
     */
    fun setImageUrl(imageUrl: String?, showEditButton: Boolean = true) {
        val data = ImageDisplayData(imageUrl = imageUrl, showEditButton = showEditButton)
        bindData(data)
    }

    /**
     * 便捷方法：设置图片名称
     */
    fun setImageName(imgName: String?, showEditButton: Boolean = true) {
        // Names that start with "/" or contain "cache" or "tmp" are loaded as full paths; any
        // other name, such as "shirt.jpg", is resolved through
        // ImagePathManager.getOriginalImagePath. This path never shows marks.
        if (imgName.isNullOrEmpty()) {
            // 空名称，显示默认图片
            showDefaultImage()
            binding.ivEditImage.visibility = if (showEditButton) View.VISIBLE else View.GONE
        } else {
            // 判断是完整路径还是文件名
            if (imgName.startsWith("/") || imgName.contains("cache") || imgName.contains("tmp")) {
                // 完整路径，直接使用
                val imageFile = File(imgName)
                if (imageFile.exists()) {
                    // Keying the cache on lastModified makes a file rewritten at the same path
                    // load fresh rather than come from Glide's cache.
                    Glide.with(context)
                        .load(imageFile)
                        .signature(com.bumptech.glide.signature.ObjectKey(imageFile.lastModified()))
                        .into(binding.ivItemImage)
                } else {
                    Logger.w("ImageDisplayCardView", "完整路径文件不存在: ${imageFile.absolutePath}")
                    showDefaultImage()
                }
            } else {
                // 只是文件名，使用ImagePathManager获取保存路径
                val imagePath = ImagePathManager.getOriginalImagePath(context, imgName)
                // A null path from ImagePathManager means the name could not be resolved, so the
                // gray default is used.
                if (imagePath != null) {
                    val imageFile = File(imagePath)
                    if (imageFile.exists()) {
                        Glide.with(context)
                            .load(imageFile)
                            .signature(com.bumptech.glide.signature.ObjectKey(imageFile.lastModified()))
                            .into(binding.ivItemImage)
                    } else {
                        Logger.w("ImageDisplayCardView", "图片文件不存在: $imagePath")
                        showDefaultImage()
                    }
                } else {
                    Logger.w("ImageDisplayCardView", "无法获取图片路径: $imgName")
                    showDefaultImage()
                }
            }
            binding.ivEditImage.visibility = if (showEditButton) View.VISIBLE else View.GONE
        }
        // Drops any deferred preview from an earlier bind so it cannot later resize the views or
        // show old marks over this image.
        pendingLayoutListener?.let { binding.flImageContainer.removeOnLayoutChangeListener(it) }
        pendingLayoutListener = null
        resetPreviewLayout()
        binding.markPreviewOverlay.visibility = View.GONE
    }

    /**
     * 便捷方法：设置ImageDisplayData
     */
    fun setImageData(data: ImageDisplayData) {
        bindData(data)
    }

    /**
     * Sizes ivItemImage and the overlay to the image's fitted size, then restores the marks. It
     * runs at once if the container is laid out, or after the next layout otherwise.
     */
    private fun renderMarkPreview(data: ImageDisplayData) {
        pendingLayoutListener?.let { binding.flImageContainer.removeOnLayoutChangeListener(it) }
        pendingLayoutListener = null
        // Marks need a local file to read dimensions from, so URL-only data or an empty mark list
        // fall back to a full-size image and a hidden overlay.
        if (data.markItems.isEmpty() || data.imagePath.isNullOrBlank()) {
            resetPreviewLayout()
            binding.markPreviewOverlay.visibility = View.GONE
            return
        }
        val imageFile = File(data.imagePath)
        if (!imageFile.exists()) {
            resetPreviewLayout()
            binding.markPreviewOverlay.visibility = View.GONE
            return
        }
        // 容器尚未完成布局时，等布局后再按图片比例计算预览尺寸
        if (!ViewCompat.isLaidOut(binding.flImageContainer) || binding.flImageContainer.isLayoutRequested) {
            // One-shot listener that does the same sizing as the immediate path below, using the
            // container size once layout has run. If the size can't be read or the container is
            // still zero-sized, it changes nothing.
            val layoutListener = object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    // Removed first so later layouts, including the one its own param changes
                    // cause, do not run it again.
                    v?.removeOnLayoutChangeListener(this)
                    val imageSize = readImageSize(imageFile.absolutePath)
                    if (imageSize != null) {
                        val containerW = binding.flImageContainer.width
                        val containerH = binding.flImageContainer.height
                        if (containerW > 0 && containerH > 0) {
                            // Fit-inside scale. With a 1000x600 container and a 4000x3000 image:
                            // min(0.25, 0.2) = 0.2, giving 800x600 centered. coerceAtLeast(1)
                            // keeps extreme ratios from rounding to zero.
                            val scale = min(containerW.toFloat() / imageSize.first.toFloat(), containerH.toFloat() / imageSize.second.toFloat())
                            val displayW = (imageSize.first.toFloat() * scale).toInt().coerceAtLeast(1)
                            val displayH = (imageSize.second.toFloat() * scale).toInt().coerceAtLeast(1)
                            // The casts assume both views sit in a FrameLayout; other params would
                            // throw ClassCastException.
                            val imgParams = binding.ivItemImage.layoutParams as android.widget.FrameLayout.LayoutParams
                            imgParams.width = displayW
                            imgParams.height = displayH
                            imgParams.gravity = android.view.Gravity.CENTER
                            binding.ivItemImage.layoutParams = imgParams
                            val overlayParams = binding.markPreviewOverlay.layoutParams as android.widget.FrameLayout.LayoutParams
                            overlayParams.width = displayW
                            overlayParams.height = displayH
                            overlayParams.gravity = android.view.Gravity.CENTER
                            binding.markPreviewOverlay.layoutParams = overlayParams
                            binding.markPreviewOverlay.visibility = View.VISIBLE
                            // Mark images are looked up by item id in markItemImageMap; an unknown
                            // id yields null.
                            binding.markPreviewOverlay.setItemImageSourceProvider { itemId -> data.markItemImageMap[itemId] }
                            // Posted so the marks are placed after the overlay has been laid out
                            // at its new size.
                            binding.markPreviewOverlay.post {
                                binding.markPreviewOverlay.restoreMarks(data.markItems)
                            }
                        }
                    }
                }
            }
            // Stored so the next renderMarkPreview or setImageName call can unregister it.
            pendingLayoutListener = layoutListener
            binding.flImageContainer.addOnLayoutChangeListener(layoutListener)
            // A rebound card (a list's recycled view) gets no new layout of its own, so one is asked for.
            binding.flImageContainer.requestLayout()
            // The rest happens inside the listener once layout runs.
            return
        }
        // The container already has a valid layout, so sizing can happen now.
        val imageSize = readImageSize(imageFile.absolutePath)
        // An unreadable image leaves the current layout and overlay as they are.
        if (imageSize == null) {
            return
        }
        val containerW = binding.flImageContainer.width
        val containerH = binding.flImageContainer.height
        if (containerW <= 0 || containerH <= 0) {
            return
        }
        // Same fit-inside calculation as the deferred branch.
        val scale = min(containerW.toFloat() / imageSize.first.toFloat(), containerH.toFloat() / imageSize.second.toFloat())
        val displayW = (imageSize.first.toFloat() * scale).toInt().coerceAtLeast(1)
        val displayH = (imageSize.second.toFloat() * scale).toInt().coerceAtLeast(1)
        val imgParams = binding.ivItemImage.layoutParams as android.widget.FrameLayout.LayoutParams
        imgParams.width = displayW
        imgParams.height = displayH
        imgParams.gravity = android.view.Gravity.CENTER
        binding.ivItemImage.layoutParams = imgParams
        val overlayParams = binding.markPreviewOverlay.layoutParams as android.widget.FrameLayout.LayoutParams
        overlayParams.width = displayW
        overlayParams.height = displayH
        overlayParams.gravity = android.view.Gravity.CENTER
        binding.markPreviewOverlay.layoutParams = overlayParams
        binding.markPreviewOverlay.visibility = View.VISIBLE
        binding.markPreviewOverlay.setItemImageSourceProvider { itemId -> data.markItemImageMap[itemId] }
        binding.markPreviewOverlay.post {
            binding.markPreviewOverlay.restoreMarks(data.markItems)
        }
    }

    /**
     * Restores the image to fill its container, collapses the overlay to 0x0 and removes its child
     * views, so marks from a previous bind do not remain.
     */
    private fun resetPreviewLayout() {
        val imgParams = binding.ivItemImage.layoutParams as android.widget.FrameLayout.LayoutParams
        imgParams.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT
        imgParams.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT
        imgParams.gravity = android.view.Gravity.CENTER
        binding.ivItemImage.layoutParams = imgParams
        val overlayParams = binding.markPreviewOverlay.layoutParams as android.widget.FrameLayout.LayoutParams
        overlayParams.width = 0
        overlayParams.height = 0
        overlayParams.gravity = android.view.Gravity.CENTER
        binding.markPreviewOverlay.layoutParams = overlayParams
        binding.markPreviewOverlay.removeAllViews()
    }

    // 只解码图片边界，读取原始宽高
    private fun readImageSize(imagePath: String): Pair<Int, Int>? {
        // inJustDecodeBounds reads only the header. No bitmap is allocated, and decodeFile returns
        // null while still filling outWidth and outHeight.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(imagePath, options)
        // Missing or undecodable files leave non-positive dimensions, which callers treat as "no
        // preview".
        if (options.outWidth > 0 && options.outHeight > 0) {
            return options.outWidth to options.outHeight
        }
        return null
    }
}
