/*
 * Adapts the fragment's toImageUri into a plain function type, so a path string maps to a nullable
 * Uri.
 */
package com.torlenor.wardrobe.ui.itemimagemanager

import android.net.Uri

internal class ImageUriMapper(
    private val fragment: ItemImageManagerFragment
) : (String) -> Uri? {
    override fun invoke(path: String): Uri? {
        return fragment.toImageUri(path)
    }
}
