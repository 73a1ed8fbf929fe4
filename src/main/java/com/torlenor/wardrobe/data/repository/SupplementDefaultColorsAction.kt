/*
 * Inserts, inside one transaction, each version-1 supplemental default color whose upper-cased hex
 * is not already in the wardrobe. It then marks the palette current, even when nothing was added.
 * Each new color gets a localized name from its system key, the wardrobe's ID and the next free
 * idx.
 */
package com.torlenor.wardrobe.data.repository

import androidx.room.withTransaction
import com.torlenor.wardrobe.data.defaults.DefaultColorPalette
import com.torlenor.wardrobe.data.model.ColorModel
import com.torlenor.wardrobe.localization.localizedSystemName
import java.util.Locale

internal class SupplementDefaultColorsAction(
    private val wardrobeId: Long,
    private val repository: OptionsRepository
) : suspend () -> Unit {
    override suspend operator fun invoke() {
        require(wardrobeId > 0) { "衣橱 ID 必须大于 0" }

        repository.database.withTransaction {
            val existingColors = repository.colorDao.getByWardrobeID(wardrobeId)
            val existingHexes =
                DefaultColorPalette.normalizedHexes(existingColors).toMutableSet()
            // New colors go after the highest existing idx, so a maximum of 7 gives 8, and an
            // empty wardrobe starts at 0.
            var nextIndex =
                existingColors.maxOfOrNull { color -> color.idx }?.plus(1L) ?: 0L
            DefaultColorPalette.version1SupplementalColors.forEach { definition ->
                val normalizedHex = definition.hex.uppercase(Locale.ROOT)
                if (normalizedHex in existingHexes) return@forEach

                repository.colorDao.insert(
                    ColorModel(
                        normalizedHex,
                        nextIndex++,
                        definition.systemKey
                    ).also { color ->
                        color.name = repository.context.localizedSystemName(definition.systemKey, definition.name)
                        color.wardrobeID = wardrobeId
                        color.userID = 0
                    }
                )
                // Recording the hex also skips any repeat of it later in the supplemental list.
                existingHexes.add(normalizedHex)
            }
            repository.markDefaultColorPaletteCurrent(wardrobeId)
        }
    }
}
