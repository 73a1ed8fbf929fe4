/*
 * A display-only model for one outfit match: it holds what a screen shows, with occasions, seasons
 * and tags stored as comma-separated text that getters split into lists when asked. The has*
 * helpers only test whether a field holds something, so views can hide empty sections.
 * hasWearRecord is true if either wearDates or wearCount holds data, since the two are set
 * separately and neither is computed from the other. The companion builds a default instance and a
 * filled sample.
 */
package com.torlenor.wardrobe.data.model

/**
 * 匹配展示数据模型类
 *
 * 仅用于UI展示，不直接映射数据库表
 */
data class MatchDisplayData(
    // 匹配基本信息
    val matchId: Long = 0,
    val wardrobeId: Long = 0,
    val imagePath: String = "",
    val showEditButton: Boolean = true, // 是否显示编辑按钮

    // 标记项目
    val markItems: List<StickerItemModel> = emptyList(),

    // 匹配属性（场合、季节、标签为逗号分隔的字符串）
    val occasionText: String = "",
    val seasonText: String = "",
    val suitableTemperatureText: String = "",
    val totalPrice: Float = 0f,
    val rating: Int = 0,
    val tagsText: String = "",
    val remarkText: String = "",
    val remarkImagePaths: List<String> = emptyList(),

    // 关联的物品信息（只包含展示相关的字段，不包含完整对象）
    val relatedItems: List<RelatedItemInfo> = emptyList(),

    // 穿着记录（只包含日期列表，不包含完整对象）
    val wearDates: List<String> = emptyList(),
    val wearCount: Int = 0
) {

    /**
     * 关联物品信息（仅用于展示，不直接映射数据库表）
     */
    data class RelatedItemInfo(
        val itemId: Long,
        val itemName: String,
        val itemImagePath: String,
        val categoryText: String = ""
    )

    /**
     * 检查是否有有效的图片路径
     */
    fun hasValidImage(): Boolean = imagePath.isNotBlank()

    /**
     * 检查是否有备注内容
     */
    fun hasRemarkContent(): Boolean = remarkText.isNotBlank() || remarkImagePaths.isNotEmpty()

    /**
     * 检查是否有关联物品
     */
    fun hasRelatedItems(): Boolean = relatedItems.isNotEmpty()

    /**
     * 检查是否有穿着记录
     */
    fun hasWearRecord(): Boolean = wearDates.isNotEmpty() || wearCount > 0

    /**
     * 获取场合列表
     */
    fun getOccasionList(): List<String> {
        // The split works on ASCII commas only, trims each piece and drops empty ones, so "a, ,b,"
        // gives ["a","b"]. The blank check returns early, but a blank string would give an empty
        // list anyway, because split yields one empty piece that the filter removes. Duplicates
        // and order are kept.
        return if (occasionText.isBlank()) emptyList()
        else occasionText.split(",").map { it.trim() }.filter { it.isNotEmpty() }
    }

    /**
     * 获取季节列表
     */
    fun getSeasonList(): List<String> {
        // Uses the same splitting rule as occasions, so the sample "春季,夏季" gives two seasons.
        return if (seasonText.isBlank()) emptyList()
        else seasonText.split(",").map { it.trim() }.filter { it.isNotEmpty() }
    }

    /**
     * 获取标签列表
     */
    fun getTagList(): List<String> {
        // Uses the same rule again; the sample tagsText has six comma-separated entries, so it
        // gives six tags.
        return if (tagsText.isBlank()) emptyList()
        else tagsText.split(",").map { it.trim() }.filter { it.isNotEmpty() }
    }

    /**
     * Both factories return a fresh instance on each call, and neither reads any outside state.
     */
    companion object {
        /**
         * 创建空的匹配展示数据实例
         */
        fun empty(): MatchDisplayData {
            // Every field takes its default: ids 0, empty text and lists, and showEditButton true,
            // so every has* check returns false.
            return MatchDisplayData()
        }

        /**
         * 创建示例数据
         */
        fun createSampleData(): MatchDisplayData {
            // wearCount is passed as 5 by hand to match the five wearDates; changing one list does
            // not update the count. totalPrice and rating stay 0.
            return MatchDisplayData(
                matchId = 1L,
                wardrobeId = 1L,
                imagePath = "/Users/sampleuser/Desktop/wardrobeAndroid/app/src/main/assets/match_sample.png",
                showEditButton = true,
                occasionText = "休闲,约会,逛街",
                seasonText = "春季,夏季",
                suitableTemperatureText = "15°C～25°C",
                totalPrice = 0f,
                rating = 0,
                tagsText = "时尚,简约,优雅,舒适,清爽,百搭",
                remarkText = "这套搭配很适合夏天出门，清爽舒适，搭配效果很好。",
                remarkImagePaths = listOf("/Users/sampleuser/Desktop/wardrobeAndroid/app/src/main/assets/remark_image_1.png"),
                relatedItems = listOf(
                    RelatedItemInfo(
                        itemId = 1L,
                        itemName = "白色T恤",
                        itemImagePath = "/Users/sampleuser/Desktop/wardrobeAndroid/app/src/main/assets/item_1.png",
                        categoryText = "上装 > T恤"
                    ),
                    RelatedItemInfo(
                        itemId = 2L,
                        itemName = "牛仔短裤",
                        itemImagePath = "/Users/sampleuser/Desktop/wardrobeAndroid/app/src/main/assets/item_2.png",
                        categoryText = "下装 > 短裤"
                    ),
                    RelatedItemInfo(
                        itemId = 3L,
                        itemName = "小白鞋",
                        itemImagePath = "/Users/sampleuser/Desktop/wardrobeAndroid/app/src/main/assets/item_3.png",
                        categoryText = "鞋类 > 运动鞋"
                    )
                ),
                wearDates = listOf(
                    "2023-08-01",
                    "2023-08-15",
                    "2023-08-22",
                    "2023-09-05",
                    "2023-09-18"
                ),
                wearCount = 5
            )
        }
    }
}
