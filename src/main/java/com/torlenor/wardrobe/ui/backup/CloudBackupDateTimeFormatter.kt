/*
 * Formats server timestamps for display in the device's time zone and never throws on bad input.
 */
package com.torlenor.wardrobe.ui.backup

import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * 把服务端返回的 ISO-8601 时间转成本地时区的 "yyyy-MM-dd HH:mm"；空值返回空串，无法解析时原样返回。
 */
object CloudBackupDateTimeFormatter {
    private val OUTPUT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")

    fun format(value: String?): String {
        if (value.isNullOrBlank()) return ""
        return runCatching {
            // Parsing needs an offset or Z in the input; an offset-free value throws and the
            // original string is shown as is.
            OffsetDateTime.parse(value).atZoneSameInstant(ZoneId.systemDefault()).format(OUTPUT)
        }.getOrDefault(value)
    }
}
