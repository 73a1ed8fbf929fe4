/*
 * Adapts a plain function to a LiveData Observer by passing each emitted value straight to it.
 * Implementing FunctionAdapter lets equality follow the wrapped function.
 */
package com.torlenor.wardrobe.ui.calendar

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class LiveDataObserver(
    private val function: (Any?) -> Unit
) : Observer<Any?>, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = function

    // Observers wrapping the same function compare equal, so they can be removed again
    override fun equals(other: Any?): Boolean {
        // Any observer that is also a FunctionAdapter can match, not only this class.
        if (other is Observer<*> && other is FunctionAdapter) {
            return getFunctionDelegate() == other.getFunctionDelegate()
        }
        return false
    }

    /**
     * The hash follows the delegate so it stays consistent with equals.
     */
    override fun hashCode(): Int = getFunctionDelegate().hashCode()

    override fun onChanged(value: Any?) {
        function(value)
    }
}
