package com.torlenor.wardrobe.data.model

/**
 * One row of the wardrobe management list.
 */
data class WardrobeStatistics(
    val wardrobeId: Long,
    val wardrobeName: String?,
    override val systemKey: String? = null,
    val isMain: Boolean = false,
    val isCurrent: Boolean = false
) : SystemKeyedDisplay
