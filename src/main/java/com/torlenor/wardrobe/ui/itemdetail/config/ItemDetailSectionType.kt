/*
 * Lists the fixed item-detail sections, each with a numeric id and a title string resource, and
 * maps stored ids back to their entries.
 */
package com.torlenor.wardrobe.ui.itemdetail.config

import androidx.annotation.StringRes
import com.torlenor.wardrobe.R

/**
 * 单品详情页固定分区类型。
 *
 * 通过id查找对应的分区类型。
 */
enum class ItemDetailSectionType(
    val id: Int,
    @param:StringRes val titleRes: Int
) {
    PHOTO(0, R.string.item_flow_section_photo),
    BASIC_INFO(1, R.string.item_flow_section_basic_info),
    PRODUCT_INFO(2, R.string.item_flow_section_product_info),
    /**
     * Ids do not follow declaration order: RATING is 8 but is declared fourth. Code must match on
     * id, never on ordinal.
     */
    RATING(8, R.string.rating_my_rating),
    TAGS(3, R.string.item_flow_section_tags),
    REMARK(4, R.string.item_flow_section_remark),
    RELATED_MATCH(5, R.string.item_flow_section_related_matches),
    WEAR_COUNT(6, R.string.item_flow_section_wear_count),
    WEAR_DAYS(7, R.string.item_flow_section_wear_days);

    companion object {
        /**
         * Scans the entries in turn and returns null for an unknown id, for example 9.
         */
        fun fromId(id: Int): ItemDetailSectionType? {
            return entries.firstOrNull { it.id == id }
        }
    }
}
