/*
 * Fills display fields on a list of ItemModel entries before rendering. It starts eight loads in
 * the caller's scope, awaits each one, and turns each Success result into a lookup map, using an
 * empty map for any other result. The maps, along with the view model's cached category and
 * subcategory lists, are then written into the items in place. Size labels are also published to
 * the view model's _sizeNameMap. The same list instance is returned after it has been mutated.
 */
package com.torlenor.wardrobe.ui.wardrobe

import com.torlenor.wardrobe.data.location.LocationTreeSnapshot
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.repository.DataResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * 列表渲染前的丰富化：并发加载 wearCount / 长期穿着天数 / 关联匹配 / 最近穿着 /
 * 品牌 / 位置 / 尺码等数据，更新尺码名称映射，并把分类、品牌、位置等标签写回条目。
 */
internal class WardrobeItemEnricher(
    private val wardrobeId: Long,
    private val viewModel: WardrobeViewModel,
    private val items: List<ItemModel>
) {
    suspend fun enrich(viewModelScope: CoroutineScope): List<ItemModel> {
        // All eight async loads start before the first await, so they can overlap, and a
        // non-Success result from one load empties only its own map.
        val wearDf = viewModelScope.async { wearDeferred(viewModel, wardrobeId) }
        val longWearDf = viewModelScope.async { longWearDaysDeferred(viewModel, items) }
        val matchDf = viewModelScope.async { matchDeferred(viewModel, wardrobeId) }
        val recentDf = viewModelScope.async { recentDeferred(viewModel, wardrobeId) }
        val brandDf = viewModelScope.async { brandDeferred(viewModel, wardrobeId) }
        val locationDf = viewModelScope.async { locationDeferred(viewModel, wardrobeId) }
        val sizeDf = viewModelScope.async { sizeDeferred(viewModel, wardrobeId) }
        val sizeSystemDf = viewModelScope.async { sizeSystemKeyDeferred(viewModel, wardrobeId) }

        val wearResult = wearDf.await()
        val wearMap = if (wearResult is DataResult.Success) wearResult.data.associateBy { it.id } else emptyMap()

        val longWearResult = longWearDf.await()
        val longWearMap = if (longWearResult is DataResult.Success) longWearResult.data else emptyMap()

        val matchResult = matchDf.await()
        val matchMap = if (matchResult is DataResult.Success) matchResult.data.associate { it.id to it.relatedMatchCount } else emptyMap()

        val recentResult = recentDf.await()
        val recentMap = if (recentResult is DataResult.Success) recentResult.data.associate { it.id to it.recent } else emptyMap()

        val brandResult = brandDf.await()
        val brandMap = if (brandResult is DataResult.Success) brandResult.data.associateBy { it.id } else emptyMap()

        val locationResult = locationDf.await()
        val locationMap = if (locationResult is DataResult.Success) locationResult.data.associateBy { it.id } else emptyMap()
        // The snapshot is built even when the location load fails; in that case it gets an empty
        // list.
        val locationTreeSnapshot = LocationTreeSnapshot(locationMap.values.toList(), wardrobeId)

        val sizeSystemResult = sizeSystemDf.await()
        val sizeSystemKeyMap = if (sizeSystemResult is DataResult.Success) sizeSystemResult.data else emptyMap()

        val sizeResult = sizeDf.await()
        val sizeNames = if (sizeResult is DataResult.Success) {
            // Size groups are flattened into one id-to-label map. Each label is paired with the
            // system key for the same id, or with null when the key map lacks that id, as it does
            // when its load failed.
            sizeResult.data.values.flatten().associate { (id, label) -> id to HomeSystemLabel(label, sizeSystemKeyMap[id]) }
        } else {
            emptyMap()
        }
        // This is set before the item loop, so new size names are published even when items is
        // empty.
        viewModel._sizeNameMap.value = sizeNames

        val classesMap = viewModel.cachedListCategories.associateBy { it.id }
        val subMap = viewModel.cachedSubCategories.associateBy { it.id }

        items.forEach { item ->
            wearMap[item.id]?.let {
                item.wearCount = it.wearCount
                item.avgPrice = it.avgPrice
            }
            // A missing long-wear entry resets the field to 0, while missing match and recent
            // entries keep the item's current value.
            item.longWearDays = longWearMap[item.id] ?: 0
            item.relatedMatchCount = matchMap[item.id] ?: item.relatedMatchCount
            item.recent = recentMap[item.id] ?: item.recent

            // A classID of 0 or below counts as uncategorized and gets a fixed label and key. A
            // positive id missing from the cache gets an empty name and a null key.
            item.className = if (item.classID <= 0) "未分类" else classesMap[item.classID]?.name ?: ""
            item.classSystemKey = if (item.classID <= 0) "builtin_category_uncategorized" else classesMap[item.classID]?.systemKey
            item.subclassName = subMap[item.subClassID]?.label
            item.subclassSystemKey = subMap[item.subClassID]?.systemKey
            val brand = brandMap[item.brand]
            item.brandName = brand?.name ?: ""
            item.brandSystemKey = brand?.systemKey
            // Each segment of the location path is named through the view model and joined with "
            // / ", and the location system key is then set to null for every item.
            item.locationName = locationTreeSnapshot.pathTo(item.location)
                .joinToString(" / ") { viewModel.locationSegmentName(it) }
            item.locationSystemKey = null
        }
        return items
    }
}
