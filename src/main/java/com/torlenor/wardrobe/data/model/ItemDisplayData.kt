/*
 * Holds the preformatted values an item detail screen shows, grouped by section, as one immutable
 * data class whose defaults describe an item with no data. Several values are comma-separated
 * strings that the list getters split on demand through one shared helper. The image helper merges
 * the main image with the extra images, and the wear helpers add up the date-based and manual
 * counts. If usageDateCount is not passed, it takes the value of calendarWearCount.
 */
package com.torlenor.wardrobe.data.model

import com.torlenor.wardrobe.utils.ItemLongWearCalculator

/**
 * 衣物详情页面的完整展示数据
 * 包含所有需要在UI上显示的信息
 */
data class ItemDisplayData(
    // 基础标识
    val itemId: Long = 0L,
    val wardrobeId: Long = 0L,

    // 图片
    val imagePath: String = "",
    val extraImagePaths: List<String> = emptyList(),
    val showEditButton: Boolean = true,

    // 基本信息
    val name: String = "",
    val category: String = "",
    val colorHex: String = "",
    val seasonText: String = "",
    val suitableTemperatureEnabled: Boolean = false,
    val suitableTemperatureText: String = "",
    val locationName: String = "",
    val statusValue: Int = 2,
    val statusText: String = "",
    val brandName: String = "",

    // 详细参数
    val priceText: String = "",
    val sizeText: String = "",
    val sizeDetailsText: String = "",
    val purchaseLink: String = "",
    val purchaseDate: String = "",
    val quantity: Long = 1L,
    val rating: Int = 0,

    // 标签
    val tagsText: String = "",
    val tagDisplayGroups: List<ItemTagDisplayGroup> = emptyList(),

    // 备注
    val remarkText: String = "",
    val remarkImagePaths: List<String> = emptyList(),

    // 关联搭配
    val relatedMatchImages: List<String> = emptyList(),
    val relatedMatchTitle: String = "",
    val relatedMatchCount: Int = 0,
    val relatedMatches: List<RelatedMatchInfo> = emptyList(),

    // 统计信息
    val calendarWearCount: Int = 0,
    val usageDateCount: Int = calendarWearCount,
    val manualWearCount: Int = 0,
    val itemPrice: Float = 0f,
    val wearStatsMode: Int = 0,

    // 长期穿着
    val longWearDays: Int = 0,
    val isLongWearing: Boolean = false,
    val longWearStartDate: String = "",
    val longWearPeriods: List<ItemLongWearCalculator.Period> = emptyList(),

    // 已穿日期
    val wearDates: List<String> = emptyList()
) {
    /**
     * 是否有有效的衣物图片
     */
    fun hasValidImage(): Boolean = imagePath.isNotBlank()

    /**
     * 获取所有图片路径列表（主图 + 额外图片）
     */
    fun allImagePaths(): List<String> {
        // The main image is added first so that a copy of it among the extra images is dropped;
        // for example imagePath "a" with extras ["", "a", "b", "b"] gives ["a", "b"].
        val paths = mutableListOf<String>()
        if (imagePath.isNotBlank()) paths.add(imagePath)
        // The list is checked for each extra path to skip blank paths and duplicates while keeping
        // the first-seen order.
        extraImagePaths.forEach { path ->
            if (path.isNotBlank() && !paths.contains(path)) paths.add(path)
        }
        return paths
    }

    /**
     * 是否有备注内容（文字或图片）
     */
    fun hasRemarkContent(): Boolean = remarkText.isNotBlank() || remarkImagePaths.isNotEmpty()

    /**
     * 是否有关联搭配
     */
    fun hasRelatedMatches(): Boolean = relatedMatchCount > 0

    /**
     * 是否有穿着记录
     */
    fun hasWearRecord(): Boolean = usageDateCount > 0 || manualWearCount > 0

    /**
     * 获取总穿着次数
     */
    fun getTotalWearCount(): Int = usageDateCount + manualWearCount

    /**
     * 获取颜色列表（过滤空值）
     */
    fun getColorList(): List<String> = splitNonEmpty(colorHex)

    /**
     * 获取季节列表（过滤空值）
     */
    fun getSeasonList(): List<String> = splitNonEmpty(seasonText)

    /**
     * 获取尺码列表（过滤空值）
     */
    fun getSizeList(): List<String> = splitNonEmpty(sizeText)

    /**
     * 获取标签列表（过滤空值）
     */
    fun getTagList(): List<String> = splitNonEmpty(tagsText)

    private fun splitNonEmpty(text: String): List<String> {
        // Blank input returns an empty list right away instead of being split.
        if (text.isBlank()) return emptyList()
        // Only commas separate values, and each part is trimmed before empty parts are removed, so
        // " red, ,blue," becomes ["red", "blue"].
        return text.split(",").map { it.trim() }.filter { it.isNotEmpty() }
    }

    /**
     * 关联搭配信息
     */
    data class RelatedMatchInfo(
        val matchId: Long,
        val matchName: String,
        val imageName: String
    )

    // empty() uses every constructor default, so statusValue is 2, quantity is 1, and the other
    // numbers, strings and lists are zero or empty.
    companion object {
        /**
         * 创建空的展示数据
         */
        fun empty(): ItemDisplayData = ItemDisplayData()
    }
}
