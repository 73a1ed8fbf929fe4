/*
 * Shows one occasion as a card: a header with a localized title, an optional item count and an add
 * button, above a horizontal strip of matches filled by MatchGridAdapter. Construction inflates
 * the layout and wires every click handler once, and setOccasion later fills in the data and can
 * be called again for each new occasion. Each handler reads currentOccasion when it fires, so taps
 * made before the first setOccasion call reach no listener. All user actions go out through one
 * OnOccasionCardListener, and the grid's add cell and the header add button both lead to
 * onAddMatchClick.
 */
package com.torlenor.wardrobe.ui.common.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import com.torlenor.wardrobe.data.model.MatchItemModel
import com.torlenor.wardrobe.data.model.OccasionStatistics
import com.torlenor.wardrobe.databinding.LayoutGenericCardBinding
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.ui.match.adapter.MatchGridAdapter
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.Logger

/**
 * 场合展示卡片自定义View
 * 独立的视图组件，只管理自己的UI和布局
 */
class OccasionCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    
    // View Binding
    private val binding = LayoutGenericCardBinding.inflate(LayoutInflater.from(context), this, true)
    
    // 数据
    private var currentOccasion: OccasionStatistics? = null
    
    // 回调接口
    interface OnOccasionCardListener {
        fun onOccasionTitleClick(occasion: OccasionStatistics)
        fun onMoreClick(occasionId: Long)
        fun onAddMatchClick(occasionId: Long)
        fun onMatchClick(match: MatchItemModel, occasion: OccasionStatistics)
    }
    
    /**
     * Stays null until setOnOccasionCardListener is called, so earlier taps are dropped silently.
     */
    private var listener: OnOccasionCardListener? = null
    
    // 搭配列表适配器
    private lateinit var matchAdapter: MatchGridAdapter
    
    /**
     * setupRecyclerView must finish here because setOccasion calls matchAdapter, which is lateinit
     * and would throw if it were not yet assigned.
     */
    init {
        setupUI()
        setupRecyclerView()
    }
    
    /**
     * 初始化UI
     */
    private fun setupUI() {
        // 设置背景色
        (parent as? CardView)?.setCardBackgroundColor(
            ColorManager.getWhiteBgColor(context)
        )
        
        // 设置文字颜色
        binding.tvTitle.setTextColor(ColorManager.getTextColor(context))
        binding.tvCount.setTextColor(ColorManager.getTextColor(context))
        binding.ivArrow.setColorFilter(ColorManager.getGray999Color(context))
        
        // 点击事件
        binding.llTitleArea.setOnClickListener {
            // The header click passes the whole statistics object, while the add and more buttons
            // pass only its id.
            currentOccasion?.let { occasion ->
                listener?.onOccasionTitleClick(occasion)
            }
        }
        
        binding.ivAdd.setOnClickListener {
            currentOccasion?.let { occasion ->
                listener?.onAddMatchClick(occasion.occasionId)
            } ?: run {
                // Only the add button logs a missing occasion, and the other handlers ignore the
                // tap without a message.
                Logger.w("OccasionCardView", "⚠️ currentOccasion为null")
            }
        }
        
        binding.ivMore.setOnClickListener {
            currentOccasion?.let { occasion ->
                listener?.onMoreClick(occasion.occasionId)
            }
        }
    }
    
    /**
     * 初始化RecyclerView
     */
    private fun setupRecyclerView() {
        // Both callbacks read currentOccasion when they run, so a single adapter keeps working
        // after setOccasion switches occasions.
        matchAdapter = MatchGridAdapter(
            onItemClick = { match ->
                currentOccasion?.let { occasion ->
                    listener?.onMatchClick(match, occasion)
                }
            },
            onAddClick = {
                currentOccasion?.let { occasion ->
                    listener?.onAddMatchClick(occasion.occasionId)
                }
            }
        )
        
        // layout_generic_card.xml 中的 RecyclerView ID 是 rv_list
        binding.rvList.apply {
            // The matches scroll sideways in one row, not in a wrapping grid.
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = matchAdapter
        }
    }
    
    /**
     * 设置场合数据
     */
    fun setOccasion(occasion: OccasionStatistics, matches: List<MatchItemModel>) {
        // This must be stored before any handler fires, because every click callback reads it.
        currentOccasion = occasion
        
        // 更新标题
        binding.tvTitle.text = localizedSystemName(
            context = context,
            systemKey = occasion.systemKey,
            fallback = occasion.occasionName
        )
        // Resets the title to the default typeface, so a style set in the layout is not kept.
        binding.tvTitle.typeface = null
        
        // 更新件数
        if (occasion.itemCount == 0) {
            binding.tvCount.visibility = View.GONE
        } else {
            binding.tvCount.visibility = View.VISIBLE
            // For example, an itemCount of 3 shows "(3)", while 0 hides the count entirely.
            binding.tvCount.text = "(${occasion.itemCount})"
        }
        
        // 控制更多按钮显示
        binding.ivMore.visibility = View.GONE
        
        // ✅ 根据occasionId控制加号按钮显示（全部标签不显示）
        val isAllTag = occasion.occasionId == 0L
        // INVISIBLE keeps the button's space, so the header keeps its width on the "all" card,
        // where occasionId is 0.
        binding.ivAdd.visibility = if (isAllTag) View.INVISIBLE else View.VISIBLE
        
        // 动态调整加号按钮的marginEnd
        // 如果更多按钮显示，需要往左移动（marginEnd更大）
        val addButtonParams = binding.ivAdd.layoutParams as? LinearLayout.LayoutParams
        // The margin changes only when the button sits in a LinearLayout, and any other parent
        // leaves it untouched.
        if (addButtonParams != null) {
            // 更多按钮显示时，设置marginEnd为7dp，否则为0dp
            addButtonParams.marginEnd = if (binding.ivMore.visibility != View.GONE) {
                (7f * context.resources.displayMetrics.density).toInt()
            } else {
                // ivMore was set GONE just above, so this branch is the one taken. The other
                // branch would give 14px at a density of 2.0.
                0
            }
            // Assigning the params back makes the view lay itself out again with the new margin.
            binding.ivAdd.layoutParams = addButtonParams
        }
        
        // 更新搭配列表
        matchAdapter.updateMatches(matches)
    }
    
    /**
     * 设置监听器
     */
    fun setOnOccasionCardListener(listener: OnOccasionCardListener) {
        this.listener = listener
    }
}
