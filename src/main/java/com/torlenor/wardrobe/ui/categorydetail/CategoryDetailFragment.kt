/*
 * Shows the sub-categories of one top-level category and turns picked photos into new items for
 * it. The category ID and name come from the fragment arguments, the view model loads the data,
 * and one LiveData observer switches between the loading, list and error layouts. Adding an item
 * runs in a fixed order. The action sheet stores the target sub-category and the single or multi
 * mode, then starts the picker. The picker callback uses up the one-shot cutout flag. The images
 * are written to temp files, and a cutout copy is made on the IO dispatcher when asked for. Both
 * path lists are then passed as comma-joined strings to the item editor. The picker fields survive
 * recreation through the saved instance state, and temp files are deleted whenever the hand-off
 * fails.
 */
package com.torlenor.wardrobe.ui.categorydetail

import android.app.ProgressDialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.ClassModel
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.databinding.FragmentCategoryDetailBinding
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.ui.common.actionsheet.ActionSheetUtils
import com.torlenor.wardrobe.ui.common.widgets.CategoryCardView
import com.torlenor.wardrobe.ui.navigation.navigateFromCurrent
import com.torlenor.wardrobe.ui.wardrobe.adapter.CategoryAdapter
import com.torlenor.wardrobe.utils.BackgroundRemovalUtil
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.ImageUtils
import com.torlenor.wardrobe.utils.ImagePickerHelper
import com.torlenor.wardrobe.utils.Logger
import com.torlenor.wardrobe.utils.TempFileManager
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 分类详情Fragment
 * 支持从任意一级分类跳转，展示该一级分类下的所有二级分类
 */
@AndroidEntryPoint(Fragment::class)
class CategoryDetailFragment : Hilt_CategoryDetailFragment(), CategoryCardView.OnCategoryCardListener {

    companion object {
        /**
         * Passed as both the width and the height bound when images picked by URI are shrunk
         * before cutout; the STATE_ keys are used only by onCreate and onSaveInstanceState.
         */
        private const val MULTI_ADD_IMAGE_MAX_SIDE = 1280
        private const val TAG = "CategoryDetailFragment"
        
        // SavedState键常量
        private const val STATE_TEMP_SUB_CLASS_ID = "add_item_temp_sub_class_id"
        private const val STATE_IS_MULTI_MODE = "add_item_is_multi_mode"
        private const val STATE_SKIP_AUTOMATIC_CUTOUT = "add_item_skip_automatic_cutout"
    }

    private val viewModel: CategoryDetailViewModel by viewModels()
    private var _binding: FragmentCategoryDetailBinding? = null
    /**
     * Throws if used before onCreateView or after onDestroyView, because _binding is null outside
     * that window.
     */
    private val binding get() = _binding!!

    // 当前一级分类ID和名称
    private var currentCategoryId: Long = 0L
    /**
     * A category ID of 0 means no argument was given, so onViewCreated and onResume skip loading,
     * while the refresh and retry buttons still pass the value through unchanged.
     */
    private var currentCategoryName: String = ""

    // 图片选择相关
    private var imagePickerHelper: ImagePickerHelper? = null
    /**
     * This is 0 when the FAB started the add. It is written before the picker opens and read when
     * its result returns, which can be after recreation, so it is saved in the instance state.
     */
    private var tempSubClassID: Long = 0L // 临时保存二级分类ID
    private var isMultiMode: Boolean = false // 临时保存多选模式状态
    /**
     * One-shot choice from the action sheet; it is cleared by consumeSkipAutomaticCutout, by
     * cancel, by picker error and by a failed launch, so a later add never inherits it.
     */
    private var skipAutomaticCutoutForNextAdd: Boolean = false
    internal var progressDialog: ProgressDialog? = null

    // Adapter
    private lateinit var categoryAdapter: CategoryAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are read on every creation; missing keys leave ID 0 and an empty name.
        arguments?.let { bundle ->
            currentCategoryId = bundle.getLong("categoryId", 0L)
            currentCategoryName = bundle.getString("categoryName", "")
        }
        // Saved state exists only on recreation. Restoring these fields lets a picker result
        // delivered afterwards still target the right sub-category, mode and cutout choice.
        savedInstanceState?.let { bundle ->
            tempSubClassID = bundle.getLong(STATE_TEMP_SUB_CLASS_ID)
            isMultiMode = bundle.getBoolean(STATE_IS_MULTI_MODE)
            skipAutomaticCutoutForNextAdd = bundle.getBoolean(STATE_SKIP_AUTOMATIC_CUTOUT)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Writes the same three fields that onCreate restores, under the same keys.
        outState.putLong(STATE_TEMP_SUB_CLASS_ID, tempSubClassID)
        outState.putBoolean(STATE_IS_MULTI_MODE, isMultiMode)
        outState.putBoolean(STATE_SKIP_AUTOMATIC_CUTOUT, skipAutomaticCutoutForNextAdd)
        super.onSaveInstanceState(outState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentCategoryDetailBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setupRecyclerView must run before setupObservers, because the observer calls
        // updateCategories on the lateinit adapter.
        setupWindowInsets()
        setupUI()
        setupRecyclerView()
        setupObservers()
        setupClickListeners()
        setupImagePickerHelper()

        // The first load happens only for a real category ID; later loads come from the refresh
        // controls and onResume.
        if (currentCategoryId > 0L) {
            viewModel.loadCategoryDetail(currentCategoryId)
        }
    }

    override fun onResume() {
        super.onResume()
        if (currentCategoryId > 0L) {
            // Unlike loadCategoryDetail, this asks the view model to reload only when it detects a
            // changed sort, for example after coming back from another page.
            viewModel.refreshIfSortChanged(currentCategoryId)
        }
    }

    private fun setupWindowInsets() {
        // Captured once, outside the listener, so each insets dispatch adds the navigation bar to
        // the layout's own padding and not to earlier added padding; for example, 16 px padding
        // with a 48 px bar gives 64 px on every dispatch.
        val initialBottomPadding = binding.rvSubCategories.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(binding.rvSubCategories) { view, insets ->
            val navigationBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())

            view.setPadding(
                systemBars.left,
                view.paddingTop,
                systemBars.right,
                navigationBars.bottom + initialBottomPadding
            )
            // Returns the insets unconsumed so other views still receive them.
            insets
        }
    }

    private fun setupUI() {
        // 设置页面背景色
        binding.root.setBackgroundColor(ColorManager.getBgColor(requireContext()))

        // 设置Toolbar标题
        binding.toolbar.setTitleText(currentCategoryName.ifEmpty {
            // The fallback title is used only when no category name was passed in.
            getString(R.string.item_flow_category_detail)
        })

        // 设置Toolbar右侧按钮（分类设置）
        binding.toolbar.setRightButton1Icon(R.drawable.ic_more_circle)
        // The right toolbar button is the only way into sub-category management; onMoreClick on
        // the cards does nothing.
        binding.toolbar.setRightButton1ClickListener { onCategorySettingsButtonClick() }

        // 设置SwipeRefreshLayout颜色
        binding.swipeRefresh.setColorSchemeColors(ColorManager.getAccentTextColor(requireContext()))
    }

    private fun setupRecyclerView() {
        // Passes this fragment, which implements OnCategoryCardListener, so card taps arrive in
        // onAddItemClick, onItemClick, onCategoryTitleClick and onMoreClick.
        categoryAdapter = CategoryAdapter(
            this,
            true
        )

        binding.rvSubCategories.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = categoryAdapter
        }
    }

    private fun setupObservers() {
        // 观察子分类数据
        viewModel.subCategoriesData.observe(viewLifecycleOwner) { result ->
            when (result) {
                is DataResult.Loading -> {
                    // Every branch turns off the swipe indicator through the state methods. An
                    // error shows only the fixed load-failed text, and the exception goes only to
                    // the log.
                    showLoadingState()
                }
                is DataResult.Success -> {
                    hideLoadingState()
                    categoryAdapter.updateCategories(result.data)
                }
                is DataResult.Error -> {
                    hideLoadingState()
                    showErrorState(getString(R.string.review_category_data_load_failed))
                    Logger.e(TAG, "加载子分类数据失败", result.exception)
                }
            }
        }
    }

    private fun setupClickListeners() {
        // Toolbar返回按钮
        binding.toolbar.setBackClickListener { findNavController().navigateUp() }

        // 下拉刷新
        binding.swipeRefresh.setOnRefreshListener {
            // Pull to refresh, the empty-state button and the retry button all reload the same
            // category ID.
            viewModel.loadCategoryDetail(currentCategoryId)
        }

        // 刷新按钮（空状态）
        binding.btnRefreshEmpty.setOnClickListener {
            viewModel.loadCategoryDetail(currentCategoryId)
        }

        // 重试按钮
        binding.btnRetry.setOnClickListener {
            viewModel.loadCategoryDetail(currentCategoryId)
        }

        // FAB添加单品按钮
        binding.fabAdd.setOnClickListener {
            // The FAB calls the sheet with the default sub-category 0, while a card's add button
            // passes its own ID.
            showAddItemActionSheet()
        }
    }

    private fun setupImagePickerHelper() {
        imagePickerHelper = ImagePickerHelper(this)
        // The listener reads isMultiMode and tempSubClassID when the callback fires, not when it
        // is registered, so the values are the ones the latest action sheet choice set.
        imagePickerHelper?.setOnImageSelectedListener(object : ImagePickerHelper.OnImageSelectedListener {
            //图片已选择
            override fun onImagesSelected(images: List<Bitmap>) {
                // Reached for single picks and for the camera. In multi mode the URI callback has
                // already consumed the flag, so the flag is used up exactly once per result.
                handleSelectedImages(
                    images,
                    isMultiMode,
                    currentCategoryId,
                    tempSubClassID,
                    consumeSkipAutomaticCutout()
                )
            }

            override fun onImageUrisSelected(imageUris: List<Uri>): Boolean {
                // 多选模式直接处理 URI
                return if (isMultiMode) {
                    handleSelectedImageUris(
                        imageUris,
                        currentCategoryId,
                        tempSubClassID,
                        consumeSkipAutomaticCutout()
                    )
                    true
                } else {
                    false  // 单选回调 Bitmap
                }
            }

            //图片选择取消
            override fun onImageSelectionCanceled() {
                // Clearing the flag here keeps a cancelled or failed pick from passing its cutout
                // choice to the next add.
                skipAutomaticCutoutForNextAdd = false
            }

            //图片选择错误
            override fun onImageSelectionError(error: String) {
                skipAutomaticCutoutForNextAdd = false
                Logger.e(TAG, "图片选择出错: $error")
            }
        })
    }

    // ==================== OnCategoryCardListener 实现 ====================

    override fun onAddItemClick(categoryId: Long) {
        // 子分类的添加按钮被点击，弹出添加单品类型选择面板
        showAddItemActionSheet(categoryId)
    }

    /**
     * A navigation that is skipped is only logged, while one that throws shows a retry toast.
     */
    override fun onItemClick(item: ItemModel) {
        // 单品被点击，导航到单品详情页
        val bundle = bundleOf(
            "itemId" to item.ID,
            "classID" to item.classID,
            "subClassID" to item.subClassID
        )
        // 单品详情页的具体参数由Navigation组件自动处理
        try {
            navigateFromCategoryDetail(
                R.id.action_category_detail_to_item_container,
                bundle,
                "跳转分类单品详情取消"
            )
        } catch (e: Exception) {
            Logger.e(TAG, "跳转到单品详情失败", e)
            showToast(getString(R.string.core_remaining_navigation_retry))
        }
    }

    override fun onCategoryTitleClick(category: ClassModel) {
        // 子分类标题被点击，导航到单品总览页面
        val bundle = bundleOf(
            "categoryId" to currentCategoryId,
            "categoryName" to currentCategoryName,
            "subCategoryId" to if (category.ID == -2L) 0L else category.ID,
            "subCategoryName" to localizedSystemName(requireContext(), category)
        )
        // 单品总览页面的具体参数由Navigation组件自动处理
        try {
            navigateFromCategoryDetail(
                R.id.action_category_detail_to_item_overview,
                bundle,
                "跳转分类单品总览取消"
            )
        } catch (e: Exception) {
            Logger.e(TAG, "跳转到分类单品总览失败", e)
            showToast(getString(R.string.core_remaining_navigation_failed))
        }
    }

    // ==================== 分类更多选项处理 ====================

    /**
     * Toolbar右侧按钮（分类设置按钮）被点击：导航到子分类管理页面
     */
    private fun onCategorySettingsButtonClick() {
        // A failure here shows a toast from a string resource ID, unlike the item paths, which use
        // showToast.
        try {
            // 参数传递：传递当前一级分类ID和名称
            val bundle = bundleOf(
                "categoryId" to currentCategoryId,
                "categoryName" to currentCategoryName
            )
            navigateFromCategoryDetail(
                R.id.action_category_detail_to_subcategory_management,
                bundle,
                "跳转子分类管理取消"
            )
        } catch (e: Exception) {
            Logger.e(TAG, "导航到子分类管理页面失败", e)
            // 显示错误提示
            Toast.makeText(
                requireContext(),
                R.string.item_flow_navigation_failed,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    // ==================== 处理图片选择流程 ====================

    /**
     * 显示添加单品类型选择面板
     */
    private fun showAddItemActionSheet(subCategoryId: Long = 0L) {
        // Set before the sheet opens, so every picker option below sends its result to this
        // sub-category. Each picker option also sets isMultiMode before launching, which the
        // result callbacks rely on.
        tempSubClassID = subCategoryId

        ActionSheetUtils.showAddItemActionSheet(
            requireContext(),
            onCameraClick = { skipAutomaticCutout ->
                isMultiMode = false
                launchAddItemImageSelection(skipAutomaticCutout, TakePictureAction)
            },
            onSingleImageClick = { skipAutomaticCutout ->
                isMultiMode = false
                launchAddItemImageSelection(skipAutomaticCutout, PickSingleImageAction)
            },
            onMultipleImagesClick = { skipAutomaticCutout ->
                isMultiMode = true
                launchAddItemImageSelection(skipAutomaticCutout, PickMultipleImagesAction)
            },
            onWebImportClick = { skipAutomaticCutout ->
                navigateToWebProductImport(subCategoryId, skipAutomaticCutout)
            }
        )
    }

    /**
     * 进入网页商品导入页
     */
    private fun navigateToWebProductImport(subCategoryId: Long, skipAutomaticCutout: Boolean) {
        val args = bundleOf(
            "classID" to currentCategoryId,
            "subClassID" to subCategoryId,
            "skipAutomaticCutout" to skipAutomaticCutout
        )
        // The trailing lambda only logs. The Boolean result is ignored here, unlike in
        // navigateToItemDetail.
        findNavController().navigateFromCurrent(
            R.id.navigation_category_detail,
            R.id.action_category_detail_to_web_product_import,
            args
        ) { Logger.w(TAG, "跳转网页商品导入取消") }
    }

    private fun launchAddItemImageSelection(
        skipAutomaticCutout: Boolean,
        action: (ImagePickerHelper) -> Unit
    ) {
        // When the helper is gone because the view was destroyed, the call returns before setting
        // the flag, so no stale choice is left behind.
        val helper = imagePickerHelper ?: return
        // The flag must be set before the picker starts, because the result callback reads it
        // later; if the launch throws, the flag is reset.
        skipAutomaticCutoutForNextAdd = skipAutomaticCutout
        try {
            action(helper)
        } catch (error: Exception) {
            skipAutomaticCutoutForNextAdd = false
            Logger.e(TAG, "启动图片选择失败", error)
        }
    }

    private fun consumeSkipAutomaticCutout(): Boolean {
        // Read-and-clear: the first call after a launch returns the sheet's choice, and any later
        // call returns false.
        val value = skipAutomaticCutoutForNextAdd
        skipAutomaticCutoutForNextAdd = false
        return value
    }

    /**
     * 处理图片URI列表（多选模式）
     */
    private fun handleSelectedImageUris(
        imageUris: List<Uri>,
        classID: Long,
        subClassID: Long,
        skipAutomaticCutout: Boolean
    ) {
        // An empty list returns before any dialog appears, so nothing needs hiding.
        if (imageUris.isEmpty()) {
            Logger.w(TAG, "图片URI列表为空，终止处理")
            return
        }

        // 显示进度对话框
        showProgressDialog(getString(R.string.item_flow_processing_images))

        // 使用协程执行耗时操作
        lifecycleScope.launch {
            try {
                // 将 URI 复制为临时文件并执行扣图
                val tempFiles = createTempImagePathsForSelectedImageUris(imageUris, skipAutomaticCutout)

                // The dialog is dismissed before navigating, so it does not outlive this page.
                hideProgressDialog()

                // 跳转到单品编辑页，传递准备好的临时文件路径
                navigateToItemDetail(
                    tempFiles.first,
                    tempFiles.second,
                    isMulti = true,
                    classID,
                    subClassID
                )
            } catch (e: Exception) {
                Logger.e(TAG, "处理图片URI时发生异常", e)
                hideProgressDialog()
                showToast(getString(R.string.item_flow_image_processing_failed))
            } catch (e: OutOfMemoryError) {
                Logger.e(TAG, "处理图片URI时内存不足", e)
                hideProgressDialog()
                showToast(getString(R.string.core_remaining_images_too_large_or_many))
            } finally {
                // 多张图片处理结束后释放本地扣图引擎
                if (imageUris.size > 1) {
                    // The local cutout engine is released only for batches of more than one image;
                    // a single URI keeps it loaded.
                    BackgroundRemovalUtil.releaseLocalEngine()
                }
            }
        }
    }

    /**
     * 为已选择的图片创建两份临时文件（原图 + 扣图）
     */
    private suspend fun createTempImagePathsForSelectedImageUris(
        imageUris: List<Uri>,
        skipAutomaticCutout: Boolean
    ): Pair<ArrayList<String>, ArrayList<String>> {
        // The activity context is used only for the ML Kit availability check; temp files and
        // cutout use the application context.
        val activity = requireContext()
        val context = requireContext().applicationContext

        val processedPaths = ArrayList<String>()
        val originalPaths = ArrayList<String>()

        try {
            return kotlinx.coroutines.withContext(Dispatchers.IO) {
                // This check only logs. It does not change skipAutomaticCutout, and each image
                // still falls back to its original if the cutout throws.
                if (!skipAutomaticCutout &&
                    BackgroundRemovalUtil.readSettings().autoCutoutEnabled &&
                    !BackgroundRemovalUtil.isMlKitAvailable(activity)
                ) {
                    Logger.i(TAG, "设备缺少Google Play Services，将自动关闭AI抠图")
                }

                // The millisecond time plus the index keeps file names within one batch distinct
                // even when two copies start in the same millisecond.
                imageUris.forEachIndexed { index, uri ->
                    // 将URI复制为原图
                    val originalPath = TempFileManager.copyUriToTempFile(
                        context,
                        uri,
                        "add_item_original_${System.currentTimeMillis()}_$index"
                    )
                    originalPaths.add(originalPath)

                    if (skipAutomaticCutout) {
                        // With cutout skipped, both lists hold the same path for this image.
                        processedPaths.add(originalPath)
                    } else {
                        // 尝试去背景
                        val processedPath = try {
                            val bitmap = BitmapFactory.decodeFile(originalPath)
                            if (bitmap != null) {
                                val scaled = ImageUtils.resizeBitmap(bitmap, MULTI_ADD_IMAGE_MAX_SIDE, MULTI_ADD_IMAGE_MAX_SIDE)
                                // The decoded original is recycled only when the resize returned a
                                // new object, so the bitmap handed to the cutout is never recycled
                                // here.
                                if (scaled !== bitmap && !bitmap.isRecycled) {
                                    bitmap.recycle()
                                }
                                try {
                                    createTempProcessedImagePathWithForegroundCutout(context, scaled)
                                } catch (t: Throwable) {
                                    // Cancellation is rethrown so that it stops the coroutine
                                    // instead of becoming a silent fallback. Every other failure
                                    // falls back to the original path, so both lists grow by one
                                    // for each image.
                                    if (t is kotlinx.coroutines.CancellationException) throw t
                                    Logger.e(TAG, "本地AI主体提取失败，将回退原图", t)
                                    originalPath
                                }
                            } else {
                                Logger.e(TAG, "解码原图失败，使用原图路径")
                                originalPath
                            }
                        } catch (oom: OutOfMemoryError) {
                            Logger.e(TAG, "扣图时内存不足，将使用原图", oom)
                            originalPath
                        } catch (e: Exception) {
                            Logger.e(TAG, "扣图处理发生异常，将使用原图", e)
                            originalPath
                        }
                        processedPaths.add(processedPath)
                    }
                }
                // First holds the originals and second the processed paths, in the same order and
                // with equal length.
                Pair(originalPaths, processedPaths)
            }
        } catch (e: Exception) {
            // The lists are filled in place, so after a partial failure they hold exactly the
            // files made so far, and those are removed before rethrowing.
            TempFileManager.deleteTempFiles(originalPaths)
            TempFileManager.deleteTempFiles(processedPaths)
            throw e
        } catch (e: OutOfMemoryError) {
            TempFileManager.deleteTempFiles(originalPaths)
            TempFileManager.deleteTempFiles(processedPaths)
            throw e
        }
    }

    /**
     * 处理选择的图片（单选模式为 Bitmap，多选走 onImageUrisSelected）
     */
    private fun handleSelectedImages(
        images: List<Bitmap>,
        isMulti: Boolean,
        classID: Long,
        subClassID: Long,
        skipAutomaticCutout: Boolean
    ) {
        // Empty input returns before the dialog appears; the Bitmaps are not recycled in that
        // case.
        if (images.isEmpty()) {
            Logger.w(TAG, "图片列表为空，终止处理")
            return
        }

        // 显示进度对话框
        showProgressDialog(getString(R.string.item_flow_processing_images))

        // 使用协程执行耗时操作
        lifecycleScope.launch {
            try {
                // 在主线程中处理Bitmap对象，然后切换到后台线程执行去背景
                val tempFiles = createTempImagePathsForSelectedImages(images, skipAutomaticCutout)

                // 在主线程中安全地隐藏进度框和跳转
                hideProgressDialog()

                // 跳转到单品详情页面
                navigateToItemDetail(tempFiles.first, tempFiles.second, isMulti, classID, subClassID)

            } catch (e: Exception) {
                Logger.e(TAG, "处理图片时发生异常", e)
                hideProgressDialog()
                // Bitmaps may already have been recycled by the helper's own cleanup;
                // recycleBitmapsOnce skips those through its isRecycled check.
                recycleBitmapsOnce(images)
                showToast(getString(R.string.item_flow_image_processing_failed))
            } catch (e: OutOfMemoryError) {
                Logger.e(TAG, "处理图片时内存不足", e)
                hideProgressDialog()
                recycleBitmapsOnce(images)
                showToast(getString(R.string.core_remaining_images_too_large_or_many))
            } finally {
                if (images.size > 1) {
                    // As in the URI path, the engine is released only for batches of more than one
                    // image.
                    BackgroundRemovalUtil.releaseLocalEngine()
                }
            }
        }
    }

    /**
     * 为已选择的图片创建两份临时文件（原图 + 扣图）
     */
    private suspend fun createTempImagePathsForSelectedImages(
        images: List<Bitmap>,
        skipAutomaticCutout: Boolean
    ): Pair<ArrayList<String>, ArrayList<String>> {
        val activity = requireContext()
        val context = requireContext().applicationContext

        val originalPaths = ArrayList<String>()
        val processedPaths = ArrayList<String>()

        try {
            // 所有耗时的IO操作都移到IO线程中执行
            return kotlinx.coroutines.withContext(Dispatchers.IO) {
                if (!skipAutomaticCutout &&
                    BackgroundRemovalUtil.readSettings().autoCutoutEnabled &&
                    !BackgroundRemovalUtil.isMlKitAvailable(activity)
                ) {
                    Logger.i(TAG, "设备缺少Google Play Services，将自动关闭AI抠图")
                }

                images.forEachIndexed { index, bitmap ->
                    // 创建原图临时文件（保持PNG格式以保证质量）
                    val originalPath = TempFileManager.createTempImageFile(
                        context,
                        bitmap,
                        "add_item_original_${System.currentTimeMillis()}_$index"
                    ) ?: throw java.io.IOException(getString(R.string.item_flow_original_image_save_failed))
                    originalPaths.add(originalPath)

                    // 尝试去背景
                    val processedPath = if (skipAutomaticCutout) {
                        originalPath
                    } else {
                        try {
                            // These Bitmaps go to the cutout at their received size; only the URI
                            // path shrinks images to MULTI_ADD_IMAGE_MAX_SIDE first.
                            createTempProcessedImagePathWithForegroundCutout(context, bitmap)
                        } catch (t: Throwable) {
                            // Same cancellation rule as the URI path: rethrow, otherwise fall back
                            // to the original path.
                            if (t is kotlinx.coroutines.CancellationException) throw t
                            Logger.e(TAG, "本地AI主体提取失败，将回退原图", t)
                            originalPath
                        }
                    }
                    processedPaths.add(processedPath)
                }

                Pair(originalPaths, processedPaths)
            }
        } catch (e: Exception) {
            TempFileManager.deleteTempFiles(originalPaths)
            TempFileManager.deleteTempFiles(processedPaths)
            // Besides deleting the partial files, this recycles the input Bitmaps before
            // rethrowing, so the caller's second recycle call finds them already recycled.
            recycleBitmapsOnce(images)
            throw e
        } catch (e: OutOfMemoryError) {
            TempFileManager.deleteTempFiles(originalPaths)
            TempFileManager.deleteTempFiles(processedPaths)
            recycleBitmapsOnce(images)
            throw e
        }
    }

    /**
     * 跳转到单品详情页（新增模式）
     * 传递文件路径而非Bitmap对象
     */
    private fun navigateToItemDetail(
        originalImagePaths: ArrayList<String>,
        processedImagePaths: ArrayList<String>,
        isMulti: Boolean,
        classID: Long,
        subClassID: Long
    ) {
        try {
            // 检查文件路径列表大小是否匹配
            if (originalImagePaths.size != processedImagePaths.size) {
                // Mismatched counts would pair originals with the wrong processed images, so both
                // sets are deleted and the user is asked to retry.
                Logger.e(TAG, "临时文件数量不一致: original=${originalImagePaths.size}, processed=${processedImagePaths.size}")
                TempFileManager.deleteTempFiles(originalImagePaths)
                TempFileManager.deleteTempFiles(processedImagePaths)
                showToast(getString(R.string.core_remaining_image_save_retry))
                return
            }

            // 将文件路径列表转换为逗号分隔的字符串传递给Navigation
            val originalPathsString = originalImagePaths.joinToString(",")
            val processedPathsString = processedImagePaths.joinToString(",")

            val bundle = bundleOf(
                "isAddNew" to true,
                "originalImagePaths" to originalPathsString,
                "processedImagePaths" to processedPathsString,
                "classID" to classID,
                "subClassID" to subClassID,
                "isMulti" to isMulti
            )

            // When navigateFromCurrent returns false, no page will take over the temp files, so
            // they are deleted here; the lambda only logs.
            if (!findNavController().navigateFromCurrent(
                    R.id.navigation_category_detail,
                    R.id.action_category_detail_to_item_container,
                    bundle
                ) { Logger.w(TAG, "跳转单品编辑页取消") }
            ) {
                TempFileManager.deleteTempFiles(originalImagePaths)
                TempFileManager.deleteTempFiles(processedImagePaths)
            }

        } catch (e: Exception) {
            // A throw during navigation also deletes both sets, because the files would otherwise
            // stay behind unused.
            Logger.e(TAG, "跳转到单品详情页失败", e)
            // 删除已创建的临时文件
            TempFileManager.deleteTempFiles(originalImagePaths)
            TempFileManager.deleteTempFiles(processedImagePaths)
            showToast(getString(R.string.core_remaining_navigation_retry))
        }
    }

    /**
     * Wraps navigateFromCurrent with this page's destination ID and a log message. The card and
     * settings callers ignore the returned Boolean.
     */
    private fun navigateFromCategoryDetail(
        actionId: Int,
        args: Bundle? = null,
        skippedMessage: String
    ): Boolean = findNavController().navigateFromCurrent(
        R.id.navigation_category_detail,
        actionId,
        args
    ) { Logger.w(TAG, skippedMessage) }

    /** Cuts the foreground out of [bitmap] and saves it as a temp image, returning its path. */
    private suspend fun createTempProcessedImagePathWithForegroundCutout(context: Context, bitmap: Bitmap): String =
        TempFileManager.createTempImageFile(context, BackgroundRemovalUtil.processImage(bitmap, context), "processed")
            ?: throw java.io.IOException(getString(R.string.item_flow_processed_image_save_failed))

    internal fun updateCameraStatusText(text: String) {
        // Replaces the message of the dialog currently shown, and does nothing when there is none.
        progressDialog?.setMessage(text)
    }

    // ==================== Bitmap安全回收工具方法 ====================

    /**
     * 安全地一次性回收Bitmap列表，避免重复回收或使用已回收的Bitmap
     * @param bitmapLists 可变数量的Bitmap列表
     */
    fun recycleBitmapsOnce(vararg bitmapLists: List<Bitmap>) {
        // An identity set ensures that a Bitmap listed twice, or found in several lists, is
        // recycled once; Bitmaps recycled elsewhere are skipped by the isRecycled check.
        val recycledBitmaps = java.util.Collections.newSetFromMap(java.util.IdentityHashMap<Bitmap, Boolean>())

        bitmapLists.forEach { bitmapList ->
            bitmapList.forEach { bitmap ->
                // 使用IdentityHashMap确保同一对象不会被多次添加
                if (recycledBitmaps.add(bitmap) && !bitmap.isRecycled) {
                    bitmap.recycle()
                }
            }
        }
    }

    /**
     * 显示进度对话框
     */
    private fun showProgressDialog(message: String) {
        // The dialog cannot be cancelled by the user, so it stays until hideProgressDialog
        // dismisses it.
        progressDialog = ProgressDialog(requireContext()).apply {
            setMessage(message)
            setCancelable(false)
            show()
        }
    }
    
    /**
     * 隐藏进度对话框
     */
    private fun hideProgressDialog() {
        // With no dialog showing this does nothing, so the error paths and onDestroyView can call
        // it unconditionally.
        progressDialog?.dismiss()
        progressDialog = null
    }
    
    /**
     * 显示Toast消息
     */
    private fun showToast(message: String) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }

    // ==================== 状态管理方法 ====================

    private fun showLoadingState() {
        // The loading layout replaces the list, and the swipe indicator is switched off.
        binding.swipeRefresh.isRefreshing = false
        binding.layoutLoading.visibility = View.VISIBLE
        binding.rvSubCategories.visibility = View.GONE
        binding.layoutEmpty.visibility = View.GONE
        binding.layoutError.visibility = View.GONE
    }

    private fun hideLoadingState() {
        binding.swipeRefresh.isRefreshing = false
        binding.layoutLoading.visibility = View.GONE
        binding.rvSubCategories.visibility = View.VISIBLE
        binding.layoutEmpty.visibility = View.GONE
        binding.layoutError.visibility = View.GONE
    }

    private fun showErrorState(message: String?) {
        binding.swipeRefresh.isRefreshing = false
        binding.layoutLoading.visibility = View.GONE
        binding.rvSubCategories.visibility = View.GONE
        binding.layoutEmpty.visibility = View.GONE
        binding.layoutError.visibility = View.VISIBLE

        // A null message keeps whatever error text was shown before.
        message?.let {
            binding.tvErrorMessage.text = it
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // 清理进度对话框
        hideProgressDialog()
        // Helper 内持有选择器与监听，Fragment 销毁时显式释放引用
        imagePickerHelper?.release()
        imagePickerHelper = null
        // 清理binding引用，防止内存泄漏
        _binding = null
    }

    override fun onMoreClick(categoryId: Long) {
        // 分类设置入口由 Toolbar 右侧按钮承接，卡片回调不参与跳转。
    }
}
