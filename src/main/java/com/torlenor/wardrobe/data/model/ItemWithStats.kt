/*
 * Holds one clothing item together with its wear statistics and turns it into an ItemModel through
 * toItemModel. The item fields feed the ItemModel constructor, while id, name, createDate,
 * wardrobeID and userID are assigned on the built instance afterwards; the statistics fields
 * wearCount, avgPrice and recent travel along into the same model.
 */
package com.torlenor.wardrobe.data.model

/**
 * 衣物 + 穿搭统计
 * 统计字段：穿搭次数、平均价格、最近一次穿搭
 */
data class ItemWithStats(
    val id: Long,
    val name: String?,
    val imgName: String?,
    val classID: Long,
    val subClassID: Long,
    val season: String?,
    val seasonInt: Long,
    val color: String?,
    val location: Long,
    val brand: Long,
    val price: Float,
    val size: String?,
    val sizeDetails: String? = null,
    val material: String?,
    val tags: String?,
    val trash: Boolean,
    val memory: Boolean,
    val globalOrder: Long,
    val dateOfPurchase: Long,
    val purchaseDateText: String? = null,
    val createDate: Long,
    val wardrobeID: Long,
    val userID: Long,
    val manualCount: Long,
    val itemStatus: Int = 2,
    val archivedBySoldStatus: Boolean = false,
    val suitableTempEnabled: Boolean = false,
    val suitableTempMin: Int = 0,
    val suitableTempMax: Int = 0,
    val wearStatsMode: Int = 0,
    val rating: Int = 0,
    val link: String? = null,
    val remark: String? = null,
    val remarkImgs: String? = null,
    val match: String? = null,
    val inspiration: String? = null,
    // 统计字段
    val wearCount: Int = 0,
    val avgPrice: Float? = null,
    val recent: String? = null
) {
    /**
     * 转换为 ItemModel
     */
    fun toItemModel(): ItemModel {
        // Builds the model by passing each matching field by name; seasonInt is handed over as
        // season_int, and a null avgPrice becomes 0f, so an item whose average price was not
        // computed ends up with avgPrice 0f rather than null. Optional fields such as sizeDetails
        // or link are passed through unchanged, null included.
        return ItemModel(
            globalOrder = globalOrder,
            imgName = imgName,
            classID = classID,
            subClassID = subClassID,
            season = season,
            season_int = seasonInt,
            color = color,
            location = location,
            brand = brand,
            price = price,
            size = size,
            sizeDetails = sizeDetails,
            link = link,
            dateOfPurchase = dateOfPurchase,
            purchaseDateText = purchaseDateText,
            material = material,
            tags = tags,
            remark = remark,
            remarkImgs = remarkImgs,
            trash = trash,
            memory = memory,
            match = match,
            inspiration = inspiration,
            manualCount = manualCount,
            itemStatus = itemStatus,
            archivedBySoldStatus = archivedBySoldStatus,
            suitableTempEnabled = suitableTempEnabled,
            suitableTempMin = suitableTempMin,
            suitableTempMax = suitableTempMax,
            wearStatsMode = wearStatsMode,
            rating = rating,
            // wearCount is the computed wear total; manualCount stays a separate field.
            wearCount = wearCount,
            avgPrice = avgPrice ?: 0f,
            recent = recent
        ).also {
            // The base-model fields are not constructor parameters.
            it.ID = id
            // These assignments run inside also, on the same instance the function returns, so the
            // caller receives the model with its id, name, creation time and owner fields already
            // copied from this row.
            it.name = name
            it.createDate = createDate
            it.wardrobeID = wardrobeID
            it.userID = userID
        }
    }
}
