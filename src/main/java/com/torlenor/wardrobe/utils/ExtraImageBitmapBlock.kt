/*
 * Hands back the same held bitmap for every index, ignoring the index.
 */
package com.torlenor.wardrobe.utils

import android.graphics.Bitmap

internal class ExtraImageBitmapBlock(
    private val bitmap: Bitmap
) {
    suspend fun invoke(index: Int): Bitmap = bitmap
}
