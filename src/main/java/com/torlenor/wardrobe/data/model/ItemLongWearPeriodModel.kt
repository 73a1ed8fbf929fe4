package com.torlenor.wardrobe.data.model

import com.torlenor.wardrobe.utils.TimeUtils

/**
 * updateDate defaults to the creation time; empty date strings mean unset.
 */
data class ItemLongWearPeriodModel(
    var updateDate: Long = TimeUtils.getCurrentTimestampMillis(),
    var itemID: Long = 0L,
    var startDate: String = "",
    var endDate: String = "",
) : WardrobeBaseModel()
