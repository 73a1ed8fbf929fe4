/*
 * Deletes one brand after clearing its reference from items; a missing brand id throws
 * IllegalArgumentException.
 */
package com.torlenor.wardrobe.data.repository

/**
 * 删除品牌并重置关联衣物的品牌。
 */
internal suspend fun OptionsRepository.deleteBrandInTransaction(brandId: Long) {
    val brand = itemBrandDao.getById(brandId)
        ?: throw IllegalArgumentException("品牌不存在: $brandId")
    itemDao.resetBrandForItems(brandId)
    itemBrandDao.delete(brand)
}
