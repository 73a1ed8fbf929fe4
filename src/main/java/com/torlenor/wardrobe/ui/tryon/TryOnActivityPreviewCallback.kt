/*
 * Adapts previewHistoryRecord into a function value for record-and-image callbacks.
 */
package com.torlenor.wardrobe.ui.tryon

import android.widget.ImageView

private fun TryOnActivity.tryOnPreviewCallback(): (TryOnHistoryRecord, ImageView) -> Unit = ::previewHistoryRecord
