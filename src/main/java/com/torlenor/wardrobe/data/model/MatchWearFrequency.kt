/*
 * Pairs a match's ID and nullable name with its wear count.
 */
package com.torlenor.wardrobe.data.model

data class MatchWearFrequency(
    val matchID: Long,
    val matchName: String?,
    val wearCount: Int
)
