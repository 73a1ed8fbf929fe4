/*
 * Turns smart-input results into batch-edit suggestions, with no state kept between calls. map
 * walks the fields in input order and asks mapField for a suggestion for each one. mapField keeps
 * a field only when it is Matched, its propertyId resolves through batchFieldIdFor, and that id is
 * in availableFieldIds. It then takes the one SmartMappedValue subtype that target accepts. When a
 * field id repeats, the earlier suggestion wins, except for TAGS, where mergeTags folds the
 * values, display texts, source texts and confidences together.
 */
package com.torlenor.wardrobe.ui.batchedit.smartinput

import com.torlenor.wardrobe.ui.batchedit.BatchCategoryRaw
import com.torlenor.wardrobe.ui.batchedit.BatchEditFieldId
import com.torlenor.wardrobe.ui.batchedit.BatchSeasonRaw
import com.torlenor.wardrobe.ui.batchedit.BatchTemperatureRaw
import com.torlenor.wardrobe.utils.smartinput.MappedField
import com.torlenor.wardrobe.utils.smartinput.MappedFieldStatus
import com.torlenor.wardrobe.utils.smartinput.SmartMappedValue
import javax.inject.Inject

/**
 * 把智能录入已匹配的字段映射为批量编辑建议。
 * 同一字段只保留第一条建议，标签建议则合并。
 */
class BatchSmartInputMapper @Inject constructor() {
    /**
     * Input order decides which suggestion survives for non-tag fields, and the output keeps each
     * field id in the order it first appeared.
     */
    fun map(
        fields: List<MappedField>,
        availableFieldIds: Set<BatchEditFieldId>,
    ): List<BatchSmartInputSuggestion> {
        return buildList {
            fields.forEach { field ->
                val suggestion = mapField(field, availableFieldIds)
                    ?: return@forEach
                // The list never holds two entries with the same field id, so the first match is
                // the only one.
                val existingIndex = indexOfFirst {
                    it.fieldId == suggestion.fieldId
                }
                // Both "tags" and "material" map to TAGS, so a tags value "casual" followed by a
                // material value "wool" ends up as one TAGS suggestion with raw value
                // "casual,wool".
                if (existingIndex >= 0 && suggestion.fieldId == BatchEditFieldId.TAGS) {
                    this[existingIndex] = mergeTags(this[existingIndex], suggestion)
                } else if (existingIndex < 0) {
                    add(suggestion)
                }
            }
        }
    }

    private fun mapField(
        field: MappedField,
        availableFieldIds: Set<BatchEditFieldId>,
    ): BatchSmartInputSuggestion? {
        // Fields with any status other than Matched are dropped without a suggestion.
        if (field.status != MappedFieldStatus.Matched) return null
        val fieldId = batchFieldIdFor(field.propertyId) ?: return null
        if (fieldId !in availableFieldIds) return null
        // If typedValue is not the subtype this branch expects, the cast gives null and the elvis
        // after the when drops the field.
        val rawValue = when (fieldId) {
            BatchEditFieldId.NAME -> (field.typedValue as? SmartMappedValue.Text)?.value
            BatchEditFieldId.CATEGORY -> (field.typedValue as? SmartMappedValue.Category)?.let {
                // A missing subclass becomes 0L, so the category raw value never carries a null
                // subClassId.
                BatchCategoryRaw(
                    classId = it.classId,
                    subClassId = it.subClassId ?: 0L,
                )
            }
            BatchEditFieldId.COLOR -> (field.typedValue as? SmartMappedValue.IdString)?.value
            BatchEditFieldId.SEASON -> (field.typedValue as? SmartMappedValue.Season)?.let {
                BatchSeasonRaw(
                    seasonText = it.season,
                    bitMask = it.seasonInt.toInt(),
                )
            }
            // The range must fall within -30..45 inclusive at both ends and min must be below max;
            // for example, -5..20 passes, while 10..10 and 0..50 are dropped.
            BatchEditFieldId.SUITABLE_TEMPERATURE ->
                (field.typedValue as? SmartMappedValue.Temperature)
                    ?.takeIf { valid ->
                        valid.min in -30..45 && valid.max in -30..45 && valid.min < valid.max
                    }
                    ?.let { BatchTemperatureRaw(min = it.min, max = it.max) }
            BatchEditFieldId.LOCATION,
            BatchEditFieldId.BRAND,
            -> (field.typedValue as? SmartMappedValue.Id)?.value
            BatchEditFieldId.PRICE -> (field.typedValue as? SmartMappedValue.DecimalNumber)?.value?.toFloat()
            BatchEditFieldId.SIZE,
            BatchEditFieldId.TAGS,
            -> (field.typedValue as? SmartMappedValue.PairString)?.value
            BatchEditFieldId.PURCHASE_DATE ->
                (field.typedValue as? SmartMappedValue.TimestampSeconds)?.value
            // Quantities below one are raised to one, so 0 and -3 both become 1.
            BatchEditFieldId.QUANTITY ->
                (field.typedValue as? SmartMappedValue.LongNumber)?.value?.coerceAtLeast(1L)
            // These ids never get a suggestion, even when they appear in availableFieldIds;
            // batchFieldIdFor also never returns them.
            BatchEditFieldId.STATUS,
            BatchEditFieldId.SIZE_DETAILS,
            BatchEditFieldId.LINK,
            BatchEditFieldId.REMARK,
            -> null
        } ?: return null
        return BatchSmartInputSuggestion(
            fieldId = fieldId,
            rawValue = rawValue,
            displayText = field.displayText,
            sourceText = field.sourceText,
            confidence = field.confidence,
        )
    }

    /**
     * Any other propertyId returns null, and map then skips that field.
     */
    private fun batchFieldIdFor(propertyId: String): BatchEditFieldId? {
        // 以 propertyId 为键映射到批量编辑字段。
        return when (propertyId) {
            "purchaseDate" -> BatchEditFieldId.PURCHASE_DATE
            "quantity" -> BatchEditFieldId.QUANTITY
            "season" -> BatchEditFieldId.SEASON
            "suitableTemperature" -> BatchEditFieldId.SUITABLE_TEMPERATURE
            "name" -> BatchEditFieldId.NAME
            "category" -> BatchEditFieldId.CATEGORY
            "brand" -> BatchEditFieldId.BRAND
            "color" -> BatchEditFieldId.COLOR
            "size" -> BatchEditFieldId.SIZE
            "location" -> BatchEditFieldId.LOCATION
            "tags" -> BatchEditFieldId.TAGS
            "price" -> BatchEditFieldId.PRICE
            // 材质归并到标签。
            "material" -> BatchEditFieldId.TAGS
            else -> null
        }
    }

    private fun mergeTags(
        first: BatchSmartInputSuggestion,
        second: BatchSmartInputSuggestion,
    ): BatchSmartInputSuggestion {
        // A raw value that is not a String is treated as empty, so only the other side's tags
        // remain.
        val mergedTags = mergePairStrings(
            first = first.rawValue as? String,
            second = second.rawValue as? String,
        )
        val mergedDisplay = mergeDisplayText(first.displayText, second.displayText)
        // The first suggestion's field id is kept. Blank or repeated source texts are removed
        // before joining with "；", and the higher confidence wins: 0.6 and 0.9 give 0.9.
        return first.copy(
            rawValue = mergedTags,
            displayText = mergedDisplay,
            sourceText = listOf(first.sourceText, second.sourceText)
                .filter { it.isNotBlank() }
                .distinct()
                .joinToString("；"),
            confidence = maxOf(first.confidence, second.confidence),
        )
    }

    private fun mergePairStrings(
        first: String?,
        second: String?,
    ): String {
        // "cotton, casual" merged with "casual,wool" gives "cotton,casual,wool": entries are
        // trimmed, blanks are dropped, and each tag keeps its first position.
        return buildList {
            first.orEmpty().split(",").forEach(::add)
            second.orEmpty().split(",").forEach(::add)
        }.map(String::trim)
            .filter(String::isNotBlank)
            .distinct()
            .joinToString(",")
    }

    private fun mergeDisplayText(
        first: String,
        second: String,
    ): String {
        // Splitting accepts both "、" and ",", but the result is always joined with "、"; for
        // example, "cotton,casual" and "wool" give "cotton、casual、wool".
        return buildList {
            first.split("、", ",").forEach(::add)
            second.split("、", ",").forEach(::add)
        }.map(String::trim)
            .filter(String::isNotBlank)
            .distinct()
            .joinToString("、")
    }
}
