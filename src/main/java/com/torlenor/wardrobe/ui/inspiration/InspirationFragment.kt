/*
 * Shows the inspiration screen: a list of sections from InspirationViewModel, with a loading,
 * empty or error view picked from the model's UI state. The list is reloaded by pull-to-refresh,
 * the retry button, global refresh events and the collection-management dialog result. The toolbar
 * dropdown switches the current wardrobe through WardrobeManager and a picker dialog, whose choice
 * comes back through a fragment result key. Adding an inspiration picks one or more images, saves
 * them with ImageStorageUtils and passes the saved names as navigation arguments. Every navigation
 * goes through navigateIfCurrent, and coroutines reach the view through the nullable binding
 * because they can outlive it.
 */
package com.torlenor.wardrobe.ui.inspiration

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
import com.torlenor.wardrobe.data.model.InspirationModel
import com.torlenor.wardrobe.data.model.WardrobeModel
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.databinding.FragmentInspirationBinding
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.manager.RefreshEventManager
import com.torlenor.wardrobe.manager.WardrobeManager
import com.torlenor.wardrobe.ui.common.actionsheet.ActionSheetOption
import com.torlenor.wardrobe.ui.common.actionsheet.ActionSheetUtils
import com.torlenor.wardrobe.ui.common.dialogs.WardrobePickerDialog
import com.torlenor.wardrobe.ui.common.widgets.DropdownButtonPosition
import com.torlenor.wardrobe.ui.common.widgets.NavigationBarStyle
import com.torlenor.wardrobe.ui.inspiration.adapter.InspirationSectionAdapter
import com.torlenor.wardrobe.ui.inspiration.model.InspirationSectionUiModel
import com.torlenor.wardrobe.ui.optionsmanagement.OptionsManagementDialogFragment
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.ImagePickerHelper
import com.torlenor.wardrobe.utils.ImageStorageUtils
import com.torlenor.wardrobe.utils.Logger
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * 灵感页面Fragment
 *
 * 负责灵感页面的UI展示和用户交互。
 * 根据UI状态显示不同的视图：加载状态、灵感分组列表、空状态或错误状态。
 * 支持下拉刷新、分组跳转和灵感详情查看功能。
 */
@AndroidEntryPoint(Fragment::class)
class InspirationFragment : Hilt_InspirationFragment() {

    companion object {
        private const val TAG = "InspirationFragment"
        /**
         * The same key is given to the picker dialog in onWardrobeSelectorClick and registered in
         * setupDialogResultListener. Both must match or the chosen wardrobe is never delivered.
         */
        private const val WARDROBE_PICKER_RESULT_KEY = "inspiration_wardrobe_picker_result"
    }

    /**
     * Non-null only between onCreateView and onDestroyView. Code that may run after the view is
     * gone, like the coroutines below, reads this field with ?. instead of the throwing binding
     * getter.
     */
    private var _binding: FragmentInspirationBinding? = null
    private val binding: FragmentInspirationBinding
        get() {
            return _binding!!
        }

    private val viewModel: InspirationViewModel by viewModels()

    @Inject
    lateinit var wardrobeManager: WardrobeManager

    @Inject
    lateinit var refreshEventManager: RefreshEventManager

    /**
     * Assigned in setupRecyclerView. That must run before setupObservers, because the sections
     * observer calls submitSections on it.
     */
    private lateinit var sectionAdapter: InspirationSectionAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentInspirationBinding.inflate(inflater, container, false)
        // Order matters: the views must exist before styling, and the adapter must exist before
        // observers can push sections into it.
        setupUI()
        setupRecyclerView()
        setupObservers()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These steps only attach listeners and toolbar settings. They need the inflated binding
        // but no data from the view model.
        setupWindowInsets()
        setupToolbar()
        setupClickListeners()
        setupDialogResultListener()
    }

    /**
     * 设置基本UI样式
     */
    private fun setupUI() {
        // 设置背景颜色
        binding.root.setBackgroundColor(ColorManager.getPageBackgroundColor(requireContext()))
        binding.swipeRefresh.setBackgroundColor(ColorManager.getPageBackgroundColor(requireContext()))
        binding.rvInspirationSections.setBackgroundColor(ColorManager.getPageBackgroundColor(requireContext()))

        // 设置刷新颜色
        binding.swipeRefresh.setColorSchemeColors(ColorManager.getAccentTextColor(requireContext()))
    }

    /**
     * 设置RecyclerView
     */
    private fun setupRecyclerView() {
        // A section's add button may report a null collection id. It becomes 0L, the same value
        // the floating add button uses for "no collection".
        sectionAdapter = InspirationSectionAdapter(
            onSectionClick = { section ->
                onSectionClick(section)
            },
            onInspirationClick = { inspiration ->
                onInspirationClick(inspiration)
            },
            onAddClick = { collectionId ->
                onAddInspirationClick(collectionId ?: 0L)
            }
        )

        binding.rvInspirationSections.apply {
            layoutManager =
                LinearLayoutManager(requireContext())
            adapter = sectionAdapter
        }
    }

    /**
     * 设置观察者
     */
    private fun setupObservers() {
        // 观察UI状态
        viewModel.uiState.observe(viewLifecycleOwner) { state ->
            updateUIState(state)
        }

        // 观察分组数据
        viewModel.sections.observe(viewLifecycleOwner) { sections ->
            sectionAdapter.submitSections(sections)
        }

        // 观察刷新状态
        viewModel.isRefreshing.observe(viewLifecycleOwner) { isRefreshing ->
            binding.swipeRefresh.isRefreshing = isRefreshing
        }

        // 观察错误信息
        viewModel.errorMessage.observe(viewLifecycleOwner) { errorMessage ->
            binding.tvErrorMessage.text = errorMessage
        }

        // 观察全局刷新事件
        refreshEventManager.homeRefreshEvent.observe(viewLifecycleOwner) { event ->
            when (event.triggerSource) {
                "wardrobe_switch" -> {
                    // A wardrobe switch changes both the toolbar title and the data, so the title
                    // is re-read before reloading. Other known sources only reload, and unknown
                    // sources are ignored.
                    updateToolbarTitle()
                    viewModel.refresh()
                }

                "user_action", "data_change" -> {
                    viewModel.refresh()
                }

                else -> {
                    // 忽略其他来源的事件
                }
            }
        }
    }

    /**
     * 设置窗口边距（水平方向适配系统栏）
     */
    private fun setupWindowInsets() {
        val rv = binding.rvInspirationSections
        // The bottom padding is read once, before any insets arrive. Later inset passes then
        // always restore the layout value instead of stacking system bar sizes onto it.
        val originalBottomPadding = rv.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(rv) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // 水平方向使用系统栏，底部保持原始内边距
            v.setPadding(systemBars.left, v.paddingTop, systemBars.right, originalBottomPadding)
            // The insets are returned as received, not replaced with consumed ones.
            insets
        }
    }

    /**
     * 设置工具栏
     */
    private fun setupToolbar() {
        // The dropdown title opens the wardrobe picker, the left button opens the overview and the
        // right button opens collection management. The title starts from the current wardrobe.
        with(binding.toolbar) {
            // 设置导航栏样式为 Primary
            setNavigationStyle(NavigationBarStyle.PRIMARY)

            // 设置下拉按钮位置为居中
            setDropdownButtonPosition(DropdownButtonPosition.CENTER)

            // 显示向下箭头
            setShowDropdownArrow(true)

            // 设置标题颜色
            setDropdownTitleColor(ColorManager.getNavigationTintColor(requireContext()))

            // 设置下拉按钮点击监听器
            setDropdownButtonClickListener {
                onWardrobeSelectorClick()
            }

            // 设置灵感总览按钮
            setLeftButtonIcon(R.drawable.ic_overview)
            setLeftButtonClickListener {
                onOverviewButtonClick()
            }

            // 设置右侧按钮（收藏分类管理）
            setRightButton1Icon(R.drawable.ic_more_circle)
            setRightButton1ClickListener {
                onCollectionManagementClick()
            }

            // 设置初始标题
            updateToolbarTitle()
        }

    }

    /**
     * 设置 ClickListeners
     */
    private fun setupClickListeners() {
        // 设置下拉刷新
        binding.swipeRefresh.setOnRefreshListener {
            // Only starts a reload. The spinner is turned off when the isRefreshing LiveData
            // observed in setupObservers reports false.
            viewModel.refresh()
        }

        // 添加灵感按钮
        binding.fabAdd.setOnClickListener {
            // 0L means no preselected collection, matching the null fallback in the adapter's add
            // callback.
            onAddInspirationClick(0L)
        }

        // 重试按钮
        binding.btnRetry.setOnClickListener {
            viewModel.retry()
        }
    }

    /**
     * 设置对话框结果监听器
     */
    private fun setupDialogResultListener() {
        // 监听收藏夹管理对话框的结果
        parentFragmentManager.setFragmentResultListener(
            "options_management_result",
            viewLifecycleOwner
        ) { _, _ ->
            viewModel.refresh()
        }

        // The picker's bundle is decoded by WardrobePickerDialog.selectedWardrobe. A null result
        // is ignored, so nothing switches.
        parentFragmentManager.setFragmentResultListener(
            WARDROBE_PICKER_RESULT_KEY,
            viewLifecycleOwner
        ) { _, result ->
            WardrobePickerDialog.selectedWardrobe(result)?.let { selectedWardrobe ->
                onWardrobeSelected(selectedWardrobe)
            }
        }
    }

    /**
     * 更新工具栏标题
     */
    private fun updateToolbarTitle() {
        // Runs in the fragment's lifecycleScope rather than the view's, so the binding may already
        // be null when the call returns; hence _binding?. Success with a wardrobe shows its
        // localized name. Success with null data, an Error or a thrown exception shows the
        // built-in default name. Any other result leaves the title unchanged.
        lifecycleScope.launch {
            try {
                when (val result = wardrobeManager.getCurrentWardrobe()) {
                    is DataResult.Success -> {
                        _binding?.toolbar?.setTitleText(
                            result.data?.let { wardrobe ->
                                localizedSystemName(requireContext(), wardrobe)
                            } ?: getString(R.string.builtin_wardrobe_default)
                        )
                    }

                    is DataResult.Error -> {
                        _binding?.toolbar?.setTitleText(getString(R.string.builtin_wardrobe_default))
                    }

                    else -> {}
                }
            } catch (e: Exception) {
                // 更新工具栏标题异常
                Logger.e(TAG, "更新工具栏标题失败", e)
                _binding?.toolbar?.setTitleText(getString(R.string.builtin_wardrobe_default))
            }
        }
    }

    /**
     * 衣橱选择器点击
     */
    private fun onWardrobeSelectorClick() {
        // An empty wardrobe list shows a toast and opens no dialog. Otherwise the picker is filled
        // with the list, with the current wardrobe id marked. The choice arrives later through the
        // WARDROBE_PICKER_RESULT_KEY listener, not here.
        lifecycleScope.launch {
            try {
                when (val result = wardrobeManager.getAllWardrobes()) {
                    is DataResult.Success -> {
                        if (result.data.isEmpty()) {
                            Toast.makeText(
                                requireContext(),
                                R.string.remaining_no_available_wardrobe,
                                Toast.LENGTH_SHORT
                            ).show()
                            return@launch
                        }

                        // 显示衣橱选择对话框
                        WardrobePickerDialog.newInstance()
                            .setResultRequestKey(WARDROBE_PICKER_RESULT_KEY)
                            .setWardrobeList(result.data)
                            .setCurrentSelectedId(wardrobeManager.currentWardrobeID)
                            .show(parentFragmentManager, "WardrobeSwitchDialog")
                    }

                    is DataResult.Error -> {
                        Logger.e(
                            TAG,
                            "获取衣橱列表失败",
                            result.exception
                        )
                        Toast.makeText(
                            requireContext(),
                            R.string.remaining_wardrobe_list_load_failed,
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                    else -> {}
                }
            } catch (e: Exception) {
                // 显示衣橱切换弹窗异常
                Logger.e(TAG, "显示衣橱切换弹窗失败", e)
                Toast.makeText(
                    requireContext(),
                    R.string.remaining_operation_failed,
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * 衣橱选择回调
     */
    private fun onWardrobeSelected(selectedWardrobe: WardrobeModel) {
        lifecycleScope.launch {
            // On success only the title and a toast are updated. This method does not reload the
            // sections itself.
            when (val result = wardrobeManager.switchToWardrobe(selectedWardrobe.ID)) {
                is DataResult.Success -> {
                    // 更新工具栏标题
                    updateToolbarTitle()

                    // 显示切换成功提示
                    Toast.makeText(
                        requireContext(),
                        getString(
                            R.string.remaining_switched_to_wardrobe,
                            localizedSystemName(requireContext(), selectedWardrobe)
                        ),
                        Toast.LENGTH_SHORT
                    ).show()
                }

                is DataResult.Error -> {
                    // 切换衣橱失败
                    Logger.e(
                        TAG,
                        "切换衣橱失败",
                        result.exception
                    )
                    Toast.makeText(
                        requireContext(),
                        R.string.remaining_switch_failed,
                        Toast.LENGTH_SHORT
                    ).show()
                }

                else -> {}
            }
        }
    }

    /**
     * 收藏夹管理按钮点击
     */
    private fun onCollectionManagementClick() {
        // When the dialog posts "options_management_result", the listener in
        // setupDialogResultListener reloads the list.
        OptionsManagementDialogFragment.show(
            parentFragmentManager,
            R.navigation.inspiration_collection_management_dialog_nav
        )
    }

    /**
     * 灵感总览按钮点击
     */
    private fun onOverviewButtonClick() {
        // Uses the same action as onSectionClick but without arguments. onSectionClick adds
        // collectionId and collectionName to open the overview for one collection.
        navigateIfCurrent(R.id.action_inspiration_to_inspiration_overview)
    }

    /**
     * 分组点击回调
     */
    private fun onSectionClick(section: InspirationSectionUiModel) {
        // 跳转到分组详情页面，使用 action 并传递参数
        navigateIfCurrent(
            R.id.action_inspiration_to_inspiration_overview,
            bundleOf(
                "collectionId" to section.collectionId,
                "collectionName" to section.title
            )
        )
    }

    /**
     * 灵感点击回调
     */
    private fun onInspirationClick(inspiration: InspirationModel) {
        val bundle = bundleOf(
            "inspirationId" to inspiration.ID
        )
        // Opening an existing item passes only inspirationId. The single-image add flow reaches
        // the same destination with collectionId and draftImageName instead.
        navigateIfCurrent(R.id.action_inspiration_to_inspiration_detail, bundle)
    }

    /**
     * 添加灵感按钮点击回调
     */
    private fun onAddInspirationClick(collectionId: Long) {
        // Both options carry the same collectionId into the picker flows, so new images land in
        // the collection the user started from, or 0L.
        ActionSheetUtils.showCustomActionSheet(
            context = requireContext(),
            title = getString(R.string.remaining_add_inspiration),
            options = listOf(
                ActionSheetOption(
                    iconResId = R.drawable.ic_image,
                    title = getString(R.string.remaining_import_from_photos),
                    action = { pickSingleInspirationImage(collectionId) }
                ),
                ActionSheetOption(
                    iconResId = R.drawable.ic_collections,
                    title = getString(R.string.remaining_import_multiple_from_photos),
                    action = { pickMultipleInspirationImages(collectionId) }
                )
            )
        )
    }

    private fun pickSingleInspirationImage(collectionId: Long) {
        // A null URI means nothing was picked, and the flow ends without a message.
        ImagePickerHelper.launchSingleImagePickerNew(this) { imageUri ->
            if (imageUri == null) return@launchSingleImagePickerNew
            lifecycleScope.launch {
                val imageName = ImageStorageUtils.saveInspirationImageFromUri(requireContext(), imageUri)
                // A null or blank name means the image could not be saved. The user gets a toast
                // and no navigation happens.
                if (imageName.isNullOrBlank()) {
                    Toast.makeText(requireContext(), R.string.remaining_image_save_failed, Toast.LENGTH_SHORT).show()
                    return@launch
                }
                val bundle = bundleOf(
                    "collectionId" to collectionId,
                    "draftImageName" to imageName
                )
                navigateIfCurrent(R.id.action_inspiration_to_inspiration_detail, bundle)
            }
        }
    }

    private fun pickMultipleInspirationImages(collectionId: Long) {
        ImagePickerHelper.launchMultipleImagePickerNew(this, maxCount = 999) { imageUris ->
            if (imageUris.isEmpty()) return@launchMultipleImagePickerNew
            lifecycleScope.launch {
                // One timestamp is taken for the whole batch, so file names differ only by index.
                // For three picked images, buildIndexedImageFileName gets indices 0, 1 and 2 with
                // the same baseTimestamp.
                val timestamp = System.currentTimeMillis()
                // mapIndexedNotNull drops images whose save returned null, but keeps each
                // survivor's original index in its name. If the second of three fails, the list
                // holds two names, built with indices 0 and 2.
                val imageNames = imageUris.mapIndexedNotNull { index, uriString ->
                    ImageStorageUtils.saveInspirationImageFromUri(
                        requireContext(),
                        uriString.toImageUri(),
                        ImageStorageUtils.buildIndexedImageFileName(
                            context = requireContext(),
                            source = uriString,
                            baseTimestamp = timestamp,
                            index = index
                        )
                    )
                }
                // Only reached when every image failed to save. A partial failure still navigates
                // with the names that did save.
                if (imageNames.isEmpty()) {
                    Toast.makeText(requireContext(), R.string.remaining_image_save_failed, Toast.LENGTH_SHORT).show()
                    return@launch
                }
                // The names travel as one comma-joined string under "draftImageNames", so the
                // receiving screen has to split it. A single-image add uses "draftImageName"
                // instead.
                val bundle = bundleOf(
                    "collectionId" to collectionId,
                    "draftImageNames" to imageNames.joinToString(",")
                )
                // Multiple drafts go to the container destination, not the single-item detail
                // screen used by pickSingleInspirationImage.
                navigateIfCurrent(R.id.action_inspiration_to_inspiration_container, bundle)
            }
        }
    }

    private fun navigateIfCurrent(actionId: Int, args: Bundle? = null) {
        val navController = findNavController()
        // Navigates only while the inspiration screen is the current destination. A second tap, or
        // an image callback that resumes after the user has moved on, is silently dropped.
        // Otherwise NavController would try to resolve an action the current destination may not
        // have.
        if (navController.currentDestination?.id == R.id.navigation_inspiration) {
            navController.navigate(actionId, args)
        }
    }

    private fun String.toImageUri(): Uri {
        return if (contains("://")) Uri.parse(this) else Uri.fromFile(File(this))
    }

    /**
     * 更新UI状态
     */
    private fun updateUIState(state: InspirationViewModel.UiState) {
        // 隐藏所有视图
        binding.rvInspirationSections.visibility = View.GONE
        // All four views are hidden first, so exactly one is visible afterwards for the four known
        // states. Any other state leaves all four hidden.
        binding.layoutLoading.visibility = View.GONE
        binding.layoutEmpty.visibility = View.GONE
        binding.layoutError.visibility = View.GONE

        // 根据状态显示对应视图
        when (state) {
            InspirationViewModel.UiState.LOADING -> {
                binding.layoutLoading.visibility = View.VISIBLE
            }

            InspirationViewModel.UiState.SUCCESS -> {
                binding.rvInspirationSections.visibility = View.VISIBLE
            }

            InspirationViewModel.UiState.EMPTY -> {
                binding.layoutEmpty.visibility = View.VISIBLE
            }

            InspirationViewModel.UiState.ERROR -> {
                binding.layoutError.visibility = View.VISIBLE
            }

            else -> {}
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared after super so any later callback sees null through _binding and skips its view
        // update.
        _binding = null
    }
}
