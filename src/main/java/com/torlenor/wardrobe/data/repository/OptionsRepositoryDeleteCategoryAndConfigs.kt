/*
 * Deletes a category after clearing its sub-classes, item references and size configs; the
 * category row goes last.
 */
package com.torlenor.wardrobe.data.repository

/**
 * 删除分类及其子分类与尺码配置，并重置关联衣物的分类。
 */
internal suspend fun OptionsRepository.deleteCategoryTransaction(categoryId: Long) {
    val category = classDao.getById(categoryId)
        ?: throw IllegalArgumentException("分类不存在: $categoryId")
    subClassDao.deleteByClassID(categoryId)
    itemDao.resetCategoryForItems(categoryId)
    // Any result but Success throws, so the category row is kept when its configs aren't removed.
    when (val result = sizeDetailConfigurationRepository.deleteConfigsByClassId(categoryId)) {
        is DataResult.Error -> throw result.exception
        DataResult.Loading -> throw IllegalStateException("删除分类配置未完成")
        is DataResult.Success -> Unit
    }
    classDao.delete(category)
}
