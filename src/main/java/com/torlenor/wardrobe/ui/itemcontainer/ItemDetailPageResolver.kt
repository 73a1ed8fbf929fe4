/*
 * Picks the first page whose reported position equals currentIndex, or null if none matches.
 */
package com.torlenor.wardrobe.ui.itemcontainer

internal object ItemDetailPageResolver {
    fun <T> findCurrentPage(
        pages: List<T>,
        currentIndex: Int,
        pagePosition: (T) -> Int?
    ): T? = pages.firstOrNull { page -> pagePosition(page) == currentIndex }
}
