/*
 * Runs a screen where the user picks clothing items from a four-column grid, narrowed by
 * horizontal first-level and second-level category filters, and returns the picks to the caller.
 * The title, the selection cap and the pre-selected IDs come in as Intent extras, usually built by
 * createIntent. The filter, category and selection state lives in the ViewModel, and the activity
 * only forwards taps to it and mirrors its LiveData into adapters and visibility. Confirming sends
 * the selected items back as a Parcelable list under EXTRA_SELECTED_ITEMS.
 */
package com.torlenor.wardrobe.ui.itemselection

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.databinding.ActivityItemSelectionBinding
import com.torlenor.wardrobe.ui.base.BaseActivity
import dagger.hilt.android.AndroidEntryPoint

/**
 * 简化版单品选择Activity (使用ViewBinding)
 *
 * 提供可复用的单品选择功能，支持自定义标题和预选单品
 */
@AndroidEntryPoint(BaseActivity::class)
class ItemSelectionActivitySimple : Hilt_ItemSelectionActivitySimple<ActivityItemSelectionBinding>() {

    /**
     * Obtained through viewModels(), so it is scoped to this activity and outlives configuration
     * changes; that is why the current selection survives rotation.
     */
    private val viewModel: ItemSelectionViewModelSimple by viewModels()

    // Adapters
    private lateinit var itemAdapter: ItemSelectionAdapter
    private lateinit var primaryCategoryAdapter: CategoryFilterAdapter  // 一级分类适配器
    private lateinit var secondaryCategoryAdapter: CategoryFilterAdapter  // 二级分类适配器
    private lateinit var selectedItemsAdapter: SelectedItemsPreviewAdapter

    // 配置参数
    private var maxSelection: Int = Int.MAX_VALUE
    private var activityTitle: String = DEFAULT_TITLE
    private var preSelectedItemIds: LongArray = longArrayOf()
    /**
     * Guards the one-time pre-selection in the filteredItems observer. It is kept across
     * recreation while the ViewModel keeps the selection, so later list emissions leave the user's
     * choices alone.
     */
    private var hasSetPreSelection = false

    /**
     * The flag is restored before super.onCreate, so any setup the base class runs from there
     * already sees the saved value.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        hasSetPreSelection = savedInstanceState?.getBoolean(STATE_PRE_SELECTION_APPLIED) ?: false
        super.onCreate(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(STATE_PRE_SELECTION_APPLIED, hasSetPreSelection)
    }

    override fun getViewBinding(): ActivityItemSelectionBinding {
        return ActivityItemSelectionBinding.inflate(layoutInflater)
    }

    /**
     * The adapters are created here and used by the observers in observeViewModel; as lateinit
     * fields, they would throw if an observer ran before this.
     */
    override fun initView() {
        // 设置状态栏颜色为白色
        setupStatusBar()
        setupToolbar()
        setupAdapters()
        setupRecyclerViews()
    }
    
    private fun setupStatusBar() {
        // 设置状态栏背景颜色为白色
        window?.statusBarColor = android.graphics.Color.WHITE
    }

    override fun initData() {
        // 解析Intent参数
        parseIntentExtras()
        // A new ViewModel (the process was killed) starts with no selection, so the pre-selection
        // is applied again even when the saved state says it was applied.
        if (!viewModel.isInitialized()) hasSetPreSelection = false
        
        // 初始化ViewModel数据
        viewModel.initialize()
    }

    override fun initListeners() {
        setupClickListeners()
        observeViewModel()
    }

    /**
     * 解析Intent传递的参数
     */
    private fun parseIntentExtras() {
        activityTitle = intent.getStringExtra(EXTRA_TITLE) ?: DEFAULT_TITLE
        // The default Int.MAX_VALUE means no limit. With 0 or less, the tap handler can only
        // deselect, because size < maxSelection is never true.
        maxSelection = intent.getIntExtra(EXTRA_MAX_SELECTION, Int.MAX_VALUE)
        preSelectedItemIds = intent.getLongArrayExtra(EXTRA_PRE_SELECTED) ?: longArrayOf()
    }

    /**
     * 设置Toolbar
     */
    private fun setupToolbar() {
        binding.toolbar.apply {
            title = activityTitle
            setNavigationOnClickListener {
                // finish() without setResult leaves the result at the default RESULT_CANCELED, the
                // same as the cancel button.
                finish()
            }
        }
    }

    /**
     * 初始化Adapters
     */
    private fun setupAdapters() {
        // A tap toggles only if the item is already selected (a deselect) or the cap is not
        // reached. With maxSelection 3 and 3 selected, tapping a new item does nothing, and
        // tapping a selected one removes it.
        itemAdapter = ItemSelectionAdapter { item ->
            val selected = viewModel.selectedItems.value
            if (selected == null || selected.contains(item.id) || selected.size < maxSelection) {
                viewModel.toggleItemSelection(item.id)
            }
        }

        primaryCategoryAdapter = CategoryFilterAdapter { category ->
            viewModel.selectPrimaryCategory(category)
        }

        secondaryCategoryAdapter = CategoryFilterAdapter { category ->
            viewModel.selectSecondaryCategory(category)
        }

        // Items in the preview are already selected, so this toggle removes them. It therefore
        // needs no cap check.
        selectedItemsAdapter = SelectedItemsPreviewAdapter { item ->
            viewModel.toggleItemSelection(item.id)
        }
    }

    /**
     * 设置RecyclerViews
     */
    private fun setupRecyclerViews() {
        // 主列表 - 网格布局
        binding.rvItems.apply {
            layoutManager = GridLayoutManager(this@ItemSelectionActivitySimple, 4)
            adapter = itemAdapter
        }

        // 一级分类列表 - 水平滚动
        binding.rvPrimaryCategories.apply {
            layoutManager = LinearLayoutManager(
                this@ItemSelectionActivitySimple,
                RecyclerView.HORIZONTAL,
                false
            )
            adapter = primaryCategoryAdapter
        }

        // 二级分类列表 - 水平滚动
        binding.rvSecondaryCategories.apply {
            layoutManager = LinearLayoutManager(
                this@ItemSelectionActivitySimple,
                RecyclerView.HORIZONTAL,
                false
            )
            adapter = secondaryCategoryAdapter
        }

        binding.rvSelectedItems.apply {
            layoutManager = LinearLayoutManager(
                this@ItemSelectionActivitySimple,
                RecyclerView.HORIZONTAL,
                false
            )
            adapter = selectedItemsAdapter
        }
    }

    /**
     * 设置点击监听
     */
    private fun setupClickListeners() {
        // 取消按钮
        binding.btnCancel.setOnClickListener {
            setResult(RESULT_CANCELED)
            finish()
        }

        // 确认按钮
        binding.btnConfirm.setOnClickListener {
            val selectedItems = viewModel.getSelectedItemsList()
            val resultIntent = Intent().apply {
                // The copy into an ArrayList is needed because putParcelableArrayListExtra takes
                // an ArrayList of Parcelables.
                putParcelableArrayListExtra(EXTRA_SELECTED_ITEMS, ArrayList(selectedItems))
            }
            setResult(RESULT_OK, resultIntent)
            finish()
        }
    }

    /**
     * 观察ViewModel数据变化
     */
    private fun observeViewModel() {
        // 观察筛选后的列表
        viewModel.filteredItems.observe(this) { items ->
            itemAdapter.submitList(items)
            
            // 首次加载数据后，设置预选项
            if (!hasSetPreSelection && preSelectedItemIds.isNotEmpty() && items.isNotEmpty()) {
                // The flag is set before toggling, so the pre-selection runs once, on the first
                // non-empty list. Only IDs present in that list are toggled. With preSelected [5,
                // 9] and a first list holding only 5, item 9 is never selected later. The toggle
                // bypasses maxSelection, and a duplicate ID would be toggled on and then off
                // again.
                hasSetPreSelection = true
                preSelectedItemIds.forEach { itemId ->
                    // 检查该单品是否在当前列表中
                    if (items.any { it.id == itemId }) {
                        viewModel.toggleItemSelection(itemId)
                    }
                }
            }

            // 显示/隐藏空状态
            if (items.isEmpty()) {
                // Runs on every emission, so a filter that matches nothing swaps the grid for the
                // empty layout.
                binding.layoutEmpty.visibility = View.VISIBLE
                binding.rvItems.visibility = View.GONE
            } else {
                binding.layoutEmpty.visibility = View.GONE
                binding.rvItems.visibility = View.VISIBLE
            }
        }

        // 观察一级分类
        viewModel.primaryCategories.observe(this) { categories ->
            primaryCategoryAdapter.submitList(categories)
        }

        // 观察二级分类
        viewModel.secondaryCategories.observe(this) { categories ->
            secondaryCategoryAdapter.submitList(categories)
        }

        // 观察选中的一级分类
        viewModel.selectedPrimaryCategory.observe(this) { category ->
            primaryCategoryAdapter.setSelectedCategory(category)
        }

        // 观察选中的二级分类
        viewModel.selectedSecondaryCategory.observe(this) { category ->
            secondaryCategoryAdapter.setSelectedCategory(category)
        }

        // 观察选中的单品
        viewModel.selectedItems.observe(this) { selectedIds ->
            itemAdapter.updateSelection(selectedIds)

            // 更新底部预览
            selectedItemsAdapter.submitList(viewModel.getSelectedItemsList())

            // 更新确认按钮文字
            val count = selectedIds.size
            // The label shows the count, for example 3 gives "完成(3)". Disabling at zero means the
            // confirm button never returns an empty list.
            if (count > 0) {
                binding.btnConfirm.text = "完成($count)"
                binding.btnConfirm.isEnabled = true
            } else {
                binding.btnConfirm.text = "完成"
                binding.btnConfirm.isEnabled = false
            }
        }

        // 观察预览可见性
        viewModel.isPreviewVisible.observe(this) { visible ->
            if (visible) {
                // 显示预览
                showPreview()
            } else {
                // 隐藏预览
                hidePreview()
            }
        }

        // 观察加载状态
        viewModel.isLoading.observe(this) { isLoading ->
            if (isLoading) {
                // When loading ends, only the loading layout is hidden. The grid and empty layout
                // stay as set here until the filteredItems observer sets them again.
                binding.layoutLoading.visibility = View.VISIBLE
                binding.rvItems.visibility = View.GONE
                binding.layoutEmpty.visibility = View.GONE
            } else {
                binding.layoutLoading.visibility = View.GONE
            }
        }
    }

    /**
     * 显示预览
     */
    private fun showPreview() {
        binding.layoutBottomPreview.visibility = View.VISIBLE
        viewModel.getSelectedItemsList()
        // Growing the main content's bottom margin keeps the preview bar from covering the last
        // grid rows.
        adjustMainContentMargin(true)
    }

    /**
     * 隐藏预览
     */
    private fun hidePreview() {
        binding.layoutBottomPreview.visibility = View.GONE
        adjustMainContentMargin(false)
    }

    /**
     * 调整主内容区域的底部边距
     */
    private fun adjustMainContentMargin(showPreview: Boolean) {
        // The cast requires layoutMainContent's parent to be a CoordinatorLayout, and it throws
        // ClassCastException otherwise.
        val params = binding.layoutMainContent.layoutParams as CoordinatorLayout.LayoutParams
        // The margin of 200 is in dp and is turned into pixels by the screen density. At density
        // 2.75 it is 550 px.
        if (showPreview) {
            // 显示预览时，增加底部边距
            params.bottomMargin = (200 * resources.displayMetrics.density).toInt()
        } else {
            // 隐藏预览时，恢复底部边距
            params.bottomMargin = 0
        }
        // The params are set back on the view so that it lays out again with the new margin.
        binding.layoutMainContent.layoutParams = params
    }

    companion object {
        /**
         * These keys are shared by createIntent, parseIntentExtras and the caller reading the
         * result, so renaming one breaks the link between them.
         */
        const val EXTRA_TITLE = "title"
        const val EXTRA_MAX_SELECTION = "max_selection"
        const val EXTRA_SELECTED_ITEMS = "selected_items"
        const val EXTRA_PRE_SELECTED = "pre_selected"

        private const val DEFAULT_TITLE = "选择单品"
        private const val DEFAULT_MAX_SELECTION = Int.MAX_VALUE
        /**
         * This is the Bundle key under which onSaveInstanceState stores hasSetPreSelection and
         * onCreate reads it back.
         */
        private const val STATE_PRE_SELECTION_APPLIED = "state_pre_selection_applied"

        /**
         * 创建Intent的工具方法
         *
         * @param context 上下文
         * @param title Activity标题
         * @param maxSelection 最大可选数量，默认无限制
         * @param preSelected 预先选中的单品ID数组，默认空
         * @return 配置好的Intent
         */
        fun createIntent(
            context: Context,
            title: String = DEFAULT_TITLE,
            maxSelection: Int = DEFAULT_MAX_SELECTION,
            preSelected: LongArray = longArrayOf()
        ): Intent {
            // Each extra set here is read back by parseIntentExtras with the same key and matching
            // type. The defaults match the fallbacks used there.
            return Intent(context, ItemSelectionActivitySimple::class.java).apply {
                putExtra(EXTRA_TITLE, title)
                putExtra(EXTRA_MAX_SELECTION, maxSelection)
                putExtra(EXTRA_PRE_SELECTED, preSelected)
            }
        }
    }
}
