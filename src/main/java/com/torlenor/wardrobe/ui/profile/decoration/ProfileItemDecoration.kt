/*
 * Gives each profile list row 12dp of left and right spacing, adds 12dp above the first row, and
 * adds 12dp below each row that closes a section. getItemOffsets finds the row's item in the
 * adapter's currentList by adapter position. isSectionEnd then decides from that item's type and
 * background type whether it needs bottom space.
 */
package com.torlenor.wardrobe.ui.profile.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.ui.profile.adapter.ProfileAdapter
import com.torlenor.wardrobe.ui.profile.model.ProfileItemType

/**
 * 我的页面 RecyclerView 分隔线装饰类
 * 提供左右间距、首项顶部间距和每个大分类结尾的底部间距
 */
class ProfileItemDecoration : RecyclerView.ItemDecoration() {
    
    companion object {
        private const val PAGE_SPACING = 12 // 统一边距12dp
    }
    
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: androidx.recyclerview.widget.RecyclerView.State
    ) {
        // With any other adapter type, outRect is left untouched and the row gets no spacing.
        val adapter = parent.adapter as? ProfileAdapter ?: return
        val position = parent.getChildAdapterPosition(view)
        // A view without a bound adapter position gets no offsets.
        if (position == RecyclerView.NO_POSITION) return
        
        val list = adapter.currentList
        val currentItem = list.getOrNull(position) ?: return
        
        val spacingPx = view.dpToPx(PAGE_SPACING)
        
        // 应用左右间距
        outRect.left = spacingPx
        outRect.right = spacingPx
        
        // 应用顶部间距（仅列表第一项）
        if (position == 0) {
            outRect.top = spacingPx
        }
        
        // 应用底部间距（每个大分类的结尾）
        if (isSectionEnd(currentItem.itemType, currentItem.backgroundType)) {
            outRect.bottom = spacingPx
        }
    }
    
    /**
     * 判断是否是大分类的结尾（需要底部间距）
     */
    private fun isSectionEnd(itemType: ProfileItemType, backgroundType: com.torlenor.wardrobe.ui.profile.model.BackgroundType): Boolean {
        return when (itemType) {
            ProfileItemType.STATISTICS -> true
            // Only a standalone setting row or the last row of a grouped block ends a section, so
            // TOP and MIDDLE rows stay flush.
            ProfileItemType.SETTING_ITEM -> backgroundType == com.torlenor.wardrobe.ui.profile.model.BackgroundType.SINGLE || backgroundType == com.torlenor.wardrobe.ui.profile.model.BackgroundType.BOTTOM
            ProfileItemType.VERSION -> true
        }
    }
    
    /**
     * dp 转 px
     */
    private fun View.dpToPx(dp: Int): Int {
        val density = resources.displayMetrics.density
        // toInt truncates: 12dp at density 2.75 gives 33px, but at 1.33 it gives 15.96, which
        // becomes 15px.
        return (dp * density).toInt()
    }
}
