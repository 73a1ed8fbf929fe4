/*
 * Shows size tags grouped by tag type in a wrapping flex layout, with a full-width bold header for
 * each group followed by one small text view per tag. Selection lives in the selectedItems set and
 * is mirrored in each tag view's tag field and background. submitGroups rebuilds every child and
 * restores selection from that set, while updateSelectionState and clearAllSelections restyle
 * existing views in place. Tag clicks go to the registered listener with the SizeItem the view was
 * built from.
 */
package com.torlenor.wardrobe.ui.common.widgets

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.TagModel
import com.torlenor.wardrobe.data.model.TagTypeModel
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.ui.common.dialogs.SizeGridAdapter.SizeGroup
import com.torlenor.wardrobe.ui.common.dialogs.SizeGridAdapter.SizeItem
import com.torlenor.wardrobe.utils.ColorManager

/**
 * 尺寸标签流式布局组件
 * 
 * 使用FlexboxLayout实现真正的流式布局，支持自动换行
 */
class SizeTagsFlowLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FlexboxLayout(context, attrs, defStyleAttr) {

    /**
     * Invoked only by tag clicks; while null, tapping a tag does nothing.
     */
    private var onItemClickListener: ((SizeItem) -> Unit)? = null
    /**
     * Survives submitGroups, so selections carry over when the groups are resubmitted; add and
     * remove here match by SizeItem equality.
     */
    private val selectedItems = mutableSetOf<SizeItem>()

    init {
        // 设置Flexbox属性
        justifyContent = JustifyContent.FLEX_START
        // WRAP lets tags flow onto new lines; with no wrapping every child would be squeezed onto
        // a single line.
        flexWrap = FlexWrap.WRAP
    }

    /**
     * 设置点击监听器
     */
    fun setOnItemClickListener(listener: (SizeItem) -> Unit) {
        this.onItemClickListener = listener
    }

    /**
     * 提交分组数据
     */
    fun submitGroups(groups: List<SizeGroup>) {
        // Drops the previous headers and tags so repeated calls replace the content instead of
        // appending to it.
        removeAllViews()
        
        // List order is display order, and each header is added directly before its own tags.
        groups.forEach { group ->
            // 添加组标题
            addGroupHeader(group.tagType)
            
            // 添加该组的所有标签
            addTagItems(group.tags, group.tagType.ID)
        }
    }

    /**
     * 添加分组标题
     */
    private fun addGroupHeader(tagType: TagTypeModel) {
        val headerView = TextView(context).apply {
            text = context.localizedSystemName(tagType)
            textSize = 16f
            setTextColor(ColorManager.getTextColor(context))
            typeface = Typeface.DEFAULT_BOLD
            setPadding(0, dpToPx(8), 0, dpToPx(8))
        }
        
        val layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        ).apply {
            // A basis of 100% forces the header onto its own line, so the tags of the previous
            // group end above it and this group's tags start below it.
            flexBasisPercent = 1.0f  // 占据整行
        }
        
        addView(headerView, layoutParams)
    }

    /**
     * 添加标签项
     */
    private fun addTagItems(tags: List<TagModel>, typeID: Long) {
        // Selection is restored by matching tag ID and type ID, not SizeItem equality, so a stored
        // item still matches even if its isSelected value differs.
        tags.forEach { tag ->
            val isSelected = selectedItems.any { it.tagModel.ID == tag.ID && it.typeID == typeID }
            val sizeItem = SizeItem(tag, typeID, isSelected)
            
            val tagView = createTagView(sizeItem)
            // Fixed 26dp height with width following the text; a 4dp margin on every side leaves
            // 8dp between neighbouring tags.
            val layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                dpToPx(26)
            ).apply {
                setMargins(dpToPx(4), dpToPx(4), dpToPx(4), dpToPx(4))
            }
            
            addView(tagView, layoutParams)
        }
    }

    /**
     * 创建标签视图
     */
    private fun createTagView(sizeItem: SizeItem): TextView {
        val textView = TextView(context).apply {
            text = context.localizedSystemName(sizeItem.tagModel)
            textSize = 13f
            gravity = Gravity.CENTER
            minWidth = dpToPx(36)
            setPadding(dpToPx(8), 0, dpToPx(8), 0)
            
            // 设置背景和文字颜色
            updateTagAppearance(this, sizeItem.isSelected)
            
            // 设置点击事件
            setOnClickListener {
                // Passes the SizeItem captured at build time, whose isSelected is not refreshed by
                // later updateSelectionState or clearAllSelections calls.
                onItemClickListener?.invoke(sizeItem)
            }
            
            // 保存标签数据
            tag = sizeItem
        }
        
        // The SizeItem stored in tag is what findTagView and clearAllSelections use to tell tag
        // views apart from headers.
        return textView
    }

    /**
     * 更新标签外观
     */
    private fun updateTagAppearance(textView: TextView, isSelected: Boolean) {
        // Selected tags fall back to a plain accent fill if the drawable cannot be set, and always
        // get white text.
        if (isSelected) {
            // 选中状态 - 使用选中背景
            try {
                textView.setBackgroundResource(R.drawable.size_tag_selected_background)
            } catch (e: Exception) {
                // 如果XML资源加载失败，使用背景颜色
                textView.setBackgroundColor(ColorManager.getAccentFillForLightContentColor(context))
            }
            textView.setTextColor(ColorManager.getColor(context, android.R.color.white))
        } else {
            // 未选中状态 - 使用标签背景色
            try {
                // mutate() gives this view its own drawable state, so the tint does not spread to
                // other views using the same resource.
                val background = context.getDrawable(R.drawable.tag_bg_rounded)?.mutate()
                background?.setTint(ColorManager.getTagBgColor(context))
                textView.background = background
            } catch (e: Exception) {
                textView.setBackgroundColor(ColorManager.getTagBgColor(context))
            }
            textView.setTextColor(ColorManager.getTextColor(context))
        }
    }

    /**
     * 更新标签选择状态
     */
    fun updateSelectionState(sizeItem: SizeItem, isSelected: Boolean) {
        // The set is changed even when no matching view exists, for example before submitGroups,
        // so the state applies on the next rebuild.
        if (isSelected) {
            selectedItems.add(sizeItem)
        } else {
            selectedItems.remove(sizeItem)
        }
        
        // 更新对应的视图
        val tagView = findTagView(sizeItem)
        // The cast is safe because findTagView only returns views whose tag is a SizeItem.
        tagView?.let { view ->
            updateTagAppearance(view, isSelected)
            // 更新标签数据
            view.tag = (view.tag as SizeItem).copy(isSelected = isSelected)
        }
    }

    /**
     * 清除所有选择
     */
    fun clearAllSelections() {
        // Headers carry no SizeItem tag, so the loop below restyles only tag views.
        selectedItems.clear()
        
        // 更新所有标签视图
        for (i in 0 until childCount) {
            val view = getChildAt(i)
            if (view is TextView && view.tag is SizeItem) {
                val sizeItem = view.tag as SizeItem
                view.tag = sizeItem.copy(isSelected = false)
                updateTagAppearance(view, false)
            }
        }
    }

    /**
     * 查找标签视图
     */
    private fun findTagView(sizeItem: SizeItem): TextView? {
        // Linear scan over all children; the first view with the same tag ID and type ID is
        // returned.
        for (i in 0 until childCount) {
            val view = getChildAt(i)
            if (view is TextView && view.tag is SizeItem) {
                val item = view.tag as SizeItem
                if (item.tagModel.ID == sizeItem.tagModel.ID && item.typeID == sizeItem.typeID) {
                    return view
                }
            }
        }
        return null
    }

    /**
     * 将dp转换为px
     */
    private fun dpToPx(dp: Int): Int {
        // Truncates toward zero, e.g. 26dp at density 1.3 gives 33.8, which becomes 33px.
        return (dp * resources.displayMetrics.density).toInt()
    }
}
