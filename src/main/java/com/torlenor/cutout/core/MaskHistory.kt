/*
 * Keeps undo and redo stacks of mask deltas under a byte budget for undo. record pushes a delta
 * and empties redo. undo and redo move a delta between the stacks and patch the mask the caller
 * passes in, so that mask must be the current state.
 */
package com.torlenor.cutout.core

import java.util.ArrayDeque

class MaskHistory(
    private val maxBytes: Int = 16 * 1024 * 1024,
) {
    private val undo = ArrayDeque<MaskDelta>()
    /**
     * Redo entries are not counted against maxBytes.
     */
    private val redo = ArrayDeque<MaskDelta>()
    private var undoBytes = 0

    fun record(before: AlphaMask, after: AlphaMask): Boolean {
        val delta = MaskDelta.between(before, after) ?: return false
        redo.clear()
        undo.addLast(delta)
        undoBytes += delta.byteSize
        // Oldest deltas are dropped first, and the newest is always kept, even when it alone
        // exceeds the budget.
        while (undoBytes > maxBytes && undo.size > 1) {
            undoBytes -= undo.removeFirst().byteSize
        }
        return true
    }

    fun undo(mask: AlphaMask): AlphaMask? {
        val delta = undo.pollLast() ?: return null
        undoBytes -= delta.byteSize
        redo.addLast(delta)
        return delta.apply(mask, useAfter = false)
    }

    fun redo(mask: AlphaMask): AlphaMask? {
        val delta = redo.pollLast() ?: return null
        undo.addLast(delta)
        undoBytes += delta.byteSize
        return delta.apply(mask, useAfter = true)
    }

    fun canUndo(): Boolean = undo.isNotEmpty()
    fun canRedo(): Boolean = redo.isNotEmpty()

    fun clear() {
        undo.clear()
        redo.clear()
        undoBytes = 0
    }
}
