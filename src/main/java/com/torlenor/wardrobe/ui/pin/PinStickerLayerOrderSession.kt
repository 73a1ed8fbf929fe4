/*
 * Tracks reordering of one selected item within a bottom-to-top layer list, against the order
 * captured when the selection began. Callers start with beginSelection, query availability to
 * enable commands, call resolve for each new order, and end with finishSelection or clear. Items
 * are compared by identity, and the session is dropped when the item set no longer matches the
 * baseline.
 */
package com.torlenor.wardrobe.ui.pin

internal class PinStickerLayerOrderSession<T : Any> {

    enum class Command {
        RESTORE_ORIGINAL,
        MOVE_DOWN,
        MOVE_UP,
        BRING_TO_FRONT,
        SEND_TO_BACK
    }

    data class Availability(
        val canRestoreOriginal: Boolean,
        val canMoveDown: Boolean,
        val canMoveUp: Boolean,
        val canBringToFront: Boolean,
        val canSendToBack: Boolean
    ) {
        companion object {
            val NONE = Availability(false, false, false, false, false)
        }
    }

    private var selectedItem: T? = null
    private var baselineOrder: List<T> = emptyList()
    /**
     * Set by the first resolve call, even a restore or no-op; later commands then work from the
     * caller's current order.
     */
    private var hasAppliedCommand: Boolean = false

    fun beginSelection(selected: T, currentBottomToTop: List<T>) {
        // A repeated call for the same item keeps the original baseline, so restore still returns
        // the pre-selection order.
        if (selectedItem === selected && baselineOrder.isNotEmpty()) {
            return
        }
        selectedItem = selected
        baselineOrder = currentBottomToTop.toList()
        hasAppliedCommand = false
    }

    fun clear() {
        selectedItem = null
        baselineOrder = emptyList()
        hasAppliedCommand = false
    }

    fun finishSelection(currentBottomToTop: List<T>): List<T>? {
        if (selectedItem == null || !hasSameItemsAsBaseline(currentBottomToTop)) {
            clear()
            return null
        }
        // With no command applied, the untouched baseline is returned instead of the caller's
        // list.
        val result = if (hasAppliedCommand) currentBottomToTop.toList() else baselineOrder.toList()
        clear()
        return result
    }

    fun resolve(command: Command, currentBottomToTop: List<T>): List<T>? {
        val current = selectedItem ?: return null
        if (!hasSameItemsAsBaseline(currentBottomToTop) || baselineOrder.none { it === current }) {
            clear()
            return null
        }

        // Restoring, or the first command of a selection, works from the order captured at selection time.
        val sourceOrder = when {
            command == Command.RESTORE_ORIGINAL -> baselineOrder
            hasAppliedCommand -> currentBottomToTop
            else -> baselineOrder
        }
        val currentIndex = sourceOrder.indexOfFirst { it === current }
        if (currentIndex < 0) {
            clear()
            return null
        }

        // Example: order [A, B, C] with A selected gives MOVE_UP index 1, so [B, A, C];
        // BRING_TO_FRONT gives index 2, so [B, C, A].
        val targetIndex = when (command) {
            Command.RESTORE_ORIGINAL -> currentIndex
            Command.MOVE_DOWN -> (currentIndex - 1).coerceAtLeast(0)
            Command.MOVE_UP -> (currentIndex + 1).coerceAtMost(sourceOrder.lastIndex)
            Command.BRING_TO_FRONT -> sourceOrder.lastIndex
            Command.SEND_TO_BACK -> 0
        }

        val nextOrder = if (command == Command.RESTORE_ORIGINAL || targetIndex == currentIndex) {
            sourceOrder.toList()
        } else {
            sourceOrder.toMutableList().apply {
                val moving = removeAt(currentIndex)
                add(targetIndex, moving)
            }
        }
        hasAppliedCommand = true
        return nextOrder
    }

    fun availability(currentBottomToTop: List<T>): Availability {
        val selected = selectedItem ?: return Availability.NONE
        if (!hasSameItemsAsBaseline(currentBottomToTop)) {
            return Availability.NONE
        }
        // Picks the same source order as resolve, so the enabled flags match what the next command
        // would do.
        val sourceOrder = if (hasAppliedCommand) currentBottomToTop else baselineOrder
        val index = sourceOrder.indexOfFirst { it === selected }
        if (index < 0) {
            return Availability.NONE
        }
        return Availability(
            canRestoreOriginal = !hasSameIdentityOrder(currentBottomToTop, baselineOrder),
            canMoveDown = index > 0,
            canMoveUp = index < sourceOrder.lastIndex,
            canBringToFront = index < sourceOrder.lastIndex,
            canSendToBack = index > 0
        )
    }

    private fun hasSameItemsAsBaseline(order: List<T>): Boolean {
        // Checks size and identity membership only, so a reordered list still counts as the same
        // items.
        return order.size == baselineOrder.size && baselineOrder.all { item -> order.any { it === item } }
    }

    private fun hasSameIdentityOrder(first: List<T>, second: List<T>): Boolean {
        return first.size == second.size && first.indices.all { index -> first[index] === second[index] }
    }
}
