/*
 * Suspend action that ignores the coroutine scope it is given and just runs the wrapped callback.
 */
package com.torlenor.wardrobe.ui.pin

import kotlinx.coroutines.CoroutineScope

internal class WaitForContainerReadyAction(
    private val callback: suspend () -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        callback()
    }
}
