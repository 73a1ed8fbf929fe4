/*
 * Defines the row shape for an item query that also carries a wear count, and maps it and three
 * similar stats rows into the shared ItemModel. Each toItemModel builds a new ItemModel, copies
 * the same block of item columns from its receiver, then sets its own extra statistic: wearCount,
 * avgPrice with wearCount, recent, or relatedMatchCount. The mappers share no state and can be
 * called in any order. They only read their receiver.
 */
package com.torlenor.wardrobe.data.model

import androidx.room.ColumnInfo

data class ItemWearStats(
    @ColumnInfo(name = "ID") val id: Long,
    val name: String?,
    val imgName: String?,
    val classID: Long,
    val subClassID: Long,
    val season: String?,
    @ColumnInfo(name = "season_int") val seasonInt: Long,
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
    @ColumnInfo(name = "purchase_date") val purchaseDateText: String? = null,
    val createDate: Long,
    val wardrobeID: Long,
    val userID: Long,
    val manualCount: Long,
    @ColumnInfo(name = "item_status") val itemStatus: Int = 2,
    @ColumnInfo(name = "archived_by_sold_status") val archivedBySoldStatus: Boolean = false,
    val suitableTempEnabled: Boolean,
    val suitableTempMin: Int,
    val suitableTempMax: Int,
    @ColumnInfo(name = "wear_stats_mode") val wearStatsMode: Int = 0,
    val rating: Int = 0,
    val link: String?,
    val remark: String?,
    val remarkImgs: String?,
    val match: String?,
    val inspiration: String?,
    val wearCount: Int
)

fun ItemWearStats.toItemModel(): ItemModel {
    /**
     * also hands the new ItemModel to the block to fill its mutable properties and returns that
     * same object. Each call yields a separate model, and changing it later leaves this row
     * untouched.
     */
    return ItemModel().also { item ->
        item.ID = id
        item.name = name
        item.globalOrder = globalOrder
        item.imgName = imgName
        item.classID = classID
        item.subClassID = subClassID
        item.season = season
        // The text season and the numeric season_int are both copied as they are; nothing here
        // checks that they agree.
        item.season_int = seasonInt
        item.color = color
        item.location = location
        item.brand = brand
        item.price = price
        item.size = size
        item.sizeDetails = sizeDetails
        item.link = link
        item.dateOfPurchase = dateOfPurchase
        // The numeric dateOfPurchase and the text purchaseDateText are copied side by side with no
        // conversion between them. A null text stays null.
        item.purchaseDateText = purchaseDateText
        item.material = material
        item.tags = tags
        item.remark = remark
        item.remarkImgs = remarkImgs
        item.trash = trash
        item.memory = memory
        item.match = match
        item.inspiration = inspiration
        item.manualCount = manualCount
        // itemStatus and wearStatsMode pass through unchanged. A row built without them carries
        // the class defaults, 2 and 0, into the model.
        item.itemStatus = itemStatus
        item.archivedBySoldStatus = archivedBySoldStatus
        item.suitableTempEnabled = suitableTempEnabled
        item.suitableTempMin = suitableTempMin
        item.suitableTempMax = suitableTempMax
        item.wearStatsMode = wearStatsMode
        item.rating = rating
        item.createDate = createDate
        item.wardrobeID = wardrobeID
        item.userID = userID
        // wearCount is the statistic this row adds. The ItemRecentStats and ItemMatchCountStats
        // mappers below never set it, so their models keep whatever a new ItemModel holds there.
        item.wearCount = wearCount
    }
}

/**
 * Does the same column-by-column copy as the wear-stats mapper, then sets both wearCount and
 * avgPrice. A model from this path therefore carries the wear count as well as the average.
 */
fun ItemAvgPriceStats.toItemModel(): ItemModel {
    return ItemModel().also { item ->
        item.ID = id
        item.name = name
        item.globalOrder = globalOrder
        item.imgName = imgName
        item.classID = classID
        item.subClassID = subClassID
        item.season = season
        item.season_int = seasonInt
        item.color = color
        item.location = location
        item.brand = brand
        item.price = price
        item.size = size
        item.sizeDetails = sizeDetails
        item.link = link
        item.dateOfPurchase = dateOfPurchase
        item.purchaseDateText = purchaseDateText
        item.material = material
        item.tags = tags
        item.remark = remark
        item.remarkImgs = remarkImgs
        item.trash = trash
        item.memory = memory
        item.match = match
        item.inspiration = inspiration
        item.manualCount = manualCount
        item.itemStatus = itemStatus
        item.archivedBySoldStatus = archivedBySoldStatus
        item.suitableTempEnabled = suitableTempEnabled
        item.suitableTempMin = suitableTempMin
        item.suitableTempMax = suitableTempMax
        item.wearStatsMode = wearStatsMode
        item.rating = rating
        item.createDate = createDate
        item.wardrobeID = wardrobeID
        item.userID = userID
        item.wearCount = wearCount
        item.avgPrice = avgPrice
    }
}

/**
 * Copies the common item columns and then recent. It does not touch wearCount, avgPrice or
 * relatedMatchCount.
 */
fun ItemRecentStats.toItemModel(): ItemModel {
    return ItemModel().also { item ->
        item.ID = id
        item.name = name
        item.globalOrder = globalOrder
        item.imgName = imgName
        item.classID = classID
        item.subClassID = subClassID
        item.season = season
        item.season_int = seasonInt
        item.color = color
        item.location = location
        item.brand = brand
        item.price = price
        item.size = size
        item.sizeDetails = sizeDetails
        item.link = link
        item.dateOfPurchase = dateOfPurchase
        item.purchaseDateText = purchaseDateText
        item.material = material
        item.tags = tags
        item.remark = remark
        item.remarkImgs = remarkImgs
        item.trash = trash
        item.memory = memory
        item.match = match
        item.inspiration = inspiration
        item.manualCount = manualCount
        item.itemStatus = itemStatus
        item.archivedBySoldStatus = archivedBySoldStatus
        item.suitableTempEnabled = suitableTempEnabled
        item.suitableTempMin = suitableTempMin
        item.suitableTempMax = suitableTempMax
        item.wearStatsMode = wearStatsMode
        item.rating = rating
        item.createDate = createDate
        item.wardrobeID = wardrobeID
        item.userID = userID
        item.recent = recent
    }
}

/**
 * Copies the common item columns and sets relatedMatchCount. Like the recent mapper, it leaves
 * wearCount and avgPrice as a fresh ItemModel has them.
 */
fun ItemMatchCountStats.toItemModel(): ItemModel {
    return ItemModel().also { item ->
        item.ID = id
        item.name = name
        item.globalOrder = globalOrder
        item.imgName = imgName
        item.classID = classID
        item.subClassID = subClassID
        item.season = season
        item.season_int = seasonInt
        item.color = color
        item.location = location
        item.brand = brand
        item.price = price
        item.size = size
        item.sizeDetails = sizeDetails
        item.link = link
        item.dateOfPurchase = dateOfPurchase
        item.purchaseDateText = purchaseDateText
        item.material = material
        item.tags = tags
        item.remark = remark
        item.remarkImgs = remarkImgs
        item.trash = trash
        item.memory = memory
        item.match = match
        item.inspiration = inspiration
        item.manualCount = manualCount
        item.itemStatus = itemStatus
        item.archivedBySoldStatus = archivedBySoldStatus
        item.suitableTempEnabled = suitableTempEnabled
        item.suitableTempMin = suitableTempMin
        item.suitableTempMax = suitableTempMax
        item.wearStatsMode = wearStatsMode
        item.rating = rating
        item.createDate = createDate
        item.wardrobeID = wardrobeID
        item.userID = userID
        item.relatedMatchCount = relatedMatchCount
    }
}
