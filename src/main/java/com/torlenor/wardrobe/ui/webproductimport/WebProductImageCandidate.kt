package com.torlenor.wardrobe.ui.webproductimport

/**
 * One image address found on the scanned page.
 */
data class WebProductImageCandidate(
    val url: String
)
