/*
 * Wraps a no-argument callback so it can be called like a function; invoke just runs it.
 */
package com.torlenor.wardrobe.utils

/** 执行 dispatchCallbackWhenResumed 传入的回调 */
private class ResumedCallbackLambda(private val callback: () -> Unit) {
    operator fun invoke() = callback()
}
