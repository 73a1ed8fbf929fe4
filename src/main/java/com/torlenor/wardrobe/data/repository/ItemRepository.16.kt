package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.dao.ColorDao
import com.torlenor.wardrobe.data.dao.ItemBrandDao
import com.torlenor.wardrobe.data.dao.ItemDao
import com.torlenor.wardrobe.data.model.ColorModel
import com.torlenor.wardrobe.data.model.ItemBrandModel
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.localization.findSystemOrNameMatch
import com.torlenor.wardrobe.utils.TimeUtils
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ItemRepository
@Inject
constructor(
  override val dao: ItemDao,
  private val itemBrandDao: ItemBrandDao,
  private val colorDao: ColorDao,
) : BaseRepository<ItemModel, ItemDao>() {
  suspend fun mapBrandId(
    sourceBrandId: Long,
    targetWardrobeId: Long,
    mappingCache: TargetWardrobeMappingCache,
  ): Long {
    // IDs of zero or below mean no brand, and 0 is returned for them.
    if (sourceBrandId <= 0L) return 0L
    // The per-source-ID cache skips the database entirely for brands already mapped in this copy.
    mappingCache.brandIdMap[sourceBrandId]?.let { return it }

    val sourceBrand = itemBrandDao.getById(sourceBrandId) ?: return 0L
    val name = sourceBrand.name?.trim() ?: ""
    if (name.isBlank() && sourceBrand.systemKey.isNullOrBlank()) return 0L
    val key = systemOrNameKey(sourceBrand.systemKey, name)
    // Two source brands with the same system key or name resolve to one target brand, so a
    // repeated key never inserts a duplicate.
    mappingCache.brandKeyMap[key]?.let { id ->
      mappingCache.brandIdMap[sourceBrandId] = id
      return id
    }

    val existing = findSystemOrNameMatch(sourceBrand, itemBrandDao.getByWardrobeID(targetWardrobeId))
    val id =
      existing?.ID ?: itemBrandDao.insert(
        ItemBrandModel(
          sourceBrand.pinyin,
          (itemBrandDao.getMaxIndex(targetWardrobeId) ?: -1L) + 1L,
          sourceBrand.systemKey,
        ).apply {
          wardrobeID = targetWardrobeId
          userID = sourceBrand.userID
          createDate = TimeUtils.getCurrentTimestampMillis()
          this.name = sourceBrand.name
        },
      )
    // Both maps are filled so later lookups hit either by source ID or by key.
    mappingCache.brandIdMap[sourceBrandId] = id
    mappingCache.brandKeyMap[key] = id
    return id
  }

  suspend fun mapColorIds(
    rawValue: String?,
    targetWardrobeId: Long,
    mappingCache: TargetWardrobeMappingCache,
  ): String? {
    if (rawValue.isNullOrBlank()) return null
    val sourceIds =
      rawValue
        .split(",")
        .mapNotNull { it.trim().toLongOrNull()?.takeIf { value -> value > 0L } }
    val mappedIds =
      sourceIds
        .mapNotNull { sourceId ->
          mappingCache.colorIdMap[sourceId] ?: run {
            // A source color that no longer exists is skipped and is not cached.
            val sourceColor = colorDao.getById(sourceId) ?: return@run null
            mapColorId(sourceColor, targetWardrobeId, mappingCache).also {
              mappingCache.colorIdMap[sourceId] = it
            }
          }
        }.distinct()
    // An empty result becomes null, not an empty string.
    return mappedIds.joinToString(",").takeIf { it.isNotEmpty() }
  }

  private suspend fun mapColorId(
    sourceColor: ColorModel,
    targetWardrobeId: Long,
    mappingCache: TargetWardrobeMappingCache,
  ): Long {
    // Colors are matched by system key first, then by hex value, then by name.
    val cacheKey =
      when {
        // The key precedence here must match the lookup branches below, or the cached ID would
        // come from a different match rule.
        !sourceColor.systemKey.isNullOrBlank() -> "system:${sourceColor.systemKey}"
        !sourceColor.hex.isNullOrBlank() -> "hex:${sourceColor.hex!!.trim().uppercase()}"
        !sourceColor.name.isNullOrBlank() -> "name:${sourceColor.name!!.trim().lowercase()}"
        else -> return 0L
      }
    mappingCache.colorKeyMap[cacheKey]?.let { return it }
    val existingColors = colorDao.getByWardrobeID(targetWardrobeId)
    val existing =
      when {
        !sourceColor.systemKey.isNullOrBlank() ->
          findSystemOrNameMatch(sourceColor, existingColors)

        !sourceColor.hex.isNullOrBlank() ->
          colorDao.getByHex(sourceColor.hex!!.trim(), targetWardrobeId)

        else ->
          existingColors.firstOrNull {
            it.name.equals(sourceColor.name, ignoreCase = true)
          }
      }
    // Matches are cached by key so later colors with the same key skip the query.
    if (existing != null) return existing.ID.also { mappingCache.colorKeyMap[cacheKey] = it }
    val created =
      ColorModel(sourceColor.hex, (colorDao.getMaxIndex(targetWardrobeId) ?: -1L) + 1L, sourceColor.systemKey).apply {
        wardrobeID = targetWardrobeId
        userID = sourceColor.userID
        createDate = TimeUtils.getCurrentTimestampMillis()
        name = sourceColor.name
      }
    val id = colorDao.insert(created)
    return id.also { mappingCache.colorKeyMap[cacheKey] = it }
  }
}
