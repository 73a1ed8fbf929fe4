/*
 * Wraps a one-argument function as a LiveData Observer and forwards each value to it.
 */
package com.torlenor.wardrobe.ui.batchedit

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class BatchItemEditObserverAdapter(private val function: Function1<Any?, Unit>) : Observer<Any?>, FunctionAdapter {

    override fun onChanged(value: Any?) {
        function.invoke(value)
    }

    /**
     * Two adapters around the same function compare equal, so an observer can be matched by its
     * function; hashCode follows the same delegate.
     */
    override fun equals(other: Any?): Boolean {
        if (other is Observer<*> && other is FunctionAdapter)
            return getFunctionDelegate() == other.getFunctionDelegate()
        else
            return false
    }

    override fun getFunctionDelegate(): kotlin.Function<*> {
        return function
    }

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }
}
