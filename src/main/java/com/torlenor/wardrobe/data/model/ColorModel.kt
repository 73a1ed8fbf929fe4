/*
 * Holds a color row for the DB_Color table: a hex string, an idx column that defaults to 0, and a
 * systemKey. It turns these into a display name. A stored name that is not blank comes first, then
 * a fixed lookup by hex value.
 */
package com.torlenor.wardrobe.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import java.util.Locale

@Entity(tableName = "DB_Color")
data class ColorModel(
    var hex: String? = null,//对应颜色值
    @ColumnInfo(defaultValue = "0")
    var idx: Long = 0,
    override var systemKey: String? = null
) : WardrobeBaseModel(), SystemNamedModel {

    /**
     * 获取显示用颜色名称
     * 优先级：
     * 1. 如果数据库中name字段有值，则使用name字段
     * 2. 如果name字段为空，则根据hex值返回对应的颜色名称
     * 3. 如果hex值对应的颜色名称未知，则返回默认名称
     */
    fun getDisplayName(): String {
        // 1. 优先使用颜色名称字段（name）
        this.name?.let { dbName ->
            if (dbName.isNotBlank()) {
                // A name made only of whitespace is skipped, so it falls through to the hex
                // lookup.
                return dbName
            }
        }

        // 2. 如果数据库中没有名称，根据hex值返回系统颜色名称
        return when (hex?.uppercase(Locale.ROOT)) {
            "#FF0000", "#F00" -> "红色"
            "#00FF00", "#0F0" -> "绿色"
            "#0000FF", "#00F" -> "蓝色"
            "#FFFF00", "#FF0" -> "黄色"
            "#FF00FF", "#F0F" -> "紫色"
            "#00FFFF", "#0FF" -> "青色"
            "#FFA500" -> "橙色"
            "#000000", "#000" -> "黑色"
            "#FFFFFF", "#FFF" -> "白色"
            "#808080" -> "灰色"
            "#800000" -> "栗色"
            "#008000" -> "深绿色"
            "#000080" -> "深蓝色"
            "#800080" -> "紫色"
            else ->{
                // The lookup ignores case because hex is uppercased with Locale.ROOT, so "#ff0000"
                // gives 红色. Unmatched values keep their original case: "#abc123" gives "自定义颜色
                // #abc123", and a null hex gives "未命名颜色".
                hex?.let { "自定义颜色 $it" } ?: "未命名颜色"
            }
        }
    }

}
