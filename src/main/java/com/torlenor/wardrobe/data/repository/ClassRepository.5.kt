package com.torlenor.wardrobe.data.repository

import android.content.Context
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.dao.ClassDao
import com.torlenor.wardrobe.data.dao.ColorDao
import com.torlenor.wardrobe.data.dao.ItemDao
import com.torlenor.wardrobe.data.dao.SubClassDao
import com.torlenor.wardrobe.data.model.ClassModel
import com.torlenor.wardrobe.data.model.ColorStatistics
import com.torlenor.wardrobe.data.model.SeasonStatistics
import com.torlenor.wardrobe.data.model.SubCategoryStatistics
import com.torlenor.wardrobe.localization.localizedString
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ClassRepository @Inject constructor(
    private val classDao: ClassDao,
    private val itemDao: ItemDao,
    internal val subClassDao: SubClassDao,
    private val colorDao: ColorDao,
    internal val context: Context
) : BaseRepository<ClassModel, ClassDao>() {

    // ==================== 统计查询方法 ====================

    /**
     * 获取类别下各子类别的单品数量统计
     * 包含"无子类别"项（subClassID不属于该类别任何子类别的单品）
     * @param classID 类别ID
     * @return 子类别统计列表，包含名称、数量、吊牌总价和子类别ID
     */
    suspend fun getSubCategoryStatistics(classID: Long): DataResult<List<SubCategoryStatistics>> {
        return safeCall {
            val subClasses = subClassDao.getByClassID(classID)
            val statistics = mutableListOf<SubCategoryStatistics>()

            // 获取类别所属的衣橱ID
            val classModel = classDao.getById(classID)
            // If the class is missing, wardrobeID is 0. Then no items are loaded, the
            // no-subcategory row is skipped, and every subclass is still listed with a count and
            // total of zero.
            val wardrobeID = classModel?.wardrobeID ?: 0L

            // 获取该类别下的所有单品
            val allItems = if (wardrobeID > 0) {
                // Trashed and memory items are left out, so they count in no row.
                itemDao.getByWardrobeID(wardrobeID)
                    .filter { !it.trash && !it.memory && it.classID == classID }
            } else {
                emptyList()
            }

            val subClassIdSet = subClasses.map { it.id }.toSet()

            // 先添加"无子类别"项（subClassID不属于该类别任何子类别的单品）
            if (wardrobeID > 0) {
                // Items whose subClassID is not one of this class's subclasses, including stale or
                // deleted ones, all go into this single row with ID -1.
                val noSubCategoryItems = allItems.filter { item -> item.subClassID !in subClassIdSet }
                if (noSubCategoryItems.isNotEmpty()) {
                    // The no-subcategory row goes in before any subclass row, so it is always
                    // first.
                    statistics.add(
                        0,
                        SubCategoryStatistics(
                            subCategoryId = -1L,
                            subCategoryName = context.localizedString(R.string.statistics_no_subcategory),
                            classId = classID,
                            itemCount = noSubCategoryItems.size,
                            totalPrice = noSubCategoryItems.sumOf { it.price.toDouble() }.toFloat()
                        )
                    )
                }
            }

            // 添加各子类别的统计
            subClasses.forEach { subClass ->
                val items = allItems.filter { it.subClassID == subClass.id }
                // Every subclass gets a row, even when it has no items, so the list matches the
                // class's subclasses.
                statistics.add(
                    SubCategoryStatistics(
                        subCategoryId = subClass.id,
                        subCategoryName = subClass.name ?: context.localizedString(R.string.remaining_unnamed_subcategory),
                        classId = classID,
                        itemCount = items.size,
                        totalPrice = items.sumOf { it.price.toDouble() }.toFloat(),
                        systemKey = subClass.systemKey
                    )
                )
            }

            statistics
        }
    }

    /**
     * 获取季节统计（结构化数据）
     * @param wardrobeID 衣橱ID
     * @return 季节统计列表，包含季节值、名称、单品数量和吊牌总价
     */
    suspend fun getSeasonStatistics(wardrobeID: Long): DataResult<List<SeasonStatistics>> {
        return safeCall {
            val items = itemDao.getByWardrobeID(wardrobeID)
                .filter { !it.trash && !it.memory }

            val statistics = mutableListOf<SeasonStatistics>()
            
            // 定义季节信息：季节值 -> 季节名称
            val seasons = listOf(
                1L to context.localizedString(R.string.i18n_season_spring),
                2L to context.localizedString(R.string.i18n_season_summer),
                4L to context.localizedString(R.string.i18n_season_autumn),
                8L to context.localizedString(R.string.i18n_season_winter)
            )

            // 添加"无季节"项（season_int为0）
            val noSeasonItems = items.filter { it.season_int == 0L }
            // The "none" and "all" rows appear only when they have items. The four basic seasons
            // always appear, even with zero items.
            if (noSeasonItems.isNotEmpty()) {
                statistics.add(
                    SeasonStatistics(
                        seasonValue = 0L,
                        seasonName = context.localizedString(R.string.i18n_season_none),
                        itemCount = noSeasonItems.size,
                        totalPrice = noSeasonItems.sumOf { it.price.toDouble() }.toFloat()
                    )
                )
            }

            // 添加各基础季节的统计
            seasons.forEach { (seasonValue, seasonName) ->
                val seasonItems = items.filter { (it.season_int and seasonValue) != 0L }
                statistics.add(
                    SeasonStatistics(
                        seasonValue = seasonValue,
                        seasonName = seasonName,
                        itemCount = seasonItems.size,
                        totalPrice = seasonItems.sumOf { it.price.toDouble() }.toFloat()
                    )
                )
            }

            // 添加"全季"项（season_int为15）
            val allSeasonItems = items.filter { it.season_int == 15L }
            if (allSeasonItems.isNotEmpty()) {
                statistics.add(
                    SeasonStatistics(
                        seasonValue = 15L,
                        seasonName = context.localizedString(R.string.i18n_season_all),
                        itemCount = allSeasonItems.size,
                        totalPrice = allSeasonItems.sumOf { it.price.toDouble() }.toFloat()
                    )
                )
            }

            statistics
        }
    }

    /**
     * 获取颜色统计（结构化数据）
     * @param wardrobeID 衣橱ID
     * @return 颜色统计列表，包含颜色ID、名称、RGB值、单品数量和吊牌总价
     */
    suspend fun getColorStatistics(wardrobeID: Long): DataResult<List<ColorStatistics>> {
        return safeCall {
            val items = itemDao.getByWardrobeID(wardrobeID)
                .filter { !it.trash && !it.memory }
            val colorModels = colorDao.getByWardrobeID(wardrobeID)
            val colorIdSet = colorModels.map { it.id }.toSet()

            val statistics = mutableListOf<ColorStatistics>()

            // 先添加"无颜色"项（color为空或不在用户添加的颜色列表中）
            val noColorItems = items.filter { item ->
                val colorIds = parseColorIds(item.color)
                // An item falls in the no-color row only when none of its color IDs is a known
                // color. An item with two known colors is counted under both colors, so the
                // per-color counts can add up to more than the number of items.
                colorIds.none { id -> id in colorIdSet }
            }
            if (noColorItems.isNotEmpty()) {
                statistics.add(
                    ColorStatistics(
                        colorId = -1L,
                        colorName = context.localizedString(R.string.statistics_no_color),
                        hexCode = null,
                        itemCount = noColorItems.size,
                        totalPrice = noColorItems.sumOf { it.price.toDouble() }.toFloat()
                    )
                )
            }

            // 添加各颜色的统计（只统计在ColorModel中存在的颜色）
            colorModels.forEach { colorModel ->
                // 颜色ID存储格式：逗号分隔的Long值列表，如 "1,2,3" 或 "3"（单个颜色）
                val colorItems = items.filter { item ->
                    item.color?.takeIf { it.isNotEmpty() }
                        ?.split(",")
                        ?.map { it.trim() }
                        ?.contains(colorModel.id.toString()) == true
                }
                // Every known color gets a row, even with zero items.
                statistics.add(
                    ColorStatistics(
                        colorId = colorModel.id,
                        colorName = colorModel.name ?: context.localizedString(R.string.statistics_unnamed_color),
                        hexCode = colorModel.hex,
                        itemCount = colorItems.size,
                        totalPrice = colorItems.sumOf { it.price.toDouble() }.toFloat(),
                        systemKey = colorModel.systemKey
                    )
                )
            }

            // 按照颜色在colorModels中的顺序排序
            if (statistics.size > 1) {
                // The no-color row has ID -1, which is not in colorModels, so indexOfFirst gives
                // it -1 and it stays first. The other rows already follow colorModels order, and
                // sortBy is stable, so ties keep their order.
                statistics.sortBy { stat ->
                    colorModels.indexOfFirst { it.id == stat.colorId }
                }
            }

            statistics
        }
    }
}
