/*
 * Callback that scrolls the fragment's home list to the top only when built with shouldResetToTop
 * true, and otherwise does nothing.
 */
package com.torlenor.wardrobe.ui.wardrobe

/**
 * 按需将首页列表滚动到顶部。
 */
internal class ScrollToTopAction(
    private val shouldResetToTop: Boolean,
    private val fragment: WardrobeFragment
) : () -> Unit {
    override fun invoke() {
        if (shouldResetToTop) {
            fragment.scrollHomeListToTop()
        }
    }
}
