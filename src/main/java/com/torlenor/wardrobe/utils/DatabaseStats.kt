package com.torlenor.wardrobe.utils

/** Row count per table and the database file size in bytes. */
class DatabaseStats {
    /**
     * Insertion order is kept, so the report lists tables in the order they were counted, e.g.
     * "items=3, tags=2, size=4096".
     */
    val tableCounts = linkedMapOf<String, Int>()
    var databaseSize: Long = 0L

    fun getReport(): String =
        tableCounts.entries.joinToString(", ", postfix = ", size=$databaseSize") { (table, count) -> "$table=$count" }
}
