package com.torlenor.wardrobe.data.model

/**
 * One remark per date string; updatedAt defaults to zero until set.
 */
data class CalendarRemarkModel(
    var date: String? = null,
    var content: String? = null,
    var updatedAt: Long = 0L
) : WardrobeBaseModel()
