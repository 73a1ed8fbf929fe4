/*
 * Turns a recognition result into a list of MappedField entries that the item editor can show and
 * apply. Free text is matched against the local categories, brands, locations, colors and tags
 * passed in SmartInputLocalOptions. The public map method walks each recognized field in a fixed
 * order and hands it to a private mapper. Each mapper returns a Matched entry with a typed value,
 * a NeedsSelection entry with the raw text, or nothing. Loose text comparison goes through
 * normalizeForMatch and matchScore, and bestMatch keeps the highest-scoring option. Size, tag and
 * material results are encoded as comma-separated "typeId-tagId" pairs and merged into the item's
 * existing raw string.
 */
package com.torlenor.wardrobe.utils.smartinput

import android.content.Context
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.location.LocationTreeSnapshot
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.TagTypeModel
import com.torlenor.wardrobe.data.network.model.RecognizedField
import com.torlenor.wardrobe.data.network.model.SmartRecognitionResult
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.utils.SuitableTemperatureHelper
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Holds no mutable state besides the application context, which resolves localized titles, names
 * and separators, so one instance can serve every call.
 */
@Singleton
class SmartInputMapper @Inject constructor(
    @ApplicationContext private val context: Context
) {
    /**
     * Output follows a fixed order: name, category, season, temperature, location, brand, price,
     * size, color, tags, material, quantity, purchase date. Category, location and brand always
     * yield an entry once their text passes cleanValue. The other fields are left out when the
     * value is absent, out of range or unmatched. currentItem is read only for its size and tags
     * raw strings, which matched pair values are merged into.
     */
    fun map(
        recognition: SmartRecognitionResult,
        currentItem: ItemModel,
        options: SmartInputLocalOptions,
    ): List<MappedField> = buildList {
        // Name needs no lookup, so any non-blank cleaned text is accepted as it stands.
        recognition.name?.cleanValue()?.let { candidate ->
            add(
                matched(
                    propertyId = "name",
                    title = context.localizedString(R.string.core_remaining_field_name),
                    typedValue = SmartMappedValue.Text(candidate.text),
                    displayText = candidate.text,
                    source = candidate,
                )
            )
        }

        recognition.category?.cleanValue()?.let { candidate ->
            add(mapCategory(candidate, options))
        }

        recognition.season?.cleanValue()?.let { candidate ->
            mapSeason(candidate)?.let(::add)
        }

        // A range is kept only when both ends lie in -30 to 45 and min is strictly below max. For
        // example 10..25 is kept, while 20..20 or 0..50 is dropped without an entry. The whole
        // recognized field is passed as the source, so its confidence drives default selection.
        recognition.suitableTemperature?.value?.let { range ->
            if (
                range.min in -30..<46 &&
                range.max in -30..<46 &&
                range.min < range.max
            ) {
                add(
                    matched(
                        propertyId = "suitableTemperature",
                        title = context.localizedString(R.string.core_remaining_field_suitable_temperature),
                        typedValue = SmartMappedValue.Temperature(range.min, range.max),
                        displayText = SuitableTemperatureHelper.formatRange(range.min, range.max),
                        source = recognition.suitableTemperature,
                    )
                )
            }
        }

        recognition.location?.cleanValue()?.let { candidate ->
            add(mapLocation(candidate, options))
        }

        recognition.brand?.cleanValue()?.let { candidate ->
            add(mapBrand(candidate, options))
        }

        // A zero, negative or missing price produces no entry.
        recognition.price?.let { price ->
            price.value?.takeIf { it > 0 }?.let { number ->
                add(
                    matched(
                        propertyId = "price",
                        title = context.localizedString(R.string.core_remaining_field_price),
                        typedValue = SmartMappedValue.DecimalNumber(number),
                        displayText = formatPrice(number),
                        source = price,
                    )
                )
            }
        }

        // Only groups whose tag type has type 1 are offered as size targets. If no candidate
        // survives cleanValue, the block is skipped.
        recognition.sizes.mapNotNull { it.cleanValue() }.takeIf { it.isNotEmpty() }?.let { candidates ->
            addAll(
                mapPairStringGroup(
                    propertyId = "size",
                    title = context.localizedString(R.string.core_remaining_field_size),
                    candidates = candidates,
                    currentRaw = currentItem.size,
                    groups = options.tagGroups.filter { it.tagType.type == 1 },
                )
            )
        }

        recognition.colors.mapNotNull { it.cleanValue() }.takeIf { it.isNotEmpty() }?.let { candidates ->
            addAll(mapColors(candidates, options))
        }

        // Tags exclude material groups, which mapMaterial handles separately. Both results are
        // merged into currentItem.tags independently, so neither value carries the other's
        // additions.
        recognition.tags.mapNotNull { it.cleanValue() }.takeIf { it.isNotEmpty() }?.let { candidates ->
            addAll(
                mapPairStringGroup(
                    propertyId = "tags",
                    title = context.localizedString(R.string.core_remaining_field_tags),
                    candidates = candidates,
                    currentRaw = currentItem.tags,
                    groups = options.tagGroups.filter { it.tagType.type == 0 && !it.tagType.isMaterialType() },
                )
            )
        }

        // A material that matches no material tag yields nothing rather than a NeedsSelection
        // entry.
        recognition.material?.cleanValue()?.let { candidate ->
            mapMaterial(candidate, currentItem, options)?.let(::add)
        }

        // A quantity of 1 or less produces no entry.
        recognition.quantity?.value?.takeIf { it > 1 }?.let { quantity ->
            add(
                matched(
                    propertyId = "quantity",
                    title = context.localizedString(R.string.core_remaining_field_quantity),
                    typedValue = SmartMappedValue.LongNumber(quantity.toLong()),
                    displayText = context.localizedString(R.string.core_remaining_quantity_unit, quantity),
                    source = recognition.quantity,
                )
            )
        }

        // The entry is dropped when parsePurchaseDate cannot resolve the text. The display keeps
        // the original wording, while the typed value holds epoch seconds.
        recognition.purchaseDate?.cleanValue()?.let { candidate ->
            parsePurchaseDate(candidate.text)?.let { timestamp ->
                add(
                    matched(
                        propertyId = "purchaseDate",
                        title = context.localizedString(R.string.core_remaining_field_purchase_date),
                        typedValue = SmartMappedValue.TimestampSeconds(timestamp),
                        displayText = candidate.text,
                        source = candidate,
                    )
                )
            }
        }
    }

    /**
     * Sub-categories are tried first and win whenever any one scores above zero. Only if none does
     * is a top-level class matched, and failing that the text is returned for manual selection.
     */
    private fun mapCategory(
        candidate: RecognizedField<String>,
        options: SmartInputLocalOptions,
    ): MappedField {
        // Each option is compared by its stored name and localized name joined with a space.
        // distinct drops the duplicate when both are equal, so an exact hit then scores 1000 plus
        // the length instead of a containment score.
        val subCategoryMatch = options.subClasses.mapNotNull { subCategory ->
            val displayName = listOf(subCategory.name ?: "", context.localizedSystemName(subCategory))
                .distinct()
                .joinToString(" ")
            // A positive score gets a 120 bonus, so 605 becomes 725, while zero stays zero and the
            // option is discarded.
            val score = matchScore(candidate.text, displayName) +
                if (matchScore(candidate.text, displayName) > 0) 120 else 0
            if (score <= 0) null else score to subCategory
        }.maxByOrNull { it.first }?.second

        if (subCategoryMatch != null) {
            // The parent class may be missing from options.classes, in which case the display
            // shows only the sub-category name, e.g. "T-shirt" instead of "Tops > T-shirt".
            val parent = options.classes.firstOrNull { it.id == subCategoryMatch.classID }
            return matched(
                propertyId = "category",
                title = context.localizedString(R.string.core_remaining_field_category),
                typedValue = SmartMappedValue.Category(subCategoryMatch.classID, subCategoryMatch.id),
                displayText = listOfNotNull(
                    parent?.let { context.localizedSystemName(it) },
                    context.localizedSystemName(subCategoryMatch),
                ).joinToString(" > "),
                source = candidate,
            )
        }

        // Classes use the same scoring; a class-only match leaves the sub-category id in the typed
        // value null.
        val classMatch = options.classes.bestMatch(candidate.text) {
            listOf(it.name ?: "", context.localizedSystemName(it)).distinct().joinToString(" ")
        }
        return if (classMatch != null) {
            matched(
                propertyId = "category",
                title = context.localizedString(R.string.core_remaining_field_category),
                typedValue = SmartMappedValue.Category(classMatch.id, null),
                displayText = context.localizedSystemName(classMatch),
                source = candidate,
            )
        } else {
            needsSelection(
                title = context.localizedString(R.string.core_remaining_field_category),
                source = candidate,
            )
        }
    }

    // Season mask bits: spring 1, summer 2, autumn 4, winter 8.
    private fun mapSeason(candidate: RecognizedField<String>): MappedField? {
        // Normalizing first lets spaced or hyphenated wording such as "All Seasons" or
        // "year-round" hit the compact keywords "allseasons" and "yearround".
        val normalized = normalizeForMatch(candidate.text)
        var mask = 0L
        val keys = mutableListOf<String>()
        val labels = mutableListOf<String>()
        // An all-year keyword skips the per-season checks and sets every bit, 1|2|4|8 = 15.
        if (listOf("\u56db\u5b63", "\u5168\u5e74", "\u5168\u5b63", "allseasons", "yearround").any { normalized.contains(it) }) {
            keys += listOf("\u6625\u5b63", "\u590f\u5b63", "\u79cb\u5b63", "\u51ac\u5b63")
            labels += listOf(
                context.localizedString(R.string.core_remaining_spring),
                context.localizedString(R.string.core_remaining_summer),
                context.localizedString(R.string.core_remaining_autumn),
                context.localizedString(R.string.core_remaining_winter),
            )
            mask = 15L
        } else {
            // Otherwise each season is checked on its own and the bits accumulate. Text mentioning
            // summer and fall gives mask 2|4 = 6, with labels kept in spring, summer, autumn,
            // winter order.
            if (normalized.contains("\u6625") || normalized.contains("spring")) {
                mask = mask or 1L
                keys += "\u6625\u5b63"
                labels += context.localizedString(R.string.core_remaining_spring)
            }
            if (normalized.contains("\u590f") || normalized.contains("summer")) {
                mask = mask or 2L
                keys += "\u590f\u5b63"
                labels += context.localizedString(R.string.core_remaining_summer)
            }
            if (normalized.contains("\u79cb") || normalized.contains("autumn") || normalized.contains("fall")) {
                mask = mask or 4L
                keys += "\u79cb\u5b63"
                labels += context.localizedString(R.string.core_remaining_autumn)
            }
            if (normalized.contains("\u51ac") || normalized.contains("winter")) {
                mask = mask or 8L
                keys += "\u51ac\u5b63"
                labels += context.localizedString(R.string.core_remaining_winter)
            }
        }
        // Text with no recognized season gives no entry at all, unlike category or brand.
        return if (mask == 0L) {
            null
        } else {
            matched(
                propertyId = "season",
                title = context.localizedString(R.string.core_remaining_field_season),
                typedValue = SmartMappedValue.Season(keys.joinToString(","), mask),
                displayText = labels.joinToString(context.localizedString(R.string.core_remaining_list_separator)),
                source = candidate,
            )
        }
    }

    /**
     * The alias lookup needs the whole normalized text to equal a key. A hit replaces the
     * candidate; otherwise the raw text is matched as it stands.
     */
    private fun mapBrand(
        candidate: RecognizedField<String>,
        options: SmartInputLocalOptions,
    ): MappedField {
        val normalized = normalizeForMatch(candidate.text)
        // Known brand spellings mapped to the names stored locally.
        val aliases = mapOf(
            "uniqlo" to "\u4f18\u8863\u5e93",
            "urbanrevivo" to "ur",
            "ur" to "ur",
        )
        val normalizedCandidate = aliases[normalized] ?: candidate.text
        // Brand options join name, pinyin and localized name. Text equal to only one of two
        // differing parts therefore scores as a containment: option "abc xyz" normalizes to
        // "abcxyz", and candidate "abc" scores 400 + 3 = 403.
        val match = options.brands.bestMatch(normalizedCandidate) { brand ->
            listOfNotNull(brand.name, brand.pinyin, context.localizedSystemName(brand)).distinct().joinToString(" ")
        }
        return if (match != null) {
            matched(
                propertyId = "brand",
                title = context.localizedString(R.string.core_remaining_field_brand),
                typedValue = SmartMappedValue.Id(match.id),
                displayText = context.localizedSystemName(match),
                source = candidate,
            )
        } else {
            needsSelection(
                title = context.localizedString(R.string.core_remaining_field_brand),
                source = candidate,
            )
        }
    }

    /**
     * The tree is built with the first location's wardrobe id, or 0 when the list is empty. path
     * joins the localized names returned by tree.pathTo with " / " and is used for both matching
     * and display.
     */
    private fun mapLocation(
        candidate: RecognizedField<String>,
        options: SmartInputLocalOptions,
    ): MappedField {
        val wardrobeID = options.locations.firstOrNull()?.wardrobeID ?: 0L
        val tree = LocationTreeSnapshot(options.locations, wardrobeID)

        fun path(id: Long): String = tree.pathTo(id).joinToString(" / ") { context.localizedSystemName(it) }

        val normalized = normalizeForMatch(candidate.text)
        // Three candidate sets are built: locations whose full path equals the text, locations
        // whose own name equals it, and all locations tied at the top matchScore against their
        // path. Keeping every tied location lets ambiguity be detected below.
        val exactPathMatches = options.locations.filter { normalizeForMatch(path(it.id)) == normalized }
        val exactNameMatches = options.locations.filter {
            normalizeForMatch(context.localizedSystemName(it)) == normalized ||
                normalizeForMatch(it.name ?: "") == normalized
        }
        val bestMatches = options.locations.mapNotNull { location ->
            val score = matchScore(candidate.text, path(location.id))
            if (score <= 0) null else score to location
        }.groupBy { it.first }.maxByOrNull { it.key }?.value.orEmpty().map { it.second }
        // Only a single unambiguous hit is accepted, checked from the strictest match outwards.
        val single = when {
            // Two locations both named "Drawer" under different parents give two name matches. No
            // branch then applies, and the user must choose.
            exactPathMatches.size == 1 -> exactPathMatches.single()
            exactPathMatches.isEmpty() && exactNameMatches.size == 1 -> exactNameMatches.single()
            // This branch is reached only with zero name matches, since a single name match is
            // taken by the branch above.
            exactPathMatches.isEmpty() && exactNameMatches.size <= 1 && bestMatches.size == 1 ->
                bestMatches.single()
            else -> null
        }
        return if (single != null) {
            matched(
                propertyId = "location",
                title = context.localizedString(R.string.core_remaining_field_location),
                typedValue = SmartMappedValue.Id(single.id),
                displayText = path(single.id),
                source = candidate,
            )
        } else {
            needsSelection(
                title = context.localizedString(R.string.core_remaining_field_location),
                source = candidate,
            )
        }
    }

    /**
     * Each candidate is matched on its own, and all hits are folded into one Matched entry whose
     * ids are comma-joined after duplicates are dropped. Candidates that found no color are then
     * ignored, and the source text and confidence come from the first candidate. Only when nothing
     * matches does each candidate become its own NeedsSelection entry.
     */
    private fun mapColors(
        candidates: List<RecognizedField<String>>,
        options: SmartInputLocalOptions,
    ): List<MappedField> {
        val matches = candidates.mapNotNull { candidate ->
            options.colors.bestMatch(candidate.text) { color ->
                listOf(color.name ?: "", context.localizedSystemName(color)).distinct().joinToString(" ")
            }
        }
        if (matches.isNotEmpty()) {
            return listOf(
                matched(
                    propertyId = "color",
                    title = context.localizedString(R.string.core_remaining_field_color),
                    typedValue = SmartMappedValue.IdString(matches.distinctBy { it.id }.joinToString(",") { it.id.toString() }),
                    displayText = matches.distinctBy { it.id }.joinToString(context.localizedString(R.string.core_remaining_list_separator)) { context.localizedSystemName(it) },
                    source = candidates.first(),
                )
            )
        }
        return candidates.map {
            needsSelection(
                title = context.localizedString(R.string.core_remaining_field_color),
                source = it,
            )
        }
    }

    /**
     * Each target pairs a tag with its group's tag type id, and a match is encoded as
     * "typeId-tagId". Repeated tags are dropped by tag id, and mergePairStrings appends the rest
     * after currentRaw's existing entries. One merged entry is returned if anything matches;
     * otherwise there is one NeedsSelection entry per candidate.
     */
    private fun mapPairStringGroup(
        propertyId: String,
        title: String,
        candidates: List<RecognizedField<String>>,
        currentRaw: String?,
        groups: List<SmartInputTagGroup>,
    ): List<MappedField> {
        val targets = groups.flatMap { group -> group.tags.map { group.tagType.id to it } }
        val matches = candidates.mapNotNull { candidate ->
            targets.bestMatch(candidate.text) { (_, tag) ->
                listOf(tag.name ?: "", context.localizedSystemName(tag)).distinct().joinToString(" ")
            }
        }
        if (matches.isNotEmpty()) {
            val uniqueMatches = matches.distinctBy { it.second.id }
            val mergedRaw = mergePairStrings(
                currentRaw,
                uniqueMatches.joinToString(",") { "${it.first}-${it.second.id}" },
            )
            return listOf(
                matched(
                    propertyId = propertyId,
                    title = title,
                    typedValue = SmartMappedValue.PairString(mergedRaw),
                    displayText = uniqueMatches.joinToString(context.localizedString(R.string.core_remaining_list_separator)) { context.localizedSystemName(it.second) },
                    source = candidates.first(),
                )
            )
        }
        return candidates.map { needsSelection(title, it) }
    }

    private fun mapMaterial(
        candidate: RecognizedField<String>,
        currentItem: ItemModel,
        options: SmartInputLocalOptions,
    ): MappedField? {
        // Text containing the first listed keyword is replaced entirely by the second listed
        // keyword before matching.
        val candidateValue = if (candidate.text.contains("\u7eaf\u68c9")) "\u68c9" else candidate.text
        val materialGroups = options.tagGroups.filter { it.tagType.isMaterialType() }
        val materialTarget = materialGroups.flatMap { group ->
            group.tags.map { group.tagType.id to it }
        }.bestMatch(candidateValue) { (_, tag) ->
            listOf(tag.name ?: "", context.localizedSystemName(tag)).distinct().joinToString(" ")
        } ?: return null
        // Merges into currentItem.tags, the same raw string the tags field starts from.
        val mergedRaw = mergePairStrings(
            currentItem.tags,
            "${materialTarget.first}-${materialTarget.second.id}",
        )
        return matched(
            propertyId = "material",
            title = context.localizedString(R.string.core_remaining_field_material),
            typedValue = SmartMappedValue.PairString(mergedRaw),
            displayText = context.localizedSystemName(materialTarget.second),
            source = candidate,
        )
    }

    /**
     * Builds every Matched entry. Default selection depends only on the source's confidence, and
     * sourceText and confidence are taken from the source field.
     */
    private fun matched(
        propertyId: String,
        title: String,
        typedValue: SmartMappedValue,
        displayText: String,
        source: RecognizedField<*>,
    ): MappedField = MappedField(
        propertyId = propertyId,
        title = title,
        typedValue = typedValue,
        displayText = displayText,
        status = MappedFieldStatus.Matched,
        selectedByDefault = shouldSelectByDefault(source),
        sourceText = source.sourceText,
        confidence = source.confidence,
    )

    /**
     * needsSelection receives only a title, so the property id is recovered by comparing it with
     * the same localized strings the callers pass. An unknown title becomes its own id, and if two
     * titles localize alike, the first listed branch wins.
     */
    private fun propertyIdForTitle(title: String): String = when (title) {
        context.localizedString(R.string.core_remaining_field_category) -> "category"
        context.localizedString(R.string.core_remaining_field_brand) -> "brand"
        context.localizedString(R.string.core_remaining_field_location) -> "location"
        context.localizedString(R.string.core_remaining_field_size) -> "size"
        context.localizedString(R.string.core_remaining_field_tags) -> "tags"
        context.localizedString(R.string.core_remaining_field_color) -> "color"
        else -> title
    }

    /**
     * NeedsSelection entries carry the raw text as a Text value and are never selected by default,
     * whatever the confidence.
     */
    private fun needsSelection(
        title: String,
        source: RecognizedField<String>,
    ): MappedField = MappedField(
        propertyId = propertyIdForTitle(title),
        title = title,
        typedValue = SmartMappedValue.Text(source.text),
        displayText = source.text,
        status = MappedFieldStatus.NeedsSelection,
        selectedByDefault = false,
        sourceText = source.sourceText,
        confidence = source.confidence,
    )

    /**
     * Options scoring zero are discarded, and among the rest the highest score wins. maxByOrNull
     * keeps the first of equal scores, so list order decides ties. The result is null for an empty
     * list or when no option scores above zero.
     */
    private fun <T> List<T>.bestMatch(
        candidate: String,
        name: (T) -> String,
    ): T? = mapNotNull { option ->
        val score = matchScore(candidate, name(option))
        if (score <= 0) null else score to option
    }.maxByOrNull { it.first }?.second

    // Rejects blank values and bare placeholder type names.
    private fun RecognizedField<String>.cleanValue(): RecognizedField<String>? {
        // A null value is treated like blank. The trimmed value replaces the original in the
        // returned copy, so all downstream text is already trimmed.
        val value = value?.trim() ?: ""
        if (value.isBlank() || value in setOf("string", "number", "yyyy-MM-dd", "yyyy-MM-dd|string")) return null
        return copy(value = value)
    }

    /**
     * Gives an empty string for a null value; fields passed through cleanValue never hit that
     * case.
     */
    private val RecognizedField<String>.text: String
        get() = value ?: ""

    /**
     * The test is strictly greater, so a confidence of exactly 0.5 is not preselected.
     */
    private fun shouldSelectByDefault(source: RecognizedField<*>): Boolean =
        source.confidence > DEFAULT_SELECTION_CONFIDENCE_THRESHOLD

    /**
     * Whole amounts drop the fraction, so 12.0 becomes "12". Other amounts use two decimals with a
     * dot whatever the device locale, so 12.5 becomes "12.50".
     */
    private fun formatPrice(price: Double): String = if (price % 1.0 == 0.0) {
        price.toLong().toString()
    } else {
        String.format(Locale.US, "%.2f", price)
    }

    /**
     * Relative phrases are resolved against today's date from the system clock, and other forms
     * fall through to parseAbsoluteDate. The chosen date is converted to epoch seconds at midnight
     * in the system default zone.
     */
    private fun parsePurchaseDate(raw: String): Long? {
        val text = raw.trim()
        val today = LocalDate.now()
        val date = when {
            // These four fixed words map to 0, 1, 2 and 3 days before today.
            text == "\u4eca\u5929" -> today
            text == "\u6628\u5929" -> today.minusDays(1)
            text == "\u524d\u5929" -> today.minusDays(2)
            text == "\u5927\u524d\u5929" -> today.minusDays(3)
            // Day-of-month forms clamp the number into the target month, so day 31 in a 30-day
            // month becomes 30 and day 0 becomes 1. This pattern uses the previous month, and the
            // next one uses the current month.
            text.matches(Regex("\u4e0a\u4e2a?\u6708\\s*\\d{1,2}\\s*[\u53f7\u65e5]?")) -> {
                val day = Regex("\\d{1,2}").find(text)?.value?.toIntOrNull() ?: return null
                today.minusMonths(1).withDayOfMonth(day.coerceIn(1, today.minusMonths(1).lengthOfMonth()))
            }
            text.matches(Regex("(\u672c\u6708|\u8fd9\u4e2a\u6708|\u5f53\u6708)\\s*\\d{1,2}\\s*[\u53f7\u65e5]?")) -> {
                val day = Regex("\\d{1,2}").find(text)?.value?.toIntOrNull() ?: return null
                today.withDayOfMonth(day.coerceIn(1, today.lengthOfMonth()))
            }
            // Month-and-day forms fix the year to the current one here, or to the previous one in
            // the next branch.
            text.matches(Regex("\u4eca\u5e74\\s*\\d{1,2}\\s*\u6708\\s*\\d{1,2}\\s*[\u53f7\u65e5]?")) ->
                parseChineseMonthDay(text, today.year)
            text.matches(Regex("\u53bb\u5e74\\s*\\d{1,2}\\s*\u6708\\s*\\d{1,2}\\s*[\u53f7\u65e5]?")) ->
                parseChineseMonthDay(text, today.year - 1)
            else -> parseAbsoluteDate(text)
        }
        return date?.atStartOfDay(ZoneId.systemDefault())?.toEpochSecond()
    }

    /**
     * Takes the first two numbers as month and day. Fewer than two numbers, or an impossible date
     * such as month 13, gives null instead of an exception.
     */
    private fun parseChineseMonthDay(text: String, year: Int): LocalDate? {
        val values = Regex("\\d{1,2}").findAll(text).mapNotNull { it.value.toIntOrNull() }.toList()
        if (values.size < 2) return null
        return runCatching { LocalDate.of(year, values[0], values[1]) }.getOrNull()
    }

    private fun parseAbsoluteDate(text: String): LocalDate? {
        // The listed characters become hyphens or are removed, and slashes and dots become
        // hyphens, so differently separated forms all reduce to year-month-day.
        val normalized = text
            .replace("\u5e74", "-")
            .replace("\u6708", "-")
            .replace("\u65e5", "")
            .replace("\u53f7", "")
            .replace("/", "-")
            .replace(".", "-")
            .trim()
        // Patterns are tried in order and the first that parses wins; text neither pattern accepts
        // gives null.
        return listOf("yyyy-M-d", "yyyy-MM-dd").firstNotNullOfOrNull { pattern ->
            runCatching {
                LocalDate.parse(normalized, DateTimeFormatter.ofPattern(pattern))
            }.getOrNull()
        }
    }

    /**
     * Existing entries keep their position, new ones follow, and blanks and repeats are removed.
     * Existing "3-7,3-9" plus incoming "3-9,4-2" gives "3-7,3-9,4-2", and a null existing value
     * acts as empty.
     */
    private fun mergePairStrings(existing: String?, incoming: String): String =
        ((existing ?: "").split(",") + incoming.split(","))
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .distinct()
            .joinToString(",")

    /**
     * Applies the same keyword test to the group's tag type.
     */
    private fun SmartInputTagGroup.isMaterialType(): Boolean = tagType.isMaterialType()

    /**
     * A tag type counts as material when its normalized name contains any listed keyword; a null
     * name normalizes to empty and never matches.
     */
    private fun TagTypeModel.isMaterialType(): Boolean {
        val normalized = normalizeForMatch(name ?: "")
        return listOf("\u9762\u6599", "\u6750\u8d28", "fabric", "material")
            .any { keyword -> normalized.contains(normalizeForMatch(keyword)) }
    }

    companion object {
        /**
         * Only a confidence above this value marks a Matched entry as selected by default.
         */
        private const val DEFAULT_SELECTION_CONFIDENCE_THRESHOLD = 0.5f

        /**
         * Lowercases the input and drops whitespace, separator, bracket and quote
         * characters so names can be compared loosely.
         */
        fun normalizeForMatch(input: String): String = input.lowercase(Locale.getDefault())
            .filterNot { char ->
                char in setOf(
                    ' ', '\n', '\t', '\r',
                    '_', '-', '—', '/', '\\', '|', ',', '，', '.', '。', ':', '：',
                    ';', '；', '(', ')', '（', '）', '[', ']', '【', '】', '{', '}',
                    '<', '>', '《', '》', '"', '\'', '“', '”', '‘', '’',
                )
            }

        // Exact match scores highest, then option contained in candidate, then candidate contained in option.
        fun matchScore(candidate: String, optionName: String): Int {
            val normalizedCandidate = normalizeForMatch(candidate)
            val normalizedOption = normalizeForMatch(optionName)
            // A blank value on either side scores 0, so a name made only of stripped characters
            // never matches.
            if (normalizedCandidate.isBlank() || normalizedOption.isBlank()) return 0
            return when {
                // Exact: "Shirt" against "shirt" gives 1000 + 5 = 1005. Option contained: "Blue
                // Shirt" against "shirt" gives 600 + 5 = 605. Candidate contained: "shirt" against
                // "T-shirt", normalized to "tshirt", gives 400 + 5 = 405. Within a tier, the added
                // length favours longer overlaps.
                normalizedCandidate == normalizedOption -> 1000 + normalizedOption.length
                normalizedCandidate.contains(normalizedOption) -> 600 + normalizedOption.length
                normalizedOption.contains(normalizedCandidate) -> 400 + normalizedCandidate.length
                else -> 0
            }
        }
    }
}
