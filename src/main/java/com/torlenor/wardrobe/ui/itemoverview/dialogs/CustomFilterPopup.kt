/*
 * Shows a bottom-sheet popup where the user edits a working copy of the item filter criteria:
 * season, color, brand, location, tag, size, price and date. onCreate copies currentCriteria into
 * workingCriteria, builds the adapter and loads the sections from the view model in a coroutine.
 * Adapter callbacks route into the option, price and date handlers. Each handler mutates
 * workingCriteria and restarts the one shared filterJob, which passes workingCriteria to
 * onFilterApplied after a 150 ms pause. A keyboard listener and price-field focus both scroll the
 * price section into view, and onDestroy cancels the pending job and removes the listener.
 */
package com.torlenor.wardrobe.ui.itemoverview.dialogs

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.util.XPopupUtils
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.FilterCriteria
import com.torlenor.wardrobe.data.model.FilterOption
import com.torlenor.wardrobe.data.model.FilterSection
import com.torlenor.wardrobe.data.model.FilterSectionType
import com.torlenor.wardrobe.ui.itemoverview.ItemOverviewViewModel
import com.torlenor.wardrobe.ui.itemoverview.adapter.FilterSectionAdapter
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.Logger
import com.torlenor.wardrobe.utils.SeasonFilterHelper
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 自定义筛选弹窗，用于 ItemOverview 的筛选界面
 */
class CustomFilterPopup(
    context: Context,
    private val viewModel: ItemOverviewViewModel,
    private val lifecycleOwner: LifecycleOwner,
    private val fragmentManager: FragmentManager,
    private val currentCriteria: FilterCriteria? = null,
    private val onFilterApplied: (FilterCriteria) -> Unit,
    private val onFilterCleared: () -> Unit
) : BottomPopupView(context) {
    
    companion object {
        /**
         * Tag passed to Logger for load failures and unknown section types.
         */
        private const val TAG = "CustomFilterPopup"
    }
    
    /**
     * Assigned from the layout in onCreate, so touching these before onCreate throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var rvFilterSections: RecyclerView
    private lateinit var btnReset: Button
    private lateinit var btnConfirm: Button
    private lateinit var bottomButtonLayout: LinearLayout
    
    // 工作筛选条件（用户正在编辑的）
    private var workingCriteria = FilterCriteria()
    
    /**
     * Created in setupRecyclerView; the reset button and every option click call
     * notifyDataSetChanged on it.
     */
    private lateinit var filterAdapter: FilterSectionAdapter
    /**
     * Stays empty until the coroutine in loadFilterData finishes, so a price scroll requested
     * before then finds no section and does nothing.
     */
    private var filterSections = listOf<FilterSection>()
    
    // 防抖处理
    private var filterJob: Job? = null
    /**
     * One debounce window shared by the option, price and date handlers.
     */
    private val FILTER_DEBOUNCE_DELAY = 150L
    
    // 键盘状态
    private var isKeyboardShowing = false
    /**
     * Kept so that onDestroy removes the exact instance that was registered.
     */
    private var keyboardListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    private var originalPaddingBottom = 0
    
    override fun getImplLayoutId(): Int = R.layout.layout_item_filter
    
    /**
     * Order matters: the views must be found before the setup calls that use them, and
     * workingCriteria must be set before the adapter's getters read it. A null currentCriteria
     * starts from a default FilterCriteria.
     */
    override fun onCreate() {
        super.onCreate()
        
        // 初始化视图
        rvFilterSections = findViewById(R.id.rv_filter_sections)
        btnReset = findViewById(R.id.btn_reset)
        btnConfirm = findViewById(R.id.btn_confirm)
        bottomButtonLayout = findViewById(R.id.layout_bottom_buttons)
        
        // 以当前筛选条件的副本作为工作筛选条件
        workingCriteria = currentCriteria?.copy() ?: FilterCriteria()
        
        // 配置RecyclerView
        setupRecyclerView()
        
        // 设置按钮
        setupBottomButtons()
        
        // 设置底部安全区域
        setupBottomSafeArea()
        
        // 设置颜色
        setupColors()
        
        // 设置键盘适配
        setupKeyboardListener()
        
        // 加载筛选数据
        loadFilterData()
    }
    
    /**
     * Fixed at 60% of screen height; for example, a 2000 px screen gives 1200 px.
     */
    override fun getPopupHeight(): Int {
        // 固定为屏幕高度的 60%
        return (XPopupUtils.getScreenHeight(context) * 0.6).toInt()
    }
    
    /**
     * Returns the same value as getPopupHeight, so the popup cannot grow past its fixed height.
     */
    override fun getMaxHeight(): Int {
        // 禁用动态高度，保持固定高度
        return (XPopupUtils.getScreenHeight(context) * 0.6).toInt()
    }
    
    /**
     * 配置RecyclerView
     */
    private fun setupRecyclerView() {
        // The getters read workingCriteria each time they are called, so the adapter sees values
        // changed by reset or by the range handlers. The click and selection lambdas route back
        // into this popup's own toggle logic.
        filterAdapter = FilterSectionAdapter(
            fragmentManager = fragmentManager,
            onOptionClick = { section, option ->
                handleOptionSelection(section, option)
            },
            isOptionSelected = { section, option ->
                isOptionSelected(section, option)
            },
            onPriceInputFocused = {
                handlePriceInputFocused()
            },
            onPriceRangeChanged = { minPrice, maxPrice ->
                handlePriceRangeChanged(minPrice, maxPrice)
            },
            onDateRangeChanged = { startDate, endDate ->
                handleDateRangeChanged(startDate, endDate)
            },
            getCurrentPriceRange = {
                workingCriteria.priceRange
            },
            getCurrentDateRange = {
                workingCriteria.dateRange
            }
        )
        
        rvFilterSections.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = filterAdapter
        }
        
        // 记录原始padding
        originalPaddingBottom = rvFilterSections.paddingBottom
    }
    
    /**
     * 设置键盘监听
     */
    private fun setupKeyboardListener() {
        // Treats the window as covered by a keyboard when the part of the root view below the
        // visible frame exceeds 10% of the root height. For a 2000 px root with rect.bottom at
        // 1200, 800 > 200 counts as shown, while a 100 px navigation bar stays under the 200 px
        // threshold. isKeyboardShowing makes each show or hide fire once per change, not on every
        // layout pass.
        keyboardListener = ViewTreeObserver.OnGlobalLayoutListener {
            val rect = Rect()
            getWindowVisibleDisplayFrame(rect)
            val screenHeight = rootView.height
            val keypadHeight = screenHeight - rect.bottom
            
            if (keypadHeight > screenHeight * 0.1) {
                // 键盘显示
                if (!isKeyboardShowing) {
                    isKeyboardShowing = true
                    onKeyboardShow(keypadHeight)
                }
            } else {
                // 键盘隐藏
                if (isKeyboardShowing) {
                    isKeyboardShowing = false
                    onKeyboardHide()
                }
            }
        }
        
        // Registered on this popup's observer; onDestroy removes it.
        viewTreeObserver.addOnGlobalLayoutListener(keyboardListener)
    }
    
    /**
     * 键盘显示处理
     */
    private fun onKeyboardShow(keyboardHeight: Int) {
        // 直接滚动到价格输入框位置
        scrollToPriceSection()
    }
    
    /**
     * 处理价格输入框获得焦点
     */
    private fun handlePriceInputFocused() {
        // 滚动到价格区域
        post {
            // Posted so the scroll runs after the focus event has been handled; a keyboard opening
            // at the same moment can trigger a second scroll through onKeyboardShow.
            scrollToPriceSection()
        }
    }
    
    /**
     * 滚动到价格区域
     */
    private fun scrollToPriceSection() {
        // 找到价格筛选区域的位置
        val priceIndex = filterSections.indexOfFirst { 
            it.type == com.torlenor.wardrobe.data.model.FilterSectionType.PRICE_RANGE 
        }
        
        // indexOfFirst returns -1 when the sections are not loaded yet or contain no price
        // section, and then no scroll happens.
        if (priceIndex != -1) {
            // A safe cast, so a non-linear layout manager gives null and the scroll is skipped.
            val smoothScroller = rvFilterSections.layoutManager as? LinearLayoutManager
            
            // 使用延迟确保布局完成后再滚动
            postDelayed({
                // 计算偏移量，让价格区域显示在可视区域的上方
                val offset = (rvFilterSections.height * 0.3).toInt()
                // scrollToPositionWithOffset jumps without animation. It places the price
                // section's top 30% of the list height below the top edge; for a 1000 px list that
                // is 300 px down. On the focus path, this 100 ms delay comes after the post.
                smoothScroller?.scrollToPositionWithOffset(priceIndex, offset)
            }, 100)
        }
    }
    
    /**
     * 键盘隐藏处理
     */
    private fun onKeyboardHide() {
    }
    
    /**
     * 设置底部安全区域
     */
    private fun setupBottomSafeArea() {

        // Sets the bottom padding of the button bar to the navigation-bar inset plus 20 dp. For
        // example, a 48 px inset at density 2.75 gives 48 + 55 = 103 px. Padding is set outright,
        // not added, so repeated inset passes do not stack, and a zero inset leaves the padding as
        // it was.
        ViewCompat.setOnApplyWindowInsetsListener(this) { _, insets ->
            val navInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            val bottomInset = navInsets.bottom
            if (bottomInset > 0) {
                // 在导航栏高度之外额外留出20dp边距
                val extraPx = (20 * context.resources.displayMetrics.density).toInt()
                val targetBottomPadding = bottomInset + extraPx
                bottomButtonLayout.setPadding(
                    bottomButtonLayout.paddingLeft,
                    bottomButtonLayout.paddingTop,
                    bottomButtonLayout.paddingRight,
                    targetBottomPadding
                )
            }
            // Returns the insets unchanged, so they keep reaching child views.
            insets
        }
    }
    
    /**
     * 设置底部按钮
     */
    private fun setupBottomButtons() {
        // Clears workingCriteria in place and reports onFilterCleared rather than onFilterApplied.
        // The sections are then reloaded in the background while notifyDataSetChanged redraws at
        // once, so the cleared selections show before the reload finishes.
        btnReset.setOnClickListener {
            workingCriteria.clearAll()
            onFilterCleared()
            loadFilterData() // 重新加载以更新所有选择状态
            filterAdapter.notifyDataSetChanged() // 强制更新UI
        }
        
        // Confirm does not call onFilterApplied itself, since edits were already delivered through
        // the debounced callbacks; it only hides the keyboard and dismisses.
        btnConfirm.setOnClickListener {
            // 确保键盘收起
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(btnConfirm.windowToken, 0)
            
            dismiss()
        }
    }
    
    /**
     * 设置颜色（新主题Bg）
     */
    private fun setupColors() {
        setBackgroundColor(ColorManager.getBgColor(context))
    }
    
    /**
     * 加载筛选数据
     */
    private fun loadFilterData() {
        // Runs in the lifecycle owner's scope, not the popup's. A failure is logged and the
        // earlier filterSections and adapter list stay in place.
        lifecycleOwner.lifecycleScope.launch {
            try {
                filterSections = viewModel.getFilterSections()
                filterAdapter.submitList(filterSections)
            } catch (e: Exception) {
                Logger.e(TAG, "Failed to load filter data", e)
            }
        }
    }
    
    /**
     * 处理选项选择（统一的处理逻辑）
     */
    private fun handleOptionSelection(section: FilterSection, option: FilterOption) {
        // The state is read before any change, so each click toggles that option.
        val isSelected = isOptionSelected(section, option)
        
        // 根据不同的筛选类型处理选择逻辑
        when (section.type) {
            FilterSectionType.SEASON -> {
                // Seasons are stored as bits of seasonBitMask, and the option id is used as the
                // season value.
                val seasonId = option.id.toInt()
                
                val newMask = if (isSelected) {
                    // 取消选择：使用位运算移除季节
                    SeasonFilterHelper.removeSeason(workingCriteria.seasonBitMask, seasonId)
                } else {
                    // 选择逻辑
                    when (seasonId) {
                        // Per the existing comment, 15 means "不限" (no limit). Picking a single
                        // season while the mask is 15 replaces it: with mask 15, choosing 4 gives
                        // 4 rather than addSeason(15, 4).
                        15 -> {
                            // 选择"不限"：直接设置为15（全选）
                            15
                        }
                        else -> {
                            // 当前是"不限"状态(15)时，直接设置为新季节，不继承之前的状态
                            if (workingCriteria.seasonBitMask == 15) {
                                seasonId
                            } else {
                                // 正常情况：使用位运算添加季节
                                SeasonFilterHelper.addSeason(workingCriteria.seasonBitMask, seasonId)
                            }
                        }
                    }
                }
                
                workingCriteria.seasonBitMask = newMask
            }
            
            FilterSectionType.COLOR -> {
                // Builds a new set and reassigns the property instead of changing the old set;
                // brand and location follow the same pattern.
                val newIds = workingCriteria.selectedColorIds.toMutableSet().apply {
                    if (isSelected) remove(option.id) else add(option.id)
                }
                workingCriteria.selectedColorIds = newIds
            }
            
            FilterSectionType.BRAND -> {
                val newIds = workingCriteria.selectedBrandIds.toMutableSet().apply {
                    if (isSelected) remove(option.id) else add(option.id)
                }
                workingCriteria.selectedBrandIds = newIds
            }
            
            FilterSectionType.LOCATION -> {
                val newIds = workingCriteria.selectedLocationIds.toMutableSet().apply {
                    if (isSelected) remove(option.id) else add(option.id)
                }
                workingCriteria.selectedLocationIds = newIds
            }
            
            FilterSectionType.TAG -> {
                // 标签按类型分组处理
                val parentTypeId = option.parentTypeId!!
                val currentTags = workingCriteria.selectedTagsByType.toMutableMap()
                val currentTypeTags = (currentTags[parentTypeId] ?: emptySet()).toMutableSet()
                
                if (isSelected) {
                    // 移除标签
                    currentTypeTags.remove(option.id)
                } else {
                    // 添加标签
                    currentTypeTags.add(option.id)
                }
                
                // 更新或移除该类型的标签集合
                if (currentTypeTags.isEmpty()) {
                    currentTags.remove(parentTypeId)
                } else {
                    currentTags[parentTypeId] = currentTypeTags
                }
                
                workingCriteria.selectedTagsByType = currentTags
            }
            
            FilterSectionType.SIZE -> {
                // Same grouping and empty-group removal as tags, keyed by the size option's parent
                // type; a missing parentTypeId throws here too.
                val parentTypeId = option.parentTypeId!!
                val currentSizes = workingCriteria.selectedSizesByType.toMutableMap()
                val currentTypeSizes = (currentSizes[parentTypeId] ?: emptySet()).toMutableSet()
                
                if (isSelected) {
                    // 移除尺码
                    currentTypeSizes.remove(option.id)
                } else {
                    // 添加尺码
                    currentTypeSizes.add(option.id)
                }
                
                // 更新或移除该类型的尺码集合
                if (currentTypeSizes.isEmpty()) {
                    currentSizes.remove(parentTypeId)
                } else {
                    currentSizes[parentTypeId] = currentTypeSizes
                }
                
                workingCriteria.selectedSizesByType = currentSizes
            }
            
            // Clicks on range sections change nothing here but still reach the refresh and
            // debounce below.
            FilterSectionType.PRICE_RANGE -> {
                // 价格范围通过 handlePriceRangeChanged 处理
            }
            
            FilterSectionType.DATE_RANGE -> {
                // 日期范围通过 handleDateRangeChanged 处理
            }
            
            else -> {
                // Unknown types are logged, and a debounced apply is still scheduled.
                Logger.w(TAG, "Unhandled filter section type: ${section.type}")
            }
        }
        
        // 选项选择变化时，更新UI并延迟应用筛选
        filterAdapter.notifyDataSetChanged() // 立即更新UI显示
        
        // 清除之前的筛选任务
        filterJob?.cancel()
        // Cancelling and relaunching means only the last change in a burst is applied: three
        // clicks 50 ms apart produce one callback 150 ms after the last click. The live
        // workingCriteria object is passed, not a snapshot.
        filterJob = lifecycleOwner.lifecycleScope.launch {
            delay(FILTER_DEBOUNCE_DELAY) // 防抖延迟
            onFilterApplied(workingCriteria) // 延迟应用筛选条件
        }
    }
    
    /**
     * 立即应用筛选条件
     */
    private fun applyFilterImmediately() {
        // Cancelling first keeps a pending debounced apply from repeating this immediate one.
        filterJob?.cancel() // 取消之前的筛选任务
        
        // 立即应用筛选
        onFilterApplied(workingCriteria)
    }
    
    /**
     * 处理价格范围变化（防抖后应用）
     */
    private fun handlePriceRangeChanged(minPrice: Float, maxPrice: Float) {
        // 立即更新 workingCriteria 的价格范围
        workingCriteria.priceRange = Pair(minPrice, maxPrice)
        
        // 清除之前的筛选任务
        filterJob?.cancel()
        // Shares filterJob with the option and date handlers, so any edit cancels another's
        // pending apply. Nothing is lost, because every path applies the same workingCriteria
        // object.
        filterJob = lifecycleOwner.lifecycleScope.launch {
            delay(FILTER_DEBOUNCE_DELAY) // 防抖延迟
            onFilterApplied(workingCriteria) // 延迟应用筛选条件
        }
    }
    
    /**
     * 处理日期范围变化（防抖后应用）
     */
    private fun handleDateRangeChanged(startDate: Long, endDate: Long) {
        // 立即更新 workingCriteria 的日期范围
        workingCriteria.dateRange = Pair(startDate, endDate)
        
        // 清除之前的筛选任务
        filterJob?.cancel()
        // Same debounce as the price handler; the range values are stored before the delay, so
        // isOptionSelected and the adapter getters see them at once.
        filterJob = lifecycleOwner.lifecycleScope.launch {
            delay(FILTER_DEBOUNCE_DELAY) // 防抖延迟
            onFilterApplied(workingCriteria) // 延迟应用筛选条件
        }
    }
    
    /**
     * 检查选项是否已选中
     */
    private fun isOptionSelected(section: FilterSection, option: FilterOption): Boolean {
        // Used both by the adapter to draw check states and by handleOptionSelection to decide
        // which way a click toggles, so the two always agree.
        return when (section.type) {
            FilterSectionType.SEASON -> {
                val seasonId = option.id.toInt() // 使用实际的季节ID
                SeasonFilterHelper.isSeasonSelectedForUI(workingCriteria.seasonBitMask, seasonId)
            }
            
            FilterSectionType.COLOR -> {
                workingCriteria.selectedColorIds.contains(option.id)
            }
            
            FilterSectionType.BRAND -> {
                workingCriteria.selectedBrandIds.contains(option.id)
            }
            
            FilterSectionType.LOCATION -> {
                workingCriteria.selectedLocationIds.contains(option.id)
            }
            
            FilterSectionType.TAG -> {
                // A null or unknown parentTypeId finds no group and reports false.
                val typeIds: Set<Long>? = workingCriteria.selectedTagsByType[option.parentTypeId]
                typeIds?.contains(option.id) ?: false
            }
            
            FilterSectionType.SIZE -> {
                val typeIds: Set<Long>? = workingCriteria.selectedSizesByType[option.parentTypeId]
                typeIds?.contains(option.id) ?: false
            }
            
            // Range sections are driven by their own callbacks and never show as selected options.
            FilterSectionType.PRICE_RANGE -> false // 价格范围不使用选项选择
            FilterSectionType.DATE_RANGE -> false // 日期范围不使用选项选择
            
            else -> {
                Logger.w(TAG, "Unhandled filter section type: ${section.type}")
                false
            }
        }
    }
    
    /**
     * Show and hide animation length in milliseconds.
     */
    override fun getAnimationDuration(): Int = 300
    
    /**
     * Cancelling the job stops a debounced onFilterApplied from firing after the popup is gone,
     * and removing the listener detaches the one added in setupKeyboardListener.
     */
    override fun onDestroy() {
        super.onDestroy()
        
        // 取消防抖任务
        filterJob?.cancel()
        
        // 移除键盘监听
        keyboardListener?.let {
            viewTreeObserver.removeOnGlobalLayoutListener(it)
        }
    }
}
