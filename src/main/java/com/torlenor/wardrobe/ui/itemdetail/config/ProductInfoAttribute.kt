/*
 * Lists the attributes inside the product-info section. Each one carries a numeric id, a title
 * resource and a field name string, and can be looked up by id.
 */
package com.torlenor.wardrobe.ui.itemdetail.config

import androidx.annotation.StringRes
import com.torlenor.wardrobe.R

/**
 * 商品信息分区内部的二级属性。
 *
 * 通过id查找对应的属性。
 */
enum class ProductInfoAttribute(
    val id: Int,
    @param:StringRes val titleRes: Int,
    /** 该二级属性对应的字段名。 */
    val fieldName: String
) {
    BRAND(0, R.string.item_flow_batch_field_brand, "brand"),
    PRICE(1, R.string.item_flow_batch_field_price, "price"),
    SIZE(2, R.string.item_flow_batch_field_size, "size"),
    /**
     * SIZE_DETAILS has id 6 even though it is declared fourth, so lookups must use id and not
     * position.
     */
    SIZE_DETAILS(6, R.string.item_flow_batch_field_size_details, "sizeDetails"),
    LINK(3, R.string.item_flow_batch_field_link, "link"),
    PURCHASE_DATE(4, R.string.item_flow_batch_field_purchase_date, "purchaseDate"),
    QUANTITY(5, R.string.item_flow_batch_field_quantity, "quantity");

    companion object {
        /**
         * Returns the entry whose id matches, or null for an unmatched id such as 7.
         */
        fun fromId(id: Int): ProductInfoAttribute? {
            return entries.firstOrNull { it.id == id }
        }
    }
}
