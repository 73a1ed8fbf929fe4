/*
 * Turns stored match records into display data: occasion and tag ID strings become localized name
 * lists, related items give a total price and category text, mark stickers and remark images are
 * parsed, and wear dates are read from the wear log. The single-match path reads through the
 * caches and falls back to the DAOs, caching each row it finds. The batch path first preloads
 * occasions, tags and items into the caches in parallel, then converts using cache lookups only.
 * Class and subclass rows are cached lazily in both paths, and every cache keeps its contents
 * until clearCache empties it.
 */
package com.torlenor.wardrobe.utils

import android.content.Context
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.dao.ClassDao
import com.torlenor.wardrobe.data.dao.ItemDao
import com.torlenor.wardrobe.data.dao.OccassionDao
import com.torlenor.wardrobe.data.dao.SubClassDao
import com.torlenor.wardrobe.data.dao.TagDao
import com.torlenor.wardrobe.data.dao.WearLogDao
import com.torlenor.wardrobe.data.model.ClassModel
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.MatchDisplayData
import com.torlenor.wardrobe.data.model.MatchItemModel
import com.torlenor.wardrobe.data.model.OccassionModel
import com.torlenor.wardrobe.data.model.StickerItemModel
import com.torlenor.wardrobe.data.model.StickerType
import com.torlenor.wardrobe.data.model.SubClassModel
import com.torlenor.wardrobe.data.model.TagModel
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.localization.localizedSystemName
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * One instance per injection component, so the cache maps below are shared by every caller and
 * outlive individual conversions.
 */
@Singleton
class MatchDataConverter @Inject constructor(
    @ApplicationContext private val context: Context,
    internal val occassionDao: OccassionDao,
    internal val tagDao: TagDao,
    internal val itemDao: ItemDao,
    private val wearLogDao: WearLogDao,
    private val classDao: ClassDao,
    private val subClassDao: SubClassDao
) {

    /** 缓存数据 */
    internal val occasionCache = mutableMapOf<Long, OccassionModel>()
    /**
     * Keyed by the number after the "-" in each tag entry, not by the whole entry text.
     */
    internal val tagCache = mutableMapOf<Long, TagModel>()
    /**
     * Filled by both the single and batch paths; only rows that exist are stored, so a missing
     * item ID is queried again on each later miss.
     */
    internal val itemCache = mutableMapOf<Long, ItemModel>()
    /**
     * Never preloaded; createRelatedItemInfo fills it on first use of a class ID.
     */
    private val classCache = mutableMapOf<Long, ClassModel>()  // 单品分类缓存
    /**
     * Filled the same lazy way, and only for items whose subClassID is positive.
     */
    private val subClassCache = mutableMapOf<Long, SubClassModel>()  // 单品子分类缓存
    
    /**
     * 将单个MatchItemModel转换为MatchDisplayData
     */
    suspend fun convertToDisplayData(match: MatchItemModel): MatchDisplayData = withContext(Dispatchers.IO) {
        // Wear dates are always read fresh from the DAO and never cached.
        val wearDates = getWearDates(match.ID)
        
        // 获取场合文本
        val occasionText = convertOccasionToText(match.occassionIDs, match.occassionBitMask)

        // 获取季节文本
        val seasonText = convertSeasonToText(match.season, match.season_int)

        // 获取标签文本
        val tagsText = convertTagsToText(match.tags)

        // 获取标注单品信息
        val markItems = parseMarkItems(match)

        // 获取关联单品信息
        val relatedItemIds = MatchRelatedItemIdsResolver.resolve(match)

        // This lookup fills itemCache for every found ID, so calculateTotalPrice on the same IDs
        // hits the cache instead of querying again.
        val relatedItems = getRelatedItems(relatedItemIds)

        // 计算总价
        val totalPrice = calculateTotalPrice(relatedItemIds)

        // 解析备注图片
        val remarkImages = parseRemarkImages(match.remarkImgs)

        // 构造显示数据
        return@withContext MatchDisplayData(
            matchId = match.ID,
            wardrobeId = match.wardrobeID,

            // 显示图片
            imagePath = ImagePathManager.getOriginalImagePath(context, match.imgName) ?: "",
            markItems = markItems, // 标注的单品

            // 穿搭信息
            occasionText = occasionText,
            seasonText = seasonText,
            suitableTemperatureText = SuitableTemperatureHelper.formatForDisplay(
                enabled = match.suitableTempEnabled,
                min = match.suitableTempMin,
                max = match.suitableTempMax,
                emptyText = ""
            ),
            totalPrice = totalPrice,
            rating = RatingUtils.normalize(match.rating),
            tagsText = tagsText,
            remarkText = match.remark ?: "",
            remarkImagePaths = remarkImages,

            // 关联单品
            relatedItems = relatedItems,

            // 穿搭日
            wearDates = wearDates,
            wearCount = wearDates.size
        )
    }
    
    /**
     * 批量转换MatchItemModel列表为展示数据
     */
    suspend fun convertToDisplayDataList(matches: List<MatchItemModel>): List<MatchDisplayData> = withContext(Dispatchers.IO) {
        // 预加载优化：批量查询所有需要的数据
        val allRelatedItemIds = matches.flatMap { 
            // The related IDs (stored list, else the item stickers); distinct() keeps an ID shared
            // by several matches to a single preload lookup.
            MatchRelatedItemIdsResolver.resolve(it)
        }.distinct()
        
        // 并行预加载所有基础数据
        kotlinx.coroutines.coroutineScope {
            // The preload must finish before the map below, because the WithCache helpers only
            // read the caches; an ID that was not preloaded contributes nothing.
            preloadDataForBatch(matches, allRelatedItemIds)
        }
        
        // 使用缓存数据进行转换
        matches.map { match ->
            val relatedItemIds = MatchRelatedItemIdsResolver.resolve(match)
            
            // IDs are resolved again per match because allRelatedItemIds merges every match's IDs.
            convertToDisplayDataWithCache(match, relatedItemIds)
        }
    }
    
    /**
     * 预加载批量数据
     */
    internal suspend fun preloadDataForBatch(matches: List<MatchItemModel>, allRelatedItemIds: List<Long>) {
        // 收集所有需要的场合ID
        val allOccasionIds = matches.flatMap { match ->
            match.occassionIDs?.split(",")?.mapNotNull { it.trim().toLongOrNull() } ?: emptyList()
        }.distinct()
        
        // 收集所有需要的标签ID (取每项 "-" 之后的部分)
        val allTagIds = matches.flatMap { match ->
            match.tags?.split(",")?.mapNotNull {
                // Tag entries look like "a-12": "a-12" yields 12, while "12" (one part) and
                // "a-b-12" (three parts) yield null and are skipped.
                val parts = it.trim().split("-")
                if (parts.size == 2) parts[1].toLongOrNull() else null
            } ?: emptyList()
        }.distinct()
        
        // 并行预加载所有数据
        kotlinx.coroutines.coroutineScope {
            // The three loads run concurrently; the enclosing coroutineScope returns only after
            // all of them complete.
            launch {
                // 预加载场合数据
                allOccasionIds.forEach { id ->
                    if (!occasionCache.containsKey(id)) {
                        // A null row is not stored, so nonexistent occasions are simply absent
                        // from the cache and from later text.
                        occassionDao.getById(id)?.let { occasionCache[id] = it }
                    }
                }
            }
            
            launch {
                // 预加载标签数据
                allTagIds.forEach { id ->
                    if (!tagCache.containsKey(id)) {
                        tagDao.getById(id)?.let { tagCache[id] = it }
                    }
                }
            }
            
            launch {
                // 预加载单品数据
                allRelatedItemIds.forEach { id ->
                    if (!itemCache.containsKey(id)) {
                        itemDao.getItemById(id)?.let { itemCache[id] = it }
                    }
                }
            }
        }
    }
    
    /**
     * 使用缓存进行数据转换
     */
    internal suspend fun convertToDisplayDataWithCache(
        match: MatchItemModel, 
        relatedItemIds: List<Long>
    ): MatchDisplayData {
        // Like the single path, wear dates bypass the caches.
        val wearDates = getWearDates(match.ID)
        
        return MatchDisplayData(
            matchId = match.ID,
            wardrobeId = match.wardrobeID,

            imagePath = ImagePathManager.getOriginalImagePath(context, match.imgName) ?: "",
            markItems = parseMarkItems(match),

            occasionText = convertOccasionToTextWithCache(match.occassionIDs),
            seasonText = convertSeasonToText(match.season, match.season_int),
            suitableTemperatureText = SuitableTemperatureHelper.formatForDisplay(
                enabled = match.suitableTempEnabled,
                min = match.suitableTempMin,
                max = match.suitableTempMax,
                emptyText = ""
            ),
            totalPrice = calculateTotalPriceWithCache(relatedItemIds),
            rating = RatingUtils.normalize(match.rating),
            tagsText = convertTagsToTextWithCache(match.tags),
            remarkText = match.remark ?: "",
            remarkImagePaths = parseRemarkImages(match.remarkImgs),

            relatedItems = getRelatedItemsWithCache(relatedItemIds),

            wearDates = wearDates,
            wearCount = wearDates.size
        )
    }
    
    /**
     * "3, 7,x" parses to [3, 7]; each ID is read from the cache or the DAO, unknown IDs and blank
     * names are dropped, and the names keep the string's order, joined with the localized list
     * separator.
     */
    private suspend fun convertOccasionToText(occasionIDs: String?, occasionBitMask: Long): String {
        if (occasionIDs.isNullOrBlank()) {
            return ""
        }

        val ids = occasionIDs.split(",").mapNotNull { it.trim().toLongOrNull() }
        val occasions = ids.mapNotNull { id ->
            occasionCache[id] ?: occassionDao.getById(id)?.also { occasionCache[id] = it }
        }
        
        return occasions.map { localizedSystemName(context, it) }
            .filter { it.isNotBlank() }
            .joinToString(localizedString(context, R.string.item_flow_list_separator))
    }
    
    /**
     * Cache-only variant: an ID not in occasionCache is silently left out rather than queried.
     */
    private fun convertOccasionToTextWithCache(occasionIDs: String?): String {
        if (occasionIDs.isNullOrBlank()) {
            return ""
        }

        return occasionIDs.split(",")
            .mapNotNull { it.trim().toLongOrNull() }
            .mapNotNull { occasionCache[it] }
            .map { localizedSystemName(context, it) }
            .filter { it.isNotBlank() }
            .joinToString(localizedString(context, R.string.item_flow_list_separator))
    }

    /**
     * Delegates entirely to SeasonFilterHelper, which receives both the text and the integer form.
     */
    private fun convertSeasonToText(seasonText: String?, seasonInt: Long): String {
        return SeasonFilterHelper.convertSeasonToText(context, seasonText, seasonInt)
    }
    
    /**
     * Same parse rule as the preload: only two-part "x-ID" entries give an ID, which is then read
     * from the cache or the DAO.
     */
    private suspend fun convertTagsToText(tags: String?): String {
        if (tags.isNullOrBlank()) {
            return ""
        }

        val ids = tags.split(",").mapNotNull {
            val parts = it.trim().split("-")
            if (parts.size == 2) parts[1].toLongOrNull() else null
        }
        
        val tagList = ids.mapNotNull { id ->
            tagCache[id] ?: tagDao.getById(id)?.also { tagCache[id] = it }
        }
        
        return tagList.map { localizedSystemName(context, it) }
            .filter { it.isNotBlank() }
            .joinToString(localizedString(context, R.string.item_flow_list_separator))
    }
    
    /**
     * Cache-only variant; tags missing from tagCache produce no name.
     */
    private fun convertTagsToTextWithCache(tags: String?): String {
        if (tags.isNullOrBlank()) {
            return ""
        }

        return tags.split(",")
            .mapNotNull {
                val parts = it.trim().split("-")
                if (parts.size == 2) parts[1].toLongOrNull() else null
            }
            .mapNotNull { tagCache[it] }
            .map { localizedSystemName(context, it) }
            .filter { it.isNotBlank() }
            .joinToString(localizedString(context, R.string.item_flow_list_separator))
    }
    
    /**
     * Keeps the order of relatedItemIds; IDs with no stored item are dropped.
     */
    private suspend fun getRelatedItems(relatedItemIds: List<Long>): List<MatchDisplayData.RelatedItemInfo> {
        return relatedItemIds.mapNotNull { id ->
            val item = itemCache[id] ?: itemDao.getItemById(id)?.also { itemCache[id] = it }
            item?.let { createRelatedItemInfo(it) }
        }
    }
    
    /**
     * Items absent from itemCache are omitted, though class and subclass lookups inside
     * createRelatedItemInfo may still hit the DAOs.
     */
    private suspend fun getRelatedItemsWithCache(relatedItemIds: List<Long>): List<MatchDisplayData.RelatedItemInfo> {
        return relatedItemIds.mapNotNull { id ->
            itemCache[id]?.let { createRelatedItemInfo(it) }
        }
    }
    
    /**
     * Only positive prices are added: prices 120, 0, -1 and 30 sum to 150. An ID repeated in the
     * list is counted once per occurrence.
     */
    private suspend fun calculateTotalPrice(relatedItemIds: List<Long>): Float {
        return relatedItemIds.mapNotNull { id ->
            itemCache[id] ?: itemDao.getItemById(id)?.also { itemCache[id] = it }
        }
        .map { it.price }
        .filter { it > 0 }
        .sum()
    }
    
    /**
     * Same rule as calculateTotalPrice, but items missing from itemCache count as zero.
     */
    private fun calculateTotalPriceWithCache(relatedItemIds: List<Long>): Float {
        return relatedItemIds.mapNotNull { itemCache[it] }
            .map { it.price }
            .filter { it > 0 }
            .sum()
    }

    private fun parseMarkItems(match: MatchItemModel): List<StickerItemModel> {
        // Only matches with type 1 yield mark items; every other type returns an empty list.
        if (match.type != 1) return emptyList()
        
        // Keeps stickers of type MARK whose itemID is positive, dropping unlinked marks.
        return StickerDataSerializer.deserializeStickers(match.itemsInfo)
            .filter { it.type == StickerType.MARK && it.itemID > 0 }
    }
    
    /** 备注图片以逗号拼接存储 */
     private fun parseRemarkImages(remarkImgs: String?): List<String> {
         // Null or blank input gives an empty list instead of one empty path.
         if (remarkImgs.isNullOrBlank()) return emptyList()
         // "a.jpg, ,b.jpg" becomes ["a.jpg", "b.jpg"]; entries are trimmed and empty ones removed.
         return remarkImgs.split(",")
             .map { it.trim() }
             .filter { it.isNotEmpty() }
     }
    
    /**
     * Category text is empty when classID is not positive. With a subclass it is the formatted
     * class/subclass path, and without one it is the class name alone.
     */
    private suspend fun createRelatedItemInfo(item: ItemModel): MatchDisplayData.RelatedItemInfo {
        // 获取分类名称（有子分类时显示分类路径）
        val categoryText = if (item.classID > 0) {
            // The cache is consulted first and the DAO result is cached only when non-null.
            val classModel = classCache[item.classID]
                ?: classDao.getById(item.classID)?.also { classCache[item.classID] = it }
            var subClassModel: SubClassModel? = null
            if (item.subClassID > 0) {
                subClassModel = subClassCache[item.subClassID]
                    ?: subClassDao.getById(item.subClassID)?.also { subClassCache[item.subClassID] = it }
            }

            // A missing class row gives null here, which later becomes an empty string.
            val className = classModel?.let { localizedSystemName(context, it) }
            // Even when the class row is missing, a found subclass still produces the path, with
            // an empty class part.
            if (subClassModel != null) {
                localizedString(
                    context,
                    R.string.item_flow_category_path,
                    className ?: "",
                    localizedSystemName(context, subClassModel)
                )
            } else {
                className ?: ""
            }
        } else {
            ""
        }

        // itemImagePath carries the raw imgName, unlike the match image, which goes through
        // ImagePathManager.
        return MatchDisplayData.RelatedItemInfo(
            itemId = item.ID,
            itemName = item.name ?: "",
            itemImagePath = item.imgName ?: "",
            categoryText = categoryText
        )
    }
    
    /**
     * 获取搭配的所有穿搭日期
     */
    private suspend fun getWearDates(matchId: Long): List<String> {
        // Any exception from the wear-log query yields an empty list, so the match shows a wear
        // count of 0.
        return try {
            // Null and blank dates are removed, and duplicates are collapsed so each day counts
            // once; the rest are sorted in descending string order.
            wearLogDao.getByMatchID(matchId)
                .map { it.date ?: "" }
                .filter { it.isNotBlank() }
                .distinct()
                .sortedDescending()
        } catch (e: Exception) {
            emptyList()
        }
    }
    
    /**
     * 清除缓存
     */
    fun clearCache() {
        // After clearing, every conversion queries the DAOs again until the caches refill.
        occasionCache.clear()
        tagCache.clear()
        itemCache.clear()
        classCache.clear()
        subClassCache.clear()
    }
}
