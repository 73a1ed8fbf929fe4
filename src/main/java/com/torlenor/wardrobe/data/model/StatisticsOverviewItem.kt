/*
 * Entry pairing an id and title with a no-argument action; groupId defaults to 0.
 */
package com.torlenor.wardrobe.data.model

data class StatisticsOverviewItem(
    val id: String,
    val title: String,
    val groupId: Int = 0,
    val action: () -> Unit
)
