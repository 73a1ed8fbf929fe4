/*
 * Drives the wardrobe home page: it shows the current wardrobe either as category cards or as a
 * one- or two-column item list with main and sub-category filter chips, and it starts the flows
 * for switching wardrobes, searching, sorting and adding items. WardrobeViewModel publishes the
 * data through LiveData, and the observers in setupObservers push it into the adapters and call
 * updateUIState, which picks between the loading, error, empty and content views. Adding an item
 * records the target class, mode and cutout choice in fields, then opens a picker through
 * ImagePickerHelper. The chosen images are written to temp files on the IO dispatcher, and their
 * paths are passed to the item container screen; the files are deleted when that navigation is
 * skipped or fails. The pending add-item fields survive recreation through the saved instance
 * state, and the bottom navigation stays disabled from picker launch until the flow ends.
 */
package com.torlenor.wardrobe.ui.wardrobe

import android.app.ProgressDialog
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.torlenor.wardrobe.MainActivity
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.constants.enums.SortType
import com.torlenor.wardrobe.data.model.ClassModel
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.WardrobeModel
import com.torlenor.wardrobe.data.network.NetworkResult
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.NetworkRepository
import com.torlenor.wardrobe.databinding.FragmentWardrobeBinding
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.manager.RefreshEventManager
import com.torlenor.wardrobe.manager.WardrobeManager
import com.torlenor.wardrobe.ui.common.actionsheet.ActionSheetUtils
import com.torlenor.wardrobe.ui.common.dialogs.GeneralSortDialog
import com.torlenor.wardrobe.ui.common.dialogs.WardrobePickerDialog
import com.torlenor.wardrobe.ui.common.menu.AttachActionMenu
import com.torlenor.wardrobe.ui.common.menu.AttachActionMenuItem
import com.torlenor.wardrobe.ui.common.menu.GroupedActionMenu
import com.torlenor.wardrobe.ui.common.menu.GroupedActionMenuItem
import com.torlenor.wardrobe.ui.common.menu.GroupedActionMenuPopup
import com.torlenor.wardrobe.ui.common.menu.GroupedActionMenuSection
import com.torlenor.wardrobe.ui.common.widgets.CategoryCardView
import com.torlenor.wardrobe.ui.common.widgets.DropdownButtonPosition
import com.torlenor.wardrobe.ui.common.widgets.NavigationBarStyle
import com.torlenor.wardrobe.ui.navigation.navigateFromCurrent
import com.torlenor.wardrobe.ui.wardrobe.adapter.CategoryAdapter
import com.torlenor.wardrobe.ui.wardrobe.adapter.HomeFilterChipAdapter
import com.torlenor.wardrobe.ui.wardrobe.adapter.HomeItemListAdapter
import com.torlenor.wardrobe.ui.wardrobe.dialogs.HomeListDisplaySettingsDialog
import com.torlenor.wardrobe.utils.BackgroundRemovalUtil
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.ImagePickerHelper
import com.torlenor.wardrobe.utils.ImageUtils
import com.torlenor.wardrobe.utils.Logger
import com.torlenor.wardrobe.utils.NetworkUtils
import com.torlenor.wardrobe.utils.TempFileManager
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Collections
import java.util.IdentityHashMap
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 衣橱页面Fragment
 *
 * <p>导航失败时自动清理已创建的临时文件，防止临时文件残留占用磁盘空间。
 */
@AndroidEntryPoint(Fragment::class)
class WardrobeFragment : Hilt_WardrobeFragment(), CategoryCardView.OnCategoryCardListener {
    
    /**
     * The state keys below are used by both onSaveInstanceState and onCreate. Each put and get
     * must use the same key and type, or the restored add-item state falls back to its default
     * without any error.
     */
    companion object {
        private const val TAG = "WardrobeFragment"
        private const val MULTI_ADD_IMAGE_MAX_SIDE = 1280
        
        // 状态保存常量
        private const val STATE_TEMP_CLASS_ID = "add_item_temp_class_id"
        private const val STATE_TEMP_SUB_CLASS_ID = "add_item_temp_sub_class_id"
        private const val STATE_IS_MULTI_MODE = "add_item_is_multi_mode"
        private const val STATE_SKIP_AUTOMATIC_CUTOUT = "add_item_skip_automatic_cutout"
        /**
         * Must equal the request key given to the picker dialog in onWardrobeSelectorClick, which
         * passes the same text as a literal. The listener registered in onViewCreated only
         * receives results sent under this key.
         */
        private const val WARDROBE_PICKER_RESULT_KEY = "wardrobe_home_picker_result"
    }
    
    /**
     * Backing field for the view binding. It is set in onCreateView and cleared in onDestroyView,
     * so the fragment does not hold the view tree after the view is destroyed.
     */
    private var _binding: FragmentWardrobeBinding? = null
    /**
     * Throws IllegalArgumentException with the given message when read outside the view lifecycle.
     * For example, this happens in a coroutine in the fragment's lifecycleScope that resumes after
     * onDestroyView.
     */
    private val binding get() = requireNotNull(_binding) { "WardrobeFragment仅应在View生命周期内访问binding" }
    
    /**
     * Scoped to this fragment through ViewModelProvider(this) and assigned at the start of
     * onCreateView, so anything that reads it must run after that point.
     */
    private lateinit var wardrobeViewModel: WardrobeViewModel
    
    // 图片选择辅助类
    private var imagePickerHelper: ImagePickerHelper? = null
    
    // 注入NetworkRepository
    @Inject
    lateinit var networkRepository: NetworkRepository
    
    // 注入WardrobeManager
    @Inject
    lateinit var wardrobeManager: WardrobeManager
    
    /**
     * Source of the home refresh and app-initialised events observed in setupObservers. It also
     * receives every refresh the user triggers: pull-to-refresh, the empty-state button and the
     * retry button.
     */
    @Inject
    lateinit var refreshEventManager: RefreshEventManager
    
    // 存储临时的classID和subClassID用于图片选择回调
    private var tempClassID: Long = 0L
    /**
     * These add-item values are written before a picker is launched and read when its callback
     * arrives. They are saved in onSaveInstanceState, so a callback that lands after the fragment
     * is recreated still sees the class, sub-class, mode and cutout choice made before launch.
     */
    private var tempSubClassID: Long = 0L
    /**
     * Set by launchAddItemImageSelection. It decides whether URI results are handled directly, and
     * it is forwarded as isMulti for bitmap results.
     */
    private var isMultiMode: Boolean = false
    /**
     * One-shot flag. consumeSkipAutomaticCutout reads and clears it, and cancel, picker error and
     * launch failure also clear it, so a choice made for one add does not carry over into the
     * next.
     */
    private var skipAutomaticCutoutForNextAdd: Boolean = false
    
    // 进度对话框
    internal var progressDialog: ProgressDialog? = null
    
    // 分类筛选适配器
    private lateinit var subCategoryAdapter: HomeFilterChipAdapter
    /**
     * Both chip adapters are built in setupRecyclerView. Their options and selected IDs come from
     * ViewModel LiveData through submitMainCategoryOptions and submitSubCategoryOptions.
     */
    private lateinit var mainCategoryAdapter: HomeFilterChipAdapter
    
    // 物品列表适配器
    private lateinit var homeItemAdapter: HomeItemListAdapter
    
    // 分类适配器
    private lateinit var categoryAdapter: CategoryAdapter
    /**
     * Set by a chip tap in list mode and cleared by the next listItems emission, which then
     * scrolls the list to the top once the new items are committed.
     */
    private var pendingHomeListResetToTop = false
    /**
     * Kept so that showToolbarMenu can dismiss the previous popup before opening another, and so
     * that onDestroyView can dismiss it.
     */
    private var toolbarMenuPopup: GroupedActionMenuPopup? = null
    
    // 抠图结果启动器
    private val cutoutResultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == android.app.Activity.RESULT_OK) {
            // Only a RESULT_OK that carries a non-null path continues; a cancelled editor or a
            // missing extra ends here without a message. The launcher is a property initializer,
            // so it is registered when the fragment is constructed, before the fragment is
            // created, as the Activity Result API requires.
            val resultPath = result.data?.getStringExtra("extra_result_path")
            if (resultPath != null) {
                // 显示抠图完成提示
                android.widget.Toast.makeText(
                    context,
                    R.string.remaining_cutout_completed,
                    android.widget.Toast.LENGTH_SHORT
                ).show()
                
                // 创建单品并跳转
                createItemFromCutoutResult(resultPath)
            }
        }
    }
    
    /**
     * Opens the item container in add mode for a single image, using the same file as both the
     * original and the processed path. The class and sub-class IDs are both 0.
     */
    private fun createItemFromCutoutResult(fileName: String) {
        try {
            val args = bundleOf(
                "isAddNew" to true,
                "isMulti" to false,
                "classID" to 0L,
                "subClassID" to 0L,
                "originalImagePaths" to fileName,
                "processedImagePaths" to fileName
            )
            
            // A false result means navigateFromWardrobe skipped the navigation, and nothing more
            // is done. Only an exception shows the retry toast.
            if (!navigateFromWardrobe(
                    R.id.action_wardrobe_to_item_container,
                    args,
                    "抠图结果创建单品跳转取消"
                )
            ) {
                return
            }
        } catch (e: Exception) {
            Logger.e(TAG, "跳转到详情页失败", e)
            showToast(getString(R.string.remaining_navigation_failed_retry))
        }
    }
    
    /**
     * Restores the pending add-item state written by onSaveInstanceState. Without a saved bundle,
     * the field initialisers stay in effect: 0 for both IDs and false for both flags.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // 恢复状态数据
        savedInstanceState?.let { bundle ->
            tempClassID = bundle.getLong(STATE_TEMP_CLASS_ID, 0L)
            tempSubClassID = bundle.getLong(STATE_TEMP_SUB_CLASS_ID, 0L)
            isMultiMode = bundle.getBoolean(STATE_IS_MULTI_MODE, false)
            skipAutomaticCutoutForNextAdd = bundle.getBoolean(STATE_SKIP_AUTOMATIC_CUTOUT, false)
        }
    }
    
    /**
     * Pairs with onCreate, and each key and type must match the reads there. All four pending
     * add-item values are written every time, even when no add flow is open.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        // 保存状态数据
        outState.putLong(STATE_TEMP_CLASS_ID, tempClassID)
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
        wardrobeViewModel = ViewModelProvider(this)[WardrobeViewModel::class.java]
        
        _binding = FragmentWardrobeBinding.inflate(inflater, container, false)
        
        // Setup runs in this order for a reason. setupObservers needs the adapters created in
        // setupRecyclerView, and every step reads binding, so inflation must come first.
        setupUI()
        setupRecyclerView()
        setupObservers()
        setupClickListeners()
        
        return binding.root
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // Registered on parentFragmentManager, the same manager the picker dialog is shown on, and
        // tied to the view lifecycle owner, so results are delivered only while the view exists. A
        // bundle without a selected wardrobe is ignored.
        parentFragmentManager.setFragmentResultListener(WARDROBE_PICKER_RESULT_KEY, viewLifecycleOwner) { _, bundle ->
            WardrobePickerDialog.selectedWardrobe(bundle)?.let { selected ->
                onWardrobeSelected(selected)
            }
        }
        
        // 设置窗口插图，为RecyclerView添加左右系统栏内边距
        setupWindowInsets()
        
        // Toolbar wiring and the first title lookup happen here rather than in onCreateView.
        // During onCreateView, viewLifecycleOwnerLiveData has no value yet, and updateToolbarTitle
        // would simply return.
        setupToolbar()
        
        // 初始化ImagePickerHelper
        setupImagePickerHelper()
        
        // 清理旧临时文件
        cleanupOldTempFiles()
        
        // 设置BackgroundRemovalUtil的NetworkRepository
        BackgroundRemovalUtil.setNetworkRepository(networkRepository)
    }
    
    /**
     * 设置窗口插图，使内容左右避开系统栏，并保持初始底部内边距
     */
    private fun setupWindowInsets() {
        // Read once, before the listener is installed. Every inset dispatch then restores the
        // layout's own bottom padding instead of stacking values; only left and right follow the
        // system bars, and top keeps its current value.
        val initialPaddingBottom = binding.rvCategories.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(binding.rvCategories) { view, windowInsets ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(
                insets.left,
                view.paddingTop,
                insets.right,
                initialPaddingBottom
            )
            // Returned unconsumed, so other views in the hierarchy still receive the same insets.
            windowInsets
        }
    }
    
    override fun onResume() {
        super.onResume()
        // Re-applies the list empty-state colours and re-reads the sort and display preferences
        // each time the page resumes. checkAndRefreshIfEmpty runs here on every resume and also
        // when appInitializedEvent reports true.
        bindListEmptyAppearance()
        // 刷新排序类型显示
        wardrobeViewModel.refreshSortTypeFromPreferences()
        // 刷新显示配置
        wardrobeViewModel.refreshDisplayConfigFromPreferences()
        // 检查是否需要刷新
        wardrobeViewModel.checkAndRefreshIfEmpty()
    }
    
    /**
     * 设置工具栏
     */
    private fun setupToolbar() {
        binding.toolbar.apply {
            // 设置导航栏样式
            setNavigationStyle(NavigationBarStyle.PRIMARY)
            
            // 设置下拉按钮居中
            setDropdownButtonPosition(DropdownButtonPosition.CENTER)
            
            // 显示下拉箭头图标
            setShowDropdownArrow(true)
            
            // 设置下拉按钮标题颜色为导航栏图标颜色
            setDropdownTitleColor(ColorManager.getNavigationTintColor(requireContext()))
            
            // 设置左侧按钮为概览图标
            setLeftButtonIcon(R.drawable.ic_overview)
            // The left button opens the item overview with no category, and the dropdown opens the
            // wardrobe picker. Right button 1 goes to search, and right button 2 opens the grouped
            // toolbar menu.
            setLeftButtonClickListener {
                onOverviewButtonClick()
            }
            
            // 设置下拉按钮点击事件
            setDropdownButtonClickListener {
                onWardrobeSelectorClick()
            }
            
            // 设置右侧按钮1为搜索图标
            setRightButton1Icon(R.drawable.ic_search)
            setRightButton1ClickListener {
                onSearchClick()
            }
            
            // 设置右侧按钮2为更多图标
            setRightButton2Icon(R.drawable.ic_more_circle)
            setRightButton2ClickListener {
                showToolbarMenu()
            }
        }
        
        // The lookup runs asynchronously in the view's lifecycle scope, so the title is filled in
        // only when the current wardrobe has been read.
        updateToolbarTitle()
    }
    
    /**
     * 设置ImagePickerHelper
     */
    private fun setupImagePickerHelper() {
        // A new helper is created for each view and released in onDestroyView. If it is missing
        // when an add option is chosen, launchAddItemImageSelection shows a toast instead of
        // opening a picker.
        imagePickerHelper = ImagePickerHelper(this)
        
        imagePickerHelper?.setOnImageSelectedListener(object : ImagePickerHelper.OnImageSelectedListener {
            // Bitmap results are processed with the mode, IDs and cutout choice captured before
            // the picker opened. consumeSkipAutomaticCutout also clears the flag for the next add.
            override fun onImagesSelected(images: List<Bitmap>) {
                handleSelectedImages(
                    images,
                    isMultiMode,
                    tempClassID,
                    tempSubClassID,
                    consumeSkipAutomaticCutout()
                )
            }
            
            // Only multi mode takes URIs; returning false reports that the URIs were not handled
            // here. handleSelectedImageUris always navigates with isMulti set to true.
            override fun onImageUrisSelected(imageUris: List<Uri>): Boolean {
                if (!isMultiMode) return false

                handleSelectedImageUris(
                    imageUris,
                    tempClassID,
                    tempSubClassID,
                    consumeSkipAutomaticCutout()
                )
                return true
            }

            // Cancel and error both clear the one-shot cutout flag and re-enable the bottom
            // navigation that launchAddItemImageSelection disabled.
            override fun onImageSelectionCanceled() {
                skipAutomaticCutoutForNextAdd = false
                setBottomNavigationInteractionEnabled(true)
            }
            
            override fun onImageSelectionError(error: String) {
                skipAutomaticCutoutForNextAdd = false
                setBottomNavigationInteractionEnabled(true)
                Logger.e(TAG, "图片选择出错: $error")
                showToast(getString(R.string.remaining_image_selection_failed_reason, error))
            }
        })
    }

    private fun updateToolbarTitle() {
        // Runs in the view's lifecycle scope, so the lookup is cancelled when the view is
        // destroyed; with no view the title is set again when the view is recreated.
        val owner = viewLifecycleOwnerLiveData.value ?: return
        owner.lifecycleScope.launch {
            try {
                // Three cases fall back to the built-in default name: Success with a null
                // wardrobe, Error, and any thrown exception. Loading leaves the current title
                // unchanged.
                when (val wardrobeResult = wardrobeManager.getCurrentWardrobe()) {
                    is DataResult.Success -> {
                        val wardrobe = wardrobeResult.data
                        if (wardrobe == null) {
                            binding.toolbar.setTitleText(getString(R.string.builtin_wardrobe_default))
                        } else {
                            val displayTitle = localizedSystemName(requireContext(), wardrobe)
                            binding.toolbar.setTitleText(displayTitle)
                        }
                    }
                    is DataResult.Error -> {
                        binding.toolbar.setTitleText(getString(R.string.builtin_wardrobe_default))
                    }
                    is DataResult.Loading -> {
                        // 不更新标题
                    }
                }
            } catch (e: Exception) {
                Logger.e("WardrobeFragment", "更新工具栏标题失败", e)
                binding.toolbar.setTitleText(getString(R.string.builtin_wardrobe_default))
            }
        }
    }

    private fun setupUI() {
        // One background colour, read from ColorManager, is applied to the root, the refresh
        // layout, the filter bar and all three RecyclerViews. The refresh spinner takes the accent
        // text colour.
        val pageBg = ColorManager.getPageBackgroundColor(requireContext())
        binding.root.setBackgroundColor(pageBg)
        binding.swipeRefresh.setBackgroundColor(pageBg)
        binding.layoutListFilters.setBackgroundColor(pageBg)
        binding.rvMainCategories.setBackgroundColor(pageBg)
        binding.rvSubCategories.setBackgroundColor(pageBg)
        binding.rvCategories.setBackgroundColor(pageBg)
        binding.swipeRefresh.setColorSchemeColors(
            ColorManager.getAccentTextColor(requireContext())
        )
        bindListEmptyAppearance()
    }

    private fun setupRecyclerView() {
        // Both main-content adapters are created up front. rvCategories starts with the category
        // adapter, and applyLayoutMode swaps in the item adapter for list modes.
        categoryAdapter = CategoryAdapter(this)
        homeItemAdapter = HomeItemListAdapter(
            onItemClick = { item -> onHomeListItemClick(item) },
            onWearIncrementClick = { item -> onHomeWearIncrementClick(item) },
            onItemLongClick = { anchor, item -> onHomeListItemLongClick(anchor, item) }
        )
        // A chip tap marks a pending scroll-to-top before changing the selection, so the flag is
        // already set when the resulting listItems emission arrives. A long press opens the item
        // overview for that chip instead of filtering.
        mainCategoryAdapter = HomeFilterChipAdapter(
            onChipClick = { option ->
                requestHomeListResetToTop()
                wardrobeViewModel.setSelectedCategory(option.id)
            },
            onChipLongClick = { _, option ->
                onMainCategoryChipLongClick(option)
            }
        )
        subCategoryAdapter = HomeFilterChipAdapter(
            onChipClick = { option ->
                requestHomeListResetToTop()
                wardrobeViewModel.setSelectedSubCategory(option.id)
            },
            onChipLongClick = { _, option ->
                onSubCategoryChipLongClick(option)
            }
        )
        binding.rvCategories.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = categoryAdapter
        }
        binding.rvMainCategories.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = mainCategoryAdapter
        }
        binding.rvSubCategories.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = subCategoryAdapter
        }
    }

    private fun setupObservers() {
        wardrobeViewModel.categoriesWithItems.observe(viewLifecycleOwner) { categoriesWithPreview ->
            categoryAdapter.updateCategories(categoriesWithPreview)
            // Card content, list content, mode, loading, empty and error all call updateUIState.
            // It re-reads every current value from the ViewModel rather than using the value just
            // emitted.
            updateUIState()
        }

        wardrobeViewModel.listItems.observe(viewLifecycleOwner) { items ->
            val shouldResetToTop = consumePendingHomeListResetToTop()
            homeItemAdapter.submitItems(
                items,
                !shouldResetToTop,
                {
                    // 列表提交完成后按需回到顶部
                    if (shouldResetToTop) {
                        scrollHomeListToTop()
                    }
                }
            )
            updateUIState()
        }

        wardrobeViewModel.layoutMode.observe(viewLifecycleOwner) { layoutMode ->
            homeItemAdapter.updateLayoutMode(layoutMode)
            // The adapter is told the mode first. applyLayoutMode then attaches the matching
            // adapter with a new layout manager, and updateUIState runs last, so visibility
            // reflects the new mode.
            applyLayoutMode(layoutMode)
            updateEmptyStateCopy(layoutMode)
            updateUIState()
        }

        wardrobeViewModel.displayConfig.observe(viewLifecycleOwner) { displayConfig ->
            homeItemAdapter.updateDisplayConfig(displayConfig)
        }

        wardrobeViewModel.sizeNameMap.observe(viewLifecycleOwner) { sizeNameMap ->
            homeItemAdapter.updateSizeNameMap(sizeNameMap)
        }

        wardrobeViewModel.mainCategoryOptions.observe(viewLifecycleOwner) { options ->
            submitMainCategoryOptions(options)
        }

        wardrobeViewModel.subCategoryOptions.observe(viewLifecycleOwner) { options ->
            submitSubCategoryOptions(options)
        }

        // Selection changes resubmit the current option list with the new ID, and option changes
        // resubmit with the current selection, so either update alone redraws the chips. A null
        // option list becomes empty.
        wardrobeViewModel.selectedCategoryId.observe(viewLifecycleOwner) { selectedCategoryId ->
            submitMainCategoryOptions(
                options = wardrobeViewModel.mainCategoryOptions.value.orEmpty(),
                selectedId = selectedCategoryId
            )
        }

        wardrobeViewModel.selectedSubCategoryId.observe(viewLifecycleOwner) { selectedSubCategoryId ->
            submitSubCategoryOptions(
                options = wardrobeViewModel.subCategoryOptions.value.orEmpty(),
                selectedId = selectedSubCategoryId
            )
        }

        // 观察加载状态
        wardrobeViewModel.isLoading.observe(viewLifecycleOwner) { isLoading ->
            updateUIState()
        }

        // 观察刷新状态
        wardrobeViewModel.isRefreshing.observe(viewLifecycleOwner) { isRefreshing ->
            binding.swipeRefresh.isRefreshing = isRefreshing
        }

        // 观察空状态
        wardrobeViewModel.isEmpty.observe(viewLifecycleOwner) { isEmpty ->
            updateUIState()
        }

        // 观察刷新错误
        wardrobeViewModel.refreshError.observe(viewLifecycleOwner) { error ->
            updateErrorState(error)
        }

        // Null or blank values are ignored. A shown message is handed back through
        // consumeQuickActionMessage right after the toast.
        wardrobeViewModel.quickActionMessage.observe(viewLifecycleOwner) { message ->
            if (!message.isNullOrBlank()) {
                showToast(message)
                wardrobeViewModel.consumeQuickActionMessage()
            }
        }

        // 观察首页刷新事件
        refreshEventManager.homeRefreshEvent.observe(viewLifecycleOwner) { event ->
            // 如果是静默刷新，只更新数据
            if (event.silent) {
                // Events arrive from refreshEventManager, which also receives the user refreshes
                // sent from setupClickListeners. Silent events take the silentRefresh path; all
                // others call refreshData with true.
                wardrobeViewModel.silentRefresh()
            } else {
                // 普通刷新
                wardrobeViewModel.refreshData(true)
            }
        }

        // 观察应用初始化完成事件
        refreshEventManager.appInitializedEvent.observe(viewLifecycleOwner) { initialized ->
            if (initialized) {
                // 只在必要时检查数据
                wardrobeViewModel.checkAndRefreshIfEmpty()
            }
        }
    }

    private fun setupClickListeners() {
        // 浮动按钮点击事件
        binding.fabAdd.setOnClickListener {
            onFabAddClick()
        }


        // Pull-to-refresh, the empty-state refresh button and the retry button do not call the
        // ViewModel directly. They report to refreshEventManager with a reason text, and any
        // resulting homeRefreshEvent is handled by the observer in setupObservers.
        binding.swipeRefresh.setOnRefreshListener {
            refreshEventManager.onUserRefresh("下拉刷新")
        }

        // 空状态按钮点击事件
        binding.btnRefreshEmpty.setOnClickListener {
            refreshEventManager.onUserRefresh("点击空状态刷新按钮")
        }

        // The empty-list create button starts the same add flow as the floating button, including
        // the list-mode target class.
        binding.btnCreateItemEmpty.setOnClickListener {
            onFabAddClick()
        }

        // 错误状态按钮点击事件
        binding.btnRetry.setOnClickListener {
            refreshEventManager.onUserRefresh("点击错误重试按钮")
        }
    }

    /**
     * Card add buttons target the card's category with no sub-category. showAddItemActionSheet
     * stores these IDs for the picker callbacks.
     */
    override fun onAddItemClick(categoryId: Long) {
        showAddItemActionSheet(categoryId, 0L)
    }

    override fun onMoreClick(categoryId: Long) {
        // Runs in the fragment's lifecycleScope. The category is looked up by ID among the first
        // elements of the current categoriesWithItems pairs; missing data or no match only logs a
        // warning and does not navigate.
        lifecycleScope.launch {
            try {
                val categoryWithItems = wardrobeViewModel.categoriesWithItems.value
                if (categoryWithItems.isNullOrEmpty()) {
                    Logger.w("WardrobeFragment", "分类数据未准备好，无法导航")
                    return@launch
                }

                val category = categoryWithItems.firstOrNull { it.first.ID == categoryId }?.first
                if (category == null) {
                    Logger.w("WardrobeFragment", "未找到categoryId=${categoryId}的分类信息")
                    return@launch
                }

                val bundle = bundleOf(
                    "categoryId" to categoryId,
                    "categoryName" to localizedSystemName(requireContext(), category)
                )

                navigateFromWardrobe(
                    R.id.action_wardrobe_to_category_detail,
                    bundle,
                    "跳转分类详情取消"
                )
            } catch (error: Exception) {
                Logger.e("WardrobeFragment", "导航到分类详情页面失败", error)
            }
        }
    }

    override fun onItemClick(item: ItemModel) {
        // Non-positive class IDs are passed on as -1. For example, 0 becomes -1 and 5 stays 5.
        val classID = if (item.classID <= 0L) -1L else item.classID
        val bundle = bundleOf(
            "itemId" to item.ID,
            "classID" to classID
        )
        try {
            navigateFromWardrobe(
                R.id.action_wardrobe_to_item_container,
                bundle,
                "跳转单品详情取消"
            )
        } catch (error: Exception) {
            Logger.e("WardrobeFragment", "跳转到单品详情失败", error)
            showToast(getString(R.string.remaining_navigation_failed_retry))
        }
    }

    /**
     * A card with ID -1 opens the overview with category 0. Other IDs pass through together with
     * the name and system key used for localisation.
     */
    override fun onCategoryTitleClick(category: ClassModel) {
        navigateToItemOverview(
            HomeOverviewTarget(
                if (category.ID == -1L) 0L else category.ID,
                category.name,
                category.systemKey
            )
        )
    }

    private fun onWardrobeSelectorClick() {
        // Loads all wardrobes and, if any exist, shows the picker with the current ID selected.
        // The choice comes back later through the fragment result listener registered in
        // onViewCreated, not through this coroutine.
        lifecycleScope.launch {
            try {
                // 获取衣橱列表
                when (val result = wardrobeManager.getAllWardrobes()) {
                    is DataResult.Success -> {
                        val wardrobes = result.data
                        if (wardrobes.isNotEmpty()) {
                            // 获取当前选中的衣橱ID
                            val currentWardrobeId = wardrobeManager.getCurrentWardrobeID()

                            // 创建衣橱切换弹窗
                            val dialog = WardrobePickerDialog.newInstance()
                                .setResultRequestKey("wardrobe_home_picker_result")
                                .setWardrobeList(wardrobes)
                                .setCurrentSelectedId(currentWardrobeId)

                            // 显示弹窗
                            dialog.show(parentFragmentManager, "WardrobeSwitchDialog")
                        } else {
                            Toast.makeText(requireContext(), R.string.remaining_no_available_wardrobe, Toast.LENGTH_SHORT).show()
                        }
                    }
                    is DataResult.Error -> {
                        Logger.e("WardrobeFragment", "获取衣橱列表失败", result.exception)
                        Toast.makeText(requireContext(), R.string.remaining_wardrobe_list_load_failed, Toast.LENGTH_SHORT).show()
                    }
                    is DataResult.Loading -> {
                        // 加载中无需处理
                    }
                }
            } catch (e: Exception) {
                Logger.e("WardrobeFragment", "显示衣橱切换弹窗失败", e)
                Toast.makeText(requireContext(), R.string.remaining_operation_failed, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * 处理总览按钮点击事件
     * 跳转到单品总览页面
     */
    private fun onOverviewButtonClick() {
        try {
            // An empty target produces an empty bundle in buildOverviewArgs, so the overview opens
            // without category arguments.
            navigateToItemOverview(HomeOverviewTarget())
        } catch (error: Exception) {
            Logger.e("WardrobeFragment", "导航到单品总览页面失败", error)
            Toast.makeText(requireContext(), R.string.remaining_page_navigation_failed, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 处理设置按钮点击事件
     * 跳转到分类管理页面
     */
    private fun onSettingsButtonClick() {
        // Reached from the manage-categories entry in the toolbar menu.
        try {
            navigateFromWardrobe(
                R.id.action_wardrobe_to_category_management,
                skippedMessage = "跳转分类管理取消"
            )
        } catch (error: Exception) {
            Logger.e("WardrobeFragment", "导航到分类管理页面失败", error)
            Toast.makeText(requireContext(), R.string.remaining_page_navigation_failed, Toast.LENGTH_SHORT).show()
        }
    }

    private fun showToolbarMenu() {
        val anchor = binding.toolbar.getRightButton2View()
        val layoutMode = wardrobeViewModel.layoutMode.value ?: HomeLayoutMode.CARD
        // Any open popup is dismissed before the new one is shown, so repeated taps leave a single
        // menu on screen. The menu is built for the current layout mode, with CARD as the default.
        toolbarMenuPopup?.dismiss()
        toolbarMenuPopup = GroupedActionMenu.show(
            anchor,
            buildToolbarMenuSections(layoutMode)
        )
    }

    /**
     * Builds two sections in card mode and three in list modes. The first holds the layout choices
     * with the current one checked, the second (list modes only) holds display settings, and the
     * last holds category management and sorting; nothing is applied until an item is tapped.
     */
    private fun buildToolbarMenuSections(layoutMode: HomeLayoutMode): List<GroupedActionMenuSection> {
        val sections = mutableListOf<GroupedActionMenuSection>()

        // 区块 1：排列方式选择
        sections.add(
            GroupedActionMenuSection(
                items = listOf(
                    GroupedActionMenuItem(
                        title = getString(HomeLayoutMode.CARD.labelRes),
                        isChecked = layoutMode == HomeLayoutMode.CARD,
                        onClick = { wardrobeViewModel.setLayoutMode(HomeLayoutMode.CARD) }
                    ),
                    GroupedActionMenuItem(
                        title = getString(HomeLayoutMode.LIST_SINGLE.labelRes),
                        isChecked = layoutMode == HomeLayoutMode.LIST_SINGLE,
                        onClick = { wardrobeViewModel.setLayoutMode(HomeLayoutMode.LIST_SINGLE) }
                    ),
                    GroupedActionMenuItem(
                        title = getString(HomeLayoutMode.LIST_DOUBLE.labelRes),
                        isChecked = layoutMode == HomeLayoutMode.LIST_DOUBLE,
                        onClick = { wardrobeViewModel.setLayoutMode(HomeLayoutMode.LIST_DOUBLE) }
                    )
                )
            )
        )

        // 区块 2：其余设置（仅列表模式显示显示设置）
        if (layoutMode.isListMode) {
            sections.add(
                GroupedActionMenuSection(
                    items = listOf(
                        GroupedActionMenuItem(
                            title = getString(R.string.remaining_display_settings),
                            onClick = { showDisplaySettingsDialog() }
                        )
                    )
                )
            )
        }

        // 区块 3：管理和排序
        sections.add(
            GroupedActionMenuSection(
                items = listOf(
                    GroupedActionMenuItem(
                        title = getString(R.string.remaining_manage_categories),
                        onClick = { onSettingsButtonClick() }
                    ),
                    GroupedActionMenuItem(
                        title = getString(R.string.remaining_change_sorting),
                        onClick = { showSortOptionsDialog() }
                    )
                )
            )
        )

        return sections
    }

    /**
     * 显示分类排序选项
     */
    private fun showSortOptionsDialog() {
        // RECENT_ADDED is used when no sort type has been published yet. The chosen type goes back
        // through setSortType.
        val currentSortType = wardrobeViewModel.currentSortType.value ?: SortType.RECENT_ADDED
        GeneralSortDialog.newInstanceForItems(
            currentSortType = currentSortType,
            onSortSelected = { sortType ->
                wardrobeViewModel.setSortType(sortType)
            }
        ).show(childFragmentManager, "HomeSortOptions")
    }

    private fun showDisplaySettingsDialog() {
        // Missing values fall back to DEFAULT and CARD. statusBadgeOnly is true only for
        // LIST_DOUBLE.
        val currentConfig = wardrobeViewModel.displayConfig.value ?: HomeListDisplayConfig.DEFAULT
        val currentLayoutMode = wardrobeViewModel.layoutMode.value ?: HomeLayoutMode.CARD
        HomeListDisplaySettingsDialog.newInstance(
            currentConfig = currentConfig,
            statusBadgeOnly = currentLayoutMode == HomeLayoutMode.LIST_DOUBLE,
            onConfigChanged = { newConfig ->
                wardrobeViewModel.updateDisplayConfig(newConfig)
            }
        ).show(childFragmentManager, "HomeListDisplaySettingsDialog")
    }

    /**
     * 点击衣橱切换事件处理
     * @param wardrobe 被选中的衣橱
     */
    private fun onWardrobeSelected(wardrobe: WardrobeModel) {
        lifecycleScope.launch {
            try {
                // Switches through wardrobeManager. On success the toolbar title is looked up
                // again and a toast names the new wardrobe; on Error only a failure toast appears,
                // and Loading is ignored.
                val result = wardrobeManager.switchToWardrobe(wardrobe.ID)

                when (result) {
                    is DataResult.Success -> {
                        // 更新工具栏标题显示当前衣橱
                        updateToolbarTitle()
                        // 提示切换成功
                        Toast.makeText(
                            requireContext(),
                            getString(R.string.remaining_switched_to_wardrobe, requireContext().localizedSystemName(wardrobe)),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    is DataResult.Error -> {
                        Logger.e("WardrobeFragment", "切换衣橱失败", result.exception)
                        Toast.makeText(requireContext(), getString(R.string.remaining_switch_failed), Toast.LENGTH_SHORT).show()
                    }
                    else -> {
                        // 加载状态处理
                    }
                }

            } catch (e: Exception) {
                Logger.e("WardrobeFragment", "切换衣橱时发生异常", e)
                Toast.makeText(requireContext(), R.string.remaining_switch_failed, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * 搜索按钮点击事件
     * 跳转到搜索页面
     */
    private fun onSearchClick() {
        try {
            // Like every navigation here, it is skipped by navigateFromCurrent unless the current
            // destination is the wardrobe page. A thrown exception shows the navigation-failed
            // toast.
            navigateFromWardrobe(
                R.id.action_wardrobe_to_wardrobe_search,
                skippedMessage = "跳转衣橱搜索取消"
            )
        } catch (e: Exception) {
            Logger.e("WardrobeFragment", "导航到搜索页面失败", e)
            showToast(getString(R.string.remaining_page_navigation_failed))
        }
    }

    /**
     * 悬浮按钮（+）点击事件
     * 显示物品添加操作面板
     */
    private fun onFabAddClick() {
        // In list modes, the new item targets the class and sub-class that the ViewModel resolves
        // from the current filters. In card mode both IDs are 0.
        val layoutMode = wardrobeViewModel.layoutMode.value ?: HomeLayoutMode.CARD
        if (layoutMode.isListMode) {
            val target = wardrobeViewModel.resolveCurrentAddTarget()
            showAddItemActionSheet(target.classId, target.subClassId)
        } else {
            showAddItemActionSheet()
        }
    }

    private fun showAddItemActionSheet() {
        // Entry point for card mode, with no target class or sub-class.
        showAddItemActionSheet(0L, 0L)
    }

        /**
         * The IDs are stored in fields rather than captured, because picker results arrive later
         * through the listener set in setupImagePickerHelper. Web import gets them as arguments
         * instead, and every option passes on the sheet's skipAutomaticCutout choice.
         */
        private fun showAddItemActionSheet(classID: Long, subClassID: Long) {
                // 保存参数
                tempClassID = classID
                tempSubClassID = subClassID
                ActionSheetUtils.showAddItemActionSheet(
                        context = requireContext(),
                        onCameraClick = { skipAutomaticCutout ->
                                launchAddItemImageSelection(
                                        isMulti = false,
                                        skipAutomaticCutout = skipAutomaticCutout
                                ) { imagePickerHelper ->
                                        TakePictureAction(imagePickerHelper)
                                }
                        },
                        onSingleImageClick = { skipAutomaticCutout ->
                                launchAddItemImageSelection(
                                        isMulti = false,
                                        skipAutomaticCutout = skipAutomaticCutout
                                ) { imagePickerHelper ->
                                        PickSingleImageAction(imagePickerHelper)
                                }
                        },
                        onMultipleImagesClick = { skipAutomaticCutout ->
                                launchAddItemImageSelection(
                                        isMulti = true,
                                        skipAutomaticCutout = skipAutomaticCutout
                                ) { imagePickerHelper ->
                                        PickMultipleImagesAction(imagePickerHelper)
                                }
                        },
                        onWebImportClick = { skipAutomaticCutout ->
                                navigateToWebProductImport(classID, subClassID, skipAutomaticCutout)
                        }
                )
        }

        private fun navigateToWebProductImport(
                classID: Long,
                subClassID: Long,
                skipAutomaticCutout: Boolean
        ) {

                val args =
                        bundleOf(
                                "classID" to classID,
                                "subClassID" to subClassID,
                                "skipAutomaticCutout" to skipAutomaticCutout
                        )
                // The expected source is navigation_wardrobe, as for the other navigations in this
                // class. The Boolean result is not used, so nothing further happens here when the
                // navigation is skipped.
                findNavController().navigateFromCurrent(
                        expectedSourceDestinationId = R.id.navigation_wardrobe,
                        actionId = R.id.action_wardrobe_to_web_product_import,
                        args = args,
                        onSkipped = WebProductImportNavigationLogger
                )
        }

        private fun launchAddItemImageSelection(
                isMulti: Boolean,
                skipAutomaticCutout: Boolean,
                action: (ImagePickerHelper) -> Unit
        ) {
                // Without a helper, this only shows a toast and leaves the flags and the bottom
                // navigation untouched.
                val imagePickerHelper =
                        imagePickerHelper
                                ?: run {
                                        showToast(getString(R.string.remaining_image_picker_not_ready))

                                        return
                                }
                // Mode and cutout choice are recorded before the picker starts, because its
                // callbacks read them. The bottom navigation then stays disabled until a callback,
                // the end of processing, a launch failure or onDestroyView turns it back on.
                isMultiMode = isMulti

                skipAutomaticCutoutForNextAdd = skipAutomaticCutout
                setBottomNavigationInteractionEnabled(false)

                try {

                        action.invoke(imagePickerHelper)
                } catch (e: Exception) {

                        // If the launch itself throws, no callback will arrive, so the flag and
                        // the bottom navigation are reset here.
                        skipAutomaticCutoutForNextAdd = false
                        setBottomNavigationInteractionEnabled(true)
                        Logger.e("WardrobeFragment", "启动图片选择失败", e)
                        showToast(getString(R.string.remaining_open_image_picker_failed))
                }
        }

        // Returns the pending flag and resets it for the next add
        private fun consumeSkipAutomaticCutout(): Boolean {
                return skipAutomaticCutoutForNextAdd.also { skipAutomaticCutoutForNextAdd = false }
        }

        private fun handleSelectedImages(
                originalImages: List<Bitmap>,
                isMulti: Boolean,
                classID: Long,
                subClassID: Long,
                skipAutomaticCutout: Boolean
        ) {
                // An empty list ends the flow at once. The bottom navigation must be re-enabled
                // here, because the finally block below is only reached once processing has
                // started.
                if (originalImages.isEmpty()) {
                        Logger.w("WardrobeFragment", "❌ 图片列表为空，终止处理")
                        setBottomNavigationInteractionEnabled(true)
                        return
                }

                val processingMessage = getString(R.string.remaining_processing_images)
                // The dialog cannot be cancelled by the user. showOriginalImage can change its
                // text while the images are processed.
                showProgressDialog(processingMessage)

                lifecycleScope.launch {
                        try {
                                // On success the temp paths go to navigateToItemDetail, which
                                // deletes them if it cannot navigate. The bitmaps are not recycled
                                // on this path.
                                val (originalImagePaths, processedImagePaths) =
                                        createTempImagePathsForSelectedImages(
                                                originalImages,
                                                skipAutomaticCutout
                                        )

                                hideProgressDialog()
                                navigateToItemDetail(
                                        originalImagePaths = originalImagePaths,
                                        processedImagePaths = processedImagePaths,
                                        isMulti = isMulti,
                                        classID = classID,
                                        subClassID = subClassID
                                )
                        } catch (e: Exception) {
                                Logger.e("WardrobeFragment", "处理图片时发生异常", e)
                                hideProgressDialog()

                                // createTempImagePathsForSelectedImages already recycles these
                                // before rethrowing. recycleBitmapsOnce skips bitmaps that are
                                // already recycled, so repeating the call after that cleanup has
                                // no further effect.
                                recycleBitmapsOnce(originalImages)

                                showToast(
                                        getString(
                                                R.string.item_flow_image_processing_failed
                                        )
                                )
                        } catch (e: OutOfMemoryError) {
                                // OutOfMemoryError is an Error, not an Exception, so it needs its
                                // own catch. It gets the image-too-large message instead of the
                                // general failure one.
                                Logger.e("WardrobeFragment", "处理图片时内存不足", e)
                                hideProgressDialog()
                                recycleBitmapsOnce(originalImages)
                                showToast(getString(R.string.remaining_image_too_large))
                        } finally {
                                // Free the local background-removal engine after a batch
                                if (originalImages.size > 1) {
                                        BackgroundRemovalUtil.releaseLocalEngine()
                                }
                                // Runs on every outcome, including cancellation of the coroutine,
                                // so the bottom navigation disabled at launch is always turned
                                // back on.
                                setBottomNavigationInteractionEnabled(true)
                        }
                }
        }

    // 处理选中的图片URI
    private fun handleSelectedImageUris(
        imageUris: List<Uri>,
        classID: Long,
        subClassID: Long,
        skipAutomaticCutout: Boolean
    ) {
        // This path is used only in multi mode, so isMulti is passed as true below. It has the
        // same shape as handleSelectedImages but has no bitmaps to recycle.
        if (imageUris.isEmpty()) {
            Logger.w("WardrobeFragment", "图片URI列表为空，终止处理")
            setBottomNavigationInteractionEnabled(true)
            return
        }
        val progressMessage = getString(R.string.remaining_processing_images)
        showProgressDialog(progressMessage)

        lifecycleScope.launch {
            try {
                val (originalImagePaths, processedImagePaths) = createTempImagePathsForSelectedImageUris(
                    imageUris,
                    skipAutomaticCutout
                )
                hideProgressDialog()
                navigateToItemDetail(
                    originalImagePaths,
                    processedImagePaths,
                    true,
                    classID,
                    subClassID
                )
            } catch (e: Exception) {
                Logger.e("WardrobeFragment", "处理图片URI时发生异常", e)
                hideProgressDialog()
                val errorMessage = getString(R.string.item_flow_image_processing_failed)
                showToast(errorMessage)
            } catch (e: OutOfMemoryError) {
                Logger.e("WardrobeFragment", "处理图片URI时内存不足", e)
                hideProgressDialog()
                val errorMessage = getString(R.string.remaining_image_too_large)
                showToast(errorMessage)
            } finally {
                // The local engine is released only after a batch of more than one image. For
                // example, 3 URIs release it, while a single URI keeps it loaded.
                if (imageUris.size > 1) {
                    BackgroundRemovalUtil.releaseLocalEngine()
                }
                setBottomNavigationInteractionEnabled(true)
            }
        }
    }

    // 为选中的图片创建临时路径
    private suspend fun createTempImagePathsForSelectedImages(
        originalImages: List<Bitmap>,
        skipAutomaticCutout: Boolean
    ): Pair<ArrayList<String>, ArrayList<String>> {
        // Both contexts are read on the main thread before switching to IO. requireContext throws
        // if the fragment is no longer attached.
        val context = requireContext()
        val applicationContext = requireContext().applicationContext
        val originalImagePaths = ArrayList<String>()
        val processedImagePaths = ArrayList<String>()
        try {
            // The result lists are created here and handed to the overload running on IO. If it
            // throws, any paths present in them are deleted, the source bitmaps are recycled and
            // the error is rethrown to handleSelectedImages.
            return withContext(Dispatchers.IO) {
                this@WardrobeFragment.createTempImagePathsForSelectedImages(
                    appContext = applicationContext,
                    originalImages = originalImages,
                    originalImagePaths = originalImagePaths,
                    processedImagePaths = processedImagePaths,
                    skipAutomaticCutout = skipAutomaticCutout,
                    cutoutContext = context
                )
            }
        } catch (e: Exception) {
            TempFileManager.deleteTempFiles(originalImagePaths)
            TempFileManager.deleteTempFiles(processedImagePaths)
            recycleBitmapsOnce(originalImages)
            throw e
        } catch (e: OutOfMemoryError) {
            // Same cleanup as the Exception branch. It is repeated because OutOfMemoryError is not
            // caught by catch (Exception).
            TempFileManager.deleteTempFiles(originalImagePaths)
            TempFileManager.deleteTempFiles(processedImagePaths)
            recycleBitmapsOnce(originalImages)
            throw e
        }
    }

    // 为选中的图片URI创建临时路径
    private suspend fun createTempImagePathsForSelectedImageUris(
        imageUris: List<Uri>,
        skipAutomaticCutout: Boolean
    ): Pair<ArrayList<String>, ArrayList<String>> {
        // Same cleanup as the bitmap variant, without bitmaps to recycle. The fragment itself is
        // also passed to the overload.
        val context = requireContext()
        val applicationContext = requireContext().applicationContext
        val originalImagePaths = ArrayList<String>()
        val processedImagePaths = ArrayList<String>()
        try {
            return withContext(Dispatchers.IO) {
                createTempImagePathsForSelectedImageUris(
                    appContext = applicationContext,
                    imageUris = imageUris,
                    originalImagePaths = originalImagePaths,
                    processedImagePaths = processedImagePaths,
                    skipAutomaticCutout = skipAutomaticCutout,
                    fragment = this@WardrobeFragment,
                    cutoutContext = context
                )
            }
        } catch (e: Exception) {
            TempFileManager.deleteTempFiles(originalImagePaths)
            TempFileManager.deleteTempFiles(processedImagePaths)
            throw e
        } catch (e: OutOfMemoryError) {
            TempFileManager.deleteTempFiles(originalImagePaths)
            TempFileManager.deleteTempFiles(processedImagePaths)
            throw e
        }
    }

    /**
     * 跳转到单品详情页；参数不一致或导航失败时清理临时文件
     */
    private fun navigateToItemDetail(
        originalImagePaths: ArrayList<String>,
        processedImagePaths: ArrayList<String>,
        isMulti: Boolean,
        classID: Long,
        subClassID: Long
    ) {
        try {
            // Original and processed lists are paired by index. A size mismatch deletes both sets
            // and stops before navigating.
            if (originalImagePaths.size != processedImagePaths.size) {
                Logger.e(
                    "WardrobeFragment",
                    "临时文件数量不一致: original=" + originalImagePaths.size + ", processed=" + processedImagePaths.size
                )
                TempFileManager.deleteTempFiles(originalImagePaths)
                TempFileManager.deleteTempFiles(processedImagePaths)
                showToast(getString(R.string.remaining_item_creation_image_error))
                return
            }
            // The receiving screen gets each list as one comma-joined string. For example,
            // ["a.jpg", "b.jpg"] becomes "a.jpg,b.jpg".
            val bundle = bundleOf(
                "isAddNew" to true,
                "isMulti" to isMulti,
                "classID" to classID,
                "subClassID" to subClassID,
                "originalImagePaths" to originalImagePaths.joinToString(","),
                "processedImagePaths" to processedImagePaths.joinToString(",")
            )
            val navigated = findNavController().navigateFromCurrent(
                R.id.navigation_wardrobe,
                R.id.action_wardrobe_to_item_container,
                bundle,
                ItemDetailNavigationLogger
            )
            // A skipped navigation leaves no screen to take the files, so they are deleted here.
            // After a successful navigation they are kept for the item container.
            if (!navigated) {
                TempFileManager.deleteTempFiles(originalImagePaths)
                TempFileManager.deleteTempFiles(processedImagePaths)
            }
        } catch (e: Exception) {
            Logger.e("WardrobeFragment", "跳转到详情页失败", e)
            TempFileManager.deleteTempFiles(originalImagePaths)
            TempFileManager.deleteTempFiles(processedImagePaths)
            showToast(getString(R.string.remaining_navigation_failed_retry))
        }
    }

    /**
     * Does nothing when the fragment has no activity or the host is not MainActivity.
     */
    private fun setBottomNavigationInteractionEnabled(enabled: Boolean) {
        (activity as? MainActivity)?.setBottomNavigationInteractionEnabled(enabled)
    }

    /**
     * Every navigation from this page goes through navigateFromCurrent with navigation_wardrobe as
     * the expected source. Callers treat a false result as a skipped navigation, and the skip is
     * reported to a logger that carries skippedMessage.
     */
    private fun navigateFromWardrobe(actionId: Int, args: Bundle? = null, skippedMessage: String): Boolean {
        return findNavController().navigateFromCurrent(
            R.id.navigation_wardrobe,
            actionId,
            args,
            NavigateFromWardrobeLogger(skippedMessage)
        )
    }

    /**
     * 回收多个列表中的位图，同一位图只回收一次
     */
    internal fun recycleBitmapsOnce(vararg bitmapLists: List<Bitmap>) {
        // Uses an identity-based set, so two equal but distinct bitmaps are each recycled, while
        // the same object appearing in two lists is recycled only once. For example, the lists [a,
        // b] and [b, c] recycle a, b and c one time each; bitmaps already recycled are skipped.
        val recycled = Collections.newSetFromMap(IdentityHashMap<Bitmap, Boolean>())
        for (bitmapList in bitmapLists) {
            for (bitmap in bitmapList) {
                if (recycled.add(bitmap) && !bitmap.isRecycled) {
                    bitmap.recycle()
                }
            }
        }
    }

    /**
     * 打开抠图编辑器
     *
     * 启动单图片选择器，选择图片后移除背景。
     */
    private fun openCutoutEditor() {
        // The picked URI goes straight to removeBackground. A null URI does nothing.
        ImagePickerHelper.launchSingleImagePickerNew(this) { uri ->
            uri?.let { removeBackground(it) }
        }
    }

    /**
     * 打开单个图片抠图
     *
     * @param imageUri 图片URI
     */
    private fun openCutoutEditor(imageUri: Uri) {
        // The editor receives the URI as a string and is asked to save its result to a temp file.
        // The path comes back through cutoutResultLauncher as extra_result_path.
        val intent = Intent(context, CutoutEditorActivity::class.java).apply {
            putExtra("extra_image_uri", imageUri.toString())
            putExtra("extra_save_result_to_temp", true)
        }
        cutoutResultLauncher.launch(intent)
    }

    /**
     * 移除背景（使用网络服务）
     *
     * @param imageUri 图片URI
     */
    private fun removeBackground(imageUri: Uri) {
        lifecycleScope.launch {
            // Declared outside the try block, so the finally block can delete the copy whatever
            // the outcome, including early returns and exceptions.
            var tempFile: File? = null
            try {
                // 显示进度条
                showProgressDialog(getString(R.string.remaining_processing_images))

                // 检查网络连接
                if (!NetworkUtils.isNetworkAvailable(requireContext())) {
                    hideProgressDialog()
                    showToast(getString(R.string.remaining_network_unavailable))
                    return@launch
                }

                // 创建临时文件
                tempFile = createTempImageFile(imageUri)
                // createTempImageFile returns null for unreadable, empty, oversized or undecodable
                // input. In the last three cases it has already deleted the copy.
                if (tempFile == null) {
                    hideProgressDialog()
                    showToast(getString(R.string.remaining_image_file_invalid))
                    return@launch
                }

                // 调用背景移除API
                val result = networkRepository.removeBackground(tempFile)

                when (result) {
                    is NetworkResult.Success -> {
                        hideProgressDialog()

                        // 保存抠图后的图片到相册
                        val fileName = "wardrobe_cutout_${System.currentTimeMillis()}"
                        // The cut-out bitmap is saved to the gallery under a timestamped name;
                        // this path does not create an item. A failed save only shows a toast and
                        // logs a warning.
                        val saveSuccess = ImageUtils.saveBitmapToGallery(requireContext(), result.data, fileName)

                        if (saveSuccess) {
                            showToast(getString(R.string.remaining_cutout_saved))
                        } else {
                            showToast(getString(R.string.remaining_cutout_save_failed))
                            Logger.w("WardrobeFragment", "图片保存失败")
                        }
                    }

                    is NetworkResult.Error -> {
                        hideProgressDialog()
                        showToast(getString(R.string.item_flow_auto_cutout_failed))
                        Logger.e("WardrobeFragment", "背景移除失败: ${result.message}", result.exception)
                    }

                    is NetworkResult.Loading -> {
                        // 加载状态无需处理
                    }
                }
            } catch (e: Exception) {
                hideProgressDialog()
                showToast(getString(R.string.item_flow_auto_cutout_failed))
                Logger.e("WardrobeFragment", "背景移除异常", e)
            } finally {
                // 清理临时文件
                try {
                    // Only the local copy in the cache directory is deleted; the picked source URI
                    // is not touched.
                    tempFile?.takeIf { it.exists() }?.delete()
                } catch (e: Exception) {
                    Logger.w("WardrobeFragment", "删除临时文件时出错", e)
                }
            }
        }
    }

    /**
     * 通过 ContentResolver 写入应用缓存目录创建临时文件
     */
    private suspend fun createTempImageFile(uri: Uri): File? = withContext(Dispatchers.IO) {
        try {
            // Runs on the IO dispatcher. The URI's bytes are copied into the cache directory, and
            // the copy is then checked in order: it must exist and be non-empty, be at most 10 MB,
            // and decode as an image. A failed check deletes the copy and returns null.
            val inputStream = requireContext().contentResolver.openInputStream(uri)
            if (inputStream == null) {
                Logger.e("WardrobeFragment", "无法打开输入流，URI可能无效")
                return@withContext null
            }
            // 确保缓存目录存在
            val cacheDir = requireContext().cacheDir
            if (!cacheDir.exists()) {
                cacheDir.mkdirs()
            }
            // The temp_cutout_ prefix is what cleanupOldTempFiles matches, so copies left behind
            // are removed once they are older than 24 hours.
            val tempFile = File(cacheDir, "temp_cutout_${System.currentTimeMillis()}.jpg")
            inputStream.use { input ->
                FileOutputStream(tempFile).use { output ->
                    val buffer = ByteArray(8192)
                    var bytesRead: Int
                    // read returns -1 at the end of the stream, which ends the loop. Each chunk of
                    // up to 8192 bytes is written as soon as it is read.
                    while (input.read(buffer).also { bytesRead = it } >= 0) {
                        output.write(buffer, 0, bytesRead)
                    }
                }
            }
            if (!tempFile.exists() || tempFile.length() == 0L) {
                Logger.e("WardrobeFragment", "临时文件创建失败或文件为空")
                tempFile.delete()
                return@withContext null
            }
            // 10 * 1024 * 1024 = 10,485,760 bytes. Only a larger file is rejected, so a file of
            // exactly that size passes.
            val maxSize = 10 * 1024 * 1024 // 10MB限制
            if (tempFile.length() > maxSize) {
                Logger.e("WardrobeFragment", "文件大小超过限制: ${tempFile.length()} bytes > $maxSize bytes")
                tempFile.delete()
                return@withContext null
            }
            if (!isValidImageFile(tempFile)) {
                Logger.e("WardrobeFragment", "文件不是有效的图片格式")
                tempFile.delete()
                return@withContext null
            }
            tempFile
        } catch (e: SecurityException) {
            // Each failure type is logged and mapped to null, which removeBackground reports as an
            // invalid image file.
            Logger.e("WardrobeFragment", "没有权限访问文件", e)
            null
        } catch (e: IOException) {
            Logger.e("WardrobeFragment", "文件IO操作失败", e)
            null
        } catch (e: Exception) {
            Logger.e("WardrobeFragment", "创建临时文件时发生未知错误", e)
            null
        }
    }

    private fun showProgressDialog(message: String) {
        // The dialog cannot be dismissed by the user. hideProgressDialog or onDestroyView closes
        // it.
        progressDialog = ProgressDialog(requireContext()).apply {
            setMessage(message)
            setCancelable(false)
            show()
        }
    }

    @Suppress("DEPRECATION")
    private fun hideProgressDialog() {
        // Does nothing when no dialog is showing, so error paths and onDestroyView can call it
        // without checking first.
        progressDialog?.dismiss()
        progressDialog = null
    }

    internal fun showOriginalImage(index: Int, images: List<Bitmap>) {
        // index is zero-based, so the message shows index + 1. For example, index 0 of 3 images
        // reads as 1 of 3.
        progressDialog?.setMessage(getString(R.string.remaining_processing_image_progress, index + 1, images.size))
    }

    /**
     * Returns a callback that ignores its String argument and posts the progress update to the UI
     * thread. If the fragment has no activity, the update is dropped.
     */
    internal fun processedImageCallback(index: Int, images: List<Bitmap>): (String) -> Unit =
        { activity?.runOnUiThread { showOriginalImage(index, images) } }

    private fun showToast(message: String) {
        // Uses requireContext, so it must only be called while the fragment is attached.
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }

    private fun cleanupOldTempFiles() {
        // Runs on the IO dispatcher in the fragment's lifecycleScope, once each time a view is
        // created.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val cacheDir = requireContext().cacheDir
                // 24 * 60 * 60 * 1000 = 86,400,000 ms. Files whose names start with temp_cutout_
                // and that were last modified before now minus that span are deleted; all others
                // are left.
                val expiryTime = System.currentTimeMillis() - 24 * 60 * 60 * 1000 // 24小时过期
                cacheDir.listFiles()?.forEach { file ->
                    if (file.name.startsWith("temp_cutout_") && file.lastModified() < expiryTime) {
                        file.delete()
                    }
                }
            } catch (e: Exception) {
                Logger.w("WardrobeFragment", "清理临时文件时出错", e)
            }
        }
    }

    private fun isValidImageFile(file: File): Boolean {
        return try {
            val options = BitmapFactory.Options().apply {
                // inJustDecodeBounds makes BitmapFactory read only the header into outWidth and
                // outHeight, without allocating pixels. Both stay non-positive when the file is
                // not a decodable image.
                inJustDecodeBounds = true
            }
            BitmapFactory.decodeFile(file.absolutePath, options)
            options.outWidth > 0 && options.outHeight > 0
        } catch (e: Exception) {
            Logger.e("WardrobeFragment", "验证图片文件失败", e)
            false
        }
    }

    /**
     * 更新UI状态
     */
    private fun updateUIState() {
        // Reads every state value from the ViewModel instead of taking parameters, so any observer
        // can call it. A null loading value counts as false, and a missing mode counts as CARD.
        val currentMode = wardrobeViewModel.layoutMode.value ?: HomeLayoutMode.CARD
        val categoriesWithItems = wardrobeViewModel.categoriesWithItems.value
        val listItems = wardrobeViewModel.listItems.value
        val isLoading = wardrobeViewModel.isLoading.value ?: false
        val hasError = wardrobeViewModel.refreshError.value != null

        // Content depends on the mode: card mode looks at categoriesWithItems, and list modes look
        // at listItems.
        val hasContent = when (currentMode) {
            HomeLayoutMode.CARD -> !categoriesWithItems.isNullOrEmpty()
            HomeLayoutMode.LIST_SINGLE,
            HomeLayoutMode.LIST_DOUBLE -> !listItems.isNullOrEmpty()
        }

        // The FAB is hidden only in a list mode that is idle, error-free and empty, where the list
        // empty view has its own create button; card mode always shows it. For example,
        // LIST_SINGLE with no loading, no error and no items hides it, while the same state during
        // loading shows it.
        val shouldShowFab = !(currentMode.isListMode && !isLoading && !hasError && !hasContent)
        // Exactly one of the two empty layouts is visible, chosen by mode alone.
        binding.layoutCardEmptyContent.visibility =
            if (currentMode.isListMode) View.GONE else View.VISIBLE
        binding.layoutListEmptyContent.visibility =
            if (currentMode.isListMode) View.VISIBLE else View.GONE
        binding.fabAdd.visibility = if (shouldShowFab) View.VISIBLE else View.GONE
        if (currentMode.isListMode) {
            updateListEmptyStateCopy()
        }

        when {
            // Precedence is loading, then error, then empty, then content. rvCategories is shown
            // only in the last case.
            isLoading -> {
                binding.layoutLoading.visibility = View.VISIBLE
                binding.layoutEmpty.visibility = View.GONE
                binding.layoutError.visibility = View.GONE
                binding.rvCategories.visibility = View.GONE
            }

            hasError -> {
                binding.layoutLoading.visibility = View.GONE
                binding.layoutEmpty.visibility = View.GONE
                binding.layoutError.visibility = View.VISIBLE
                binding.rvCategories.visibility = View.GONE
            }

            !hasContent -> {
                binding.layoutLoading.visibility = View.GONE
                binding.layoutEmpty.visibility = View.VISIBLE
                binding.layoutError.visibility = View.GONE
                binding.rvCategories.visibility = View.GONE
            }

            else -> {
                binding.layoutLoading.visibility = View.GONE
                binding.layoutEmpty.visibility = View.GONE
                binding.layoutError.visibility = View.GONE
                binding.rvCategories.visibility = View.VISIBLE
            }
        }
    }

    /**
     * 更新错误状态显示
     */
    private fun updateErrorState(error: String?) {
        // A null error keeps the previous message text. Whether the error layout is shown is
        // decided by updateUIState from refreshError.
        if (error != null) {
            binding.tvErrorMessage.text = error
        }
        updateUIState()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dismisses the menu popup and re-enables the bottom navigation in case a picker flow was
        // still open. It then closes the progress dialog and releases the picker helper, and
        // clears the binding last.
        toolbarMenuPopup?.dismiss()
        toolbarMenuPopup = null
        setBottomNavigationInteractionEnabled(true)

        hideProgressDialog()

        imagePickerHelper?.release()
        imagePickerHelper = null

        _binding = null
    }

    /**
     * 根据当前模式切换主内容区布局与 Adapter。
     * 列表模式额外显示筛选栏，首页卡片模式隐藏筛选栏。
     */
    private fun applyLayoutMode(mode: HomeLayoutMode) {
        // One RecyclerView hosts both adapters, and each switch installs a fresh layout manager,
        // with two grid columns for LIST_DOUBLE. The filter bar is visible only in list modes.
        binding.layoutListFilters.isVisible = mode.isListMode
        when (mode) {
            HomeLayoutMode.CARD -> {
                binding.rvCategories.layoutManager = LinearLayoutManager(requireContext())
                binding.rvCategories.adapter = categoryAdapter
            }

            HomeLayoutMode.LIST_SINGLE -> {
                binding.rvCategories.layoutManager = LinearLayoutManager(requireContext())
                binding.rvCategories.adapter = homeItemAdapter
            }

            HomeLayoutMode.LIST_DOUBLE -> {
                binding.rvCategories.layoutManager = GridLayoutManager(requireContext(), 2)
                binding.rvCategories.adapter = homeItemAdapter
            }
        }
    }

    /**
     * 仅首页卡片模式下调整空状态文案，列表模式交由独立空视图处理。
     */
    private fun updateEmptyStateCopy(mode: HomeLayoutMode) {
        // List modes use their own empty view, so only the card-mode texts are set here.
        if (!mode.isListMode) {
            binding.tvEmptyTitle.setText(R.string.remaining_no_categories)
            binding.tvEmptyDesc.setText(R.string.remaining_no_categories_hint)
        }
    }

    /**
     * 列表模式空状态需要区分“整个衣橱为空”和“当前分类暂无单品”。
     */
    private fun updateListEmptyStateCopy() {
        // A missing selection counts as -1. A filter is active when either the main or the
        // sub-category ID is positive; for example, main 0 with sub 7 selects the category title.
        val hasCategoryFilter = (wardrobeViewModel.selectedCategoryId.value ?: -1L) > 0L ||
            (wardrobeViewModel.selectedSubCategoryId.value ?: -1L) > 0L
        binding.tvHomeListEmptyTitle.setText(
            if (hasCategoryFilter) {
                R.string.home_list_empty_title_category
            } else {
                R.string.home_list_empty_title_wardrobe
            }
        )
        binding.tvHomeListEmptyDesc.setText(R.string.home_list_empty_desc)
    }

    /**
     * 统一首页列表空状态的插画、文字和按钮配色。
     */
    private fun bindListEmptyAppearance() {
        // Reads requireContext and binding, and it is called only from setupUI and onResume, both
        // within the view lifecycle.
        val context = requireContext()
        ImageViewCompat.setImageTintList(
            binding.ivHomeListEmptyIllustration,
            ColorStateList.valueOf(
                ColorManager.getAccentTextColor(context)
            )
        )
        binding.tvHomeListEmptyTitle.setTextColor(ColorManager.getTextColor(context))
        binding.tvHomeListEmptyDesc.setTextColor(ColorManager.getDetailTextColor(context))
        binding.btnCreateItemEmpty.backgroundTintList =
            android.content.res.ColorStateList.valueOf(
                ColorManager.getAccentFillColor(context)
            )
        binding.btnCreateItemEmpty.setTextColor(ColorManager.getOnAccentColor(context))
    }

    /**
     * 首页列表点击后携带当前列表进入单品详情浏览。
     */
    private fun onHomeListItemClick(item: ItemModel) {
        // An empty currentListItems stops with a toast. Otherwise the list is copied into an
        // ArrayList for the bundle, together with the tapped item's ID.
        val items = wardrobeViewModel.currentListItems
        if (items.isEmpty()) {
            showToast(getString(R.string.remaining_no_browsable_items))
            return
        }

        val bundle = bundleOf(
            "itemModels" to ArrayList(items),
            "currentItemId" to item.ID
        )
        try {
            navigateFromWardrobe(
                R.id.action_wardrobe_to_item_container,
                bundle,
                "跳转列表单品详情取消"
            )
        } catch (e: Exception) {
            Logger.e(TAG, "跳转到列表单品详情失败", e)
            showToast(getString(R.string.remaining_navigation_failed_retry))
        }
    }

    /**
     * 列表模式下快速 +1 穿搭次数。
     */
    private fun onHomeWearIncrementClick(item: ItemModel) {
        // Makes the same ViewModel call as the increment entry in the long-press menu.
        wardrobeViewModel.increaseManualWearCount(item.ID)
    }

    /**
     * 长按列表单品弹出穿搭次数加减菜单。
     */
    private fun onHomeListItemLongClick(anchorView: View, item: ItemModel) {
        // The menu is anchored to the pressed view and is 138 dp wide. Each entry calls the
        // ViewModel with the item's ID.
        AttachActionMenu.show(
            anchorView = anchorView,
            items = listOf(
                AttachActionMenuItem(
                    title = getString(R.string.remaining_wear_count_increment),
                    onClick = {
                        wardrobeViewModel.increaseManualWearCount(item.ID)
                    }
                ),
                AttachActionMenuItem(
                    title = getString(R.string.remaining_wear_count_decrement),
                    onClick = {
                        wardrobeViewModel.decreaseManualWearCount(item.ID)
                    }
                )
            ),
            widthDp = 138
        )
    }

    /**
     * 长按主分类筛选芯片时，直接跳转到该分类下的单品总览。
     */
    private fun onMainCategoryChipLongClick(option: HomeFilterChipOption) {
        // The ViewModel maps the chip to an overview target, and navigateToItemOverview then
        // builds the arguments from it.
        navigateToItemOverview(wardrobeViewModel.resolveMainCategoryOverviewTarget(option))
    }

    /**
     * 长按子分类筛选芯片时，跳转到该子分类的单品总览。
     */
    private fun onSubCategoryChipLongClick(option: HomeFilterChipOption) {
        navigateToItemOverview(wardrobeViewModel.resolveSubCategoryOverviewTarget(option))
    }

    /**
     * 统一处理主分类与子分类长按跳转，参数为空时不携带参数。
     */
    private fun navigateToItemOverview(target: HomeOverviewTarget) {
        val args = buildOverviewArgs(target)
        // An empty bundle is not passed on, so navigateFromWardrobe receives its default null args
        // instead.
        if (args.isEmpty) {
            navigateFromWardrobe(
                R.id.action_wardrobe_to_item_overview,
                skippedMessage = "跳转单品总览取消"
            )
            return
        }

        navigateFromWardrobe(
            R.id.action_wardrobe_to_item_overview,
            args,
            skippedMessage = "跳转单品总览取消"
        )
    }

    /**
     * 根据目标分类构造总览页参数，分类名按系统键本地化。
     */
    private fun buildOverviewArgs(target: HomeOverviewTarget): Bundle {
        // Only non-null target fields become arguments. Each name is localised using its system
        // key, with the stored name passed along.
        return Bundle().apply {
            target.categoryId?.let { putLong("categoryId", it) }
            target.categoryName?.let {
                putString("categoryName", localizedSystemName(requireContext(), target.categorySystemKey, it))
            }
            target.subCategoryId?.let { putLong("subCategoryId", it) }
            target.subCategoryName?.let {
                putString("subCategoryName", localizedSystemName(requireContext(), target.subCategorySystemKey, it))
            }
        }
    }

    /**
     * 预留入口，暂为空实现。
     */
    @Suppress("EmptyFunctionBlock")
    private fun onGridClick() {
    }

    /**
     * 预留入口，暂为空实现。
     */
    private fun onMoreClick() {
    }

    /**
     * 提交主分类筛选芯片选项，默认选中当前主分类。
     */
    private fun submitMainCategoryOptions(
        options: List<HomeFilterChipOption>,
        selectedId: Long = wardrobeViewModel.selectedCategoryId.value ?: -1L
    ) {
        // selectedId defaults to the current selection, or to -1 when none has been published.
        mainCategoryAdapter.submitOptions(options, selectedId)
    }

    /**
     * 提交子分类筛选芯片选项，默认选中当前子分类。
     */
    private fun submitSubCategoryOptions(
        options: List<HomeFilterChipOption>,
        selectedId: Long = wardrobeViewModel.selectedSubCategoryId.value ?: -1L
    ) {
        subCategoryAdapter.submitOptions(options, selectedId)
    }

    /**
     * 列表模式下标记一次待处理的回到顶部请求。
     */
    private fun requestHomeListResetToTop() {
        // Card mode does not use the item list, so the request is recorded only in list modes.
        if ((wardrobeViewModel.layoutMode.value ?: HomeLayoutMode.CARD).isListMode) {
            pendingHomeListResetToTop = true
        }
    }

    /**
     * Returns the flag and clears it, so a reset requested twice before one emission still scrolls
     * only once.
     */
    private fun consumePendingHomeListResetToTop(): Boolean {
        val shouldReset = pendingHomeListResetToTop
        pendingHomeListResetToTop = false
        return shouldReset
    }

    /**
     * 列表模式下停止滚动并回到列表顶部。
     */
    internal fun scrollHomeListToTop() {
        // stopScroll halts any fling first, and the scroll is posted so that it runs after the
        // pending layout of the new items. Both layout-manager branches place item 0 at offset 0,
        // and any other manager falls back to scrollToPosition(0).
        if ((wardrobeViewModel.layoutMode.value ?: HomeLayoutMode.CARD).isListMode) {
            binding.rvCategories.stopScroll()
            binding.rvCategories.post {
                when (val layoutManager = binding.rvCategories.layoutManager) {
                    is GridLayoutManager -> layoutManager.scrollToPositionWithOffset(0, 0)
                    is LinearLayoutManager -> layoutManager.scrollToPositionWithOffset(0, 0)
                    else -> binding.rvCategories.scrollToPosition(0)
                }
            }
        }
    }
}
