/*
 * Describes one pending try-on for an owner: the request inputs, the garment paths and the
 * selection. Text fields are empty when unset, and garment paths are null when unset.
 */
package com.torlenor.wardrobe.ui.tryon

data class TryOnActiveTask(
    val ownerUserId: String,
    val wardrobeId: Long,
    val requestNo: String,
    val jobNo: String? = null,
    val modelName: String = "",
    val tryOnMode: String = "",
    val billingVersion: String = "",
    val maxCloudCoins: Int = 0,
    val personImagePath: String = "",
    val topImagePath: String? = null,
    val bottomImagePath: String? = null,
    val dressImagePath: String? = null,
    val selection: TryOnHistorySelection? = null,
    val resultDownloadFailed: Boolean = false
) {
    /**
     * True only when all five request fields are non-blank. jobNo, maxCloudCoins and the garment
     * paths are not checked.
     */
    val canRetryCreation: Boolean
        get() = requestNo.isNotBlank() &&
            modelName.isNotBlank() &&
            tryOnMode.isNotBlank() &&
            billingVersion.isNotBlank() &&
            personImagePath.isNotBlank()
}
