/*
 * Adapts a Kotlin function to a lifecycle Observer by passing each changed value straight to that
 * function.
 */
package com.torlenor.wardrobe.ui.profile

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class FunctionObserver(private val function: (Any?) -> Unit) : Observer<Any?>, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = function

    override fun onChanged(value: Any?) = function(value)
    /**
     * Two observers are equal when both are FunctionAdapter observers with the same function, so
     * wrapping one lambda twice gives equal observers, and hashCode follows that same function.
     */
    override fun equals(other: Any?): Boolean =
        other is Observer<*> && other is FunctionAdapter && functionDelegate == other.functionDelegate

    override fun hashCode(): Int = functionDelegate.hashCode()
}
