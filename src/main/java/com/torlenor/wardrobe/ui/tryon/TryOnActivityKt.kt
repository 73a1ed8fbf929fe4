package com.torlenor.wardrobe.ui.tryon

import java.util.Locale

/**
 * True on HTTP 400 or 404, or on either listed error code, whatever the HTTP status.
 */
fun shouldDiscardTryOnPendingRequest(httpCode: Int, errorCode: String?): Boolean {
    return httpCode in setOf(400, 404) || errorCode in setOf(
        "TRY_ON_ACTIVE_JOB_EXISTS",
        "TRY_ON_PRICE_CHANGED"
    )
}

/**
 * Both conditions must hold; a 404 with any other error code returns false.
 */
fun shouldSubmitTryOnAfterRequestLookup(httpCode: Int, errorCode: String?): Boolean {
    return httpCode == 404 && errorCode == "TRY_ON_JOB_NOT_FOUND"
}

/**
 * Whether the given job status (case-insensitive) means the try-on job is still in progress.
 */
fun isTryOnJobActive(status: String): Boolean {
    // ROOT locale keeps case folding independent of the device language.
    return status.uppercase(Locale.ROOT) in setOf(
        "SUBMITTING",
        "PENDING",
        "PRE_PROCESSING",
        "RUNNING",
        "POST_PROCESSING",
    )
}
