/*
 * Wraps a function as a lifecycle Observer that forwards each changed value to it.
 */
package com.torlenor.wardrobe.ui.categorydetail

import androidx.lifecycle.Observer

import kotlin.jvm.internal.FunctionAdapter

internal class ObserverFunctionAdapter<T>(
    private val function: (T) -> Unit
) : Observer<T>, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = function

    /**
     * Equality and hash follow the wrapped function, so two adapters around the same function
     * compare equal.
     */
    override fun equals(other: Any?): Boolean = when {
        other is Observer<*> && other is FunctionAdapter -> {
            getFunctionDelegate() == other.getFunctionDelegate()
        }
        else -> false
    }

    override fun hashCode(): Int = getFunctionDelegate().hashCode()

    override fun onChanged(value: T) {
        function(value)
    }
}
