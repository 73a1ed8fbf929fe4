package com.torlenor.wardrobe.utils

import com.torlenor.wardrobe.data.model.ItemModel

/**
 * 异步获取品牌名称
 */
suspend fun ItemDataConverter.brandNameAsync(item: ItemModel): String =
    getBrandNameWithCache(item.brand)
