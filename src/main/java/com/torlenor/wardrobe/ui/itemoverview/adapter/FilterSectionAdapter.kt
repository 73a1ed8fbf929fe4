/*
 * Drives a RecyclerView of filter sections. Each FilterSection in the submitted list becomes
 * either a management-entry row or a section card whose option views are built during bind. The
 * adapter hands its callbacks to SectionViewHolder. That holder reads selection state, ranges and
 * location ids through the getter callbacks when it binds, and reports user actions through the
 * on... callbacks, so a card shows new state only after it is rebound. Inside a card, bind first
 * resets the expand controls, then picks one builder by section type; that builder shows one of
 * three option containers and fills it. Flow-layout sections then set up a two-line collapse,
 * which is decided after layout and guarded by the section stored in the view's tag.
 */
package com.torlenor.wardrobe.ui.itemoverview.adapter

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.FilterOption
import com.torlenor.wardrobe.data.model.FilterSection
import com.torlenor.wardrobe.data.model.FilterSectionType
import com.torlenor.wardrobe.databinding.ItemFilterManageEntryBinding
import com.torlenor.wardrobe.databinding.ItemFilterSectionBinding
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.ui.common.widgets.ColorTagButton
import com.torlenor.wardrobe.ui.common.widgets.CurrencyEditText
import com.torlenor.wardrobe.ui.common.widgets.TagButton
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.DatePickerHelper
import com.torlenor.wardrobe.utils.SuitableTemperatureHelper

/**
 * 筛选分组适配器（支持分组显示）
 */
class FilterSectionAdapter(
    private val fragmentManager: androidx.fragment.app.FragmentManager?, // 用于日期选择器
    private val onOptionClick: (FilterSection, FilterOption) -> Unit,
    private val isOptionSelected: (FilterSection, FilterOption) -> Boolean,
    private val onPriceInputFocused: (() -> Unit)? = null, // 价格输入框获得焦点回调
    private val onPriceRangeChanged: ((Float, Float) -> Unit)? = null, // 价格范围变化回调
    private val onDateRangeChanged: ((Long, Long) -> Unit)? = null, // 日期范围变化回调
    private val onSuitableTemperatureClick: (() -> Unit)? = null,
    private val onSuitableTemperatureCleared: (() -> Unit)? = null,
    private val getCurrentPriceRange: (() -> Pair<Float, Float>?)? = null, // 获取当前价格范围回调
    private val getCurrentDateRange: (() -> Pair<Long, Long>?)? = null, // 获取当前日期范围回调
    private val getCurrentSuitableTemperatureRange: (() -> Pair<Int, Int>?)? = null,
    private val onLocationClick: (() -> Unit)? = null,
    private val onLocationClear: (() -> Unit)? = null,
    private val getSelectedLocationIds: (() -> Set<Long>)? = null,
    private val onManageFilterTypesClick: (() -> Unit)? = null
) : ListAdapter<FilterSection, RecyclerView.ViewHolder>(SectionDiffCallback()) {
    
    /**
     * View-type constants are returned by getItemViewType and matched in onCreateViewHolder.
     * COLLAPSED_MAX_LINES is the line limit for flow-layout options while a section is collapsed;
     * both resetExpandControls and setupExpandCollapse apply it.
     */
    private companion object {
        const val COLLAPSED_MAX_LINES = 2
        const val VIEW_TYPE_SECTION = 0
        const val VIEW_TYPE_MANAGEMENT_ENTRY = 1
    }

    /**
     * Only sections of type MANAGEMENT_ENTRY map to VIEW_TYPE_MANAGEMENT_ENTRY (1). Every other
     * type, including LOCATION and COLOR, maps to VIEW_TYPE_SECTION (0).
     */
    override fun getItemViewType(position: Int): Int {
        return if (getItem(position).type == FilterSectionType.MANAGEMENT_ENTRY) {
            VIEW_TYPE_MANAGEMENT_ENTRY
        } else {
            VIEW_TYPE_SECTION
        }
    }

    /**
     * The management entry is checked first and returns early. Any other view type falls through
     * to a section holder, which receives every adapter callback, so each section builder chooses
     * which of them it uses.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == VIEW_TYPE_MANAGEMENT_ENTRY) {
            val binding = ItemFilterManageEntryBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            // Only onManageFilterTypesClick is passed, because the entry holder binds no section
            // data.
            return ManageEntryViewHolder(binding, onManageFilterTypesClick)
        }
        
        val binding = ItemFilterSectionBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return SectionViewHolder(
            binding,
            fragmentManager,
            onOptionClick,
            isOptionSelected,
            onPriceInputFocused,
            onPriceRangeChanged,
            onDateRangeChanged,
            onSuitableTemperatureClick,
            onSuitableTemperatureCleared,
            getCurrentPriceRange,
            getCurrentDateRange,
            getCurrentSuitableTemperatureRange,
            onLocationClick,
            onLocationClear,
            getSelectedLocationIds
        )
    }
    
    /**
     * Dispatch is by holder class rather than by view type. The management holder's bind takes no
     * item, so the list entry at that position is not read for it.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is SectionViewHolder -> holder.bind(getItem(position))
            is ManageEntryViewHolder -> holder.bind()
        }
    }
    
    /**
     * 通知选项状态变化
     */
    fun notifyOptionChanged(section: FilterSection, option: FilterOption) {
        // indexOf compares with equals, so the section passed in must equal one in the current
        // list; a stale or unknown section gives -1 and nothing is refreshed. Rebinding the whole
        // card is what re-reads isOptionSelected for every option, which is why the option
        // argument is not needed to locate the row.
        val position = currentList.indexOf(section)
        if (position >= 0) {
            notifyItemChanged(position)
        }
    }
    
    /**
     * 分组ViewHolder
     */
    class SectionViewHolder(
        private val binding: ItemFilterSectionBinding,
        private val fragmentManager: androidx.fragment.app.FragmentManager?, // 用于日期选择器
        private val onOptionClick: (FilterSection, FilterOption) -> Unit,
        private val isOptionSelected: (FilterSection, FilterOption) -> Boolean,
        private val onPriceInputFocused: (() -> Unit)? = null,
        private val onPriceRangeChanged: ((Float, Float) -> Unit)? = null,
        private val onDateRangeChanged: ((Long, Long) -> Unit)? = null,
        private val onSuitableTemperatureClick: (() -> Unit)? = null,
        private val onSuitableTemperatureCleared: (() -> Unit)? = null,
        private val getCurrentPriceRange: (() -> Pair<Float, Float>?)? = null,
        private val getCurrentDateRange: (() -> Pair<Long, Long>?)? = null,
        private val getCurrentSuitableTemperatureRange: (() -> Pair<Int, Int>?)? = null,
        private val onLocationClick: (() -> Unit)? = null,
        private val onLocationClear: (() -> Unit)? = null,
        private val getSelectedLocationIds: (() -> Set<Long>)? = null
    ) : RecyclerView.ViewHolder(binding.root) {
        
        fun bind(section: FilterSection) {
            // The header is bound and the expand controls are reset before any builder runs. A
            // recycled holder therefore starts collapsed with no header click, whatever the
            // previous section left behind.
            FilterSectionHeaderBinder.bind(binding, section.title)
            resetExpandControls()
            
            // LOCATION uses the summary row only when onLocationClick is provided; otherwise it is
            // drawn as plain tags. Range types and any unlisted type go to setupCustomOptions,
            // where an unlisted type leaves the custom container visible but empty.
            when (section.type) {
                FilterSectionType.SEASON,
                FilterSectionType.STATUS,
                FilterSectionType.BRAND,
                FilterSectionType.TAG,
                FilterSectionType.SIZE,
                FilterSectionType.OCCASION -> {
                    setupFlowLayoutOptions(section)
                }
                FilterSectionType.RATING -> {
                    setupRatingOptions(section)
                }
                FilterSectionType.LOCATION -> {
                    if (onLocationClick != null) {
                        setupLocationOptions(section)
                    } else {
                        setupFlowLayoutOptions(section)
                    }
                }
                FilterSectionType.COLOR -> {
                    setupColorFlowLayoutOptions(section) // 使用FlowLayout显示颜色选项
                }
                FilterSectionType.PRICE_RANGE,
                FilterSectionType.DATE_RANGE,
                FilterSectionType.SUITABLE_TEMPERATURE -> {
                    setupCustomOptions(section)
                }
                else -> {
                    setupCustomOptions(section)
                }
            }
        }

        private fun setupLocationOptions(section: FilterSection) {
            // Builds a single tappable summary row instead of one tag per option. Padding is 0
            // here while the other builders use 12. The header's expand icon and click are cleared
            // because this section never collapses.
            setOptionsContainerPadding(0)
            binding.flowLayoutOptions.visibility = View.GONE
            binding.rvColorOptions.visibility = View.GONE
            binding.llCustomOptions.visibility = View.VISIBLE
            binding.llCustomOptions.removeAllViews()
            binding.ivExpandIcon.visibility = View.GONE
            binding.llSectionHeader.isClickable = false
            binding.llSectionHeader.setOnClickListener(null)

            val context = binding.root.context
            val density = context.resources.displayMetrics.density
            // The selection comes from getSelectedLocationIds and is an empty set when that
            // callback is absent. Only options of this section whose id is in the set count.
            // Example: ids {3, 7, 42} with options 3, 7 and 9 give two selected locations, since
            // 42 has no option here.
            val selectedIds = getSelectedLocationIds?.invoke().orEmpty()
            val selectedLocations = section.options.filter { selectedIds.contains(it.id) }
            val hasSelection = selectedLocations.isNotEmpty()

            // Local builder for the weighted text column. It captures hasSelection and
            // selectedLocations, so it can only be called after they are computed.
            fun textColumn(): LinearLayout {
                return LinearLayout(context).apply {
                    orientation = LinearLayout.VERTICAL
                    gravity = android.view.Gravity.CENTER_VERTICAL
                    layoutParams = LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        1f
                    )
                    addView(TextView(context).apply {
                        // With a selection, the first line is the count string formatted with the
                        // number of matching options, in the accent color. Otherwise it shows the
                        // unrestricted label in the normal text color.
                        text = if (hasSelection) {
                            context.getString(
                                R.string.item_filter_location_selected_count,
                                selectedLocations.size
                            )
                        } else {
                            context.localizedString(R.string.i18n_unrestricted)
                        }
                        textSize = 14f
                        maxLines = 1
                        ellipsize = TextUtils.TruncateAt.END
                        setTextColor(
                            if (hasSelection) ColorManager.getAccentTextColor(context)
                            else ColorManager.getTextColor(context)
                        )
                    })
                    addView(TextView(context).apply {
                        text = if (hasSelection) {
                            // Only the first two selected names, in the section's option order,
                            // are joined. With five selected, the other three appear only in the
                            // count above. The middle ellipsis keeps both ends of a long pair
                            // visible.
                            selectedLocations.take(2).joinToString(
                                separator = context.localizedString(R.string.item_flow_list_separator)
                            ) { it.name }
                        } else {
                            context.localizedString(R.string.xml_select)
                        }
                        textSize = 13f
                        maxLines = 1
                        ellipsize = TextUtils.TruncateAt.MIDDLE
                        setTextColor(ColorManager.getDetailTextColor(context))
                    })
                }
            }

            val row = LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = android.view.Gravity.CENTER_VERTICAL
                // Sizes are dp times density. At density 2.0 the row is 116 px high, with 28 px
                // start padding, 16 px end padding and 20 px corners.
                setPadding((14 * density).toInt(), 0, (8 * density).toInt(), 0)
                background = GradientDrawable().apply {
                    setColor(
                        if (hasSelection) ColorManager.getAccentSurfaceColor(context)
                        else ColorManager.getTagBgColor(context)
                    )
                    cornerRadius = 10 * density
                }
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    (58 * density).toInt()
                )
                // The whole row asks for the location picker through onLocationClick. The adapter
                // does not change the selection itself, so the row reflects a new choice only
                // after the section is rebound.
                setOnClickListener { onLocationClick?.invoke() }
                addView(textColumn())
                if (hasSelection) {
                    // The clear label exists only when something is selected. It has its own click
                    // listener, so it takes taps on its own area: tapping it calls onLocationClear
                    // and not the row's onLocationClick.
                    addView(TextView(context).apply {
                        text = context.localizedString(R.string.xml_clear_action)
                        textSize = 13f
                        gravity = android.view.Gravity.CENTER
                        minWidth = (56 * density).toInt()
                        setTextColor(ColorManager.getAccentTextColor(context))
                        layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.MATCH_PARENT
                        )
                        setOnClickListener { onLocationClear?.invoke() }
                    })
                }
                // A trailing chevron, 18dp square with a 4dp start margin, after the text column
                // and the optional clear label.
                addView(ImageView(context).apply {
                    setImageResource(R.drawable.ic_chevron_right)
                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                    val size = (18 * density).toInt()
                    layoutParams = LinearLayout.LayoutParams(size, size).apply {
                        marginStart = (4 * density).toInt()
                    }
                })
            }
            binding.llCustomOptions.addView(row)
        }
        
        /**
         * 设置FlowLayout布局的选项
         */
        private fun setupFlowLayoutOptions(section: FilterSection) {
            setOptionsContainerPadding(12)
            // Only the flow container is shown. The other two are hidden so a holder reused from a
            // rating, location or custom section does not leave their content on screen.
            binding.flowLayoutOptions.visibility = View.VISIBLE
            binding.rvColorOptions.visibility = View.GONE
            binding.llCustomOptions.visibility = View.GONE
            
            // 清空之前的选项
            binding.flowLayoutOptions.removeAllViews()
            
            section.options.forEach { option ->
                val tagButton = TagButton(binding.root.context).apply {
                    setTagText(option.name)
                    // Selection is read once per bind. The button's listener only reports the tap
                    // through onOptionClick, so the drawn state matches isOptionSelected again
                    // only after the card is rebound.
                    isTagSelected = isOptionSelected(section, option)
                    
                    setOnSelectionChangedListener {
                        onOptionClick(section, option)
                    }
                }
                binding.flowLayoutOptions.addView(tagButton)
            }
            // This must run after all tags are added, because the expand decision depends on how
            // many lines those tags take once laid out.
            setupExpandCollapse(section)
        }
        
        /**
         * 设置评分选项（横向均分占满）
         */
        private fun setupRatingOptions(section: FilterSection) {
            // Ratings use one horizontal row in the custom container rather than the flow layout.
            // They never call setupExpandCollapse, so the header stays non-clickable as
            // resetExpandControls left it.
            setOptionsContainerPadding(12)
            binding.flowLayoutOptions.visibility = View.GONE
            binding.rvColorOptions.visibility = View.GONE
            binding.llCustomOptions.visibility = View.VISIBLE
            binding.llCustomOptions.removeAllViews()
            
            val context = binding.root.context
            val density = context.resources.displayMetrics.density
            // The row and each button take the tag_button_height dimension, so the buttons fill
            // the row's full height.
            val tagButtonHeight = context.resources.getDimensionPixelSize(R.dimen.tag_button_height)
            
            val rowLayout = LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    tagButtonHeight
                )
            }
            
            section.options.forEachIndexed { index, option ->
                val tagButton = TagButton(context).apply {
                    setTagText(option.name)
                    isTagSelected = isOptionSelected(section, option)
                    // minimumWidth is zeroed so the zero-width, weight-1 params can share the row
                    // equally without a minimum pushing buttons out. Long labels are cut to one
                    // line with an end ellipsis.
                    minimumWidth = 0
                    maxLines = 1
                    ellipsize = TextUtils.TruncateAt.END
                    layoutParams = LinearLayout.LayoutParams(
                        0,
                        tagButtonHeight,
                        1f
                    ).apply {
                        // Only buttons after the first get a 4dp start margin, so n options leave
                        // n-1 gaps. With five options at density 2.0, four gaps of 8 px are taken
                        // before the rest of the width is split five ways.
                        if (index > 0) {
                            marginStart = (4 * density).toInt()
                        }
                    }
                    setOnSelectionChangedListener {
                        onOptionClick(section, option)
                    }
                }
                rowLayout.addView(tagButton)
            }
            
            binding.llCustomOptions.addView(rowLayout)
        }
        
        /**
         * 设置颜色FlowLayout选项（使用ColorTagButton）
         */
        private fun setupColorFlowLayoutOptions(section: FilterSection) {
            setOptionsContainerPadding(12)
            // Same container handling as setupFlowLayoutOptions, but each option becomes a
            // ColorTagButton.
            binding.flowLayoutOptions.visibility = View.VISIBLE
            binding.rvColorOptions.visibility = View.GONE
            binding.llCustomOptions.visibility = View.GONE
            
            // 清空之前的选项
            binding.flowLayoutOptions.removeAllViews()
            
            section.options.forEach { option ->
                val colorButton = ColorTagButton(binding.root.context).apply {
                    // 判断是否为无颜色选项
                    val isNoColor = option.value == "-1" || 
                                    option.name.contains("∅")
                    
                    // 解析颜色值
                    val color = if (isNoColor) 0 else parseColorValue(option.value)
                    // A value of "-1", or a name containing the empty-set sign, is passed as color
                    // 0 with the no-color flag set, and parseColorValue is skipped for it. Every
                    // other value goes through parseColorValue.
                    setColorOption(option.name, color, isNoColor)
                    setTagSelected(isOptionSelected(section, option))
                    
                    setOnSelectionChangedListener {
                        onOptionClick(section, option)
                    }
                }
                binding.flowLayoutOptions.addView(colorButton)
            }
            // Color tags share the same two-line collapse handling as plain tags.
            setupExpandCollapse(section)
        }
        
        /**
         * 解析颜色值（支持多种格式）
         */
        private fun parseColorValue(colorString: String?): Int {
            // Null or empty input returns the fallback value without parsing.
            if (colorString.isNullOrEmpty()) {
                return 0xFF888888.toInt() // 默认灰色
            }
            
            // Strings starting with "#", and all other strings, go to Color.parseColor. The "0x"
            // branch parses the hex digits as a Long and keeps its low 32 bits: "0xFF00FF00"
            // becomes 4278255360, then -16711936 as an Int. Any exception in either path, such as
            // an unknown name or a non-hex digit, returns the same fallback as empty input.
            return try {
                when {
                    colorString.startsWith("#") -> {
                        Color.parseColor(colorString)
                    }
                    colorString.startsWith("0x") -> {
                        colorString.substring(2).toLong(16).toInt()
                    }
                    else -> {
                        // 尝试作为标准颜色名解析
                        Color.parseColor(colorString)
                    }
                }
            } catch (e: Exception) {
                // 解析失败，使用默认灰色
                0xFF888888.toInt()
            }
        }
        
        /**
         * 设置颜色选项（未使用，颜色分组使用 setupColorFlowLayoutOptions）
         */
        @Suppress("unused")
        private fun setupColorOptions(section: FilterSection) {
            setOptionsContainerPadding(12)
            binding.flowLayoutOptions.visibility = View.GONE
            binding.rvColorOptions.visibility = View.VISIBLE
            binding.llCustomOptions.visibility = View.GONE
            
            val context = binding.root.context
            binding.rvColorOptions.layoutManager = androidx.recyclerview.widget.GridLayoutManager(context, 4)
            
            val colorAdapter = ColorFilterAdapter { option ->
                onOptionClick(section, option)
            }
            binding.rvColorOptions.adapter = colorAdapter
            colorAdapter.submitList(section.options)

            setupExpandCollapse(section)
        }
        
        /**
         * 设置自定义选项
         */
        private fun setupCustomOptions(section: FilterSection) {
            // Custom sections share the custom container. It is emptied first because holders are
            // reused and each create...Layout method only appends.
            setOptionsContainerPadding(12)
            binding.flowLayoutOptions.visibility = View.GONE
            binding.rvColorOptions.visibility = View.GONE
            binding.llCustomOptions.visibility = View.VISIBLE
            binding.llCustomOptions.removeAllViews()
            
            when (section.type) {
                FilterSectionType.PRICE_RANGE -> {
                    createPriceRangeLayout()
                }
                FilterSectionType.DATE_RANGE -> {
                    createDateRangeLayout()
                }
                FilterSectionType.SUITABLE_TEMPERATURE -> {
                    createSuitableTemperatureLayout()
                }
                else -> {
                    // 其他自定义类型，可以在这里添加
                }
            }
        }

        private fun setOptionsContainerPadding(paddingDp: Int) {
            // Converts dp to px with the display density and applies the result to all four sides.
            // For example, 12 dp at density 3.0 is 36 px, while 0 removes the padding for the
            // location row.
            val padding = (paddingDp * binding.root.resources.displayMetrics.density).toInt()
            binding.flOptionsContainer.setPadding(padding, padding, padding, padding)
        }
        
        /**
         * 创建价格范围布局
         */
        private fun createPriceRangeLayout() {
            // Builds the min input, the divider and the max input as children 0, 1 and 2 of one
            // row. The change listeners find the sibling input by those indexes, so inserting or
            // reordering children would make them read the wrong view or null.
            val context = binding.root.context
            
            val layout = LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                val padding = 0
                setPadding(padding, padding, padding, padding)
                gravity = android.view.Gravity.CENTER_VERTICAL
            }
            
            // 最低价格输入框
            val minInput = CurrencyEditText(context).apply {
                // The saved range is read through getCurrentPriceRange, once per input. Only a
                // positive bound is written into an input, so a bound of 0 is treated as unset.
                setupPriceInput(context.localizedString(R.string.core_remaining_min_price))
                val minInputHeight = resources.getDimensionPixelSize(R.dimen.filter_input_height)
                layoutParams = LinearLayout.LayoutParams(
                    0,  // 宽度为0，使用weight平分
                    minInputHeight,
                    1f
                )
                
                // 从现有数据中读取数值
                getCurrentPriceRange?.invoke()?.let { (min, _) ->
                    if (min > 0f) setPriceValue(min)
                }
                
                // 监听输入框焦点变化
                onInputFocusChangeListener = { view, hasFocus ->
                    if (hasFocus) {
                        // Focus gained on either input is reported through onPriceInputFocused;
                        // losing focus reports nothing.
                        onPriceInputFocused?.invoke()
                    }
                }
                
                setOnPriceChangedListener {
                    // When this listener is created, the max input is not yet child 2. The
                    // listener fires only on later edits, by which time all three children are
                    // added. Each change sends both current values, not just the edited one.
                    updatePriceRange(this, layout.getChildAt(2) as? CurrencyEditText)
                }
            }
            layout.addView(minInput)
            
            // 分隔线
            val divider = View(context).apply {
                setBackgroundColor(ContextCompat.getColor(context, R.color.divider_color))
                // The divider is 40dp by 1dp with 12dp side margins. The date row builds its
                // divider the same way.
                val dividerWidth = (40 * resources.displayMetrics.density).toInt()
                val dividerHeight = (1 * resources.displayMetrics.density).toInt()
                layoutParams = LinearLayout.LayoutParams(
                    dividerWidth,
                    dividerHeight
                ).apply {
                    val margin = (12 * resources.displayMetrics.density).toInt()
                    setMargins(margin, 0, margin, 0)
                }
            }
            layout.addView(divider)
            
            // 最高价格输入框
            val maxInput = CurrencyEditText(context).apply {
                // Mirrors the min input, taking the second value of the saved range.
                setupPriceInput(context.localizedString(R.string.core_remaining_max_price))
                val maxInputHeight = resources.getDimensionPixelSize(R.dimen.filter_input_height)
                layoutParams = LinearLayout.LayoutParams(
                    0,  // 宽度为0，使用weight平分
                    maxInputHeight,
                    1f
                )
                
                // 从现有数据中读取数值
                getCurrentPriceRange?.invoke()?.let { (_, max) ->
                    if (max > 0f) setPriceValue(max)
                }
                
                // 监听输入框焦点变化
                onInputFocusChangeListener = { view, hasFocus ->
                    if (hasFocus) {
                        onPriceInputFocused?.invoke()
                    }
                }
                
                setOnPriceChangedListener {
                    // The min input is looked up as child 0. A missing child, or a child of
                    // another type, gives null, which updatePriceRange turns into 0.
                    val minEdit = layout.getChildAt(0) as? CurrencyEditText
                    updatePriceRange(minEdit, this)
                }
            }
            layout.addView(maxInput)
            
            binding.llCustomOptions.addView(layout)
        }
        
        /**
         * 更新价格范围
         */
        private fun updatePriceRange(minInput: CurrencyEditText?, maxInput: CurrencyEditText?) {
            // A null input and a null price value both become 0f, so the callback always receives
            // two floats, and 0 stands for an unset bound. Example: a min input holding 50 with no
            // max input sends (50f, 0f).
            val min = minInput?.getPriceValue() ?: 0f
            val max = maxInput?.getPriceValue() ?: 0f
            onPriceRangeChanged?.invoke(min, max)
        }
        
        /**
         * 创建日期范围布局
         */
        private fun createDateRangeLayout() {
            // startDate and endDate are local vars captured by both picker callbacks, so a change
            // on either side also reports the other side's latest value. They live only as long as
            // this layout, and a rebind starts again from getCurrentDateRange.
            val context = binding.root.context
            
            val layout = LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                val padding = 0
                setPadding(padding, padding, padding, padding)
                gravity = android.view.Gravity.CENTER_VERTICAL
            }
            
            // 从现有数据中读取日期值
            val (existingStartDate, existingEndDate) = getCurrentDateRange?.invoke() ?: Pair(0L, 0L)
            // With no getter, or a null range, both dates start at 0. createDatePickerContainer
            // treats 0 as unset and shows the hint.
            var startDate = existingStartDate
            var endDate = existingEndDate
            
            // 开始日期
            val startDateInput = createDatePickerContainer(
                context,
                context.localizedString(R.string.core_remaining_start_date),
                isStart = true,
                initialDate = startDate,
                onDateChanged = { startDate = it; updateDateRange(startDate, endDate) }
            )
            layout.addView(startDateInput)
            
            // 分隔线
            val divider = View(context).apply {
                setBackgroundColor(ContextCompat.getColor(context, R.color.divider_color))
                val dividerWidth = (40 * resources.displayMetrics.density).toInt()
                val dividerHeight = (1 * resources.displayMetrics.density).toInt()
                layoutParams = LinearLayout.LayoutParams(
                    dividerWidth,
                    dividerHeight
                ).apply {
                    val margin = (12 * resources.displayMetrics.density).toInt()
                    setMargins(margin, 0, margin, 0)
                }
            }
            layout.addView(divider)
            
            // 结束日期
            val endDateInput = createDatePickerContainer(
                context,
                context.localizedString(R.string.core_remaining_end_date),
                isStart = false,
                initialDate = endDate,
                onDateChanged = { endDate = it; updateDateRange(startDate, endDate) }
            )
            layout.addView(endDateInput)
            
            binding.llCustomOptions.addView(layout)
        }
        
        /**
         * 更新日期范围
         */
        private fun updateDateRange(startDate: Long, endDate: Long) {
            // Forwards the pair unchanged. 0 on either side means that side was cleared or never
            // set; for example, clearing the start after choosing both dates sends (0, end).
            onDateRangeChanged?.invoke(startDate, endDate)
        }

        /**
         * 创建合适气温布局
         */
        private fun createSuitableTemperatureLayout() {
            // The range is read once, and the text row and clear action are built from it. Neither
            // updates after a click, so a new or cleared range appears only when the section is
            // rebound.
            val context = binding.root.context
            val existingRange = getCurrentSuitableTemperatureRange?.invoke()
            val layout = LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = android.view.Gravity.CENTER_VERTICAL
            }
            val input = TextView(context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    0,
                    resources.getDimensionPixelSize(R.dimen.filter_input_height),
                    1f
                )
                setPadding(
                    (12 * resources.displayMetrics.density).toInt(),
                    0,
                    (12 * resources.displayMetrics.density).toInt(),
                    0
                )
                gravity = android.view.Gravity.CENTER_VERTICAL
                background = ContextCompat.getDrawable(context, R.drawable.bg_filter_input)
                setTextColor(ColorManager.getTextColor(context))
                textSize = 14f
                // A non-null range is shown through SuitableTemperatureHelper.formatRange with its
                // first and second values. A null range falls back to the prompt string.
                text = existingRange?.let { SuitableTemperatureHelper.formatRange(it.first, it.second) }
                    ?: context.localizedString(R.string.core_remaining_set_temperature_range)
                // The row does not edit the range itself; it only calls
                // onSuitableTemperatureClick.
                setOnClickListener { onSuitableTemperatureClick?.invoke() }
            }
            layout.addView(input)
            // The clear action is added only when a range exists, and it only calls
            // onSuitableTemperatureCleared.
            if (existingRange != null) {
                val clearButton = TextView(context).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        marginStart = (12 * resources.displayMetrics.density).toInt()
                    }
                    text = context.localizedString(R.string.core_remaining_clear)
                    textSize = 14f
                    setTextColor(ColorManager.getAccentTextColor(context))
                    setOnClickListener { onSuitableTemperatureCleared?.invoke() }
                }
                layout.addView(clearButton)
            }
            binding.llCustomOptions.addView(layout)
        }
        
        /**
         * 创建日期选择器容器
         */
        private fun createDatePickerContainer(
            context: android.content.Context,
            hintText: String,
            isStart: Boolean,
            initialDate: Long,
            onDateChanged: (Long) -> Unit
        ): FrameLayout {
            // Returns a weighted frame holding a date label and a small clear icon. Label text,
            // text color and icon visibility are kept in step along three paths: the initial
            // state, a picker result and a clear.
            val container = FrameLayout(context).apply {
                val background = ContextCompat.getDrawable(context, R.drawable.bg_filter_input)
                this.background = background
                layoutParams = LinearLayout.LayoutParams(
                    0,
                    resources.getDimensionPixelSize(R.dimen.filter_input_height),
                    1f
                )
            }
            
            // 内部容器
            val contentLayout = LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = android.view.Gravity.CENTER_VERTICAL
                setPadding(16, 0, 16, 0)
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
            }
            
            // 清除按钮（14dp）
            val clearButton = ImageView(context).apply {
                // The icon is created before the label because the label's setup below sets this
                // icon's visibility.
                setImageResource(R.drawable.ic_close)
                scaleType = ImageView.ScaleType.CENTER_INSIDE
                setPadding(2, 2, 2, 2)
                
                // 使用系统提供的无边框波纹效果
                val outValue = TypedValue()
                // Resolves the theme's borderless selectable background so the small icon gets a
                // touch ripple. Passing true follows attribute references until a resource id is
                // reached.
                context.theme.resolveAttribute(
                    android.R.attr.selectableItemBackgroundBorderless,
                    outValue,
                    true
                )
                setBackgroundResource(outValue.resourceId)
                
                // 设置尺寸为 14dp
                val buttonSize = (14 * resources.displayMetrics.density).toInt()
                // The icon is 14dp square, which is 42 px at density 3.0.
                val params = LinearLayout.LayoutParams(buttonSize, buttonSize)
                layoutParams = params
                
                // 确保可点击
                isClickable = true
                isFocusable = true
            }
            
            // 日期文本显示
            val dateText = TextView(context).apply {
                // Only a positive timestamp counts as a set date. Zero or a negative value shows
                // the hint in the detail color and hides the clear icon.
                if (initialDate > 0L) {
                    text = DatePickerHelper.formatDate(initialDate)
                    setTextColor(ColorManager.getTextColor(context))
                    clearButton.visibility = View.VISIBLE
                } else {
                    text = hintText
                    setTextColor(ColorManager.getDetailTextColor(context))
                    clearButton.visibility = View.GONE
                }
                textSize = 14f
                gravity = android.view.Gravity.CENTER
                layoutParams = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    1f
                )
                
                setOnClickListener {
                    // Without a fragment manager, a tap on the label does nothing.
                    fragmentManager?.let {
                        // The current selection is taken from the label text: the hint maps to -1,
                        // and any other text is parsed back with DatePickerHelper.parseDate.
                        // Inside this container, the label text is the only record of the chosen
                        // date.
                        DatePickerHelper.showDatePicker(
                            fragmentManager = it,
                            title = context.localizedString(if (isStart) R.string.core_remaining_select_start_date else R.string.core_remaining_select_end_date),
                            selectedDate = if (text.toString() == hintText) -1L else DatePickerHelper.parseDate(text.toString()),
                            null,
                            null,
                        ) { date ->
                            text = DatePickerHelper.formatDate(date)
                            // After a pick, the label, its color and the clear icon switch to the
                            // set state before the value is reported through onDateChanged.
                            setTextColor(ColorManager.getTextColor(context))
                            clearButton.visibility = View.VISIBLE
                            onDateChanged(date)
                        }
                    }
                }
            }
            
            // 清除按钮点击事件
            clearButton.setOnClickListener {
                // 重置为占位符文本
                dateText.text = hintText
                // Clearing restores the hint text, which the next picker opening reads as -1, and
                // reports 0 as the new value.
                dateText.setTextColor(ColorManager.getDetailTextColor(context))
                clearButton.visibility = View.GONE
                onDateChanged(0L)
            }
            
            // The label comes first with weight 1, then the fixed-size icon at the end of the row.
            contentLayout.addView(dateText)
            contentLayout.addView(clearButton)
            container.addView(contentLayout)
            
            return container
        }
        
        /**
         * 设置展开/收起功能
         */
        private fun setupExpandCollapse(section: FilterSection) {
            val flowLayout = binding.flowLayoutOptions
            // Storing the section in the tag marks which bind owns the pending layout work.
            // resetExpandControls clears it, and the checks below compare against it with
            // equality.
            flowLayout.tag = section

            // 设置收起时的最大行数并同步展开状态
            flowLayout.setMaxLines(COLLAPSED_MAX_LINES)
            // Expansion is applied from the model before layout, so the first measurement uses the
            // section's own state.
            flowLayout.setExpanded(section.isExpanded)
            
            // 检查并更新展开按钮（需要等待布局完成后才能准确判断），通过 tag 校验防止复用竞态。
            val applyExpandAffordance = {
                if (flowLayout.tag == section) {
                    // needsExpandButton is read once layout is done. The UI changes are posted to
                    // run after the current layout pass.
                    val needsExpandButton = flowLayout.needsExpandButton()
                    binding.root.post {
                        // The holder may be rebound to another section between the post and its
                        // run; this second tag check drops the stale update.
                        if (flowLayout.tag != section) return@post
                        if (!needsExpandButton) {
                            // When the options need no expand button, the section's isExpanded is
                            // set back to false on the model object itself, so a leftover expanded
                            // flag does not carry into later binds.
                            section.isExpanded = false
                            flowLayout.setExpanded(false)
                        }
                        updateExpandState(section)
                        // 单行无溢出时 isExpanded 也无法展开，勿显示/启用展开区域的可点击态。
                        binding.ivExpandIcon.visibility = if (needsExpandButton) View.VISIBLE else View.GONE
                        binding.llSectionHeader.isClickable = needsExpandButton
                        binding.llSectionHeader.isFocusable = needsExpandButton
                        // With overflow, a tap on the header flips isExpanded on the section
                        // object and reapplies it. For example, a collapsed section becomes
                        // expanded and its icon rotates to 180 degrees. Without overflow, the
                        // listener is removed.
                        binding.llSectionHeader.setOnClickListener(
                            if (!needsExpandButton) {
                                null
                            } else
                            View.OnClickListener {
                                section.isExpanded = !section.isExpanded
                                updateExpandState(section)
                            }
                        )
                    }
                }
            }

            // If the view is already laid out with no pending layout, the result is read now.
            // Otherwise a one-shot listener waits for the next layout.
            if (flowLayout.isLaidOut && !flowLayout.isLayoutRequested) {
                applyExpandAffordance()
            } else {
                flowLayout.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int
                    ) {
                        // The listener removes itself first, so later layouts, such as the one
                        // caused by expanding, do not run this again.
                        v.removeOnLayoutChangeListener(this)
                        applyExpandAffordance()
                    }
                })
            }
        }
        
        private fun updateExpandState(section: FilterSection) {
            // The icon is rotated 180 when expanded and 0 when collapsed. The color filter is
            // reapplied on each call.
            binding.ivExpandIcon.rotation = if (section.isExpanded) 180f else 0f
            binding.ivExpandIcon.setColorFilter(ColorManager.getDetailTextColor(binding.root.context))
            binding.flowLayoutOptions.setExpanded(section.isExpanded)
        }

        /** 复用时重置为收起形态，避免沿用上一任 section 的展开结果。 */
        private fun resetExpandControls() {
            // Clearing the tag first makes any still-pending expand callback from the previous
            // bind fail its tag check.
            binding.flowLayoutOptions.tag = null
            binding.flowLayoutOptions.setMaxLines(COLLAPSED_MAX_LINES)
            binding.flowLayoutOptions.setExpanded(false)
            binding.ivExpandIcon.visibility = View.GONE
            binding.ivExpandIcon.rotation = 0f
            binding.llSectionHeader.isClickable = false
            binding.llSectionHeader.isFocusable = false
            binding.llSectionHeader.setOnClickListener(null)
        }
    }

    /**
     * Colors and the click listener are set again on each bind. With a null onClick, the container
     * still gets a listener, but it does nothing.
     */
    class ManageEntryViewHolder(
        private val binding: ItemFilterManageEntryBinding,
        private val onClick: (() -> Unit)?
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind() {
            binding.tvManageEntry.setTextColor(
                ColorManager.getAccentTextColor(binding.root.context)
            )
            binding.ivManageArrow.setColorFilter(
                ColorManager.getAccentTextColor(binding.root.context)
            )
            binding.manageEntryContainer.setOnClickListener {
                onClick?.invoke()
            }
        }
    }
    
    /**
     * 分组 DiffCallback
     */
    class SectionDiffCallback : DiffUtil.ItemCallback<FilterSection>() {
        /**
         * Identity is the section id, so a section whose contents change keeps its position and is
         * rebound, not removed and reinserted.
         */
        override fun areItemsTheSame(oldItem: FilterSection, newItem: FilterSection): Boolean {
            return oldItem.id == newItem.id
        }
        
        /**
         * Any difference under equals triggers a rebind of that card, which rebuilds all of its
         * option views.
         */
        override fun areContentsTheSame(oldItem: FilterSection, newItem: FilterSection): Boolean {
            return oldItem == newItem
        }
    }
}
