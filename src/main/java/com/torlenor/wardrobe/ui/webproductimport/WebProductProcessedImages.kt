/*
 * Pairs the list of original image paths with the list of processed ones.
 */
package com.torlenor.wardrobe.ui.webproductimport

data class WebProductProcessedImages(
    val originalPaths: ArrayList<String>,
    val processedPaths: ArrayList<String>
)
