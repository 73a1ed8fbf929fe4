/*
 * Wraps the AndroidX multiple visual media picker contract. It delegates intent creation and
 * result parsing, and it also writes maxItems into the created intent under a fixed extra key.
 */
package com.torlenor.wardrobe.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts

class PickMultipleVisualMediaCompat(
    private val maxItems: Int
) : ActivityResultContract<PickVisualMediaRequest, List<Uri>>() {
    private val delegate = ActivityResultContracts.PickMultipleVisualMedia(maxItems)

    override fun createIntent(context: Context, input: PickVisualMediaRequest): Intent {
        // The extra is written after the delegate builds the intent, so it replaces any value the
        // delegate stored under the same key.
        return delegate.createIntent(context, input)
            .putExtra(
                "androidx.activity.result.contract.extra.PICK_IMAGES_MAX",
                maxItems
            )
    }

    override fun parseResult(resultCode: Int, intent: Intent?): List<Uri> {
        // Result parsing passes straight through, so the returned list is exactly what the
        // delegate produces.
        return delegate.parseResult(resultCode, intent)
    }
}
