/*
 * Opens a finished try-on image in the shared preview dialog with share and download actions, and
 * adds a create-outfit action only when the caller supplies a callback. Sharing goes through the
 * app's FileProvider, so another app can read the file through a content URI.
 */
package com.torlenor.wardrobe.ui.tryon

import android.content.ClipData
import android.content.Intent
import android.widget.ImageView
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.ui.common.dialogs.ImagePreviewBottomActionBar
import com.torlenor.wardrobe.ui.common.dialogs.ImagePreviewDialog
import com.torlenor.wardrobe.utils.ImagePreviewHelper
import java.io.File

internal object TryOnResultPreview {

    fun show(
        activity: FragmentActivity,
        file: File,
        sourceView: ImageView,
        onCreateMatch: (() -> Unit)? = null
    ): ImagePreviewDialog? {
        // A missing file or a directory yields null, and no dialog is shown.
        if (!file.isFile) return null
        // The action callbacks receive the previewed path from the dialog. Without onCreateMatch,
        // both the create-outfit label and its callback are null; when it is given, the path is
        // ignored.
        return ImagePreviewHelper.previewSingleImage(
            activity,
            file.absolutePath,
            sourceView,
            ImagePreviewBottomActionBar(
                R.drawable.ic_try_on_preview_share,
                activity.getString(R.string.try_on_share),
                { path: String -> share(activity, File(path)) },
                if (onCreateMatch != null) activity.getString(R.string.ui_create_outfit) else null,
                if (onCreateMatch != null) { _: String -> onCreateMatch() } else null,
                R.drawable.ic_try_on_preview_download,
                activity.getString(R.string.try_on_download),
                { path: String -> ImagePreviewHelper.savePreviewImage(activity, path) }
            )
        )
    }

    /**
     * Returns without sharing if the path is no longer a regular file.
     */
    private fun share(activity: FragmentActivity, file: File) {
        if (!file.isFile) return
        // The authority must match the app's FileProvider, and getUriForFile throws if the file
        // lies outside the paths that provider is configured to serve.
        val uri = FileProvider.getUriForFile(
            activity,
            activity.packageName + ".fileprovider",
            file
        )
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "image/*"
            putExtra(Intent.EXTRA_STREAM, uri)
            // Setting clipData together with the read-grant flag lets the permission cover the
            // stream URI in whichever app is chosen.
            clipData = ClipData.newRawUri(activity.getString(R.string.try_on_result), uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // A null chooser title leaves the system's default heading.
        activity.startActivity(Intent.createChooser(intent, null))
    }
}
