/*
 * Serves a wardrobe's option lists (categories, subcategories, colors, brands, locations, tag
 * types, tags, size types, sizes and occasions) as DataResult values, and creates, renames,
 * reorders and deletes them. Read methods load rows through the DAOs, count the items or match
 * items that refer to each option, sum their prices, and usually sort entries with a systemKey
 * first. Write methods follow one order: load the row, reject a duplicate name first through the
 * DAO and then through hasLocalizedNameConflict on the same sibling set, derive the systemKey, and
 * only then assign and save. Multi-row writes run inside database.withTransaction.
 */
package com.torlenor.wardrobe.data.repository

import android.content.Context
import com.torlenor.wardrobe.data.dao.AppSettingsDao
import com.torlenor.wardrobe.data.dao.ClassDao
import com.torlenor.wardrobe.data.dao.ColorDao
import com.torlenor.wardrobe.data.dao.ItemBrandDao
import com.torlenor.wardrobe.data.dao.ItemDao
import com.torlenor.wardrobe.data.dao.ItemLocationDao
import com.torlenor.wardrobe.data.dao.MatchItemDao
import com.torlenor.wardrobe.data.dao.OccassionDao
import com.torlenor.wardrobe.data.dao.SubClassDao
import com.torlenor.wardrobe.data.dao.TagDao
import com.torlenor.wardrobe.data.dao.TagTypeDao
import com.torlenor.wardrobe.data.database.WardrobeDatabase
import com.torlenor.wardrobe.data.model.CategoryStatistics
import com.torlenor.wardrobe.data.model.ClassModel
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.SubClassModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import com.torlenor.wardrobe.data.location.LocationTreeSnapshot
import com.torlenor.wardrobe.data.model.BrandStatistics
import com.torlenor.wardrobe.data.model.ColorStatistics
import com.torlenor.wardrobe.data.model.LocationStatistics
import com.torlenor.wardrobe.data.model.TagTypeStatistics
import com.torlenor.wardrobe.utils.color.ColorIdListTransformer
import com.torlenor.wardrobe.data.model.OccasionStatistics
import com.torlenor.wardrobe.data.model.SizeTypeStatistics
import com.torlenor.wardrobe.data.model.TagModel
import com.torlenor.wardrobe.data.model.TagStatistics
import com.torlenor.wardrobe.data.model.SizeStatistics
import com.torlenor.wardrobe.localization.hasLocalizedNameConflict
import com.torlenor.wardrobe.localization.systemKeyAfterNameEdit
import com.torlenor.wardrobe.utils.TypedValueParser
import com.torlenor.wardrobe.data.model.BaseModel
import com.torlenor.wardrobe.data.model.OccassionModel
import com.torlenor.wardrobe.data.model.TagTypeModel
import androidx.room.withTransaction
import com.torlenor.wardrobe.data.model.ItemBrandModel
import com.torlenor.wardrobe.data.model.ItemLocationModel
import com.torlenor.wardrobe.data.model.ColorModel
import com.torlenor.wardrobe.data.defaults.DefaultColorPalette
import com.torlenor.wardrobe.data.model.AppSettingsModel

/**
 * Singleton, so one instance and its DAOs are shared by every injection point. It passes itemDao
 * to BaseRepository. Every constructor property except matchItemDao is internal rather than
 * private, so it is visible within the module, including to the action objects that receive this
 * repository.
 */
@Singleton
class OptionsRepository @Inject constructor(
    internal val classDao: ClassDao,
    internal val subClassDao: SubClassDao,
    internal val colorDao: ColorDao,
    internal val itemBrandDao: ItemBrandDao,
    internal val itemLocationDao: ItemLocationDao,
    internal val tagTypeDao: TagTypeDao,
    internal val tagDao: TagDao,
    internal val occasionDao: OccassionDao,
    private val matchItemDao: MatchItemDao,
    internal val itemDao: ItemDao,
    internal val appSettingsDao: AppSettingsDao,
    internal val sizeDetailConfigurationRepository: SizeDetailConfigurationRepository,
    internal val database: WardrobeDatabase,
    @ApplicationContext internal val context: Context
) : BaseRepository<ItemModel, ItemDao>(itemDao) { // 传递 itemDao 给 BaseRepository

    // region 分类管理

    suspend fun getAllClasses(wardrobeID: Long): DataResult<List<ClassModel>> = safeCall {
        // Returns the categories in the order the DAO gives them, wrapped in the DataResult that
        // safeCall builds.
        classDao.getByWardrobeID(wardrobeID)
    }

    /**
     * 根据大分类ID获取其下的所有子分类。
     */
    suspend fun getSubClassesByClassID(classID: Long): DataResult<List<SubClassModel>> = safeCall {
        subClassDao.getByClassID(classID)
    }

    suspend fun getAllSubClasses(wardrobeID: Long): DataResult<List<SubClassModel>> = safeCall {
        // Unlike getSubClassesByClassID, this spans the subcategories of every category in the
        // wardrobe.
        subClassDao.getByWardrobeID(wardrobeID)
    }

    /**
     * 获取所有分类及其物品数量和总价值。
     */
    @Suppress("unused")
    suspend fun getCategoryManagementList(wardrobeID: Long): DataResult<List<CategoryStatistics>> = safeCall {
        // Issues one item query per category, so the cost grows with the number of categories.
        // getCategoryManagementListFlow computes the same statistics from a single item list
        // instead.
        val classes = classDao.getByWardrobeID(wardrobeID)
        val categories = ArrayList<CategoryStatistics>()
        for (classModel in classes) {
            val items = itemDao.getItemsByClassId(classModel.ID)
            // Prices are summed as Double and narrowed to Float only when stored. A category with
            // no items gets 0.
            val totalValue = items.sumOf { it.price.toDouble() }
            categories.add(
                CategoryStatistics(
                    categoryId = classModel.ID,
                    categoryName = classModel.name ?: "未命名分类",
                    itemCount = items.size,
                    totalPrice = totalValue.toFloat(),
                    systemKey = classModel.systemKey
                )
            )
        }
        // 按分类在原列表中的顺序排序
        categories.sortBy { category -> classes.indexOfFirst { it.ID == category.categoryId } }
        categories
    }

    // endregion

    /**
     * 实时获取所有分类的统计信息流。
     *
     * 通过组合分类和物品的实时数据流，在数据变化时自动更新分类统计信息。
     * 提供加载、成功和错误状态的完整生命周期管理。
     *
     * @param wardrobeID 衣橱ID
     * @return 包含分类统计信息列表的Flow
     */
    fun getCategoryManagementListFlow(wardrobeID: Long): Flow<DataResult<List<CategoryStatistics>>> = flow {
        // Emits Loading once before any data. flowOn(Dispatchers.IO) moves this whole block,
        // including the DAO queries and the mapping, off the collector's dispatcher.
        emit(DataResult.Loading)
        try {
            val classesFlow = classDao.getByWardrobeIDFlow(wardrobeID)
            val itemsFlow = itemDao.getByWardrobeIDFlow(wardrobeID)

            // combine waits until both flows have emitted once. After that, it reruns the mapping
            // whenever either flow emits, using the latest value of the other. For example, adding
            // an item with classID 5 re-emits the whole list with class 5's itemCount raised by
            // one.
            combine(classesFlow, itemsFlow) { classes, items ->
                classes.map { classModel ->
                    val classItems = items.filter { it.classID == classModel.ID }
                    // Items whose classID matches no class are counted nowhere. A class with no
                    // items gets itemCount 0 and totalPrice 0.
                    CategoryStatistics(
                        categoryId = classModel.ID,
                        categoryName = classModel.name ?: "未命名分类",
                        itemCount = classItems.size,
                        totalPrice = classItems.sumOf { it.price.toDouble() }.toFloat(),
                        systemKey = classModel.systemKey
                    )
                }
            }.collect { result ->
                emit(DataResult.Success(result))
            }
        } catch (e: Exception) {
            // An exception from either DAO flow or from the mapping ends collection. One Error is
            // emitted and the flow completes, so later database changes are not delivered to that
            // collector.
            emit(DataResult.Error(e))
        }
    }.flowOn(Dispatchers.IO)

    /**
     * Reads all items of the wardrobe once and filters them per color in memory, so the work is
     * the number of colors times the number of items.
     */
    suspend fun getColorManagementList(wardrobeID: Long): DataResult<List<ColorStatistics>> = safeCall {
        val items = itemDao.getByWardrobeID(wardrobeID)
        val colors = colorDao.getByWardrobeID(wardrobeID)

        // Each color filters the full item list on its own. An item whose color field contains
        // several IDs is therefore counted, and its price added, under each of those colors.
        colors.map { color ->
            val colorItems = items.filter { item ->
                ColorIdListTransformer.contains(item.color, color.id)
            }
            // Ordering rules, in turn: rows with a systemKey come first, because false sorts
            // before true. Those are ordered by systemKey text. Next comes creation date, with a
            // row not found in colors treated as latest through Long.MAX_VALUE. Ties fall back to
            // the smaller ID. For example, keys "a" and "b" precede every unnamed-key color.
            ColorStatistics(
                colorId = color.id,
                colorName = color.name ?: "未命名颜色",
                colorHex = color.hex,
                itemCount = colorItems.size,
                totalPrice = colorItems.sumOf { it.price.toDouble() }.toFloat(),
                systemKey = color.systemKey
            )
        }.sortedWith(
            compareBy<ColorStatistics> { it.systemKey == null }
                .thenBy { it.systemKey.orEmpty() }
                .thenBy { color ->
                    colors.firstOrNull { it.id == color.colorId }?.createDate ?: Long.MAX_VALUE
                }
                .thenBy { it.colorId }
        )
    }

    suspend fun getBrandManagementList(wardrobeID: Long): DataResult<List<BrandStatistics>> = safeCall {
        val items = itemDao.getByWardrobeID(wardrobeID)
        val brands = itemBrandDao.getByWardrobeID(wardrobeID)

        brands.map { brand ->
            val brandItems = items.filter { it.brand == brand.id }
            // Brands skip the creation-date step that colors and locations use. Brands without a
            // systemKey are therefore ordered by ID alone.
            BrandStatistics(
                brandId = brand.id,
                brandName = brand.name ?: "未命名品牌",
                itemCount = brandItems.size,
                totalPrice = brandItems.sumOf { it.price.toDouble() }.toFloat(),
                systemKey = brand.systemKey
            )
        }.sortedWith(compareBy<BrandStatistics> { it.systemKey == null }
            .thenBy { it.systemKey.orEmpty() }
            .thenBy { it.brandId })
    }

    /**
     * parentID defaults to 0, which selects the top level of the tree. Passing a location ID lists
     * that location's direct children instead.
     */
    suspend fun getLocationManagementList(wardrobeID: Long, parentID: Long = 0L): DataResult<List<LocationStatistics>> = safeCall {
        val items = itemDao.getByWardrobeID(wardrobeID)
        val allLocations = itemLocationDao.getByWardrobeID(wardrobeID)
        // The snapshot is built once from every location of the wardrobe, so childrenOf and
        // descendantLocationIDs answer from memory inside the loop.
        val snapshot = LocationTreeSnapshot(allLocations, wardrobeID)

        snapshot.childrenOf(parentID)
            .map { location ->
                // Items anywhere in this location's subtree count towards it
                val subtreeIds = snapshot.descendantLocationIDs(location.id, includeSelf = true).toSet()
                val subtreeItems = items.filter { it.location in subtreeIds }

                // hasChildren tells the caller whether the entry has another level below it. It is
                // computed from the same snapshot.
                LocationStatistics(
                    locationId = location.id,
                    locationName = location.name ?: "未命名位置",
                    itemCount = subtreeItems.size,
                    totalPrice = subtreeItems.sumOf { it.price.toDouble() }.toFloat(),
                    parentId = location.parentID,
                    hasChildren = snapshot.childrenOf(location.id).isNotEmpty(),
                    systemKey = location.systemKey
                )
            }
            .sortedWith(
                compareBy<LocationStatistics> { it.systemKey == null }
                    .thenBy { it.systemKey.orEmpty() }
                    .thenBy { location ->
                        allLocations.firstOrNull { it.id == location.locationId }?.createDate
                            ?: Long.MAX_VALUE
                    }
                    .thenBy { it.locationId }
            )
    }

    /**
     * tagTypeFilter defaults to 0, which keeps only tag types whose type is 0. Passing null skips
     * the filter and returns every tag type of the wardrobe.
     */
    suspend fun getTagTypeManagementList(
        wardrobeID: Long,
        tagTypeFilter: Int? = 0
    ): DataResult<List<TagTypeStatistics>> = safeCall {
        val types = tagTypeDao.getByWardrobeID(wardrobeID)
            .let { sourceTypes -> if (tagTypeFilter == null) sourceTypes else sourceTypes.filter { it.type == tagTypeFilter } }

        // Here itemCount holds the number of tags under the type, queried once per type.
        // totalPrice is always 0.
        types.map { type ->
            val tagCount = tagDao.getByTypeID(type.id).size

            TagTypeStatistics(
                tagTypeId = type.id,
                tagTypeName = type.name ?: "未命名标签类型",
                itemCount = tagCount,
                totalPrice = 0.0f,
                systemKey = type.systemKey
            )
        }.sortedWith(compareBy<TagTypeStatistics> { it.systemKey == null }
            .thenBy { it.systemKey.orEmpty() }
            .thenBy { type ->
                types.firstOrNull { it.id == type.tagTypeId }?.createDate ?: Long.MAX_VALUE
            }
            .thenBy { it.tagTypeId }
        )
    }

    suspend fun getSizeTypeManagementList(wardrobeID: Long): DataResult<List<SizeTypeStatistics>> = safeCall {
        val statsByType = mutableListOf<SizeTypeStatistics>()
        // Size types are the tag type rows with type 1, the same value createSizeType writes.
        val sizeTypes = tagTypeDao.getByWardrobeID(wardrobeID).filter { it.type == 1 }
        sizeTypes.forEach { tagType ->
            val tagsList = tagDao.getByTypeID(tagType.ID)
            statsByType.add(
                SizeTypeStatistics(
                    sizeTypeId = tagType.ID,
                    sizeTypeName = tagType.name ?: "未命名尺码类型",
                    itemCount = tagsList.size,
                    totalPrice = 0f,
                    systemKey = tagType.systemKey
                )
            )
        }
        // Each sort key is the type's index in sizeTypes, so the final order matches the order the
        // DAO returned.
        statsByType.sortBy { stat -> sizeTypes.indexOfFirst { it.ID == stat.sizeTypeId } }
        statsByType
    }

    suspend fun getOccasionManagementList(wardrobeID: Long): DataResult<List<OccasionStatistics>> = safeCall {
        val statsByOccasion = mutableListOf<OccasionStatistics>()
        val occasions = occasionDao.getByWardrobeID(wardrobeID)
        occasions.forEach { occasion ->
            // Falls back to the lookup by occasion ID when the bit mask query fails.
            val count = try {
                // Counts the match items of this wardrobe found by the occasion's bitMask.
                matchItemDao.getByOccasion(wardrobeID, occasion.bitMask).size
            } catch (_: Exception) {
                // If the ID-based lookup also throws, the occasion is listed with count 0 rather
                // than failing the whole list.
                try { matchItemDao.getByOccasionID(wardrobeID, occasion.ID.toString()).size } catch (_: Exception) { 0 }
            }
            statsByOccasion.add(
                OccasionStatistics(
                    occasionId = occasion.ID,
                    occasionName = occasion.name ?: "未命名场合",
                    itemCount = count,
                    totalPrice = 0f,
                    systemKey = occasion.systemKey
                )
            )
        }
        // Each key is the occasion's index in occasions, so the list keeps the DAO's order.
        statsByOccasion.sortBy { stat -> occasions.indexOfFirst { it.ID == stat.occasionId } }
        statsByOccasion
    }

    suspend fun getTagManagementList(tagTypeId: Long, wardrobeID: Long): DataResult<List<TagStatistics>> = safeCall {
        // Builds a matcher for one tag. The stored tags text is split on commas, and some trimmed
        // entry must equal "typeId:tagId". For example, with type 3 and tag 17, "2:5, 3:17"
        // matches, while "3:171" and a null text do not.
        fun containsTag(tag: TagModel, typeId: Long): (String?) -> Boolean = { tags ->
            tags?.split(",")?.any { it.trim() == "$typeId:${tag.ID}" } == true
        }

        val tagType = tagTypeDao.getById(tagTypeId)
        // Type 2 tags are counted on match items and every other type on clothing items. A tag
        // type that cannot be found yields null, which is not 2, so it takes the clothing-item
        // branch.
        val isRecommendType = tagType?.type == 2
        val allTags = tagDao.getByTypeID(tagTypeId)
        // Only the list the chosen branch needs is loaded; the other stays empty. Items are
        // reduced to (tags, price) pairs, since nothing else is read.
        val allItems = if (isRecommendType) emptyList() else
            itemDao.getByWardrobeID(wardrobeID).map { Pair(it.tags, it.price) }
        val allMatchItems = if (!isRecommendType) emptyList() else
            matchItemDao.getByWardrobeID(wardrobeID).filter { !it.trash && !it.memory }.map { it.tags }
        val statsByTag = mutableListOf<TagStatistics>()
        allTags.forEach { tag ->
            val matchFun = containsTag(tag, tagTypeId)
            val matchItemCount: Int
            val totalPrice: Float
            if (isRecommendType) {
                matchItemCount = allMatchItems.count { matchFun(it) }
                // Match items contribute no price, so totalPrice stays 0 for type 2 tags.
                totalPrice = 0f
            } else {
                val matchedItems = allItems.filter { matchFun(it.first) }
                matchItemCount = matchedItems.size
                // Prices of the matched items are summed as Double and narrowed to Float. A tag
                // used by no item gets 0.
                totalPrice = matchedItems.sumOf { it.second.toDouble() }.toFloat()
            }
            statsByTag.add(
                TagStatistics(
                    tagId = tag.ID,
                    tagName = tag.name ?: "未命名标签",
                    tagTypeId = tagTypeId,
                    itemCount = matchItemCount,
                    totalPrice = totalPrice,
                    systemKey = tag.systemKey
                )
            )
        }
        // Each key is the tag's index in allTags, keeping the DAO's order.
        statsByTag.sortBy { stat -> allTags.indexOfFirst { it.ID == stat.tagId } }
        statsByTag
    }

    suspend fun getSizeManagementList(sizeTypeId: Long, wardrobeID: Long): DataResult<List<SizeStatistics>> {
        return safeCall {
            // Items in trash or memory are excluded here. deleteSize, by contrast, checks every
            // item from getAll.
            val items = itemDao.getByWardrobeID(wardrobeID).filterNot { it.trash || it.memory }
            val tags = tagDao.getByTypeID(sizeTypeId)
            // An item counts for a size when any parsed value of its size field has this size's ID
            // and either a null typeId or this size type. Values saved without a type therefore
            // match every size type that has a size with that ID.
            val statistics = tags.mapTo(ArrayList()) { size ->
                val relatedItems = items.filter { typedItem ->
                    TypedValueParser.parse(typedItem.size).any { value ->
                        value.valueId == size.id && (value.typeId == null || value.typeId == sizeTypeId)
                    }
                }
                SizeStatistics(
                    sizeId = size.id,
                    sizeName = size.name ?: "未命名尺码",
                    sizeTypeId = sizeTypeId,
                    itemCount = relatedItems.size,
                    totalPrice = relatedItems.sumOf { it.price.toDouble() }.toFloat(),
                    systemKey = size.systemKey
                )
            }
            // Keep the statistics in the order of the size tags
            if (statistics.size > 1) {
                // Sorting is skipped for zero or one entry. Otherwise each key is the size tag's
                // index in tags.
                statistics.sortBy { stat -> tags.indexOfFirst { it.id == stat.sizeId } }
            }
            statistics
        }
    }

    /**
     * Rename steps: load the row or throw; reject a name the DAO reports as existing in the same
     * wardrobe; reject a name that clashes with a localized name among the wardrobe's categories
     * other than this one; compute the systemKey; then set the name and update. Each check throws
     * before any write.
     */
    suspend fun updateCategoryName(categoryId: Long, newName: String): DataResult<Unit> {
        return safeCall {
            val category = classDao.getById(categoryId)
                ?: throw IllegalArgumentException("分类不存在: $categoryId")
            val exists = classDao.isNameExists(newName, category.wardrobeID, categoryId)
            if (exists) throw IllegalArgumentException("分类名称已存在")
            val categories = classDao.getByWardrobeID(category.wardrobeID)
            // This check covers names that the plain DAO comparison cannot see, and it receives
            // categoryId alongside the full sibling list.
            if (hasLocalizedNameConflict(context, categories, newName, categoryId)) {
                throw IllegalArgumentException("分类名称已存在")
            }
            // systemKeyAfterNameEdit receives the model while it still holds the old name.
            // Assigning name first would hand it a model that already carries newName.
            category.systemKey = systemKeyAfterNameEdit(context, category, newName)
            category.name = newName
            classDao.update(category)
        }
    }

    /**
     * Same steps as updateCategoryName, scoped to the color's wardrobe. hex is left untouched,
     * unlike updateColor.
     */
    suspend fun updateColorName(colorId: Long, newName: String): DataResult<Unit> {
        return safeCall {
            val color = colorDao.getById(colorId)
                ?: throw IllegalArgumentException("颜色不存在: $colorId")
            val exists = colorDao.isNameExists(newName, color.wardrobeID, colorId)
            if (exists) throw IllegalArgumentException("颜色名称已存在")
            val colors = colorDao.getByWardrobeID(color.wardrobeID)
            if (hasLocalizedNameConflict(context, colors, newName, colorId)) {
                throw IllegalArgumentException("颜色名称已存在")
            }
            color.systemKey = systemKeyAfterNameEdit(context, color, newName)
            color.name = newName
            colorDao.update(color)
        }
    }

    /**
     * Same steps as updateCategoryName, applied to a brand of the brand's own wardrobe.
     */
    suspend fun updateBrandName(brandId: Long, newName: String): DataResult<Unit> {
        return safeCall {
            val brand = itemBrandDao.getById(brandId)
                ?: throw IllegalArgumentException("品牌不存在: $brandId")
            val exists = itemBrandDao.isNameExists(newName, brand.wardrobeID, brandId)
            if (exists) throw IllegalArgumentException("品牌名称已存在")
            val brands = itemBrandDao.getByWardrobeID(brand.wardrobeID)
            if (hasLocalizedNameConflict(context, brands, newName, brandId)) {
                throw IllegalArgumentException("品牌名称已存在")
            }
            brand.systemKey = systemKeyAfterNameEdit(context, brand, newName)
            brand.name = newName
            itemBrandDao.update(brand)
        }
    }

    suspend fun updateLocationName(locationId: Long, newName: String): DataResult<Unit> {
        return safeCall {
            // The location is loaded without a wardrobe scope, so its own wardrobeID and parentID
            // decide where the name must be unique.
            val item = itemLocationDao.getByIdUnscoped(locationId)
                ?: throw IllegalArgumentException("位置不存在: $locationId")
            val exists = itemLocationDao.isNameExists(newName, item.wardrobeID, item.parentID, locationId)
            if (exists) throw IllegalArgumentException("位置名称已存在")
            // Only siblings under the same parent are compared, so two different parents may each
            // hold a location with the same name.
            val locations = itemLocationDao.getChildren(item.wardrobeID, item.parentID)
            if (hasLocalizedNameConflict(context, locations, newName, locationId)) {
                throw IllegalArgumentException("位置名称已存在")
            }
            item.systemKey = systemKeyAfterNameEdit(context, item, newName)
            item.name = newName
            itemLocationDao.update(item)
        }
    }

    /**
     * Only systemKey and name change; bitMask keeps its value.
     */
    suspend fun updateOccasionName(occasionId: Long, newName: String): DataResult<Unit> {
        return safeCall {
            val occasion = occasionDao.getById(occasionId)
                ?: throw IllegalArgumentException("场合不存在: $occasionId")
            
            val isExists = occasionDao.isNameExists(newName, occasion.wardrobeID, occasionId)
            if (isExists) {
                throw IllegalArgumentException("场合名称已存在")
            }
            val occasions = occasionDao.getByWardrobeID(occasion.wardrobeID)
            if (hasLocalizedNameConflict(context, occasions, newName, occasionId)) {
                throw IllegalArgumentException("场合名称已存在")
            }
            
            occasion.systemKey = systemKeyAfterNameEdit(context, occasion, newName)
            occasion.name = newName
            occasionDao.update(occasion)
        }
    }

    suspend fun updateTagTypeName(tagTypeId: Long, newName: String): DataResult<Unit> {
        return safeCall {
            val tagType = tagTypeDao.getById(tagTypeId)
                ?: throw IllegalArgumentException("标签类型不存在: $tagTypeId")
            
            // Uniqueness is checked within the wardrobe and the same type value, so a type 1 size
            // type and a type 0 tag type may share a name.
            val isExists = tagTypeDao.isNameExistsByType(newName, tagType.wardrobeID, tagType.type, tagTypeId)
            if (isExists) {
                throw IllegalArgumentException("标签类型名称已存在")
            }
            val tagTypes = tagTypeDao.getByWardrobeAndType(tagType.wardrobeID, tagType.type)
            if (hasLocalizedNameConflict(context, tagTypes, newName, tagTypeId)) {
                throw IllegalArgumentException("标签类型名称已存在")
            }
            
            tagType.systemKey = systemKeyAfterNameEdit(context, tagType, newName)
            tagType.name = newName
            tagTypeDao.update(tagType)
        }
    }

    suspend fun updateTagName(tagId: Long, newName: String): DataResult<Unit> {
        return safeCall {
            val tag = tagDao.getById(tagId)
                ?: throw IllegalArgumentException("标签不存在: $tagId")
            
            // Tag names are checked within their own tag type and wardrobe, not across types.
            val isExists = tagDao.isNameExists(newName, tag.typeID, tag.wardrobeID, tagId)
            if (isExists) {
                throw IllegalArgumentException("标签名称已存在")
            }
            val tags = tagDao.getByTypeAndWardrobe(tag.typeID, tag.wardrobeID)
            if (hasLocalizedNameConflict(context, tags, newName, tagId)) {
                throw IllegalArgumentException("标签名称已存在")
            }
            
            tag.systemKey = systemKeyAfterNameEdit(context, tag, newName)
            tag.name = newName
            tagDao.update(tag)
        }
    }

    /**
     * Size types are tag type rows, so this runs the same steps as updateTagTypeName. Only the
     * messages differ.
     */
    suspend fun updateSizeTypeName(sizeTypeId: Long, newName: String): DataResult<Unit> {
        return safeCall {
            val tagType = tagTypeDao.getById(sizeTypeId)
                ?: throw IllegalArgumentException("尺码类型不存在: $sizeTypeId")

            val isExists = tagTypeDao.isNameExistsByType(newName, tagType.wardrobeID, tagType.type, sizeTypeId)
            if (isExists) {
                throw IllegalArgumentException("尺码类型名称已存在")
            }
            val tagTypes = tagTypeDao.getByWardrobeAndType(tagType.wardrobeID, tagType.type)
            if (hasLocalizedNameConflict(context, tagTypes, newName, sizeTypeId)) {
                throw IllegalArgumentException("尺码类型名称已存在")
            }
            
            tagType.systemKey = systemKeyAfterNameEdit(context, tagType, newName)
            tagType.name = newName
            tagTypeDao.update(tagType)
        }
    }

    /**
     * Sizes are tag rows, so this repeats updateTagName's checks with size messages.
     */
    suspend fun updateSizeName(sizeId: Long, newName: String): DataResult<Unit> =
        safeCall {
            val size = tagDao.getById(sizeId)
                ?: throw IllegalArgumentException("尺码不存在: $sizeId")
            if (tagDao.isNameExists(newName, size.typeID, size.wardrobeID, sizeId)) {
                throw IllegalArgumentException("尺码名称已存在")
            }
            if (hasLocalizedNameConflict(
                    context,
                    tagDao.getByTypeAndWardrobe(size.typeID, size.wardrobeID),
                    newName,
                    sizeId
                )
            ) {
                throw IllegalArgumentException("尺码名称已存在")
            }
            // The system key is derived from the model before its name changes
            size.systemKey = systemKeyAfterNameEdit(context, size, newName)
            size.name = newName
            tagDao.update(size)
        }

    /**
     * New sizes go to the end. idx is the type's highest idx plus one, or 1 when getMaxIndex
     * returns null. For example, existing idx values 1, 2 and 5 give 6.
     */
    suspend fun createSize(sizeTypeId: Long, name: String, wardrobeID: Long): DataResult<Long> =
        safeCall {
            // No row ID is passed to either check, since the size does not exist yet.
            if (tagDao.isNameExists(name, sizeTypeId, wardrobeID)) {
                throw IllegalArgumentException("尺码名称已存在")
            }
            if (hasLocalizedNameConflict(
                    context,
                    tagDao.getByTypeAndWardrobe(sizeTypeId, wardrobeID),
                    name
                )
            ) {
                throw IllegalArgumentException("尺码名称已存在")
            }
            val maxIdx = tagDao.getMaxIndex(sizeTypeId) ?: 0L
            val newSize = TagModel().apply {
                this.name = name
                this.typeID = sizeTypeId
                this.wardrobeID = wardrobeID
                this.idx = maxIdx + 1
            }
            // The ID returned by insert becomes the DataResult value.
            tagDao.insert(newSize)
        }

    suspend fun deleteSize(sizeId: Long): DataResult<Unit> =
        safeCall {
            val size = tagDao.getById(sizeId)
                ?: throw IllegalArgumentException("尺码不存在: $sizeId")
            // Scans itemDao.getAll rather than one wardrobe. An item anywhere that still refers to
            // this size, by valueId and a null or matching typeId, blocks the delete.
            val usingItems = itemDao.getAll().filter { item ->
                TypedValueParser.parse(item.size).any { it.valueId == sizeId &&
                    (it.typeId == null || it.typeId == size.typeID) }
            }
            if (usingItems.isNotEmpty()) {
                // The message carries the number of blocking items. Nothing is deleted in that
                // case.
                throw IllegalStateException("无法删除尺码，还有 ${usingItems.size} 件单品使用了此尺码")
            }
            tagDao.delete(size)
        }

    /**
     * Same pattern as createSize: both name checks, then idx equal to the wardrobe's highest brand
     * idx plus one, or 1 for the first brand.
     */
    suspend fun createBrand(wardrobeId: Long, name: String): DataResult<Long> =
        safeCall {
            if (itemBrandDao.isNameExists(name, wardrobeId)) {
                throw IllegalArgumentException("品牌名称已存在")
            }
            if (hasLocalizedNameConflict(
                    context,
                    itemBrandDao.getByWardrobeID(wardrobeId),
                    name
                )
            ) {
                throw IllegalArgumentException("品牌名称已存在")
            }
            val maxIdx = itemBrandDao.getMaxIndex(wardrobeId) ?: 0L
            val newBrand = ItemBrandModel().apply {
                this.name = name
                this.wardrobeID = wardrobeId
                this.idx = maxIdx + 1
            }
            itemBrandDao.insert(newBrand)
        }

    suspend fun deleteBrand(brandId: Long): DataResult<Unit> =
        safeCall {
            // Room's withTransaction commits all writes of deleteBrandInTransaction together, or
            // rolls them back if it throws.
            database.withTransaction {
                deleteBrandInTransaction(brandId)
            }
        }

    // ========== 通用增删改 ==========

    /** 创建位置记录，返回生成的位置ID。 */
    suspend fun createLocation(
        wardrobeId: Long,
        name: String,
        parentId: Long = 0,
    ): DataResult<Long> = safeCall {
        // The name check runs before the parent check, so a duplicate name under an invalid parent
        // reports the name error.
        if (itemLocationDao.isNameExists(name, wardrobeId, parentId))
            throw IllegalArgumentException("位置名称已存在")
        // Parent 0 means top level and needs no parent row. Any other parent must exist in this
        // wardrobe, otherwise IllegalStateException is thrown before any write.
        if (parentId != 0L) {
            val parent = itemLocationDao.getById(parentId, wardrobeId)
            if (parent == null || parent.wardrobeID != wardrobeId)
                throw IllegalStateException("父位置不存在或不属于当前衣柜")
        }
        val siblings = itemLocationDao.getChildren(wardrobeId, parentId)
        if (context.hasLocalizedNameConflict(siblings, name, parentId)) {
            throw IllegalArgumentException("位置名称已存在")
        }
        val model = ItemLocationModel()
        model.name = name
        model.wardrobeID = wardrobeId
        model.parentID = parentId
        // The first location under a parent gets idx 0, not 1 as in createSize. Later ones take
        // the highest sibling idx plus one; for example, siblings with idx 0 and 3 give 4.
        model.idx = siblings.maxOfOrNull { it.idx }?.plus(1) ?: 0
        // Returns the new location's ID from insert.
        itemLocationDao.insert(model)
    }

    // ========== 事务方法 ==========
    /** 创建单品分类记录，返回生成的分类ID。 */
    suspend fun createCategory(wardrobeId: Long, name: String): DataResult<Long> = safeCall {
        // Category creation is delegated to createCategoryTransaction inside one transaction, so
        // its writes land together or not at all.
        database.withTransaction {
            createCategoryTransaction(name, wardrobeId)
        }
    }

    /** 删除单品分类记录。 */
    suspend fun deleteCategory(categoryId: Long): DataResult<Unit> = safeCall {
        // Deletion runs deleteCategoryTransaction in one transaction, so a failure midway leaves
        // the data as it was.
        database.withTransaction {
            deleteCategoryTransaction(categoryId)
        }
    }

    /** 创建标签类型记录，返回生成的标签类型ID。 */
    suspend fun createTagType(wardrobeId: Long, name: String, type: Int = 0): DataResult<Long> =
        safeCall {
            // type defaults to 0. Names must be unique among tag types of the same wardrobe and
            // type.
            if (tagTypeDao.isNameExistsByType(name, wardrobeId, type))
                throw IllegalArgumentException("标签类型名称已存在")
            val siblings = tagTypeDao.getByWardrobeAndType(wardrobeId, type)
            if (context.hasLocalizedNameConflict(siblings, name)) {
                throw IllegalArgumentException("标签类型名称已存在")
            }
            val model = TagTypeModel()
            model.name = name
            model.wardrobeID = wardrobeId
            model.type = type
            // The first tag type of a given type gets idx 0; later ones get the highest idx for
            // that type plus one.
            model.idx = tagTypeDao.getMaxIndexByType(wardrobeId, type)?.plus(1) ?: 0
            tagTypeDao.insert(model)
        }

    // ========== 场合操作 ==========
    /** 创建场合记录，自动分配下一个空闲的位掩码。 */
    suspend fun createOccasion(wardrobeId: Long, name: String): DataResult<Long> = safeCall {
        // 位掩码是衣柜内全局的（所有场合共享，最多 63 个）
        val occasions = occasionDao.getByWardrobeID(wardrobeId)
        // Duplicate names are checked before the size limit, so a wardrobe already holding 63
        // occasions still reports a duplicate name first.
        if (occasionDao.isNameExists(name, wardrobeId) || context.hasLocalizedNameConflict(occasions, name))
            throw IllegalArgumentException("场合名称已存在")
        // 63 is the number of single-bit masks from 1L shl 0 to 1L shl 62, all of which stay
        // positive in a Long.
        if (occasions.size >= 63)
            throw IllegalStateException("场合数量已达上限")
        // 找到第一个空闲位掩码
        val usedMasks = occasions.map { it.bitMask }.toSet()
        // Takes the lowest unused bit, so masks freed by deletion are reused. For example, with
        // masks 1, 2 and 8 in use, bits 0 and 1 are taken, bit 2 is free, and the new mask is 4.
        val freeBit = (0..62).firstOrNull { (1L shl it) !in usedMasks } ?: throw IllegalStateException("场合数量已达上限")
        val model = OccassionModel()
        model.name = name
        model.wardrobeID = wardrobeId
        // idx is the highest existing occasion idx plus one, or 0 for the wardrobe's first
        // occasion.
        model.idx = occasions.maxOfOrNull { it.idx }?.plus(1) ?: 0
        model.bitMask = 1L shl freeBit
        occasionDao.insert(model)
    }

    // ========== 尺码类型操作 ==========
    /** 创建尺码类型记录，返回生成的尺码类型ID。 */
    suspend fun createSizeType(name: String, wardrobeId: Long): DataResult<Long> = safeCall {
        // Size types are tag types with type fixed to 1. They are checked and indexed only against
        // other type 1 rows of the wardrobe.
        if (tagTypeDao.isNameExistsByType(name, wardrobeId, 1))
            throw IllegalArgumentException("尺码类型名称已存在")
        val siblings = tagTypeDao.getByWardrobeAndType(wardrobeId, 1)
        if (context.hasLocalizedNameConflict(siblings, name)) {
            throw IllegalArgumentException("尺码类型名称已存在")
        }
        val model = TagTypeModel()
        model.name = name
        model.wardrobeID = wardrobeId
        model.type = 1
        model.idx = tagTypeDao.getMaxIndexByType(wardrobeId, 1)?.plus(1) ?: 0
        tagTypeDao.insert(model)
    }

    //
    // 场合操作
    //

    // 删除场合（仍被搭配引用时拒绝删除）
    suspend fun deleteOccasion(occasionId: Long): DataResult<Unit> = safeCall {
        val occasion = occasionDao.getById(occasionId)
            ?: throw IllegalArgumentException("场合不存在: $occasionId")
        // 按位掩码查询失败时改用场合ID查询
        val references = try {
            // Only one fallback is tried here, unlike getOccasionManagementList. If the ID-based
            // query also throws, the exception leaves the block and nothing is deleted.
            matchItemDao.getByOccasion(occasion.wardrobeID, occasion.bitMask)
        } catch (e: Exception) {
            matchItemDao.getByOccasionID(occasion.wardrobeID, occasionId.toString())
        }
        // Any referencing match item blocks deletion, and the message carries how many there are.
        if (references.isNotEmpty()) {
            throw IllegalStateException("无法删除场合，还有 ${references.size} 个搭配使用了此场合")
        }
        occasionDao.delete(occasion)
    }

    //
    // 颜色操作（增删改）
    //

    // 创建颜色
    suspend fun createColor(wardrobeId: Long, hex: String, name: String?): DataResult<Long> = safeCall {
        // The hex must be unique within the wardrobe, whatever name is given.
        if (colorDao.isHexExists(hex, wardrobeId)) {
            throw IllegalArgumentException("该颜色已存在")
        }
        // A null or blank name skips both name checks and is stored as given, so several colors
        // may share a blank or missing name.
        if (!name.isNullOrBlank()) {
            if (colorDao.isNameExists(name, wardrobeId)) {
                throw IllegalArgumentException("颜色名称已存在")
            }
            val colors = colorDao.getByWardrobeID(wardrobeId)
            if (hasLocalizedNameConflict(context, colors, name)) {
                throw IllegalArgumentException("颜色名称已存在")
            }
        }
        // idx is the highest color idx plus one, or 1 when getMaxIndex returns null.
        val maxIndex = colorDao.getMaxIndex(wardrobeId) ?: 0L
        val color = ColorModel().apply {
            this.hex = hex
            this.name = name
            this.wardrobeID = wardrobeId
            this.idx = maxIndex + 1
        }
        colorDao.insert(color)
    }

    // 更新颜色
    suspend fun updateColor(colorId: Long, hex: String, name: String?): DataResult<Unit> = safeCall {
        val existing = colorDao.getById(colorId)
            ?: throw IllegalArgumentException("颜色不存在: $colorId")
        // The hex and name checks are scoped to the stored color's wardrobe, not to a
        // caller-supplied one.
        if (colorDao.isHexExists(hex, existing.wardrobeID, colorId)) {
            throw IllegalArgumentException("该颜色已存在")
        }
        if (!name.isNullOrBlank()) {
            if (colorDao.isNameExists(name, existing.wardrobeID, colorId)) {
                throw IllegalArgumentException("颜色名称已存在")
            }
            val colors = colorDao.getByWardrobeID(existing.wardrobeID)
            if (hasLocalizedNameConflict(context, colors, name, colorId)) {
                throw IllegalArgumentException("颜色名称已存在")
            }
        }
        // 色值改变后不再视为系统颜色
        existing.systemKey = if (!existing.hex.equals(hex, ignoreCase = true)) {
            // The comparison ignores case, so "#ab12cd" against "#AB12CD" keeps the key through
            // systemKeyAfterNameEdit, while any other hex clears it. This runs before existing.hex
            // is overwritten, which is why the old value is still available.
            null
        } else {
            systemKeyAfterNameEdit(context, existing, name)
        }
        existing.hex = hex
        // name may be null or blank here, and it is saved as given.
        existing.name = name
        colorDao.update(existing)
    }

    // 删除颜色，可指定替换颜色
    suspend fun deleteColor(colorId: Long, replacementColorId: Long = 0L): DataResult<Unit> = safeCall {
        // replacementColorId defaults to 0 and is passed unchanged to deleteColorWithReplacement.
        deleteColorWithReplacement(colorId, replacementColorId)
    }

    suspend fun getColorReferenceCount(colorId: Long): DataResult<Int> = safeCall {
        // Wraps the count from countColorReferences so callers can check usage before calling
        // deleteColor.
        countColorReferences(colorId)
    }

    suspend fun needsDefaultColorSupplement(wardrobeId: Long): DataResult<Boolean> = safeCall {
        // Each call builds a new action with this repository and runs it within safeCall.
        NeedsDefaultColorSupplementAction(wardrobeId, this).invoke()
    }

    suspend fun supplementDefaultColors(wardrobeId: Long): DataResult<Unit> = safeCall {
        // Builds a new supplement action per call. Its result is discarded, leaving a Unit
        // DataResult.
        SupplementDefaultColorsAction(wardrobeId, this).invoke()
    }

    // Stores the default palette version setting for the wardrobe, creating it if it does not exist yet.
    internal suspend fun markDefaultColorPaletteCurrent(wardrobeId: Long) {
        // The key is derived per wardrobe, so each wardrobe keeps its own palette setting row.
        val key = DefaultColorPalette.versionSettingKey(wardrobeId)
        val value = "1"
        val existing = appSettingsDao.getByKey(key)
        // Inserts a system-type row when none exists; otherwise it updates the same row.
        // wardrobeID is rewritten too, so an existing row ends up bound to this wardrobe.
        if (existing == null) {
            appSettingsDao.insert(
                AppSettingsModel(
                    key = key,
                    value = value,
                    type = "system",
                    wardrobeID = wardrobeId
                )
            )
            return
        }
        existing.value = value
        existing.wardrobeID = wardrobeId
        appSettingsDao.update(existing)
    }

    suspend fun getColorById(colorId: Long): DataResult<ColorModel?> {
        return safeCall { colorDao.getById(colorId) }
    }

    suspend fun createTag(tagTypeId: Long, name: String, wardrobeID: Long): DataResult<Long> {
        return safeCall {
            // Thanks to || short-circuiting, the sibling list is only loaded when the DAO name
            // check passes.
            if (tagDao.isNameExists(name, tagTypeId, wardrobeID) ||
                context.hasLocalizedNameConflict(tagDao.getByTypeAndWardrobe(tagTypeId, wardrobeID), name)
            ) {
                throw IllegalArgumentException("标签名称已存在")
            }
            // idx is the type's highest tag idx plus one, or 1 for the first tag.
            val maxIdx = tagDao.getMaxIndex(tagTypeId) ?: 0L
            val tag = TagModel().apply {
                this.name = name
                this.typeID = tagTypeId
                this.wardrobeID = wardrobeID
                this.idx = maxIdx + 1
            }
            tagDao.insert(tag)
        }
    }

    suspend fun deleteTag(tagId: Long): DataResult<Unit> {
        return safeCall {
            // Deletion is delegated to deleteTagAction. Whatever it throws goes to safeCall, and
            // no transaction is opened here.
            deleteTagAction(tagId)
        }
    }

    suspend fun deleteTagType(tagTypeId: Long): DataResult<Unit> {
        return safeCall {
            deleteTagTypeAction(tagTypeId)
        }
    }

    /**
     * Strips the given tag IDs, filtered by typeIdToRemove, from the tags text using
     * TypedValueParser.removeValues. A wardrobeId of 0 or less widens the scan to every row of
     * every wardrobe.
     */
    internal suspend fun clearTagReferences(
        tagType: TagTypeModel,
        tagIds: Set<Long>,
        wardrobeId: Long,
        typeIdToRemove: Long?
    ) {
        // Tag type 2 is applied to match items; other types are applied to clothing items.
        if (tagType.type == 2) {
            val matches = if (wardrobeId > 0) {
                matchItemDao.getByWardrobeID(wardrobeId)
            } else {
                matchItemDao.getAll()
            }
            // Only rows whose text changed are collected. Each is modified in place before being
            // returned, so unchanged rows are never written.
            val updated = matches.mapNotNull { match ->
                val newTags = TypedValueParser.removeValues(match.tags, tagIds, typeIdToRemove)
                if (newTags != match.tags) {
                    match.apply { this.tags = newTags }
                } else {
                    null
                }
            }
            // updateBatch runs only when at least one row changed.
            if (updated.isNotEmpty()) {
                matchItemDao.updateBatch(updated)
            }
            // Returning here keeps type 2 tags from also scanning clothing items.
            return
        }
        val items = if (wardrobeId > 0) {
            // Hidden items are included, so no item row keeps a reference to the removed tags.
            itemDao.getAllByWardrobeIDIncludingHidden(wardrobeId)
        } else {
            itemDao.getAll()
        }
        val updated = items.mapNotNull { item ->
            val newTags = TypedValueParser.removeValues(item.tags, tagIds, typeIdToRemove)
            if (newTags != item.tags) {
                item.apply { this.tags = newTags }
            } else {
                null
            }
        }
        if (updated.isNotEmpty()) {
            itemDao.updateBatch(updated)
        }
    }

    suspend fun updateCategoryOrder(categoryIds: List<Long>): DataResult<Unit> {
        return safeCall {
            database.withTransaction {
                // The action receives this repository and runs inside one transaction, so a
                // partial reorder is rolled back if it throws.
                UpdateCategoryOrderAction(categoryIds, this@OptionsRepository).invoke()
            }
        }
    }

    suspend fun getTagsByTypeId(tagTypeId: Long): DataResult<List<TagModel>> = safeCall {
        // Returns the tags of one type in the DAO's order, the same order the management lists
        // reuse.
        tagDao.getByTypeID(tagTypeId)
    }

    suspend fun updateColorOrder(colorIds: List<Long>): DataResult<Unit> = safeCall {
        database.withTransaction {
            // Positions start at 1: a list [7, 3] stores 7 at idx 1 and 3 at idx 2. IDs left out
            // of the list keep their old idx.
            colorIds.forEachIndexed { index, colorId ->
                colorDao.updateIndex(colorId, index + 1L)
            }
        }
    }

    suspend fun updateLocationOrder(locationIds: List<Long>): DataResult<Unit> = safeCall {
        database.withTransaction {
            locationIds.forEachIndexed { index, locationId ->
                val location = itemLocationDao.getByIdUnscoped(locationId) ?: return@forEachIndexed
                // The stored row's wardrobeID and parentID are passed with the ID, so the update
                // addresses that location within its own parent.
                itemLocationDao.updateIndex(locationId, location.wardrobeID, location.parentID, index + 1L)
            }
        }
    }

    suspend fun updateTagTypeOrder(tagTypeIds: List<Long>): DataResult<Unit> = safeCall {
        database.withTransaction {
            // Same one-based numbering as updateColorOrder, applied to tag type rows.
            tagTypeIds.forEachIndexed { index, tagTypeId ->
                tagTypeDao.updateIndex(tagTypeId, index + 1L)
            }
        }
    }

    suspend fun updateTagOrder(tagIds: List<Long>): DataResult<Unit> = safeCall {
        database.withTransaction {
            // Writes one-based positions for tags in list order within one transaction.
            tagIds.forEachIndexed { index, tagId ->
                tagDao.updateIndex(tagId, index + 1L)
            }
        }
    }

    suspend fun updateSizeOrder(sizeIds: List<Long>): DataResult<Unit> = safeCall {
        database.withTransaction {
            // Sizes are tag rows, so this writes through tagDao exactly like updateTagOrder.
            sizeIds.forEachIndexed { index, sizeId ->
                tagDao.updateIndex(sizeId, index + 1L)
            }
        }
    }

    suspend fun updateOccasionOrder(occasionIds: List<Long>): DataResult<Unit> = safeCall {
        database.withTransaction {
            // Writes one-based positions for occasions; bitMask values are not touched.
            occasionIds.forEachIndexed { index, occasionId ->
                occasionDao.updateIndex(occasionId, index + 1L)
            }
        }
    }
}

// Size and brand operations, each run through safeCall and checked against existing names.

// 选项数据仓库
//
// 负责季节、场合、颜色等选项的CRUD操作

// The update*Order functions save the display order of colors, locations, tag types,
// tags, sizes and occasions, each run as one database transaction inside a safe call.
