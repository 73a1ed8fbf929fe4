package com.torlenor.wardrobe.ui.inspiration

import android.widget.Toast
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.utils.ImageStorageUtils

internal suspend fun InspirationDetailFragment.pickRemarkImages(sources: List<String>) {
    // One timestamp shared by every source keeps the names of a single pick grouped, told apart by
    // index.
    val startTime = System.currentTimeMillis()
    // Sources that fail to save are skipped; the rest keep their original index in the file name.
    val saved = sources.mapIndexedNotNull { index, source ->
        ImageStorageUtils.saveInspirationImageFromUri(
            requireContext(),
            source.toImageUri(),
            ImageStorageUtils.buildIndexedImageFileName(requireContext(), source, startTime, index),
        )
    }
    // Only when every source failed is the toast shown; partial success persists what was saved.
    if (saved.isEmpty()) {
        Toast.makeText(requireContext(), R.string.remaining_image_save_failed, Toast.LENGTH_SHORT).show()
    } else {
        remarkImageNames += saved
        renderRemarkImages()
        persistCurrentChange()
    }
}
