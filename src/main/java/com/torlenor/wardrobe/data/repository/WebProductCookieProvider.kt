package com.torlenor.wardrobe.data.repository

/** Supplies the browser cookie header for a product page URL, or null when there is none. */
fun interface WebProductCookieProvider {
    /**
     * A fun interface, so a lambda taking the page URL can implement it.
     */
    fun cookieFor(url: String): String?
}
