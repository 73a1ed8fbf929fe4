/*
 * Shows a list of labelled rows in a card and reports edits through one item listener; each row is
 * a text field, a display value that is opened by tapping, or a number stepper. The list in
 * infoItems is the single store of values. bindData and setInfoItems copy data into it, refreshUI
 * then rebinds the existing rows in place or rebuilds them, and every edit path writes back into
 * it before or while notifying. Rows sit in llInfoContainer as item, divider, item, so the row for
 * list index i is child 2i; addInfoItemView and addDivider keep that order, and
 * updateItemViewValue and areItemTitlesConsistent rely on it. Text fields keep a debouncing
 * watcher in their tag and stepper buttons keep a touch state in theirs, so views are found and
 * cleaned up through those tags. forceSaveAllEditTextData flushes pending text before a caller
 * reads values, and clearResources drops the watchers' pending work.
 */
package com.torlenor.wardrobe.ui.common.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.constants.enums.ItemStatus
import com.torlenor.wardrobe.databinding.LayoutInfoGroupCardBinding
import com.torlenor.wardrobe.databinding.LayoutInfoItemBinding
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.ItemStatusStyle
import com.torlenor.wardrobe.utils.Logger

/**
 * 通用信息组卡片视图组件 处理可重复使用的信息展示，包括颜色圆点、标签显示、文本输入等 使用动态添加信息项和原生EditText处理文本输入
 */
class InfoGroupCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseCardView<LayoutInfoGroupCardBinding>(context, attrs, defStyleAttr) {

    // 信息项数据类 - 支持多种交互类型
    data class InfoItemData(
        val title: String = "",
        @field:StringRes val titleRes: Int? = null,
        val fieldName: String,
        val value: String? = null,
        val clickable: Boolean = true,
        val interactionType: InteractionType = InteractionType.SELECTION,
        val statusValue: Int? = null,
        val stepperMin: Long = 0L,
        val stepperMax: Long = 999L,
        val stepperUnit: String = "",
        @field:StringRes val stepperUnitRes: Int? = null,
    ) {
        /**
         * The resource id wins over the plain title, so with titleRes null and title "Name" the
         * result is "Name". Because it is resolved at bind time, a locale change takes effect when
         * the row is rebound.
         */
        fun resolveTitle(context: Context): String = titleRes?.let(context::getString) ?: title

        /**
         * Same rule as resolveTitle, for the unit written after stepper numbers; a blank unit
         * makes formatStepperValue show the bare number.
         */
        fun resolveStepperUnit(context: Context): String = stepperUnitRes?.let(context::getString) ?: stepperUnit
    }

    /**
     * The only type bindData accepts; any other object passed to bindData is ignored.
     */
    data class InfoGroupData(
        val items: List<InfoItemData>,
    )

    // 定义交互类型枚举
    enum class InteractionType {
        /**
         * TEXT_INPUT rows edit inline. SELECTION rows only report taps, so the caller can open its
         * own picker. STEPPER rows edit a whole number clamped between stepperMin and stepperMax.
         */
        TEXT_INPUT,      // 文本输入
        SELECTION,      // 单选
        STEPPER,        // 数字步进
    }

    // 输入框焦点监听器
    interface OnInputFocusListener {
        /**
         * Called with the field when a text field or a stepper field gains focus, so the host can
         * scroll it into view.
         */
        fun onInputFocused(inputView: View)
    }

    // 存储所有信息项数据
    private val infoItems = mutableListOf<InfoItemData>()

    // 监听器
    private var listener: OnInfoItemClickListener? = null
    /**
     * Both listeners may be null and every call goes through a safe call, so events are dropped
     * until a listener is set.
     */
    private var focusListener: OnInputFocusListener? = null

    /**
     * Despite its name, this callback also carries committed values: typed text from TEXT_INPUT
     * rows and clamped numbers from STEPPER rows arrive here with the field name and type,
     * alongside plain taps on SELECTION rows.
     */
    interface OnInfoItemClickListener {
        fun onInfoItemClick(fieldName: String, currentValue: String?, interactionType: InteractionType)
    }

    /**
     * The one-argument inflate creates the layout without attaching it to a parent.
     */
    override fun getViewBinding(inflater: LayoutInflater): LayoutInfoGroupCardBinding = LayoutInfoGroupCardBinding.inflate(inflater)

    /**
     * Only touch handling is set up here; rows are added later by setInfoItems, addInfoItem or
     * bindData.
     */
    override fun setupUI() {
        setupTouchListener()
    }

    /** 设置触摸监听器 用于处理软键盘收起逻辑 */
    @SuppressLint("ClickableViewAccessibility")
    private fun setupTouchListener() {
        // 设置信息容器的触摸监听
        binding.llInfoContainer.setOnTouchListener { view, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                // Coordinates from the container's own listener are already relative to the
                // container, which is the space findViewAtPosition expects at its first level.
                val touchedView =
                    findViewAtPosition(view as ViewGroup, event.x, event.y)

                // 如果点击的不是EditText，则收起键盘
                if (touchedView !is EditText) {
                    // A tap in the container outside a text field ends editing. That also fires
                    // the fields' focus-loss handlers, which report changed text and commit
                    // stepper values.
                    clearAllEditTextFocus(binding.llInfoContainer)
                }
            }
            // 返回false让事件继续传播，不消费事件
            false
        }

        // 整个卡片的触摸监听
        setOnTouchListener { view, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                // Here the search starts from the card itself, with card-relative coordinates, so
                // touches that reach the card outside the container are handled the same way.
                val touchedView = findViewAtPosition(this, event.x, event.y)
                if (touchedView !is EditText) {
                    clearAllEditTextFocus(binding.llInfoContainer)
                }
            }
            // Returning false leaves the event unconsumed, so the view's normal touch and click
            // handling still runs.
            false
        }
    }

    /** 根据触摸位置查找对应的视图 */
    private fun findViewAtPosition(
        viewGroup: ViewGroup,
        x: Float,
        y: Float,
    ): View? {
        // Children are checked in index order and the first one whose bounds contain the point
        // wins, so overlapping siblings resolve to the lower index.
        for (i in 0 until viewGroup.childCount) {
            val child = viewGroup.getChildAt(i)
            // left, right, top and bottom are in the parent's coordinates, the same space as x and
            // y at this level.
            if (x >= child.left && x <= child.right && y >= child.top && y <= child.bottom) {
                // Recursion shifts the point into the child's coordinates, and the group itself is
                // the hit if no grandchild contains the point. Worked: a tap at (120, 50) on a row
                // at left 0, top 40 is searched inside the row at (120, 10).
                return if (child is ViewGroup) {
                    findViewAtPosition(
                        child,
                        x - child.left,
                        y - child.top
                    ) ?: child
                } else {
                    child
                }
            }
        }
        // Null means the point is on no child, which callers treat like a non-EditText: focus is
        // cleared.
        return null
    }


    /** 暴露方法：强制保存所有EditText的数据 */
    fun forceSaveAllEditTextData() {
        // Call this before reading values, so text still waiting on a debounce or held in a
        // focused field is written into infoItems and reported.
        forceSaveEditTextData(binding.llInfoContainer)
    }

    /** 强制保存EditText数据的私有方法 */
    private fun forceSaveEditTextData(viewGroup: ViewGroup) {
        // Recursive walk, because each row nests its EditText inside the item layout.
        for (i in 0 until viewGroup.childCount) {
            val child = viewGroup.getChildAt(i)
            if (child is EditText) {
                // 获取TextWatcher并强制触发立即保存
                val watcher = child.tag as? CustomTextWatcher
                // Cancels the pending debounce. If the text differs from what the watcher last
                // reported, it stores and reports the text at once.
                watcher?.triggerImmediateSave()

                // 如果EditText有焦点，也手动获取当前值并保存
                if (child.hasFocus()) {
                    // This runs after triggerImmediateSave, so originalValue already reflects that
                    // save. For a field changed from "Shirt" to "Shirt2", the watcher reports it
                    // and this comparison then finds the values equal and stays silent.
                    val currentValue = child.text?.toString()?.trim() ?: ""
                    val originalValue = getCurrentFieldValue(child) ?: ""

                    // Emptied text is not reported by this branch; only the watcher path above
                    // passes an empty value on.
                    if (currentValue != originalValue && currentValue.isNotEmpty()) {
                        // Stepper value fields carry no watcher, so fieldName is null for them.
                        // Only clearFocus below acts, and it runs the stepper's commit through its
                        // focus-loss listener.
                        val fieldName = getFieldNameFromEditText(child)
                        fieldName?.let {
                            listener?.onInfoItemClick(
                                it,
                                currentValue,
                                InteractionType.TEXT_INPUT
                            )
                        }
                    }

                    // 清除焦点
                    child.clearFocus()
                }
            } else if (child is ViewGroup) {
                forceSaveEditTextData(child)
            }
        }
    }

    /** 从EditText获取对应的字段名称 */
    private fun getFieldNameFromEditText(editText: EditText): String? {
        // The watcher in the tag is the only link from an EditText back to its field name; without
        // one, the result is null.
        val watcher = editText.tag as? CustomTextWatcher
        return watcher?.getFieldName()
    }

    /** 根据EditText获取当前字段的原始值 */
    private fun getCurrentFieldValue(editText: EditText): String? {
        val fieldName = getFieldNameFromEditText(editText)
        // Returns the stored value, which the watcher's debounce keeps current, not the value the
        // row was first bound with.
        return infoItems.find { it.fieldName == fieldName }?.value
    }

    /** 清除所有EditText的焦点 */
    private fun clearAllEditTextFocus(viewGroup: ViewGroup) {
        // Same recursive walk as forceSaveEditTextData, but it only ends editing and stores
        // nothing itself.
        for (i in 0 until viewGroup.childCount) {
            val child = viewGroup.getChildAt(i)
            if (child is EditText) {
                if (child.hasFocus()) {
                    child.clearFocus()
                    // 收起键盘
                    val imm =
                        context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    // Uses the window token of the field that held focus, so the keyboard opened
                    // for that field is the one hidden.
                    imm.hideSoftInputFromWindow(child.windowToken, 0)
                }
            } else if (child is ViewGroup) {
                clearAllEditTextFocus(child)
            }
        }
    }


    override fun bindData(data: Any?) {
        if (data is InfoGroupData) {
            // 如果数据发生变化，更新UI
            if (!areInfoItemsEqual(infoItems, data.items)) {
                // Skipped when the compared fields all match, so repeated binds with the same data
                // leave rows and any typing in progress untouched.
                setInfoItems(data.items)
            }
        }
    }

    /** 比较两个InfoItemData列表是否相等 快速检查：数量和关键字段 */
    private fun areInfoItemsEqual(
        oldItems: List<InfoItemData>,
        newItems: List<InfoItemData>,
    ): Boolean {
        // Order matters: the same items in a different order count as different and lead to
        // setInfoItems.
        if (oldItems.size != newItems.size) return false

        // 深度比较每个项目的所有关键字段
        return oldItems.zip(newItems).all { (oldItem, newItem) ->
            oldItem.fieldName == newItem.fieldName &&
                oldItem.value == newItem.value &&
                oldItem.title == newItem.title &&
                oldItem.titleRes == newItem.titleRes &&
                oldItem.interactionType == newItem.interactionType &&
                oldItem.statusValue == newItem.statusValue &&
                oldItem.stepperMin == newItem.stepperMin &&
                oldItem.stepperMax == newItem.stepperMax &&
                oldItem.stepperUnit == newItem.stepperUnit &&
                oldItem.stepperUnitRes == newItem.stepperUnitRes
        }
    }

    fun setInfoItems(items: List<InfoItemData>) {
        // addAll copies the elements into this view's own list, so later changes to the caller's
        // list do not reach it.
        infoItems.clear()
        infoItems.addAll(items)
        // refreshUI decides between rebinding rows in place and rebuilding them.
        refreshUI()
    }

    /**
     * Appends the data and one row without calling refreshUI. addInfoItemView puts the divider
     * before the new row, so the child 2i layout still holds.
     */
    fun addInfoItem(item: InfoItemData) {
        infoItems.add(item)
        addInfoItemView(item)
    }

    /** 更新指定字段的值 只有字段已存在时才更新数据和对应的UI */
    fun updateInfoItem(fieldName: String, newValue: String?) {
        // Field names act as keys: the first item with the name is updated, and an unknown name is
        // ignored.
        val existingIndex = infoItems.indexOfFirst { it.fieldName == fieldName }

        if (existingIndex >= 0) {
            val oldItem = infoItems[existingIndex]
            // Null is stored as an empty string, so an item whose value was null is still updated
            // when null is passed again.
            val value = newValue ?: ""

            // 如果值没有改变，直接返回
            if (oldItem.value == value) return

            // 更新数据中的值，状态字段同时更新状态值
            val resolvedStatusValue =
                if (fieldName == "status") {
                    // The display text is matched against each status's localized name. With no
                    // match, the earlier numeric status is kept, so the capsule color stays as it
                    // was while the text changes.
                    findStatusByDisplayName(value)?.value ?: oldItem.statusValue
                } else {
                    oldItem.statusValue
                }
            // copy keeps every other field, including the interaction type the row was built for.
            infoItems[existingIndex] =
                oldItem.copy(value = value, statusValue = resolvedStatusValue)

            // 直接更新对应项目的UI
            updateItemViewValue(existingIndex, fieldName, value)
        }
    }

    /** 直接更新指定项目视图的值，不重新绘制整个列表 */
    private fun updateItemViewValue(
        index: Int,
        fieldName: String,
        newValue: String?,
    ) {
        // Worked: with items A, B and C the container holds A, divider, B, divider, C, so index 2
        // maps to child 4.
        val childIndex = index * 2 // 每个项目占2个位置（项目+分割线）
        val itemView = binding.llInfoContainer.getChildAt(childIndex)
        itemView?.let { view ->
            val itemBinding = LayoutInfoItemBinding.bind(view)
            val value = newValue ?: ""
            val itemData = infoItems[index]

            // 标题也跟随系统语言重新解析
            itemBinding.tvInfoTitle.text = itemData.resolveTitle(context)

            // Dispatches on the stored item's interaction type. A SELECTION value is drawn by
            // field name, following the same rules as addInfoItemView.
            when (itemData.interactionType) {
                InteractionType.TEXT_INPUT -> {
                    itemBinding.llStepperContainer.visibility = GONE

                    // 更新EditText的文本内容 - 安全更新策略
                    val editText = itemBinding.etInfoInput
                    // Comparing with the current text avoids resetting the cursor when the caller
                    // echoes back the value the user just typed.
                    val currentText = editText.text.toString()

                    // 只有在文本内容真正不同时才更新，避免不必要的操作
                    if (currentText != value) {
                        // 暂时禁用TextWatcher避免循环触发
                        val watcher = editText.tag as? CustomTextWatcher
                        if (watcher != null) {
                            // With the flag set, afterTextChanged returns early, so this
                            // programmatic text neither schedules a debounce nor changes
                            // lastKnownValue.
                            watcher.setInternalChange(true)
                            editText.setText(value)
                            watcher.setInternalChange(false)
                        } else {
                            // 如果没有找到watcher，安全地设置文本
                            editText.setText(value)
                        }
                    }
                }

                InteractionType.SELECTION -> {
                    itemBinding.llStepperContainer.visibility = GONE
                    // 处理不同类型的信息项显示
                    when (fieldName) {
                        "color" -> updateColorDisplay(itemBinding, value)
                        "size" -> updateSizeDisplay(itemBinding, value)
                        "status" -> updateStatusDisplay(itemBinding, value, itemData.statusValue)
                        "wearDates", "occasion" ->
                            // 标签类字段
                            updateTagsDisplay(itemBinding, fieldName, value)

                        else -> {
                            // 检查是否为tags或tags:前缀的字段
                            if (fieldName == "tags" || fieldName.startsWith("tags:")) {
                                // Fields named "tags" or prefixed with "tags:" are drawn like
                                // occasion tags, aligned right.
                                updateTagsDisplay(itemBinding, fieldName, value)
                            } else {
                                // Only sizeDetails gets wrapped multi-line text; every other field
                                // is one ellipsized line.
                                updateTextDisplay(itemBinding, value, fieldName == "sizeDetails")
                            }
                        }
                    }
                }

                // The stepper is set up again in full, which also replaces its button and focus
                // listeners with ones bound to the updated item.
                InteractionType.STEPPER -> setupStepper(itemBinding, itemData, value)
            }
        }
    }

    /** 更新颜色显示 */
    private fun updateColorDisplay(
        itemBinding: LayoutInfoItemBinding,
        colorValue: String,
    ) {
        // Any pending size-details reflow on tvInfoValue is cancelled first, since that text view
        // is reused for the empty-color placeholder.
        clearSizeDetailsTextState(itemBinding)
        val colorDotsView = itemBinding.colorDotsView
        itemBinding.statusCapsuleView.visibility = GONE
        // An empty color shows blank gray text in place of the dots, styled like other empty text
        // values.
        if (colorValue.isEmpty()) {
            colorDotsView.visibility = GONE
            // 颜色为空时显示空文本并设为灰色
            itemBinding.tvInfoValue.visibility = VISIBLE
            itemBinding.tvInfoValue.text = ""  // 清空文本
            itemBinding.tvInfoValue.setTextColor(ColorManager.getGray999Color(context))  // 设置灰色
            itemBinding.tvInfoValue.textSize = 14f  // 使用标准文本大小
        } else {
            colorDotsView.visibility = VISIBLE
            colorDotsView.setColorsFromString(colorValue)
            // 有颜色时隐藏tvInfoValue
            itemBinding.tvInfoValue.visibility = GONE
        }
    }

    /** 更新标签显示 */
    private fun updateTagsDisplay(itemBinding: LayoutInfoItemBinding, fieldName: String, tagsValue: String) {
        clearSizeDetailsTextState(itemBinding)
        val tagsDisplayView = itemBinding.tagsDisplayView
        itemBinding.colorDotsView.visibility = GONE
        itemBinding.tvInfoValue.visibility = GONE
        itemBinding.statusCapsuleView.visibility = GONE
        // A value of only spaces passes this check but parses to no tags, so setTags receives an
        // empty list.
        if (tagsValue.isEmpty()) {
            tagsDisplayView.visibility = GONE
        } else {
            tagsDisplayView.visibility = VISIBLE
            val tags = parseTagsFromValue(tagsValue)
            tagsDisplayView.setTags(tags)

            // 对于不同类型的信息项设置不同的对齐方式
            when (fieldName) {
                "wearDates" -> {
                    // Wear dates are aligned left and capped at three lines; other tag fields
                    // align right.
                    tagsDisplayView.setAlignment(TagsDisplayView.Alignment.LEFT)
                    tagsDisplayView.setMaxLines(3)
                    tagsDisplayView.setOnExpandCollapseListener { }
                }

                else -> tagsDisplayView.setAlignment(TagsDisplayView.Alignment.RIGHT)
            }
        }
    }

    /** 更新尺码显示 */
    private fun updateSizeDisplay(itemBinding: LayoutInfoItemBinding, sizeValue: String) {
        clearSizeDetailsTextState(itemBinding)
        itemBinding.colorDotsView.visibility = GONE
        itemBinding.tvInfoValue.visibility = GONE
        itemBinding.statusCapsuleView.visibility = GONE
        // Sizes use the same splitting as tags, so "S, M、L" shows three chips.
        if (sizeValue.isEmpty()) {
            itemBinding.tagsDisplayView.visibility = GONE
        } else {
            itemBinding.tagsDisplayView.visibility = VISIBLE
            itemBinding.tagsDisplayView.setAlignment(TagsDisplayView.Alignment.RIGHT)
            // 将详细尺码按分隔符（逗号或顿号）分割显示为独立标签
            val sizeTags = parseTagsFromValue(sizeValue)
            itemBinding.tagsDisplayView.setTags(sizeTags)
        }
    }

    /** 更新状态显示（胶囊样式） */
    private fun updateStatusDisplay(
        itemBinding: LayoutInfoItemBinding,
        statusValue: String,
        rawStatusValue: Int?,
    ) {
        clearSizeDetailsTextState(itemBinding)
        itemBinding.colorDotsView.visibility = GONE
        itemBinding.tagsDisplayView.visibility = GONE
        itemBinding.tvInfoValue.visibility = GONE
        // The early return leaves the capsule hidden and skips the status lookup when there is no
        // text.
        if (statusValue.isEmpty()) {
            itemBinding.statusCapsuleView.visibility = GONE
            return
        }

        // The numeric status is tried first, then a match by localized name. If both fail, the
        // WEARING style supplies the colors.
        val status = resolveStatus(rawStatusValue, statusValue) ?: ItemStatus.WEARING
        val colors = ItemStatusStyle.detailColors(context, status)
        itemBinding.statusCapsuleView.apply {
            visibility = VISIBLE
            // The shown text is always the passed string; the resolved status only picks the text
            // and background colors.
            text = statusValue
            setTextColor(colors.textColor)
            background = ItemStatusStyle.createCapsuleBackground(
                context,
                colors.backgroundColor,
                13f,
            )
        }
    }

    /** 更新文本显示 */
    private fun updateTextDisplay(itemBinding: LayoutInfoItemBinding, textValue: String, isSizeDetails: Boolean = false) {
        // Hides the other value views. bindTextValue applies the text and the single-line or
        // wrapped mode.
        itemBinding.colorDotsView.visibility = GONE
        itemBinding.tagsDisplayView.visibility = GONE
        itemBinding.statusCapsuleView.visibility = GONE
        itemBinding.tvInfoValue.visibility = VISIBLE
        bindTextValue(itemBinding, textValue, isSizeDetails)
    }

    /**
     * Single-line values are set directly. Size details are set twice: first unwrapped, then
     * wrapped to the measured width once layout has run.
     */
    private fun bindTextValue(itemBinding: LayoutInfoItemBinding, textValue: String, isSizeDetails: Boolean) {
        val textView = itemBinding.tvInfoValue
        textView.apply {
            // The text size is set before any measuring, so formatSizeDetailsForWidth measures
            // with the size that is actually drawn.
            textSize = 14f
            setTextColor(
                if (textValue.isEmpty()) ColorManager.getGray999Color(this@InfoGroupCardView.context)
                else ColorManager.getTextColor(this@InfoGroupCardView.context)
            )
            // Size details may use as many lines as the wrapping produces; other values stay on
            // one line and are cut with an ellipsis.
            maxLines = if (isSizeDetails) Int.MAX_VALUE else 1
            ellipsize = if (isSizeDetails) null else TextUtils.TruncateAt.END
        }

        // Clearing the tag here also cancels any size-details reflow posted for this view earlier.
        if (!isSizeDetails) {
            textView.tag = null
            textView.text = textValue
            return
        }

        // A fresh tag on each bind marks which bind the posted reflow belongs to.
        val sizeDetailsTag = SizeDetailsTextTag(textValue)
        textView.tag = sizeDetailsTag
        // Until the width is known, the text is shown with every entry made unbreakable, so no
        // line break falls inside one size entry.
        textView.text = nonBreakingSizeDetailsText(textValue)
        // post defers the reflow to a later main-thread message, after the current layout has been
        // requested; a width of 0 is still handled in formatSizeDetailsForWidth.
        textView.post {
            // The tag is compared by value, so the reflow is dropped if the view was rebound to
            // other text or if another display mode cleared the tag.
            if (textView.tag != sizeDetailsTag) return@post
            // Uses the parent's width when the parent is a View, otherwise the text view's own
            // width.
            val availableWidth = (textView.parent as? android.view.View)?.width ?: textView.width
            textView.text = formatSizeDetailsForWidth(textValue, availableWidth, textView)
        }
    }

    /**
     * Removes only a size-details marker, which is enough to make any posted reflow for this view
     * return without touching the text.
     */
    private fun clearSizeDetailsTextState(itemBinding: LayoutInfoItemBinding) {
        val textView = itemBinding.tvInfoValue
        if (textView.tag is SizeDetailsTextTag) textView.tag = null
    }

    private fun formatSizeDetailsForWidth(
        textValue: String,
        availableWidth: Int,
        textView: TextView,
    ): String {
        // Applies the same cleanup as nonBreakingSizeDetailsText: each entry is made unbreakable
        // and empty entries are dropped.
        val segments = textValue
            .split(SIZE_DETAILS_SEPARATOR)
            .map(::nonBreakingSizeDetailPart)
            .filter { it.isNotBlank() }
        if (segments.isEmpty()) return ""
        // With no measured width, the entries are returned on one line, matching the first pass in
        // bindTextValue.
        if (availableWidth <= 0) return segments.joinToString(SIZE_DETAILS_SEPARATOR)

        val lines = mutableListOf<String>()
        var currentLine = ""
        for (segment in segments) {
            // Greedy wrap: each entry is added to the current line while the measured line still
            // fits.
            val candidate = if (currentLine.isBlank()) {
                segment
            } else {
                "$currentLine$SIZE_DETAILS_SEPARATOR$segment"
            }

            // An empty current line accepts any entry, so an entry wider than the view still gets
            // its own line and is not lost.
            if (currentLine.isBlank() || textView.paint.measureText(candidate) <= availableWidth) {
                currentLine = candidate
            } else {
                // Worked: for entries "S", "M" and "L", where "S · M" fits and "S · M · L" does
                // not, the lines are "S · M" and "L".
                lines.add(currentLine)
                currentLine = segment
            }
        }
        // The last line is added here. No line ends with a separator, because each new line starts
        // with a bare entry.
        if (currentLine.isNotBlank()) lines.add(currentLine)
        return lines.joinToString("\n")
    }

    /**
     * The single-line form, used before the width is known and when the width is zero.
     */
    private fun nonBreakingSizeDetailsText(textValue: String): String =
        textValue
            .split(SIZE_DETAILS_SEPARATOR)
            .map(::nonBreakingSizeDetailPart)
            .filter { it.isNotBlank() }
            .joinToString(SIZE_DETAILS_SEPARATOR)

    // 空格替换为不换行空格，并在字符间插入连接符，防止片段内部换行
    private fun nonBreakingSizeDetailPart(text: String): String =
        text.replace(" ", NON_BREAKING_SPACE).toList().joinToString(WORD_JOINER)

    /** 刷新UI - 智能更新策略 当项目数量和标题都不变时，只更新值而不重新绘制整个列表 */
    private fun refreshUI() {
        // With no items this is -1, which never equals a child count, so an empty list always
        // takes the rebuild path and clears the container.
        val expectedChildCount =
            infoItems.size * 2 - 1 // 每个项目占2个位置（项目+分割线），除了最后一项没有分割线

        // 检查是否可以只更新值（项目数量一致 且 标题一致）
        if (binding.llInfoContainer.childCount == expectedChildCount &&
            areItemTitlesConsistent()
        ) {
            // 快速路径：只更新每个项目的值，不重新绘制
            infoItems.forEachIndexed { index, item ->
                updateItemViewValue(index, item.fieldName, item.value)
            }
        } else {
            // 慢速路径：完全重新绘制（项目数量或标题变化时）
            binding.llInfoContainer.removeAllViews()

            // Full rebuild: each call adds a row and, from the second row on, a divider before it.
            infoItems.forEach { addInfoItemView(it) }
        }
    }

    /** 检查当前显示的项目标题是否与数据中的标题一致 */
    private fun areItemTitlesConsistent(): Boolean {
        return try {
            // Every item's row must exist at child 2i and show the title the item resolves to now,
            // so a title change, including one from a locale change, forces a rebuild.
            infoItems.withIndex().all { (index, item) ->
                val itemView = binding.llInfoContainer.getChildAt(index * 2)
                if (itemView != null) {
                    val itemBinding = LayoutInfoItemBinding.bind(itemView)
                    itemBinding.tvInfoTitle.text?.toString() == item.resolveTitle(context)
                } else false
            }
        } catch (e: Exception) {
            // ViewBinding's bind throws when the child lacks the row layout's views, for example a
            // divider at an even index; that case is logged and treated as inconsistent.
            Logger.w("InfoGroupCardView", "检查标题一致性时出现异常", e)
            false
        }
    }

    /**
     * Builds one row from the item's interaction type, wires its listeners and appends it, adding
     * a divider before it when it is not the first child.
     */
    private fun addInfoItemView(item: InfoItemData) {
        val itemBinding =
            LayoutInfoItemBinding.inflate(
                LayoutInflater.from(context),
                binding.llInfoContainer,
                false
            )

        // 设置标题
        itemBinding.tvInfoTitle.text = item.resolveTitle(context)
        applyDetailCellTitleStyle(itemBinding.tvInfoTitle)

        when (item.interactionType) {
            // Text rows keep the arrow visible, tinted gray.
            InteractionType.TEXT_INPUT -> {
                // 显示EditText，隐藏其他显示组件
                itemBinding.etInfoInput.visibility = VISIBLE
                itemBinding.tvInfoValue.visibility = GONE
                itemBinding.colorDotsView.visibility = GONE
                itemBinding.tagsDisplayView.visibility = GONE
                itemBinding.statusCapsuleView.visibility = GONE
                itemBinding.llStepperContainer.visibility = GONE
                itemBinding.ivArrow.visibility = VISIBLE
                itemBinding.ivArrow.setColorFilter(ColorManager.getGray999Color(context))
                // 设置EditText属性
                setupEditText(itemBinding.etInfoInput, item)
            }

            InteractionType.SELECTION -> {
                // SELECTION类型隐藏EditText，显示其他组件
                itemBinding.etInfoInput.visibility = GONE
                itemBinding.llStepperContainer.visibility = GONE
                // Non-clickable selection rows hide the arrow and, further down, are made
                // non-clickable and non-focusable.
                itemBinding.ivArrow.visibility = if (item.clickable) VISIBLE else GONE
                val value = item.value ?: ""
                // 处理不同类型的信息项
                when (item.fieldName) {
                    "status" -> updateStatusDisplay(itemBinding, value, item.statusValue)

                    "color" -> {
                        itemBinding.statusCapsuleView.visibility = GONE
                        if (value.isEmpty()) {
                            itemBinding.colorDotsView.visibility = GONE
                            itemBinding.tvInfoValue.visibility = VISIBLE
                            itemBinding.tagsDisplayView.visibility = GONE
                            itemBinding.tvInfoValue.text = ""  // 清空文本
                            itemBinding.tvInfoValue.setTextColor(ColorManager.getGray999Color(context))  // 设置灰色
                            itemBinding.tvInfoValue.textSize = 14f  // 使用标准文本大小
                        } else {
                            itemBinding.colorDotsView.visibility = VISIBLE
                            itemBinding.tvInfoValue.visibility = GONE
                            itemBinding.tagsDisplayView.visibility = GONE
                            itemBinding.colorDotsView.setColorsFromString(value)
                        }
                    }

                    "size" -> {
                        itemBinding.colorDotsView.visibility = GONE
                        itemBinding.tvInfoValue.visibility = GONE
                        itemBinding.statusCapsuleView.visibility = GONE
                        if (value.isEmpty()) {
                            itemBinding.tagsDisplayView.visibility = GONE
                        } else {
                            itemBinding.tagsDisplayView.visibility = VISIBLE
                            // 尺码字段使用右对齐方式
                            itemBinding.tagsDisplayView.setAlignment(TagsDisplayView.Alignment.RIGHT)
                            // 将详细尺码按分隔符（逗号或顿号）分割显示为独立标签
                            val sizeTags = parseTagsFromValue(value)
                            itemBinding.tagsDisplayView.setTags(sizeTags)
                        }
                    }

                    "wearDates", "tags", "occasion" -> {
                        itemBinding.colorDotsView.visibility = GONE
                        itemBinding.tvInfoValue.visibility = GONE
                        itemBinding.statusCapsuleView.visibility = GONE
                        if (value.isEmpty()) {
                            itemBinding.tagsDisplayView.visibility = GONE
                        } else {
                            itemBinding.tagsDisplayView.visibility = VISIBLE
                            // 将逗号分隔的值转换为标签列表
                            val tags = parseTagsFromValue(value)
                            itemBinding.tagsDisplayView.setTags(tags)

                            // 为日期字段设置左对齐样式
                            if (item.fieldName == "wearDates") {
                                itemBinding.tagsDisplayView.setAlignment(TagsDisplayView.Alignment.LEFT)
                                itemBinding.tagsDisplayView.setMaxLines(3)
                                itemBinding.tagsDisplayView.setOnExpandCollapseListener { }
                            } else {
                                itemBinding.tagsDisplayView.setAlignment(TagsDisplayView.Alignment.RIGHT)
                            }
                        }
                    }

                    else -> {
                        // 处理tags:前缀的字段
                        if (item.fieldName.startsWith("tags:")) {
                            // Prefixed tag fields go through updateTagsDisplay, which also clears
                            // a size-details marker and aligns right.
                            updateTagsDisplay(itemBinding, item.fieldName, value)
                        } else {
                            itemBinding.colorDotsView.visibility = GONE
                            itemBinding.tagsDisplayView.visibility = GONE
                            itemBinding.statusCapsuleView.visibility = GONE
                            itemBinding.tvInfoValue.visibility = VISIBLE
                            // Only the sizeDetails field gets the wrapped multi-line mode.
                            bindTextValue(itemBinding, value, item.fieldName == "sizeDetails")
                        }
                    }
                }

                itemBinding.ivArrow.setColorFilter(ColorManager.getGray999Color(context))
                // 设置点击事件
                itemBinding.root.setOnClickListener {
                    if (item.clickable) {
                        // The value passed to the listener is read from infoItems at tap time, so
                        // updates made after the row was built are included. The built item's
                        // value is only a fallback when the field is no longer in the list.
                        val currentValue = infoItems.find { it.fieldName == item.fieldName }?.value ?: item.value
                        listener?.onInfoItemClick(item.fieldName, currentValue, item.interactionType)
                    }
                }
                // Set after setOnClickListener, because Android's setOnClickListener makes a view
                // clickable; these lines restore the item's own setting.
                itemBinding.root.isClickable = item.clickable
                itemBinding.root.isFocusable = item.clickable
            }

            InteractionType.STEPPER -> {
                itemBinding.etInfoInput.visibility = GONE
                itemBinding.tvInfoValue.visibility = GONE
                itemBinding.colorDotsView.visibility = GONE
                itemBinding.tagsDisplayView.visibility = GONE
                itemBinding.statusCapsuleView.visibility = GONE
                itemBinding.ivArrow.visibility = GONE
                // setupStepper repeats the hiding and clears the click listener again, so the same
                // state results when it is called later from updateItemViewValue.
                setupStepper(itemBinding, item, item.value ?: "")
                itemBinding.root.setOnClickListener(null)
                itemBinding.root.isClickable = false
                itemBinding.root.isFocusable = false
            }
        }
        binding.llInfoContainer.addView(itemBinding.root)

        // 如果不是第一个项目，添加分割线
        if (binding.llInfoContainer.childCount > 1) {
            // A child count above 1 after adding means this is not the first row, and the divider
            // goes before the row just added.
            addDivider()
        }
    }

    /**
     * Prepares a stepper row and stores the clamped starting value in infoItems without notifying.
     * A stored "abc" becomes stepperMin, and "1,200" with a max of 999 becomes 999.
     */
    private fun setupStepper(
        itemBinding: LayoutInfoItemBinding,
        item: InfoItemData,
        rawValue: String,
    ) {
        clearSizeDetailsTextState(itemBinding)
        val value = parseStepperValue(rawValue, item.stepperMin, item.stepperMax)
        itemBinding.llStepperContainer.visibility = VISIBLE
        itemBinding.etInfoInput.visibility = GONE
        itemBinding.tvInfoValue.visibility = GONE
        itemBinding.colorDotsView.visibility = GONE
        itemBinding.tagsDisplayView.visibility = GONE
        itemBinding.statusCapsuleView.visibility = GONE
        itemBinding.ivArrow.visibility = GONE
        itemBinding.root.setOnClickListener(null)
        itemBinding.root.isClickable = false
        itemBinding.root.isFocusable = false
        itemBinding.tvStepperDecrease.setTextColor(ColorManager.getAccentTextColor(context))
        itemBinding.tvStepperIncrease.setTextColor(ColorManager.getAccentTextColor(context))
        itemBinding.etStepperValue.setTextColor(ColorManager.getTextColor(context))
        itemBinding.etStepperValue.setHintTextColor(ColorManager.getGray999Color(context))
        // Digit keyboard only; the unit shown in the field is removed again when the field gains
        // focus.
        itemBinding.etStepperValue.inputType = InputType.TYPE_CLASS_NUMBER
        itemBinding.etStepperValue.setSelectAllOnFocus(true)

        setStepperValue(
            itemBinding = itemBinding,
            item = item,
            value = value,
            notifyChange = false,
            animate = false,
            updateStoredValue = true,
        )

        // Old listeners and any repeat runnables from an earlier bind of this row are removed
        // first, so rebinding does not leave two sets of handlers stepping the value.
        itemBinding.tvStepperDecrease.setOnClickListener(null)
        itemBinding.tvStepperIncrease.setOnClickListener(null)
        stopStepperButtonAutoChange(itemBinding.tvStepperDecrease)
        stopStepperButtonAutoChange(itemBinding.tvStepperIncrease)
        // -1 and 1 are the single-step directions; repeats multiply them by
        // STEPPER_FAST_CHANGE_AMOUNT.
        setupStepperButtonTouchListener(itemBinding.tvStepperDecrease, itemBinding, item, -1)
        setupStepperButtonTouchListener(itemBinding.tvStepperIncrease, itemBinding, item, 1)

        itemBinding.etStepperValue.setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                // On focus the unit is stripped, so "3kg" becomes "3" and the user edits a bare
                // number.
                itemBinding.etStepperValue.setText(
                    parseStepperValue(itemBinding.etStepperValue.text?.toString()
                        ?: "", item.stepperMin, item.stepperMax).toString()
                )
                itemBinding.etStepperValue.selectAll()
                focusListener?.onInputFocused(view)
            } else {
                // Leaving the field commits the typed number, clamped to the range, and notifies
                // only if it differs from the stored value.
                commitStepperValue(itemBinding, item)
            }
        }

        itemBinding.etStepperValue.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Commits first. clearFocus then fires the focus-loss commit again, which finds
                // the stored value equal and does not notify a second time.
                commitStepperValue(itemBinding, item)
                itemBinding.etStepperValue.clearFocus()
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(itemBinding.etStepperValue.windowToken, 0)
                true
            } else {
                false
            }
        }
    }

    /**
     * Holds the two runnables for one button in that button's tag, so stopStepperButtonAutoChange
     * can cancel them from any later bind.
     */
    private class StepperButtonTouchState {
        var startFastChangeRunnable: Runnable? = null
        /**
         * Created only once the press delay has passed; null means no repeat is running.
         */
        var fastChangeRunnable: Runnable? = null
    }

    /**
     * Handles tap and press-and-hold for one stepper button: one step on press, larger repeated
     * steps after a delay, and a single commit on release.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setupStepperButtonTouchListener(
        button: TextView,
        itemBinding: LayoutInfoItemBinding,
        item: InfoItemData,
        direction: Int,
    ) {
        val initialState = StepperButtonTouchState()
        // Posted once on ACTION_DOWN; when it runs, it starts the repeat loop.
        val startFastChangeRunnable = Runnable {
            // 长按后按固定间隔连续调整数值，直到无法继续变化
            initialState.fastChangeRunnable = object : Runnable {
                override fun run() {
                    // Repeats stop as soon as a step no longer changes the value, and steps are
                    // not reported until the commit.
                    if (changeStepperValue(itemBinding, item, direction * STEPPER_FAST_CHANGE_AMOUNT, false)) {
                        // Reaching a limit disables the button, so the loop commits at that point.
                        // Worked, for range 0 to 999 holding plus from 990: the press gives 991,
                        // 500 ms later 996, 400 ms after that 999 (clamped from 1001), then plus
                        // is disabled and the value is committed.
                        if (button.isEnabled) {
                            button.postDelayed(this, STEPPER_FAST_CHANGE_INTERVAL)
                        } else {
                            commitStepperValue(itemBinding, item)
                        }
                    }
                }
            }
            // The first repeat step happens right after the delay, then one step every interval.
            initialState.fastChangeRunnable?.run()
        }
        initialState.startFastChangeRunnable = startFastChangeRunnable
        // The tag replaces any earlier state for this button; setupStepper has already cancelled
        // that state's runnables.
        button.tag = initialState
        button.setOnTouchListener { view, event ->
            if (!view.isEnabled) return@setOnTouchListener false
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // A press changes the value at once without notifying; the commit on release
                    // reports it.
                    changeStepperValue(itemBinding, item, direction.toLong(), notifyChange = false)
                    if (view.isEnabled) {
                        view.postDelayed(startFastChangeRunnable, STEPPER_FAST_CHANGE_DELAY)
                    } else {
                        // A single step that lands on a limit disables the button, and the touch
                        // listener returns false for a disabled button, so the commit happens here
                        // instead of on release.
                        commitStepperValue(itemBinding, item)
                    }
                    true
                }
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL -> {
                    // Repeats are cancelled before the commit, so no further step lands after the
                    // reported value.
                    stopStepperButtonAutoChange(button)
                    commitStepperValue(itemBinding, item)
                    // performClick keeps the accessibility click event; the button's click
                    // listener was cleared in setupStepper, so no other action runs.
                    view.performClick()
                    true
                }
                else -> false
            }
        }
    }

    private fun stopStepperButtonAutoChange(button: TextView) {
        // Before the first setup the tag holds no state, so there is nothing to cancel.
        val state = button.tag as? StepperButtonTouchState ?: return
        state.startFastChangeRunnable?.let { button.removeCallbacks(it) }
        state.fastChangeRunnable?.let { button.removeCallbacks(it) }
        state.fastChangeRunnable = null
    }

    private fun changeStepperValue(
        itemBinding: LayoutInfoItemBinding,
        item: InfoItemData,
        delta: Long,
        notifyChange: Boolean,
    ): Boolean {
        // Reads the shown text, so a value shown as "12kg" parses to 12 from its digits.
        val currentValue = parseStepperValue(
            itemBinding.etStepperValue.text?.toString().orEmpty(),
            item.stepperMin,
            item.stepperMax,
        )
        val newValue = (currentValue + delta).coerceIn(item.stepperMin, item.stepperMax)
        // A clamped step that changes nothing still refreshes the buttons and returns false, which
        // ends the repeat loop.
        if (newValue == currentValue) {
            updateStepperButtonState(itemBinding, item, newValue)
            return false
        }

        // The stored value is updated only when notifying, so held presses change the display but
        // leave infoItems to commitStepperValue.
        setStepperValue(
            itemBinding = itemBinding,
            item = item,
            value = newValue,
            notifyChange = notifyChange,
            animate = true,
            updateStoredValue = notifyChange,
        )
        return true
    }

    private fun commitStepperValue(itemBinding: LayoutInfoItemBinding, item: InfoItemData) {
        val parsedValue = parseStepperValue(
            itemBinding.etStepperValue.text?.toString().orEmpty(),
            item.stepperMin,
            item.stepperMax,
        )
        // A missing item or a null stored value gives null, which never equals the parsed value,
        // so a notification follows.
        val storedValue = infoItems.find { it.fieldName == item.fieldName }?.value
            ?.let { parseStepperValue(it, item.stepperMin, item.stepperMax) }
        // A commit always writes the parsed value back into the field and infoItems, so clamping
        // and unit formatting apply even when nothing is reported.
        setStepperValue(
            itemBinding = itemBinding,
            item = item,
            value = parsedValue,
            notifyChange = storedValue != parsedValue,
            animate = false,
            updateStoredValue = true,
        )
    }

    /**
     * Every stepper path writes through here, so the text, button state, stored value and
     * notification stay in step.
     */
    private fun setStepperValue(
        itemBinding: LayoutInfoItemBinding,
        item: InfoItemData,
        value: Long,
        notifyChange: Boolean,
        animate: Boolean,
        updateStoredValue: Boolean,
    ) {
        // Clamped again because callers pass both parsed and computed values.
        val coercedValue = value.coerceIn(item.stepperMin, item.stepperMax)
        val formattedValue = formatStepperValue(coercedValue, item.resolveStepperUnit(context))
        itemBinding.etStepperValue.setText(formattedValue)
        updateStepperButtonState(itemBinding, item, coercedValue)

        val index = infoItems.indexOfFirst { it.fieldName == item.fieldName }
        if (index >= 0 && updateStoredValue) {
            infoItems[index] = infoItems[index].copy(value = coercedValue.toString())
        }

        // A short fade to 40% and back, 100 ms each way, marks step changes; setup and commits do
        // not animate.
        if (animate) {
            itemBinding.etStepperValue.animate()
                .alpha(0.4f)
                .setDuration(100)
                .withEndAction {
                    itemBinding.etStepperValue.animate()
                        .alpha(1f)
                        .setDuration(100)
                        .start()
                }
                .start()
        }

        if (notifyChange) {
            listener?.onInfoItemClick(
                item.fieldName,
                coercedValue.toString(),
                item.interactionType,
            )
        }
    }

    private fun updateStepperButtonState(
        itemBinding: LayoutInfoItemBinding,
        item: InfoItemData,
        value: Long,
    ) {
        // A value equal to stepperMin disables decrease; with the default range 0 to 999 and value
        // 0, only increase stays enabled.
        val canDecrease = value > item.stepperMin
        val canIncrease = value < item.stepperMax
        val enabledColor = ColorManager.getAccentTextColor(context)
        val disabledColor = ColorManager.getGray999Color(context)

        itemBinding.tvStepperDecrease.isEnabled = canDecrease
        itemBinding.tvStepperIncrease.isEnabled = canIncrease
        itemBinding.tvStepperDecrease.setTextColor(if (canDecrease) enabledColor else disabledColor)
        itemBinding.tvStepperIncrease.setTextColor(if (canIncrease) enabledColor else disabledColor)
        // A disabled button gets both the gray color and a dimmed alpha.
        itemBinding.tvStepperDecrease.alpha = if (canDecrease) 1f else 0.45f
        itemBinding.tvStepperIncrease.alpha = if (canIncrease) 1f else 0.45f
    }

    /**
     * Non-digits are stripped before parsing, so "-5" reads as 5 and "1.5" as 15. Empty text, or
     * more digits than a Long can hold, gives stepperMin.
     */
    private fun parseStepperValue(rawValue: String, minValue: Long, maxValue: Long): Long =
        (rawValue.filter { it.isDigit() }.toLongOrNull() ?: minValue)
            .coerceIn(minValue, maxValue)

    /**
     * No space is inserted: 3 with the unit "kg" shows "3kg".
     */
    private fun formatStepperValue(value: Long, unit: String): String =
        if (unit.isBlank()) value.toString() else "$value$unit"

    /**
     * Binds one text field: initial text, and hint and keyboard type by field name, then the
     * debouncing watcher, then focus and Done handlers that report changed text.
     */
    private fun setupEditText(
        editText: EditText,
        item: InfoItemData,
    ) {
        // On a newly inflated row this setText runs before any watcher is attached, so it
        // schedules no debounce.
        editText.setText(item.value ?: "")
        editText.hint = getFieldHint(item.fieldName)

        // 设置输入类型
        editText.inputType =
            when (item.fieldName) {
                "price" -> (InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
                "link" -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI
                "quantity" -> InputType.TYPE_CLASS_NUMBER
                "name" -> InputType.TYPE_CLASS_TEXT
                else -> InputType.TYPE_CLASS_TEXT
            }

        // 设置IME动作为完成
        editText.imeOptions = EditorInfo.IME_ACTION_DONE

        // 设置文本颜色 - 根据主题使用不同颜色
        editText.setTextColor(ColorManager.getTextColor(editText.context))
        editText.setHintTextColor(ColorManager.getGray999Color(editText.context))

        // 使用自定义TextWatcher替代简单的TextWatcher
        setupEditTextWatcher(editText, item)

        // 监听焦点变化，失去焦点时触发回调，并请求滚动到可见区域
        editText.setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                // 通知父页面输入框获得焦点，应该滚动到可见区域
                focusListener?.onInputFocused(view)
            } else {
                // 失去焦点时触发回调
                val currentValue = editText.text?.toString()?.trim()
                // Compared with the value the row was built with, not the debounced value in
                // infoItems.
                val originalValue = item.value
                // Blank text is not reported when focus leaves; Done below does report a cleared
                // field.
                if (currentValue != originalValue && !currentValue.isNullOrBlank()) {
                    listener?.onInfoItemClick(item.fieldName, currentValue, item.interactionType)
                }
            }
        }

        // 监听回车键事件
        editText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val currentValue = editText.text?.toString()?.trim()
                val originalValue = item.value
                if (currentValue != originalValue) {
                    listener?.onInfoItemClick(item.fieldName, currentValue, item.interactionType)
                }
                // Clearing focus also runs the focus-loss handler above, which compares with the
                // same original value.
                editText.clearFocus()
                // 收起键盘
                val imm =
                    editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(editText.windowToken, 0)
                true
            } else {
                false
            }
        }
    }

    /** 为EditText设置TextWatcher，先移除之前绑定的watcher */
    private fun setupEditTextWatcher(editText: EditText, item: InfoItemData) {
        // Removing the old watcher keeps a reused EditText from running two debouncers for one
        // edit.
        val oldWatcher = editText.tag as? CustomTextWatcher
        oldWatcher?.let { editText.removeTextChangedListener(it) }
        val watcher = CustomTextWatcher(item)
        editText.addTextChangedListener(watcher)
        // Other methods use this tag to find the field name and the watcher for this EditText.
        editText.tag = watcher
    }

    /** 自定义TextWatcher 支持延时保存：输入停止一段时间后更新对应item的数据 */
    private inner class CustomTextWatcher(
        private val item: InfoItemData,
    ) : TextWatcher {
        /**
         * Created on the main looper at the first change, and dropped by clearResources.
         */
        private var debounceHandler: Handler? = null
        private var debounceRunnable: Runnable? = null

        /**
         * Starts at the bound value, so retyping the original text schedules nothing.
         */
        private var lastKnownValue: String = item.value ?: ""

        // 添加标志位来避免程序内部设置文本时触发的回调
        private var isInternalChange: Boolean = false

        fun setInternalChange(isInternal: Boolean) {
            isInternalChange = isInternal
        }

        // 公共getter访问item的fieldName
        fun getFieldName(): String = item.fieldName

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            // 不需要处理
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // 不需要处理
        }

        override fun afterTextChanged(s: Editable?) {
            // 如果是程序内部修改，跳过处理
            if (isInternalChange) return

            // Values are trimmed, so adding only spaces around the text counts as no change.
            val currentValue = s?.toString()?.trim() ?: ""

            // 如果值没有实质变化，不触发延时保存
            if (currentValue == lastKnownValue) return

            // 取消之前的延时任务
            debounceRunnable?.let { debounceHandler?.removeCallbacks(it) }

            // 创建新的延时任务
            debounceRunnable =
                Runnable {
                    // 再次检查值是否真的发生了变化；lastKnownValue stays the last value handed to the listener, so a
                    // later forced save (before Save or a picker) still hands this text on.
                    if (currentValue != lastKnownValue) {
                        // 在主线程中更新数据
                        Handler(Looper.getMainLooper()).post {
                            // 只更新数据中的值，不通知外部
                            val index = infoItems.indexOfFirst { it.fieldName == item.fieldName }
                            // Writes only the stored value. The listener hears about it later,
                            // from triggerImmediateSave, the focus-loss handler or Done.
                            if (index >= 0) {
                                infoItems[index] = infoItems[index].copy(value = currentValue)
                            }
                        }
                    }
                }

            // 根据字段类型设置不同的延时时间
            val delayTime = when (item.fieldName) {
                "price" -> 1000L  // 价格字段延时1秒
                else -> 500L      // 其他字段延时500ms
            }

            // 确保debounceHandler已初始化并使用其post延时
            if (debounceHandler == null) {
                debounceHandler = Handler(Looper.getMainLooper())
            }
            // Each change cancels the previous runnable. Worked: typing "1", "12", "129" in a
            // price field within a second leaves only the runnable for "129", which runs 1000 ms
            // after the last key.
            debounceHandler!!.postDelayed(debounceRunnable!!, delayTime)
        }

        /** 强制立即保存当前值（供外部调用） */
        fun triggerImmediateSave() {
            // 取消延时任务
            debounceRunnable?.let { debounceHandler?.removeCallbacks(it) }

            // 获取最新值并立即保存
            val editText = findEditTextForWatcher()
            // The EditText is looked up by field name in the container, not held, so a watcher
            // whose row is gone finds nothing and saves nothing.
            editText?.let { et ->
                val currentValue = et.text?.toString()?.trim() ?: ""

                if (currentValue != lastKnownValue) {
                    // Updating lastKnownValue here means a second forced save with unchanged text
                    // does not report again.
                    lastKnownValue = currentValue

                    // 更新数据
                    val index = infoItems.indexOfFirst { it.fieldName == item.fieldName }
                    if (index >= 0) {
                        infoItems[index] = infoItems[index].copy(value = currentValue)
                    }

                    // 通知外部
                    listener?.onInfoItemClick(item.fieldName, currentValue, item.interactionType)
                }
            }
        }

        /** 查找对应的EditText实例 */
        private fun findEditTextForWatcher(): EditText? {
            return findEditTextByFieldName(binding.llInfoContainer, item.fieldName)
        }

        /** 通过字段名查找EditText */
        private fun findEditTextByFieldName(viewGroup: ViewGroup, fieldName: String): EditText? {
            for (i in 0 until viewGroup.childCount) {
                val child = viewGroup.getChildAt(i)
                if (child is EditText) {
                    val watcher = child.tag as? CustomTextWatcher
                    // The first match wins, so two text rows with the same field name resolve to
                    // the first one.
                    if (watcher?.getFieldName() == fieldName) {
                        return child
                    }
                } else if (child is ViewGroup) {
                    val result = findEditTextByFieldName(child, fieldName)
                    if (result != null) return result
                }
            }
            return null
        }

        /** 清理资源 */
        fun clearResources() {
            // Pending debounce work is dropped, so the last typed text is stored only if it was
            // saved before this call.
            debounceRunnable?.let { debounceHandler?.removeCallbacks(it) }
            debounceRunnable = null
            debounceHandler = null
        }
    }

    /**
     * Unknown fields fall back to the generic content hint.
     */
    private fun getFieldHint(fieldName: String): String {
        return when (fieldName) {
            "quantity" -> context.getString(R.string.ui_input_quantity)
            "price" -> context.getString(R.string.ui_input_price)
            "link" -> context.getString(R.string.ui_input_purchase_link)
            "name" -> context.getString(R.string.ui_input_name)
            else -> context.getString(R.string.ui_input_content)
        }
    }

    /**
     * A 1 px full-width view in the separator color. Worked: after the second row is added the
     * children are row0, row1, and inserting at childCount - 1 gives row0, divider, row1.
     */
    private fun addDivider() {
        val divider = View(context)
        val params =
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                1
            ) // 使用1像素作为分割线
        params.setMargins(0, 0, 0, 0)
        divider.layoutParams = params
        divider.setBackgroundColor(ColorManager.getSeparatorColor(divider.context))
        // 将分割线插入到最后一个项目之前
        binding.llInfoContainer.addView(divider, binding.llInfoContainer.childCount - 1)
    }

    /**
     * Splits on ASCII commas and the ideographic comma, trims each part and drops empty ones, so
     * "A, B、、C" gives A, B and C.
     */
    private fun parseTagsFromValue(tagsValue: String): List<String> {
        if (tagsValue.isBlank()) {
            return emptyList()
        }

        return tagsValue
            .split(",", "、")
            .map { it.trim() }
            .filter { it.isNotEmpty() }
    }

    /**
     * If the numeric status is null or yields no status, the display name is tried instead.
     */
    private fun resolveStatus(statusValue: Int?, statusText: String): ItemStatus? =
        statusValue?.let { ItemStatus.fromValue(it) } ?: findStatusByDisplayName(statusText)

    /**
     * Compares with names resolved in the current context's locale, so text saved in another
     * language matches nothing.
     */
    private fun findStatusByDisplayName(statusText: String?): ItemStatus? =
        ItemStatus.entries.firstOrNull { context.getString(it.displayNameResId) == statusText }

    /**
     * Passing null stops every report, including committed text and stepper values.
     */
    fun setOnInfoItemClickListener(listener: OnInfoItemClickListener?) {
        this.listener = listener
    }

    fun setOnInputFocusListener(listener: OnInputFocusListener?) {
        this.focusListener = listener
    }

    /** 清理资源，特别是EditText的TextWatcher */
    fun clearResources() {
        // 清理所有EditText的TextWatcher
        try {
            // Failures are logged, not thrown.
            clearEditTextWatchers(binding.llInfoContainer)
        } catch (e: Exception) {
            Logger.e("InfoGroupCardView", "清理资源时出错", e)
        }
    }

    /** 递归清理ViewGroup中所有EditText的TextWatcher */
    private fun clearEditTextWatchers(viewGroup: ViewGroup) {
        for (i in 0 until viewGroup.childCount) {
            val child = viewGroup.getChildAt(i)
            if (child is EditText) {
                // 清理TextWatcher
                val watcher = child.tag as? CustomTextWatcher
                // Cancels the watcher's pending debounce. Clearing the tag then unlinks the field
                // from its field name, so forced saves and lookups skip it.
                watcher?.clearResources()
                // 清除tag中的watcher引用
                child.tag = null
            } else if (child is ViewGroup) {
                clearEditTextWatchers(child)
            }
        }
    }

    /**
     * Marks a pending size-details reflow; as a data class, it compares by rawText.
     */
    private data class SizeDetailsTextTag(val rawText: String)

    companion object {
        /**
         * Used in place of ordinary spaces inside a size entry, so no line break falls there.
         */
        private const val NON_BREAKING_SPACE = "\u00A0"
        /**
         * Joins size-detail entries; wrapped lines break only at these joins.
         */
        private const val SIZE_DETAILS_SEPARATOR = " · "
        /**
         * Inserted between every pair of characters in an entry, so no line break falls inside it.
         */
        private const val WORD_JOINER = "\u2060"
        /**
         * Hold time before repeated stepper changes begin.
         */
        private const val STEPPER_FAST_CHANGE_DELAY = 500L
        /**
         * Gap between repeated stepper changes.
         */
        private const val STEPPER_FAST_CHANGE_INTERVAL = 400L
        /**
         * Step size while repeating, multiplied by the button's direction.
         */
        private const val STEPPER_FAST_CHANGE_AMOUNT = 5L
    }
}
