/*
 * Saves each color's position in colorIds as its index, so the first id gets 0.
 */
package com.torlenor.wardrobe.data.repository

suspend fun OptionsRepository.updateColorOrder(colorIds: List<Long>) {
    colorIds.forEachIndexed { index, id ->
        colorDao.updateIndex(id, index.toLong())
    }
}
