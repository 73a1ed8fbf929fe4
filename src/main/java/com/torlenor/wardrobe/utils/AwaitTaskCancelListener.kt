/*
 * Cancels the wrapped coroutine continuation with a CancellationException when the observed task
 * reports cancellation, doing nothing if the continuation is no longer active.
 */
package com.torlenor.wardrobe.utils

import com.google.android.gms.tasks.OnCanceledListener
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CancellableContinuation

internal class AwaitTaskCancelListener(
    private val continuation: CancellableContinuation<Any?>,
) : OnCanceledListener {
    override fun onCanceled() {
        if (continuation.isActive) {
            continuation.cancel(CancellationException("ML Kit task was cancelled"))
        }
    }
}
