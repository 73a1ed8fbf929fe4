package com.torlenor.wardrobe.data.backup.crossplatform

import com.google.gson.annotations.SerializedName

/**
 * 备份中各核心数据的数量明细
 */
data class CrossPlatformBackupDataCounts(
    @SerializedName("wardrobes") val wardrobes: Int = 0,
    @SerializedName("items") val items: Int = 0,
    @SerializedName("matches") val matches: Int = 0,
    @SerializedName("inspiration_collections") val inspirationCollections: Int = 0,
    @SerializedName("inspirations") val inspirations: Int = 0,
    @SerializedName("wear_logs") val wearLogs: Int = 0,
    @SerializedName("calendar_covers") val calendarCovers: Int = 0,
    @SerializedName("calendar_remarks") val calendarRemarks: Int = 0,

    @SerializedName("size_detail_definitions") val sizeDetailDefinitions: Int = 0,
    @SerializedName("size_detail_category_configs") val sizeDetailCategoryConfigs: Int = 0
)
