/*
 * Lays out tag strings as wrapping chips in a FlexboxLayout, optionally capped to an estimated
 * number of rows with a toggle chip that expands or collapses the list. State flows one way:
 * setters change originalTags, maxLines, isExpanded or the button texts, calculateDisplayTags
 * derives displayTags from them, and refreshDisplay discards every child and rebuilds one TextView
 * per entry. Rows are never measured; they are estimated at three tags per row. Tag click and
 * long-click listeners are bound to chips at build time, so replacing them requires a rebuild.
 */
package com.torlenor.wardrobe.ui.common.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.utils.ColorManager

/**
 * 标签显示组件
 * 用于显示标签列表，支持自动换行和行数限制
 * 默认为展开状态，自动换行
 */
class TagsDisplayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FlexboxLayout(context, attrs, defStyleAttr) {

    private var originalTags: List<String> = emptyList()
    private var displayTags: List<String> = emptyList()
    /**
     * Int.MAX_VALUE means no limit: calculateDisplayTags shows every tag with no toggle, and
     * wouldExceedMaxLines returns false.
     */
    private var maxLines: Int = Int.MAX_VALUE
    /**
     * True shows all tags, plus a collapse chip when they exceed the limit; false shows a trimmed
     * list plus the expand chip.
     */
    private var isExpanded: Boolean = true
    private var onMoreClickListener: (() -> Unit)? = null
    private var onTagClickListener: ((String, Int) -> Unit)? = null

    private var onTagLongClickListener: ((String, Int) -> Unit)? = null

    private var moreText: String = context.getString(com.torlenor.wardrobe.R.string.ui_expand)
    private var lessText: String = context.getString(com.torlenor.wardrobe.R.string.ui_collapse)
    /**
     * A tag equal to this text gets the muted style and no click handlers; this view only compares
     * against it and never adds it.
     */
    private var emptyText: String = context.getString(com.torlenor.wardrobe.R.string.ui_no_wear_records)

    // 对齐方式：LEFT（左对齐）、RIGHT（右对齐）
    enum class Alignment {
        LEFT,   // 左对齐（JustifyContent.FLEX_START）
        RIGHT   // 右对齐（JustifyContent.FLEX_END）
    }
    
    private var alignment: Alignment = Alignment.RIGHT
    
    fun setAlignment(alignment: Alignment) {
        // 先更新字段，再设置 FlexboxLayout 属性
        this.alignment = alignment
        // 设置 FlexboxLayout 的对齐方式（这是关键！）
        val justifyContentValue = when(alignment) {
            Alignment.LEFT -> JustifyContent.FLEX_START
            Alignment.RIGHT -> JustifyContent.FLEX_END
        }
        setJustifyContent(justifyContentValue)
        // 重新刷新显示以应用新的对齐方式
        refreshDisplay()
    }

    /**
     * 获取对齐方式
     */
    fun getAlignment(): Alignment = alignment

    init {
        // Matches the RIGHT default of the alignment field; setAlignment changes both together.
        setJustifyContent(JustifyContent.FLEX_END) // 默认右对齐
        setFlexWrap(FlexWrap.WRAP) // 自动换行
    }

    /**
     * 设置最大显示行数，并重新计算和刷新显示
     * @param lines 最大行数，Int.MAX_VALUE 表示不限制
     */
    fun setMaxLines(lines: Int) {
        this.maxLines = lines
        calculateDisplayTags()
        refreshDisplay()
    }

    /**
     * 获取最大显示行数
     */
    fun getMaxLines(): Int = maxLines

    /**
     * 设置"更多"按钮点击监听器
     */
    fun setOnMoreClickListener(listener: () -> Unit) {
        this.onMoreClickListener = listener
    }

    /**
     * 设置"更多/收起"按钮点击监听器（别名方法）
     */
    fun setOnExpandCollapseListener(listener: () -> Unit) {
        this.onMoreClickListener = listener
    }

    /**
     * 设置标签点击监听器
     * @param listener 点击回调，参数为标签名称和索引
     */
    fun setOnTagClickListener(listener: (String, Int) -> Unit) {
        this.onTagClickListener = listener
        // Existing chips hold the old listener, so they are rebuilt to pick up the new one; with
        // no tags there is nothing to rebind.
        if (originalTags.isNotEmpty()) {
            refreshDisplay()
        }
    }

    /**
     * 设置标签长按监听器
     * @param listener 长按回调，参数为标签名称和索引
     */
    fun setOnTagLongClickListener(listener: (String, Int) -> Unit) {
        this.onTagLongClickListener = listener
        if (originalTags.isNotEmpty()) {
            refreshDisplay()
        }
    }

    /**
     * 设置展开/收起按钮文本
     */
    fun setExpandCollapseTexts(moreText: String, lessText: String) {
        this.moreText = moreText
        this.lessText = lessText
        // 如果已有标签数据，更新显示
        if (originalTags.isNotEmpty()) {
            calculateDisplayTags()
            refreshDisplay()
        }
    }

    /**
     * 设置标签列表
     * 默认为展开状态，不显示"更多/收起"按钮，除非超过 maxLines 行
     * @param tagNames 标签名称列表
     */
    fun setTags(tagNames: List<String>) {
        // The expanded state is recomputed for every new list: with maxLines 2, eight tags
        // estimate to three rows and start collapsed, while six tags start expanded.
        originalTags = tagNames
        
        // 根据标签数量预估行数，自动设置展开状态
        // 默认展开，除非超过 maxLines 行
        isExpanded = !wouldExceedMaxLines(tagNames)
        
        // 计算显示的标签和更新内容
        calculateDisplayTags()
        refreshDisplay()
    }

    /**
     * 切换展开/收起状态
     */
    fun toggleExpanded() {
        // Runs for taps on the toggle chip; the more-click listener fires after the rebuild, so it
        // sees the new state and the new children.
        isExpanded = !isExpanded
        calculateDisplayTags()
        refreshDisplay()
        onMoreClickListener?.invoke()
    }

    /**
     * 计算显示的标签列表
     * 逻辑：
     * - 展开状态：如果总行数 > maxLines，最后显示"收起"按钮；否则不显示按钮
     * - 收起状态：最后显示"更多"按钮
     */
    private fun calculateDisplayTags() {
        // An empty list or no limit short-circuits: displayTags becomes the same list given to
        // setTags and no toggle chip appears.
        if (originalTags.isEmpty() || maxLines == Int.MAX_VALUE) {
            // 没有行数限制，全部显示，不显示按钮
            displayTags = originalTags
            return
        }

        if (isExpanded) {
            // 展开状态：如果总行数 > maxLines，显示"收起"按钮；否则不显示按钮
            displayTags = if (wouldExceedMaxLines(originalTags)) {
                // 总行数超过 maxLines，显示"收起"按钮
                originalTags + lessText
            } else {
                // 总行数不超过 maxLines，不显示按钮
                originalTags
            }
        } else {
            // 收起状态：显示"更多"按钮
            val tagsToDisplay = calculateTagsForMaxLines(originalTags, maxLines)
            // With maxLines 2 and eight tags, calculateTagsForMaxLines keeps five, so six chips
            // are shown with the expand text last.
            displayTags = tagsToDisplay + moreText
        }
    }

    /**
     * 判断标签列表是否会超过最大行数
     * 使用预估算法（每行约 3 个标签）
     * @param tags 标签列表
     * @return 如果超过最大行数返回 true
     */
    private fun wouldExceedMaxLines(tags: List<String>): Boolean {
        if (maxLines == Int.MAX_VALUE) {
            return false
        }
        // Integer ceiling of size / 3: seven tags give (7 + 2) / 3 = 3 rows, six tags give 2.
        val estimatedLines = (tags.size + 2) / 3 // 向上取整
        return estimatedLines > maxLines
    }

    /**
     * 计算在限制行数内能显示的标签列表
     * 使用预估算法（每行约 3 个标签）
     * @param tags 所有标签
     * @param maxLines 最大行数
     * @return 要显示的标签列表（不包含按钮）
     */
    private fun calculateTagsForMaxLines(tags: List<String>, maxLines: Int): List<String> {
        if (maxLines == Int.MAX_VALUE) {
            return tags
        }
        // 预估每行约 3 个标签，预留空间给按钮
        val maxTags = (maxLines * 3) - 1
        // Three slots per row minus one for the toggle chip; a list that already fits is returned
        // whole, and for maxLines 0 or below maxTags is not positive, so every tag is kept.
        return if (tags.size > maxTags && maxTags > 0) {
            tags.take(maxTags)
        } else {
            tags
        }
    }

    /**
     * 刷新显示
     */
    private fun refreshDisplay() {
        // Every call drops all children, with their listeners, and recreates them from
        // displayTags.
        removeAllViews()
        
        if (displayTags.isEmpty()) {
            return
        }

        // 创建并添加所有标签视图
        displayTags.forEach { tagName ->
            val isSpecialTag = tagName == moreText || tagName == lessText
            val isEmptyTag = tagName == emptyText
            val tagView = createTagView(tagName, isSpecialTag = isSpecialTag, isEmptyTag = isEmptyTag)
            
            val params = LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                dpToPx(24)
            ).apply {
                setMargins(dpToPx(4), dpToPx(4), dpToPx(4), dpToPx(4))
            }
            
            // Any entry equal to moreText or lessText, including a real tag with that text, is
            // wired as the toggle.
            if (isSpecialTag) {
                tagView.setOnClickListener {
                    toggleExpanded()
                }
            } else if (!isEmptyTag) {
                // The index given to callbacks is the position in originalTags; with duplicate
                // names it is that of the first occurrence.
                val index = originalTags.indexOf(tagName)
                if (index >= 0) {
                    // Read into locals so each chip keeps the callbacks present when it was built.
                    val clickListener = onTagClickListener
                    val longClickListener = onTagLongClickListener

                    if (clickListener != null) {
                        tagView.setOnClickListener {
                            clickListener.invoke(tagName, index)
                        }
                    }
                    if (longClickListener != null) {
                        tagView.setOnLongClickListener {
                            longClickListener.invoke(tagName, index)
                            // Returning true consumes the long press, so a click is not also
                            // delivered.
                            true
                        }
                    }

                }
            }

            // Each chip is 24dp tall with a 4dp margin on every side, converted through dpToPx.
            addView(tagView, params)

        }

    }


    /**
     * 创建标签视图
     */
    private fun createTagView(
        tagName: String,
        isSpecialTag: Boolean = false,
        isEmptyTag: Boolean = false
    ): TextView {
        return TextView(context).apply {
            text = tagName
            textSize = 12f
            gravity = android.view.Gravity.CENTER
            minWidth = dpToPx(32)

            setPadding(dpToPx(8), 0, dpToPx(8), 0)
            //设置文本环绕，尽量放在一行，避免被换行
            maxLines = 1
            isSingleLine = true
            ellipsize = android.text.TextUtils.TruncateAt.END

            // "更多/收起"按钮和无记录提示使用特殊样式
            if (isSpecialTag) {
                // "更多/收起"按钮样式：使用强调色背景和文字
                try {
                    // mutate keeps the tint on this chip only; if loading the rounded background
                    // throws, a flat fill of the same color is used instead.
                    background = context.getDrawable(R.drawable.tag_bg_rounded)?.mutate()?.apply {
                        setTint(ColorManager.getAccentSurfaceColor(context))
                    }
                } catch (e: Exception) {
                    setBackgroundColor(ColorManager.getAccentSurfaceColor(context))
                }
                setTextColor(ColorManager.getAccentTextColor(context))
            } else if (isEmptyTag) {
                // 无记录提示样式：使用标签背景色
                try {
                    background = context.getDrawable(R.drawable.tag_bg_rounded)?.mutate()?.apply {
                        setTint(ColorManager.getTagBgColor(context))
                    }
                } catch (e: Exception) {
                    setBackgroundColor(ColorManager.getTagBgColor(context))
                }
                setTextColor(ColorManager.getDetailTextColor(context))
            } else {
                // 普通标签：标签背景色 + 文字颜色
                try {
                    background = context.getDrawable(R.drawable.tag_bg_rounded)?.mutate()?.apply {
                        setTint(ColorManager.getTagBgColor(context))
                    }
                } catch (e: Exception) {
                    setBackgroundColor(ColorManager.getTagBgColor(context))
                }
                setTextColor(ColorManager.getTextColor(context))
            }
        }
    }

    /**
     * 是否处于展开状态
     */
    fun isExpanded(): Boolean = isExpanded

    /**
     * 获取原始标签列表
     */
    fun getOriginalTags(): List<String> = originalTags.toList()

    /**
     * 获取显示的标签列表
     */
    fun getDisplayedTags(): List<String> = displayTags.filter { it != moreText && it != lessText }

    /**
     * 设置展开状态，状态变化时重新计算和刷新显示
     */
    fun setExpanded(expanded: Boolean) {
        // Unlike setTags this does not re-estimate rows, and nothing is rebuilt when the value is
        // unchanged.
        if (isExpanded != expanded) {
            isExpanded = expanded
            calculateDisplayTags()
            refreshDisplay()
        }
    }

    /**
     * dp转px
     */
    private fun dpToPx(dp: Int): Int {
        // Truncates toward zero: at density 2.75, 24dp gives 66px and 4dp gives 11px.
        return (dp * resources.displayMetrics.density).toInt()
    }
}
