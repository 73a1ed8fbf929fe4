/*
 * Collects fixed caps on sizes, counts, URL length and session age, such as the selection cap that
 * the bottom sheet enforces.
 */
package com.torlenor.wardrobe.ui.webproductimport

/**
 * 网页导图安全限额
 */
object WebProductImportLimits {
    /**
     * 20 × 1024 × 1024 = 20,971,520 bytes.
     */
    const val MAX_RESPONSE_BYTES = 20L * 1024L * 1024L
    const val MAX_SOURCE_PIXEL_COUNT = 50_000_000L
    const val IMPORT_MAX_EDGE_PX = 2560
    const val PREVIEW_MAX_EDGE_PX = 600
    const val MAX_REDIRECT_COUNT = 5
    const val MAX_CANDIDATE_COUNT = 100
    const val MAX_SELECTION_COUNT = 30
    const val MAX_CONCURRENT_DOWNLOADS = 3
    const val SESSION_MAX_AGE_MILLIS = 24L * 60L * 60L * 1000L
    const val MAX_URL_LENGTH = 4096
}
