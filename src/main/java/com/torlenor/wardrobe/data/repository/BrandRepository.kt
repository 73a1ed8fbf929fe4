/*
 * Stores, looks up, sorts and names the brands of each wardrobe on top of ItemBrandDao, with most
 * calls wrapped in safeCall so they return a DataResult. Inserts and updates share the same steps:
 * a duplicate-name check in isBrandNameExists, which matches names in the database and then
 * localized names, and pinyin regeneration through needsUpdatePinyin. Inserts also fill in idx so
 * the new brand sorts last. Updates first recompute systemKey from the stored row. The write
 * methods change the passed models in place before handing them to the DAO.
 */
package com.torlenor.wardrobe.data.repository

import android.content.Context
import com.torlenor.wardrobe.data.dao.ItemBrandDao
import com.torlenor.wardrobe.data.model.ItemBrandModel
import com.torlenor.wardrobe.localization.hasLocalizedNameConflict
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.localization.systemKeyAfterNameEdit
import com.torlenor.wardrobe.utils.PinyinHelper
import com.torlenor.wardrobe.utils.PinyinUtils
import com.torlenor.wardrobe.utils.TimeUtils
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow

/**
 * 品牌数据仓库
 */
@Singleton
class BrandRepository @Inject constructor(
    private val itemBrandDao: ItemBrandDao,
    @ApplicationContext private val context: Context
) : BaseRepository<ItemBrandModel, ItemBrandDao>(itemBrandDao) {

    suspend fun insertBrand(brand: ItemBrandModel): DataResult<Long> = safeCall {
        // 验证品牌名称不为空
        if (!brand.name.isNullOrBlank()) {
            // A duplicate name is rejected only when the check itself succeeds and reports true;
            // if the check returns an Error, the insert goes ahead.
            val nameExists = isBrandNameExists(
                brand.name,
                brand.wardrobeID
            )
            if (nameExists is DataResult.Success && nameExists.data) {
                throw IllegalArgumentException("品牌名称已存在: ${brand.name}")
            }
        }

        // 强化拼音处理逻辑
        if (brand.pinyin.isNullOrBlank() || needsUpdatePinyin(brand)) {
            // Any blank pinyin is regenerated, and so is Chinese-named pinyin that differs from
            // the computed form, so caller-supplied pinyin for a Chinese name is replaced.
            brand.pinyin = PinyinUtils.toPinyin(brand.name)
        }
        
        // idx为0表示未设置，自动设置为当前最大值+1，确保新元素排在后面
        if (brand.idx == 0L) {
            // For example, if the wardrobe's highest idx is 5 the brand gets 6, and in an empty
            // wardrobe the null maximum becomes 0, so the first brand gets 1.
            val maxIndex = itemBrandDao.getMaxIndex(brand.wardrobeID) ?: 0L
            brand.idx = maxIndex + 1
        }
        itemBrandDao.insert(brand)
    }

    suspend fun insertBrands(brands: List<ItemBrandModel>): DataResult<List<Long>> = safeCall {
        // The batch path skips the duplicate-name check and the idx assignment and only fills in
        // pinyin before inserting.
        brands.forEach { brand ->
            // 强化拼音处理逻辑
            if (brand.pinyin.isNullOrBlank() || needsUpdatePinyin(brand)) {
                brand.pinyin = PinyinUtils.toPinyin(brand.name)
            }
        }
        itemBrandDao.insertBatch(brands)
    }

    suspend fun updateBrand(brand: ItemBrandModel): DataResult<Unit> = safeCall {
        // systemKey is derived from the stored row before anything else is checked, and only when
        // a row with this ID exists; otherwise the caller's systemKey is kept.
        itemBrandDao.getById(brand.ID)?.let { existing ->
            brand.systemKey = systemKeyAfterNameEdit(context, existing, brand.name)
        }
        // 验证品牌名称不为空
        if (!brand.name.isNullOrBlank()) {
            // The brand's own ID is passed as the exclusion, so saving a brand without renaming it
            // does not count as a clash with itself.
            val nameExists = isBrandNameExists(
                brand.name,
                brand.wardrobeID,
                brand.ID
            )
            if (nameExists is DataResult.Success && nameExists.data) {
                throw IllegalArgumentException("品牌名称已存在")
            }
        }

        // 更新拼音
        if (brand.pinyin.isNullOrBlank() || needsUpdatePinyin(brand)) {
            brand.pinyin = PinyinUtils.toPinyin(brand.name)
        }
        itemBrandDao.update(brand)
    }

    /**
     * 检查品牌名称是否已存在
     * @param name 品牌名称
     * @param wardrobeID 所属衣橱ID
     * @param excludeID 排除的品牌ID（用于编辑时检查）
     * @return DataResult 是否存在的结果
     */
    suspend fun isBrandNameExists(
        name: String?,
        wardrobeID: Long,
        excludeID: Long? = null
    ): DataResult<Boolean> = safeCall {
        // Null or blank names never count as duplicates, which lets callers skip their own blank
        // check.
        if (name.isNullOrBlank()) {
            return@safeCall false
        }

        // 检查数据库中是否存在相同名称的品牌（同一衣橱内，排除指定ID）
        val existsInDb = itemBrandDao.isNameExists(name, wardrobeID, excludeID ?: -1L)
        // The localized check only runs when the database finds no exact match; -1 is passed when
        // no ID is to be excluded.
        if (existsInDb) {
            return@safeCall true
        }

        // 检查衣橱内品牌的本地化名称是否冲突
        val systemBrands = itemBrandDao.getByWardrobeID(wardrobeID)
        return@safeCall hasLocalizedNameConflict(context, systemBrands, name, excludeID ?: -1L)
    }

    suspend fun getBrandsByWardrobeID(wardrobeID: Long): DataResult<List<ItemBrandModel>> = safeCall {
        itemBrandDao.getByWardrobeID(wardrobeID)
    }

    fun getBrandsByWardrobeIDFlow(wardrobeID: Long): Flow<DataResult<List<ItemBrandModel>>> =
        itemBrandDao.getByWardrobeIDFlow(wardrobeID).asDataResult()

    suspend fun getBrandById(id: Long): DataResult<ItemBrandModel?> = safeCall {
        itemBrandDao.getById(id)
    }

    suspend fun searchBrands(keyword: String): DataResult<List<ItemBrandModel>> = safeCall {
        // A blank keyword returns an empty list without querying.
        if (keyword.isBlank()) {
            return@safeCall emptyList()
        }
        // 在数据库中搜索品牌名称
        val dbResults = itemBrandDao.search(keyword)
        // 按本地化名称在全部品牌中搜索
        val systemResults = itemBrandDao.getAllBrands().filter { brand ->
            localizedSystemName(context, brand).contains(keyword, ignoreCase = true)
        }

        // 合并结果并去重
        val combinedResults = dbResults + systemResults
        // distinctBy keeps the first copy of each ID, so direct database hits come before the
        // localized-name matches.
        val uniqueResults = combinedResults.distinctBy { brand -> brand.ID }
        return@safeCall uniqueResults
    }

    suspend fun deleteBrand(brand: ItemBrandModel): DataResult<Unit> = safeCall {
        itemBrandDao.delete(brand)
    }

    /**
     * Unlike insertBrand, blank and duplicate names come back as a DataResult.Error built here,
     * without going through safeCall.
     */
    suspend fun createBrand(name: String, wardrobeID: Long, userID: Long = 0L): DataResult<Long> {
        if (name.isBlank()) {
            return DataResult.Error(IllegalArgumentException("品牌名称不能为空"))
        }

        val nameExists = isBrandNameExists(name, wardrobeID)
        if (nameExists is DataResult.Success && nameExists.data) {
            return DataResult.Error(IllegalArgumentException("品牌名称已存在"))
        }

        val brand = ItemBrandModel().apply {
            this.name = name
            this.wardrobeID = wardrobeID
            this.userID = userID
            this.createDate = TimeUtils.getCurrentTimestampMillis()
            // Setting idx to 0 is what makes insertBrand give the brand the next sort position.
            this.idx = 0L  // 初始值0，insertBrand时会自动设置为当前最大值+1
        }
        return insertBrand(brand)
    }

    suspend fun updateExistingBrandsPinyin(wardrobeID: Long? = null): DataResult<Int> = safeCall {
        val brands = if (wardrobeID != null) {
            itemBrandDao.getByWardrobeID(wardrobeID)
        } else {
            itemBrandDao.getAllBrands()
        }

        var updatedCount = 0

        brands.forEach { brand ->
            if (brand.pinyin.isNullOrBlank() && !brand.name.isNullOrBlank()) {
                brand.pinyin = PinyinUtils.toPinyin(brand.name)
                itemBrandDao.update(brand)
                updatedCount++
            }
        }

        return@safeCall updatedCount
    }

    /**
     * 检查是否需要更新拼音
     */
    private fun needsUpdatePinyin(brand: ItemBrandModel): Boolean {
        // A null name never needs an update. Names without Chinese characters also return false,
        // so their pinyin is kept unless it is blank.
        val name = brand.name ?: return false
        val currentPinyin = brand.pinyin
        
        // 如果名称包含中文但拼音为空或不正确，需要更新
        if (PinyinUtils.containsChinese(name)) {
            val expectedPinyin = PinyinUtils.toPinyin(name)
            // Computing the expected pinyin and comparing it catches both a missing value and a
            // stale one left by an earlier name.
            return currentPinyin != expectedPinyin
        }
        return false
    }

    // ========== 拖拽排序相关方法 ==========

    /**
     * 获取衣橱内品牌的最大索引值，没有时返回0
     */
    suspend fun getMaxIndex(wardrobeID: Long): DataResult<Long> = safeCall {
        // A wardrobe with no brands reports 0 instead of null.
        itemBrandDao.getMaxIndex(wardrobeID) ?: 0L
    }

    /**
     * 更新品牌的索引位置
     * @param brandID 品牌ID
     * @param newIdx 新的索引值
     */
    suspend fun updateBrandIndex(brandID: Long, newIdx: Long): DataResult<Unit> = safeCall {
        // Only the single idx is written; other brands keep their indexes, so two brands can end
        // up with the same value.
        itemBrandDao.updateIndex(brandID, newIdx)
    }

    /**
     * 批量更新品牌排序
     * @param brandIDs 品牌ID列表（按新顺序排列）
     * @param wardrobeID 衣橱ID
     */
    suspend fun reorderBrands(brandIDs: List<Long>, wardrobeID: Long): DataResult<Unit> = safeCall {
        // 按新顺序重新分配索引值
        brandIDs.forEachIndexed { index, brandID ->
            itemBrandDao.updateIndex(brandID, index.toLong())
        }
    }
    
    // ========== 拼音批量更新相关方法 ==========
    
    /**
     * 更新品牌名称并重新生成拼音
     * @param brandId 品牌 ID
     * @param newName 新名称
     */
    suspend fun updateBrandNameWithPinyin(brandId: Long, newName: String): DataResult<Unit> = safeCall {
        // 校验名称不能为空
        if (newName.isBlank()) {
            throw IllegalArgumentException("品牌名称不能为空")
        }
        
        // 获取现有品牌
        val result = getBrandById(brandId)
        if (result is DataResult.Error) {
            // An Error from the lookup is rethrown with its own exception when it has one,
            // otherwise with a generic not-found message.
            throw result.exception ?: Exception("品牌不存在")
        }
        val brand = result.getData()
            ?: throw Exception("品牌不存在")
        
        // 检查名称是否已存在
        val nameExists = isBrandNameExists(newName, brand.wardrobeID)
        // A clash is ignored when the new name equals the current one, because the check passes no
        // exclusion ID and would otherwise match the brand itself.
        if (nameExists is DataResult.Success && nameExists.data && newName != brand.name) {
            throw IllegalArgumentException("品牌名称已存在: $newName")
        }
        
        // 重新生成拼音
        val pinyin = PinyinHelper.toPinyin(newName)
        
        // 更新品牌
        brand.systemKey = systemKeyAfterNameEdit(context, brand, newName)
        brand.name = newName
        brand.pinyin = pinyin
        
        itemBrandDao.update(brand)
    }
    
    /**
     * 仅更新品牌拼音
     * @param brandId 品牌 ID
     * @param pinyin 拼音
     */
    suspend fun updatePinyinOnly(brandId: Long, pinyin: String): DataResult<Unit> = safeCall {
        val result = getBrandById(brandId)
        // Both a failed lookup and a missing row end in the same not-found exception.
        if (result !is DataResult.Success || result.data == null) {
            throw Exception("品牌不存在: $brandId")
        }
        // The given pinyin is stored as is, without checking it against the name.
        result.data.pinyin = pinyin
        itemBrandDao.update(result.data)
    }
    
    /**
     * 批量为缺失拼音的品牌生成拼音
     * @param wardrobeId 衣橱 ID
     * @return 更新的品牌数量
     */
    suspend fun batchUpdateMissingPinyin(wardrobeId: Long): Int {
        var count = 0
        // If the lookup fails, nothing is updated and 0 is returned. The DAO updates run outside
        // safeCall, so their exceptions reach the caller.
        val result = getBrandsByWardrobeID(wardrobeId)
        if (result is DataResult.Success) {
            result.data.forEach { brand ->
                if (brand.pinyin.isNullOrBlank() && !brand.name.isNullOrBlank()) {
                    // PinyinHelper is used here, while updateExistingBrandsPinyin uses PinyinUtils
                    // for the same kind of fill-in.
                    brand.pinyin = PinyinHelper.toPinyin(brand.name)
                    itemBrandDao.update(brand)
                    count++
                }
            }
        }
        return count
    }
    
    /**
     * 统计缺失拼音的品牌数量
     * @param wardrobeId 衣橱 ID
     * @return 缺失拼音的品牌数量
     */
    suspend fun countMissingPinyin(wardrobeId: Long): Int {
        // The condition matches batchUpdateMissingPinyin exactly, so a count taken first equals
        // the number that method would update. A failed lookup reports 0.
        var count = 0
        val result = getBrandsByWardrobeID(wardrobeId)
        if (result is DataResult.Success) {
            result.data.forEach { brand ->
                if (brand.pinyin.isNullOrBlank() && !brand.name.isNullOrBlank()) {
                    count++
                }
            }
        }
        return count
    }
}
