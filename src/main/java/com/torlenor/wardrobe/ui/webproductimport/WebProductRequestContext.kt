/*
 * Bundles a page URL with the user agent used for it.
 */
package com.torlenor.wardrobe.ui.webproductimport

data class WebProductRequestContext(
    val pageUrl: String,
    val userAgent: String
)
