/*
 * Deletes a tag type and all of its tags in one transaction. Item references to every tag ID of
 * the type are cleared first, then the tags, and the type row is removed last.
 */
package com.torlenor.wardrobe.data.repository

import androidx.room.withTransaction

/**
 * 删除标签类型（级联删除该类型下所有标签）
 */
internal suspend fun OptionsRepository.deleteTagTypeAction(tagTypeId: Long) {
    require(tagTypeId > 0) { "标签类型 ID 必须大于 0" }
    database.withTransaction {
        val tagType = tagTypeDao.getById(tagTypeId)
            ?: throw IllegalArgumentException("标签类型不存在: $tagTypeId")
        require(tagType.type != 1) { "尺码类型暂不支持删除" }

        val relatedTags = tagDao.getByTypeID(tagTypeId)
        // For a type with no tags this set is empty, but clearTagReferences is still called.
        val relatedTagIds = relatedTags.map { it.ID }.toSet()

        clearTagReferences(tagType, relatedTagIds, tagType.wardrobeID, tagTypeId)

        // 1. 批量删除该类型下的所有标签
        tagDao.deleteByTypeIDs(listOf(tagTypeId))
        
        // 2. 删除标签类型
        tagTypeDao.delete(tagType)
    }
}
