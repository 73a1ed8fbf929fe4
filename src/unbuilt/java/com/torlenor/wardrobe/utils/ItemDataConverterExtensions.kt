/*
 * Builds display-ready views of wardrobe items and derives summary facts from them. The repository
 * extensions fetch ItemModel data, unwrap each DataResult with getOrNull, and pass the models to
 * an ItemDataConverter, in a suspending form or as a Flow. The ItemDisplayData extensions then
 * join text fields, group wear counts into levels, compute cost per wear, and compare "yyyy-MM-dd"
 * date strings against the current clock. No state is shared, so the functions can be called in
 * any order.
 */
package com.torlenor.wardrobe.utils

import com.torlenor.wardrobe.data.model.ItemDisplayData
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.ItemRepository
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.max
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * ItemModel和ItemDisplayData相关的扩展函数
 */

/**
 * 扩展函数：从DataResult中获取数据，如果是错误或加载中则返回null
 */
fun <T> DataResult<T>.getOrNull(): T? {
    // Error and Loading both map to null, so callers cannot tell a failure from a result that is
    // still loading.
    return when (this) {
        is DataResult.Success -> data
        is DataResult.Error -> null
        is DataResult.Loading -> null
    }
}

/**
 * 扩展函数：获取单个物品的显示数据
 * @param itemId 物品ID
 * @param converter 数据转换器
 * @return ItemDisplayData 或 null
 */
suspend fun ItemRepository.getDisplayDataById(
    itemId: Long,
    converter: ItemDataConverter
): ItemDisplayData? {
    val result = this.getItemById(itemId)
    val item = result.getOrNull()
    // The converter runs only when a model was found; an error or loading result also returns
    // null.
    return item?.let { converter.convertToDisplayData(it) }
}

/**
 * 扩展函数：获取衣柜物品的显示数据列表
 * @param wardrobeId 衣柜ID
 * @param converter 数据转换器
 * @return 显示数据列表
 */
suspend fun ItemRepository.getDisplayDataByWardrobeId(
    wardrobeId: Long,
    converter: ItemDataConverter
): List<ItemDisplayData> {
    val result = this.getItemsByWardrobeID(wardrobeId)
    // An error or loading result becomes an empty list, which looks the same to callers as a
    // wardrobe with no items.
    val items = result.getOrNull() ?: emptyList()
    return converter.convertToDisplayDataList(items)
}

/**
 * 扩展函数：Flow版本的显示数据获取
 * @param wardrobeId 衣柜ID
 * @param converter 数据转换器
 * @return Flow<List<ItemDisplayData>>
 */
fun ItemRepository.getDisplayDataFlow(
    wardrobeId: Long,
    converter: ItemDataConverter
): Flow<List<ItemDisplayData>> {
    // Every upstream emission, including Loading, produces a list, so a loading state is shown as
    // an empty list.
    return this.getItemsByWardrobeIDFlow(wardrobeId).map { result ->
        val items = result.getOrNull() ?: emptyList()
        converter.convertToDisplayDataList(items)
    }
}

/**
 * ItemModel扩展：转换为显示数据
 * @param converter 数据转换器
 * @return ItemDisplayData
 */
suspend fun ItemModel.toDisplayData(converter: ItemDataConverter): ItemDisplayData {
    return converter.convertToDisplayData(this)
}

/**
 * ItemModel列表扩展：批量转换为显示数据
 * @param converter 数据转换器
 * @return 显示数据列表
 */
suspend fun List<ItemModel>.toDisplayDataList(converter: ItemDataConverter): List<ItemDisplayData> {
    return converter.convertToDisplayDataList(this)
}

/**
 * ItemDisplayData扩展：获取格式化的物品信息字符串
 * @return 格式化的信息字符串
 */
fun ItemDisplayData.getFormattedInfo(): String {
    val parts = mutableListOf<String>()
    // Blank fields are skipped so no separator is doubled: with category "Coat", a blank brand and
    // price "¥200", the result is "Coat · ¥200".
    if (category.isNotBlank()) parts.add(category)
    if (brandName.isNotBlank()) parts.add(brandName)
    if (priceText.isNotBlank()) parts.add(priceText)
    if (seasonText.isNotBlank()) parts.add(seasonText)
    if (locationName.isNotBlank()) parts.add(locationName)
    return parts.joinToString(" · ")
}

/**
 * ItemDisplayData扩展：获取物品的简短描述
 * @return 简短描述
 */
fun ItemDisplayData.getShortDescription(): String {
    return buildString {
        if (name.isNotBlank()) append(name)
        if (category.isNotBlank()) {
            // The dash is added only if a name was written first.
            if (length > 0) append(" - ")
            append(category)
        }
        if (brandName.isNotBlank()) {
            // Parentheses are used only after earlier text: "Shirt (Nike)", but a lone brand gives
            // "Nike".
            val hasPrefix = length > 0
            if (hasPrefix) append(" (")
            append(brandName)
            if (hasPrefix) append(")")
        }
    }
}

/**
 * ItemDisplayData扩展：判断是否为新品（30天内购买）
 * @return 是否为新品
 */
fun ItemDisplayData.isNewItem(): Boolean {
    if (purchaseDate.isBlank()) return false
    
    return try {
        // A date that cannot be parsed throws, and the catch returns false.
        val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val purchaseTime = formatter.parse(purchaseDate)?.time ?: 0L
        // 30 days is 2,592,000,000 ms. The 30L keeps the product in Long, and the strict
        // comparison means exactly 30 days ago is not new.
        val thirtyDaysAgo = System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000
        purchaseTime > thirtyDaysAgo
    } catch (e: Exception) {
        false
    }
}

/**
 * ItemDisplayData扩展：获取使用频率等级
 * @return 使用频率等级
 */
fun ItemDisplayData.getUsageLevel(): UsageLevel {
    return when {
        // Boundaries: 4 gives RARELY_USED, 5 gives OCCASIONALLY_USED, 15 gives FREQUENTLY_USED and
        // 30 gives HEAVILY_USED. A negative count falls into RARELY_USED.
        totalWearCount == 0 -> UsageLevel.NEVER_USED
        totalWearCount < 5 -> UsageLevel.RARELY_USED
        totalWearCount < 15 -> UsageLevel.OCCASIONALLY_USED
        totalWearCount < 30 -> UsageLevel.FREQUENTLY_USED
        else -> UsageLevel.HEAVILY_USED
    }
}

/**
 * ItemDisplayData扩展：获取每次穿着的成本
 * @return 每次穿着的成本
 */
fun ItemDisplayData.getCostPerWear(): Float {
    return when {
        // The guard prevents division by zero. For example, a price of 300 over 4 wears gives
        // 75.0.
        totalWearCount > 0 && itemPrice > 0 -> itemPrice / totalWearCount
        else -> 0f
    }
}

/**
 * ItemDisplayData扩展：获取每次穿着成本的格式化文本
 * @return 格式化的每次穿着成本文本
 */
fun ItemDisplayData.getFormattedCostPerWear(): String {
    val costPerWear = getCostPerWear()
    return when {
        // 75.0 becomes "¥75.00/次". String.format uses the default locale for the decimal mark.
        costPerWear > 0 -> "¥${String.format("%.2f", costPerWear)}/次"
        else -> "N/A"
    }
}

/**
 * ItemDisplayData扩展：判断是否为高价值物品
 * @return 是否为高价值物品（价格不低于500元）
 */
fun ItemDisplayData.isHighValueItem(): Boolean {
    return itemPrice >= 500f
}

/**
 * ItemDisplayData扩展：判断是否为热门物品（穿着次数较多）
 * @return 是否为热门物品
 */
fun ItemDisplayData.isPopularItem(): Boolean {
    // This threshold matches the start of FREQUENTLY_USED in getUsageLevel.
    return totalWearCount >= 15
}

/**
 * ItemDisplayData扩展：获取最后穿着日期
 * @return 最后穿着日期，如果从未穿着则返回空字符串
 */
fun ItemDisplayData.getLastWearDate(): String {
    // The maximum is found by string comparison, which is chronological only for zero-padded
    // "yyyy-MM-dd" dates.
    return wearDates.maxOrNull() ?: ""
}

/**
 * ItemDisplayData扩展：获取距离最后穿着的天数
 * @return 距离最后穿着的天数，如果从未穿着则返回-1
 */
fun ItemDisplayData.getDaysSinceLastWear(): Int {
    val lastWearDate = getLastWearDate()
    if (lastWearDate.isBlank()) return -1
    
    return try {
        val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val lastWearTime = formatter.parse(lastWearDate)?.time ?: 0L
        // Integer division truncates, so 36 hours counts as 1 day. max clamps future dates to 0.
        val daysDiff = (System.currentTimeMillis() - lastWearTime) / (24 * 60 * 60 * 1000)
        max(0, daysDiff.toInt())
    } catch (e: Exception) {
        -1
    }
}
