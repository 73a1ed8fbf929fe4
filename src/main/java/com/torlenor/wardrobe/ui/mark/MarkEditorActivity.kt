/*
 * Lets the user attach item marks to a photo and hands the edited marks back to the calling
 * screen. On start, the intent supplies an image source and serialized marks. The image sources of
 * already-marked items are fetched, the photo path is resolved off the main thread, and once the
 * container has a size the photo and overlay are sized to match and the saved marks are restored a
 * single time. Tapping the overlay stores the tap point and opens item selection, and the returned
 * items are added at that point. Saving serializes the overlay's marks as the result.
 * itemImageSources is shared with the overlay through the provider lambda set in setupViews.
 */
package com.torlenor.wardrobe.ui.mark

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import android.graphics.BitmapFactory
import android.graphics.Paint
import android.graphics.PointF
import android.os.Bundle
import android.text.SpannableString
import android.text.style.LineHeightSpan
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.doOnLayout
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.StickerItemModel
import com.torlenor.wardrobe.data.model.StickerType
import com.torlenor.wardrobe.data.repository.ItemRepository
import com.torlenor.wardrobe.data.repository.getData
import com.torlenor.wardrobe.databinding.ActivityMarkEditorBinding
import com.torlenor.wardrobe.ui.itemselection.ItemSelectionActivity
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.ImagePathManager
import com.torlenor.wardrobe.utils.StickerDataSerializer
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import javax.inject.Inject
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@AndroidEntryPoint(AppCompatActivity::class)
class MarkEditorActivity : Hilt_MarkEditorActivity(), MarkOverlayView.Listener {

    private lateinit var binding: ActivityMarkEditorBinding

    // 是否已经把 initialMarkItems 放回蒙版。
    // 防止重新 layout 时重复恢复标记。
    private var hasRestoredInitialMarks = false

    /**
     * Hilt fills this during super.onCreate, so it is ready before loadInitialData starts its
     * coroutine.
     */
    @Inject
    lateinit var itemRepository: ItemRepository

    // 当前点击的画面位置。用户点击空白处后，新加入的标记需要放到这里。
    private var pendingTapPoint: PointF? = null

    private var resolvedImagePath: String? = null

    // 记录当前已经被加入蒙版中的物品图片来源。
    private val itemImageSources = mutableMapOf<Long, String?>()

    // 打开编辑页时，需要恢复显示的已有标记。
    private var initialMarkItems: List<StickerItemModel> = emptyList()

    // 选择物品后的返回结果
    private val itemSelectionLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode != RESULT_OK) return@registerForActivityResult

            // If the result intent or its "selected_items" extra is missing, the list is empty and
            // the callback stops at the next check.
            val selectedItems = result.data
                ?.getParcelableArrayListExtra<ItemModel>("selected_items")
                .orEmpty()

            if (selectedItems.isEmpty()) return@registerForActivityResult

            // Sources are stored before the items are added, so the overlay's provider can find
            // each image as soon as it draws. A repeated ID overwrites its earlier entry.
            selectedItems.forEach {
                itemImageSources[it.ID] = it.imgName
            }

            // Nothing clears pendingTapPoint, so later selections reuse the last tap. Without a
            // tap, the overlay's centre is used: a 600×400 overlay gives (300, 200).
            val point = pendingTapPoint
                ?: PointF(
                    binding.markOverlay.width / 2f,
                    binding.markOverlay.height / 2f
                )

            binding.markOverlay.addMarkItems(selectedItems, point)
        }

    /**
     * The caller sends the first two keys. The last two are read back from the RESULT_OK intent
     * built in saveAndFinish.
     */
    companion object {
        const val EXTRA_IMAGE_SOURCE = "mark_image_source"
        const val EXTRA_MARK_ITEMS_JSON = "mark_items_json"

        const val EXTRA_RESULT_MARK_ITEMS_JSON = "result_mark_items_json"
        const val EXTRA_RESULT_RELATED_ITEM_IDS = "result_related_item_ids"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityMarkEditorBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // 状态栏和导航栏使用白色背景。
        window.statusBarColor = ColorManager.getWhiteBgColor(this)
        window.navigationBarColor = ColorManager.getWhiteBgColor(this)

        // setupViews must run before loadInitialData, because the overlay's listener and image
        // provider have to exist before any marks are restored.
        setupToolbar()
        setupViews()
        loadInitialData()
    }

    /**
     * Called by the overlay when the user taps the canvas. One selection can return at most 20
     * items.
     */
    override fun onCanvasTapped(point: PointF) {
        pendingTapPoint = point

        // 点击画布后打开物品选择页。
        val intent = ItemSelectionActivity.createIntent(
            context = this,
            maxSelection = 20
        )

        itemSelectionLauncher.launch(intent)
    }

    private fun setupToolbar() {
        binding.toolbar.configureAsSecondaryPage(
            title = getString(R.string.core_remaining_set_annotation),
            rightButtonText = getString(R.string.core_remaining_save)
        )

        binding.toolbar.setBackClickListener {
            finish()
        }

        binding.toolbar.setRightTextClickListener {
            saveAndFinish()
        }
    }

    private fun setupViews() {
        binding.root.setBackgroundColor(ColorManager.getWhiteBgColor(this))
        binding.contentContainer.setBackgroundColor(ColorManager.getBgColor(this))
        binding.bottomTipsContainer.setBackgroundColor(ColorManager.getWhiteBgColor(this))

        binding.tipsText.setTextColor(ColorManager.getGray999Color(this))

        // 当前页面就是标记编辑器，因此默认必须可编辑。
        binding.markOverlay.setListener(this)
        // The provider returns null both for IDs it has never seen and for items whose imgName is
        // null.
        binding.markOverlay.setEditable(true)

        binding.markOverlay.setItemImageSourceProvider { itemID ->
            itemImageSources[itemID]
        }

        binding.tipsText.text = buildTipsText()
    }

    private fun loadInitialData() {
        val imageSource = intent.getStringExtra(EXTRA_IMAGE_SOURCE)

        // The activity closes without calling setResult, so the caller receives RESULT_CANCELED.
        if (imageSource.isNullOrBlank()) {
            Toast.makeText(this, R.string.item_flow_image_data_missing, Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        // Only MARK stickers with a positive item ID are kept. Everything else is left out of the
        // overlay and so is missing from the saved result.
        initialMarkItems = StickerDataSerializer
            .deserializeStickers(intent.getStringExtra(EXTRA_MARK_ITEMS_JSON))
            .filter { item ->
                item.type == StickerType.MARK && item.itemID > 0L
            }

        lifecycleScope.launch {
            // 先查询已有标记对应物品的图片来源。
            preloadItemImageSources(initialMarkItems.map { it.itemID })

            // 背景图使用原始图路径。
            val imagePath = withContext(Dispatchers.IO) {
                // This runs after the preload, so restored marks already have their image sources
                // when they appear.
                resolveImagePath(imageSource)
            }

            resolvedImagePath = imagePath

            // resolveImagePath already checks that the file exists, but the check is repeated here
            // so a null path is also handled.
            if (imagePath.isNullOrBlank() || !File(imagePath).exists()) {
                Toast.makeText(this@MarkEditorActivity, R.string.item_flow_image_missing, Toast.LENGTH_SHORT)
                    .show()
                finish()
                return@launch
            }

            // If the container is laid out with no pending pass, its size is final and can be used
            // now. Otherwise the sizing waits for the next layout, and doOnLayout fires only once.
            if (binding.contentContainer.isLaidOut && !binding.contentContainer.isLayoutRequested) {
                layoutImageContent(imagePath)
            } else {
                binding.contentContainer.doOnLayout {
                    layoutImageContent(imagePath)
                }
            }
        }
    }

    /**
     * IDs are deduplicated and cached ones are skipped. A missing item is stored as null, so
     * containsKey stops it from being fetched again. Lookups run one after another on the IO
     * dispatcher.
     */
    private suspend fun preloadItemImageSources(itemIds: List<Long>) {
        itemIds.distinct().forEach { itemID ->
            if (itemImageSources.containsKey(itemID)) return@forEach

            val item = withContext(Dispatchers.IO) {
                itemRepository.getItemById(itemID).getData()
            }

            itemImageSources[itemID] = item?.imgName
        }
    }

    /**
     * Fits the image inside the container while keeping its aspect ratio. For a 1080×1500
     * container and a 4000×3000 image, scale = min(0.27, 0.5) = 0.27, giving 1080×810.
     */
    private fun layoutImageContent(imagePath: String) {
        lifecycleScope.launch {
            val imageSize = withContext(Dispatchers.IO) {
                readImageSize(imagePath)
            }

            if (imageSize == null) {
                Toast.makeText(this@MarkEditorActivity, R.string.item_flow_image_load_failed, Toast.LENGTH_SHORT).show()
                finish()
                return@launch
            }

            val contentWidth = binding.contentContainer.width
            val contentHeight = binding.contentContainer.height

            // With no measured size, the coroutine returns without loading the photo or closing
            // the screen.
            if (contentWidth <= 0 || contentHeight <= 0) return@launch

            val scale = min(
                contentWidth / imageSize.first.toFloat(),
                contentHeight / imageSize.second.toFloat()
            )

            // Rounding down can reach zero for very thin images, so each side is raised to at
            // least 1 px.
            val targetWidth = (imageSize.first * scale).toInt().coerceAtLeast(1)
            val targetHeight = (imageSize.second * scale).toInt().coerceAtLeast(1)

            val photoParams = binding.photoView.layoutParams as FrameLayout.LayoutParams
            photoParams.width = targetWidth
            photoParams.height = targetHeight
            photoParams.gravity = Gravity.CENTER
            binding.photoView.layoutParams = photoParams

            // The overlay gets the photo's exact size and position, so mark coordinates line up
            // with the displayed image.
            val overlayParams = binding.markOverlay.layoutParams as FrameLayout.LayoutParams
            overlayParams.width = targetWidth
            overlayParams.height = targetHeight
            overlayParams.gravity = Gravity.CENTER
            binding.markOverlay.layoutParams = overlayParams

            Glide.with(this@MarkEditorActivity)
                .load(File(imagePath))
                .into(binding.photoView)

            // 等新的布局参数生效后再恢复标记。
            if (!hasRestoredInitialMarks) {
                // Posting waits until the layout pass has applied the new sizes. The flag is set
                // only after the restore has run.
                binding.markOverlay.post {
                    binding.markOverlay.restoreMarks(initialMarkItems)
                    hasRestoredInitialMarks = true
                }
            }
        }
    }

    /**
     * Only marks held by the overlay are saved.
     */
    private fun saveAndFinish() {
        val markItems = binding.markOverlay.exportMarks()

        // Marks for items 5, 7 and 5 give "5,7". With no marks the string is empty.
        val relatedItemIds = markItems
            .map { it.itemID }
            .distinct()
            .joinToString(",")

        val resultIntent = Intent().apply {
            putExtra(
                EXTRA_RESULT_MARK_ITEMS_JSON,
                StickerDataSerializer.serializeStickers(markItems)
            )

            putExtra(
                EXTRA_RESULT_RELATED_ITEM_IDS,
                relatedItemIds
            )
        }

        setResult(RESULT_OK, resultIntent)
        finish()
    }

    private fun buildTipsText(): CharSequence {
        val tipsText = getString(R.string.core_remaining_annotation_instructions)

        // 给提示文字的每行额外增加 2dp 高度
        return SpannableString(tipsText).apply {
            setSpan(
                object : LineHeightSpan {
                    override fun chooseHeight(
                        text: CharSequence,
                        start: Int,
                        end: Int,
                        spanstartv: Int,
                        lineHeight: Int,
                        fm: Paint.FontMetricsInt
                    ) {
                        // At density 3 this adds 6 px below each line's baseline. The value is
                        // recomputed every time a line is measured.
                        val extraPx = dpToPx(2f)
                        fm.descent += extraPx
                        fm.bottom += extraPx
                    }
                },
                0,
                tipsText.length,
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    /**
     * inJustDecodeBounds reads only the dimensions and allocates no pixels. An unreadable file
     * leaves the sizes non-positive, which returns null.
     */
    private fun readImageSize(imagePath: String): Pair<Int, Int>? {
        val options = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }

        BitmapFactory.decodeFile(imagePath, options)

        if (options.outWidth <= 0 || options.outHeight <= 0) return null

        return options.outWidth to options.outHeight
    }

    /**
     * An existing absolute path is used as it is. Otherwise the source is mapped to an
     * original-image path, and null means neither candidate exists on disk.
     */
    private fun resolveImagePath(imageSource: String): String? {
        // 1. 如果本来就是绝对路径，直接使用。
        if (imageSource.startsWith("/") && File(imageSource).exists()) {
            return imageSource
        }

        // 2. 否则按图片来源取原始图路径。
        val originalImagePath = ImagePathManager.getOriginalImagePath(this, imageSource)
        if (originalImagePath != null && File(originalImagePath).exists()) {
            return originalImagePath
        }

        return null
    }

    /**
     * The result is truncated toward zero: 2 dp at density 2.625 gives 5.25, which becomes 5 px.
     */
    private fun dpToPx(dp: Float): Int {
        return (dp * resources.displayMetrics.density).toInt()
    }
}
