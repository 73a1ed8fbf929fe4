/*
 * Resumes the wrapped continuation with the task's exception on failure, skipping continuations
 * that are already resumed or cancelled.
 */
package com.torlenor.wardrobe.utils

import com.google.android.gms.tasks.OnFailureListener
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

internal class AwaitTaskFailureListener(
    private val continuation: CancellableContinuation<Any?>,
) : OnFailureListener {
    override fun onFailure(error: Exception) {
        if (continuation.isActive) continuation.resumeWithException(error)
    }
}
