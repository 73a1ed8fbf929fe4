/*
 * Holds the parsed rows together with each wardrobe's snapshot and recomputes the row counts from
 * the rows' current valid and warning state on every access. Closing it deletes its session
 * directory and all its contents.
 */
package com.torlenor.wardrobe.ui.itemimport

import java.io.File

/** 解析阶段产物；关闭时删除会话目录。 */
class ExcelImportParseResult(
    val rows: List<ExcelImportRow>,
    val snapshotsByWardrobeId: Map<Long, ExcelImportWardrobeSnapshot>,
    private val sessionDirectory: File
) : AutoCloseable {
    /** 有效且无警告的行数。 */
    val normalRowCount: Int get() = rows.count { row ->
        row.isValid && !row.hasWarnings
    }
    /** 有效但带警告的行数。 */
    val warningRowCount: Int get() = rows.count { row ->
        row.isValid && row.hasWarnings
    }
    val validRowCount: Int get() = rows.count { it.isValid }
    val invalidRowCount: Int get() = rows.size - validRowCount

    override fun close() {
        sessionDirectory.deleteRecursively()
    }
}
