/*
 * Builds and reads backup file names that embed the backup time and five data counts, and turns
 * them into display text. Names are written with a US-locale time by default, and parse also reads
 * with Locale.US, so the digits round-trip. getDisplayTitle depends on parse and falls back to the
 * bare file name.
 */
package com.torlenor.wardrobe.data.backup

import android.content.Context
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.webdav.models.BackupDataStats
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Backup file names carry the time and the data counts, e.g.
 * "CrossBackup_20240101-083000_W1_I20_M3_P25_L7.zip" (wardrobes, items, matches, images, wear logs).
 */
object BackupFileNameHelper {
    private const val TIME_PATTERN = "yyyyMMdd-HHmmss"
    /**
     * The regex is not anchored at the end, so any extension is ignored. The lazy prefix keeps
     * everything before the time, including a trailing underscore such as "CrossBackup_".
     */
    private val NAME_REGEX = Regex("""^(.*?)(\d{8}-\d{6})_W(\d+)_I(\d+)_M(\d+)_P(\d+)_L(\d+)""")

    data class ParsedBackupFileName(val prefix: String, val date: Date?, val dataStats: BackupDataStats)

    fun createZipFileName(prefix: String, dataStats: BackupDataStats, date: Date = Date(), locale: Locale = Locale.US): String {
        val time = SimpleDateFormat(TIME_PATTERN, locale).format(date)
        return with(dataStats) { "$prefix${time}_W${wardrobesCount}_I${itemsCount}_M${matchesCount}_P${imagesCount}_L${wearLogsCount}.zip" }
    }

    /** A name from a free-form stats text: "Backup_<time>_AT_<stats>.zip". */
    fun createZipFileName(stats: String, date: Date = Date()): String =
        "Backup_${SimpleDateFormat(TIME_PATTERN, Locale.US).format(date)}_AT_$stats.zip"

    fun parse(fileName: String): ParsedBackupFileName? {
        // Only the last path segment is matched. Names in the "_AT_" form do not match, because
        // "_W" must follow the time, unless the stats text itself contains such a pattern.
        val match = NAME_REGEX.find(fileName.substringAfterLast('/')) ?: return null
        val v = match.groupValues
        // A time that fails to parse gives a null date instead of rejecting the name.
        val date = runCatching { SimpleDateFormat(TIME_PATTERN, Locale.US).parse(v[2]) }.getOrNull()
        return ParsedBackupFileName(v[1], date, BackupDataStats(v[3].toInt(), v[4].toInt(), v[5].toInt(), v[6].toInt(), v[7].toInt()))
    }

    /** The backup time for parsable names, otherwise the name without its extension. */
    fun getDisplayTitle(fileName: String): String {
        val date = parse(fileName)?.date ?: return fileName.substringAfterLast('/').substringBeforeLast('.')
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date)
    }

    /**
     * Only the item and match counts appear, joined by " · ".
     */
    fun formatStatsSubtitle(context: Context, stats: BackupDataStats): String {
        val res = context.resources
        return listOf(
            res.getQuantityString(R.plurals.ui_item_count_unit, stats.itemsCount, stats.itemsCount),
            res.getQuantityString(R.plurals.ui_match_count_unit, stats.matchesCount, stats.matchesCount)
        ).joinToString(" · ")
    }
}
