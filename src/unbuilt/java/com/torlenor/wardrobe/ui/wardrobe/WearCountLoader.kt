package com.torlenor.wardrobe.ui.wardrobe

import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.repository.DataResult

/**
 * 穿着次数加载器
 *
 * 负责加载物品穿着次数统计数据。
 *
 * @property viewModel WardrobeViewModel实例
 * @property wardrobeId 衣柜ID
 */
class WearCountLoader(private val viewModel: WardrobeViewModel, private val wardrobeId: Long) {
    
    /**
     * 加载穿着次数统计
     * 
     * 通过仓库加载该衣柜下物品的穿着次数统计数据。
     * 
     * @return 穿着次数加载结果，包含物品列表及其穿着次数信息
     */
    suspend fun load(): DataResult<List<ItemModel>> = viewModel.itemRepository.getItemsWithWearCount(wardrobeId)
}
