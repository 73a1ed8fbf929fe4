/*
 * Converts two query result shapes, MatchItemWearStats and MatchItemRecentStats, into
 * MatchItemModel. Each mapping passes the shared fields through the constructor, then sets ID,
 * name, wardrobeID, userID and createDate in an apply block, plus the one statistic its source
 * carries. The JvmName annotation fixes the Java class name for these top-level functions.
 */
@file:JvmName("MatchItemWearStatsKt")

package com.torlenor.wardrobe.data.model

fun MatchItemWearStats.toMatchItemModel(): MatchItemModel {
    return MatchItemModel(
        type = type,
        globalOrder = globalOrder,
        occassionIDs = occassionIDs,
        occassionBitMask = occassionBitMask,
        imgName = imgName,
        itemsInfo = itemsInfo,
        contentBgInfo = contentBgInfo,
        season = season,
        season_int = season_int,
        tags = tags,
        remark = remark,
        remarkImgs = remarkImgs,
        relatedItemIDs = relatedItemIDs,
        memory = memory,
        trash = trash,
        suitableTempEnabled = suitableTempEnabled,
        suitableTempMin = suitableTempMin,
        suitableTempMax = suitableTempMax,
        rating = rating,
    ).apply {
        ID = id
        // The receiver label is needed because inside apply a bare name refers to the model's own
        // property, which would copy each value onto itself.
        name = this@toMatchItemModel.name
        wardrobeID = this@toMatchItemModel.wardrobeID
        userID = this@toMatchItemModel.userID
        createDate = this@toMatchItemModel.createDate
        wearCount = this@toMatchItemModel.wearCount
    }
}

fun MatchItemRecentStats.toMatchItemModel(): MatchItemModel {
    return MatchItemModel(
        type = type,
        globalOrder = globalOrder,
        occassionIDs = occassionIDs,
        occassionBitMask = occassionBitMask,
        imgName = imgName,
        itemsInfo = itemsInfo,
        contentBgInfo = contentBgInfo,
        season = season,
        season_int = season_int,
        tags = tags,
        remark = remark,
        remarkImgs = remarkImgs,
        relatedItemIDs = relatedItemIDs,
        memory = memory,
        trash = trash,
        suitableTempEnabled = suitableTempEnabled,
        suitableTempMin = suitableTempMin,
        suitableTempMax = suitableTempMax,
        rating = rating,
    ).apply {
        ID = id
        name = this@toMatchItemModel.name
        wardrobeID = this@toMatchItemModel.wardrobeID
        userID = this@toMatchItemModel.userID
        createDate = this@toMatchItemModel.createDate
        // This mapping sets recent instead of wearCount, so the model's wearCount keeps whatever
        // default it has.
        recent = this@toMatchItemModel.recent
    }
}
