/*
 * Edits one inspiration record, with a required main image, an optional collection, remark images
 * and text, and linked items and matches, either as a standalone page or as an embedded draft page
 * inside InspirationContainerFragment. onCreate reads the arguments that pick the mode, and
 * onViewCreated wires the views before asking the view model to load. applyDetailData then copies
 * the loaded data into the fragment's mutable fields and renders them. Each user edit updates a
 * field, re-renders its section and calls persistCurrentChange. In embedded mode that pushes a
 * draft to the parent, and in edit mode it starts an auto-save whose request id maps to a
 * SaveMode.
 */
package com.torlenor.wardrobe.ui.inspiration

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.InspirationCollectionModel
import com.torlenor.wardrobe.data.model.InspirationModel
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.MatchItemModel
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.databinding.FragmentInspirationDetailBinding
import com.torlenor.wardrobe.manager.RefreshEventManager
import com.torlenor.wardrobe.ui.common.widgets.ImageDisplayCardView
import com.torlenor.wardrobe.ui.common.widgets.NavigationBarStyle
import com.torlenor.wardrobe.ui.common.widgets.RemarkCardView
import com.torlenor.wardrobe.ui.inspiration.adapter.InspirationThumbnailAdapter
import com.torlenor.wardrobe.ui.inspiration.model.InspirationDetailData
import com.torlenor.wardrobe.ui.inspiration.model.InspirationThumbnailUiModel
import com.torlenor.wardrobe.ui.itemselection.ItemSelectionActivity
import com.torlenor.wardrobe.ui.match.MatchSelectionActivity
import com.torlenor.wardrobe.ui.optionsmanagement.OptionsManagementDialogFragment
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.ImagePathManager
import com.torlenor.wardrobe.utils.ImageStorageUtils
import com.torlenor.wardrobe.utils.ImagePickerHelper
import com.torlenor.wardrobe.utils.ImagePreviewHelper
import com.torlenor.wardrobe.utils.KeyboardVisibilityHelper
import androidx.fragment.app.Fragment
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 灵感详情Fragment
 *
 * 支持新增和编辑灵感功能：
 * - 主图（必选）
 * - 灵感集（可选）
 * - 备注图（可选）
 * - 备注内容（可选）
 * - 关联单品列表（可选）
 * - 关联搭配列表（可选）
 */
@AndroidEntryPoint(Fragment::class)
class InspirationDetailFragment : Hilt_InspirationDetailFragment() {

    /**
     * Used only to broadcast an "inspiration_detail" change event after a successful save or
     * delete.
     */
    @Inject
    lateinit var refreshEventManager: RefreshEventManager

    /**
     * Non-null only between onCreateView and onDestroyView. Async callbacks check this backing
     * field before touching views, because binding throws outside that window.
     */
    private var _binding: FragmentInspirationDetailBinding? = null
    private val binding get() = _binding!!

    /**
     * Scoped to this fragment. It exposes load, save and delete, and reports their outcomes
     * through detailData, saveResult and deleteResult.
     */
    internal val viewModel: InspirationDetailViewModel by viewModels()

    // 初始化参数
    // inspirationId: 灵感ID，0 表示新增模式
    private var inspirationId: Long = 0L

    /**
     * True only for instances built by newEmbeddedDraft. It hides the toolbar, skips back handling
     * and navigation, and makes persistCurrentChange update the parent's draft instead of saving.
     */
    private var embedded: Boolean = false
    /**
     * -1 means no draft slot, so syncContainerDraft does nothing while it is negative.
     */
    private var draftIndex: Int = -1
    /**
     * A negative value from the arguments is clamped to 0 when it seeds selectedCollectionId.
     */
    private var initialCollectionId: Long = 0L

    // 衣橱ID及已加载的数据
    private var wardrobeId: Long = 0L
    /**
     * Holds the last loaded model, or the last model sent to save. collectDraftModel copies it so
     * fields this screen never edits are kept, and it takes the ID from it. Delete reads its image
     * names.
     */
    private var loadedModel: InspirationModel? = null
    /**
     * Used both to look up the shown collection name and to fill the collection picker.
     */
    private var collections: List<InspirationCollectionModel> = emptyList()

    // 数据状态
    internal var currentImageName: String? = null
    /**
     * Its order is the display order. Positions reported by RemarkCardView index straight into
     * this list.
     */
    internal val remarkImageNames = mutableListOf<String>()
    /**
     * Holds 0 when no collection is chosen. An id with no matching entry in collections renders as
     * the uncategorized label.
     */
    private var selectedCollectionId: Long = 0L
    /**
     * Full models are kept, not just IDs, because openRelatedItem passes them to the item
     * container as parcelables.
     */
    private val relatedItems = mutableListOf<ItemModel>()
    internal val relatedMatches = mutableListOf<MatchItemModel>()
    /**
     * Updated on every text change callback, and re-read from the card in collectDraftModel so the
     * draft has the latest text.
     */
    private var remarkText: String = ""

    // 关联列表适配器
    private lateinit var relatedItemAdapter: InspirationThumbnailAdapter
    private lateinit var relatedMatchAdapter: InspirationThumbnailAdapter

    // 键盘高度监听
    private var keyboardHelper: KeyboardVisibilityHelper? = null
    /**
     * 0 while the keyboard is hidden. scrollInputAboveKeyboard then falls back to the visible
     * display frame.
     */
    private var keyboardHeight = 0
    /**
     * Captured once, before any keyboard event. Show and hide then set the padding relative to
     * this base, so repeated shows don't stack the keyboard height.
     */
    private var scrollContentInitialPaddingBottom = 0
    /**
     * Set when the remark input gains focus and cleared when the keyboard hides. onKeyboardShow
     * scrolls this view into sight.
     */
    private var focusedInputView: View? = null
    /**
     * Pre-incremented in saveWithMode, so the first request id is 1 and every later id is unique
     * for this instance.
     */
    private var saveRequestId = 0L
    /**
     * Stays true while an exit-save is in flight, so repeated back presses don't queue more saves.
     * The save result resets it either way.
     */
    private var isExitSavePending = false
    /**
     * Maps each in-flight request id to its mode and is emptied entry by entry as results arrive.
     * A result whose id isn't here gets a null mode, and success then does nothing.
     */
    private val saveModes = mutableMapOf<Long, SaveMode>()

    companion object {
        // ========== 参数常量 ==========
        private const val ARG_INSPIRATION_ID = "inspirationId"
        private const val ARG_EMBEDDED = "embedded"
        private const val ARG_DRAFT_INDEX = "draftIndex"
        private const val ARG_COLLECTION_ID = "collectionId"
        // newEmbeddedDraft never sets ARG_INSPIRATION_ID, so embedded drafts keep inspirationId 0.
        // Their main image comes from ARG_DRAFT_IMAGE_NAME before loading finishes.
        private const val ARG_DRAFT_IMAGE_NAME = "draftImageName"

        // ========== 工厂方法 ==========
        /**
         * 创建嵌入草稿页
         * @param index 草稿索引
         * @param imageName 图片名称
         * @param collectionId 灵感集 ID
         */
        fun newEmbeddedDraft(index: Int, imageName: String, collectionId: Long): InspirationDetailFragment {
            // Builds a fragment in embedded new mode. The draft index identifies the slot the
            // parent updates through updateDraft.
            return InspirationDetailFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(ARG_EMBEDDED, true)
                    putInt(ARG_DRAFT_INDEX, index)
                    putString(ARG_DRAFT_IMAGE_NAME, imageName)
                    putLong(ARG_COLLECTION_ID, collectionId)
                }
            }
        }
    }

    /**
     * MANUAL broadcasts, toasts success and pops. AUTO only broadcasts and keeps the page open.
     * AUTO_EXIT clears isExitSavePending, broadcasts and pops.
     */
    private enum class SaveMode {
        MANUAL,
        AUTO,
        AUTO_EXIT
    }
    // ========== 生命周期方法 ==========
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments every field keeps its default: id 0 (new mode), not embedded and draft
        // index -1.
        arguments?.let {
            inspirationId = it.getLong(ARG_INSPIRATION_ID, 0L)
            embedded = it.getBoolean(ARG_EMBEDDED, false)
            draftIndex = it.getInt(ARG_DRAFT_INDEX, -1)
            initialCollectionId = it.getLong(ARG_COLLECTION_ID, 0L)
            currentImageName = it.getString(ARG_DRAFT_IMAGE_NAME)
            // Example: collectionId -5 becomes 0, which renders as uncategorized.
            selectedCollectionId = initialCollectionId.coerceAtLeast(0L)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root itself.
        _binding = FragmentInspirationDetailBinding.inflate(inflater, container, false)
        return binding.root
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Order matters. The adapters must exist before the observers can render, the keyboard
        // padding is captured before any keyboard shows, and load runs last so results only arrive
        // after everything is wired.
        setupUI()
        setupToolbar()
        setupBackPressedHandler()
        setupAdapters()
        setupClickListeners()
        setupKeyboardHandling()
        setupObservers()
        setupDialogResultListener()

        // 触发加载
        viewModel.load(inspirationId)
    }

    // ========== UI初始化 ==========

    private fun setupUI() {
        binding.root.setBackgroundColor(ColorManager.getBgColor(requireContext()))
        // 容器页外层已经提供标题栏，这里避免出现双标题栏
        binding.toolbar.visibility = if (embedded) View.GONE else View.VISIBLE
        // 备注图上限 999 张
        binding.remarkCard.setMaxImageCount(999)
    }
    private fun setupToolbar() {
        // Embedded pages have no toolbar of their own, so there is nothing to configure.
        if (embedded) return
        binding.toolbar.apply {
            setNavigationStyle(NavigationBarStyle.SECONDARY)
            setTitleText(getString(
            if (inspirationId > 0L) R.string.remaining_edit_inspiration else R.string.remaining_add_inspiration
            ))

            // In edit mode, back saves silently and then leaves. In new mode it pops straight away
            // and drops unsaved input, since nothing persists until Save.
            setBackClickListener {
                if (inspirationId > 0L) {
                    saveCurrentAndExitSilently()
                } else {
                    findNavController().popBackStack()
                }
            }

            // Edit mode auto-saves every change, so it offers delete instead of a save button. New
            // mode needs the explicit Save button to create the record.
            if (inspirationId > 0L) {
                hideRightTextButton()
                setRightButton1Icon(R.drawable.ic_trashbin)
                setRightButton1ClickListener {
                    confirmDelete()
                }
            } else {
                setRightButtonText(getString(R.string.remaining_save))
                setRightTextClickListener {
                    saveCurrentAndExit()
                }
            }
        }
    }

    private fun setupBackPressedHandler() {
        // Only standalone edit pages intercept system back. The callback is tied to
        // viewLifecycleOwner, so it is removed with the view.
        if (embedded || inspirationId <= 0L) return

        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    saveCurrentAndExitSilently()
                }
            }
        )
    }
    // ========== 适配器初始化 ==========

    private fun setupAdapters() {
        // 关联单品适配器
        relatedItemAdapter = InspirationThumbnailAdapter(
            onItemClick = { item, _ -> openRelatedItem(item.id) },
            onAddClick = { showRelatedItemPicker() },
            thumbnailShape = InspirationThumbnailAdapter.ThumbnailShape.ITEM
        )

        // 关联搭配适配器
        relatedMatchAdapter = InspirationThumbnailAdapter(
            onItemClick = { item, _ -> openRelatedMatch(item.id) },
            onAddClick = { showRelatedMatchPicker() },
            thumbnailShape = InspirationThumbnailAdapter.ThumbnailShape.MATCH
        )

        // 设置 RecyclerView
        binding.rvRelatedItems.apply {
            // Both lists scroll horizontally as thumbnail strips. Item taps open details, and the
            // adapter's add cell opens the picker.
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            adapter = relatedItemAdapter
        }

        binding.rvRelatedMatches.apply {
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            adapter = relatedMatchAdapter
        }
    }
    // ========== 点击事件 ==========

    private fun setupClickListeners() {
        // 主图点击
        binding.imageDisplayCard.setOnImageActionListener(object : ImageDisplayCardView.OnImageActionListener {
            override fun onEditImageClick() = pickMainImage()
            // An empty main image turns a tap into a pick request instead of a preview.
            override fun onImageClick() {
                if (!currentImageName.isNullOrBlank()) {
                    previewMainImage()
                } else {
                    pickMainImage()
                }
            }
        })

        // 灵感集点击
        binding.rowCollection.setOnClickListener {
            showCollectionPicker()
        }

        // 备注图 - 通过 RemarkCardView 回调处理
        binding.remarkCard.setOnRemarkActionListener(object : RemarkCardView.OnRemarkActionListener {
            override fun onAddImageClick() {
                pickRemarkImages()
            }

            override fun onImageClick(imagePath: String, position: Int, sourceView: ImageView) {
                previewRemarkImage(position, sourceView)
            }

            override fun onDeleteImageClick(imagePath: String, position: Int) {
                // The bounds check ignores stale positions, for example a second delete tap
                // arriving after the list has already shrunk.
                if (position in remarkImageNames.indices) {
                    remarkImageNames.removeAt(position)
                    renderRemarkImages()
                    persistCurrentChange()
                }
            }

            override fun onTextChanged(text: String) {
                remarkText = text
                persistCurrentChange()
            }
        })
        // Focus on the remark input triggers a delayed scroll, so the field isn't hidden under the
        // keyboard.
        binding.remarkCard.setOnInputFocusListener(object : RemarkCardView.OnInputFocusListener {
            override fun onInputFocused(inputView: View) {
                handleRemarkInputFocus(inputView)
            }
        })

        // 关联单品
        binding.includeRelatedItems.tvTitle.text = getString(R.string.remaining_related_items_label)
        // The header's add button stays hidden. Tapping the header opens the full list page, and
        // adding goes through the adapter's add cell.
        binding.includeRelatedItems.btnAdd.visibility = View.GONE
        binding.includeRelatedItems.root.setOnClickListener {
            openRelatedItemsPage()
        }
        binding.includeRelatedItems.btnAdd.setOnClickListener {
            showRelatedItemPicker()
        }
        // Clearing empties the list and, in edit mode, auto-saves at once. renderRelatedItems
        // hides this button again.
        binding.includeRelatedItems.btnClear.setOnClickListener {
            relatedItems.clear()
            renderRelatedItems()
            persistCurrentChange()
        }

        // 关联搭配
        binding.includeRelatedMatches.tvTitle.text = getString(R.string.remaining_related_matches_label)
        binding.includeRelatedMatches.btnAdd.visibility = View.GONE
        binding.includeRelatedMatches.root.setOnClickListener {
            openRelatedMatchesPage()
        }
        binding.includeRelatedMatches.btnAdd.setOnClickListener {
            showRelatedMatchPicker()
        }
        binding.includeRelatedMatches.btnClear.setOnClickListener {
            relatedMatches.clear()
            renderRelatedMatches()
            persistCurrentChange()
        }
    }
    // ========== 键盘管理 ==========

    private fun setupKeyboardHandling() {
        // Read before the listener starts, so the base value never includes a keyboard inset.
        scrollContentInitialPaddingBottom = binding.scrollContent.paddingBottom

        keyboardHelper = KeyboardVisibilityHelper.create(this).apply {
            setOnKeyboardVisibilityListener(object : KeyboardVisibilityHelper.OnKeyboardVisibilityListener {
                override fun onKeyboardShow(keyboardHeight: Int) {
                    this@InspirationDetailFragment.keyboardHeight = keyboardHeight
                    // Extra bottom padding equal to the keyboard height lets the last content
                    // scroll above it. The post defers scrolling until the new padding has been
                    // laid out.
                    binding.scrollContent.setPadding(
                        binding.scrollContent.paddingLeft,
                        binding.scrollContent.paddingTop,
                        binding.scrollContent.paddingRight,
                        scrollContentInitialPaddingBottom + keyboardHeight
                    )
                    focusedInputView?.let { inputView ->
                        binding.scrollContent.post { scrollInputAboveKeyboard(inputView) }
                    }
                }

                override fun onKeyboardHide() {
                    // Resets the height and focus target so a later scroll uses the visible frame,
                    // and restores the original padding.
                    keyboardHeight = 0
                    focusedInputView = null
                    binding.scrollContent.setPadding(
                        binding.scrollContent.paddingLeft,
                        binding.scrollContent.paddingTop,
                        binding.scrollContent.paddingRight,
                        scrollContentInitialPaddingBottom
                    )
                }
            })
            startListening()
        }
    }

    private fun handleRemarkInputFocus(inputView: View) {
        focusedInputView = inputView
        // The 120 ms delay gives the keyboard and padding time to settle. The check re-confirms
        // the view still exists and the input still has focus.
        binding.scrollContent.postDelayed({
            if (_binding != null && inputView.hasFocus()) {
                scrollInputAboveKeyboard(inputView)
            }
        }, 120)
    }

    private fun scrollInputAboveKeyboard(inputView: View) {
        if (_binding == null) return

        val visibleRect = Rect()
        binding.root.getWindowVisibleDisplayFrame(visibleRect)

        val inputLocation = IntArray(2)
        inputView.getLocationOnScreen(inputLocation)

        // 用“输入框底部 + 20dp”与“键盘上沿/可视区底部”比较，避免输入态下光标仍被遮挡。
        val inputBottom = inputLocation[1] + inputView.height
        // The keyboard top is taken as screen height minus keyboard height. When no height has
        // been reported yet, the visible frame bottom is used instead.
        val keyboardBoundary = if (keyboardHeight > 0) {
            resources.displayMetrics.heightPixels - keyboardHeight
        } else {
            visibleRect.bottom
        }
        // The smaller, higher bound wins, so the input clears whichever edge covers more of the
        // screen.
        val safeScrollBoundary = minOf(visibleRect.bottom, keyboardBoundary)

        val extraVisibleSpacePx = (20 * resources.displayMetrics.density).toInt()
        // Example: screen 2400 px with keyboard 900 gives a boundary of 1500. With input bottom
        // 1480 at density 3 (60 px margin), overlap is 1480 + 60 − 1500 = 40, so the view scrolls
        // up 40 px. Zero or less means no scroll.
        val overlap = inputBottom + extraVisibleSpacePx - safeScrollBoundary

        if (overlap > 0) {
            binding.scrollContent.smoothScrollBy(0, overlap)
        }
    }
    // ========== ViewModel 观察 ==========

    private fun setupObservers() {
        // 详情数据观察
        viewModel.detailData.observe(viewLifecycleOwner) { result ->
            when (result) {
                is DataResult.Success -> applyDetailData(result.data)
                is DataResult.Error -> Toast.makeText(requireContext(), R.string.ui_load_failed, Toast.LENGTH_SHORT).show()
                is DataResult.Loading -> Unit
            }
        }

        // 保存结果观察
        viewModel.saveResult.observe(viewLifecycleOwner) { result ->
            when (result) {
                is InspirationSaveResult.Success -> {
                    // Removing the mapping handles each request once. clearSaveResult is called
                    // before acting, and the observer treats a null value as nothing to do.
                    val mode = saveModes.remove(result.requestId)
                    viewModel.clearSaveResult()
                    when (mode) {
                        SaveMode.AUTO -> {
                            refreshEventManager.onDataChanged("inspiration_detail", "灵感已更新")
                        }
                        // The pending flag is cleared before popping, so a failed exit-save (see
                        // the Error branch) lets back be pressed again.
                        SaveMode.AUTO_EXIT -> {
                            isExitSavePending = false
                            refreshEventManager.onDataChanged("inspiration_detail", "灵感已更新")
                            findNavController().popBackStack()
                        }
                        // Only the explicit Save button uses this mode. It confirms with a toast
                        // and leaves the page.
                        SaveMode.MANUAL -> {
                            refreshEventManager.onDataChanged("inspiration_detail", "灵感已保存")
                            Toast.makeText(requireContext(), R.string.remaining_save_succeeded, Toast.LENGTH_SHORT).show()
                            findNavController().popBackStack()
                        }
                        // No mode means this instance never issued the request, so the result is
                        // ignored.
                        null -> Unit
                    }
                }
                is InspirationSaveResult.Error -> {
                    // Every failed mode shows the toast, including background auto-saves. A failed
                    // exit-save keeps the page open with the pending flag reset.
                    val mode = saveModes.remove(result.requestId)
                    viewModel.clearSaveResult()
                    if (mode == SaveMode.AUTO_EXIT) {
                        isExitSavePending = false
                    }
                    Toast.makeText(requireContext(), R.string.remaining_save_failed, Toast.LENGTH_SHORT).show()
                }
                null -> Unit
            }
        }

        // 删除结果观察
        viewModel.deleteResult.observe(viewLifecycleOwner) { result ->
            when (result) {
                is DataResult.Success -> {
                    viewModel.clearDeleteResult()
                    // Image files are removed only after the record delete succeeds. They come
                    // from loadedModel, which holds the last loaded or saved state.
                    deleteAllImagesOfLoadedModel()
                    refreshEventManager.onDataChanged("inspiration_detail", "灵感已删除")
                    Toast.makeText(requireContext(), R.string.remaining_delete_succeeded, Toast.LENGTH_SHORT).show()
                    findNavController().popBackStack()
                }
                is DataResult.Error -> {
                    viewModel.clearDeleteResult()
                    Toast.makeText(requireContext(), R.string.ui_delete_failed, Toast.LENGTH_SHORT).show()
                }
                is DataResult.Loading, null -> Unit
            }
        }
    }

    private fun setupDialogResultListener() {
        // After the collection management dialog returns, load runs again with the same id, so
        // collections refresh. If an inspiration is returned, its fields overwrite the in-memory
        // state.
        parentFragmentManager.setFragmentResultListener(
            "options_management_result",
            viewLifecycleOwner
        ) { _, _ ->
            // 管理弹窗返回结果后重新加载选项列表
            viewModel.load(inspirationId)
        }
    }
    // ========== 数据渲染 ==========

    /**
     * 应用详情数据
     */
    private fun applyDetailData(data: InspirationDetailData) {
        // wardrobeId and collections are always taken. Inspiration fields apply only when one is
        // returned, so in new mode the image and collection from the arguments survive.
        wardrobeId = data.wardrobeId
        collections = data.collections

        data.inspiration?.let { inspiration ->
            loadedModel = inspiration

            // 恢复主图
            currentImageName = inspiration.imgName

            // 恢复灵感集
            selectedCollectionId = inspiration.collectionID

            // 恢复备注图列表
            remarkImageNames.clear()
            // parseStringList trims entries and drops blanks and duplicates from the stored
            // comma-joined value.
            remarkImageNames.addAll(parseStringList(inspiration.remarkImgs))

            // 恢复关联单品
            relatedItems.clear()
            relatedItems.addAll(data.relatedItems)

            // 恢复关联搭配
            relatedMatches.clear()
            relatedMatches.addAll(data.relatedMatches)

            // 恢复备注内容
            remarkText = inspiration.remark ?: ""
        }

        // Render first, then sync, so an embedded parent's draft matches what the loaded page
        // shows.
        renderAll()
        syncContainerDraft()
    }

    /**
     * 统一渲染所有数据到UI
     */
    private fun renderAll() {
        renderMainImage()
        renderCollection()
        renderRemarkImages()
        renderRelatedItems()
        renderRelatedMatches()
    }

    /**
     * 渲染主图显示
     */
    internal fun renderMainImage() {
        binding.imageDisplayCard.setImageName(currentImageName, true)
    }

    private fun renderCollection() {
        // An id with no match, including 0, yields an empty name, which is shown as the
        // uncategorized label.
        val collectionName = collections.firstOrNull { it.ID == selectedCollectionId }?.name.orEmpty()
        binding.tvCollectionValue.text = collectionName.ifBlank { getString(R.string.remaining_uncategorized) }
    }

    /**
     * 渲染备注图列表
     * 使用 RemarkCardView 的 bindData 进行渲染
     */
    internal fun renderRemarkImages() {
        // toList passes a snapshot, so later changes to remarkImageNames don't reach the card
        // until the next render.
        binding.remarkCard.bindData(RemarkCardView.RemarkData(
            remarkImageNames.toList(),
            remarkText
        ))
    }
    /**
     * 渲染关联单品列表
     */
    private fun renderRelatedItems() {
        // The count always mirrors the list size. The clear button stays hidden and the list stays
        // visible even when empty.
        binding.includeRelatedItems.tvCount.text = relatedItems.size.toString()
        binding.includeRelatedItems.btnClear.visibility = View.GONE
        binding.rvRelatedItems.visibility = View.VISIBLE

        // 使用 InspirationThumbnailAdapter 提交数据
        relatedItemAdapter.submitItems(relatedItems.map {
            // Only the ID and image name go to the thumbnail; the adapter's click callback gets
            // this ID back.
            InspirationThumbnailUiModel(
                it.ID,
                it.imgName
            )
        }, true)
    }

    /**
     * 渲染关联搭配列表
     */
    internal fun renderRelatedMatches() {
        binding.includeRelatedMatches.tvCount.text = relatedMatches.size.toString()
        binding.includeRelatedMatches.btnClear.visibility = View.GONE
        binding.rvRelatedMatches.visibility = View.VISIBLE

        // 使用 InspirationThumbnailAdapter 提交数据
        relatedMatchAdapter.submitItems(relatedMatches.map {
            InspirationThumbnailUiModel(
                it.ID,
                it.imgName
            )
        }, true)
    }

    // ========== 预览功能 ==========

    /**
     * 预览主图（使用原图）
     */
    private fun previewMainImage() {
        // Previews use the original image path. A null or blank path, such as a missing file,
        // shows a toast instead.
        val originalPath = ImagePathManager.getOriginalImagePath(requireContext(), currentImageName)
        if (originalPath.isNullOrBlank()) {
            Toast.makeText(requireContext(), R.string.remaining_image_file_missing, Toast.LENGTH_SHORT).show()
        } else {
            // The displayed card image is passed as the source view for the preview.
            ImagePreviewHelper.previewMultipleImages(requireContext(), listOf(originalPath), 0,
                binding.imageDisplayCard.findViewById<ImageView>(R.id.iv_item_image))
        }
    }

    /**
     * 预览备注图（使用原图）
     */
    private fun previewRemarkImage(position: Int, sourceView: ImageView) {
        // Out-of-range positions are ignored.
        if (position !in remarkImageNames.indices) return
        // Missing files are skipped, and each pair keeps its original list index so the tapped
        // position can be mapped.
        val paths = remarkImageNames.mapIndexedNotNull { index, name ->
            ImagePathManager.getOriginalImagePath(requireContext(), name)?.let { index to it }
        }
        if (paths.isEmpty()) {
            Toast.makeText(requireContext(), R.string.remaining_image_file_missing, Toast.LENGTH_SHORT).show()
            return
        }
        // Example: names [a, b, c] with b missing give pairs [(0,a), (2,c)]. Tapping 1 finds no
        // exact match, so the first later pair, (2,c) at index 1, is chosen. If no later pair
        // exists, the last one is used.
        val startIndex = paths.indexOfFirst { it.first == position }
            .takeIf { it != -1 }
            ?: paths.indexOfFirst { it.first > position }.takeIf { it != -1 }
            ?: paths.lastIndex
        ImagePreviewHelper.previewMultipleImages(requireContext(), paths.map { it.second }, startIndex, sourceView)
    }
    // ========== 图片选择 ==========

    /**
     * 选择主图
     */
    private fun pickMainImage() {
        ImagePickerHelper.launchSingleImagePickerNew(this) { uri ->
            uri ?: return@launchSingleImagePickerNew
            lifecycleScope.launch {
                val context = requireContext()
                val imageName = withContext(Dispatchers.IO) {
                    // The copy runs on the IO dispatcher. A null name, meaning the save failed,
                    // leaves the current image untouched.
                    ImageStorageUtils.saveInspirationImageFromUri(context, uri)
                } ?: return@launch
                // The field is set before the binding check, so a picked image still reaches later
                // drafts even if the view was destroyed meanwhile.
                currentImageName = imageName
                if (_binding == null) return@launch
                renderMainImage()
                persistCurrentChange()
            }
        }
    }

    /**
     * 选择备注图
     */
    private fun pickRemarkImages() {
        val maxCount = 999
        // 999 matches the card limit set in setupUI. The remaining count caps how many images the
        // picker may return. Example: 990 existing allows 9 more.
        val remaining = maxCount - remarkImageNames.size
        if (remaining <= 0) {
            Toast.makeText(requireContext(), R.string.remaining_image_limit_reached, Toast.LENGTH_SHORT).show()
            return
        }

        ImagePickerHelper.launchMultipleImagePickerNew(this, remaining) { sources ->
            if (sources.isEmpty()) return@launchMultipleImagePickerNew
            lifecycleScope.launch {
                val context = requireContext()
                val savedNames = withContext(Dispatchers.IO) {
                    // String sources are turned into Uris, and each failed copy is dropped, so
                    // savedNames can be shorter than sources.
                    sources.mapNotNull { ImageStorageUtils.saveInspirationImageFromUri(context, it.toImageUri()) }
                }
                if (savedNames.isEmpty()) return@launch
                remarkImageNames.addAll(savedNames)
                if (_binding == null) return@launch
                renderRemarkImages()
                persistCurrentChange()
            }
        }
    }
    // ========== 弹窗选择 ==========

    /**
     * 显示灵感集选择弹窗
     */
    private fun showCollectionPicker() {
        // A null collection id from the picker becomes 0 (uncategorized). Negatives are clamped,
        // then the choice is rendered and persisted.
        InspirationCollectionPickerDialog.newInstance(
            collections,
            selectedCollectionId,
            { _, collectionId ->
                selectedCollectionId = (collectionId ?: 0L).coerceAtLeast(0L)
                renderCollection()
                persistCurrentChange()
            },
            {
                openCollectionManagement()
            }
        ).show(parentFragmentManager, "InspirationCollectionPickerDialog")
    }

    /**
     * 打开灵感集管理弹窗
     */
    private fun openCollectionManagement() {
        // Its result arrives through setupDialogResultListener, which reloads the data.
        OptionsManagementDialogFragment.show(
            parentFragmentManager,
            R.navigation.inspiration_collection_management_dialog_nav
        )
    }

    /**
     * 显示关联单品选择器
     */
    private fun showRelatedItemPicker() {
        val title = getString(R.string.remaining_select_related_items)
        // 将已选单品 ID 转换为 LongArray
        val preselected = relatedItems.map { it.ID }.toLongArray()
        itemSelectionLauncher.launch(
            ItemSelectionActivity.createIntent(
                requireContext(),
                title,
                preSelected = preselected,
                allowsEmptySelection = true
            )
        )
    }

    /**
     * 打开关联单品完整列表页
     */
    private fun openRelatedItemsPage() {
        // Embedded drafts never navigate away to related pages.
        if (embedded) return
        findNavController().navigate(
            R.id.action_inspiration_detail_to_related_items,
            Bundle().apply {
                // IDs go as a serializable ArrayList under "itemIds", the key the destination
                // reads.
                putSerializable("itemIds", ArrayList(relatedItems.map { it.ID }))
            }
        )
    }

    /**
     * 打开关联搭配完整列表页
     */
    private fun openRelatedMatchesPage() {
        if (embedded) return
        findNavController().navigate(
            R.id.action_inspiration_detail_to_related_matches,
            Bundle().apply {
                putSerializable("matchIds", ArrayList(relatedMatches.map { it.ID }))
            }
        )
    }

    /**
     * 显示关联搭配选择器
     */
    private fun showRelatedMatchPicker() {
        // The extra keys are plain strings that must match what MatchSelectionActivity reads. The
        // wardrobe id scopes which matches it lists.
        val intent = Intent(requireContext(), MatchSelectionActivity::class.java).apply {
            putExtra("extra_title", getString(R.string.remaining_select_related_matches))
            putExtra("extra_wardrobe_id", wardrobeId)
            putExtra("extra_pre_selected", relatedMatches.map { it.ID }.toLongArray())
            putExtra("extra_allow_empty_selection", true)
        }
        matchSelectionLauncher.launch(intent)
    }
    // 定义ItemSelection的ActivityResultLauncher
    private val itemSelectionLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode != Activity.RESULT_OK) return@registerForActivityResult
        // An OK result replaces the whole list. If the extra is missing, orEmpty turns that into
        // an empty list and clears every linked item.
        val selected = result.data?.getParcelableArrayListExtra<ItemModel>("selected_items").orEmpty()
        relatedItems.clear()
        relatedItems.addAll(selected)
        renderRelatedItems()
        persistCurrentChange()
    }

    /**
     * Launchers are registered as property initializers, because the Activity Result API requires
     * registration before the fragment is started.
     */
    private val matchSelectionLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode != Activity.RESULT_OK) return@registerForActivityResult
        val selectedIds = result.data?.getLongArrayExtra("extra_selected_match_ids")?.toList().orEmpty()
        lifecycleScope.launch {
            // 应用选中的搭配列表
            val preselectedIds = relatedMatches.map { it.ID }
            // Compares size and set, so a reordered pick like [2,1] against [1,2] counts as
            // unchanged, while [1,1] against [1] differs in size and counts as changed.
            val hasChanged = selectedIds.size != preselectedIds.size ||
                    selectedIds.toSet() != preselectedIds.toSet()

            if (hasChanged) {
                applySelectedMatches(selectedIds)
            }
        }
    }

    // ========== 保存功能 ==========

    /**
     * 保存并退出（手动点击确定）
     */
    private fun saveCurrentAndExit() {
        // Needs a main image. Without one the cover tip toast shows and nothing is saved.
        val draft = collectDraftModel(showValidationTip = true) ?: return
        saveWithMode(draft, SaveMode.MANUAL)
    }

    /**
     * 静默保存并退出（点击返回按钮或系统返回键）
     */
    private fun saveCurrentAndExitSilently() {
        // Ignores presses while an exit-save is in flight. A draft without a main image can't be
        // saved, so the page just pops.
        if (isExitSavePending) return

        val draft = collectDraftModel(showValidationTip = false)
        if (draft == null) {
            findNavController().popBackStack()
            return
        }

        isExitSavePending = true
        saveWithMode(draft, SaveMode.AUTO_EXIT)
    }
    /**
     * 从UI收集草稿数据
     */
    fun collectDraftModel(showValidationTip: Boolean = false): InspirationModel? {
        // A null or blank main image makes the whole draft invalid, so null is returned before
        // anything else is read.
        val mainImage = currentImageName?.takeIf { it.isNotBlank() }
        if (mainImage == null) {
            if (showValidationTip) {
                Toast.makeText(requireContext(), R.string.remaining_select_inspiration_cover, Toast.LENGTH_SHORT).show()
            }
            return null
        }

        // Reads the card directly so the draft has the latest text. This touches binding, so it
        // may only run while the view exists.
        remarkText = binding.remarkCard.getText()

        // Copying loadedModel keeps fields this screen doesn't edit, and an absent model starts
        // from a fresh InspirationModel with ID 0. Lists are comma-joined, and an empty list
        // becomes null. Example: ["a.jpg", "b.jpg"] gives "a.jpg,b.jpg".
        return (loadedModel?.copy() ?: InspirationModel()).apply {
            ID = loadedModel?.ID ?: 0L
            wardrobeID= wardrobeId
            imgName = mainImage
            collectionID = selectedCollectionId.coerceAtLeast(0L)
            remark = remarkText
            remarkImgs = remarkImageNames.joinToString(",").takeIf { it.isNotBlank() }
            relatedItemIDs = relatedItems.map { it.ID }.joinToString(",").takeIf { it.isNotBlank() }
            relatedMatchIDs = relatedMatches.map { it.ID }.joinToString(",").takeIf { it.isNotBlank() }

        }
    }

    /**
     * 确认删除
     */
    private fun confirmDelete() {
        // Only existing records can be deleted. The view model runs the delete only after the
        // positive button is tapped.
        if (inspirationId <= 0L) return
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.remaining_delete_inspiration)
            .setMessage(R.string.remaining_delete_irreversible_message)
            .setPositiveButton(R.string.remaining_delete) { _, _ -> viewModel.delete(inspirationId) }
            .setNegativeButton(R.string.remaining_cancel, null)
            .show()
    }

    /**
     * 删除当前 model 关联的所有图片文件
     */
    private fun deleteAllImagesOfLoadedModel() {
        val allImages = ArrayList<String>()
        loadedModel?.imgName?.takeIf { it.isNotBlank() }?.let { allImages.add(it) }
        allImages.addAll(parseStringList(loadedModel?.remarkImgs))
        // distinct stops a name that is both the main image and a remark image from being deleted
        // twice.
        val imageNames = allImages.distinct()

        lifecycleScope.launch {
            // Uses the application context for the IO deletion work.
            val context = requireContext().applicationContext
            withContext(Dispatchers.IO) {
                imageNames.forEach { ImageStorageUtils.deleteImageWithName(context, it) }
            }
        }
    }
    // ========== 跳转功能 ==========

    /**
     * 打开关联单品详情
     */
    private fun openRelatedItem(itemId: Long) {
        // The whole related list and the tapped id are passed, so the item container can page
        // through all linked items starting at this one.
        if (embedded || itemId <= 0L) return

        findNavController().navigate(
            R.id.action_inspiration_detail_to_item_container,
            Bundle().apply {
                putParcelableArrayList("itemModels", ArrayList(relatedItems))
                putLong("currentItemId", itemId)
            }
        )
    }

    /**
     * 打开关联搭配详情
     */
    private fun openRelatedMatch(matchId: Long) {
        // Non-positive ids and embedded drafts are ignored. The container gets every linked match
        // id plus the tapped one.
        if (embedded || matchId <= 0L) return

        findNavController().navigate(
            R.id.action_inspiration_detail_to_match_container,
            Bundle().apply {
                putSerializable("matchIds", ArrayList(relatedMatches.map { it.ID }))
                putLong("currentMatchId", matchId)
            }
        )
    }

    // ========== 草稿同步 ==========

    private fun syncContainerDraft() {
        // Runs only for embedded drafts with a valid slot while the view exists, because
        // collectDraftModel reads the remark card. A draft without a main image isn't pushed.
        if (!embedded || draftIndex < 0 || _binding == null) return
        val draftModel = collectDraftModel(showValidationTip = false) ?: return
        (parentFragment as? InspirationContainerFragment)?.updateDraft(draftIndex, draftModel)
    }

    /**
     * Public entry point that lets the container, or onDestroyView, push the current state into
     * the draft slot.
     */
    fun syncDraftIfActive() {
        syncContainerDraft()
    }

    /**
     * Embedded edits only update the parent's draft. New records (id 0) are saved only through the
     * Save button. In edit mode every change triggers an AUTO save; for example, deleting a remark
     * image saves at once and broadcasts a refresh.
     */
    internal fun persistCurrentChange() {
        if (embedded) {
            syncContainerDraft()
            return
        }

        if (inspirationId <= 0L) return
        val draft = collectDraftModel(showValidationTip = false) ?: return
        saveWithMode(draft, SaveMode.AUTO)
    }

    private fun saveWithMode(model: InspirationModel, mode: SaveMode) {
        // The mode is recorded before saving so the result observer can find it. Example: two
        // quick edits send requests 1 and 2, each resolved separately.
        val requestId = ++saveRequestId
        saveModes[requestId] = mode
        // loadedModel becomes the submitted copy, so the next draft builds on it even before the
        // save result arrives.
        loadedModel = model.copy()
        viewModel.save(model, requestId)
    }
    // ========== 工具方法 ==========

    /**
     * 将字符串路径转换为 Uri
     */
    internal fun String.toImageUri(): Uri {
        return if (contains("://")) Uri.parse(this) else Uri.fromFile(File(this))
    }

    /**
     * 解析逗号分隔的字符串列表
     */
    private fun parseStringList(value: String?): List<String> {
        // Example: " a.jpg, ,b.jpg,a.jpg" gives [a.jpg, b.jpg]. Null or blank input gives an empty
        // list.
        return value
            ?.split(",")
            ?.map { it.trim() }
            ?.filter { it.isNotEmpty() }
            ?.distinct()
            ?: emptyList()
    }
    // ========== 生命周期清理 ==========

    override fun onDestroyView() {
        // The draft is synced before the binding is cleared, because collectDraftModel reads the
        // card. Then the page detaches from the parent container.
        syncDraftIfActive()
        (parentFragment as? InspirationContainerFragment)?.detachDraftFragment(draftIndex, this)
        super.onDestroyView()
        // The keyboard listener is released and the focus reference dropped, so no callback runs
        // against the destroyed view.
        keyboardHelper?.release()
        keyboardHelper = null
        focusedInputView = null
        // 通知 RemarkCardView 清理资源
        _binding?.remarkCard?.clearResources()
        // Cleared last, after the remark card has released its resources.
        _binding = null
    }
}
