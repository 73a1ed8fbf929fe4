package com.torlenor.wardrobe.ui.common.dialogs.adapter

import com.torlenor.wardrobe.ui.common.dialogs.model.MainCategoryItem
import com.torlenor.wardrobe.ui.common.dialogs.model.SubCategoryItem

/**
 * 分类选择交互监听器
 */
interface CategoryInteractionListener {
    /**
     * 主分类选择状态切换
     * @param item 主分类项
     * @param position 位置
     */
    fun onMainCategoryToggleSelection(item: MainCategoryItem, position: Int)
    
    /**
     * 主分类展开状态切换
     * @param item 主分类项
     * @param position 位置
     */
    fun onMainCategoryToggleExpand(item: MainCategoryItem, position: Int)
    
    /**
     * 子分类选择状态切换
     * @param item 子分类项
     * @param position 位置
     */
    fun onSubCategoryToggleSelection(item: SubCategoryItem, position: Int)
}
