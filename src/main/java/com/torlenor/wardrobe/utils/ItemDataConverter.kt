/*
 * Turns database ItemModel rows into ItemDisplayData by resolving comma-separated ID strings
 * (colors, tags, sizes) and numeric IDs (class, subclass, brand, location) into localized text,
 * hex colors, formatted prices and dates, wear statistics and image paths. The public entry points
 * switch to the IO dispatcher and pass this converter to buildDisplayData or buildDisplayDataList,
 * which call back into the internal helpers here. Most lookups come in pairs: a direct version
 * that queries its DAO, and a "WithCache" version that reads only the in-memory maps. The cached
 * versions return empty results unless preloadDataForBatch has filled those maps first. The maps
 * are plain mutable maps that persist across calls until clearCache runs.
 */
package com.torlenor.wardrobe.utils

import android.content.Context
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.dao.ClassDao
import com.torlenor.wardrobe.data.dao.ColorDao
import com.torlenor.wardrobe.data.dao.CurrencyDao
import com.torlenor.wardrobe.data.dao.ItemBrandDao
import com.torlenor.wardrobe.data.dao.ItemLocationDao
import com.torlenor.wardrobe.data.dao.ItemLongWearPeriodDao
import com.torlenor.wardrobe.data.dao.MatchItemDao
import com.torlenor.wardrobe.data.dao.SubClassDao
import com.torlenor.wardrobe.data.dao.TagDao
import com.torlenor.wardrobe.data.dao.TagTypeDao
import com.torlenor.wardrobe.data.dao.WearLogDao
import com.torlenor.wardrobe.data.location.LocationTreeSnapshot
import com.torlenor.wardrobe.data.model.ClassModel
import com.torlenor.wardrobe.data.model.ColorModel
import com.torlenor.wardrobe.data.model.ItemBrandModel
import com.torlenor.wardrobe.data.model.ItemDisplayData
import com.torlenor.wardrobe.data.model.ItemLocationModel
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.ItemTagDisplayGroup
import com.torlenor.wardrobe.data.model.ItemTagDisplayGroupResolver
import com.torlenor.wardrobe.data.model.MatchItemModel
import com.torlenor.wardrobe.data.model.SubClassModel
import com.torlenor.wardrobe.data.model.TagModel
import com.torlenor.wardrobe.data.model.TagTypeModel
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.manager.WardrobeManager
import dagger.hilt.android.qualifiers.ApplicationContext
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/**
 * 物品数据模型转换管理器
 * 负责将 ItemModel（数据库模型）转换为 ItemDisplayData（显示模型）
 * 包含复杂的ID到文本的转换逻辑
 * 
 */
@Singleton
class ItemDataConverter @Inject constructor(
    @ApplicationContext internal val context: Context,
    internal val colorDao: ColorDao,
    internal val classDao: ClassDao,
    internal val subClassDao: SubClassDao,
    internal val itemBrandDao: ItemBrandDao,
    internal val itemLocationDao: ItemLocationDao,
    internal val tagDao: TagDao,
    internal val tagTypeDao: TagTypeDao,
    private val wearLogDao: WearLogDao,
    private val matchItemDao: MatchItemDao,
    private val currencyDao: CurrencyDao,
    private val itemLongWearPeriodDao: ItemLongWearPeriodDao,
    private val safeColorConverter: SafeColorConverter,
    private val wardrobeManager: WardrobeManager
) {
    // 日期格式化器
    private val dateFormatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    private val priceFormatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    
    // 数据缓存（提升批量转换性能）
    internal val colorCache = mutableMapOf<Long, ColorModel?>()
    internal val classCache = mutableMapOf<Long, ClassModel?>()
    internal val subClassCache = mutableMapOf<Long, SubClassModel?>()
    internal val brandCache = mutableMapOf<Long, ItemBrandModel?>()
    internal val locationCache = mutableMapOf<Long, ItemLocationModel?>()
    /**
     * Keyed by wardrobe ID, not location ID; one snapshot holds that wardrobe's whole location
     * tree. getLocationName fills it, and getLocationNameWithCache reads it.
     */
    internal val locationSnapshotCache = mutableMapOf<Long, LocationTreeSnapshot<ItemLocationModel>>()
    internal val tagCache = mutableMapOf<Long, TagModel?>()
    internal val itemTagTypeCache = mutableMapOf<Long, List<TagTypeModel>>()  // 缓存类型0标签类型
    internal val itemTagsByTypeCache = mutableMapOf<Long, List<TagModel>>()  // 缓存各标签类型的标签列表
    
    
    /**
     * 将单个 ItemModel 转换为 ItemDisplayData
     */
    suspend fun convertToDisplayData(item: ItemModel): ItemDisplayData = withContext(Dispatchers.IO) {
        // The converter itself is passed so the builder can reach the DAOs, the caches and the
        // helper methods below. All of that work runs on Dispatchers.IO.
        buildDisplayData(item, this@ItemDataConverter)
    }
    
    /**
     * 批量转换多个 ItemModel
     * 使用数据缓存提升性能
     */
    suspend fun convertToDisplayDataList(items: List<ItemModel>): List<ItemDisplayData> = withContext(Dispatchers.IO) {
        // Same hand-off as the single-item path, but the list builder is the one the cache-backed
        // helpers are meant for.
        buildDisplayDataList(items, this@ItemDataConverter)
    }
    
    /**
     * 批量预加载基础数据到缓存
     * 优化：使用distinct去重，减少数据库查询次数
     */
    internal suspend fun preloadDataForBatch(items: List<ItemModel>) {
        // 收集所有需要预加载的ID（去重）
        val colorIds = items.mapNotNull { it.color?.split(",")?.mapNotNull { id -> id.trim().toLongOrNull() } }
            .flatten().distinct()  // 去重，避免重复查询
        
        // IDs of zero or below mean "not set" and are never queried. distinct() makes a value
        // shared by many items load once.
        val classIds = items.map { it.classID }.filter { it > 0 }.distinct()
        val subClassIds = items.map { it.subClassID }.filter { it > 0 }.distinct()
        val brandIds = items.map { it.brand }.filter { it > 0 }.distinct()
        val locationIds = items.map { it.location }.filter { it > 0 }.distinct()
        
        // 收集所有标签ID（包括板型）
        val tagIds = mutableSetOf<Long>()
        // Tags and sizes are both stored as "typeID-tagID" pairs; only the tag ID is kept, and
        // both kinds go into one set. For example, tags "3-12, 4-7" with size "9-12" give {12, 7}.
        // Entries without exactly one hyphen, or with a non-numeric second part, are skipped.
        items.forEach { item ->
            // 收集功能标签ID
            item.tags?.split(",")?.forEach { tag ->
                val parts = tag.trim().split("-")
                if (parts.size == 2) {
                    val tagId = parts[1].toLongOrNull()
                    if (tagId != null) tagIds.add(tagId)
                }
            }
            // 收集板型标签ID（格式与功能标签相同："typeID-tagID"）
            item.size?.split(",")?.forEach { sizeTag ->
                val parts = sizeTag.trim().split("-")
                if (parts.size == 2) {
                    val sizeTagId = parts[1].toLongOrNull()
                    if (sizeTagId != null) tagIds.add(sizeTagId)
                }
            }
        }
        
        // Inside coroutineScope, any child coroutines that preloadBatchCaches starts must finish
        // before this method returns. Callers can therefore rely on the caches being filled once
        // it completes.
        coroutineScope {
            preloadBatchCaches(colorIds, this@ItemDataConverter, classIds, subClassIds, brandIds, items, locationIds, tagIds)
        }
    }
    
    /**
     * 单个物品转换，使用缓存的数据
     */
    private suspend fun convertToDisplayDataWithCache(item: ItemModel): ItemDisplayData = coroutineScope {
        // Wrapped in coroutineScope, like the batch path, so the cache-based builder gets its own
        // structured scope.
        buildDisplayDataWithCache(item, this@ItemDataConverter)
    }
    
    /**
     * 将颜色ID字符串转换为十六进制颜色字符串
     * 跳过无效ID
     */
    private suspend fun convertColorIdsToHex(colorIds: String?): String {
        // Null or blank input gives "" with no database access.
        if (colorIds.isNullOrBlank()) return ""
        
        // 保存原始ID列表（用于跳过无效ID）
        val originalIds = colorIds.split(",").mapNotNull { it.trim().toLongOrNull() }
        // Non-numeric entries are dropped while parsing, so "3, x, 5" becomes [3, 5]. Input with
        // no numeric entry at all ends here as "".
        if (originalIds.isEmpty()) return ""
        
        // Colors keep the order of the input IDs. Each ID is one DAO query, and a failure on one
        // ID does not stop the rest. If 3 maps to "FF0000" and 9 has no row, "3,9" gives
        // "#FF0000".
        val hexColors = mutableListOf<String>()
        // 按原始ID顺序处理，跳过无法获取颜色的ID
        originalIds.forEach { colorId ->
            try {
                // 单个颜色转换始终查询数据库以获取最新数据
                val color = colorDao.getById(colorId)
                color?.hex?.let { hex ->
                    // 确保hex格式正确
                    val formattedHex = if (hex.startsWith("#")) hex else "#$hex"
                    hexColors.add(formattedHex)
                }
                // 无效ID：color?.hex为null，直接跳过，不添加任何内容
            } catch (e: Exception) {
                // 忽略异常，继续处理下一个ID
            }
        }
        
        // 返回最终的十六进制颜色字符串
        return hexColors.joinToString(",")
    }
    
    
    /**
     * 将颜色ID字符串转换为十六进制颜色字符串（使用预加载的缓存数据）
     * 只从缓存获取，跳过无效ID
     */
    private suspend fun convertColorIdsToHexWithCache(colorIds: String?): String {
        // Same parsing and "#" handling as convertColorIdsToHex, but with no database fallback.
        if (colorIds.isNullOrBlank()) return ""
        
        // 保存原始ID列表（用于跳过无效ID）
        val originalIds = colorIds.split(",").mapNotNull { it.trim().toLongOrNull() }
        if (originalIds.isEmpty()) return ""
        
        val hexColors = mutableListOf<String>()
        // 按原始ID顺序处理，跳过无法获取颜色的ID
        originalIds.forEach { colorId ->
            // 从缓存获取
            val color = colorCache[colorId]
            val hex = color?.hex
            
            if (hex != null) {
                // 从缓存中找到了颜色，使用缓存数据
                val formattedHex = if (hex.startsWith("#")) hex else "#$hex"
                hexColors.add(formattedHex)
            }
            // 无效ID：缓存中不存在，直接跳过，不添加任何内容
        }
        
        // 返回最终的十六进制颜色字符串
        return hexColors.joinToString(",")
    }
    
    /**
     * 转换分类ID为文本
     */
    private suspend fun convertCategoryToText(classId: Long, subClassId: Long): String {
        // Any DAO exception collapses to "". A subclass without a valid class also gives "",
        // because the class is required for both outputs.
        return try {
            val classModel = if (classId > 0) classDao.getById(classId) else null
            val subClassModel = if (subClassId > 0) subClassDao.getById(subClassId) else null
            
            when {
                // With both present, the two localized names are combined through the
                // item_flow_category_path string resource.
                classModel != null && subClassModel != null ->
                    context.localizedString(R.string.item_flow_category_path, context.localizedSystemName(classModel), context.localizedSystemName(subClassModel))
                classModel != null -> context.localizedSystemName(classModel)
                else -> ""
            }
        } catch (e: Exception) {
            ""
        }
    }
    
    /**
     * 转换分类ID为文本（使用预加载的缓存数据）
     */
    internal suspend fun convertCategoryToTextWithCache(classId: Long, subClassId: Long): String {
        // Cache-only counterpart of convertCategoryToText. A class missing from classCache yields
        // "" even if the database has it.
        val classModel = if (classId > 0) classCache[classId] else null
        val subClassModel = if (subClassId > 0) subClassCache[subClassId] else null
        
        return when {
            classModel != null && subClassModel != null ->
                context.localizedString(R.string.item_flow_category_path, context.localizedSystemName(classModel), context.localizedSystemName(subClassModel))
            classModel != null -> context.localizedSystemName(classModel)
            else -> ""
        }
    }
    
    /**
     * 转换季节ID为文本
     * 简化版：直接委托给公共帮助类
     */
    internal suspend fun convertSeasonToText(season: String?, seasonInt: Long): String {
        // Both the string form and the integer form of the season are forwarded; this class does
        // no season logic itself.
        return com.torlenor.wardrobe.utils.SeasonFilterHelper.convertSeasonToText(context, season, seasonInt)
    }
    
    /**
     * 获取品牌名称
     */
    internal suspend fun getBrandName(brandId: Long): String {
        // Non-positive brand IDs short-circuit. A missing row and a DAO failure both become "".
        if (brandId <= 0) return ""
        return try {
            itemBrandDao.getById(brandId)?.let { context.localizedSystemName(it) } ?: ""
        } catch (e: Exception) {
            ""
        }
    }
    
    /**
     * 获取品牌名称（使用预加载的缓存数据）
     */
    internal suspend fun getBrandNameWithCache(brandId: Long): String {
        if (brandId <= 0) return ""
        // Reads brandCache only; a brand that was not preloaded renders as "".
        return brandCache[brandId]?.let { context.localizedSystemName(it) } ?: ""
    }
    
    /**
     * 获取位置名称
     */
    internal suspend fun getLocationName(locationId: Long, wardrobeID: Long): String {
        // Non-positive location IDs short-circuit before any query.
        if (locationId <= 0) return ""
        return try {
            // Loads every location of the wardrobe, not just the requested one, so the full path
            // can be built. Both caches are written as a side effect, so later cached lookups in
            // the same wardrobe hit without preloading.
            val locations = itemLocationDao.getByWardrobeID(wardrobeID)
            val snapshot = LocationTreeSnapshot(locations, wardrobeID)
            locationSnapshotCache[wardrobeID] = snapshot
            locations.forEach { locationCache[it.ID] = it }
            snapshot.localizedLocationPath(locationId)
        } catch (e: Exception) {
            ""
        }
    }
    
    /**
     * 获取位置名称（使用预加载的缓存数据）
     */
    internal suspend fun getLocationNameWithCache(locationId: Long, wardrobeID: Long): String {
        if (locationId <= 0) return ""
        // No snapshot for the wardrobe gives "". IDs absent from the snapshot give whatever pathTo
        // yields for them.
        return locationSnapshotCache[wardrobeID]?.localizedLocationPath(locationId) ?: ""
    }

    /**
     * Each node returned by pathTo is localized, and the names are joined with " / " in the order
     * pathTo returns them.
     */
    private fun LocationTreeSnapshot<ItemLocationModel>.localizedLocationPath(locationID: Long): String {
        return pathTo(locationID).joinToString(" / ") { context.localizedSystemName(it) }
    }

    /**
     * Pairs the flat display text with the grouped form, so callers can render either one.
     */
    internal data class ItemTagsDisplayContent(
        val text: String,
        val groups: List<ItemTagDisplayGroup>
    )

    /**
     * 生成标签展示内容。
     *
     * 分组结果中没有任何标签名时，退回到扁平标签文本。
     */
    internal suspend fun convertItemTagsToDisplay(
        tagsIds: String?,
        wardrobeID: Long,
        useCache: Boolean
    ): ItemTagsDisplayContent {
        /**
         * A wardrobe ID of zero or below falls back to the wardrobe the manager reports as
         * current.
         */
        val resolvedWardrobeId = if (wardrobeID > 0) wardrobeID else wardrobeManager.getCurrentWardrobeID()
        /**
         * Only tag types of kind 0 are fetched. In cached mode a cache miss queries the DAO but
         * does not store the result, so repeated misses query again.
         */
        val tagTypes = if (!useCache) {
            tagTypeDao.getByWardrobeAndType(resolvedWardrobeId, 0)
        } else {
            itemTagTypeCache[resolvedWardrobeId] ?: tagTypeDao.getByWardrobeAndType(resolvedWardrobeId, 0)
        }
        /**
         * Builds a map from tag-type ID to that type's tags. Each type costs one DAO query unless
         * itemTagsByTypeCache already holds its list.
         */
        val tagsByTypeId = tagTypes.associate { tagType ->
            val tags = if (useCache) {
                itemTagsByTypeCache[tagType.ID] ?: tagDao.getByTypeAndWardrobe(tagType.ID, resolvedWardrobeId)
            } else {
                tagDao.getByTypeAndWardrobe(tagType.ID, resolvedWardrobeId)
            }
            tagType.ID to tags
        }
        /**
         * Both lambdas localize names: one is applied to tag types, the other to tags. Grouping
         * and matching happen inside the resolver.
         */
        val groups = ItemTagDisplayGroupResolver.resolve(
            tagsIds,
            tagTypes,
            tagsByTypeId,
            { context.localizedSystemName(it) },
            { context.localizedSystemName(it) }
        )
        val tagNames = groups.flatMap { it.tagNames }
        /**
         * Grouped names joined with the localized list separator win whenever at least one name
         * resolved.
         */
        return if (tagNames.isNotEmpty()) {
            ItemTagsDisplayContent(
                text = tagNames.joinToString(context.localizedString(R.string.item_flow_list_separator)),
                groups = groups
            )
        } else {
            // If no group produced a name, the text comes from the flat ID lookup, but the groups
            // (possibly empty) are still returned.
            ItemTagsDisplayContent(text = convertTagsToText(tagsIds), groups = groups)
        }
    }
    
    /**
     * 转换标签ID为文本
     */
    private suspend fun convertTagsToText(tagsIds: String?): String {
        return convertTagIdsToText(tagsIds)
    }
    
    /**
     * 转换尺码ID为文本
     */
    internal suspend fun convertSizeToText(sizeIds: String?): String {
        // Sizes use the same "typeID-tagID" format and lookup as tags.
        return convertTagIdsToText(sizeIds)
    }
    

    
    /**
     * 通用标签转换逻辑
     * 支持两种格式：
     * 1. 字符串名称（如 "商务,休闲,休闲西装,商务西装"）→ 直接返回
     * 2. ID格式（如 "1-1,1-2,2-5"）→ 查询并转换为名称
     * 
     * 不含连字符时，只由数字、逗号、空格组成的字符串按ID格式处理
     */
    private suspend fun convertTagIdsToText(tagIds: String?): String {
        // Format detection, traced: "Work,Casual" has letters and no hyphen, so it is returned
        // unchanged. "1-1,1-2" becomes IDs [1, 2]. "12,15" counts as ID format, but neither entry
        // splits into two parts, so the list ends up empty and the method logs and returns "".
        if (tagIds.isNullOrBlank()) return ""
        
        // 格式判断：包含连字符，或只由数字、逗号、空格组成
        val isIdFormat = tagIds.contains("-") || 
            tagIds.all { it.isDigit() || it == ',' || it == ' ' }
        
        if (!isIdFormat) return tagIds
        
        val tagIdsList = tagIds.split(",")
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .mapNotNull { tagId ->
                tagId.split("-").takeIf { it.size == 2 }?.getOrNull(1)?.toLongOrNull()
            }
        
        // 早期返回：无有效ID
        if (tagIdsList.isEmpty()) {
            Logger.w("ItemDataConverter", "解析标签格式失败: '$tagIds'")
            return ""
        }
        
        val tagNames = mutableListOf<String>()
        for (tagId in tagIdsList) {
            try {
                // A cache hit skips the database. On a miss, only non-null rows are stored, and a
                // cached null also falls through to a fresh query.
                val tag = tagCache[tagId] ?: run {
                    tagDao.getById(tagId)?.also { tagCache[tagId] = it }
                }
                
                val tagName = tag?.let { context.localizedSystemName(it) }
                // Tags whose localized name is blank are left out rather than leaving empty slots
                // between separators.
                if (!tagName.isNullOrBlank()) tagNames.add(tagName)
            } catch (e: Exception) {
                // A failed lookup is logged and skipped, so the remaining tags still render.
                Logger.w("ItemDataConverter", "查询标签失败: tagId=$tagId", e)
            }
        }
        
        return tagNames.joinToString(context.localizedString(R.string.item_flow_list_separator))
    }
    
    /**
     * 格式化价格文本
     */
    internal suspend fun formatPriceText(price: Float): String {
        // Zero or negative prices show nothing. Whole values drop the fraction: 12.0 gives "12".
        // Other values are rounded to four places and stripped: 12.5 goes "12.5000" to "12.5", and
        // 0.00001 goes "0.0000" to "0." to "0". String.format uses the default locale.
        return when {
            price <= 0f -> ""
            price % 1f == 0f -> price.toInt().toString()
            else -> String.format("%.4f", price).trimEnd('0').trimEnd('.')
        }
    }
    
    /**
     * 格式化日期
     * 支持秒和毫秒时间戳
     */
    internal suspend fun formatDate(timestamp: Long): String {
        // Non-positive timestamps are treated as missing and give "".
        if (timestamp <= 0) return ""
        return try {
            // 判断是秒还是毫秒时间戳
            val millis = if (timestamp.toString().length <= 10) {
                // 秒时间戳，转换为毫秒
                com.torlenor.wardrobe.utils.TimeUtils.secondsToMilliseconds(timestamp)
            } else {
                // 毫秒时间戳
                timestamp
            }
            
            dateFormatter.format(Date(millis))
        } catch (e: Exception) {
            ""
        }
    }
    
    /**
     * 穿着统计
     */
    internal data class WearStats(
        val calendarCount: Int
    )

    /**
     * 长期穿着统计。
     */
    internal data class LongWearStats(
        val days: Int = 0,
        val isOngoing: Boolean = false,
        val ongoingStartDate: String = "",
        val periods: List<ItemLongWearCalculator.Period> = emptyList()
    )
    
    /**
     * Any DAO failure reports a count of 0, so the display cannot tell "never worn" from a failed
     * read.
     */
    internal suspend fun getWearStatistics(itemId: Long): WearStats {
        return try {
            val calendarCount = wearLogDao.getWearCountByItem(itemId).toInt()
            WearStats(calendarCount = calendarCount)
        } catch (e: Exception) {
            WearStats(calendarCount = 0)
        }
    }

    /**
     * 获取所有可见穿着日期（去重，倒序）。
     */
    internal suspend fun getWearDates(itemId: Long): List<String> {
        // Hidden log entries and null or blank dates are dropped, and duplicate days collapse to
        // one. Sorting compares strings, so newest-first order holds only when dates share a
        // fixed-width format such as yyyy-MM-dd.
        return try {
            wearLogDao.getAllByItemID(itemId)
                .filter { !it.invisible }
                .map { it.date ?: "" }
                .filter { it.isNotBlank() }
                .distinct()
                .sortedDescending()
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * 读取长期穿着统计。
     */
    internal suspend fun getLongWearStatistics(itemId: Long): LongWearStats {
        // Stored rows become calculator periods. Total days, ongoing status and the ongoing start
        // date all come from the same list. Any failure returns the all-default LongWearStats (0
        // days, not ongoing).
        return try {
            val periods = itemLongWearPeriodDao.getByItemID(itemId)
                .map { ItemLongWearCalculator.Period(it.startDate, it.endDate) }
            LongWearStats(
                days = ItemLongWearCalculator.totalDays(periods),
                isOngoing = ItemLongWearCalculator.hasOngoingPeriod(periods),
                ongoingStartDate = ItemLongWearCalculator.ongoingStartDate(periods),
                periods = periods
            )
        } catch (e: Exception) {
            LongWearStats()
        }
    }
    
    /**
     * 解析备注图片
     */
    internal fun parseRemarkImages(remarkImgs: String?): List<String> {
        // Each comma-separated name is trimmed and resolved. Blanks are removed, but duplicates
        // are kept, unlike parseImageNameList.
        if (remarkImgs.isNullOrBlank()) return emptyList()
        
        return remarkImgs.split(",")
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .map { resolveImagePath(it) }
            .filter { it.isNotBlank() }
    }

    /**
     * 将图片名称列表转换为可展示的图片路径列表（去重）。
     */
    internal fun parseImageNameList(imageNames: List<String>): List<String> {
        // Resolves every name, then drops blanks and duplicates. Order follows the first
        // occurrence of each path.
        return imageNames.map(::resolveImagePath)
            .filter { it.isNotBlank() }
            .distinct()
    }

    /**
     * 解析单个图片名称为真实文件路径。
     */
    internal fun resolveImagePath(imageName: String?): String {
        if (imageName.isNullOrBlank()) return ""
        // A name with no "/" is treated as a bare file name and looked up through
        // ImagePathManager. If that lookup returns null, the bare name is kept. Anything
        // containing "/" is assumed to be a path already and returned as is.
        return if (!imageName.contains("/")) {
            ImagePathManager.getOriginalImagePath(context, imageName) ?: imageName
        } else {
            imageName
        }
    }
    
    /**
     * 安全的颜色转换方法（使用 SafeColorConverter）
     * 确保颜色数据的完整性和可靠性
     */
    internal suspend fun safeConvertToColorHex(rawColorValue: String?): String {
        return try {
            // PartialSuccess still returns its hex values after logging the warnings. Only Error,
            // or an exception thrown by the converter, produces "".
            when (val result = safeColorConverter.safeConvertToDisplayFormat(rawColorValue)) {
                is SafeColorConverter.ColorConversionResult.Success -> {
                    // 使用验证过的颜色数据生成十六进制
                    result.hexValues.joinToString(",")
                }
                is SafeColorConverter.ColorConversionResult.PartialSuccess -> {
                    // 部分成功，返回可用的颜色数据
                    Logger.w("ItemDataConverter", "颜色转换部分成功: ${result.warnings}")
                    result.hexValues.joinToString(",")
                }
                is SafeColorConverter.ColorConversionResult.Error -> {
                    // 记录错误并返回空值
                    Logger.e("ItemDataConverter", "颜色转换失败: ${result.message}", result.cause)
                    ""
                }
            }
        } catch (e: Exception) {
            Logger.e("ItemDataConverter", "安全颜色转换异常", e)
            ""
        }
    }
    
    /**
     * 获取物品相关搭配列表
     * 查询包含该物品的所有搭配
     * 
     * @param itemId 物品ID
     * @param wardrobeId 衣橱ID
     * @return 相关搭配列表，如果没有则返回空列表
     */
    internal suspend fun getRelatedMatches(itemId: Long, wardrobeId: Long): List<MatchItemModel> {
        return try {
            // The DAO matches the related item by its ID in string form.
            val itemIdStr = itemId.toString()
            // 如果 wardrobeId 为 0 或负数，使用当前衣橱ID
            val effectiveWardrobeId = if (wardrobeId > 0) wardrobeId else wardrobeManager.getCurrentWardrobeID()
            // The effective wardrobe ID is used for the query, but the failure log below reports
            // the ID as passed in.
            matchItemDao.getByRelatedItem(effectiveWardrobeId, itemIdStr)
        } catch (e: Exception) {
            Logger.e("ItemDataConverter", "查询相关搭配失败: itemId=$itemId, wardrobeId=$wardrobeId", e)
            emptyList()
        }
    }

    /**
     * 清除缓存
     */
    fun clearCache() {
        // Clears the listed maps. Until the next preload, the cache-only helpers return empty
        // values, and tag lookups go back to the database.
        colorCache.clear()
        classCache.clear()
        subClassCache.clear()
        brandCache.clear()
        locationCache.clear()
        tagCache.clear()
        itemTagTypeCache.clear()
        itemTagsByTypeCache.clear()
    }
}
