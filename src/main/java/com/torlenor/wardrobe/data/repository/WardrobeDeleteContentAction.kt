/*
 * Lists the choices for handling a wardrobe's contents on deletion.
 */
package com.torlenor.wardrobe.data.repository

enum class WardrobeDeleteContentAction {
    DeleteEmpty,
    MoveToWardrobe,
    MoveItemsToMainTrashDeleteMatches,
}
