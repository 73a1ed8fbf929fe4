/*
 * Models one line of a sort dialog: a Single row holds one selectable choice id, and a Directional
 * row pairs a descending and an ascending choice under one title.
 */
package com.torlenor.wardrobe.ui.common.dialogs

internal sealed class SortOptionRow {
    abstract val stableId: String
    abstract val titleRes: Int

    data class Single(
        override val stableId: String,
        override val titleRes: Int,
        val choiceId: String
    ) : SortOptionRow()

    data class Directional(
        override val stableId: String,
        override val titleRes: Int,
        val descending: DirectionChoice,
        val ascending: DirectionChoice,
        val usesTextLabels: Boolean = false
    ) : SortOptionRow()

    /**
     * Matches either direction of a Directional row, so a selected id finds its row whichever
     * direction was chosen.
     */
    fun contains(choiceId: String): Boolean = when (this) {
        is Single -> this.choiceId == choiceId
        is Directional -> descending.id == choiceId || ascending.id == choiceId
    }
}
