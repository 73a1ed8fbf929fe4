/*
 * Lets LiveData match observers by function: two adapters that wrap the same function compare
 * equal and share a hash.
 */
package com.torlenor.wardrobe.ui.itemcontainer

import androidx.lifecycle.Observer

import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

// 将函数适配为 LiveData 的 Observer，按所包装的函数判断相等
internal class LifecycleObserverAdapter(private val function: (Any?) -> Unit) :
    Observer<Any?>,
    FunctionAdapter {
    /**
     * Matches any Observer that is also a FunctionAdapter with an equal delegate, not just
     * instances of this class.
     */
    override fun equals(other: Any?): Boolean {
        return other is Observer<*> &&
            other is FunctionAdapter &&
            functionDelegate == other.functionDelegate
    }

    override fun getFunctionDelegate(): Function<*> {
        return function
    }

    override fun hashCode(): Int {
        return functionDelegate.hashCode()
    }

    override fun onChanged(value: Any?) {
        function.invoke(value)
    }
}
