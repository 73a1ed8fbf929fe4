/*
 * A card view that shows one selected image large and, in batch mode, a horizontal strip of
 * thumbnails with an add tile at the end, all driven by the ImageGalleryData passed to bindData.
 * setImageGalleryData copies the flags, clamps the selection and pushes the list into both
 * ThumbnailAdapter and MainImagePagerAdapter. updateMainImage then shows either a swipeable pager
 * (outside batch mode with two or more images) or the single ivMainImage. The selection lives in
 * currentSelectedIndex and is mirrored in ThumbnailAdapter.selectedIndex; thumbnail taps, pager
 * snapping, updateSelectionIndex and rebinding all clamp it into range. User actions go out
 * through OnImageGalleryActionListener, and colour-picking mode suppresses clicks and routes
 * main-image touches to onImageColorPick.
 */
package com.torlenor.wardrobe.ui.common.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.torlenor.wardrobe.databinding.ItemGalleryAddButtonBinding
import com.torlenor.wardrobe.databinding.ItemGalleryImageThumbnailBinding
import com.torlenor.wardrobe.databinding.LayoutImageGalleryCardBinding
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.ImagePathManager
import java.io.File

/**
 * 图片画廊卡片视图组件
 * 分为上下两部分：
 * 1. 图片展示区域：展示当前选中的图片，包含编辑按钮
 * 2. 下半部分：横向的图片列表预览，带有删除按钮，最后一个按钮是添加图片
 *
 * 使用方法:
 *
 * 在布局XML中:
 *
 * <com.torlenor.wardrobe.ui.common.widgets.ImageGalleryCardView
 *     android:id="@+id/image_gallery_card"
 *     android:layout_width="match_parent"
 *     android:layout_height="wrap_content" />
 *
 *
 * 在Activity或Fragment中:
 *
 * val imageGalleryCard = findViewById<ImageGalleryCardView>(R.id.image_gallery_card)
 *
 * // 设置图片数据
 * val imagePaths = listOf("/path/to/image1.jpg", "/path/to/image2.jpg", "/path/to/image3.jpg")
 * val imageGalleryData = ImageGalleryCardView.ImageGalleryData(
 *     imagePaths = imagePaths,
 *     selectedIndex = 0,
 *     maxImageCount = 9,
 *     showEditButton = true
 * )
 * imageGalleryCard.bindData(imageGalleryData)
 *
 * // 设置选中的图片索引
 * imageGalleryCard.updateSelectionIndex(1)
 *
 * // 设置监听器
 * imageGalleryCard.setOnImageGalleryActionListener(object : ImageGalleryCardView.OnImageGalleryActionListener {
 *     override fun onEditImageClick() {
 *         // 编辑当前选中的图片
 *     }
 *
 *     override fun onThumbnailClick(imagePath: String, position: Int) {
 *         // 点击了缩略图
 *     }
 *
 *     override fun onThumbnailDeleteClick(imagePath: String, position: Int) {
 *         // 删除缩略图，通常删除后需要重新绑定数据
 *         val updatedList = imagePaths.toMutableList().apply { removeAt(position) }
 *         imageGalleryCard.bindData(imageGalleryData.copy(imagePaths = updatedList))
 *     }
 *
 *     override fun onAddImageClick() {
 *         // 添加新图片，通常启动图片选择器
 *     }
 *
 *     override fun onMainImageClick() {
 *         // 点击了主图片
 *     }
 *
 *     override fun onManageImagesClick() {
 *         // 点击了管理图片按钮
 *     }
 * })
 */
class ImageGalleryCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseCardView<LayoutImageGalleryCardBinding>(context, attrs, defStyleAttr) {

    /**
     * 图片画廊数据类
     */
    data class ImageGalleryData(
        val imagePaths: List<String>,                      // 图片路径列表
        val selectedIndex: Int = 0,                        // 当前选中的图片索引
        val maxImageCount: Int = 9,                        // 最大图片数量
        val showEditButton: Boolean = true,                 // 是否显示编辑按钮
        val isBatchMode: Boolean = false,                  // 是否处于批量模式
        val showAddButton: Boolean = true,                 // 是否显示添加按钮
        val showDeleteButtons: Boolean = true,             // 是否显示删除按钮
        val showManageButton: Boolean = false              // 是否显示管理按钮
    )

    /**
     * 图片编辑操作监听器
     */
    interface OnImageGalleryActionListener {
        fun onEditImageClick()                 // 点击了编辑图片按钮
        fun onThumbnailClick(imagePath: String, position: Int)  // 点击了缩略图
        fun onThumbnailDeleteClick(imagePath: String, position: Int)  // 删除缩略图
        fun onAddImageClick()                  // 添加图片
        fun onMainImageClick()                 // 点击了主图片
        fun onManageImagesClick()              // 点击了管理图片按钮
        /**
         * The return value decides whether the touch is consumed while colour picking is on; both
         * touch handlers treat a missing listener as true, so the event is swallowed.
         */
        fun onImageColorPick(imageView: ImageView, event: MotionEvent): Boolean = false
    }

    /**
     * 图片缩略图适配器
     */
    private class ThumbnailAdapter(
        private val recyclerView: RecyclerView,
        private val onThumbnailClick: (String, Int) -> Unit,
        private val onAddImageClick: () -> Unit,
        private val onDeleteImageClick: (String, Int) -> Unit
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * The adapter's own copy of the paths, filled with addAll in updateImages, so later
         * changes to the caller's list do not reach it until the next update.
         */
        private val images = mutableListOf<String>()
        /**
         * Kept clamped into images' indices, or 0 when the list is empty; only updateImages and
         * updateSelectedIndex change it.
         */
        var selectedIndex = 0
            private set
        private var maxImageCount = 9
        private var showAddButton = true
        private var showDeleteButtons = true

        /**
         * Any position at or past images.size is the add tile, so the add tile can only ever be
         * the last item.
         */
        companion object {
            private const val VIEW_TYPE_THUMBNAIL = 0
            private const val VIEW_TYPE_ADD_BUTTON = 1
            private const val PAYLOAD_SELECTION_CHANGE = "payload_selection_change"
        }

        /**
         * Ids come from getItemId, which returns the position itself, so an id follows the slot
         * rather than the image path.
         */
        init {
            // 设置稳定的ID
            setHasStableIds(true)
        }

        /**
         * Replaces the whole list. It records the strip's scroll position first and restores it
         * afterwards, so rebinding does not jump the strip back to the start.
         */
        fun updateImages(
            newImages: List<String>,
            newSelectedIndex: Int,
            newMaxImageCount: Int,
            newShowAddButton: Boolean,
            newShowDeleteButtons: Boolean
        ) {
            val layoutManager = recyclerView.layoutManager as? LinearLayoutManager
            val firstVisiblePosition = layoutManager?.findFirstVisibleItemPosition() ?: 0
            val firstVisibleView = layoutManager?.findViewByPosition(firstVisiblePosition)
            // The left edge in pixels of the first visible child; when no view is found the offset
            // is 0.
            val firstVisibleOffset = firstVisibleView?.left ?: 0

            val oldSize = images.size
            val newSize = newImages.size
            // Read before the flags below change, because itemCount depends on showAddButton and
            // maxImageCount. Example: 3 images, max 9, add shown gives 4; if the new max is 3 the
            // count becomes 3, so same-size data still takes the notifyDataSetChanged path.
            val oldItemCount = itemCount

            // 替换内部列表
            images.clear()
            images.addAll(newImages)
            // Example: 3 images with index 5 gives 2, and index -1 gives 0.
            selectedIndex = if (images.isNotEmpty()) newSelectedIndex.coerceIn(0, images.size - 1) else 0
            maxImageCount = newMaxImageCount
            showAddButton = newShowAddButton
            showDeleteButtons = newShowDeleteButtons

            // 优化：如果列表大小没有变化，使用notifyItemChanged避免闪烁
            if (oldSize == newSize && oldItemCount == itemCount) {
                // 列表大小没有变化，只通知内容变化，避免闪烁
                for (i in 0 until newSize) {
                    // Only image positions are refreshed; the add tile at position newSize keeps
                    // its binding, which reads no list data.
                    notifyItemChanged(i)
                }
            } else {
                // 列表大小发生变化，需要使用notifyDataSetChanged
                notifyDataSetChanged()
            }

            // 恢复列表滚动位置
            recyclerView.post {
                // Posted so the restore runs after the layout pass caused by the notify calls
                // above.
                layoutManager?.scrollToPositionWithOffset(firstVisiblePosition, firstVisibleOffset)
            }
        }

        /**
         * Moves the selection without a full rebind: an empty list just resets to 0, a target
         * equal to the current index (after clamping) does nothing, otherwise only the old and new
         * rows are refreshed.
         */
        fun updateSelectedIndex(newSelectedIndex: Int) {
            if (images.isEmpty()) {
                selectedIndex = 0
                return
            }

            val clampedSelectedIndex = newSelectedIndex.coerceIn(0, images.size - 1)
            if (clampedSelectedIndex == selectedIndex) {
                return
            }

            val oldSelectedIndex = selectedIndex
            selectedIndex = clampedSelectedIndex

            // 只刷新变化的两项
            if (oldSelectedIndex in images.indices) {
                // The payload makes the three-argument onBindViewHolder toggle just the border
                // instead of reloading the image.
                notifyItemChanged(oldSelectedIndex, PAYLOAD_SELECTION_CHANGE)
            }
            if (selectedIndex in images.indices) {
                notifyItemChanged(selectedIndex, PAYLOAD_SELECTION_CHANGE)
            }
        }

        override fun getItemViewType(position: Int): Int {
            // Example: 3 images gives thumbnails at 0–2 and the add tile at 3.
            return if (position < images.size) VIEW_TYPE_THUMBNAIL else VIEW_TYPE_ADD_BUTTON
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                VIEW_TYPE_THUMBNAIL -> {
                    val binding = ItemGalleryImageThumbnailBinding.inflate(
                        LayoutInflater.from(parent.context), parent, false
                    )
                    ThumbnailViewHolder(binding)
                }
                VIEW_TYPE_ADD_BUTTON -> {
                    val binding = ItemGalleryAddButtonBinding.inflate(
                        LayoutInflater.from(parent.context), parent, false
                    )
                    AddButtonViewHolder(binding)
                }
                else -> throw IllegalArgumentException("Unknown view type: $viewType")
            }
        }

        /**
         * Full bind; the add tile is recognised by holder type, not by position.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (holder) {
                is ThumbnailViewHolder -> holder.bind(
                    images[position], position, position == selectedIndex
                )
                is AddButtonViewHolder -> holder.bind()
            }
        }

        /**
         * Only a selection payload takes the light path; an empty or different payload falls to
         * the super call, which runs the full two-argument bind.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
            if (payloads.isNotEmpty() && payloads.contains(PAYLOAD_SELECTION_CHANGE)) {
                // 只更新选中状态
                if (holder is ThumbnailViewHolder) {
                    holder.updateSelectionState(position == selectedIndex)
                }
            } else {
                // 完全重新绑定
                super.onBindViewHolder(holder, position, payloads)
            }
        }

        /**
         * The add tile appears only while there is room. Example: 9 images with max 9 gives 9
         * items and no add tile; 8 images gives 9 items.
         */
        override fun getItemCount() = if (showAddButton && images.size < maxImageCount) {
            images.size + 1 // 图片 + 添加按钮
        } else {
            images.size
        }

        /**
         * 为每个item提供稳定的ID
         */
        override fun getItemId(position: Int): Long {
            // 使用item在列表中的位置作为ID
            return position.toLong()
        }

        /**
         * An inner class so bind can read the adapter's images, showDeleteButtons and callbacks.
         */
        inner class ThumbnailViewHolder(
            private val binding: ItemGalleryImageThumbnailBinding
        ) : RecyclerView.ViewHolder(binding.root) {

            /**
             * Reloads the image, the selection border, delete visibility and both click handlers
             * for the given slot.
             */
            fun bind(imagePath: String, position: Int, isSelected: Boolean) {
                binding.ivImage.clipToOutline = true

                // 使用ImagePathManager处理图片路径
                val originalImagePath = if (!imagePath.contains("/")) {
                    // 如果imagePath不包含路径分隔符，认为它是一个imageId
                    ImagePathManager.getOriginalImagePath(binding.root.context, imagePath) ?: imagePath
                } else {
                    imagePath
                }
                
                // 加载图片 - 使用文件的最后修改时间作为key，确保文件更新时能正确刷新
                val imageFile = java.io.File(originalImagePath)
                // A path without a slash is treated as an id and resolved through
                // ImagePathManager, falling back to the raw string; a file that does not exist
                // clears the image and paints a gray background instead.
                if (imageFile.exists()) {
                    Glide.with(binding.root.context)
                        .load(imageFile)
                        .transform(FitCenter(), RoundedCorners(8))
                        .signature(com.bumptech.glide.signature.ObjectKey(imageFile.lastModified()))
                        .into(binding.ivImage)
                } else {
                    // 不显示任何图片，背景设为灰色
                    binding.ivImage.setImageDrawable(null) // 清除原有图片
                    // The gray comes from ColorManager so it matches showDefaultImage in the main
                    // area.
                    binding.ivImage.setBackgroundColor(ColorManager.getGrayE8Color(binding.root.context))
                }

                // 显示选中边框
                binding.vSelectedBorder.visibility = if (isSelected) View.VISIBLE else View.GONE

                // 只有允许删除且图片多于一张时显示删除按钮
                binding.ivDelete.visibility =
                    if (showDeleteButtons && images.size > 1) View.VISIBLE else View.GONE

                // 设置点击事件
                binding.root.setOnClickListener {
                    // The position is captured at bind time; full rebinds happen whenever
                    // positions can shift, so it stays current. The view-level callback routes it
                    // to selectImage.
                    onThumbnailClick(imagePath, position)
                }

                binding.ivDelete.setOnClickListener {
                    // The strip does not remove the item itself; the listener is expected to
                    // rebind with a shorter list.
                    onDeleteImageClick(imagePath, position)
                }
            }

            /**
             * Used by the payload bind so a selection change does not restart the Glide load.
             */
            fun updateSelectionState(isSelected: Boolean) {
                // 仅更新选中边框状态，避免整个item重新绑定导致的闪烁
                binding.vSelectedBorder.visibility = if (isSelected) View.VISIBLE else View.GONE
            }
        }

        inner class AddButtonViewHolder(
            private val binding: ItemGalleryAddButtonBinding
        ) : RecyclerView.ViewHolder(binding.root) {

            /**
             * The tile has no per-position data; it only tints the icon and forwards clicks to
             * onAddImageClick.
             */
            fun bind() {
                // 设置添加图标颜色为灰色
                binding.ivAddIcon.setColorFilter(ColorManager.getGrayE8Color(binding.root.context))

                // 设置点击事件
                binding.root.setOnClickListener {
                    onAddImageClick()
                }
            }
        }
    }

    /**
     * Created in setupThumbnailRecyclerView; bindData and the selection methods touch it, so
     * setupUI must have run first.
     */
    private lateinit var thumbnailAdapter: ThumbnailAdapter
    /**
     * The view's copy of the current paths, compared by content against incoming data to decide
     * how much to refresh.
     */
    private val imageList = mutableListOf<String>()
    private var maxImageCount = 9
    private var showEditButton = true
    private var showAddButton = true
    private var showDeleteButtons = true
    private var isBatchMode = false
    /**
     * Shared by the thumbnails, the pager and the edit-button rule; 0 when there are no images.
     */
    private var currentSelectedIndex = 0
    /**
     * While true, edit, manage and main-image clicks are ignored and touches on the main image go
     * to onImageColorPick.
     */
    private var imageColorPickingEnabled = false

    private var listener: OnImageGalleryActionListener? = null
    private lateinit var mainImagePagerAdapter: MainImagePagerAdapter
    private lateinit var mainImagePagerLayoutManager: LinearLayoutManager

    /**
     * Creates both adapters and wires every handler before any data arrives.
     */
    override fun setupUI() {
        // 设置主图片横滑列表
        setupMainImagePager()

        // 设置主图片点击事件
        setupMainImage()

        // 设置缩略图RecyclerView
        setupThumbnailRecyclerView()

        // 设置分隔线颜色
        setupDividerColor()
    }

    override fun getViewBinding(inflater: LayoutInflater): LayoutImageGalleryCardBinding {
        // attachToParent is false here, leaving the base class to add the root.
        return LayoutImageGalleryCardBinding.inflate(inflater, this, false)
    }

    /**
     * 绑定数据到视图
     * @param data 图片画廊数据
     */
    override fun bindData(data: Any?) {
        // Any other type, including null, is ignored and leaves the card unchanged.
        if (data is ImageGalleryData) {
            setImageGalleryData(data)
        }
    }

    /**
     * 设置主图片相关事件
     */
    private fun setupMainImage() {
        // 设置编辑按钮颜色
        binding.ivEditImage.setColorFilter(ColorManager.getAccentTextColor(context))

        // 设置编辑按钮点击事件
        binding.ivEditImage.setOnClickListener {
            // Clicks still reach this handler in colour-picking mode, so each one checks the flag
            // itself.
            if (!imageColorPickingEnabled) {
                listener?.onEditImageClick()
            }
        }

        // 设置主图片点击事件
        binding.ivMainImage.setOnClickListener {
            if (!imageColorPickingEnabled) {
                listener?.onMainImageClick()
            }
        }

        // With picking on, the listener decides whether the touch is consumed; otherwise false
        // lets the normal click handling run.
        binding.ivMainImage.setOnTouchListener { _, event ->
            if (imageColorPickingEnabled) {
                listener?.onImageColorPick(binding.ivMainImage, event) ?: true
            } else {
                false
            }
        }

        // 设置管理图片按钮点击事件
        binding.tvManageImages.setOnClickListener {
            if (!imageColorPickingEnabled) {
                listener?.onManageImagesClick()
            }
        }
    }

    private fun setupMainImagePager() {
        // The pager's click and touch callbacks are gated by the adapter's own colour-picking flag
        // inside each page view.
        mainImagePagerAdapter = MainImagePagerAdapter(
            onImageClick = { listener?.onMainImageClick() },
            onImageTouch = { imageView, event ->
                listener?.onImageColorPick(imageView, event) ?: true
            }
        )
        mainImagePagerLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        // Snaps the pager to whole pages so each resting position shows exactly one image.
        val snapHelper = PagerSnapHelper()
        binding.rvMainImagePager.apply {
            layoutManager = mainImagePagerLayoutManager
            adapter = mainImagePagerAdapter
            // No item animator, so notifyItemChanged on the current page does not crossfade it.
            itemAnimator = null
            isNestedScrollingEnabled = false
        }
        snapHelper.attachToRecyclerView(binding.rvMainImagePager)

        binding.rvMainImagePager.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Acts only once the pager has come to rest, and only while the pager is the
                // visible main image.
                if (newState != RecyclerView.SCROLL_STATE_IDLE || !useMainImagePager()) {
                    return
                }

                val snappedView = snapHelper.findSnapView(mainImagePagerLayoutManager) ?: return
                val snappedPosition = mainImagePagerLayoutManager.getPosition(snappedView)
                // scrollPager is false because the user already moved the pager. Example: swiping
                // from page 0 to 1 sets the index to 1, updates the thumbnails and reports
                // onThumbnailClick for image 1.
                selectImage(snappedPosition, notifyListener = true, scrollPager = false)
            }
        })
    }

    /**
     * 设置缩略图RecyclerView
     */
    private fun setupThumbnailRecyclerView() {
        val rv = binding.rvThumbnails
        // Thumbnail taps go through selectImage, which also reports the tap to the listener; add
        // and delete taps go straight to the listener.
        thumbnailAdapter = ThumbnailAdapter(
            recyclerView = rv,
            onThumbnailClick = { _, position ->
                // 点击缩略图时切换到对应图片
                selectImage(position, true)
            },
            onAddImageClick = {
                // 点击添加按钮
                listener?.onAddImageClick()
            },
            onDeleteImageClick = { imagePath, position ->
                // 点击删除按钮
                listener?.onThumbnailDeleteClick(imagePath, position)
            }
        )
        
        rv.layoutManager = LinearLayoutManager(rv.context, LinearLayoutManager.HORIZONTAL, false)
        rv.adapter = thumbnailAdapter

        // No animator, so the payload selection updates change the border without animation.
        rv.itemAnimator = null

    }

    /**
     * 设置图片画廊数据
     */
    private fun setImageGalleryData(data: ImageGalleryData) {
        // Flags are copied before the adapters are updated, since the thumbnail adapter receives
        // them in updateImages.
        maxImageCount = data.maxImageCount
        showEditButton = data.showEditButton
        showAddButton = data.showAddButton
        showDeleteButtons = data.showDeleteButtons
        isBatchMode = data.isBatchMode

        // 【修复闪烁】比较当前数据和新数据，避免不必要的刷新
        val selectedIndex =
            if (data.imagePaths.isNotEmpty()) data.selectedIndex.coerceIn(0, data.imagePaths.size - 1) else 0

        // Compares by content. Changed paths mean a full thumbnail update; the same paths with a
        // new index mean a two-row selection refresh; otherwise the strip is left untouched.
        if (imageList != data.imagePaths) {
            // 数据确实不同，才更新
            imageList.clear()
            imageList.addAll(data.imagePaths)
            currentSelectedIndex = if (imageList.isNotEmpty()) selectedIndex else 0
            // The adapter copies imageList, so the two lists do not share storage.
            thumbnailAdapter.updateImages(
                imageList, currentSelectedIndex, maxImageCount, showAddButton, showDeleteButtons
            )
        } else if (currentSelectedIndex != selectedIndex) {
            // 仅选中状态有变化
            currentSelectedIndex = selectedIndex
            // Only the border rows change here, avoiding a reload of every thumbnail.
            thumbnailAdapter.updateSelectedIndex(currentSelectedIndex)
        } else {
            // 数据和选中状态都没有变化，不刷新缩略图列表
            currentSelectedIndex = selectedIndex
        }

        // The pager adapter does its own content comparison and skips the rebind when nothing
        // changed.
        mainImagePagerAdapter.updateImages(imageList)

        // 更新主图片
        updateMainImage()

        // 控制编辑按钮可见性：如果关闭或不是批量模式且不是第一张图片，则隐藏编辑按钮
        binding.ivEditImage.visibility =
            if (showEditButton && (isBatchMode || currentSelectedIndex == 0)) View.VISIBLE else View.GONE

        // The manage button is driven straight from data and not stored, so only a rebind can
        // change it.
        binding.tvManageImages.visibility =
            if (data.showManageButton) View.VISIBLE else View.GONE

        // 只有批量模式才显示缩略图区域
        binding.llThumbnailContainer.visibility = if (isBatchMode) View.VISIBLE else View.GONE
    }

    /**
     * 选择图片
     * @param position 图片位置
     * @param notifyListener 是否通知监听器
     */
    private fun selectImage(position: Int, notifyListener: Boolean, scrollPager: Boolean = true) {
        // Does nothing with no images or when the clamped target is already selected, so tapping
        // the current thumbnail sends no event.
        if (imageList.isEmpty()) return
        
        val newIndex = position.coerceIn(0, imageList.size - 1)
        if (newIndex == currentSelectedIndex) return
        currentSelectedIndex = newIndex
        
        // 使用优化后的更新方法
        thumbnailAdapter.updateSelectedIndex(currentSelectedIndex)
        // Passes scrollPager through so a pager snap does not scroll the pager again.
        updateMainImage(scrollPager)
        
        // 更新编辑按钮可见性
        binding.ivEditImage.visibility =
            if (showEditButton && (isBatchMode || currentSelectedIndex == 0)) View.VISIBLE else View.GONE
        
        if (notifyListener) {
            // Reports both thumbnail taps and pager swipes through onThumbnailClick, with the
            // clamped index and its path.
            listener?.onThumbnailClick(imageList[currentSelectedIndex], currentSelectedIndex)
        }
    }

    /**
     * 更新主图片
     */
    private fun updateMainImage(scrollPager: Boolean = true) {
        // Exactly one of the pager and ivMainImage is visible after this call.
        val canUsePager = useMainImagePager()
        binding.rvMainImagePager.visibility = if (canUsePager) View.VISIBLE else View.GONE
        binding.ivMainImage.visibility = if (canUsePager) View.GONE else View.VISIBLE

        if (canUsePager) {
            // Rebinds the current page; positions outside the pager's list are ignored.
            mainImagePagerAdapter.refreshImage(currentSelectedIndex)
            if (scrollPager) {
                // Posted so the scroll happens after the pager has laid out any new data.
                binding.rvMainImagePager.post {
                    mainImagePagerLayoutManager.scrollToPosition(currentSelectedIndex)
                }
            }
            return
        }

        // With no image, or an index out of range, the single view shows the gray placeholder.
        if (imageList.isNotEmpty() && currentSelectedIndex in imageList.indices) {
            loadMainImage(imageList[currentSelectedIndex])
        } else {
            // 如果没有图片，显示默认图片
            showDefaultMainImage()
        }
    }

    private fun loadMainImage(imagePath: String) {
        loadImageInto(imagePath, binding.ivMainImage)
    }

    /**
     * A path starting with "/" or containing "cache" or "tmp" is loaded as a file; anything else
     * is resolved through ImagePathManager first. This rule differs from the thumbnails, so a
     * relative path such as "photos/a.jpg" is loaded as a file there but resolved here. An empty
     * path, an unresolved id or a missing file gives the placeholder.
     */
    private fun loadImageInto(imagePath: String, targetView: ImageView) {
        if (imagePath.isNotEmpty()) {
            if (imagePath.startsWith("/") || imagePath.contains("cache") || imagePath.contains("tmp")) {
                val file = File(imagePath)
                if (file.exists()) {
                    // Keying the Glide cache on the file's modification time makes an overwritten
                    // file load fresh rather than from cache.
                    Glide.with(context)
                        .load(file)
                        .signature(com.bumptech.glide.signature.ObjectKey(file.lastModified()))
                        .into(targetView)
                } else {
                    showDefaultImage(targetView)
                }
            } else {
                val originalImagePath = ImagePathManager.getOriginalImagePath(context, imagePath)
                if (originalImagePath != null) {
                    val file = File(originalImagePath)
                    if (file.exists()) {
                        Glide.with(context)
                            .load(file)
                            .signature(com.bumptech.glide.signature.ObjectKey(file.lastModified()))
                            .into(targetView)
                    } else {
                        showDefaultImage(targetView)
                    }
                } else {
                    showDefaultImage(targetView)
                }
            }
        } else {
            showDefaultImage(targetView)
        }
    }

    /**
     * 显示默认主图片
     */
    private fun showDefaultMainImage() {
        showDefaultImage(binding.ivMainImage)
    }

    /**
     * Clears any previous image first, so a recycled pager page does not keep showing an old
     * picture.
     */
    private fun showDefaultImage(targetView: ImageView) {
        targetView.setImageDrawable(null)
        targetView.setBackgroundColor(ColorManager.getGrayE8Color(context))
    }

    /**
     * 设置监听器
     */
    fun setOnImageGalleryActionListener(listener: OnImageGalleryActionListener?) {
        // Read when each event fires, so it can be replaced or set to null at any time; null
        // silences all callbacks.
        this.listener = listener
    }

    /**
     * 设置分隔线颜色
     */
    private fun setupDividerColor() {
        // 设置分隔线颜色
        binding.vDivider.setBackgroundColor(ColorManager.getSeparatorColor(context))
    }

    /**
     * Needs setupUI to have run, because it touches mainImagePagerAdapter. Besides the flag, it
     * makes the edit and manage views unclickable, switches user scrolling of the pager with the
     * same flag, and asks parents of the pager not to intercept touches while picking.
     */
    fun setImageColorPickingEnabled(enabled: Boolean) {
        imageColorPickingEnabled = enabled
        binding.ivEditImage.isClickable = !enabled
        binding.tvManageImages.isClickable = !enabled
        binding.rvMainImagePager.apply {
            setUserScrollEnabled(!enabled)
            requestDisallowInterceptTouchEvent(enabled)
        }
        mainImagePagerAdapter.setImageColorPickingEnabled(enabled)
    }

    /**
     * Counts images only, never the add tile.
     */
    fun getImageCount(): Int = imageList.size

    fun getCurrentSelectedIndex(): Int = currentSelectedIndex

    /**
     * Falls back to ivMainImage when the current page has no bound holder, for example before the
     * pager has laid it out.
     */
    fun getCurrentImageView(): ImageView = if (binding.rvMainImagePager.visibility == View.VISIBLE) {
        (binding.rvMainImagePager.findViewHolderForAdapterPosition(currentSelectedIndex) as? MainImagePagerViewHolder)
            ?.imageView
            ?: binding.ivMainImage
    } else {
        binding.ivMainImage
    }

    /**
     * Unlike selectImage, it always refreshes the main image, scrolls the pager and never calls
     * the listener, so the caller can move the selection without getting an event back.
     */
    fun updateSelectionIndex(newIndex: Int) {
        if (imageList.isEmpty()) {
            currentSelectedIndex = 0
            updateMainImage()
            return
        }

        currentSelectedIndex = newIndex.coerceIn(0, imageList.size - 1)
        thumbnailAdapter.updateSelectedIndex(currentSelectedIndex)
        updateMainImage()
        binding.ivEditImage.visibility =
            if (showEditButton && (isBatchMode || currentSelectedIndex == 0)) View.VISIBLE else View.GONE
    }

    /**
     * Swiping between images in the main area is offered only outside batch mode and with at least
     * two images; batch mode uses the thumbnail strip instead.
     */
    private fun canSwipeMainImageWithinCurrentItem(): Boolean {
        return !isBatchMode && imageList.size > 1
    }

    private fun useMainImagePager(): Boolean {
        return canSwipeMainImageWithinCurrentItem()
    }

    /**
     * An inner class so pages can share loadImageInto with the single main view.
     */
    private inner class MainImagePagerAdapter(
        private val onImageClick: () -> Unit,
        private val onImageTouch: (ImageView, MotionEvent) -> Boolean
    ) : RecyclerView.Adapter<MainImagePagerViewHolder>() {

        private val images = mutableListOf<String>()
        private var imageColorPickingEnabled = false

        /**
         * Unchanged values return early; a change rebinds every page.
         */
        fun setImageColorPickingEnabled(enabled: Boolean) {
            if (imageColorPickingEnabled == enabled) {
                return
            }
            imageColorPickingEnabled = enabled
            notifyDataSetChanged()
        }

        /**
         * Content comparison; the same paths cause no rebind, which keeps the current page steady
         * across repeated bindData calls.
         */
        fun updateImages(newImages: List<String>) {
            if (images == newImages) {
                return
            }
            images.clear()
            images.addAll(newImages)
            notifyDataSetChanged()
        }

        /**
         * Rebinds the page with notifyItemChanged.
         */
        fun refreshImage(position: Int) {
            if (position in images.indices) {
                notifyItemChanged(position)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MainImagePagerViewHolder {
            // Pages are built in code, filling the pager, and FIT_CENTER keeps the whole image
            // visible.
            val imageView = ImageView(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                scaleType = ImageView.ScaleType.FIT_CENTER
                setOnClickListener {
                    if (!imageColorPickingEnabled) {
                        onImageClick()
                    }
                }
                // The flag is read when each touch arrives, so existing pages follow mode changes
                // without being recreated.
                setOnTouchListener { _, event ->
                    if (imageColorPickingEnabled) {
                        onImageTouch(this, event)
                    } else {
                        false
                    }
                }
            }
            return MainImagePagerViewHolder(imageView)
        }

        override fun onBindViewHolder(holder: MainImagePagerViewHolder, position: Int) {
            holder.bind(images[position])
        }

        override fun getItemCount(): Int = images.size
    }

    private inner class MainImagePagerViewHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView) {
        /**
         * Uses the same path rules and placeholder as the single main image.
         */
        fun bind(imagePath: String) {
            loadImageInto(imagePath, imageView)
        }
    }
}
