package com.torlenor.wardrobe.ui.itemdetail.config

import androidx.annotation.StringRes
import com.torlenor.wardrobe.R

/**
 * 基本信息分区内部的二级属性。
 */
enum class BasicInfoAttribute(
    val id: Int,
    @param:StringRes val titleRes: Int,
    val fieldName: String
) {
    NAME(0, R.string.item_flow_batch_field_name, "name"),
    CATEGORY(1, R.string.item_flow_batch_field_category, "category"),
    COLOR(2, R.string.item_flow_batch_field_color, "color"),
    SEASON(3, R.string.item_flow_batch_field_season, "season"),
    SUITABLE_TEMPERATURE(4, R.string.item_flow_batch_field_temperature, "suitableTemperature"),
    LOCATION(5, R.string.item_flow_batch_field_location, "location"),
    STATUS(6, R.string.item_flow_batch_field_status, "status");

    companion object {
        fun fromId(id: Int): BasicInfoAttribute? = entries.firstOrNull { it.id == id }
    }
}
