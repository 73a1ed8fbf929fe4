/*
 * Implements the image preview listener with empty callbacks, for callers that need a listener but
 * ignore index changes and closing.
 */
package com.torlenor.wardrobe.ui.matchdetail

import com.torlenor.wardrobe.utils.ImagePreviewHelper

private class ImagePreviewNoOpListener : ImagePreviewHelper.OnImagePreviewListener {
    override fun onImageChanged(currentIndex: Int, totalCount: Int) = Unit
    override fun onPreviewClosed(currentIndex: Int) = Unit
}
