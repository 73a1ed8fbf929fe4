/*
 * Carries either a saved inspiration's ID or the failure, each tagged with a requestId.
 */
package com.torlenor.wardrobe.ui.inspiration

sealed class InspirationSaveResult {
    data class Success(val inspirationId: Long, val requestId: Long) : InspirationSaveResult()
    data class Error(val exception: Throwable, val requestId: Long) : InspirationSaveResult()
}
