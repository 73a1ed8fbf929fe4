/*
 * Returns an item's image name through a per-ID cache; a null name is queried again on each call.
 */
package com.torlenor.wardrobe.data.repository

suspend fun ItemRepository.newImageName(itemImageCache: MutableMap<Long, String?>, id: Long): String? {
    return itemImageCache.getOrPut(id) { itemDao.getById(id)?.imgName }
}
