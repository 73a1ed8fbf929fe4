/*
 * Holds one image fetched to a local file: its session, the requested and final URLs, the content
 * type and the byte size.
 */
package com.torlenor.wardrobe.ui.webproductimport

import java.io.File

data class WebProductImageDownload(
    val sessionId: String,
    val file: File,
    val sourceUrl: String,
    val finalUrl: String,
    val contentType: String?,
    val sizeBytes: Long
)
