package com.torlenor.wardrobe.ui.tryon

import com.torlenor.wardrobe.data.network.models.TryOnStatusResponse

/**
 * 用当前选择的图片创建并持久化试衣任务。
 */
internal suspend fun TryOnActivity.createTryOnTask(
    ownerUserId: String,
    wardrobeId: Long,
    requestNo: String,
    isDress: Boolean,
    current: TryOnStatusResponse,
    price: Int,
    selection: TryOnHistorySelection
): TryOnActiveTask? = createPersistedTask(
    ownerUserId = ownerUserId,
    wardrobeId = wardrobeId,
    requestNo = requestNo,
    modelName = selectedTryOnModelName,
    tryOnMode = if (isDress) "DRESS" else "SEPARATE",
    billingVersion = current.billingVersion,
    maxCloudCoins = price,
    personImage = personImage!!,
    topImage = if (isDress) null else topImage,
    bottomImage = if (isDress) null else bottomImage,
    dressImage = if (isDress) dressImage else null,
    selection = selection
)
