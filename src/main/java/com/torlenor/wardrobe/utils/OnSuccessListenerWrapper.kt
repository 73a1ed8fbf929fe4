/*
 * Adapts a Kotlin function into an OnSuccessListener that forwards each success result to it
 * unchanged.
 */
package com.torlenor.wardrobe.utils

import com.google.android.gms.tasks.OnSuccessListener

/**
 * 将 Kotlin 函数适配为 OnSuccessListener
 */
class OnSuccessListenerWrapper(
    private val function: (Any?) -> Unit
) : OnSuccessListener<Any?> {
    override fun onSuccess(result: Any?) {
        function(result)
    }
}
