/*
 * A CardView that holds one item-click callback taking a Long; each setOnItemClickListener call
 * replaces the earlier one.
 */
package com.torlenor.wardrobe.ui.matchdetail

import android.content.Context
import androidx.cardview.widget.CardView

/**
 * 关联单品卡片视图；数量和标题目前不做显示
 */
class RelatedItemsCardView(context: Context) : CardView(context) {
    
    /**
     * Stays null until a listener is set.
     */
    private var onItemClickListener: ((Long) -> Unit)? = null
    
    fun setOnItemClickListener(listener: (Long) -> Unit) {
        this.onItemClickListener = listener
    }
    
    fun setItemCount(count: Int) {
    }
    
    fun setTitle(title: String) {
    }
}
