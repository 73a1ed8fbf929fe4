/*
 * Opens a preview dialog for a try-on result file and keeps it in imagePreviewDialog.
 */
package com.torlenor.wardrobe.ui.tryon

import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import java.io.File

private suspend fun TryOnActivity.previewResultFlow(
    record: TryOnHistoryRecord?,
    file: File,
    sourceView: ImageView
) {
    // Without a record there are no match items, so the preview offers no create-match action.
    val matchItems = record?.let { loadMatchItems(it) }
    imagePreviewDialog = TryOnResultPreview.show(
        activity = this as FragmentActivity,
        file = file,
        sourceView = sourceView,
        onCreateMatch = matchItems?.let { PreviewResultAction(this, it) }
    )
}
