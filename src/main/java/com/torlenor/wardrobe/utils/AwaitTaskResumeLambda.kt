/*
 * Function object that resumes the wrapped continuation with a success value, but only while it is
 * still active.
 */
package com.torlenor.wardrobe.utils

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

internal class AwaitTaskResumeLambda(
    private val continuation: CancellableContinuation<Any?>,
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        if (continuation.isActive) continuation.resume(value)
    }
}
