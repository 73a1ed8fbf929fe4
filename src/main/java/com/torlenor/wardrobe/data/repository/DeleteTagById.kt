/*
 * Deletes one tag in a transaction after checking that the tag and its type exist and that the
 * type is not 1. Item references are cleared before the tag row is removed.
 */
package com.torlenor.wardrobe.data.repository

import androidx.room.withTransaction

/**
 * 删除标签
 */
internal suspend fun OptionsRepository.deleteTagAction(tagId: Long) {
    require(tagId > 0) { "标签 ID 必须大于 0" }
    database.withTransaction {
        val tag = tagDao.getById(tagId)
            ?: throw IllegalArgumentException("标签不存在: $tagId")
        
        val tagType = tagTypeDao.getById(tag.typeID)
            ?: throw IllegalArgumentException("标签类型不存在: ${tag.typeID}")
        require(tagType.type != 1) { "尺码请使用 deleteSize 删除" }
        
        // 1. 清理物品中的标签引用
        clearTagReferences(tagType, setOf(tag.ID), tagType.wardrobeID, null)
        
        // 2. 删除标签
        tagDao.delete(tag)
    }
}
