/*
 * Adapts a Kotlin function into a LiveData Observer that forwards each value.
 */
package com.torlenor.wardrobe.ui.itemoverview

import androidx.lifecycle.Observer
import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

private class ObserverAdapter<T>(
    private val function: (T?) -> Unit,
) : Observer<T?>, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = function

    override fun equals(other: Any?): Boolean {
        // Two adapters are equal when both wrap the same function, so a fresh wrapper matches an
        // earlier one; hashCode follows the same delegate.
        if (other !is Observer<*> || other !is FunctionAdapter) return false
        return getFunctionDelegate() == other.getFunctionDelegate()
    }

    override fun hashCode(): Int = getFunctionDelegate().hashCode()

    override fun onChanged(value: T?) {
        function(value)
    }
}
