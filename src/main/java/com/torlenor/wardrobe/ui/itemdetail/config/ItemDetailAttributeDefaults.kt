/*
 * Builds the factory-default layout of the item detail page: the section order, a visibility mode
 * for each section, and item-level entries for the sections that have attributes. Each section's
 * displayOrder comes from its index in defaultSectionOrder. Item modes come from
 * defaultItemDisplayMode, which turns on only three attributes' non-ALWAYS modes.
 * supportsItemConfig and supportsSectionMode split the sections into those configured per
 * attribute and those configured as a whole.
 */
package com.torlenor.wardrobe.ui.itemdetail.config

object ItemDetailAttributeDefaults {
    fun defaultConfigs(): List<ItemDetailSectionConfig> {
        // Each section gets its list index as its order, for example PHOTO 0, BASIC_INFO 1 and
        // WEAR_DAYS 8, and every section starts as ALWAYS.
        return defaultSectionOrder().mapIndexed { index, sectionType ->
            ItemDetailSectionConfig(
                sectionId = sectionType.id,
                displayOrder = index,
                displayMode = ItemDetailDisplayMode.ALWAYS,
                itemConfigs = defaultItemConfigs(sectionType)
            )
        }
    }

    fun defaultSectionConfig(sectionType: ItemDetailSectionType): ItemDetailSectionConfig {
        return ItemDetailSectionConfig(
            sectionId = sectionType.id,
            displayOrder = defaultSectionOrder().indexOf(sectionType),
            displayMode = ItemDetailDisplayMode.ALWAYS,
            itemConfigs = defaultItemConfigs(sectionType)
        )
    }

    fun defaultItemConfigs(sectionType: ItemDetailSectionType): List<ItemDetailItemConfig> {
        return when (sectionType) {
            // Basic info uses each attribute's id as its display order, so its default order
            // follows the ids.
            ItemDetailSectionType.BASIC_INFO -> BasicInfoAttribute.entries.map { attribute ->
                ItemDetailItemConfig(
                    itemId = attribute.id,
                    displayOrder = attribute.id,
                    displayMode = defaultItemDisplayMode(sectionType, attribute.id)
                )
            }
            ItemDetailSectionType.PRODUCT_INFO -> ProductInfoAttribute.entries.map { attribute ->
                ItemDetailItemConfig(
                    itemId = attribute.id,
                    displayOrder = defaultProductInfoDisplayOrder(attribute),
                    displayMode = defaultItemDisplayMode(sectionType, attribute.id)
                )
            }
            else -> emptyList()
        }
    }

    fun defaultItemDisplayMode(
        sectionType: ItemDetailSectionType,
        itemId: Int
    ): ItemDetailDisplayMode {
        // Each match checks the section as well as the id, so an equal id in the other section is
        // not affected.
        return when {
            sectionType == ItemDetailSectionType.BASIC_INFO &&
                itemId == BasicInfoAttribute.SUITABLE_TEMPERATURE.id -> {
                ItemDetailDisplayMode.WHEN_HAS_CONTENT
            }
            sectionType == ItemDetailSectionType.PRODUCT_INFO &&
                itemId == ProductInfoAttribute.QUANTITY.id -> {
                ItemDetailDisplayMode.NEVER
            }
            sectionType == ItemDetailSectionType.PRODUCT_INFO &&
                itemId == ProductInfoAttribute.SIZE_DETAILS.id -> {
                ItemDetailDisplayMode.WHEN_HAS_CONTENT
            }
            else -> ItemDetailDisplayMode.ALWAYS
        }
    }

    /**
     * This is an exhaustive when over the enum, so a new ProductInfoAttribute entry fails to
     * compile until it is given a position here.
     */
    private fun defaultProductInfoDisplayOrder(attribute: ProductInfoAttribute): Int {
        return when (attribute) {
            ProductInfoAttribute.BRAND -> 0
            ProductInfoAttribute.PRICE -> 1
            ProductInfoAttribute.SIZE -> 2
            ProductInfoAttribute.SIZE_DETAILS -> 3
            ProductInfoAttribute.LINK -> 4
            ProductInfoAttribute.PURCHASE_DATE -> 5
            ProductInfoAttribute.QUANTITY -> 6
        }
    }

    /**
     * Exactly the two sections for which defaultItemConfigs returns entries.
     */
    fun supportsItemConfig(sectionType: ItemDetailSectionType): Boolean {
        return sectionType == ItemDetailSectionType.BASIC_INFO ||
            sectionType == ItemDetailSectionType.PRODUCT_INFO
    }

    /**
     * PHOTO, BASIC_INFO and PRODUCT_INFO are excluded.
     */
    fun supportsSectionMode(sectionType: ItemDetailSectionType): Boolean {
        return sectionType == ItemDetailSectionType.RATING ||
            sectionType == ItemDetailSectionType.TAGS ||
            sectionType == ItemDetailSectionType.REMARK ||
            sectionType == ItemDetailSectionType.RELATED_MATCH ||
            sectionType == ItemDetailSectionType.WEAR_COUNT ||
            sectionType == ItemDetailSectionType.WEAR_DAYS
    }

    fun defaultSectionOrder(): List<ItemDetailSectionType> {
        return listOf(
            ItemDetailSectionType.PHOTO,
            ItemDetailSectionType.BASIC_INFO,
            ItemDetailSectionType.PRODUCT_INFO,
            ItemDetailSectionType.RATING,
            ItemDetailSectionType.TAGS,
            ItemDetailSectionType.REMARK,
            ItemDetailSectionType.RELATED_MATCH,
            ItemDetailSectionType.WEAR_COUNT,
            ItemDetailSectionType.WEAR_DAYS
        )
    }
}
