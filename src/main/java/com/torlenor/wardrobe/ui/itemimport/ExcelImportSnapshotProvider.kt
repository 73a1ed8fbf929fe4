/*
 * Builds, for one wardrobe, the lookup data that a spreadsheet import can match cell values
 * against. snapshot loads the wardrobe's classes, subclasses, locations, brands, colors, tag types
 * and tags through the injected DAOs. It turns categories and locations into display strings
 * paired with ids, and groups tags by tag type. It returns null instead of a partial result when
 * the wardrobe is missing or deleted, the location tree is invalid, or two locations share a
 * display path. allWardrobes lists the non-deleted wardrobes a caller can pick before asking for a
 * snapshot.
 */
package com.torlenor.wardrobe.ui.itemimport

import android.content.Context
import com.torlenor.wardrobe.data.dao.ClassDao
import com.torlenor.wardrobe.data.dao.ColorDao
import com.torlenor.wardrobe.data.dao.ItemBrandDao
import com.torlenor.wardrobe.data.dao.ItemLocationDao
import com.torlenor.wardrobe.data.dao.SubClassDao
import com.torlenor.wardrobe.data.dao.TagDao
import com.torlenor.wardrobe.data.dao.TagTypeDao
import com.torlenor.wardrobe.data.dao.WardrobeDao
import com.torlenor.wardrobe.data.location.LocationTreeSnapshot
import com.torlenor.wardrobe.data.model.WardrobeModel
import com.torlenor.wardrobe.localization.localizedSystemName
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ExcelImportSnapshotProvider @Inject constructor(
    @ApplicationContext private val context: Context,
    private val wardrobeDao: WardrobeDao,
    private val classDao: ClassDao,
    private val subClassDao: SubClassDao,
    private val colorDao: ColorDao,
    private val locationDao: ItemLocationDao,
    private val brandDao: ItemBrandDao,
    private val tagTypeDao: TagTypeDao,
    private val tagDao: TagDao
) {
    suspend fun allWardrobes(): List<WardrobeModel> = wardrobeDao.getAll().filterNot { it.deleted }

    suspend fun snapshot(wardrobeId: Long): ExcelImportWardrobeSnapshot? {
        val wardrobe = wardrobeDao.getById(wardrobeId)
        if (wardrobe == null || wardrobe.deleted) return null

        val classes = classDao.getByWardrobeID(wardrobeId)
        val subClasses = subClassDao.getByWardrobeID(wardrobeId)
        // Grouping once lets each class find its subclasses by id instead of scanning the whole
        // subclass list for every class.
        val subClassesByClassId = subClasses.groupBy { it.classID }
        val categoryOptions = buildList {
            classes.forEach { classModel ->
                val className = localizedSystemName(context, classModel).trim()
                // A class whose name trims to empty is skipped along with all its subclasses,
                // since their combined value would have no class prefix.
                if (className.isEmpty()) return@forEach
                add(ExcelImportOption(className, classModel.id))
                subClassesByClassId[classModel.id].orEmpty().forEach { subClass ->
                    val subName = localizedSystemName(context, subClass).trim()
                    if (subName.isNotEmpty()) {
                        // A class named Tops with a subclass Shirts yields "Tops/Shirts" carrying
                        // both ids, next to the plain "Tops" entry that carries only the class id.
                        add(ExcelImportOption("$className/$subName", classModel.id, subClass.id))
                    }
                }
            }
        }

        val locations = locationDao.getByWardrobeID(wardrobeId)
        val locationTree = LocationTreeSnapshot(locations, wardrobeId)
        // A tree that fails its validity check makes the whole snapshot null, so no location
        // options are built from it.
        if (!locationTree.isValid) return null
        val locationOptions = buildList {
            locations.forEach { location ->
                val locationPath = locationTree.pathTo(location.id)
                if (locationPath.isEmpty()) return@forEach
                val displayValue = locationPath.joinToString("/") {
                    localizedSystemName(context, it).trim()
                }
                // Drops a location whose joined path is blank, such as a single segment whose name
                // trims to empty.
                if (displayValue.isBlank()) return@forEach
                add(ExcelImportOption(displayValue, location.id))
            }
        }
        // Location paths must be unambiguous so imported values map to exactly one location
        if (locationOptions.map { it.displayValue }.distinct().size != locationOptions.size) return null

        val tagTypes = tagTypeDao.getByWardrobeID(wardrobeId)
        val brands = brandDao.getByWardrobeID(wardrobeId)
        val colors = colorDao.getByWardrobeID(wardrobeId)
        // Tag types with type 1 become sizeGroups and those with type 0 become tagGroups, while
        // any other type value is left out of both. Tags are fetched with one query per tag type.
        val statusTagGroups = tagTypes.filter { it.type == 1 }.map { tagType ->
            ExcelImportTagGroup(tagType, tagDao.getByTypeAndWardrobe(tagType.id, wardrobeId))
        }
        val commonTagGroups = tagTypes.filter { it.type == 0 }.map { tagType ->
            ExcelImportTagGroup(tagType, tagDao.getByTypeAndWardrobe(tagType.id, wardrobeId))
        }

        return ExcelImportWardrobeSnapshot(
            wardrobe = wardrobe,
            categoryOptions = categoryOptions,
            locationOptions = locationOptions,
            brands = brands,
            colors = colors,
            sizeGroups = statusTagGroups,
            tagGroups = commonTagGroups
        )
    }
}
