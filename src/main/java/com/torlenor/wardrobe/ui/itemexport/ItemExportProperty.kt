/*
 * Enumerates the item properties an export can include, each with a stored code plus one title for
 * the selection list and one for the header. The companion turns a list of saved codes into the
 * properties to export. Unknown codes drop out, IMAGE is always placed first, and the two gallery
 * properties never reach the result even when they are selected.
 */
package com.torlenor.wardrobe.ui.itemexport

import androidx.annotation.StringRes
import com.torlenor.wardrobe.R

enum class ItemExportProperty(
    val code: String,
    @StringRes val selectionTitleRes: Int,
    @StringRes val headerTitleRes: Int,
) {
    IMAGE(
        code = "image",
        selectionTitleRes = R.string.ui_export_image,
        headerTitleRes = R.string.ui_export_image,
    ),
    MORE_IMAGES(
        code = "extra_images",
        selectionTitleRes = R.string.ui_export_more_images,
        headerTitleRes = R.string.ui_export_more_images,
    ),
    REMARK_IMAGES(
        code = "remark_images",
        selectionTitleRes = R.string.ui_export_remark_images,
        headerTitleRes = R.string.ui_export_remark_images,
    ),
    ITEM_NAME(
        code = "item_name",
        selectionTitleRes = R.string.ui_export_item_name,
        headerTitleRes = R.string.ui_export_item_name,
    ),
    CATEGORY(
        code = "category",
        selectionTitleRes = R.string.ui_export_category,
        headerTitleRes = R.string.ui_export_category,
    ),
    COLOR(
        code = "color",
        selectionTitleRes = R.string.ui_export_color,
        headerTitleRes = R.string.ui_export_color,
    ),
    SEASON(
        code = "season",
        selectionTitleRes = R.string.ui_export_season,
        headerTitleRes = R.string.ui_export_season,
    ),
    LOCATION(
        code = "location",
        selectionTitleRes = R.string.ui_export_location,
        headerTitleRes = R.string.ui_export_location,
    ),
    SUITABLE_TEMPERATURE(
        code = "suitable_temperature",
        selectionTitleRes = R.string.ui_export_temperature,
        headerTitleRes = R.string.ui_export_temperature,
    ),
    STATUS(
        code = "status",
        selectionTitleRes = R.string.item_status,
        headerTitleRes = R.string.item_status,
    ),
    BRAND(
        code = "brand",
        selectionTitleRes = R.string.ui_export_brand,
        headerTitleRes = R.string.ui_export_brand,
    ),
    PRICE(
        code = "price",
        selectionTitleRes = R.string.ui_export_price,
        headerTitleRes = R.string.ui_export_price,
    ),
    SIZE(
        code = "size",
        selectionTitleRes = R.string.ui_export_size,
        headerTitleRes = R.string.ui_export_size,
    ),
    PURCHASE_LINK(
        code = "purchase_link",
        selectionTitleRes = R.string.ui_export_purchase_link,
        headerTitleRes = R.string.ui_export_purchase_link,
    ),
    PURCHASE_DATE(
        code = "purchase_date",
        selectionTitleRes = R.string.ui_export_purchase_date,
        headerTitleRes = R.string.ui_export_purchase_date,
    ),
    QUANTITY(
        code = "quantity",
        selectionTitleRes = R.string.ui_export_quantity,
        headerTitleRes = R.string.ui_export_quantity,
    ),
    TAGS(
        code = "tags",
        selectionTitleRes = R.string.ui_export_tags,
        headerTitleRes = R.string.ui_export_tags,
    ),
    /**
     * REMARK is the only entry whose selection title and header title use different strings.
     */
    REMARK(
        code = "remark",
        selectionTitleRes = R.string.ui_export_remark_selection,
        headerTitleRes = R.string.ui_export_remark_header,
    ),
    WEAR_COUNT(
        code = "wear_count",
        selectionTitleRes = R.string.ui_export_wear_count,
        headerTitleRes = R.string.ui_export_wear_count,
    ),
    RATING(
        code = "rating",
        selectionTitleRes = R.string.ui_export_rating,
        headerTitleRes = R.string.ui_export_rating,
    );

    companion object {
        /**
         * IMAGE is left out of the selectable list because exportProperties adds it on its own.
         * The gallery properties stay selectable.
         */
        val selectableProperties: List<ItemExportProperty> = values().filterNot { it == IMAGE }
        /**
         * Every selectable code starts out selected, in declaration order, and this includes the
         * gallery codes.
         */
        val defaultSelectedCodes: List<String> = selectableProperties.map { it.code }
        /**
         * Codes for these two properties can be selected, but exportProperties drops them.
         */
        private val galleryProperties: Set<ItemExportProperty> = setOf(MORE_IMAGES, REMARK_IMAGES)

        /**
         * Returns null for codes that match no entry, which lets callers skip unknown codes.
         */
        fun fromCode(code: String): ItemExportProperty? = values().firstOrNull { it.code == code }

        /**
         * The result keeps the order of selectedCodes after IMAGE. For example, ["color",
         * "extra_images", "bogus", "image", "color"] gives [IMAGE, COLOR, COLOR], because
         * duplicates are not removed.
         */
        fun exportProperties(selectedCodes: List<String>): List<ItemExportProperty> {
            // Filtering IMAGE out here keeps it from appearing twice when the code list contains
            // "image".
            val selected = selectedCodes.mapNotNull { fromCode(it) }
                .filter { it != IMAGE && it !in galleryProperties }
            // An empty selection still yields [IMAGE].
            return listOf(IMAGE) + selected
        }
    }
}
