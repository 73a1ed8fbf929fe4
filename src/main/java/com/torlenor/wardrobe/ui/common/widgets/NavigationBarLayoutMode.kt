/*
 * Maps a page's place in navigation to a toolbar style: ROOT gives PRIMARY and SUB_PAGE gives
 * SECONDARY.
 */
package com.torlenor.wardrobe.ui.common.widgets

enum class NavigationBarLayoutMode {
    ROOT,
    SUB_PAGE;

    fun toNavigationBarStyle(): NavigationBarStyle =
        if (this == ROOT) NavigationBarStyle.PRIMARY else NavigationBarStyle.SECONDARY
}
