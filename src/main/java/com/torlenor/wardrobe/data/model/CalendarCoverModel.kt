package com.torlenor.wardrobe.data.model

/**
 * Links a date to the wear log chosen as its cover; zero means unset.
 */
data class CalendarCoverModel(
    var date: String? = null,
    var wearLogID: Long = 0L,
    var updatedAt: Long = 0L
) : WardrobeBaseModel()
