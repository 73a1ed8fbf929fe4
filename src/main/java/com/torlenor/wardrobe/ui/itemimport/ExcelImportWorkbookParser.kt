/*
 * Reads a spreadsheet workbook, which is a zip of XML parts, and turns it into item rows checked
 * against the existing wardrobes. parse copies the chosen Uri into a new random folder under the
 * cache, opens it as a ZipFile and hands it to parseZip. parseZip checks the archive, loads the
 * shared strings and the sheet list, and verifies the marker and version in the _meta sheet. It
 * then walks the wardrobe list in _meta and builds each wardrobe's rows through parseWardrobeRows
 * and validateRow. Images are written into the same folder, which is returned with the result on
 * success and deleted on any failure. Every failure reaches the caller as an ExcelImportException
 * with a localized message.
 */
package com.torlenor.wardrobe.ui.itemimport

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.OpenableColumns
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.constants.enums.ItemStatus
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.utils.setPurchaseDateFromTimestamp
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.UUID
import java.util.zip.ZipFile
import javax.inject.Inject
import javax.inject.Singleton
import javax.xml.parsers.DocumentBuilderFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.Node

/**
 * Injected as a singleton. The only state outside a call is the lazily built rating list.
 * Everything a parse builds lives in locals and in its own random folder, so separate parse calls
 * do not share rows, snapshots or files.
 */
@Singleton
class ExcelImportWorkbookParser @Inject constructor(
    @param:ApplicationContext private val context: Context,
    private val snapshotProvider: ExcelImportSnapshotProvider,
) {
    /**
     * Built from the application context on the first validateRow call, then reused by every later
     * row and parse.
     */
    private val localizedRatingOptions by lazy { ExcelRatingOptions.allLocalized(context) }

    /**
     * Only content and file Uris can pass. A name whose lowercased extension is in the accepted
     * set is enough. Otherwise the resolver's MIME type must equal XLSX_MIME or XLSM_MIME. A
     * resolver that throws counts as unsupported, because the failure becomes null.
     */
    fun isSupported(uri: Uri): Boolean {
        if (uri.scheme !in setOf("content", "file")) return false
        val extension = displayName(uri).substringAfterLast('.', "").lowercase()
        if (extension in setOf("", "")) return true
        val type = runCatching { context.contentResolver.getType(uri) }.getOrNull()
        return type == XLSX_MIME || type == XLSM_MIME
    }

    /**
     * Returns -1 when the size cannot be found: a file Uri with no path, or a content Uri whose
     * descriptor cannot be opened. For content Uris the descriptor's own length is passed through,
     * and that length may itself be the platform's unknown value.
     */
    fun fileSize(uri: Uri): Long = when (uri.scheme) {
        "file" -> uri.path?.let(::File)?.length() ?: -1L
        else -> context.contentResolver.openAssetFileDescriptor(uri, "")?.use { it.length } ?: -1L
    }

    /**
     * Runs on the IO dispatcher. An ExcelImportException thrown inside is rethrown unchanged. Any
     * other throwable, including a NoSuchElementException or an XML parser error from deeper
     * calls, becomes the generic structure error with the original as its cause. In both cases the
     * session folder is deleted first, so a failed parse leaves no files behind.
     */
    suspend fun parse(uri: Uri): ExcelImportParseResult = withContext(Dispatchers.IO) {
        if (!isSupported(uri)) throw error(R.string.excel_import_error_unsupported_file)
        val directory = File(
            context.cacheDir,
            "excel_import/${UUID.randomUUID()}",
        )
        // mkdirs returns false if the folder cannot be created, so the parse stops before anything
        // is written.
        if (!directory.mkdirs()) throw error(R.string.excel_import_error_structure)
        try {
            // The copy keeps the source name's extension, and all later reads go through this
            // local copy rather than the Uri.
            val workbookFile = File(directory, "workbook.${displayName(uri).substringAfterLast('.', "")}")
            copyWorkbook(uri, workbookFile)
            // The ZipFile is closed before the result is returned. This works because images are
            // already copied out to files inside the session folder.
            ZipFile(workbookFile).use { zip -> parseZip(zip, directory) }
        } catch (throwable: Throwable) {
            directory.deleteRecursively()
            if (throwable is ExcelImportException) throw throwable
            throw error(R.string.excel_import_error_structure, throwable)
        }
    }

    /**
     * The order matters. The whole archive is screened before any entry is read, the shared
     * strings are loaded before any worksheet because cells refer to them by position, and _meta
     * is checked before any wardrobe sheet. Wardrobes are processed in their _meta order.
     */
    private suspend fun parseZip(
        zip: ZipFile,
        sessionDirectory: File,
    ): ExcelImportParseResult {
        // Throws before any XML is parsed if the entry count, names or declared sizes break the
        // limits.
        validateArchive(zip)
        // Optional part: when it is missing, shared-string cells read as empty. Each entry's text
        // pieces are joined and cut to 32,767 characters, and the list position is the index that
        // cells use.
        val sharedStrings = entryBytes(zip, "xl/sharedStrings.xml", MAX_XML_BYTES, false)
            ?.let(::parseDocument)
            ?.let { document ->
                elements(document, "").map { item ->
                    elements(item, "").joinToString("") { it.textContent.orEmpty() }.take(32_767)
                }
            }
            ?: emptyList()
        // Passing required = true makes entryBytes throw instead of returning null, so the !!
        // cannot fail here.
        val workbook = parseDocument(entryBytes(zip, "xl/workbook.xml", MAX_XML_BYTES, true)!!)
        // Maps each relationship id to a part path resolved against xl/workbook.xml.
        val relationships = relationships(zip, "xl/_rels/workbook.xml.rels", "xl/workbook.xml")
        // Sheets with a blank name, or whose relationship id has no resolvable target, are dropped
        // silently.
        val sheets = elements(workbook, "sheet").mapNotNull { sheet ->
            val name = sheet.attr("name")
            val relationshipId = sheet.relationshipId()
            if (name.isBlank()) null else relationships[relationshipId]?.takeIf(String::isNotBlank)?.let { WorkbookSheet(name, it) }
        }
        // A workbook with no sheet named exactly _meta is rejected as a structure error.
        val metadata = sheets.firstOrNull { it.name == "_meta" }
            ?: throw error(R.string.excel_import_error_structure)
        // Rows are keyed by 1-based row number and columns by 0-based index. So rows[1]?.get(1) is
        // cell B1, the format marker, and rows[2]?.get(1) is cell B2, the version.
        val metadataRows = parseWorksheet(zip, metadata.part, sharedStrings).rows
        if (metadataRows[1]?.get(1) != "com.torlenor.wardrobe.excel-import") throw error(R.string.excel_import_error_version)
        // The version is an exact text match, so "2" or "2.00" in B2 fails the version check.
        if (metadataRows[2]?.get(1) != "2.0") throw error(R.string.excel_import_error_version)

        val rows = mutableListOf<ExcelImportRow>()
        val snapshots = mutableMapOf<Long, ExcelImportWardrobeSnapshot>()
        val wardrobeIds = mutableSetOf<Long>()
        val sheetNames = mutableSetOf<String>()
        // Holds the column-B name of the wardrobe that stopped the loop, for use in the error
        // message.
        var stoppedWardrobeName: String = ""
        var hasMissingWardrobe = false
        var exceedsImageLimit = false
        // Wardrobe entries start at _meta row 6 and run until the first row that is missing, has a
        // non-numeric or non-positive id in column A, or has a blank sheet name in column C.
        for (metadataRowIndex in 6..Int.MAX_VALUE) {
            val dbRow = metadataRows[metadataRowIndex] ?: break
            // The id is read as a double and then truncated, so "12.0" and "12.9" both give 12.
            val id = dbRow[0]?.trim()?.toDoubleOrNull()?.toLong() ?: break
            val editedName = dbRow[1]?.trim().orEmpty()
            val sheetName = dbRow[2]?.trim().orEmpty()
            if (id <= 0 || sheetName.isBlank()) break
            // A repeated wardrobe id or a repeated sheet name fails the whole import, not just
            // that entry.
            if (!wardrobeIds.add(id) || !sheetNames.add(sheetName)) throw error(R.string.excel_import_error_structure)
            // An id with no current snapshot stops the loop. The import then fails, naming the
            // edited name from column B.
            val snapshot = snapshotProvider.snapshot(id)
            if (snapshot == null) {
                stoppedWardrobeName = editedName
                hasMissingWardrobe = true
                break
            }
            // Every sheet named in _meta must exist in the workbook.
            val sheet = sheets.firstOrNull { it.name == sheetName } ?: throw error(R.string.excel_import_error_structure)
            snapshots[id] = snapshot
            rows += parseWardrobeRows(zip, sheet, snapshot, sharedStrings, sessionDirectory)
            // The image total is counted across all wardrobes parsed so far and checked after each
            // sheet. So a second sheet can push a first sheet's 1,500 images past 2,000.
            if (rows.sumOf { it.imageFiles.size } > 2000) {
                exceedsImageLimit = true
                break
            }
        }
        if (exceedsImageLimit) throw error(R.string.excel_import_error_image_limit)
        // Only one of the two flags can be set, because each one breaks out of the loop.
        if (hasMissingWardrobe) {
            throw ExcelImportException(context.getString(R.string.excel_import_error_wardrobe_missing, stoppedWardrobeName))
        }
        // Fails even when wardrobes were listed, if none of their sheets held a non-blank row.
        if (rows.isEmpty()) throw error(R.string.excel_import_error_no_rows)
        // The session folder is not deleted on success, so the extracted image files stay valid
        // for whoever holds this result.
        return ExcelImportParseResult(rows, snapshots, sessionDirectory)
    }

    /**
     * Row 4 is the header row and data starts at row 5. The header maps each column to a field
     * name, and each data row becomes a field-name-to-text map passed to validateRow along with
     * that row's image anchors.
     */
    private fun parseWardrobeRows(
        zip: ZipFile,
        sheet: WorkbookSheet,
        snapshot: ExcelImportWardrobeSnapshot,
        sharedStrings: List<String>,
        sessionDirectory: File,
    ): List<ExcelImportRow> {
        val worksheet = parseWorksheet(zip, sheet.part, sharedStrings)
        // A sheet with no row 4 gets an empty header and is rejected as a header error.
        val header = worksheet.rows[4].orEmpty()
        if (
            header.isEmpty() ||
            header.size > 500 ||
            header.keys.any { it !in 0 until 500 }
        ) {
            throw ExcelImportException(context.getString(R.string.excel_import_error_header, sheet.name))
        }
        val fields = mutableMapOf<Int, String>()
        // Walking in column order means that when two columns share a name, the left one is kept
        // and the right one triggers the error.
        header.toSortedMap().forEach { (column, value) ->
            val key = value.trim()
            if (key.isBlank() || fields.values.contains(key)) throw ExcelImportException(context.getString(R.string.excel_import_error_header, sheet.name))
            fields[column] = key
        }
        if (!fields.values.containsAll(ExcelImportProtocol.REQUIRED_FIELDS)) {
            throw ExcelImportException(context.getString(R.string.excel_import_error_header, sheet.name))
        }
        // first throws NoSuchElementException when no header is "image". parse turns that into the
        // generic structure error.
        val imageColumn = fields.entries.first { it.value == "image" }.key
        // Drawing images and in-cell images are merged. Anchors whose file could not be extracted
        // still count here and fail the image rule later.
        val anchors = buildList {
            addAll(floatingImages(zip, sheet.part, worksheet.drawingRelationshipIds, sessionDirectory))
            addAll(cellImages(zip, worksheet.cellImageReferences, sessionDirectory))
        }
        // A per-sheet limit checked before any row is built. It is separate from the running total
        // that parseZip checks.
        if (anchors.size > 2000) throw error(R.string.excel_import_error_image_limit)
        val anchorsByRow = anchors.groupBy { it.row }
        // A row is considered if it has cell values, an image or a formula. This keeps a row
        // holding only a picture from being skipped.
        val rowIndices = (worksheet.rows.keys + anchorsByRow.keys + worksheet.formulaRows)
            .filter { it >= 5 }
            .sorted()
        val lastRow = rowIndices.lastOrNull()
        // Row numbers 5 to 1004 are allowed, which is at most 1,000 data rows. Any content at row
        // 1005 or below rejects the sheet, even if it is blank.
        if (lastRow != null && lastRow >= 1005) {
            throw ExcelImportException(context.getString(R.string.excel_import_error_row_limit, sheet.name))
        }

        return rowIndices.mapNotNull { rowNumber ->
            val cells = worksheet.rows[rowNumber].orEmpty()
            val rowAnchors = anchorsByRow[rowNumber].orEmpty()
            // The first map gives each header column its cell text, with an empty string for
            // missing cells. The second re-keys that map by field name.
            val values = fields.mapValues { (column, _) -> cells[column].orEmpty() }
                .entries.associate { (column, value) -> fields.getValue(column) to value }
            val hasFormula = rowNumber in worksheet.formulaRows
            // Rows with no image, no formula and only blank values are skipped rather than
            // reported.
            if (rowAnchors.isEmpty() && !hasFormula && values.values.all { it.isBlank() }) return@mapNotNull null
            validateRow(
                wardrobeName = localizedSystemName(context, snapshot.wardrobe),
                sheetName = sheet.name,
                rowNumber = rowNumber,
                values = values,
                anchors = rowAnchors,
                expectedImageColumn = imageColumn,
                containsFormula = hasFormula,
                snapshot = snapshot,
            )
        }
    }

    /**
     * Only the image rule adds errors. An error drops the item, so the row's item becomes null.
     * Every other problem adds a warning, and that field stays at its ItemModel default. A blank
     * optional cell is skipped without a warning.
     */
    private fun validateRow(
        wardrobeName: String,
        sheetName: String,
        rowNumber: Int,
        values: Map<String, String>,
        anchors: List<ImageAnchor>,
        expectedImageColumn: Int,
        containsFormula: Boolean,
        snapshot: ExcelImportWardrobeSnapshot,
    ): ExcelImportRow {
        val warnings = mutableListOf<String>()
        val errors = mutableListOf<String>()
        if (containsFormula) warnings += context.getString(R.string.excel_import_warning_formula)
        val imageFiles = anchors.mapNotNull { it.file }
        // The image passes only with exactly one anchor, in the image column, with an extracted
        // file. Two pictures in the row, one picture in another column, or one picture that failed
        // extraction each give the error.
        val validImage = anchors.singleOrNull()?.takeIf {
            it.column == expectedImageColumn && imageFiles.size == 1
        } != null
        if (!validImage) errors += context.getString(R.string.excel_import_error_image_required)

        val item = ItemModel().apply {
            wardrobeID = snapshot.wardrobe.ID
            name = values["item_name"].orEmpty().trim()
            // When ExcelRatingParser.parse returns null, the rating becomes 0 and a warning is
            // added.
            rating = ExcelRatingParser.parse(values["rating"], localizedRatingOptions) ?: run {
                warnings += localizedString(context, R.string.excel_import_warning_rating)
                0
            }
        }
        // Category text is matched against option display values segment by segment, with each
        // segment trimmed and lowercased. A match sets both the class id and the subclass id.
        val categoryPathMap = snapshot.categoryOptions.associateBy { normalizePath(it.displayValue) }
        values["category"].orEmpty().trim().takeIf { it.isNotEmpty() }?.let { raw ->
            categoryPathMap[normalizePath(raw)]?.let {
                item.classID = it.primaryId
                item.subClassID = it.secondaryId
            } ?: warnings.add(context.getString(R.string.excel_import_warning_category))
        }
        // A location match stores only the option's primaryId.
        val locationPathMap = snapshot.locationOptions.associateBy { normalizePath(it.displayValue) }
        values["location"].orEmpty().trim().takeIf { it.isNotEmpty() }?.let { raw ->
            locationPathMap[normalizePath(raw)]?.let { item.location = it.primaryId }
                ?: warnings.add(context.getString(R.string.excel_import_warning_location))
        }
        // Brands are keyed by their localized names. A trimmed, case-insensitive exact match is
        // required.
        val brandsByName = snapshot.brands.associateBy { normalizeName(localizedSystemName(context, it)) }
        values["brand"].orEmpty().trim().takeIf { it.isNotEmpty() }?.let { raw ->
            brandsByName[normalizeName(raw)]?.let { item.brand = it.ID }
                ?: warnings.add(context.getString(R.string.excel_import_warning_brand))
        }
        // The price must parse as a Float and be zero or more. "-1", "abc" and "NaN" each give a
        // warning.
        values["price"].orEmpty().trim().takeIf { it.isNotEmpty() }?.let { raw ->
            raw.toFloatOrNull()?.takeIf { it >= 0f }?.let { item.price = it }
                ?: warnings.add(context.getString(R.string.excel_import_warning_price))
        }
        val temperatureMin = values["temperature_min"].orEmpty().trim()
        val temperatureMax = values["temperature_max"].orEmpty().trim()
        // Filling either cell triggers the check. Both must be whole numbers in -100..100 with min
        // <= max. For example, min "10" with a blank max gives a warning, and the temperature
        // range stays off.
        if (temperatureMin.isNotEmpty() || temperatureMax.isNotEmpty()) {
            val min = temperatureMin.toIntOrNull()
            val max = temperatureMax.toIntOrNull()
            if (min != null && max != null && min in -100..100 && max in -100..100 && min <= max) {
                item.suitableTempEnabled = true
                item.suitableTempMin = min
                item.suitableTempMax = max
            } else {
                warnings.add(context.getString(R.string.excel_import_warning_temperature))
            }
        }
        val colorsByName = snapshot.colors.associateBy { normalizeName(localizedSystemName(context, it)) }
        val matchedColorIds = mutableSetOf<Long>()
        var hasUnknownColor = false
        // Each unknown color adds its own warning. Matched ids are collected in a set, so a
        // repeated color is stored once.
        splitMultiValue(values["colors"]).forEach { raw ->
            colorsByName[normalizeName(raw)]?.let { matchedColorIds += it.ID } ?: run {
                hasUnknownColor = true
                warnings.add(context.getString(R.string.excel_import_warning_color, raw))
            }
        }
        // Colors are stored in snapshot order, not cell order, joined by commas.
        item.color = snapshot.colors.map { it.ID }.filter { it in matchedColorIds }.joinToString(",")
        val seasonValues = splitMultiValue(values["seasons"])
        // Season bits are OR-ed together: naming spring and winter gives 1 or 8 = 9. If no name
        // matches, a default warning is added and the season fields keep their defaults.
        if (seasonValues.isNotEmpty()) {
            var seasons = 0L
            seasonValues.forEach { raw ->
                val value = seasonMask(raw)
                if (value == 0L) warnings.add(context.getString(R.string.excel_import_warning_season, raw))
                seasons = seasons or value
            }
            if (seasons == 0L) warnings.add(context.getString(R.string.excel_import_warning_season_default))
            else {
                item.season_int = seasons
                item.season = ExcelImportSelection.seasonText(seasons)
            }
        }

        val sizeGroupsById = snapshot.sizeGroups.associateBy { it.type.ID }
        val tagGroupsById = snapshot.tagGroups.associateBy { it.type.ID }
        val sizeIds = mutableListOf<String>()
        val tagIds = mutableListOf<String>()
        // Size columns hold one value each, stored as "typeId-sizeId". For example, column
        // "size:3" with a name matching size 17 gives "3-17". Tag-group columns may hold several
        // values, each stored as "groupId-tagId". A column whose id is not numeric, or names no
        // known group, turns every value in it into a warning.
        values.forEach { (field, rawValue) ->
            if (field.startsWith("size:") && rawValue.isNotBlank()) {
                val typeId = field.removePrefix("size:").toLongOrNull()
                val group = typeId?.let(sizeGroupsById::get)
                val size = group?.tags?.firstOrNull { normalizeName(localizedSystemName(context, it)) == normalizeName(rawValue) }
                if (typeId != null && size != null) sizeIds += "$typeId-${size.ID}" else warnings.add(context.getString(R.string.excel_import_warning_size, rawValue.trim()))
            } else if (field.startsWith("tag_group:") && rawValue.isNotBlank()) {
                val groupId = field.removePrefix("tag_group:").toLongOrNull()
                val group = groupId?.let(tagGroupsById::get)
                val tagsByName = group?.tags.orEmpty().associateBy { normalizeName(localizedSystemName(context, it)) }
                splitMultiValue(rawValue).forEach { tagName ->
                    tagsByName[normalizeName(tagName)]?.let { tagIds += "$groupId-${it.ID}" }
                        ?: warnings.add(context.getString(R.string.excel_import_warning_tag, tagName))
                }
            }
        }
        item.size = sizeIds.joinToString(",")
        item.tags = tagIds.joinToString(",")
        item.link = values["link"].orEmpty().trim()
        // A cell such as "45000" is always read as a day serial. Only other text is tried as
        // yyyy-MM-dd.
        values["purchase_date"].orEmpty().trim().takeIf { it.isNotEmpty() }?.let { raw ->
            parseDate(raw)?.let { item.setPurchaseDateFromTimestamp(it) }
                ?: warnings.add(context.getString(R.string.excel_import_warning_date))
        }
        // The quantity must be a whole number from 1 to 9999. "0" or "1.5" give a warning.
        values["quantity"].orEmpty().trim().takeIf { it.isNotEmpty() }?.let { raw ->
            raw.toLongOrNull()?.takeIf { it in 1..9999 }?.let { item.quantity = it }
                ?: warnings.add(context.getString(R.string.excel_import_warning_quantity))
        }
        // Status text is compared with each ItemStatus display name in the current locale, so a
        // sheet filled in another language will not match.
        values["status"].orEmpty().trim().takeIf { it.isNotEmpty() }?.let { raw ->
            ItemStatus.entries.firstOrNull { normalizeName(context.getString(it.displayNameResId)) == normalizeName(raw) }
                ?.let { item.itemStatus = it.value }
                ?: warnings.add(context.getString(R.string.excel_import_warning_status))
        }
        item.remark = values["remark"].orEmpty().trim()

        // distinct keeps the first occurrence of each message, so two unknown tags with the same
        // name give one warning. skipAutomaticColorDetection is true only when the color cell had
        // values and none of them matched.
        return ExcelImportRow(
            wardrobeId = snapshot.wardrobe.ID,
            wardrobeName = wardrobeName,
            sheetName = sheetName,
            rowNumber = rowNumber,
            values = values,
            imageFiles = imageFiles,
            containsFormula = containsFormula,
            errorMessages = errors,
            warningMessages = warnings.distinct(),
            item = if (errors.isEmpty()) item else null,
            skipAutomaticColorDetection = hasUnknownColor && matchedColorIds.isEmpty(),
        )
    }

    /**
     * Builds a map of row to column to text, plus the formula rows, the drawing relationship ids
     * and the in-cell image references. Cells with an image reference store empty text and are
     * listed as references instead.
     */
    private fun parseWorksheet(
        zip: ZipFile,
        part: String,
        sharedStrings: List<String>,
    ): ParsedWorksheet {
        val document = parseDocument(entryBytes(zip, part, MAX_XML_BYTES, true)!!)
        val rows = mutableMapOf<Int, MutableMap<Int, String>>()
        val formulaRows = mutableSetOf<Int>()
        val imageReferences = mutableListOf<CellImageReference>()
        // Each matched cell element is read in document order. A later cell with the same
        // reference overwrites an earlier one.
        elements(document, "").forEach { cell ->
            val coordinate = cell.attr("")
            // The row is all digits in the cell reference and the column is its leading letters.
            // "B12" gives row 12 and column 1. A reference without these is skipped.
            val row = coordinate.filter(Char::isDigit).toIntOrNull() ?: return@forEach
            val column = columnIndex(coordinate.takeWhile(Char::isLetter)) ?: return@forEach
            val type = cell.attr("")
            val formula = firstElement(cell, "")?.textContent.orEmpty().take(32_767)
            // When the whole formula matches WPS_IMAGE_REGEX, its first group is the image id, and
            // that formula is not treated as a formula.
            val imageId = WPS_IMAGE_REGEX.matchEntire(formula)?.groupValues?.getOrNull(1)
            // The metadata attribute counts from 1, so "1" becomes index 0. A value of 0 or below,
            // or a non-number, gives no index.
            val metadataIndex = cell.attr("").toIntOrNull()?.minus(1)?.takeIf { it >= 0 }
            val hasImageReference = metadataIndex != null || !imageId.isNullOrBlank()
            val value = if (!hasImageReference) {
                when (type) {
                    "inlineStr" -> elements(cell, "").joinToString("") { it.textContent.orEmpty() }
                    else -> firstElement(cell, "")?.textContent.orEmpty()
                }
            } else ""
            // For the cell type tested here, the stored number is an index into sharedStrings. A
            // non-numeric or out-of-range index gives an empty string.
            val normalizedValue = if (type == "" && !hasImageReference) {
                value.take(32_767).toIntOrNull()?.let(sharedStrings::getOrNull).orEmpty()
            } else value.take(32_767)
            // Formula cells store empty text and mark their row, so computed values are never
            // imported and the row later gets a formula warning.
            rows.getOrPut(row) { mutableMapOf() }[column] = if (formula.isNotBlank() && imageId == null) "" else normalizedValue
            if (formula.isNotBlank() && imageId == null) formulaRows += row
            if (hasImageReference) imageReferences += CellImageReference(row, column, metadataIndex, imageId)
        }
        val drawingIds = elements(document, "drawing").mapNotNull { it.relationshipId().takeIf(String::isNotBlank) }
        return ParsedWorksheet(rows, formulaRows, drawingIds, imageReferences)
    }

    /**
     * Uses only each anchor's from cell. A picture spanning several rows belongs to its top row.
     */
    private fun floatingImages(
        zip: ZipFile,
        sheetPart: String,
        drawingRelationshipIds: List<String>,
        sessionDirectory: File,
    ): List<ImageAnchor> {
        if (drawingRelationshipIds.isEmpty()) return emptyList()
        val relationships = relationships(zip, relationshipPart(sheetPart), sheetPart)
        return drawingRelationshipIds.flatMap { relationshipId ->
            val drawingPart = relationships[relationshipId] ?: return@flatMap emptyList()
            // A drawing named by a sheet relationship must exist in the archive, or the sheet
            // fails as a structure error.
            val drawing = parseDocument(entryBytes(zip, drawingPart, MAX_XML_BYTES, true)!!)
            val drawingRelationships = relationships(zip, relationshipPart(drawingPart), drawingPart)
            elements(drawing, "oneCellAnchor", "twoCellAnchor").mapNotNull { anchor ->
                val from = firstElement(anchor, "from") ?: return@mapNotNull null
                // Drawing rows count from 0, so 1 is added to match the worksheet's 1-based rows.
                // Columns already count from 0. A from row of 4 and col of 2 gives row 5, column 2
                // (C).
                val row = firstElement(from, "row")?.textContent?.trim()?.toIntOrNull()?.plus(1) ?: return@mapNotNull null
                val column = firstElement(from, "col")?.textContent?.trim()?.toIntOrNull() ?: return@mapNotNull null
                val blipId = firstElement(anchor, "blip")?.relationshipEmbed().orEmpty()
                // A picture whose embed id has no target still becomes an anchor, with a null
                // file.
                val imagePart = drawingRelationships[blipId]
                ImageAnchor(row, column, imagePart?.let { extractImage(zip, it, sessionDirectory) })
            }
        }
    }

    /**
     * Each reference is resolved first by metadata index, then by its image id. A reference that
     * resolves to nothing still yields an anchor with a null file.
     */
    private fun cellImages(
        zip: ZipFile,
        references: List<CellImageReference>,
        sessionDirectory: File,
    ): List<ImageAnchor> {
        if (references.isEmpty()) return emptyList()
        val standardImages = standardImageParts(zip)
        val wpsImages = wpsImageParts(zip)
        return references.map { reference ->
            val imagePart = reference.metadataIndex?.let(standardImages::get)
                ?: reference.wpsImageId?.let(wpsImages::get)
            ImageAnchor(reference.row, reference.column, imagePart?.let { extractImage(zip, it, sessionDirectory) })
        }
    }

    /**
     * Resolves a cell's metadata index to an image part through a chain: value metadata block,
     * then the record whose type is XLRICHVALUE, then the future-metadata block, then the rich
     * value, then its first number as a relationship index, then the relationship target. A broken
     * link at any step becomes -1. getOrNull returns null for -1, so that index is dropped.
     */
    private fun standardImageParts(zip: ZipFile): Map<Int, String> {
        if (zip.getEntry("xl/metadata.xml") == null) return emptyMap()
        val metadata = parseDocument(entryBytes(zip, "xl/metadata.xml", MAX_XML_BYTES, true)!!)
        val metadataTypes = firstElement(metadata, "metadataTypes")?.let { types -> childElements(types, "metadataType").map { it.attr("name") } }.orEmpty()
        val richBlockIds = elements(metadata, "futureMetadata").firstOrNull { it.attr("name") == "XLRICHVALUE" }
            ?.let { childElements(it, "").map { block -> firstElement(block, "")?.attr("")?.toIntOrNull() ?: -1 } }
            .orEmpty()
        val valueMetadata = firstElement(metadata, "valueMetadata")?.let { blocks ->
            childElements(blocks, "").map { block ->
                val recordIndex = childElements(block, "").firstOrNull { record ->
                    metadataTypes.getOrNull(record.attr("").toIntOrNull()?.minus(1) ?: -1) == "XLRICHVALUE"
                }?.attr("")?.toIntOrNull() ?: -1
                richBlockIds.getOrNull(recordIndex) ?: -1
            }
        }.orEmpty()
        // Once xl/metadata.xml exists, both rich-data parts are required, and a missing one fails
        // the whole import.
        val richValues = parseDocument(entryBytes(zip, "xl/richData/rdrichvalue.xml", MAX_XML_BYTES, true)!!)
        val valueStructureIds = elements(richValues, "").map { value ->
            firstElement(value, "")?.textContent?.trim()?.toIntOrNull() ?: -1
        }
        val richRelationshipIds = parseDocument(entryBytes(zip, "xl/richData/richValueRel.xml", MAX_XML_BYTES, true)!!)
            .let { elements(it, "").map { relationship -> relationship.relationshipId() } }
        val relationships = relationships(zip, "xl/richData/_rels/richValueRel.xml.rels", "xl/richData/richValueRel.xml")
        return valueMetadata.mapIndexedNotNull { metadataIndex, valueIndex ->
            valueStructureIds.getOrNull(valueIndex)
                ?.let(richRelationshipIds::getOrNull)
                ?.let(relationships::get)
                ?.let { metadataIndex to it }
        }.toMap()
    }

    /**
     * Maps each named in-cell image to its target part. Entries with a blank name or an embed id
     * that does not resolve are dropped.
     */
    private fun wpsImageParts(zip: ZipFile): Map<String, String> {
        if (zip.getEntry("xl/cellimages.xml") == null) return emptyMap()
        val cellImages = parseDocument(entryBytes(zip, "xl/cellimages.xml", MAX_XML_BYTES, true)!!)
        val relationships = relationships(zip, "xl/_rels/cellimages.xml.rels", "xl/cellimages.xml")
        return elements(cellImages, "cellImage").mapNotNull { image ->
            val id = firstElement(image, "")?.attr("name").orEmpty()
            val relationshipId = firstElement(image, "blip")?.relationshipEmbed().orEmpty()
            id.takeIf(String::isNotBlank)?.let { it to relationships[relationshipId] }
                .takeIf { it?.second != null }
                ?.let { it.first to it.second!! }
        }.toMap()
    }

    /**
     * Returns null rather than throwing for every rejected image. That includes the copy-limit
     * exception, which runCatching catches. The bad image then fails only its own row through the
     * image rule.
     */
    private fun extractImage(
        zip: ZipFile,
        part: String,
        sessionDirectory: File,
    ): File? {
        val entry = zip.getEntry(part) ?: return null
        // The declared size must be between 1 byte and 20 MiB (20,971,520 bytes). The copy
        // enforces the same limit on the bytes actually read.
        if (entry.size !in 1..20_971_520L) return null
        val directory = File(sessionDirectory, "media").apply { mkdirs() }
        // The part's extension is lowercased and cut to 8 characters. "img" is used when the part
        // name has no dot.
        val extension = part.substringAfterLast('.', "img").lowercase().take(8)
        val output = File(directory, "${UUID.randomUUID()}.$extension")
        val valid = runCatching {
            zip.getInputStream(entry).use { input ->
                output.outputStream().use { target -> copyToBounded(input, target, 20_971_520L) }
            }
            // inJustDecodeBounds reads only the dimensions. Both must be positive and their
            // product at most 25,000,000, so 5000×5000 passes and 5001×5000 fails.
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(output.absolutePath, options)
            val pixels = options.outWidth.toLong() * options.outHeight
            options.outWidth > 0 && options.outHeight > 0 && pixels in 1..25_000_000L
        }.getOrDefault(false)
        if (!valid) {
            output.delete()
            return null
        }
        return output
    }

    /**
     * A missing relationship part gives an empty map. Entries with a blank id or target, or a
     * TargetMode of External, are skipped. Targets are resolved relative to sourcePart.
     */
    private fun relationships(
        zip: ZipFile,
        relationshipPart: String,
        sourcePart: String,
    ): Map<String, String> {
        val bytes = entryBytes(zip, relationshipPart, MAX_XML_BYTES, false) ?: return emptyMap()
        return elements(parseDocument(bytes), "Relationship").mapNotNull { relationship ->
            val id = relationship.attr("")
            val target = relationship.attr("Target")
            if (id.isBlank() || target.isBlank() || relationship.attr("TargetMode").equals("External", true)) return@mapNotNull null
            id to resolvePart(sourcePart, target)
        }.toMap()
    }

    /**
     * Rejects the archive at the first entry that is past the 10,000th, has an unsafe or repeated
     * name, has an unknown declared size, or pushes the declared total past 500 MiB (524,288,000
     * bytes).
     */
    private fun validateArchive(zip: ZipFile) {
        var totalBytes = 0L
        val parts = mutableSetOf<String>()
        zip.entries().asSequence().forEachIndexed { index, entry ->
            if (
                index >= 10_000 ||
                !safePart(entry.name) ||
                !parts.add(entry.name) ||
                entry.size < 0 ||
                entry.size > 524_288_000L - totalBytes
            ) {
                throw error(R.string.excel_import_error_structure)
            }
            totalBytes += entry.size
        }
    }

    /**
     * Counts the bytes while copying, so a source that reports no size is still stopped at 200
     * MiB. An unopenable or empty source gets the same file-limit error.
     */
    private fun copyWorkbook(uri: Uri, target: File) {
        val input = if (uri.scheme == "file") {
            uri.path?.let(::File)?.takeIf(File::isFile)?.inputStream()
        } else context.contentResolver.openInputStream(uri)
        var total = 0L
        val copied = input?.use { source ->
            target.outputStream().use { output ->
                val buffer = ByteArray(8 * 1024)
                while (true) {
                    val read = source.read(buffer)
                    if (read < 0) break
                    total += read
                    if (total > 209_715_200L) throw error(R.string.excel_import_error_file_limit)
                    output.write(buffer, 0, read)
                }
            }
            total
        }
        if (copied == null || copied <= 0) throw error(R.string.excel_import_error_file_limit)
    }

    /**
     * A present entry must declare a size from 1 to limit, so an empty part is rejected. The read
     * is bounded again because the declared size may differ from the real data. limit is at most
     * 64 MiB here, so toInt cannot overflow.
     */
    private fun entryBytes(
        zip: ZipFile,
        path: String,
        limit: Long,
        required: Boolean,
    ): ByteArray? {
        val entry = zip.getEntry(path)
        if (entry == null) {
            if (required) throw error(R.string.excel_import_error_structure)
            return null
        }
        if (entry.size !in 1..limit) throw error(R.string.excel_import_error_structure)
        return zip.getInputStream(entry).use { input ->
            val output = ByteArrayOutputStream(entry.size.toInt())
            copyToBounded(input, output, limit)
            output.toByteArray()
        }
    }

    /**
     * Exactly limit bytes are allowed. The first read that pushes the total past limit throws
     * after earlier chunks were already written.
     */
    private fun copyToBounded(input: InputStream, output: OutputStream, limit: Long) {
        var total = 0L
        val buffer = ByteArray(8 * 1024)
        while (true) {
            val read = input.read(buffer)
            if (read < 0) return
            total += read
            if (total > limit) throw error(R.string.excel_import_error_structure)
            output.write(buffer, 0, read)
        }
    }

    /**
     * Any DOCTYPE or ENTITY text in the raw bytes is refused before parsing. Each parser setting
     * is wrapped in runCatching because implementations may not support it, and an unsupported one
     * is skipped. Namespace awareness gives elements a localName for the name matching below.
     */
    private fun parseDocument(bytes: ByteArray): Document {
        if (containsAscii(bytes, "<!DOCTYPE") || containsAscii(bytes, "<!ENTITY")) {
            throw error(R.string.excel_import_error_structure)
        }
        val factory = DocumentBuilderFactory.newInstance().apply {
            isNamespaceAware = true
            runCatching { isXIncludeAware = false }
            isExpandEntityReferences = false
            runCatching { setFeature("http://apache.org/xml/features/disallow-doctype-decl", true) }
            runCatching { setFeature("http://xml.org/sax/features/external-general-entities", false) }
            runCatching { setFeature("http://xml.org/sax/features/external-parameter-entities", false) }
            runCatching { setAttribute("http://javax.xml.XMLConstants/property/accessExternalDTD", "") }
            runCatching { setAttribute("http://javax.xml.XMLConstants/property/accessExternalSchema", "") }
        }
        return factory.newDocumentBuilder().parse(ByteArrayInputStream(bytes))
    }

    /**
     * File Uris use their last path segment. Content Uris use the provider's display name, falling
     * back to the last path segment when the query fails or returns blank.
     */
    private fun displayName(uri: Uri): String {
        if (uri.scheme == "file") return uri.lastPathSegment.orEmpty()
        return runCatching {
            context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) cursor.getString(0) else null
            }
        }.getOrNull().orEmpty().ifBlank { uri.lastPathSegment.orEmpty() }
    }

    private fun parseDate(value: String): Long? {
        // Spreadsheet serial dates count days from 1899-12-30.
        value.toDoubleOrNull()?.takeIf { it in 1.0..2958465.0 }?.let { serial ->
            return Calendar.getInstance().run {
                clear()
                set(1899, Calendar.DECEMBER, 30, 12, 0, 0)
                add(Calendar.DAY_OF_YEAR, serial.toInt())
                timeInMillis
            }
        }
        return try {
            // Strict parsing rejects an out-of-range month or day instead of rolling it over. A
            // ParseException gives null.
            SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { isLenient = false }.parse(value)?.time
        } catch (exception: ParseException) {
            null
        }
    }

    /**
     * Returns the bit of the first season whose aliases match after trimming and lowercasing:
     * spring 1, summer 2, autumn 4, winter 8. Returns 0 when nothing matches.
     */
    private fun seasonMask(value: String): Long {
        val normalized = normalizeName(value)
        return listOf(
            1L to listOf(context.getString(R.string.i18n_season_spring_short), context.getString(R.string.i18n_season_spring), "", "spring"),
            2L to listOf(context.getString(R.string.i18n_season_summer_short), context.getString(R.string.i18n_season_summer), "", "summer"),
            4L to listOf(context.getString(R.string.i18n_season_autumn_short), context.getString(R.string.i18n_season_autumn), "", "autumn", "fall"),
            8L to listOf(context.getString(R.string.i18n_season_winter_short), context.getString(R.string.i18n_season_winter), "", "winter"),
        ).firstOrNull { (_, aliases) -> aliases.any { normalizeName(it) == normalized } }?.first ?: 0L
    }

    /**
     * A null or blank cell gives an empty list. Pieces are trimmed, empty ones are dropped, and
     * repeats keep only their first occurrence.
     */
    private fun splitMultiValue(value: String?): List<String> = value.orEmpty().split(*charArrayOf())
        .map(String::trim)
        .filter(String::isNotEmpty)
        .distinct()

    private fun normalizePath(value: String): String = value.split(*charArrayOf())
        .joinToString("/") { normalizeName(it) }

    /**
     * Kotlin's lowercase() does not depend on the locale, so keys compare the same on every
     * device.
     */
    private fun normalizeName(value: String): String = value.trim().lowercase()

    /**
     * "xl/workbook.xml" gives "xl/_rels/workbook.xml.rels", and a root part "a.xml" gives
     * "_rels/a.xml.rels".
     */
    private fun relationshipPart(part: String): String {
        val directory = part.substringBeforeLast('/', "")
        val name = part.substringAfterLast('/')
        return if (directory.isEmpty()) "_rels/$name.rels" else "$directory/_rels/$name.rels"
    }

    /**
     * A leading slash means a path from the archive root. Otherwise segments are applied to the
     * source's folder: "." and empty ones are ignored, and ".." removes one folder but never goes
     * above the root.
     */
    private fun resolvePart(sourcePart: String, target: String): String {
        if (target.startsWith('/')) return target.removePrefix("/")
        val segments = sourcePart.substringBeforeLast('/', "").split(*charArrayOf()).filter(String::isNotEmpty).toMutableList()
        target.replace('\\', '/').split(*charArrayOf()).forEach { segment ->
            when (segment) {
                "", "." -> Unit
                ".." -> if (segments.isNotEmpty()) segments.removeAt(segments.lastIndex)
                else -> segments += segment
            }
        }
        return segments.joinToString("/")
    }

    /**
     * Rejects blank names, names starting with either slash, and any name with a ".." segment
     * after backslashes are turned into slashes.
     */
    private fun safePart(path: String): Boolean {
        if (path.isBlank() || path.startsWith('/') || path.startsWith('\\')) return false
        val segments = path.replace('\\', '/').split(*charArrayOf())
        return segments.none { it == ".." }
    }

    // Case-insensitive for ASCII letters: each pattern byte also matches its lowercase form.
    private fun containsAscii(bytes: ByteArray, value: String): Boolean {
        val pattern = value.toByteArray(Charsets.US_ASCII)
        if (bytes.size < pattern.size) return false
        // Checks every start position up to size minus pattern length, so the window never reads
        // past the end.
        for (start in 0..bytes.size - pattern.size) {
            val matches = pattern.indices.all { offset ->
                val byte = bytes[start + offset]
                byte == pattern[offset] || byte.toInt() == pattern[offset] + 32
            }
            if (matches) return true
        }
        return false
    }

    /**
     * Letters count in base 26 with no zero digit, and 1 is subtracted at the end: "A" is 0, "Z"
     * is 25, "AA" is 26, "AB" is 27. Any non-letter gives null.
     */
    private fun columnIndex(name: String): Int? {
        if (name.isBlank()) return null
        var value = 0
        name.uppercase().forEach { char ->
            if (char !in 'A'..'Z') return null
            value = value * 26 + (char.code - 'A'.code + 1)
        }
        return value - 1
    }

    private fun elements(document: Document, vararg names: String): List<Element> = elements(document.documentElement, *names)

    private fun firstElement(document: Document, name: String): Element? = firstElement(document.documentElement, name)

    /**
     * Searches depth-first in document order through all descendants, not just children, and a
     * match's own descendants are searched too. Names are compared by local name, or by the text
     * after the first colon when the parser gives none.
     */
    private fun elements(element: Element, vararg names: String): List<Element> {
        val expected = names.toSet()
        val result = mutableListOf<Element>()
        fun collect(node: Node) {
            var child: Node? = node.firstChild
            while (child != null) {
                if (child is Element) {
                    val name = child.localName ?: child.nodeName.substringAfter(':')
                    if (name in expected) result += child
                    collect(child)
                }
                child = child.nextSibling
            }
        }
        collect(element)
        return result
    }

    /**
     * Direct children only, unlike elements, so nested blocks are not mixed into one list.
     */
    private fun childElements(element: Element, name: String): List<Element> = buildList {
        var child: Node? = element.firstChild
        while (child != null) {
            if (child is Element && (child.localName ?: child.nodeName.substringAfter(':')) == name) add(child)
            child = child.nextSibling
        }
    }

    /**
     * May return a deeply nested match, because it searches all descendants.
     */
    private fun firstElement(element: Element, name: String): Element? = elements(element, name).firstOrNull()

    /**
     * DOM returns an empty string for a missing attribute. orEmpty also covers null.
     */
    private fun Element.attr(name: String): String = getAttribute(name).orEmpty()

    private fun Element.relationshipId(): String = getAttributeNS(RELATIONSHIP_NS, "").ifBlank { attr("") }.ifBlank { attr("") }

    /**
     * Tries the namespaced attribute first, then the prefixed name as plain text, then the bare
     * name. This covers documents whose prefix is not bound to RELATIONSHIP_NS.
     */
    private fun Element.relationshipEmbed(): String = getAttributeNS(RELATIONSHIP_NS, "embed").ifBlank { attr("r:embed") }.ifBlank { attr("embed") }

    /**
     * Only builds the exception, so callers write throw error(...).
     */
    private fun error(messageRes: Int, cause: Throwable? = null) = ExcelImportException(context.getString(messageRes), cause)

    private data class WorkbookSheet(val name: String, val part: String)
    /**
     * rows is keyed by 1-based row and then 0-based column. formulaRows holds rows whose stored
     * values were blanked because of a non-image formula.
     */
    private data class ParsedWorksheet(
        val rows: Map<Int, Map<Int, String>>,
        val formulaRows: Set<Int>,
        val drawingRelationshipIds: List<String>,
        val cellImageReferences: List<CellImageReference>,
    )
    /**
     * metadataIndex is already 0-based. Either field may be null, and both null never occurs,
     * because such a cell is not listed.
     */
    private data class CellImageReference(val row: Int, val column: Int, val metadataIndex: Int?, val wpsImageId: String?)
    /**
     * file is null when the picture's target was missing or its extraction was rejected.
     */
    private data class ImageAnchor(val row: Int, val column: Int, val file: File?)

    private companion object {
        const val XLSX_MIME = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
        const val XLSM_MIME = "application/vnd.ms-excel.sheet.macroEnabled.12"
        const val RELATIONSHIP_NS = "http://schemas.openxmlformats.org/officeDocument/2006/relationships"
        // The size limit for each XML part read through entryBytes: 64 MiB.
        const val MAX_XML_BYTES = 64L * 1024 * 1024
        val WPS_IMAGE_REGEX = Regex("", RegexOption.IGNORE_CASE)
    }
}
