/*
 * Holds a scanned page's URL, its user agent and the image candidates found on it.
 */
package com.torlenor.wardrobe.ui.webproductimport

data class WebProductScanResult(
    val pageUrl: String,
    val userAgent: String,
    val candidates: List<WebProductImageCandidate>
)
