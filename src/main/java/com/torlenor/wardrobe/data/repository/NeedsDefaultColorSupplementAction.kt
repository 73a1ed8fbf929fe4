/*
 * Decides, inside one transaction, whether a wardrobe still needs the version-1 default color
 * supplement. A stored palette version of 1 or more returns false at once. Otherwise the
 * wardrobe's colors decide, and when nothing is missing the palette is marked current so later
 * calls return early.
 */
package com.torlenor.wardrobe.data.repository

import androidx.room.withTransaction
import com.torlenor.wardrobe.data.defaults.DefaultColorPalette

internal class NeedsDefaultColorSupplementAction(
    private val wardrobeId: Long,
    private val repository: OptionsRepository
) : suspend () -> Boolean {
    override suspend operator fun invoke(): Boolean {
        require(wardrobeId > 0) { "衣橱 ID 必须大于 0" }

        return repository.database.withTransaction {
            val versionKey =
                DefaultColorPalette.versionSettingKey(wardrobeId)
            // A missing setting or a non-numeric value counts as version 0.
            val currentVersion =
                repository.appSettingsDao
                    .getByKey(versionKey)
                    ?.value
                    ?.toIntOrNull() ?: 0
            if (currentVersion >= 1) {
                return@withTransaction false
            }

            val colors = repository.colorDao.getByWardrobeID(wardrobeId)
            val supplementNeeded = DefaultColorPalette.needsVersion1Supplement(colors)

            if (!supplementNeeded) {
                repository.markDefaultColorPaletteCurrent(wardrobeId)
            }
            supplementNeeded
        }
    }
}
