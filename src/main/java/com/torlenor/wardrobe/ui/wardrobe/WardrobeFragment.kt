package com.torlenor.wardrobe.ui.wardrobe

import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.repository.NetworkRepository
import com.torlenor.wardrobe.databinding.FragmentWardrobeBinding
import com.torlenor.wardrobe.manager.RefreshEventManager
import com.torlenor.wardrobe.manager.WardrobeManager
import com.torlenor.wardrobe.ui.common.dialogs.WardrobePickerDialog
import com.torlenor.wardrobe.ui.common.menu.GroupedActionMenuPopup
import com.torlenor.wardrobe.ui.common.widgets.CategoryCardView
import com.torlenor.wardrobe.ui.common.widgets.DropdownButtonPosition
import com.torlenor.wardrobe.ui.common.widgets.NavigationBarStyle
import com.torlenor.wardrobe.ui.wardrobe.adapter.CategoryAdapter
import com.torlenor.wardrobe.ui.wardrobe.adapter.HomeFilterChipAdapter
import com.torlenor.wardrobe.ui.wardrobe.adapter.HomeItemListAdapter
import com.torlenor.wardrobe.utils.BackgroundRemovalUtil
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.ImagePickerHelper
import com.torlenor.wardrobe.utils.Logger
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class WardrobeFragment : Fragment(), CategoryCardView.OnCategoryCardListener {
    
    /**
     * ProgressDialog and the state keys live here so saved state and restored state use the same
     * names.
     */
    companion object {
        private const val TAG = "WardrobeFragment"
        private const val MULTI_ADD_IMAGE_MAX_SIDE = 1280
        
        // 状态保存常量
        private const val STATE_TEMP_CLASS_ID = "add_item_temp_class_id"
        /**
         * These keys keep the pending add-item context alive across process death, since the
         * picker result can arrive after the fragment is recreated.
         */
        private const val STATE_TEMP_SUB_CLASS_ID = "add_item_temp_sub_class_id"
        private const val STATE_IS_MULTI_MODE = "add_item_is_multi_mode"
        private const val STATE_SKIP_AUTOMATIC_CUTOUT = "add_item_skip_automatic_cutout"
        private const val WARDROBE_PICKER_RESULT_KEY = "wardrobe_home_picker_result"
    }
    
    private var _binding: FragmentWardrobeBinding? = null
    /**
     * Only valid between onCreateView and view teardown; reading it outside that window throws.
     */
    private val binding get() = _binding!!
    
    private lateinit var wardrobeViewModel: WardrobeViewModel
    
    // 图片选择辅助类
    private lateinit var imagePickerHelper: ImagePickerHelper
    
    // 注入NetworkRepository
    @Inject
    lateinit var networkRepository: NetworkRepository
    
    // 注入WardrobeManager
    @Inject
    lateinit var wardrobeManager: WardrobeManager
    
    @Inject
    lateinit var refreshEventManager: RefreshEventManager
    
    // 存储临时的classID和subClassID用于图片选择回调
    private var tempClassID: Long = 0L
    private var tempSubClassID: Long = 0L
    private var isMultiMode: Boolean = false
    /**
     * This applies to one add only and is cleared by consumeSkipAutomaticCutout, cancel or error,
     * so it never leaks into the next pick.
     */
    private var skipAutomaticCutoutForNextAdd: Boolean = false
    
    // 进度对话框
    private var progressDialog: ProgressDialog? = null
    
    // 分类筛选适配器
    private lateinit var subCategoryAdapter: HomeFilterChipAdapter
    private lateinit var mainCategoryAdapter: HomeFilterChipAdapter
    
    // 物品列表适配器
    private lateinit var homeItemAdapter: HomeItemListAdapter
    
    // 分类适配器
    private lateinit var categoryAdapter: CategoryAdapter
    /**
     * When true, the home list should scroll back to the top on its next update.
     */
    private var pendingHomeListResetToTop = false
    private var toolbarMenuPopup: GroupedActionMenuPopup? = null
    
    // 抠图结果启动器
    private val cutoutResultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == android.app.Activity.RESULT_OK) {
            // The cutout screen hands back a file path under "extra_result_path"; a cancelled or
            // pathless result creates no item.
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
    
    private fun createItemFromCutoutResult(fileName: String) {
        try {
            // The same file serves as both original and processed image, and class IDs are 0
            // because a cutout result carries no category.
            val args = bundleOf(
                "isAddNew" to true,
                "isMulti" to false,
                "classID" to 0L,
                "subClassID" to 0L,
                "originalImagePaths" to fileName,
                "processedImagePaths" to fileName
            )
            
            // A false return means navigation was skipped, so no error toast is shown in that
            // case.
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
     * The temporary pick context is restored here, before any view exists, so a picker callback
     * that arrives early still sees the right class IDs.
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
    
    override fun onSaveInstanceState(outState: Bundle) {
        // 保存状态数据
        outState.putLong(STATE_TEMP_CLASS_ID, tempClassID)
        outState.putLong(STATE_TEMP_SUB_CLASS_ID, tempSubClassID)
        outState.putBoolean(STATE_IS_MULTI_MODE, isMultiMode)
        outState.putBoolean(STATE_SKIP_AUTOMATIC_CUTOUT, skipAutomaticCutoutForNextAdd)
        // The fields are written before super so they are in the bundle that super saves.
        super.onSaveInstanceState(outState)
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The ViewModel is scoped to this fragment, so it survives view recreation but not removal
        // of the fragment.
        wardrobeViewModel = ViewModelProvider(this)[WardrobeViewModel::class.java]
        
        _binding = FragmentWardrobeBinding.inflate(inflater, container, false)
        
        // setupUI, setupRecyclerView, setupObservers and setupClickListeners run in this order, so
        // observers see adapters that already exist.
        setupUI()
        setupRecyclerView()
        setupObservers()
        setupClickListeners()
        
        return binding.root
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // The listener is tied to viewLifecycleOwner, so it stops delivering picker results once
        // the view is destroyed. An empty selection is ignored.
        parentFragmentManager.setFragmentResultListener(WARDROBE_PICKER_RESULT_KEY, viewLifecycleOwner) { _, bundle ->
            WardrobePickerDialog.selectedWardrobe(bundle)?.let { selected ->
                onWardrobeSelected(selected)
            }
        }
        
        // 设置窗口插图，为RecyclerView添加左右系统栏内边距
        setupWindowInsets()
        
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
        // The bottom padding from the layout is captured once; reading it inside the listener
        // would pick up values set on earlier passes.
        val initialPaddingBottom = binding.rvCategories.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(binding.rvCategories) { view, windowInsets ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Only the left and right sides follow the system bars, while the top keeps its
            // current value.
            view.setPadding(
                insets.left,
                view.paddingTop,
                insets.right,
                initialPaddingBottom
            )
            // The insets are returned unconsumed, so child views still receive them.
            windowInsets
        }
    }
    
    /**
     * Preferences may have changed on other screens, so sort type and display config are re-read
     * every time the fragment resumes.
     */
    override fun onResume() {
        super.onResume()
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
        
        updateToolbarTitle()
    }
    
    /**
     * 设置ImagePickerHelper
     */
    private fun setupImagePickerHelper() {
        imagePickerHelper = ImagePickerHelper(this)
        
        imagePickerHelper.setOnImageSelectedListener(object : ImagePickerHelper.OnImageSelectedListener {
            override fun onImagesSelected(images: List<Bitmap>) {
                handleSelectedImages(
                    images,
                    isMultiMode,
                    tempClassID,
                    tempSubClassID,
                    consumeSkipAutomaticCutout()
                )
            }
            
            // Returning false in single mode makes the helper decode the image into Bitmaps and
            // deliver them through onImagesSelected. Multi mode handles the URIs directly.
            override fun onImageUrisSelected(imageUris: List<Uri>): Boolean {
                if (!isMultiMode) return false

                // The skip flag is consumed only when the URIs are actually handled, so single
                // mode still has it for the Bitmap callback.
                handleSelectedImageUris(
                    imageUris,
                    tempClassID,
                    tempSubClassID,
                    consumeSkipAutomaticCutout()
                )
                return true
            }

            // Cancel and error both reset the one-shot skip flag and re-enable the bottom
            // navigation, which was presumably disabled while the picker was open.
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
}
