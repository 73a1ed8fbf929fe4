/*
 * States of a web product image import: idle, download and processing progress as current of
 * total, a finished image set, a succeeded and failed tally, or an error message.
 */
package com.torlenor.wardrobe.ui.webproductimport

sealed interface WebProductImportState {
    data object Idle : WebProductImportState
    data class Downloading(val current: Int, val total: Int) : WebProductImportState
    data class Processing(val current: Int, val total: Int) : WebProductImportState
    data class Ready(val images: WebProductProcessedImages) : WebProductImportState
    data class PartialFailure(val succeeded: Int, val failed: Int) : WebProductImportState
    data class Error(val message: String) : WebProductImportState
}
