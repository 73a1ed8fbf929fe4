/*
 * Keeps an open wear-photo preview tied to the calendar's item list. Each image change finds the
 * matching thumbnail and sets it as the viewer's transition image. Closing the preview clears the
 * fragment's viewer reference.
 */
package com.torlenor.wardrobe.ui.calendar

import com.torlenor.wardrobe.utils.ImagePreviewHelper

internal class WearPhotoPreviewListener(
    private val wearPhotoEntries: List<CalendarFragment.WearPhotoPreviewEntry>,
    private val calendarFragment: CalendarFragment
) : ImagePreviewHelper.OnImagePreviewListener {
    override fun onImageChanged(currentIndex: Int, totalCount: Int) {
        // Entries map a preview index to a list position, and an index out of range is ignored.
        val entry = wearPhotoEntries.getOrNull(currentIndex) ?: return
        val targetPosition = entry.calendarPosition
        // The lookup is queued on the RecyclerView; if the item has no view, it yields null and
        // the transition image stays unchanged.
        calendarFragment.binding.rvWardrobeItems.post {
            val targetImageView = calendarFragment.findWearPhotoImageView(targetPosition)
            if (targetImageView != null) {
                calendarFragment.wearPhotoImageViewer?.updateTransitionImage(targetImageView)
            }
        }
    }

    override fun onPreviewClosed(currentIndex: Int) {
        calendarFragment.wearPhotoImageViewer = null
    }
}
