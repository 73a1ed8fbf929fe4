/*
 * Extension functions on MatchDisplayData that build the ordered rows of a detail screen and
 * produce edited copies of the data. toDetailItemDataList turns the data into DetailItemData
 * entries. The fieldName strings it gives the occasion, season, temperature and tags rows are the
 * same keys that updateMatchDisplayField matches, so an edit reported for a row can be passed back
 * by name. Every updater returns a value built with copy instead of changing the receiver.
 * Wherever these functions change wear dates, they also set wearCount to match.
 */
package com.torlenor.wardrobe.data.model

import android.content.Context
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.manager.CurrencyManager
import com.torlenor.wardrobe.ui.common.widgets.InfoGroupCardView
import com.torlenor.wardrobe.ui.itemdetail.DetailItemData
import com.torlenor.wardrobe.utils.RatingUtils

/**
 * MatchDisplayData 扩展函数。
 * 提供便捷方法用于更新、转换和操作 MatchDisplayData。
 */

/**
 * 将 MatchDisplayData 转换为 DetailItemData 列表。
 *
 * @param context Android Context
 * @return DetailItemData 列表
 */
fun MatchDisplayData.toDetailItemDataList(context: Context): List<DetailItemData> {
    // The order of the add calls is the display order: an optional image, the basic info group,
    // the rating, the tags group, the remark, the related items and the calendar.
    val items = mutableListOf<DetailItemData>()

    // 1. 图片项 - 仅在图片有效时添加
    if (hasValidImage()) {
        // Maps each related item id to its image path. If two related items share an id, associate
        // keeps the path of the later one.
        items.add(
            DetailItemData.ImageItem(
                imagePath = this.imagePath,
                showEditButton = this.showEditButton,
                markItems = this.markItems,
                subItemsInfo = this.relatedItems.associate { it.itemId to it.itemImagePath }
            )
        )
    }


    // 2. 穿搭属性（合并了分组标题）+ 3. 评分 + 4. 标签（合并了分组标题）
    items.add(
        DetailItemData.InfoGroupItem(
            title = context.getString(R.string.item_flow_section_basic_info),
            infoItems = listOf(
                InfoGroupCardView.InfoItemData(
                    context.getString(R.string.i18n_filter_occasion),
                    fieldName = "occasion",
                    value = occasionText,
                    interactionType = InfoGroupCardView.InteractionType.SELECTION
                ),
                InfoGroupCardView.InfoItemData(
                    context.getString(R.string.i18n_filter_season),
                    fieldName = "season",
                    value = seasonText,
                    interactionType = InfoGroupCardView.InteractionType.SELECTION
                ),
                InfoGroupCardView.InfoItemData(
                    context.getString(R.string.i18n_filter_suitable_temperature),
                    fieldName = "suitableTemperature",
                    value = suitableTemperatureText,
                    interactionType = InfoGroupCardView.InteractionType.SELECTION
                ),
                InfoGroupCardView.InfoItemData(
                    context.getString(R.string.ui_property_total_price),
                    fieldName = "totalPrice",
                    value = totalPrice.takeIf { it > 0f }?.let { 
                        // A total price of zero or less shows "-". For example, 0f gives "-" and
                        // 129.5f goes to CurrencyManager for formatting. This row is not
                        // clickable, and updateMatchDisplayField has no "totalPrice" branch.
                        CurrencyManager.getInstance(context).formatPrice(it)
                    } ?: "-",
                    clickable = false,
                    interactionType = InfoGroupCardView.InteractionType.SELECTION
                )
            )
        )
    )
    
    items.add(DetailItemData.RatingItem(rating))

    // 标签
    items.add(
        DetailItemData.InfoGroupItem(
            title = context.getString(R.string.item_flow_section_tags),
            infoItems = listOf(InfoGroupCardView.InfoItemData(context.getString(R.string.item_flow_section_tags), fieldName = "tags", value = tagsText, interactionType = InfoGroupCardView.InteractionType.SELECTION))
        )
    )

    // 6. 备注 - 始终添加
    items.add(DetailItemData.RemarkItem(remarkText, remarkImagePaths))

    // 7. 相关单品 - 始终添加
    items.add(
        DetailItemData.RelatedItemsItem(
            subItems = relatedItems.map { relatedItem ->
                DetailItemData.RelatedItemsItem.RelatedItemData(
                    itemId = relatedItem.itemId,
                    itemName = relatedItem.itemName,
                    imageName = relatedItem.itemImagePath,
                    category = relatedItem.categoryText
                )
            }
        )
    )

    // 9. 日历标记
    items.add(DetailItemData.CalendarDaysItem(wearDates))

    // The list has seven entries when hasValidImage() is true and six when it is false, because
    // only the image row is conditional.
    return items
}

/**
 * 更新 MatchDisplayData 的指定字段。
 * 支持的字段名称：occasion、season、suitableTemperature、rating、tags、remark、remarkImgs、wearDates。
 *
 * @param fieldName 要更新的字段名称
 * @param newValue 新的值，以字符串形式传递
 * @return 更新后的 MatchDisplayData
 */
fun MatchDisplayData.updateMatchDisplayField(fieldName: String, newValue: String): MatchDisplayData {
    // Keys must match exactly, including case. Any other key returns the receiver unchanged, so a
    // misspelled key has no effect. For "rating", text that is not a number becomes null before it
    // reaches RatingUtils.normalize.
    return when (fieldName) {
        "occasion" -> copy(occasionText = newValue)
        "season" -> copy(seasonText = newValue)
        "suitableTemperature" -> copy(suitableTemperatureText = newValue)
        "rating" -> copy(rating = RatingUtils.normalize(newValue.toIntOrNull()))
        "tags" -> copy(tagsText = newValue)
        "remark" -> copy(remarkText = newValue)
        "remarkImgs" -> {
            // Parses a comma-separated list, and blank input gives an empty list. For example,
            // "a.jpg, b.jpg" gives ["a.jpg", "b.jpg"], while "a,,b" keeps an empty entry in the
            // middle.
            val paths = if (newValue.isBlank()) emptyList() else newValue.split(",").map { it.trim() }
            copy(remarkImagePaths = paths)
        }

        "wearDates" -> {
            // wearCount is the entry count, duplicates included. For example, "d1,d1" gives a
            // count of 2.
            val dates = if (newValue.isBlank()) emptyList() else newValue.split(",").map { it.trim() }
            copy(
                wearDates = dates,
                wearCount = dates.size
            )
        }

        else -> this // 未知字段，返回原数据
    }
}

/**
 * 批量更新 MatchDisplayData 的多个字段。
 *
 * @param updates 要更新的字段和值的映射
 * @return 更新后的 MatchDisplayData
 */
fun MatchDisplayData.updateFields(updates: Map<String, String>): MatchDisplayData {
    // Each step works on the result of the previous one, so updates are applied in the map's
    // iteration order.
    var updatedData = this
    updates.forEach { (fieldName, newValue) ->
        updatedData = updatedData.updateMatchDisplayField(fieldName, newValue)
    }
    return updatedData
}

/**
 * 更新相关单品列表。
 *
 * @param newItems 新的相关单品列表
 * @return 更新后的 MatchDisplayData
 */
fun MatchDisplayData.updateRelatedItems(newItems: List<MatchDisplayData.RelatedItemInfo>): MatchDisplayData {
    return copy(relatedItems = newItems)
}

/**
 * 添加相关单品到列表。
 *
 * @param item 要添加的相关单品
 * @return 更新后的 MatchDisplayData
 */
fun MatchDisplayData.addRelatedItem(item: MatchDisplayData.RelatedItemInfo): MatchDisplayData {
    // The item is appended with no duplicate check, so the same itemId can appear twice.
    val newList = relatedItems.toMutableList().apply { add(item) }
    return copy(relatedItems = newList)
}

/**
 * 从相关单品列表中移除指定ID的项。
 *
 * @param itemId 要移除的相关单品 ID
 * @return 更新后的 MatchDisplayData
 */
fun MatchDisplayData.removeRelatedItem(itemId: Long): MatchDisplayData {
    // Removes every entry with this id. If no entry matches, the copy has the same list contents.
    val newList = relatedItems.filter { it.itemId != itemId }
    return copy(relatedItems = newList)
}

/**
 * 更新穿戴日期列表并自动更新穿戴次数。
 *
 * @param newDates 新的穿戴日期列表
 * @return 更新后的 MatchDisplayData
 */
fun MatchDisplayData.updateWearDates(newDates: List<String>): MatchDisplayData {
    // Derives the count from the list size, the same rule the "wearDates" branch uses.
    return copy(
        wearDates = newDates,
        wearCount = newDates.size
    )
}

/**
 * 获取穿搭数据的摘要描述。
 */
fun MatchDisplayData.getSummary(): String {
    // The ID always comes first, and each other part is added only when it is non-blank, non-empty
    // or positive. For example, a match with id 5, a blank occasion, season 夏, two related items
    // and a wearCount of 0 gives "ID:5 季节:夏 相关单品:2件".
    return buildString {
        append("ID:${matchId}")
        if (occasionText.isNotBlank()) {
            append(" 场合:$occasionText")
        }
        if (seasonText.isNotBlank()) {
            append(" 季节:$seasonText")
        }
        if (relatedItems.isNotEmpty()) {
            append(" 相关单品:${relatedItems.size}件")
        }
        if (wearCount > 0) {
            append(" 穿着次数:$wearCount")
        }
    }
}

/**
 * 验证穿搭数据的完整性，恒定返回 true。
 */
fun MatchDisplayData.hasCompleteBasicInfo(): Boolean = true
