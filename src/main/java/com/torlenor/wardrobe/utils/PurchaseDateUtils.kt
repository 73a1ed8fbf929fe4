/*
 * Converts purchase dates between strict yyyy-MM-dd text, LocalDate and a legacy epoch long that
 * may hold either seconds or milliseconds. parse and format handle the text form, and the legacy
 * helpers normalize and convert the long. resolve combines both inputs into one
 * ResolvedPurchaseDate, preferring valid text and falling back to the legacy value.
 */
package com.torlenor.wardrobe.utils

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.time.format.ResolverStyle

object PurchaseDateUtils {
    // Legacy values at or above this are treated as milliseconds rather than seconds
    const val MILLIS_THRESHOLD = 100_000_000_000L

    /**
     * STRICT with the uuuu year rejects impossible dates such as 2023-02-30 instead of adjusting
     * them, so parse returns null for them.
     */
    private val formatter = DateTimeFormatter.ofPattern("uuuu-MM-dd")
        .withResolverStyle(ResolverStyle.STRICT)

    data class ResolvedPurchaseDate(
        val localDate: LocalDate?,
        val purchaseDateText: String?,
        val legacySeconds: Long,
        val hadConflict: Boolean = false,
        val invalidText: Boolean = false
    )

    fun parse(text: String?): LocalDate? {
        val normalized = text?.takeIf { it.isNotEmpty() } ?: return null
        return try {
            LocalDate.parse(normalized, formatter)
        } catch (_: DateTimeParseException) {
            null
        }
    }

    fun format(date: LocalDate): String = formatter.format(date)

    fun normalizeLegacyToSeconds(value: Long): Long {
        if (value <= 0L) {
            return 0L
        }
        // For example, 1_700_000_000 is kept as seconds, while 1_700_000_000_000 is at or above
        // the threshold and becomes 1_700_000_000.
        return if (value >= MILLIS_THRESHOLD) value / 1000L else value
    }

    fun legacyToLocalDate(
        value: Long,
        zoneId: ZoneId = ZoneId.systemDefault()
    ): LocalDate? {
        val seconds = normalizeLegacyToSeconds(value)
        if (seconds <= 0L) {
            return null
        }
        // runCatching turns an out-of-range instant into null instead of throwing.
        return runCatching {
            Instant.ofEpochSecond(seconds).atZone(zoneId).toLocalDate()
        }.getOrNull()
    }

    fun millisToLocalDate(
        value: Long,
        zoneId: ZoneId = ZoneId.systemDefault()
    ): LocalDate? {
        if (value <= 0L) {
            return null
        }
        return runCatching {
            Instant.ofEpochMilli(value).atZone(zoneId).toLocalDate()
        }.getOrNull()
    }

    // Stores the date as the epoch second of its noon in the given zone
    fun localDateToLegacySeconds(
        date: LocalDate,
        zoneId: ZoneId = ZoneId.systemDefault()
    ): Long {
        return date.atTime(12, 0)
            .atZone(zoneId)
            .toEpochSecond()
    }

    fun resolve(
        purchaseDateText: String?,
        legacyValue: Long,
        zoneId: ZoneId = ZoneId.systemDefault()
    ): ResolvedPurchaseDate {
        val parsedText = parse(purchaseDateText)
        val legacySeconds = normalizeLegacyToSeconds(legacyValue)
        val legacyDate = legacyToLocalDate(legacySeconds, zoneId)

        // Valid text wins, and legacySeconds is recomputed as that date's noon. hadConflict
        // records a legacy date that disagrees, such as text 2024-03-05 paired with a legacy value
        // falling on 2024-03-04.
        return if (parsedText != null) {
            ResolvedPurchaseDate(
                localDate = parsedText,
                purchaseDateText = format(parsedText),
                legacySeconds = localDateToLegacySeconds(parsedText, zoneId),
                hadConflict = legacyDate != null && legacyDate != parsedText
            )
        } else {
            // Without valid text, the legacy date is used. invalidText is true when text was given
            // but did not parse. legacySeconds is 0 whenever no date could be derived.
            ResolvedPurchaseDate(
                localDate = legacyDate,
                purchaseDateText = legacyDate?.let(::format),
                legacySeconds = if (legacyDate != null) legacySeconds else 0L,
                invalidText = purchaseDateText != null
            )
        }
    }
}
