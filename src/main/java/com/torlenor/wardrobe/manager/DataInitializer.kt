/*
 * Seeds a wardrobe with its built-in rows: categories with subcategories, colors, brands,
 * locations, tag types with their tags, occasions, body measurements and size entries, plus one
 * global currency list loaded from a bundled JSON asset. initializeWardrobeDefaults is the entry
 * point and runs every create step in a fixed order on the IO dispatcher, then asks
 * SizeDetailConfigurationRepository for its base data. Parent rows are inserted first so the id
 * returned by the DAO can be stored on each child. Each display name comes from localizedName,
 * which resolves a system key against a language-specific Context. Any exception, at any step,
 * ends the run and becomes DataResult.Error.
 */
package com.torlenor.wardrobe.manager

import android.content.Context
import com.torlenor.wardrobe.data.dao.AppSettingsDao
import com.torlenor.wardrobe.data.dao.BodyDataDao
import com.torlenor.wardrobe.data.dao.ClassDao
import com.torlenor.wardrobe.data.dao.ColorDao
import com.torlenor.wardrobe.data.dao.CurrencyDao
import com.torlenor.wardrobe.data.dao.ItemBrandDao
import com.torlenor.wardrobe.data.dao.ItemLocationDao
import com.torlenor.wardrobe.data.dao.OccassionDao
import com.torlenor.wardrobe.data.dao.SubClassDao
import com.torlenor.wardrobe.data.dao.TagDao
import com.torlenor.wardrobe.data.dao.TagTypeDao
import com.torlenor.wardrobe.data.database.WardrobeDatabase
import com.torlenor.wardrobe.data.defaults.DefaultColorDefinition
import com.torlenor.wardrobe.data.defaults.DefaultColorPalette
import com.torlenor.wardrobe.data.model.AppSettingsModel
import com.torlenor.wardrobe.data.model.BodyDataModel
import com.torlenor.wardrobe.data.model.ClassModel
import com.torlenor.wardrobe.data.model.ColorModel
import com.torlenor.wardrobe.data.model.CurrencyModel
import com.torlenor.wardrobe.data.model.ItemBrandModel
import com.torlenor.wardrobe.data.model.ItemLocationModel
import com.torlenor.wardrobe.data.model.OccassionModel
import com.torlenor.wardrobe.data.model.SubClassModel
import com.torlenor.wardrobe.data.model.TagModel
import com.torlenor.wardrobe.data.model.TagTypeModel
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.SizeDetailConfigurationRepository
import com.torlenor.wardrobe.localization.AppLanguageBootstrapper
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.utils.Logger
import com.torlenor.wardrobe.utils.PinyinUtils
import com.torlenor.wardrobe.utils.TimeUtils
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray

/**
 * 数据初始化器
 * 负责创建应用的默认数据和演示数据
 */
@Singleton
class DataInitializer @Inject constructor(
    @ApplicationContext private val context: Context,
    private val classDao: ClassDao,
    private val subClassDao: SubClassDao,
    private val colorDao: ColorDao,
    private val itemBrandDao: ItemBrandDao,
    private val itemLocationDao: ItemLocationDao,
    private val tagTypeDao: TagTypeDao,
    private val tagDao: TagDao,
    private val occassionDao: OccassionDao,
    private val bodyDataDao: BodyDataDao,
    private val currencyDao: CurrencyDao,
    private val appSettingsDao: AppSettingsDao,
    private val database: WardrobeDatabase,
    private val sizeDetailConfigurationRepository: SizeDetailConfigurationRepository
) {

    /**
     * 初始化当前衣橱默认数据。
     */
    suspend fun initializeWardrobeDefaults(wardrobeID: Long): DataResult<Unit> {
        // Every failure inside the block, including the error rethrown from the size detail step,
        // lands in the single catch below. No exception leaves this method.
        return try {
            // The steps run one after another and stop at the first exception. Later steps are
            // skipped, but rows already inserted by earlier steps are not removed here.
            withContext(Dispatchers.IO) {
                // 创建默认分类
                createDefaultClasses(wardrobeID)

                // 创建默认颜色
                createDefaultColors(wardrobeID)

                // 创建默认品牌
                createDefaultBrands(wardrobeID)

                // 创建默认位置
                createDefaultLocations(wardrobeID)

                // 创建默认货币
                createDefaultCurrencies()

                // 创建默认标签类型
                createDefaultItemTagTypes(wardrobeID)

                // 创建默认尺码标签类型
                createDefaultSizeTagTypes(wardrobeID)

                // 创建默认搭配标签类型
                createDefaultMatchTagTypes(wardrobeID)

                // 创建默认场合
                createDefaultOccasions(wardrobeID)


                // 创建默认身体数据项目
                createDefaultBodyData(wardrobeID)

                // ensureBaseData reports failure as a value, not as an exception. Rethrowing its
                // exception sends it to the same catch as DAO failures. Loading is treated the
                // same as Success.
                when (val result = sizeDetailConfigurationRepository.ensureBaseData(wardrobeID)) {
                    is DataResult.Success -> Unit
                    is DataResult.Loading -> Unit
                    is DataResult.Error -> throw result.exception
                }

            }
            // Reached only when every step above finished without throwing.
            DataResult.Success(Unit)
        } catch (e: Exception) {
            // The exception is logged here and returned. Callers see a DataResult.Error, never a
            // thrown exception.
            Logger.e("DataInitializer", "初始化默认数据时出现异常", e)
            DataResult.Error(e)
        }
    }

    /**
     * 创建默认分类数据
     */
    private suspend fun createDefaultClasses(wardrobeID: Long) {
        // Eight top-level groups in display order. The position of each group in this list, and of
        // each child in its children list, becomes the numeric index written on the row.
        val defaultClasses = listOf(
            BuiltinGroup(
                "上装",
                "builtin_category_tops",
                listOf(
                    BuiltinName("T恤", "builtin_subcategory_tshirt"),
                    BuiltinName("衬衫", "builtin_subcategory_shirt"),
                    BuiltinName("毛衣", "builtin_subcategory_sweater"),
                    BuiltinName("卫衣", "builtin_subcategory_sweatshirt")
                )
            ),
            BuiltinGroup(
                "下装",
                "builtin_category_bottoms",
                listOf(
                    BuiltinName("牛仔裤", "builtin_subcategory_jeans"),
                    BuiltinName("休闲裤", "builtin_subcategory_casual_pants"),
                    BuiltinName("正装裤", "builtin_subcategory_dress_pants"),
                    BuiltinName("短裤", "builtin_subcategory_shorts"),
                    BuiltinName("裙子", "builtin_subcategory_skirt"),
                    BuiltinName("打底裤", "builtin_subcategory_leggings")
                )
            ),
            BuiltinGroup(
                "连衣裙",
                "builtin_category_dresses",
                listOf(
                    BuiltinName("休闲连衣裙", "builtin_subcategory_casual_dress"),
                    BuiltinName("正式连衣裙", "builtin_subcategory_formal_dress"),
                    BuiltinName("季节性连衣裙", "builtin_subcategory_seasonal_dress")
                )
            ),
            BuiltinGroup(
                "外套",
                "builtin_category_outerwear",
                listOf(
                    BuiltinName("风衣", "builtin_subcategory_trench_coat"),
                    BuiltinName("大衣", "builtin_subcategory_coat"),
                    BuiltinName("夹克", "builtin_subcategory_jacket"),
                    BuiltinName("羽绒服", "builtin_subcategory_down_jacket"),
                    BuiltinName("西装外套", "builtin_subcategory_blazer")
                )
            ),
            BuiltinGroup(
                "运动装",
                "builtin_category_activewear",
                listOf(
                    BuiltinName("运动上衣", "builtin_subcategory_sports_top"),
                    BuiltinName("运动裤", "builtin_subcategory_sports_pants"),
                    BuiltinName("运动外套", "builtin_subcategory_sports_jacket")
                )
            ),
            BuiltinGroup(
                "鞋子",
                "builtin_category_shoes",
                listOf(
                    BuiltinName("皮鞋", "builtin_subcategory_dress_shoes"),
                    BuiltinName("运动鞋", "builtin_subcategory_sneakers"),
                    BuiltinName("休闲鞋", "builtin_subcategory_casual_shoes"),
                    BuiltinName("靴子", "builtin_subcategory_boots"),
                    BuiltinName("高跟鞋", "builtin_subcategory_heels")
                )
            ),
            BuiltinGroup(
                "包包",
                "builtin_category_bags",
                listOf(
                    BuiltinName("单肩包", "builtin_subcategory_shoulder_bag"),
                    BuiltinName("手提包", "builtin_subcategory_handbag"),
                    BuiltinName("背包", "builtin_subcategory_backpack"),
                    BuiltinName("钱包", "builtin_subcategory_wallet")
                )
            ),
            BuiltinGroup(
                "配饰",
                "builtin_category_accessories",
                listOf(
                    BuiltinName("帽子", "builtin_subcategory_hat"),
                    BuiltinName("项链", "builtin_subcategory_necklace"),
                    BuiltinName("墨镜", "builtin_subcategory_sunglasses"),
                    BuiltinName("围巾", "builtin_subcategory_scarf"),
                    BuiltinName("手链", "builtin_subcategory_bracelet")
                )
            )
        )

        // For example, 上装 gets index 0 and 配饰 gets index 7. Its children are numbered from 0 again
        // inside each group.
        defaultClasses.forEachIndexed { index, classData ->
            val classModel = ClassModel(index.toLong(), classData.systemKey).apply {
                // The name is resolved through the system key for the current initial-data
                // language. The Chinese literal is passed along with the key.
                name = localizedName(classData)
                this.wardrobeID = wardrobeID
                // Every built-in row in this file is written with userID 0.
                userID = 0
                // The timestamp is read again for each row, so rows from one run can differ by a
                // few milliseconds.
                createDate = TimeUtils.getCurrentTimestampMillis()
            }

            // The DAO returns the id of the new class row. That id is passed to each SubClassModel
            // below, so the class must be inserted before any of its children.
            val classId = classDao.insert(classModel)

            // 创建子分类
            classData.children.forEachIndexed { subIndex, subClassName ->
                val subClassModel = SubClassModel(classId, subIndex.toLong(), subClassName.systemKey).apply {
                    name = localizedName(subClassName)
                    this.wardrobeID = wardrobeID
                    userID = 0
                    createDate = TimeUtils.getCurrentTimestampMillis()
                }
                // Subcategory inserts follow their parent class, one group at a time. If any
                // insert throws, the remaining groups are never written.
                subClassDao.insert(subClassModel)
            }
        }
    }

    /**
     * 创建默认颜色数据
     */
    private suspend fun createDefaultColors(wardrobeID: Long) {
        // The palette's list order sets each color's index. The hex value and system key are taken
        // from each definition.
        val defaultColors = DefaultColorPalette.allColors

        defaultColors.forEachIndexed { index, color ->
            val colorModel = ColorModel(color.hex, index.toLong(), color.systemKey).apply {
                name = localizedName(color)
                this.wardrobeID = wardrobeID
                userID = 0
                createDate = TimeUtils.getCurrentTimestampMillis()
            }
            colorDao.insert(colorModel)
        }
        // A version value of "1" is recorded only after every color insert has succeeded. The key
        // comes from DefaultColorPalette for this wardrobe, and the value is written through
        // setWardrobeSetting, which updates or inserts.
        setWardrobeSetting(DefaultColorPalette.versionSettingKey(wardrobeID), "1", wardrobeID)
    }

    /**
     * 创建默认品牌数据
     */
    private suspend fun createDefaultBrands(wardrobeID: Long) {
        // Five brands, inserted in list order. Their idx values run from 0 to 4.
        val defaultBrands = listOf(
            BuiltinName("李宁", "builtin_brand_lining"),
            BuiltinName("耐克", "builtin_brand_nike"),
            BuiltinName("阿迪达斯", "builtin_brand_adidas"),
            BuiltinName("优衣库", "builtin_brand_uniqlo"),
            BuiltinName("斐乐", "builtin_brand_fila")
        )

        defaultBrands.forEachIndexed { index, brandName ->
            val brandModel = ItemBrandModel(null, 0L, brandName.systemKey).apply {
                name = localizedName(brandName)
                // This must come after name is set inside the apply block, because the pinyin is
                // generated from the localized name, not from the Chinese literal.
                pinyin = PinyinUtils.toPinyin(name) // 使用工具方法生成拼音
                this.wardrobeID = wardrobeID
                userID = 0
                createDate = TimeUtils.getCurrentTimestampMillis()
                idx = index.toLong() // 使用Int类型
            }
            itemBrandDao.insert(brandModel)
        }
    }

    /**
     * 创建默认位置数据
     */
    private suspend fun createDefaultLocations(wardrobeID: Long) {
        // Three locations. The list position is passed as the second constructor argument, giving
        // values 0 to 2.
        val defaultLocations = listOf(
            BuiltinName("卧室", "builtin_location_bedroom"),
            BuiltinName("客厅", "builtin_location_living_room"),
            BuiltinName("衣帽间", "builtin_location_closet")
        )

        defaultLocations.forEachIndexed { index, locationName ->
            val locationModel = ItemLocationModel(0, index.toLong(), locationName.systemKey).apply {
                name = localizedName(locationName)
                this.wardrobeID = wardrobeID
                userID = 0
                createDate = TimeUtils.getCurrentTimestampMillis()
            }
            itemLocationDao.insert(locationModel)
        }
    }

    /**
     * 创建默认物品标签类型和标签数据
     */
    private suspend fun createDefaultItemTagTypes(wardrobeID: Long) {
        // mapOf keeps insertion order, so 风格 gets typeIndex 0 and 面料 gets typeIndex 1.
        val defaultTagTypes = mapOf(
            BuiltinName("风格", "builtin_tag_type_style") to listOf(
                BuiltinName("运动", "builtin_tag_sport"),
                BuiltinName("时尚", "builtin_tag_fashion"),
                BuiltinName("商务", "builtin_tag_business"),
                BuiltinName("休闲", "builtin_tag_casual"),
                BuiltinName("复古", "builtin_tag_vintage")
            ),
            BuiltinName("面料", "builtin_tag_type_fabric") to listOf(
                BuiltinName("棉", "builtin_tag_cotton"),
                BuiltinName("麻", "builtin_tag_linen"),
                BuiltinName("丝", "builtin_tag_silk"),
                BuiltinName("牛仔", "builtin_tag_denim"),
                BuiltinName("羊毛", "builtin_tag_wool"),
                BuiltinName("毛呢", "builtin_tag_woolen")
            )
        )

        // Entries are destructured into the tag type definition and its list of tags. The tag type
        // row is inserted before its tags so they can point to it.
        defaultTagTypes.entries.forEachIndexed { typeIndex, (tagTypeName, tags) ->
            // 创建标签类型
            val tagTypeModel = TagTypeModel(0, 0L, tagTypeName.systemKey).apply {
                name = localizedName(tagTypeName)
                type = 0 // 物品标签类型（0为物品类）
                // idx restarts at 0 in every tag type method. Item, size and match tag types
                // therefore reuse the same idx values and differ only by type.
                idx = typeIndex.toLong()
                this.wardrobeID = wardrobeID
                userID = 0
                createDate = TimeUtils.getCurrentTimestampMillis()
            }
            // The generated tag type id becomes the first argument of every TagModel created for
            // this type.
            val tagTypeId = tagTypeDao.insert(tagTypeModel)

            // 创建标签
            tags.forEachIndexed { tagIndex, tagName ->
                val tagModel = TagModel(tagTypeId, 0, tagIndex.toLong(), tagName.systemKey).apply {
                    name = localizedName(tagName)
                    this.wardrobeID = wardrobeID
                    userID = 0
                    createDate = TimeUtils.getCurrentTimestampMillis()
                }
                tagDao.insert(tagModel)
            }
        }
    }

    /**
     * 创建默认场合数据
     */
    private suspend fun createDefaultOccasions(wardrobeID: Long) {
        // Seven occasions. Each one gets its list index plus a distinct power of two.
        val defaultOccasions = listOf(
            BuiltinName("工作", "builtin_occasion_work"),
            BuiltinName("正装", "builtin_occasion_formal"),
            BuiltinName("休闲", "builtin_occasion_casual"),
            BuiltinName("运动", "builtin_occasion_sport"),
            BuiltinName("派对", "builtin_occasion_party"),
            BuiltinName("居家", "builtin_occasion_home"),
            BuiltinName("度假", "builtin_occasion_vacation")
        )

        defaultOccasions.forEachIndexed { index, occasionName ->
            val occasionModel = OccassionModel(index.toLong(), 1L shl index, occasionName.systemKey).apply {
                name = localizedName(occasionName)
                this.wardrobeID = wardrobeID
                userID = 0
                createDate = TimeUtils.getCurrentTimestampMillis()
            }

            // A failing insert is logged with the localized name and then rethrown. The remaining
            // occasions are skipped, and initializeWardrobeDefaults returns Error.
            try {
                occassionDao.insert(occasionModel)
            } catch (e: Exception) {
                Logger.e("DataInitializer", "场合创建失败: ${localizedName(occasionName)}", e)
                throw e // 重新抛出异常以便上层处理
            }
        }
    }

    /**
     * 创建默认尺码标签类型和标签数据
     */
    private suspend fun createDefaultSizeTagTypes(wardrobeID: Long) {
        // Clothing has 6 sizes and shoes have 17, including half sizes such as 36.5. Each size is
        // stored as its literal text.
        val defaultSizeTypes = mapOf(
            BuiltinName("衣服", "builtin_tag_type_clothing_size") to listOf("XS", "S", "M", "L", "XL", "XXL"),
            BuiltinName("鞋子", "builtin_tag_type_shoe_size") to listOf(
                "35", "36", "36.5", "37", "37.5", "38", "39", "39.5",
                "40", "41", "41.5", "42", "42.5", "43", "44", "44.5", "45"
            )
        )

        // These types use type 1. Their idx values start at 0 again, so 衣服 gets 0 and 鞋子 gets 1.
        defaultSizeTypes.entries.forEachIndexed { typeIndex, (typeName, sizes) ->
            // 创建尺码标签类型 (type=1为尺码类)
            val sizeTagType = TagTypeModel(0, 0L, typeName.systemKey).apply {
                name = localizedName(typeName)
                type = 1 // 尺码类标签类型
                idx = typeIndex.toLong()
                this.wardrobeID = wardrobeID
                userID = 0
                createDate = TimeUtils.getCurrentTimestampMillis()
            }
            val typeId = tagTypeDao.insert(sizeTagType)

            // 创建具体尺码标签
            sizes.forEachIndexed { sizeIndex, sizeValue ->
                val sizeTag = TagModel(typeId, 1, sizeIndex.toLong()).apply {
                    name = sizeValue // 尺码值不需要国际化
                    this.wardrobeID = wardrobeID
                    userID = 0
                    createDate = TimeUtils.getCurrentTimestampMillis()
                }
                tagDao.insert(sizeTag)
            }
        }
    }

    /**
     * 创建默认搭配标签类型和标签数据
     */
    private suspend fun createDefaultMatchTagTypes(wardrobeID: Long) {
        // This reuses the item style system key builtin_tag_type_style and its five tags. It
        // produces a second, separate tag type with type 2, so two 风格 rows exist per wardrobe,
        // told apart only by type.
        val defaultMatchTypes = mapOf(
            BuiltinName("风格", "builtin_tag_type_style") to listOf(
                BuiltinName("运动", "builtin_tag_sport"),
                BuiltinName("时尚", "builtin_tag_fashion"),
                BuiltinName("商务", "builtin_tag_business"),
                BuiltinName("休闲", "builtin_tag_casual"),
                BuiltinName("复古", "builtin_tag_vintage")
            )
        )

        // The outer try and the inner try both log and rethrow. A failing tag insert is therefore
        // logged twice, first as a tag failure and then as a type failure, before it propagates.
        defaultMatchTypes.entries.forEachIndexed { typeIndex, (typeName, styles) ->
            try {
                // 创建搭配标签类型 (type=2为搭配类)
                val matchTagType = TagTypeModel(0, 0L, typeName.systemKey).apply {
                    name = localizedName(typeName)
                    type = 2 // 搭配类标签类型
                    idx = typeIndex.toLong()
                    this.wardrobeID = wardrobeID
                    userID = 0
                    createDate = TimeUtils.getCurrentTimestampMillis()
                }
                val typeId = tagTypeDao.insert(matchTagType)

                // 创建搭配标签
                styles.forEachIndexed { styleIndex, styleName ->
                    val styleTag = TagModel(typeId, 2, styleIndex.toLong(), styleName.systemKey).apply {
                        name = localizedName(styleName)
                        this.wardrobeID = wardrobeID
                        userID = 0
                        createDate = TimeUtils.getCurrentTimestampMillis()
                    }

                    try {
                        tagDao.insert(styleTag)
                    } catch (e: Exception) {
                        Logger.e("DataInitializer", "搭配标签创建失败: ${localizedName(styleName)}", e)
                        throw e
                    }
                }
            } catch (e: Exception) {
                Logger.e("DataInitializer", "搭配标签类型创建失败: ${localizedName(typeName)}", e)
                throw e
            }
        }
    }

    /**
     * 创建默认身体数据
     */
    private suspend fun createDefaultBodyData(wardrobeID: Long) {
        // 创建默认身体数据项目
        val defaultBodyData = listOf(
            BuiltinName("身高", "builtin_body_height"),
            BuiltinName("体重", "builtin_body_weight"),
            BuiltinName("胸围", "builtin_body_chest"),
            BuiltinName("腰围", "builtin_body_waist"),
            BuiltinName("臀围", "builtin_body_hips"),
            BuiltinName("大腿围", "builtin_body_thigh"),
            BuiltinName("小腿围", "builtin_body_calf"),
            BuiltinName("臂围", "builtin_body_arm"),
            BuiltinName("肩宽", "builtin_body_shoulder"),
            BuiltinName("腿长", "builtin_body_leg_length"),
            BuiltinName("脚长", "builtin_body_foot_length"),
            BuiltinName("头围", "builtin_body_head")
        )

        // Twelve measurement entries get type 0 and idx values 0 to 11.
        defaultBodyData.forEachIndexed { index, dataName ->
            val bodyDataModel = BodyDataModel(null, 0, 0, dataName.systemKey).apply {
                name = localizedName(dataName)
                type = 0 // 身体数据
                idx = index.toLong()
                this.wardrobeID = wardrobeID
                userID = 0
                createDate = TimeUtils.getCurrentTimestampMillis()
            }
            // Both batches in this method go into the same DAO and are told apart by type.
            bodyDataDao.insert(bodyDataModel)
        }

        // 创建默认尺码数据
        val defaultSizeData = listOf(
            BuiltinName("上装", "builtin_size_tops"),
            BuiltinName("下装", "builtin_size_bottoms"),
            BuiltinName("鞋子", "builtin_size_shoes"),
            BuiltinName("内衣", "builtin_size_underwear")
        )

        // The four size entries get type 1. Their idx values start at 0 again and run to 3.
        defaultSizeData.forEachIndexed { index, dataName ->
            val sizeDataModel = BodyDataModel(null, 0, 0, dataName.systemKey).apply {
                name = localizedName(dataName)
                type = 1 // 尺码数据
                idx = index.toLong()
                this.wardrobeID = wardrobeID
                userID = 0
                createDate = TimeUtils.getCurrentTimestampMillis()
            }
            bodyDataDao.insert(sizeDataModel)
        }
    }

    /**
     * 检查是否需要初始化数据，查询失败时视为需要
     */
    suspend fun needsInitialization(wardrobeID: Long): Boolean {
        // A query that throws is treated as needing initialization.
        return try {
            val classCount = classDao.getCountByWardrobe(wardrobeID)
            val colorCount = colorDao.getCountByWardrobe(wardrobeID)
            // Currencies are counted across all wardrobes, not per wardrobe.
            val currencyCount = currencyDao.getCount()

            // All three counts must be zero. Once any wardrobe has loaded currencies, this returns
            // false for every wardrobe, even one with no classes or colors.
            classCount == 0 && colorCount == 0 && currencyCount == 0
        } catch (e: Exception) {
            true
        }
    }

    /**
     * 重新初始化衣橱默认数据
     */
    suspend fun resetWardrobeData(wardrobeID: Long): DataResult<Unit> {
        // This makes the same inserts as a first initialization. Nothing here deletes the
        // wardrobe's existing rows first.
        return try {
            // 重新初始化默认数据
            initializeWardrobeDefaults(wardrobeID)
        } catch (e: Exception) {
            DataResult.Error(e)
        }
    }

    /**
     * Currencies are global: this method takes no wardrobe id and writes no wardrobeID. It runs on
     * each wardrobe's initialization but inserts rows only when the table is empty.
     */
    private suspend fun createDefaultCurrencies() {
        try {
            // 检查是否已存在货币数据
            if (currencyDao.getCount() > 0) {
                // Any existing currency row, even one, skips the whole load.
                return
            }

            // 从 assets 读取货币数据
            val currenciesJson = context.assets.open("currencies.json")
                .bufferedReader()
                .use { it.readText() }

            // The asset must be a JSON array of objects. If it is not, JSONArray throws, and the
            // error is logged below and rethrown.
            val jsonArray = JSONArray(currenciesJson)

            for (i in 0 until jsonArray.length()) {
                // Every object must have all seven keys. getString and getLong throw when a key is
                // missing, which stops the loop.
                val jsonObject = jsonArray.getJSONObject(i)

                val currency = CurrencyModel().apply {
                    code = jsonObject.getString("code")
                    symbol = jsonObject.getString("symbol")
                    name_zh_cn = jsonObject.getString("name_zh_cn")
                    name_zh_tw = jsonObject.getString("name_zh_tw")
                    name_en = jsonObject.getString("name_en")
                    decimal_places = jsonObject.getLong("decimal_places")
                    sort_order = jsonObject.getLong("sort_order")
                    userID = 0
                    createDate = TimeUtils.getCurrentTimestampMillis()
                }

                // Rows inserted before a failing entry stay in the table. Because of the count
                // check above, the next call then skips the whole asset.
                currencyDao.insert(currency)
            }
        } catch (e: Exception) {
            // Logged here, then rethrown so initializeWardrobeDefaults returns Error. Steps after
            // this one in that method do not run.
            Logger.e("DataInitializer", "创建默认货币数据失败", e)
            throw e
        }
    }

    suspend fun createDemoData(wardrobeID: Long): DataResult<Unit> {
        return try {
            // 写入演示数据的占位实现
            DataResult.Success(Unit)
        } catch (e: Exception) {
            DataResult.Error(e)
        }
    }

    private suspend fun setGlobalSetting(
        key: String,
        value: String,
        type: String = "system"
    ) {
        val existing = appSettingsDao.getByKey(key)
        if (existing == null) {
            // 创建新记录
            val setting = AppSettingsModel().apply {
                this.key = key
                this.value = value
                this.type = type
            }
            appSettingsDao.insert(setting)
        } else {
            val updated = appSettingsDao.updateValueByKey(key, value)
            if (updated == 0) {
                Logger.w("DataInitializer", "更新设置失败: $key")
            }
        }
    }

    private suspend fun setWardrobeSetting(
        key: String,
        value: String,
        wardrobeID: Long,
        type: String = "system"
    ) {
        // The lookup is by key alone. If a row with that key exists, its value and type are
        // overwritten, and its wardrobeID is reassigned.
        val existing = appSettingsDao.getByKey(key)
        if (existing != null) {
            existing.value = value
            existing.type = type
            existing.wardrobeID = wardrobeID
            // The whole existing row is written back with the changed fields.
            appSettingsDao.update(existing)
        } else {
            val newModel = AppSettingsModel(
                key = key,
                value = value,
                type = type,
                wardrobeID = wardrobeID
            )
            // No row has this key yet, so a new one is created, carrying the wardrobe id.
            appSettingsDao.insert(newModel)
        }
    }

    /**
     * The three overloads do the same thing for the three definition types, each passing its
     * system key and Chinese name to localizedSystemName.
     */
    private fun localizedName(definition: BuiltinName): String =
        localizedSystemName(initialDataContext, definition.systemKey, definition.name)

    private fun localizedName(definition: BuiltinGroup): String =
        localizedSystemName(initialDataContext, definition.systemKey, definition.name)

    private fun localizedName(definition: DefaultColorDefinition): String =
        localizedSystemName(initialDataContext, definition.systemKey, definition.name)

    /**
     * This is a getter, so AppLanguageBootstrapper is called on every localizedName call rather
     * than once per run.
     */
    private val initialDataContext: Context
        get() = AppLanguageBootstrapper.initialDataLocalizedContext(context)

    /**
     * Pairs a Chinese display literal with the system key used to localize it.
     */
    private data class BuiltinName(
        val name: String,
        val systemKey: String
    )

    /**
     * A top-level category with its subcategories. The order of children sets the subcategory
     * indexes.
     */
    private data class BuiltinGroup(
        val name: String,
        val systemKey: String,
        val children: List<BuiltinName>
    )
}
