/*
 * Manages an item's cover image and its ordered extra images, either for a saved item read through
 * ItemDao or for an in-memory creation draft held by ItemCreationDraftStore, picked by the mode
 * argument. Picking, deleting, drag reordering and previewing start from pickImage,
 * deleteExtraImage, persistExtraImageOrder and previewExtraImages. Each change sets the shared
 * mutationInProgress flag, which turns away other changes, drags, previews and back navigation
 * until the change's coroutine clears it. For saved items every write re-reads the latest row,
 * edits a copy made by copyItem, writes it and usually reads it back to verify before itemModel
 * and the grid change. A successful change is published by notifyItemChanged as a fragment result
 * under RESULT_KEY, and for saved items also as a refresh event.
 */
package com.torlenor.wardrobe.ui.itemimagemanager

import android.app.ProgressDialog
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.dao.ColorDao
import com.torlenor.wardrobe.data.dao.ItemDao
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.extraImageNameList
import com.torlenor.wardrobe.data.prefs.PreferenceManager
import com.torlenor.wardrobe.databinding.FragmentItemImageManagerBinding
import com.torlenor.wardrobe.manager.RefreshEventManager
import com.torlenor.wardrobe.ui.common.dialogs.ImagePreviewDialog
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.ImagePathManager
import com.torlenor.wardrobe.utils.ImagePickerHelper
import com.torlenor.wardrobe.utils.ImagePreviewHelper
import com.torlenor.wardrobe.utils.ImageStorageUtils
import com.torlenor.wardrobe.utils.ItemCreationDraftStore
import com.torlenor.wardrobe.utils.Logger
import com.torlenor.wardrobe.utils.color.ClosestColorMatcher
import com.torlenor.wardrobe.utils.color.DominantColorExtractor
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import java.util.UUID
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** 单品主图与附图管理页，主图替换和附图变更都以仓库操作后的最新单品模型为准。 */
@AndroidEntryPoint(Fragment::class)
class ItemImageManagerFragment : Hilt_ItemImageManagerFragment() {
    /**
     * The argument keys double as keys of the result bundle: notifyItemChanged reuses ARG_MODE,
     * ARG_ITEM_ID, ARG_SESSION_ID, ARG_DRAFT_ID and ARG_REVISION when publishing.
     */
    companion object {
        const val RESULT_KEY = "item_image_manager_result"
        const val MODE_PERSISTED = "PERSISTED"
        const val MODE_CREATION_DRAFT = "CREATION_DRAFT"
        const val ARG_ITEM_ID = "itemId"
        const val ARG_MODE = "mode"
        const val ARG_SESSION_ID = "sessionId"
        const val ARG_DRAFT_ID = "draftId"
        const val ARG_REVISION = "revision"
        private const val STATE_AUTO_CUTOUT = "state_auto_cutout"
        private const val TAG = "ItemImageManagerFragment"
        /**
         * Caps one multi-pick: it is passed to the picker, and the returned list is cut to it
         * again before processing.
         */
        private const val MAX_EXTRA_IMAGES_PER_SELECTION = 10
        /**
         * Longest-side size limit passed to ImageStorageUtils.loadBitmapFromUri for every picked
         * image, both cover and extra images.
         */
        private const val PICKED_IMAGE_MAX_SIDE = 1920
    }

    @Inject lateinit var itemDao: ItemDao
    @Inject lateinit var colorDao: ColorDao
    @Inject lateinit var preferenceManager: PreferenceManager
    @Inject lateinit var refreshEventManager: RefreshEventManager
    @Inject lateinit var itemCreationDraftStore: ItemCreationDraftStore

    /**
     * Null outside the view lifecycle; coroutine continuations check it before touching views,
     * while the binding getter throws instead.
     */
    internal var _binding: FragmentItemImageManagerBinding? = null
    private val binding get() = _binding ?: throw IllegalStateException("Fragment view has been destroyed")
    private lateinit var adapter: ItemExtraImageManagerAdapter

    /** 页面模式，参数缺失或为空时按已保存单品处理。 */
    private val mode: String
        get() = arguments?.getString(ARG_MODE).orEmpty().ifBlank { MODE_PERSISTED }

    /** 当前展示和变更的单品模型。 */
    internal var itemModel: ItemModel? = null

    /** 草稿来源展示的内存快照。 */
    private var draftSnapshot: ItemCreationDraftStore.SessionSnapshot? = null

    /** 是否在执行主图或附图变更。 */
    private var mutationInProgress = false

    /** 拖动排序是否真实改变过顺序，避免无效写入仓库。 */
    private var dragChanged = false

    /** 加工图片时的不可取消进度框。 */
    internal var progressDialog: ProgressDialog? = null

    /** 当前打开的附图预览容器，用于翻页后更新目标图片源。 */
    private var imageViewer: ImagePreviewDialog? = null

    /** 预览翻页后需要滚动到的附图适配器位置。 */
    private var pendingPreviewTransitionPosition: Int? = null

    /** 页面临时会话开关，默认读取用户偏好。 */
    private var shouldAutoCutout = true
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentItemImageManagerBinding.inflate(inflater, container, false)
        return binding.root
    }

    /** 初始化页面框架并加载单品。 */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A saved bundle wins over the preference, so a choice made on this page survives
        // recreation; the preference is the default both when there is no bundle and when the key
        // is missing from it.
        shouldAutoCutout = savedInstanceState?.getBoolean(STATE_AUTO_CUTOUT, preferenceManager.isAutoCutoutEnabled)
            ?: preferenceManager.isAutoCutoutEnabled
        setupUi()
        loadContent()
    }

    /** 保存仅在页面生命周期内生效的开关，偏好默认值由用户偏好设置控制。 */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(STATE_AUTO_CUTOUT, shouldAutoCutout)
    }

    /** 释放页面绑定和进度框。 */
    override fun onDestroyView() {
        // The preview and progress dialogs are closed here because both are tied to this page's
        // views.
        imageViewer?.dismissImmediately()
        imageViewer = null
        progressDialog?.dismiss()
        progressDialog = null
        // Cleared so that a view created later for this fragment starts idle and accepts actions.
        mutationInProgress = false
        _binding = null
        super.onDestroyView()
    }

    /** 配置顶部栏、开关、主图按钮和附图列表。 */
    private fun setupUi() {
        binding.toolbar.setBackClickListener { navigateUpIfIdle() }
        // Tied to viewLifecycleOwner so it is removed with the view; system back goes through the
        // same idle check as the toolbar back button.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    navigateUpIfIdle()
                }
            }
        )
        binding.root.setBackgroundColor(ColorManager.getBgColor(requireContext()))
        binding.switchAutoCutout.isChecked = shouldAutoCutout
        // Toggling changes only this page's session value; the stored preference is not written.
        binding.switchAutoCutout.setOnCheckedChangeListener { _, isChecked -> shouldAutoCutout = isChecked }
        binding.btnReplaceCover.setOnClickListener { pickImage(PendingAction.REPLACE_COVER) }

        // Draft mode hides cover replacement and its cutout description, matching
        // replaceCoverImage, which returns false for drafts.
        val isDraftMode = mode == MODE_CREATION_DRAFT
        binding.btnReplaceCover.visibility = if (isDraftMode) View.GONE else View.VISIBLE
        binding.tvAutoCutoutDesc.visibility = if (isDraftMode) View.GONE else View.VISIBLE

        // The three callbacks handle, in order, the add action, a tap on an image at a grid
        // position together with its ImageView for the opening transition, and deletion by image
        // identifier.
        adapter = ItemExtraImageManagerAdapter(
            { pickImage(PendingAction.ADD_EXTRA) },
            { position, previewSourceView -> previewExtraImages(position, previewSourceView) },
            { imageIdentifier -> deleteExtraImage(imageIdentifier) }
        )
        binding.rvExtraImages.layoutManager = GridLayoutManager(requireContext(), 3)
        binding.rvExtraImages.adapter = adapter
        // With no item animator, moves and removals in the grid are applied without animation.
        binding.rvExtraImages.itemAnimator = null
        setupDragSort()
    }

    /** 将当前附图列表交给统一预览控件。 */
    private fun previewExtraImages(selectedPosition: Int, sourceView: ImageView) {
        if (mutationInProgress) return
        // Identifiers that do not resolve to a readable file are dropped, but the kept entries
        // remember their grid position, so pager index and grid position can differ. For example,
        // with images A, B and C where B is missing, tapping C at position 2 gives entries [A@0,
        // C@2] and an initial pager index of 1.
        val previewEntries = adapter.currentImages()
            .mapIndexedNotNull { position, imageIdentifier ->
                resolveExtraImagePath(imageIdentifier)?.let { imagePath ->
                    ExtraImagePreviewEntry(position, imagePath)
                }
            }
        val initialIndex = previewEntries.indexOfFirst { it.adapterPosition == selectedPosition }
        // The tapped image itself did not resolve, so no preview opens.
        if (initialIndex < 0) {
            Toast.makeText(requireContext(), R.string.core_remaining_no_valid_image_files, Toast.LENGTH_SHORT).show()
            return
        }
        val paths = previewEntries.map { it.imagePath }
        // The page-change callback maps the pager index back to a grid position so the closing
        // transition can target the right card. The dismiss callback clears both the pending
        // target and the dialog reference, and the save callback writes the shown image through
        // ImagePreviewHelper.
        imageViewer = ImagePreviewDialog(
            requireContext(),
            paths,
            initialIndex,
            sourceView,
            { currentIndex ->
                updatePreviewTransitionTarget(previewEntries[currentIndex].adapterPosition)
            },
            {
                pendingPreviewTransitionPosition = null
                imageViewer = null
            },
            { imagePath -> ImagePreviewHelper.savePreviewImage(requireContext(), imagePath) }
        ).apply { show() }
    }

    /** 将附图预览容器的关闭过渡动画重定向到翻页后对应的图片卡片。 */
    internal fun updatePreviewTransitionTarget(adapterPosition: Int) {
        val recyclerView = _binding?.rvExtraImages ?: return
        // Each posted step below compares against this field, so when pages change quickly only
        // the latest position is applied; older steps return early.
        pendingPreviewTransitionPosition = adapterPosition
        // Works in three steps: scroll the grid to the position, on the next frame ask for the
        // whole card to be on screen, and one frame later give that card's ImageView to the
        // dialog. Holders that are not image holders, such as other tile types, end the chain
        // through the failed cast.
        recyclerView.scrollToPosition(adapterPosition)
        recyclerView.post {
            if (_binding == null || pendingPreviewTransitionPosition != adapterPosition) return@post
            val targetHolder = recyclerView.findViewHolderForAdapterPosition(adapterPosition)
                as? ItemExtraImageManagerAdapter.ImageViewHolder ?: return@post
            targetHolder.itemView.requestRectangleOnScreen(
                Rect(0, 0, targetHolder.itemView.width, targetHolder.itemView.height),
                false
            )
            // The holder is looked up again after a second post, because requestRectangleOnScreen
            // may have scrolled further and the view found before that scroll may not be the one
            // finally shown.
            recyclerView.post {
                if (_binding == null || pendingPreviewTransitionPosition != adapterPosition) return@post
                val settledHolder = recyclerView.findViewHolderForAdapterPosition(adapterPosition)
                    as? ItemExtraImageManagerAdapter.ImageViewHolder ?: return@post
                imageViewer?.updateTransitionImage(settledHolder.getPreviewSourceView())
            }
        }
    }

    /** 解析附图引用为可预览图片路径。 */
    private fun resolveExtraImagePath(imageIdentifier: String): String? {
        val normalizedIdentifier = imageIdentifier.trim()
        if (normalizedIdentifier.isBlank()) return null
        val directPath = normalizedIdentifier.removePrefix("file://")
        val directFile = File(directPath)
        if (directFile.isFile && directFile.canRead()) return directFile.absolutePath
        val resolvedPath = ImagePathManager.getOriginalImagePath(requireContext(), normalizedIdentifier)
            ?: return null
        val resolvedFile = File(resolvedPath)
        return resolvedPath.takeIf { resolvedFile.isFile && resolvedFile.canRead() }
    }

    /** 配置网格拖动排序，并在真实改变后持久化顺序。 */
    private fun setupDragSort() {
        val callback = object : ItemTouchHelper.Callback() {
            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                // No drag starts while a change is running, and positions the adapter does not
                // report as images never move; swipe flags are always 0, so swiping is off.
                if (mutationInProgress) return makeMovementFlags(0, 0)
                val position = viewHolder.bindingAdapterPosition
                if (!adapter.isImagePosition(position)) return makeMovementFlags(0, 0)
                val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN or
                    ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
                return makeMovementFlags(dragFlags, 0)
            }

            override fun isLongPressDragEnabled(): Boolean = true

            override fun onMove(
                recyclerView: RecyclerView,
                source: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                if (mutationInProgress) return false
                val fromPosition = source.bindingAdapterPosition
                val toPosition = target.bindingAdapterPosition
                // The adapter performs the move itself. dragChanged records that at least one step
                // really moved, so a long press that moves nothing writes nothing.
                val moved = adapter.moveImage(fromPosition, toPosition)
                if (moved) dragChanged = true
                return moved
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = Unit

            // clearView runs when the drag gesture ends, so the whole new order is saved once per
            // drag instead of on every intermediate move.
            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)
                if (!dragChanged) return
                dragChanged = false
                persistExtraImageOrder(adapter.currentImages())
            }
        }
        ItemTouchHelper(callback).attachToRecyclerView(binding.rvExtraImages)
    }

    /** 按照显式模式加载已保存单品或内存草稿。 */
    private fun loadContent() {
        val mode = mode
        // Any mode other than the two constants closes the page; a blank or missing mode never
        // gets here because the mode getter turns it into MODE_PERSISTED.
        when (mode) {
            MODE_PERSISTED -> loadItem()
            MODE_CREATION_DRAFT -> loadCreationDraft()
            else -> rejectInvalidArguments()
        }
    }

    /** 在 IO 线程从仓库加载单品并渲染最新模型。 */
    private fun loadItem() {
        // A missing argument reads as 0 and, like any non-positive id, closes the page before any
        // database access.
        val itemId = arguments?.getLong(ARG_ITEM_ID, 0L) ?: 0L
        if (itemId <= 0L) {
            Toast.makeText(requireContext(), R.string.item_flow_item_missing, Toast.LENGTH_SHORT).show()
            findNavController().navigateUp()
            return
        }
        viewLifecycleOwner.lifecycleScope.launch {
            val model = withContext(Dispatchers.IO) { itemDao.getItemById(itemId) }
            // An id with no row, for example an item deleted elsewhere, closes the page the same
            // way.
            if (model == null) {
                Toast.makeText(requireContext(), R.string.item_flow_item_missing, Toast.LENGTH_SHORT).show()
                findNavController().navigateUp()
                return@launch
            }
            itemModel = model
            renderItem(model)
        }
    }

    /** 读取新建单品会话草稿并渲染主图与附图，不创建或猜测 itemId。 */
    private fun loadCreationDraft() {
        val sessionId = arguments?.getString(ARG_SESSION_ID)
        val draftId = arguments?.getString(ARG_DRAFT_ID)
        if (sessionId.isNullOrBlank() || draftId.isNullOrBlank()) {
            rejectInvalidArguments()
            return
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // The draft is accepted only when the session is ACTIVE, the draft id exists in it and
            // its main image is a non-empty readable file. Any failure is logged and closes the
            // page through rejectInvalidArguments.
            try {
                val snapshot = itemCreationDraftStore.readSession(sessionId)
                if (snapshot.status != ItemCreationDraftStore.SessionStatus.ACTIVE) {
                    throw IllegalArgumentException("草稿会话当前不可编辑")
                }
                val draft = snapshot.drafts[draftId] ?: throw IllegalArgumentException("草稿不存在")
                val cover = File(draft.selectedMainPath)
                if (!cover.isFile || !cover.canRead() || cover.length() <= 0L) {
                    throw IllegalArgumentException("草稿主图不可用")
                }
                // The snapshot is kept so a later failed edit can re-render the last good state,
                // and so notifyItemChanged can publish its revision.
                draftSnapshot = snapshot
                renderDraft(snapshot, draftId)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Logger.e(TAG, "加载新建单品图片草稿失败", e)
                rejectInvalidArguments()
            }
        }
    }

    /** 将草稿会话中的目标草稿渲染到共用图片页。 */
    private fun renderDraft(snapshot: ItemCreationDraftStore.SessionSnapshot, draftId: String) {
        // If the draft id is missing from the snapshot, nothing is rendered and the current views
        // stay as they are.
        val draft = snapshot.drafts[draftId] ?: return
        loadCoverImage(draft.selectedMainPath)
        adapter.submitImages(draft.orderedExtraPaths)
    }

    /** 无法恢复有效目标时回到来源页且不保留假页面。 */
    private fun rejectInvalidArguments() {
        Toast.makeText(requireContext(), R.string.item_flow_item_missing, Toast.LENGTH_SHORT).show()
        findNavController().navigateUp()
    }

    /** 只有在未执行图片变更时才允许返回。 */
    private fun navigateUpIfIdle() {
        if (!mutationInProgress) findNavController().navigateUp()
    }

    /** 将仓库模型同步到封面和附图区域。 */
    internal fun renderItem(model: ItemModel) {
        loadCoverImage(model.imgName)
        // The order of extraImageNameList becomes the grid order, which is also the order that
        // drag sorting saves back.
        adapter.submitImages(model.extraImageNameList())
    }

    /** 使用版本签名加载主图，避免文件覆盖后显示旧缓存。 */
    private fun loadCoverImage(imageName: String?) {
        if (imageName.isNullOrBlank()) {
            binding.ivCover.setImageResource(R.drawable.ic_items)
            return
        }
        // Names containing a slash are used as paths as they are. Bare names are resolved through
        // ImagePathManager, falling back to the name itself, and a missing file shows the
        // placeholder icon.
        val imagePath = if (imageName.contains("/")) {
            imageName
        } else {
            ImagePathManager.getOriginalImagePath(requireContext(), imageName) ?: imageName
        }
        val imageFile = File(imagePath)
        if (!imageFile.exists()) {
            binding.ivCover.setImageResource(R.drawable.ic_items)
            return
        }
        // The file's lastModified time is the cache signature, so a file rewritten at the same
        // path gets a new cache key while an unchanged file reuses the cached image.
        Glide.with(this)
            .load(imageFile)
            .signature(ObjectKey(imageFile.lastModified()))
            .into(binding.ivCover)
    }

    /** 启动单张或多张图片选择；取消选择不创建任何页面。 */
    private fun pickImage(action: PendingAction) {
        if (mutationInProgress) return
        when (action) {
            // A cancelled single pick yields null and does nothing, so no change and no progress
            // dialog starts.
            PendingAction.REPLACE_COVER -> ImagePickerHelper.launchSingleImagePickerNew(this) { uri ->
                uri?.let { handlePickedImages(listOf(it), action) }
            }
            PendingAction.ADD_EXTRA -> ImagePickerHelper.launchMultipleImagePickerNew(
                this,
                MAX_EXTRA_IMAGES_PER_SELECTION
            ) { paths ->
                val uris = paths.asSequence()
                    .map { path -> path.trim() }
                    .filter { path -> path.isNotEmpty() }
                    .take(MAX_EXTRA_IMAGES_PER_SELECTION)
                    .map { pickedPath -> toImageUri(pickedPath) }
                    .toList()
                if (uris.isNotEmpty()) handlePickedImages(uris, action)
            }
        }
    }

    /** 将文件路径或原生 URI 字符串统一解析为图片 URI。 */
    internal fun toImageUri(source: String): Uri {
        val parsed = Uri.parse(source)
        return if (parsed.scheme.isNullOrBlank()) Uri.fromFile(File(source)) else parsed
    }

    /** 处理选图结果，先显示不可取消进度，再读取、裁剪和入库。 */
    private fun handlePickedImages(uris: List<Uri>, action: PendingAction) {
        if (mutationInProgress) return
        // The application context is captured before launching, so the image work can keep using a
        // context after the fragment detaches; an already detached fragment ignores the result.
        val appContext = this.context?.applicationContext ?: return
        // Captured now, so toggling the switch while images are processed only affects the next
        // pick.
        val autoCutoutEnabled = shouldAutoCutout
        // Set before the coroutine starts and cleared only in its finally block, so back
        // navigation, drags, previews, deletes and other picks are turned away for the whole
        // operation.
        mutationInProgress = true
        showProgress(
            if (autoCutoutEnabled) {
                getString(R.string.review_auto_cutout_processing)
            } else {
                getString(R.string.item_flow_processing_images)
            }
        )
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                if (action == PendingAction.REPLACE_COVER) {
                    val uri = uris.firstOrNull() ?: return@launch
                    val replaced = replaceCoverImageFromUri(uri, appContext, autoCutoutEnabled)
                    // Only a successful replacement or addition is published to the caller.
                    if (replaced) notifyItemChanged()
                    return@launch
                }
                if (addExtraImages(uris, appContext, autoCutoutEnabled)) {
                    notifyItemChanged()
                }
            } finally {
                hideProgress()
                mutationInProgress = false
            }
        }
    }

    /** 从系统返回的内容 URI 读取单张图片，并按页面偏好决定是否裁剪。 */
    private suspend fun replaceCoverImageFromUri(
        uri: Uri,
        appContext: android.content.Context,
        autoCutoutEnabled: Boolean
    ): Boolean {
        var pickedBitmap: Bitmap? = null
        return try {
            // Most failures inside replaceCoverImage are caught there and turned into false, so
            // this catch mainly receives errors from reading or processing the picked image.
            pickedBitmap = loadAndProcessPickedBitmap(uri, appContext, autoCutoutEnabled)
            replaceCoverImage(pickedBitmap)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Logger.e(TAG, "替换主图失败", e)
            Toast.makeText(appContext, R.string.item_flow_image_save_failed, Toast.LENGTH_SHORT).show()
            false
        } finally {
            // Recycling happens in finally on every outcome, including cancellation, so the bitmap
            // is gone once this call returns.
            if (pickedBitmap != null && !pickedBitmap.isRecycled) pickedBitmap.recycle()
        }
    }

    /** 读取并按页面偏好处理一张选中图片，避免调用方提前占用多张位图。 */
    private suspend fun loadAndProcessPickedBitmap(
        imageUri: Uri,
        appContext: android.content.Context,
        autoCutoutEnabled: Boolean
    ): Bitmap {
        // Decoding runs on the IO dispatcher; a null result becomes an exception, which callers
        // report as a failed save or add.
        val bitmap = withContext(Dispatchers.IO) {
            ImageStorageUtils.loadBitmapFromUri(appContext, imageUri, PICKED_IMAGE_MAX_SIDE)
        } ?: throw IllegalStateException("选中图片无法读取")
        // If processing throws, the decoded bitmap is recycled before rethrowing. On success the
        // original is recycled only when processing returned a different object, because with
        // cutout off the same bitmap is returned and the caller still needs it.
        val processedBitmap = try {
            processPickedBitmap(bitmap, appContext, autoCutoutEnabled)
        } catch (e: Throwable) {
            if (!bitmap.isRecycled) bitmap.recycle()
            throw e
        }
        // 处理结果是新位图时才释放原图
        if (processedBitmap !== bitmap && !bitmap.isRecycled) {
            bitmap.recycle()
        }
        return processedBitmap
    }

    /** 处理原始位图；开关关闭时直接使用原始位图，避免额外复制。 */
    private suspend fun processPickedBitmap(
        bitmap: Bitmap,
        appContext: android.content.Context,
        autoCutoutEnabled: Boolean
    ): Bitmap {
        if (!autoCutoutEnabled) return bitmap
        return withContext(Dispatchers.IO) {
            // With cutout on, BitmapProcessor runs on IO with this fragment passed in, and its
            // result replaces the input for storage and color detection.
            BitmapProcessor(bitmap, appContext, this@ItemImageManagerFragment).process()
        }
    }

    /** 保存主图并仅在数据库校验成功后删除旧封面；失败时回滚数据库记录并清理新图片。 */
    private suspend fun replaceCoverImage(sourceBitmap: Bitmap): Boolean {
        // Drafts never get a cover replacement here, and without a loaded item there is nothing to
        // update.
        if (mode == MODE_CREATION_DRAFT) return false
        val currentItem = itemModel ?: return false
        val appContext = requireContext().applicationContext
        return withContext(Dispatchers.IO) {
            // These three values record how far the change got, so the catch blocks know whether
            // the row may already point to the new file and what to write back.
            var writeStarted = false
            var rollbackItem: ItemModel? = null
            var cutoutImageName: String? = null
            val (previousItem, updatedItem) = try {
                // The latest row is re-read instead of using itemModel, so changes saved elsewhere
                // since loading are kept; originalItem serves both as the rollback copy and as the
                // source of the old cover name.
                val latestItem = itemDao.getItemById(currentItem.ID) ?: error(getString(R.string.item_flow_item_missing))
                val originalItem = copyItem(latestItem)
                rollbackItem = originalItem
                // Color detection reads the same bitmap that is saved as the new cover.
                val coloredItem = applyAutoDetectedColor(originalItem, sourceBitmap)
                // Each cover gets a new name from the current time and a random UUID, so the old
                // file is never overwritten in place and can be deleted separately after success.
                val imageName = "${System.currentTimeMillis()}_${UUID.randomUUID()}.png"
                cutoutImageName = ImageStorageUtils.saveImageToDocumentsDirectory(
                    appContext,
                    sourceBitmap,
                    imageName
                )
                if (cutoutImageName.isNullOrBlank()) error(getString(R.string.item_flow_image_save_failed))
                coloredItem.imgName = cutoutImageName
                // writeStarted is set before the update inside NonCancellable, so once the write
                // begins it completes even if the page closes, and the catch blocks treat the row
                // as possibly changed.
                withContext(NonCancellable) {
                    writeStarted = true
                    itemDao.update(coloredItem)
                }
                // Verification reads the row back and compares image name and color; any mismatch
                // throws into the rollback path.
                val persistedItem = itemDao.getItemById(coloredItem.ID)
                if (persistedItem?.imgName != cutoutImageName || persistedItem.color != coloredItem.color) {
                    error(getString(R.string.item_flow_database_verification_failed))
                }
                originalItem to coloredItem
            } catch (e: CancellationException) {
                val newImageName = cutoutImageName
                if (!writeStarted && !newImageName.isNullOrBlank()) {
                    ImageStorageUtils.deleteImageWithName(appContext, newImageName)
                }
                throw e
            } catch (e: Exception) {
                // 已开始写库时，只有回滚并校验成功才删除新图片，避免数据库引用丢失的文件
                var cleanupNewImage = true
                val itemToRestore = rollbackItem
                if (writeStarted && itemToRestore != null) {
                    // For example, if the read-back shows the new name but a different color, the
                    // original copy is written back; if its own read-back then shows the old name
                    // and color, the new file is deleted, and otherwise it stays.
                    cleanupNewImage = try {
                        itemDao.update(itemToRestore)
                        val restoredItem = itemDao.getItemById(itemToRestore.ID)
                        restoredItem != null && restoredItem.imgName == itemToRestore.imgName &&
                            restoredItem.color == itemToRestore.color
                    } catch (rollbackError: Exception) {
                        Logger.e(TAG, "回滚主图数据库记录失败", rollbackError)
                        false
                    }
                }
                val newImageName = cutoutImageName
                if (cleanupNewImage && !newImageName.isNullOrBlank()) {
                    ImageStorageUtils.deleteImageWithName(appContext, newImageName)
                }
                Logger.e(TAG, "替换主图失败", e)
                withContext(Dispatchers.Main) {
                    Toast.makeText(appContext, R.string.item_flow_image_save_failed, Toast.LENGTH_SHORT).show()
                }
                return@withContext false
            }
            // Only after a verified write is the previous cover file deleted, and only when it is
            // a bare name with no slash, backslash or "://"; stored paths and URIs are left alone.
            previousItem.imgName?.takeIf { isManagedImageName(it) }?.let { oldImageName ->
                ImageStorageUtils.deleteImageWithName(appContext, oldImageName)
            }
            // The old name's thumbnail is cleared whether or not its file was deleted.
            ImagePathManager.clearThumbnail(appContext, previousItem.imgName)
            // itemModel changes on Main even when the view is gone, so notifyItemChanged and any
            // later render use the new row.
            withContext(Dispatchers.Main) {
                itemModel = updatedItem
                if (_binding != null) renderItem(updatedItem)
            }
            true
        }
    }
    /** 根据当前用户偏好和原始位图计算推荐颜色，返回副本，失败时保留旧颜色。 */
    private suspend fun applyAutoDetectedColor(
        model: ItemModel,
        sourceBitmap: Bitmap
    ): ItemModel {
        val updatedItem = copyItem(model)
        // The result is always a copy, so callers can change it without touching model, including
        // when detection is off or fails.
        if (!preferenceManager.autoDetectColorEnabled) return updatedItem
        return try {
            val wardrobeID = model.wardrobeID
            // Items without a positive wardrobe id keep their color, since the palette is loaded
            // per wardrobe.
            if (wardrobeID <= 0) return updatedItem
            val colorList = colorDao.getByWardrobeID(wardrobeID)
            // The bitmap's dominant RGB is matched to the nearest color in that wardrobe's list,
            // and the item's color becomes the matched color's ID as a string; no dominant color
            // or no match keeps the old value.
            val dominantRgb = DominantColorExtractor.extract(sourceBitmap)
                ?: return updatedItem
            val matchedColor = ClosestColorMatcher.findClosest(dominantRgb, colorList)
                ?: return updatedItem
            updatedItem.also { it.color = matchedColor.ID.toString() }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Logger.w(TAG, "自动识别颜色失败，保留原颜色", e)
            updatedItem
        }
    }

    /** 复制可修改字段并显式保留主键、归属和创建时间。 */
    private fun copyItem(model: ItemModel): ItemModel {
        // The listed fields are set explicitly after copy(), so they match the source whatever
        // copy() carries. imgName, color and extraImgNames are not listed and come from copy()
        // alone, and the callers read the old cover and image lists through it.
        val copiedModel = model.copy()
        copiedModel.ID = model.ID
        copiedModel.userID = model.userID
        copiedModel.createDate = model.createDate
        copiedModel.name = model.name
        copiedModel.count = model.count
        copiedModel.wardrobeID = model.wardrobeID
        copiedModel.classSystemKey = model.classSystemKey
        copiedModel.subclassSystemKey = model.subclassSystemKey
        copiedModel.brandSystemKey = model.brandSystemKey
        copiedModel.locationSystemKey = model.locationSystemKey
        return copiedModel
    }
    /** 校验文件名是应用托管文件，避免把外部路径误当成应用存储。 */
    private fun isManagedImageName(imageName: String): Boolean =
        !imageName.contains("/")
            && !imageName.contains("\\")
            && !imageName.contains("://")

    /** 追加多张处理后的附图，并在已写入模型后返回成功。 */
    private suspend fun addExtraImages(
        imageUris: List<Uri>,
        appContext: android.content.Context,
        autoCutoutEnabled: Boolean
    ): Boolean {
        if (imageUris.isEmpty()) return false
        // Draft mode leaves storage to ItemCreationDraftStore and passes it a loader for a given
        // index, instead of a list of ready bitmaps.
        if (mode == MODE_CREATION_DRAFT) {
            val sessionId = arguments?.getString(ARG_SESSION_ID) ?: return false
            val draftId = arguments?.getString(ARG_DRAFT_ID) ?: return false
            return try {
                val updated = itemCreationDraftStore.addExtraImages(
                    sessionId,
                    draftId,
                    imageUris.size
                ) { index ->
                    loadAndProcessPickedBitmap(imageUris[index], appContext, autoCutoutEnabled)
                }
                // The snapshot is stored even without a view, so notifyItemChanged can still
                // publish the new revision.
                draftSnapshot = updated
                if (_binding != null) renderDraft(updated, draftId)
                Toast.makeText(requireContext(), R.string.item_flow_image_added, Toast.LENGTH_SHORT).show()
                true
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Logger.e(TAG, "新增草稿附图失败", e)
                if (isAdded) {
                    Toast.makeText(requireContext(), R.string.item_flow_image_add_failed, Toast.LENGTH_SHORT).show()
                }
                false
            }
        }
        val currentItem = itemModel ?: return false
        // Saved mode builds and writes the new row on IO; null means nothing was written and any
        // new files were removed.
        val updatedItem = withContext(Dispatchers.IO) {
            buildUpdatedItem(currentItem, imageUris, appContext, autoCutoutEnabled)
        }
        if (updatedItem == null) {
            if (isAdded) Toast.makeText(requireContext(), R.string.item_flow_image_add_failed, Toast.LENGTH_SHORT).show()
            return false
        }
        // itemModel takes the returned model, which is the new row or, if a failure came after the
        // write began, the model passed in.
        itemModel = updatedItem
        renderItem(updatedItem)
        Toast.makeText(requireContext(), R.string.item_flow_image_added, Toast.LENGTH_SHORT).show()
        return true
    }

    /** 构建新增附图后的模型；失败时清理已写入但尚未由后续模型引用的新图片。 */
    private suspend fun buildUpdatedItem(
        currentItem: ItemModel,
        imageUris: List<Uri>,
        appContext: android.content.Context,
        autoCutoutEnabled: Boolean
    ): ItemModel? {
        val newImageNames = mutableListOf<String>()
        var modelCommittedToDatabase = false
        return try {
            val latestItem = itemDao.getItemById(currentItem.ID) ?: error("单品不存在")
            val updatedItem = copyItem(latestItem)
            // Images are decoded, processed and saved one at a time, and each bitmap is recycled
            // before the next is read. Each saved name is recorded at once, so a failure on a
            // later image can still delete the earlier files.
            imageUris.forEach { uri ->
                val pickedBitmap = loadAndProcessPickedBitmap(uri, appContext, autoCutoutEnabled)
                try {
                    val extraImageName = "${System.currentTimeMillis()}_${UUID.randomUUID()}.png"
                    val savedName = ImageStorageUtils.saveImageToDocumentsDirectory(
                        appContext,
                        pickedBitmap,
                        extraImageName
                    ) ?: error("附图保存失败")
                    newImageNames += savedName
                } finally {
                    if (!pickedBitmap.isRecycled) pickedBitmap.recycle()
                }
            }
            val extraNames = updatedItem.extraImageNameList()
            // New names are appended after the latest stored ones and joined with commas; for
            // example, stored "a.png,b.png" plus new ["c.png"] gives "a.png,b.png,c.png".
            updatedItem.extraImgNames = (extraNames + newImageNames).joinToString(",")
            // The flag is set before the update inside NonCancellable; from then on the new files
            // are never cleaned up, since the row may refer to them.
            withContext(NonCancellable) {
                modelCommittedToDatabase = true
                itemDao.update(updatedItem)
            }
            updatedItem
        } catch (e: CancellationException) {
            if (!modelCommittedToDatabase) {
                cleanupUncommittedExtraImages(appContext, newImageNames)
            }
            throw e
        } catch (e: Exception) {
            // Once the write had begun, the new files stay and the model passed in is returned, so
            // the caller reports success.
            if (modelCommittedToDatabase) {
                Logger.e(TAG, "附图已保存，但刷新图片管理页失败", e)
                return currentItem
            }
            cleanupUncommittedExtraImages(appContext, newImageNames)
            Logger.e(TAG, "新增附图失败", e)
            null
        }
    }
    /** 在不可取消的上下文中删除尚未写入模型的新附图文件。 */
    private suspend fun cleanupUncommittedExtraImages(
        appContext: android.content.Context,
        imageNames: List<String>
    ) {
        // NonCancellable lets cleanup finish even when it is called from a cancelled coroutine.
        // Each delete is wrapped so one failure is only logged and the remaining files are still
        // tried.
        withContext(NonCancellable) {
            withContext(Dispatchers.IO) {
                imageNames.forEach { imageName ->
                    runCatching { ImageStorageUtils.deleteImageWithName(appContext, imageName) }
                        .onFailure { e -> Logger.w(TAG, "清理未提交附图文件失败: $imageName", e) }
                }
            }
        }
    }

    /** 按显示位置删除一张附图，并只清理不再被任何模型引用的文件。 */
    private fun deleteExtraImage(imageIdentifier: String) {
        if (mutationInProgress) return
        // The flag is set before the mode and argument checks, so each early return below has to
        // clear it again.
        mutationInProgress = true
        if (mode == MODE_CREATION_DRAFT) {
            val sessionId = arguments?.getString(ARG_SESSION_ID)
            val draftId = arguments?.getString(ARG_DRAFT_ID)
            if (sessionId.isNullOrBlank() || draftId.isNullOrBlank()) {
                mutationInProgress = false
                return
            }
            viewLifecycleOwner.lifecycleScope.launch {
                try {
                    // Draft deletion is left to the store; its returned snapshot re-renders the
                    // grid and is then published.
                    val updated = itemCreationDraftStore.deleteExtraImage(sessionId, draftId, imageIdentifier)
                    draftSnapshot = updated
                    renderDraft(updated, draftId)
                    notifyItemChanged()
                    Toast.makeText(requireContext(), R.string.item_flow_image_deleted, Toast.LENGTH_SHORT).show()
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Logger.e(TAG, "删除草稿附图失败", e)
                    // On failure the last good snapshot is rendered again, which resets the grid.
                    draftSnapshot?.let { renderDraft(it, draftId) }
                    Toast.makeText(requireContext(), R.string.item_flow_image_delete_failed, Toast.LENGTH_SHORT).show()
                } finally {
                    mutationInProgress = false
                }
            }
            return
        }
        val currentItem = itemModel
        if (currentItem == null) {
            mutationInProgress = false
            return
        }
        val appContext = context?.applicationContext
        if (appContext == null) {
            mutationInProgress = false
            return
        }
        val previousNames = currentItem.extraImageNameList()
        // With duplicate names, indexOf picks the first occurrence, so that copy is the one
        // removed; an identifier not in the list ends here without a change.
        val position = previousNames.indexOf(imageIdentifier)
        if (position !in previousNames.indices) {
            mutationInProgress = false
            return
        }
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val deleted = withContext(Dispatchers.IO) {
                    try {
                        val latestItem = itemDao.getItemById(currentItem.ID)
                            ?: error(getString(R.string.item_flow_item_missing))
                        val updated = copyItem(latestItem)
                        val latestNames = updated.extraImageNameList()
                        // The delete goes ahead only if the re-read row still has the same name at
                        // that index; for example, with [a, b, c] and b tapped, index 1 is removed
                        // only while the stored list still has b at index 1.
                        if (position !in latestNames.indices || latestNames[position] != previousNames[position]) {
                            error(getString(R.string.item_flow_image_delete_failed))
                        }
                        updated.extraImgNames = latestNames.filterIndexed { index, _ -> index != position }.joinToString(",")
                        itemDao.update(updated)
                        if (updated.extraImageNameList().contains(imageIdentifier)) {
                            error(getString(R.string.item_flow_database_verification_failed))
                        }
                        // currentItem is the same object as itemModel, so this assignment already
                        // updates the page's model.
                        currentItem.extraImgNames = updated.extraImgNames
                        // The file is removed only when no row returned by getAll still refers to
                        // the identifier, as decided by
                        // ItemImageFileLifecycle.deleteIfUnreferenced.
                        ItemImageFileLifecycle.deleteIfUnreferenced(
                            context = appContext,
                            imageIdentifier = imageIdentifier,
                            candidates = itemDao.getAll(),
                            logPrefix = TAG
                        )
                        true
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        Logger.e(TAG, "删除附图失败", e)
                        false
                    }
                }
                if (deleted) {
                    itemModel = currentItem
                    // On success only that grid position is removed; on failure the grid is
                    // rebuilt from the model's list.
                    adapter.removeImageAt(position)
                    notifyItemChanged()
                    Toast.makeText(requireContext(), R.string.item_flow_image_deleted, Toast.LENGTH_SHORT).show()
                } else {
                    adapter.submitImages(currentItem.extraImageNameList())
                    Toast.makeText(requireContext(), R.string.item_flow_image_delete_failed, Toast.LENGTH_SHORT).show()
                }
            } finally {
                mutationInProgress = false
            }
        }
    }

    /** 持久化拖动后的附图顺序；失败时刷新回原有顺序。 */
    private fun persistExtraImageOrder(newOrder: List<String>) {
        if (mutationInProgress) return
        mutationInProgress = true
        if (mode == MODE_CREATION_DRAFT) {
            val sessionId = arguments?.getString(ARG_SESSION_ID)
            val draftId = arguments?.getString(ARG_DRAFT_ID)
            if (sessionId.isNullOrBlank() || draftId.isNullOrBlank()) {
                mutationInProgress = false
                return
            }
            viewLifecycleOwner.lifecycleScope.launch {
                try {
                    val updated = itemCreationDraftStore.reorderExtraImages(sessionId, draftId, newOrder)
                    draftSnapshot = updated
                    renderDraft(updated, draftId)
                    notifyItemChanged()
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Logger.e(TAG, "保存草稿附图顺序失败", e)
                    draftSnapshot?.let { renderDraft(it, draftId) }
                    Toast.makeText(requireContext(), R.string.item_flow_sort_save_failed, Toast.LENGTH_SHORT).show()
                } finally {
                    mutationInProgress = false
                }
            }
            return
        }
        val currentItem = itemModel
        if (currentItem == null) {
            mutationInProgress = false
            return
        }
        // The raw comma string is kept and restored as it is if saving fails.
        val previousOrder = currentItem.extraImgNames
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val saved = withContext(Dispatchers.IO) {
                    val latestItem = itemDao.getItemById(currentItem.ID)
                    val latestOrder = latestItem?.extraImageNameList().orEmpty()
                    // The new order is saved only if it holds exactly the stored names: same size
                    // and no name missing on either side. For example, stored [a, b, c] accepts
                    // [c, a, b] but rejects [a, b] and [a, b, d], and the grid is then reset to
                    // the page's previous order.
                    if (latestItem == null) {
                        false
                    } else if (latestOrder.size != newOrder.size
                        || latestOrder.any { it !in newOrder }
                        || newOrder.any { it !in latestOrder }
                    ) {
                        false
                    } else {
                        val updated = copyItem(latestItem)
                        updated.extraImgNames = newOrder.joinToString(",")
                        itemDao.update(updated)
                        // Success requires the re-read comma string to equal the one written.
                        val persistedOrder = itemDao.getItemById(updated.ID)?.extraImgNames.orEmpty()
                        if (persistedOrder == updated.extraImgNames) {
                            currentItem.extraImgNames = updated.extraImgNames
                            true
                        } else {
                            false
                        }
                    }
                }
                if (saved) {
                    itemModel = currentItem
                    notifyItemChanged()
                } else {
                    currentItem.extraImgNames = previousOrder
                    adapter.submitImages(currentItem.extraImageNameList())
                    Toast.makeText(requireContext(), R.string.item_flow_sort_save_failed, Toast.LENGTH_SHORT).show()
                }
            } finally {
                mutationInProgress = false
            }
        }
    }

    /** 向来源页发布当前单品或草稿的最新状态，不传递会话或模型对象。 */
    private fun notifyItemChanged() {
        // Draft results carry the session id, draft id and revision so the caller can reload from
        // the store; without a snapshot or draft id nothing is sent.
        if (mode == MODE_CREATION_DRAFT) {
            val snapshot = draftSnapshot ?: return
            val draftId = arguments?.getString(ARG_DRAFT_ID) ?: return
            parentFragmentManager.setFragmentResult(
                RESULT_KEY,
                bundleOf(
                    ARG_MODE to MODE_CREATION_DRAFT,
                    ARG_SESSION_ID to snapshot.sessionId,
                    ARG_DRAFT_ID to draftId,
                    ARG_REVISION to snapshot.revision
                )
            )
            return
        }
        val model = itemModel ?: return
        parentFragmentManager.setFragmentResult(
            RESULT_KEY,
            bundleOf(
                ARG_MODE to MODE_PERSISTED,
                ARG_ITEM_ID to model.ID
            )
        )
        // Saved items also raise a refresh event labelled with the item's name, or with a fixed
        // fallback label when the name is null.
        refreshEventManager.onDataChanged(
            "单品图片更新",
            model.name ?: "未命名单品"
        )
    }

    /** 显示不可取消的图片加工进度。 */
    private fun showProgress(message: String) {
        // Any earlier dialog is dismissed first, so only one progress dialog is shown at a time.
        progressDialog?.dismiss()
        progressDialog = ProgressDialog(requireContext()).apply {
            setMessage(message)
            setCancelable(false)
            show()
        }
    }

    /** 关闭图片加工进度。 */
    private fun hideProgress() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    /**
     * Decides between single and multiple picking and which branch of handlePickedImages stores
     * the result.
     */
    private enum class PendingAction {
        REPLACE_COVER,
        ADD_EXTRA
    }

    /**
     * Links a resolved file path to its grid position, because the preview list can skip images
     * that did not resolve.
     */
    internal data class ExtraImagePreviewEntry(
        val adapterPosition: Int,
        val imagePath: String
    )
}

/**
 * 不可中断地提交删除：先更新数据库，再删除文件。
 */
suspend fun commitExtraImageDeletion(
    updateDatabase: suspend () -> Unit,
    deleteFile: suspend () -> Unit
) = withContext(NonCancellable) {
    // Both steps run in NonCancellable, so a cancel after the database update still deletes the
    // file. If updateDatabase throws, deleteFile is skipped, so no file is removed while the row
    // may still refer to it.
    updateDatabase()
    deleteFile()
}
