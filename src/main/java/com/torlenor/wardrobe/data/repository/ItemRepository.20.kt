package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.dao.ItemDao
import com.torlenor.wardrobe.data.model.ItemModel
import javax.inject.Inject
import javax.inject.Singleton

/**
 * One shared instance serves every injection point, so any state added to this class is seen by
 * all callers.
 */
@Singleton
class ItemRepository @Inject constructor(
    private val itemDao: ItemDao
) : BaseRepository<ItemModel, ItemDao>(itemDao) {

    /**
     * Maps class, sub-class, brand, color, tag type and tag ids and keys to their
     * counterparts in the target wardrobe.
     */
    internal data class TargetWardrobeMappingCache(
        val targetWardrobeId: Long,
        val classIdMap: MutableMap<Long, Long> = mutableMapOf(),
        val classKeyMap: MutableMap<String, Long> = mutableMapOf(),
        val subClassIdMap: MutableMap<Long, Long> = mutableMapOf(),
        val subClassKeyMap: MutableMap<String, Long> = mutableMapOf(),
        val brandIdMap: MutableMap<Long, Long> = mutableMapOf(),
        val brandKeyMap: MutableMap<String, Long> = mutableMapOf(),
        val colorIdMap: MutableMap<Long, Long> = mutableMapOf(),
        val colorKeyMap: MutableMap<String, Long> = mutableMapOf(),
        val tagTypeIdMap: MutableMap<Long, Long> = mutableMapOf(),
        val tagTypeKeyMap: MutableMap<String, Long> = mutableMapOf(),
        val tagIdMap: MutableMap<Long, Long> = mutableMapOf(),
        val tagKeyMap: MutableMap<String, Long> = mutableMapOf()
    )

    /**
     * Holds the allowed pairs of type id and value id, plus the bare value ids on their own, so a
     * lookup can check either a whole pair or just a value id.
     */
    private data class ValidTypedValues(
        val typeValuePairs: Set<Pair<Long, Long>>,
        val valueIds: Set<Long>
    )
}
