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
        // The constructor's id takes globalOrder, not the row id; the row id is set afterwards
        // through setID, so the order of these two assignments decides which value the model
        // keeps.
        return ItemModel(
            id = globalOrder,
            localFileName = imgName,
            clcId = classID,
            sClcId = subClassID,
            season = season,
            seasonInt = seasonInt,
            color = color,
            location = location,
            brand = brand,
            price = price,
            size = size,
            sizeDetails = sizeDetails,
            buyLink = link,
            purchaseDate = dateOfPurchase,
            purchaseDateText = purchaseDateText,
            material = material,
            tags = tags,
            notes = remark,
            notesImgs = remarkImgs,
            isOnTrial = memory,
            trashed = trash,
            scene = match,
            inspiration = inspiration,
            manualWearCount = manualCount,
            itemStatus = itemStatus,
            archivedBySoldStatus = archivedBySoldStatus,
            suitableTempEnabled = suitableTempEnabled,
            suitableTempMin = suitableTempMin,
            suitableTempMax = suitableTempMax,
            wearStatsMode = wearStatsMode,
            rating = rating
        ).also {
            // Row id, name, create date, wardrobe and user ids and the stats go through setters
            // after construction because the constructor call does not pass them.
            it.setID(id)
            it.setName(name)
            it.setCreateDate(createDate)
            it.setWardrobeID(wardrobeID)
            it.setUserID(userID)
            // wearCount is the computed wear total; manualCount goes separately into
            // manualWearCount above, so the two counts stay apart.
            it.setWearCount(wearCount)
            // avgPrice is null when no average was computed; the model then gets 0f instead.
            it.setAvgPrice(avgPrice ?: 0f)
            // recent is passed as is, so it may be null.
            it.setRecent(recent)
        }
    }
}
