/*
 * Routes picked image URIs by the pending action to cover replacement or extra-image addition. It
 * refreshes the item only when something changed and the view is attached, and shows a toast on
 * other failures. The finally block hides progress if attached, then clears mutationInProgress.
 */
package com.torlenor.wardrobe.ui.itemimagemanager

import android.content.Context
import android.net.Uri
import android.widget.Toast
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.utils.Logger
import java.util.concurrent.CancellationException

/** 处理照片选择器返回的图片，并保证进度状态总会复位。 */
internal suspend fun ItemImageManagerFragment.handlePickedImages(
    action: ItemImageManagerFragment.PendingAction,
    imageUris: List<Uri>,
    appContext: Context,
    autoCutoutEnabled: Boolean
) {
    try {
        val changed = when (action) {
            // REPLACE_COVER uses only the first URI; an empty list makes first() throw
            // NoSuchElementException, which the generic catch turns into the failure toast.
            ItemImageManagerFragment.PendingAction.REPLACE_COVER ->
                replaceCoverImageFromUri(
                    uri = imageUris.first(),
                    appContext = appContext,
                    autoCutoutEnabled = autoCutoutEnabled
                )
            ItemImageManagerFragment.PendingAction.ADD_EXTRA ->
                addExtraImages(
                    uris = imageUris,
                    appContext = appContext,
                    autoCutoutEnabled = autoCutoutEnabled
                )
        }
        if (changed && _binding != null && isAdded) {
            notifyItemChanged()
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown before the generic catch, so it is neither logged nor toasted.
        throw e
    } catch (e: Exception) {
        Logger.e(
            "ItemImageManagerFragment",
            "处理选中图片失败",
            e
        )
        if (_binding != null && isAdded) {
            Toast.makeText(
                appContext,
                R.string.item_flow_image_processing_failed,
                Toast.LENGTH_SHORT
            ).show()
        }
    } finally {
        if (_binding != null && isAdded) {
            hideProgress()
        }
        mutationInProgress = false
    }
}
