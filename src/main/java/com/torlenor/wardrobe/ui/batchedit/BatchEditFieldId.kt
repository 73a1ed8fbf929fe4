/*
 * Lists every field the batch editor can change, each with its title string, the item-detail
 * section it belongs to, the kind of typed input it takes, and its display style, which is TEXT
 * unless given. Entries are declared grouped by section type, first BASIC_INFO, then PRODUCT_INFO,
 * TAGS and REMARK. So iterating the entries in declaration order meets each section as one
 * consecutive run.
 */
package com.torlenor.wardrobe.ui.batchedit

import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.ui.itemdetail.config.ItemDetailSectionType

enum class BatchEditFieldId(
    val titleRes: Int,
    val sectionType: ItemDetailSectionType,
    val inputKind: BatchEditInputKind,
    val displayStyle: BatchEditDisplayStyle = BatchEditDisplayStyle.TEXT
) {
    /**
     * NAME and LINK are the only fields with TEXT input.
     */
    NAME(
        R.string.item_flow_batch_field_name,
        ItemDetailSectionType.BASIC_INFO,
        BatchEditInputKind.TEXT
    ),
    CATEGORY(
        R.string.item_flow_batch_field_category,
        ItemDetailSectionType.BASIC_INFO,
        BatchEditInputKind.NONE
    ),
    /**
     * COLOR is the only field displayed with the COLOR style.
     */
    COLOR(
        R.string.item_flow_batch_field_color,
        ItemDetailSectionType.BASIC_INFO,
        BatchEditInputKind.NONE,
        BatchEditDisplayStyle.COLOR
    ),
    SEASON(
        R.string.item_flow_batch_field_season,
        ItemDetailSectionType.BASIC_INFO,
        BatchEditInputKind.NONE
    ),
    SUITABLE_TEMPERATURE(
        R.string.item_flow_batch_field_temperature,
        ItemDetailSectionType.BASIC_INFO,
        BatchEditInputKind.NONE
    ),
    LOCATION(
        R.string.item_flow_batch_field_location,
        ItemDetailSectionType.BASIC_INFO,
        BatchEditInputKind.NONE
    ),
    STATUS(
        R.string.item_flow_batch_field_status,
        ItemDetailSectionType.BASIC_INFO,
        BatchEditInputKind.NONE
    ),
    BRAND(
        R.string.item_flow_batch_field_brand,
        ItemDetailSectionType.PRODUCT_INFO,
        BatchEditInputKind.NONE
    ),
    /**
     * PRICE alone takes DECIMAL input, and QUANTITY alone takes INTEGER input.
     */
    PRICE(
        R.string.item_flow_batch_field_price,
        ItemDetailSectionType.PRODUCT_INFO,
        BatchEditInputKind.DECIMAL
    ),
    /**
     * SIZE and TAGS are the two fields shown with the TAGS style.
     */
    SIZE(
        R.string.item_flow_batch_field_size,
        ItemDetailSectionType.PRODUCT_INFO,
        BatchEditInputKind.NONE,
        BatchEditDisplayStyle.TAGS
    ),
    SIZE_DETAILS(
        R.string.item_flow_batch_field_size_details,
        ItemDetailSectionType.PRODUCT_INFO,
        BatchEditInputKind.NONE
    ),
    LINK(
        R.string.item_flow_batch_field_link,
        ItemDetailSectionType.PRODUCT_INFO,
        BatchEditInputKind.TEXT
    ),
    PURCHASE_DATE(
        R.string.item_flow_batch_field_purchase_date,
        ItemDetailSectionType.PRODUCT_INFO,
        BatchEditInputKind.NONE
    ),
    QUANTITY(
        R.string.item_flow_batch_field_quantity,
        ItemDetailSectionType.PRODUCT_INFO,
        BatchEditInputKind.INTEGER
    ),
    TAGS(
        R.string.item_flow_batch_field_tags,
        ItemDetailSectionType.TAGS,
        BatchEditInputKind.NONE,
        BatchEditDisplayStyle.TAGS
    ),
    /**
     * REMARK is the only field in the REMARK section and the only one with REMARK input.
     */
    REMARK(
        R.string.item_flow_batch_field_remark,
        ItemDetailSectionType.REMARK,
        BatchEditInputKind.REMARK
    )
}
