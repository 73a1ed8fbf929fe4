/*
 * Maps a preview index to that entry's adapter position and passes it to the fragment as the
 * transition target.
 */
package com.torlenor.wardrobe.ui.itemimagemanager

internal class PreviewTransitionCallback(
    private val previewEntries: List<ItemImageManagerFragment.ExtraImagePreviewEntry>,
    private val fragment: ItemImageManagerFragment
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        // An index outside the list is ignored.
        previewEntries.getOrNull(index)?.let { fragment.updatePreviewTransitionTarget(it.adapterPosition) }
    }
}
