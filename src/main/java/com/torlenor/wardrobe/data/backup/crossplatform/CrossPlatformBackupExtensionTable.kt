package com.torlenor.wardrobe.data.backup.crossplatform

import com.google.gson.annotations.SerializedName

/**
 * 扩展表导出信息
 */
data class CrossPlatformBackupExtensionTable(
    @SerializedName("table_name") val tableName: String,
    @SerializedName("data_path") val dataPath: String,      // 数据文件路径
    @SerializedName("schema_path") val schemaPath: String,  // 列信息文件路径
    @SerializedName("row_count") val rowCount: Int,
    @SerializedName("column_count") val columnCount: Int
)
