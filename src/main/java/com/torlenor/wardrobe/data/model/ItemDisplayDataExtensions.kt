/*
 * Turns an ItemDisplayData into the ordered rows of the item detail screen and writes edited
 * values back into it by field name. toDetailItemDataList first passes the section configs through
 * normalizedSectionConfigs, which merges them with the defaults and renumbers them. For each
 * section it checks hasContentForSection and shouldDisplayAttribute, then hands off to a
 * per-section builder. The basic-info and product-info builders repeat the same visibility test
 * for each attribute, in the order of the item configs. updateItemDisplayField and updateFields
 * work in the other direction and return modified copies; no function here mutates its receiver.
 */
package com.torlenor.wardrobe.data.model

import android.content.Context
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.ui.common.widgets.InfoGroupCardView
import com.torlenor.wardrobe.ui.itemdetail.DetailItemData
import com.torlenor.wardrobe.ui.itemdetail.config.BasicInfoAttribute
import com.torlenor.wardrobe.ui.itemdetail.config.ItemDetailAttributeDefaults
import com.torlenor.wardrobe.ui.itemdetail.config.ItemDetailDisplayMode
import com.torlenor.wardrobe.ui.itemdetail.config.ItemDetailItemConfig
import com.torlenor.wardrobe.ui.itemdetail.config.ItemDetailSectionConfig
import com.torlenor.wardrobe.ui.itemdetail.config.ItemDetailSectionType
import com.torlenor.wardrobe.ui.itemdetail.config.ProductInfoAttribute
import com.torlenor.wardrobe.utils.RatingUtils
import java.time.LocalDate
import java.time.temporal.ChronoUnit

/**
 * Prefix of the field name on each per-type tag row, followed by the type id (type 3 gives
 * "tags:3"), so these rows are never named like the single combined row "tags".
 */
const val ITEM_TAG_TYPE_FIELD_PREFIX = "tags:"

/**
 * Builds rows section by section in normalized order; every output row comes from one visible
 * section, so order in the result follows section order. The batch and image parameters only
 * affect PHOTO, splitTagTypes only TAGS, while temporaryShowAll and isCreateMode feed every
 * visibility check. An empty attributeConfigs list falls back to the defaults inside
 * normalizedSectionConfigs.
 */
fun ItemDisplayData.toDetailItemDataList(
    context: Context,
    isBatchMode: Boolean = false,
    batchImagePaths: List<String> = emptyList(),
    batchCurrentIndex: Int = 0,
    displayImageIndex: Int = 0,
    imageVariantToggleItem: DetailItemData.ImageVariantToggleItem? = null,
    attributeConfigs: List<ItemDetailSectionConfig> = ItemDetailAttributeDefaults.defaultConfigs(),
    splitTagTypes: Boolean = false,
    temporaryShowAll: Boolean = false,
    isCreateMode: Boolean = false
): List<DetailItemData> {
    val items = mutableListOf<DetailItemData>()

    normalizedSectionConfigs(attributeConfigs).forEach { sectionConfig ->
        val sectionType = sectionConfig.sectionType ?: return@forEach
        // Content is judged on the raw data, before any placeholder text is substituted, so a
        // blank field never counts as filled.
        val hasContent = hasContentForSection(sectionType)
        val shouldDisplay = shouldDisplayAttribute(
            displayMode = sectionConfig.displayMode,
            hasContent = hasContent,
            temporaryShowAll = temporaryShowAll,
            isCreateMode = isCreateMode
        )

        // A hidden section adds no rows at all, including the image-variant toggle that the photo
        // builder would otherwise append.
        if (!shouldDisplay) return@forEach

        when (sectionType) {
            ItemDetailSectionType.PHOTO -> {
                // May add zero, one or two rows: a gallery only when there are image paths, and
                // the toggle whenever one was passed in.
                items += buildPhotoItems(
                    isBatchMode = isBatchMode,
                    batchImagePaths = batchImagePaths,
                    batchCurrentIndex = batchCurrentIndex,
                    displayImageIndex = displayImageIndex,
                    imageVariantToggleItem = imageVariantToggleItem,
                    isCreateMode = isCreateMode
                )
            }

            ItemDetailSectionType.BASIC_INFO -> {
                val basicInfoData = buildBasicInfoItems(context, sectionConfig, temporaryShowAll, isCreateMode)
                // The group is dropped when every attribute was filtered out, so a section forced
                // to ALWAYS can still yield no row.
                if (basicInfoData.any()) {
                    items.add(
                        DetailItemData.InfoGroupItem(
                            title = context.getString(sectionType.titleRes),
                            titleResId = sectionType.titleRes,
                            infoItems = basicInfoData
                        )
                    )
                }
            }

            ItemDetailSectionType.PRODUCT_INFO -> {
                val productInfoData = buildProductInfoItems(context, sectionConfig, temporaryShowAll, isCreateMode)
                if (productInfoData.any()) {
                    items.add(
                        DetailItemData.InfoGroupItem(
                            title = context.getString(sectionType.titleRes),
                            titleResId = sectionType.titleRes,
                            infoItems = productInfoData
                        )
                    )
                }
            }

            // Added whenever the section is visible, even when the rating is zero, for example
            // under ALWAYS or in create mode.
            ItemDetailSectionType.RATING -> {
                items.add(
                    DetailItemData.RatingItem(
                        rating = rating
                    )
                )
            }

            ItemDetailSectionType.TAGS -> {
                // Splitting needs both the flag and at least one group; otherwise one combined row
                // shows tagsText. A group with typeId 3 and names "A" and "B" becomes a row titled
                // with the group's typeName, named "tags:3", whose value is "A", the localized
                // separator, then "B".
                val tagItems = if (splitTagTypes && tagDisplayGroups.isNotEmpty()) {
                    tagDisplayGroups.map { group ->
                        InfoGroupCardView.InfoItemData(
                            title = group.typeName,
                            fieldName = "$ITEM_TAG_TYPE_FIELD_PREFIX${group.typeId}",
                            value = group.tagNames.joinToString(context.getString(R.string.item_flow_list_separator)),
                            interactionType = InfoGroupCardView.InteractionType.SELECTION
                        )
                    }
                } else {
                    listOf(
                        InfoGroupCardView.InfoItemData(
                            title = context.getString(R.string.item_flow_section_tags),
                            titleRes = R.string.item_flow_section_tags,
                            fieldName = "tags",
                            value = tagsText,
                            interactionType = InfoGroupCardView.InteractionType.SELECTION
                        )
                    )
                }
                // Unlike the info sections, the tags group is added even if its only row has a
                // blank value.
                items.add(
                    DetailItemData.InfoGroupItem(
                        title = context.getString(sectionType.titleRes),
                        titleResId = sectionType.titleRes,
                        infoItems = tagItems
                    )
                )
            }

            ItemDetailSectionType.REMARK -> {
                items.add(
                    DetailItemData.RemarkItem(
                        remark = remarkText,
                        imagePaths = remarkImagePaths
                    )
                )
            }

            ItemDetailSectionType.RELATED_MATCH -> {
                // The builder always returns one row, so this section always adds one item once it
                // is visible.
                items.add(buildRelatedMatchItem(context))
            }

            ItemDetailSectionType.WEAR_COUNT -> {
                // Passes the raw counters and long-wear fields through unchanged; any arithmetic
                // such as cost per wear is left to the row's consumer.
                items.add(
                    DetailItemData.WearStatsItem(
                        wearCount = calendarWearCount,
                        totalDays = usageDateCount,
                        manualWearCount = manualWearCount,
                        price = itemPrice,
                        wearStatsMode = wearStatsMode,
                        longWearDays = longWearDays,
                        isLongWearing = isLongWearing,
                        longWearStartDate = longWearStartDate
                    )
                )
            }

            // Visibility here depends on wearDates alone, so an item with only a manual count
            // shows wear stats but no calendar under WHEN_HAS_CONTENT.
            ItemDetailSectionType.WEAR_DAYS -> {
                items.add(
                    DetailItemData.CalendarDaysItem(
                        wearDates = wearDates
                    )
                )
            }
        }
    }

    return items
}

/**
 * Maps an edited field name to the property it changes and returns a copy; an unknown name returns
 * the receiver unchanged. Numeric fields never fail: "12.5" for price sets priceText "12.5" and
 * itemPrice 12.5, while "abc" keeps the text but sets itemPrice 0. Quantity is clamped, so "0" or
 * "x" both give 1. List fields split on commas and trim, so "a.jpg, b.jpg" gives two paths and a
 * blank value gives an empty list. A non-blank temperature also switches
 * suitableTemperatureEnabled on, and a blank one switches it off.
 */
fun ItemDisplayData.updateItemDisplayField(fieldName: String, newValue: String): ItemDisplayData {
    return when (fieldName) {
        "name" -> copy(name = newValue)
        "category" -> copy(category = newValue)
        "brand" -> copy(brandName = newValue)
        "price" -> copy(
            priceText = newValue,
            itemPrice = newValue.toFloatOrNull() ?: 0f
        )
        "size" -> copy(sizeText = newValue)
        "sizeDetails" -> copy(sizeDetailsText = newValue)
        "link" -> copy(purchaseLink = newValue)
        "color" -> copy(colorHex = newValue)
        "season" -> copy(seasonText = newValue)
        "suitableTemperature" -> copy(
            suitableTemperatureEnabled = newValue.isNotBlank(),
            suitableTemperatureText = newValue
        )
        "location" -> copy(locationName = newValue)
        "status" -> copy(statusText = newValue)
        "manualCount" -> copy(manualWearCount = newValue.toIntOrNull() ?: 0)
        "wearStatsMode" -> copy(wearStatsMode = newValue.toIntOrNull() ?: 0)
        "tags" -> copy(tagsText = newValue)
        "remark" -> copy(remarkText = newValue)
        "remarkImgs" -> copy(remarkImagePaths = if (newValue.isBlank()) emptyList() else newValue.split(",").map { it.trim() })
        "quantity" -> copy(quantity = newValue.toLongOrNull()?.coerceAtLeast(1L) ?: 1L)
        "purchaseDate" -> copy(purchaseDate = newValue)
        "rating" -> copy(rating = RatingUtils.normalize(newValue.toIntOrNull()))
        "extraImgNames" -> copy(extraImagePaths = if (newValue.isBlank()) emptyList() else newValue.split(",").map { it.trim() })
        else -> this
    }
}

/**
 * In batch mode the gallery prefers the batch paths, then the single imagePath if hasValidImage()
 * holds, otherwise nothing. Outside batch mode it uses allImagePaths(). Indexes are clamped into
 * range, so index 7 with three paths shows index 2 and a negative index shows 0.
 */
private fun ItemDisplayData.buildPhotoItems(
    isBatchMode: Boolean,
    batchImagePaths: List<String>,
    batchCurrentIndex: Int,
    displayImageIndex: Int,
    imageVariantToggleItem: DetailItemData.ImageVariantToggleItem?,
    isCreateMode: Boolean
): List<DetailItemData> {
    val items = mutableListOf<DetailItemData>()

    if (isBatchMode) {
        val effectivePaths = when {
            batchImagePaths.isNotEmpty() -> batchImagePaths
            hasValidImage() -> listOf(imagePath)
            else -> emptyList()
        }
        // The emptiness check is required: coerceIn(0, -1) on an empty list would throw
        // IllegalArgumentException because the range is invalid.
        if (effectivePaths.isNotEmpty()) {
            items.add(
                DetailItemData.ImageGalleryItem(
                    imagePaths = effectivePaths,
                    currentIndex = batchCurrentIndex.coerceIn(0, effectivePaths.lastIndex),
                    totalCount = 9,
                    hasEditButton = showEditButton,
                    isHighlighted = true,
                    isCreateMode = isCreateMode
                )
            )
        }
    } else {
        // The non-batch gallery uses positional arguments; its last one is true in create mode or
        // when itemId is positive.
        val imagePaths = allImagePaths()
        if (imagePaths.isNotEmpty()) {
            items.add(
                DetailItemData.ImageGalleryItem(
                    imagePaths,
                    displayImageIndex.coerceIn(0, imagePaths.lastIndex),
                    imagePaths.size,
                    showEditButton,
                    false,
                    false,
                    false,
                    isCreateMode || itemId > 0L
                )
            )
        }
    }

    // The toggle is appended after the gallery and is still added when no gallery was built.
    imageVariantToggleItem?.let(items::add)

    return items
}

/**
 * Builds one row for every BasicInfoAttribute up front, then lets the section's item configs
 * choose which rows appear and in what order. The map holds one entry per enum entry, as does the
 * exhaustive when in hasContentForBasicAttribute. A new attribute therefore needs an entry here as
 * well, or the lookup below returns null and the row silently disappears.
 */
private fun ItemDisplayData.buildBasicInfoItems(
    context: Context,
    sectionConfig: ItemDetailSectionConfig,
    temporaryShowAll: Boolean,
    isCreateMode: Boolean
): List<InfoGroupCardView.InfoItemData> {
    val fieldItems = linkedMapOf(
        BasicInfoAttribute.NAME to InfoGroupCardView.InfoItemData(
            title = context.getString(BasicInfoAttribute.NAME.titleRes),
            titleRes = BasicInfoAttribute.NAME.titleRes,
            fieldName = BasicInfoAttribute.NAME.fieldName,
            value = name,
            interactionType = InfoGroupCardView.InteractionType.TEXT_INPUT
        ),
        BasicInfoAttribute.CATEGORY to InfoGroupCardView.InfoItemData(
            title = context.getString(BasicInfoAttribute.CATEGORY.titleRes),
            titleRes = BasicInfoAttribute.CATEGORY.titleRes,
            fieldName = BasicInfoAttribute.CATEGORY.fieldName,
            value = category,
            interactionType = InfoGroupCardView.InteractionType.SELECTION
        ),
        BasicInfoAttribute.COLOR to InfoGroupCardView.InfoItemData(
            title = context.getString(BasicInfoAttribute.COLOR.titleRes),
            titleRes = BasicInfoAttribute.COLOR.titleRes,
            fieldName = BasicInfoAttribute.COLOR.fieldName,
            value = colorHex,
            interactionType = InfoGroupCardView.InteractionType.SELECTION
        ),
        BasicInfoAttribute.SEASON to InfoGroupCardView.InfoItemData(
            title = context.getString(BasicInfoAttribute.SEASON.titleRes),
            titleRes = BasicInfoAttribute.SEASON.titleRes,
            fieldName = BasicInfoAttribute.SEASON.fieldName,
            value = seasonText,
            interactionType = InfoGroupCardView.InteractionType.SELECTION
        ),
        BasicInfoAttribute.SUITABLE_TEMPERATURE to InfoGroupCardView.InfoItemData(
            title = context.getString(BasicInfoAttribute.SUITABLE_TEMPERATURE.titleRes),
            titleRes = BasicInfoAttribute.SUITABLE_TEMPERATURE.titleRes,
            fieldName = BasicInfoAttribute.SUITABLE_TEMPERATURE.fieldName,
            value = suitableTemperatureText,
            interactionType = InfoGroupCardView.InteractionType.SELECTION
        ),
        BasicInfoAttribute.LOCATION to InfoGroupCardView.InfoItemData(
            title = context.getString(BasicInfoAttribute.LOCATION.titleRes),
            titleRes = BasicInfoAttribute.LOCATION.titleRes,
            fieldName = BasicInfoAttribute.LOCATION.fieldName,
            value = locationName,
            interactionType = InfoGroupCardView.InteractionType.SELECTION
        ),
        BasicInfoAttribute.STATUS to InfoGroupCardView.InfoItemData(
            title = context.getString(BasicInfoAttribute.STATUS.titleRes),
            titleRes = BasicInfoAttribute.STATUS.titleRes,
            fieldName = BasicInfoAttribute.STATUS.fieldName,
            value = statusText,
            interactionType = InfoGroupCardView.InteractionType.SELECTION,
            statusValue = statusValue
        )
    )

    // sortedBy is stable, so configs with equal displayOrder keep their list order.
    return sectionConfig.itemConfigs
        .sortedBy { it.displayOrder }
        .mapNotNull { itemConfig ->
            val attribute = BasicInfoAttribute.fromId(itemConfig.itemId) ?: return@mapNotNull null
            // Status and category always count as having content, so under WHEN_HAS_CONTENT they
            // still appear when empty.
            val hasContent = hasContentForBasicAttribute(attribute)
            if (
                shouldDisplayAttribute(
                    displayMode = itemConfig.displayMode,
                    hasContent = hasContent,
                    temporaryShowAll = temporaryShowAll,
                    isCreateMode = isCreateMode
                )
            ) {
                // The row is reused as built; its value is the raw property, blank included,
                // because only the product builder substitutes a placeholder.
                fieldItems[attribute]
            } else {
                null
            }
        }
}

/**
 * Works like the basic-info builder: every ProductInfoAttribute row is built up front and then
 * filtered and ordered by the item configs. The map again covers each enum entry that the
 * exhaustive when in hasContentForProductAttribute checks.
 */
private fun ItemDisplayData.buildProductInfoItems(
    context: Context,
    sectionConfig: ItemDetailSectionConfig,
    temporaryShowAll: Boolean,
    isCreateMode: Boolean
): List<InfoGroupCardView.InfoItemData> {
    // A blank size detail is displayed as the localized "add value" prompt. Content checks still
    // read sizeDetailsText, so the prompt never makes the field count as filled.
    val sizeDetailsForDisplay = if (sizeDetailsText.isBlank()) {
        context.getString(R.string.item_flow_add_value)
    } else {
        sizeDetailsText
    }

    // Quantity is shown as at least 1 and edited with a stepper limited to 1 through 999, with a
    // localized unit. The purchase date is shown with its age in days.
    val fieldItems = linkedMapOf(
        ProductInfoAttribute.BRAND to InfoGroupCardView.InfoItemData(
            title = context.getString(ProductInfoAttribute.BRAND.titleRes),
            titleRes = ProductInfoAttribute.BRAND.titleRes,
            fieldName = ProductInfoAttribute.BRAND.fieldName,
            value = brandName,
            interactionType = InfoGroupCardView.InteractionType.SELECTION
        ),
        ProductInfoAttribute.PRICE to InfoGroupCardView.InfoItemData(
            title = context.getString(ProductInfoAttribute.PRICE.titleRes),
            titleRes = ProductInfoAttribute.PRICE.titleRes,
            fieldName = ProductInfoAttribute.PRICE.fieldName,
            value = priceText,
            interactionType = InfoGroupCardView.InteractionType.TEXT_INPUT
        ),
        ProductInfoAttribute.SIZE to InfoGroupCardView.InfoItemData(
            title = context.getString(ProductInfoAttribute.SIZE.titleRes),
            titleRes = ProductInfoAttribute.SIZE.titleRes,
            fieldName = ProductInfoAttribute.SIZE.fieldName,
            value = sizeText,
            interactionType = InfoGroupCardView.InteractionType.SELECTION
        ),
        ProductInfoAttribute.SIZE_DETAILS to InfoGroupCardView.InfoItemData(
            title = context.getString(ProductInfoAttribute.SIZE_DETAILS.titleRes),
            titleRes = ProductInfoAttribute.SIZE_DETAILS.titleRes,
            fieldName = ProductInfoAttribute.SIZE_DETAILS.fieldName,
            value = sizeDetailsForDisplay,
            interactionType = InfoGroupCardView.InteractionType.SELECTION
        ),
        ProductInfoAttribute.LINK to InfoGroupCardView.InfoItemData(
            title = context.getString(ProductInfoAttribute.LINK.titleRes),
            titleRes = ProductInfoAttribute.LINK.titleRes,
            fieldName = ProductInfoAttribute.LINK.fieldName,
            value = purchaseLink,
            interactionType = InfoGroupCardView.InteractionType.TEXT_INPUT
        ),
        ProductInfoAttribute.PURCHASE_DATE to InfoGroupCardView.InfoItemData(
            title = context.getString(ProductInfoAttribute.PURCHASE_DATE.titleRes),
            titleRes = ProductInfoAttribute.PURCHASE_DATE.titleRes,
            fieldName = ProductInfoAttribute.PURCHASE_DATE.fieldName,
            value = formatPurchaseDateForDetail(context, purchaseDate),
            interactionType = InfoGroupCardView.InteractionType.SELECTION
        ),
        ProductInfoAttribute.QUANTITY to InfoGroupCardView.InfoItemData(
            title = context.getString(ProductInfoAttribute.QUANTITY.titleRes),
            titleRes = ProductInfoAttribute.QUANTITY.titleRes,
            fieldName = ProductInfoAttribute.QUANTITY.fieldName,
            value = quantity.coerceAtLeast(1L).toString(),
            interactionType = InfoGroupCardView.InteractionType.STEPPER,
            stepperMin = 1L,
            stepperMax = 999L,
            stepperUnit = context.getString(R.string.item_flow_piece_unit),
            stepperUnitRes = R.string.item_flow_piece_unit
        )
    )

    // Item configs with ids that fromId does not recognize are dropped by mapNotNull rather than
    // causing an error.
    return sectionConfig.itemConfigs
        .sortedBy { it.displayOrder }
        .mapNotNull { itemConfig ->
            val attribute = ProductInfoAttribute.fromId(itemConfig.itemId) ?: return@mapNotNull null
            // Quantity counts as content only above 1, so the floor value of 1 is treated as
            // empty.
            val hasContent = hasContentForProductAttribute(attribute)
            if (
                shouldDisplayAttribute(
                    displayMode = itemConfig.displayMode,
                    hasContent = hasContent,
                    temporaryShowAll = temporaryShowAll,
                    isCreateMode = isCreateMode
                )
            ) {
                fieldItems[attribute]
            } else {
                null
            }
        }
}

/**
 * Parses an ISO yyyy-MM-dd date and formats it with its age in days. Any text that fails to parse,
 * including a blank string, is returned unchanged instead of throwing. The count includes both
 * ends, so a purchase made today gives 1 and one made ten days ago gives 11. A date one day in the
 * future gives 0. The today parameter defaults to the current date and can be supplied to fix the
 * reference day.
 */
internal fun formatPurchaseDateForDetail(
    context: Context,
    purchaseDate: String,
    today: LocalDate = LocalDate.now()
): String {
    val purchaseLocalDate = runCatching { LocalDate.parse(purchaseDate) }.getOrNull()
        ?: return purchaseDate

    // ChronoUnit.DAYS.between returns a negative value when the purchase date is after today; the
    // +1 is applied regardless.
    val daysAgo = ChronoUnit.DAYS.between(purchaseLocalDate, today) + 1L
    return context.getString(
        R.string.item_flow_purchase_date_with_age,
        purchaseLocalDate.toString(),
        daysAgo
    )
}

/**
 * A blank relatedMatchTitle falls back to the localized section title and sets titleResId. A
 * custom title leaves titleResId null, so only the literal text is available to the row.
 */
private fun ItemDisplayData.buildRelatedMatchItem(context: Context): DetailItemData.RelatedMatchItem {
    val titleResId = if (relatedMatchTitle.isBlank()) {
        R.string.item_flow_section_related_matches
    } else {
        null
    }

    return DetailItemData.RelatedMatchItem(
        title = relatedMatchTitle.ifBlank {
            context.getString(R.string.item_flow_section_related_matches)
        },
        titleResId = titleResId,
        totalCount = relatedMatchCount,
        imagePaths = if (relatedMatches.isNotEmpty()) {
            relatedMatches.map { match ->
                DetailItemData.RelatedMatchItem.RelatedMatchData(
                    matchId = match.matchId,
                    matchName = match.matchName,
                    imageName = match.imageName
                )
            }
        } else {
            relatedMatchImages.map { imgName ->
                DetailItemData.RelatedMatchItem.RelatedMatchData(0, "", imgName)
            }
        }
    )
}

/**
 * Each section is judged by its own data, and BASIC_INFO always counts as filled. Product info is
 * filled when any single product field is.
 */
private fun ItemDisplayData.hasContentForSection(sectionType: ItemDetailSectionType): Boolean {
    return when (sectionType) {
        ItemDetailSectionType.PHOTO -> allImagePaths().isNotEmpty()
        ItemDetailSectionType.BASIC_INFO -> true
        ItemDetailSectionType.PRODUCT_INFO -> {
            brandName.isNotBlank() ||
                itemPrice > 0f ||
                sizeText.isNotBlank() ||
                sizeDetailsText.isNotBlank() ||
                purchaseLink.isNotBlank() ||
                purchaseDate.isNotBlank() ||
                quantity > 1L
        }
        // The rating is normalized before comparison, so any value that RatingUtils maps to 0
        // counts as no rating.
        ItemDetailSectionType.RATING -> RatingUtils.normalize(rating) > 0
        ItemDetailSectionType.TAGS -> tagsText.isNotBlank()
        ItemDetailSectionType.REMARK -> remarkText.isNotBlank()
        ItemDetailSectionType.RELATED_MATCH -> {
            relatedMatchCount > 0 || relatedMatches.isNotEmpty() || relatedMatchImages.isNotEmpty()
        }

        ItemDetailSectionType.WEAR_COUNT -> {
            // Any of the three sources is enough, so manual counts alone make the wear stats count
            // as filled.
            manualWearCount > 0 || wearDates.isNotEmpty() || calendarWearCount > 0
        }

        ItemDetailSectionType.WEAR_DAYS -> wearDates.isNotEmpty()
    }
}

private fun ItemDisplayData.hasContentForBasicAttribute(attribute: BasicInfoAttribute): Boolean {
    return when (attribute) {
        BasicInfoAttribute.NAME -> name.isNotBlank()
        BasicInfoAttribute.CATEGORY -> true
        BasicInfoAttribute.COLOR -> colorHex.isNotBlank()
        BasicInfoAttribute.SEASON -> seasonText.isNotBlank()
        // The enabled flag alone is enough, so an enabled temperature with blank text still counts
        // as filled.
        BasicInfoAttribute.SUITABLE_TEMPERATURE -> suitableTemperatureEnabled || suitableTemperatureText.isNotBlank()
        BasicInfoAttribute.LOCATION -> locationName.isNotBlank()
        BasicInfoAttribute.STATUS -> true
    }
}

private fun ItemDisplayData.hasContentForProductAttribute(attribute: ProductInfoAttribute): Boolean {
    return when (attribute) {
        ProductInfoAttribute.BRAND -> brandName.isNotBlank()
        ProductInfoAttribute.PRICE -> itemPrice > 0f
        ProductInfoAttribute.SIZE -> sizeText.isNotBlank()
        ProductInfoAttribute.SIZE_DETAILS -> sizeDetailsText.isNotBlank()
        ProductInfoAttribute.LINK -> purchaseLink.isNotBlank()
        ProductInfoAttribute.PURCHASE_DATE -> purchaseDate.isNotBlank()
        ProductInfoAttribute.QUANTITY -> quantity > 1L
    }
}

/**
 * temporaryShowAll overrides everything, NEVER included. Create mode only affects
 * WHEN_HAS_CONTENT. For example, NEVER in create mode stays hidden, while WHEN_HAS_CONTENT in
 * create mode with no content is shown.
 */
private fun shouldDisplayAttribute(
    displayMode: ItemDetailDisplayMode,
    hasContent: Boolean,
    temporaryShowAll: Boolean,
    isCreateMode: Boolean
): Boolean {
    if (temporaryShowAll) return true
    return when (displayMode) {
        ItemDetailDisplayMode.ALWAYS -> true
        ItemDetailDisplayMode.WHEN_HAS_CONTENT -> isCreateMode || hasContent
        ItemDetailDisplayMode.NEVER -> false
    }
}

/**
 * Rebuilds a complete section list from possibly partial or stale configs. Order comes from the
 * stored configs sorted by displayOrder, with unknown ids and duplicates removed. Default sections
 * that are missing are then added. Each resulting config starts from the defaults, takes the
 * stored display mode and item configs, and is finally renumbered 0, 1, 2 in the merged order.
 */
private fun normalizedSectionConfigs(
    configs: List<ItemDetailSectionConfig>
): List<ItemDetailSectionConfig> {
    val source = configs.ifEmpty { ItemDetailAttributeDefaults.defaultConfigs() }
    // associateBy keeps the last config for a repeated sectionId, while the order list keeps the
    // first position it finds.
    val byId = source.associateBy { it.sectionId }
    val order = source
        .sortedBy { it.displayOrder }
        .mapNotNull { ItemDetailSectionType.fromId(it.sectionId) }
        .distinct()
        .toMutableList()

    // Missing sections are appended; a missing RATING goes right after PRODUCT_INFO when present
    ItemDetailAttributeDefaults.defaultSectionOrder().forEach { defaultType ->
        if (defaultType !in order) {
            // With order PHOTO, BASIC_INFO, PRODUCT_INFO, TAGS and RATING missing, RATING lands at
            // index 3, just before TAGS. If PRODUCT_INFO has not been placed yet, RATING goes to
            // the end.
            val insertAt = if (defaultType == ItemDetailSectionType.RATING) {
                val productInfoIndex = order.indexOf(ItemDetailSectionType.PRODUCT_INFO)
                if (productInfoIndex >= 0) productInfoIndex + 1 else order.size
            } else {
                order.size
            }
            order.add(insertAt, defaultType)
        }
    }

    // A config is produced for every ItemDetailSectionType entry, but only types present in the
    // order list reach the result.
    return ItemDetailSectionType.entries.associate { sectionType ->
        val existing = byId[sectionType.id]
        val defaultConfig = ItemDetailAttributeDefaults.defaultSectionConfig(sectionType)
        sectionType.id to defaultConfig.copy(
            displayOrder = existing?.displayOrder ?: defaultConfig.displayOrder,
            displayMode = if (
                sectionType == ItemDetailSectionType.PHOTO ||
                sectionType == ItemDetailSectionType.BASIC_INFO ||
                sectionType == ItemDetailSectionType.PRODUCT_INFO
            ) {
                // The photo, basic-info and product-info sections cannot be hidden by stored
                // settings. Their content still filters out individual rows.
                ItemDetailDisplayMode.ALWAYS
            } else {
                existing?.displayMode ?: defaultConfig.displayMode
            },
            itemConfigs = if (ItemDetailAttributeDefaults.supportsItemConfig(sectionType)) {
                // Stored item configs replace the defaults as a whole list, then
                // normalizeItemConfigs restores any default items that are missing.
                normalizeItemConfigs(
                    sectionType = sectionType,
                    configs = existing?.itemConfigs ?: defaultConfig.itemConfigs
                )
            } else {
                emptyList()
            }
        )
    }.let { byType ->
        order.mapIndexedNotNull { index, sectionType ->
            byType[sectionType.id]?.copy(displayOrder = index)
        }
    }
}

/**
 * Keeps stored item order for known ids and drops ids not in the section's defaults. Missing
 * defaults are appended in default order, and everything is renumbered from 0. For example, stored
 * C(0), A(1), X(2) with defaults A, B, C gives C, A, B: X is dropped and B takes its default
 * config.
 */
private fun normalizeItemConfigs(
    sectionType: ItemDetailSectionType,
    configs: List<ItemDetailItemConfig>
): List<ItemDetailItemConfig> {
    val defaults = ItemDetailAttributeDefaults.defaultItemConfigs(sectionType)
    val byId = configs.associateBy { it.itemId }
    val order = configs
        .sortedBy { it.displayOrder }
        .map { it.itemId }
        .distinct()
        .filter { itemId -> defaults.any { it.itemId == itemId } }
        .toMutableList()
    defaults.forEach { defaultConfig ->
        if (defaultConfig.itemId !in order) {
            order.add(defaultConfig.itemId)
        }
    }

    val defaultById = defaults.associateBy { it.itemId }
    return order.mapIndexedNotNull { index, itemId ->
        val existing = byId[itemId] ?: defaultById[itemId] ?: return@mapIndexedNotNull null
        normalizeDisplayMode(sectionType, existing).copy(displayOrder = index)
    }
}

// The status item of the basic info section is always shown, even when set to "when has content"
private fun normalizeDisplayMode(
    sectionType: ItemDetailSectionType,
    config: ItemDetailItemConfig
): ItemDetailItemConfig {
    // Only WHEN_HAS_CONTENT is promoted; a status item set to NEVER stays hidden.
    if (
        sectionType == ItemDetailSectionType.BASIC_INFO &&
        config.itemId == BasicInfoAttribute.STATUS.id &&
        config.displayMode == ItemDetailDisplayMode.WHEN_HAS_CONTENT
    ) {
        return config.copy(displayMode = ItemDetailDisplayMode.ALWAYS)
    }
    return config
}

/**
 * Applies updates one after another in the map's iteration order, each on the result of the
 * previous one. Unknown field names leave the item unchanged.
 */
fun ItemDisplayData.updateFields(updates: Map<String, String>): ItemDisplayData {
    return updates.entries.fold(this) { item, (field, value) ->
        item.updateItemDisplayField(field, value)
    }
}

/**
 * Whitespace-only name or category counts as missing.
 */
fun ItemDisplayData.hasCompleteBasicInfo(): Boolean {
    return name.isNotBlank() && category.isNotBlank()
}

/**
 * Produces a single-line, space-separated summary that always starts with the id. Only non-blank
 * fields and a positive match count are added. For example, itemId 5 with name "Coat" and
 * everything else blank gives "ID:5 名称:Coat". Price is taken from priceText, not from the parsed
 * itemPrice.
 */
fun ItemDisplayData.getSummary(): String {
    val parts = mutableListOf<String>()
    parts.add("ID:$itemId")
    if (name.isNotBlank()) parts.add("名称:$name")
    if (category.isNotBlank()) parts.add("分类:$category")
    if (brandName.isNotBlank()) parts.add("品牌:$brandName")
    if (priceText.isNotBlank()) parts.add("价格:$priceText")
    if (relatedMatchCount > 0) parts.add("相关搭配:${relatedMatchCount}套")
    return parts.joinToString(" ")
}
