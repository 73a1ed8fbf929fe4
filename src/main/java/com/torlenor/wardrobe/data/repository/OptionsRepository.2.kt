package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.dao.ColorDao
import com.torlenor.wardrobe.data.dao.ItemBrandDao
import com.torlenor.wardrobe.data.dao.ItemDao
import com.torlenor.wardrobe.data.dao.ItemLocationDao
import com.torlenor.wardrobe.data.dao.TagDao
import com.torlenor.wardrobe.data.dao.TagTypeDao
import com.torlenor.wardrobe.data.location.LocationTreeSnapshot
import com.torlenor.wardrobe.data.model.BrandStatistics
import com.torlenor.wardrobe.data.model.ColorStatistics
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.LocationStatistics
import com.torlenor.wardrobe.data.model.TagTypeStatistics
import com.torlenor.wardrobe.utils.color.ColorIdListTransformer
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class OptionsRepository @Inject constructor(
    private val colorDao: ColorDao,
    private val itemBrandDao: ItemBrandDao,
    private val itemLocationDao: ItemLocationDao,
    private val tagTypeDao: TagTypeDao,
    private val tagDao: TagDao,
    private val itemDao: ItemDao
) : BaseRepository<ItemModel, ItemDao>() {
    /**
     * Errors from the DAO calls are wrapped by safeCall into the DataResult instead of being
     * thrown.
     */
    suspend fun getColorManagementList(wardrobeID: Long): DataResult<List<ColorStatistics>> = safeCall {
        val items = itemDao.getByWardrobeID(wardrobeID)
        val colors = colorDao.getByWardrobeID(wardrobeID)

        colors.map { color ->
            val colorItems = items.filter { item ->
                ColorIdListTransformer.contains(item.color, color.id)
            }
            ColorStatistics(
                id = color.id,
                name = color.name ?: "未命名颜色",
                hex = color.hex,
                itemCount = colorItems.size,
                totalPrice = colorItems.sumOf { it.price.toDouble() }.toFloat(),
                systemKey = color.systemKey
            )
        }.sortedWith(
            compareBy<ColorStatistics> { it.systemKey == null }
                .thenBy { it.systemKey.orEmpty() }
                .thenBy { color ->
                    colors.firstOrNull { it.id == color.id }?.createdAt ?: Int.MAX_VALUE
                }
                .thenBy { it.id }
        )
    }

    suspend fun getBrandManagementList(wardrobeID: Long): DataResult<List<BrandStatistics>> = safeCall {
        val items = itemDao.getByWardrobeID(wardrobeID)
        val brands = itemBrandDao.getByWardrobeID(wardrobeID)

        brands.map { brand ->
            val brandItems = items.filter { it.brand == brand.id }
            BrandStatistics(
                id = brand.id,
                name = brand.name ?: "未命名品牌",
                itemCount = brandItems.size,
                totalPrice = brandItems.sumOf { it.price.toDouble() }.toFloat(),
                systemKey = brand.systemKey
            )
        }.sortedWith(compareBy<BrandStatistics> { it.systemKey == null }
            .thenBy { it.systemKey.orEmpty() }
            .thenBy { it.id })
    }

    /**
     * parentID 0 lists the top-level locations of the tree built from this wardrobe's locations.
     */
    suspend fun getLocationManagementList(wardrobeID: Long, parentID: Long = 0L): DataResult<List<LocationStatistics>> = safeCall {
        val items = itemDao.getByWardrobeID(wardrobeID)
        val allLocations = itemLocationDao.getByWardrobeID(wardrobeID)
        val snapshot = LocationTreeSnapshot(allLocations, wardrobeID)

        snapshot.childrenOf(parentID)
            .map { location ->
                // Items anywhere in this location's subtree count towards it
                val subtreeIds = snapshot.descendantLocationIDs(location.id, includeSelf = true).toSet()
                val subtreeItems = items.filter { it.location in subtreeIds }

                LocationStatistics(
                    id = location.id,
                    name = location.name ?: "未命名位置",
                    itemCount = subtreeItems.size,
                    totalPrice = subtreeItems.sumOf { it.price.toDouble() }.toFloat(),
                    parentID = location.parentID,
                    hasChildren = snapshot.childrenOf(location.id).isNotEmpty(),
                    systemKey = location.systemKey
                )
            }
            .sortedWith(
                compareBy<LocationStatistics> { it.systemKey == null }
                    .thenBy { it.systemKey.orEmpty() }
                    .thenBy { location ->
                        allLocations.firstOrNull { it.id == location.id }?.createdAt
                            ?: Int.MAX_VALUE
                    }
                    .thenBy { it.id }
            )
    }

    suspend fun getTagTypeManagementList(
        wardrobeID: Long,
        tagTypeFilter: Int? = 0
    ): DataResult<List<TagTypeStatistics>> = safeCall {
        // A null filter keeps every tag type; the default 0 keeps only types whose type equals 0.
        val types = tagTypeDao.getByWardrobeID(wardrobeID)
            .let { sourceTypes -> if (tagTypeFilter == null) sourceTypes else sourceTypes.filter { it.type == tagTypeFilter } }

        types.map { type ->
            val tagCount = tagDao.getByTypeID(type.id).size

            TagTypeStatistics(
                id = type.id,
                name = type.name ?: "未命名标签类型",
                tagCount = tagCount,
                totalPrice = 0.0f,
                systemKey = type.systemKey
            )
        }.sortedWith(compareBy<TagTypeStatistics> { it.systemKey == null }
            .thenBy { it.systemKey.orEmpty() }
            .thenBy { type ->
                types.firstOrNull { it.id == type.id }?.createdAt ?: Int.MAX_VALUE
            }
            .thenBy { it.id }
        )
    }

}
