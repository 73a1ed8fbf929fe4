package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.dao.ClassDao
import com.torlenor.wardrobe.data.dao.ItemDao
import com.torlenor.wardrobe.data.dao.SubClassDao
import com.torlenor.wardrobe.data.model.ClassModel
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.SubClassModel
import com.torlenor.wardrobe.localization.findSystemOrNameMatch
import com.torlenor.wardrobe.utils.TimeUtils
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ItemRepository @Inject constructor(
    private val classDao: ClassDao,
    private val subClassDao: SubClassDao
) : BaseRepository<ItemModel, ItemDao>() {

    // Maps a class id onto the matching class of the target wardrobe, creating it there if missing.
    internal suspend fun mapClassId(
        sourceClassId: Long,
        targetWardrobeId: Long,
        mappingCache: TargetWardrobeMappingCache
    ): Long {
        // Non-positive ids mean "no class"; 0 is also the result whenever no mapping can be made,
        // so callers treat 0 as unassigned.
        if (sourceClassId <= 0L) return 0L
        mappingCache.classIdMap[sourceClassId]?.let { return it }

        // A missing source row or one with neither a name nor a system key cannot be matched or
        // recreated, so it maps to 0 rather than inserting an empty class.
        val sourceClass = classDao.getById(sourceClassId) ?: return 0L
        val name = sourceClass.name?.trim().orEmpty()
        if (name.isBlank() && sourceClass.systemKey.isNullOrBlank()) return 0L
        val key = systemOrNameKey(sourceClass.systemKey, name)

        // The key cache catches different source ids sharing one system key or name within a
        // single copy, so only one target class gets created for them.
        mappingCache.classKeyMap[key]?.let { mapped ->
            mappingCache.classIdMap[sourceClassId] = mapped
            return mapped
        }

        // An existing target class is reused before any insert, which keeps repeated copies into
        // the same wardrobe from duplicating classes.
        val targetMatch = findSystemOrNameMatch(sourceClass, classDao.getByWardrobeID(targetWardrobeId))
        if (targetMatch != null) {
            mappingCache.classIdMap[sourceClassId] = targetMatch.ID
            mappingCache.classKeyMap[key] = targetMatch.ID
            return targetMatch.ID
        }

        // New classes are appended after the highest index of the target wardrobe.
        val maxIndex = classDao.getMaxIndex(targetWardrobeId)
        // With no classes in the target, getMaxIndex gives null and the new index is 0; with a max
        // of 4 it is 5.
        val newClass = ClassModel((maxIndex ?: -1L) + 1L, sourceClass.systemKey).apply {
            wardrobeID = targetWardrobeId
            userID = sourceClass.userID
            createDate = TimeUtils.getCurrentTimestampMillis()
            this.name = sourceClass.name
        }
        val createdId = classDao.insert(newClass)
        mappingCache.classIdMap[sourceClassId] = createdId
        mappingCache.classKeyMap[key] = createdId
        return createdId
    }

    // Maps a sub-class id onto the matching sub-class under the mapped target class, creating it if missing.
    internal suspend fun mapSubClassId(
        sourceSubClassId: Long,
        targetWardrobeId: Long,
        mappingCache: TargetWardrobeMappingCache
    ): Long {
        if (sourceSubClassId <= 0L) return 0L
        mappingCache.subClassIdMap[sourceSubClassId]?.let { return it }

        val sourceSubClass = subClassDao.getById(sourceSubClassId) ?: return 0L
        val name = sourceSubClass.name?.trim().orEmpty()
        if (name.isBlank() && sourceSubClass.systemKey.isNullOrBlank()) return 0L

        // The parent class is mapped first, so a missing parent class is created before the
        // sub-class that points to it.
        val targetClassId = mapClassId(sourceSubClass.classID, targetWardrobeId, mappingCache)
        // Without a target class the sub-class cannot be placed, so it maps to 0 as well.
        if (targetClassId <= 0L) return 0L
        val key = systemOrNameKey(sourceSubClass.systemKey, name)
        // Sub-class keys are scoped to the mapped target class.
        val compositeKey = "$targetClassId:$key"
        mappingCache.subClassKeyMap[compositeKey]?.let { mapped ->
            mappingCache.subClassIdMap[sourceSubClassId] = mapped
            return mapped
        }

        val targetSubClasses = subClassDao.getByClassID(targetClassId)
        val targetMatch = findSystemOrNameMatch(sourceSubClass, targetSubClasses)
        if (targetMatch != null) {
            mappingCache.subClassIdMap[sourceSubClassId] = targetMatch.ID
            mappingCache.subClassKeyMap[compositeKey] = targetMatch.ID
            return targetMatch.ID
        }

        // New sub-classes are appended after the highest index of the target class.
        val maxIndex = subClassDao.getMaxIndexByClass(targetClassId)
        // A null max index for an empty class starts the new sub-class at index 0.
        val newSubClass = SubClassModel(targetClassId, (maxIndex ?: -1L) + 1L, sourceSubClass.systemKey).apply {
            wardrobeID = targetWardrobeId
            userID = sourceSubClass.userID
            createDate = TimeUtils.getCurrentTimestampMillis()
            this.name = sourceSubClass.name
        }
        val createdId = subClassDao.insert(newSubClass)
        mappingCache.subClassIdMap[sourceSubClassId] = createdId
        mappingCache.subClassKeyMap[compositeKey] = createdId
        return createdId
    }

}
