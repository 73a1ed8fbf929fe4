/*
 * Turns each Uri into its string form, keeping order and count, and passes the list to the wrapped
 * callback.
 */
package com.torlenor.wardrobe.utils

import android.net.Uri

/** 将 URI 列表转为 String 列表并回调 */
private class UrisToStringsMapper(private val callback: (List<String>) -> Unit) : (List<Uri>) -> Unit {
    override fun invoke(uris: List<Uri>) {
        callback(uris.map { it.toString() })
    }
}
