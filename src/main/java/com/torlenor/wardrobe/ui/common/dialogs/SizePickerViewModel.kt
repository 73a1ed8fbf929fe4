/*
 * Holds the data behind a size-picker dialog. It loads one wardrobe's size tag types and their
 * tags from the database and publishes them as groups through a state flow. It also converts
 * between stored selection strings and selected items. loadSizeData caches types and tags in two
 * fields, and parseSizeString and the lookup helpers read only that cache, so they find nothing
 * until a load has finished. formatSelectedItems writes the pair format that parseSizeString reads
 * back.
 */
package com.torlenor.wardrobe.ui.common.dialogs

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.data.database.WardrobeDatabase
import com.torlenor.wardrobe.data.model.TagModel
import com.torlenor.wardrobe.data.model.TagTypeModel
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.utils.Logger
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * 尺码选择器ViewModel
 * 负责数据查询和过滤逻辑
 */
class SizePickerViewModel(
    private val database: WardrobeDatabase,
    private val currentWardrobeId: Long
) : ViewModel() {
    
    /**
     * Starts empty and is replaced as a whole by each load, or set to an empty list when loading
     * throws.
     */
    private val _sizeGroupsFlow = MutableStateFlow<List<SizeGridAdapter.SizeGroup>>(emptyList())
    val sizeGroupsFlow: StateFlow<List<SizeGridAdapter.SizeGroup>> = _sizeGroupsFlow.asStateFlow()
    
    private var allTagTypes = listOf<TagTypeModel>()
    /**
     * Keyed by tag type ID and written only by loadSizeData; findTagModel and getTagsByType read
     * it.
     */
    private var allTags = mapOf<Long, List<TagModel>>()
    
    /**
     * 加载尺码数据
     * @param tagType 标签类型（尺码类型）
     * @param focusedTagTypeId 聚焦的尺码类型ID，0表示显示所有
     */
    suspend fun loadSizeData(tagType: Int, focusedTagTypeId: Long = 0) {
        // The work runs in viewModelScope, so this returns before the query ends and is cancelled
        // when the ViewModel is cleared; callers get the result by collecting sizeGroupsFlow.
        viewModelScope.launch {
            try {
            // 查询尺码类型
                allTagTypes = database.tagTypeDao().getAll()
                .filter {
                    it.type == tagType && it.wardrobeID == currentWardrobeId
                }
            
            // 查询每个尺码类型下的标签
                allTags = allTagTypes.associate { tagType ->
                    tagType.ID to database.tagDao().getByTypeID(tagType.ID)
            }
            
            // 应用焦点过滤
                val filteredTagTypes = if (focusedTagTypeId > 0) {
                    // Focus narrows only the displayed groups, while allTags still holds every
                    // matching type, so parsing can resolve sizes of unfocused types; a focus ID
                    // outside this wardrobe yields no groups.
                    allTagTypes.filter { it.ID == focusedTagTypeId }
                } else {
                    allTagTypes
            }
            
            // 构建尺码组数据
                val groups = filteredTagTypes.mapNotNull { tagType ->
                    val tags = allTags[tagType.ID]
                    // Without focus, types with no tags are dropped; with focus the group is kept
                    // anyway, e.g. focus 5 with no tags gives one group with an empty list.
                    if (tags.isNullOrEmpty() && focusedTagTypeId <= 0) {
                        null
            } else {
                    SizeGridAdapter.SizeGroup(
                        tagType = tagType,
                        tags = tags ?: emptyList()
                    )
            }
                }
                
                _sizeGroupsFlow.value = groups
            } catch (e: Exception) {
                // Any failure clears the groups; if it happens while fetching tags, allTagTypes is
                // already updated but allTags keeps the previous load.
                Logger.e("SizePickerViewModel", "加载数据时出错", e)
                e.printStackTrace()
                _sizeGroupsFlow.value = emptyList()
            }
        }
    }
    
    /**
     * 解析当前尺码字符串，返回已选中的项
     */
    fun parseSizeString(sizeStr: String): List<SizeGridAdapter.SizeItem> {
        if (sizeStr.isBlank()) {
            return emptyList()
        }
        
        val selectedItems = mutableListOf<SizeGridAdapter.SizeItem>()
        
        try {
            // A hyphen anywhere selects the pair format, e.g. "2-5,6-1" gives type 2 size 5 and
            // type 6 size 1; text with no hyphen that does not start with "{" gives an empty list.
            if (sizeStr.contains("-")) {
                // 新格式：typeID-sizeID
                // 格式：2-5,6-1,8-7
                val pairs = sizeStr.split(",")
                pairs.forEach { pair ->
                    if (pair.isNotBlank()) {
                        val parts = pair.split("-")
                        // A pair with other than two parts, such as "2-5-1", is skipped;
                        // non-numeric parts are skipped by the catch below.
                        if (parts.size == 2) {
                            try {
                                val typeID = parts[0].toLong()
                                val sizeID = parts[1].toLong()
                                
                                // 找到对应的标签
                                val tag = findTagModel(typeID, sizeID)
                                // IDs missing from the cache are dropped, so only tags loaded for
                                // this wardrobe come back.
                                if (tag != null) {
                                    selectedItems.add(SizeGridAdapter.SizeItem(tag, typeID, true))
                                }
                            } catch (e: NumberFormatException) {
                                // 忽略格式错误
                            }
                        }
                    }
                }
            } else if (sizeStr.startsWith("{")) {
                // 旧格式：JSON对象 {"5":[11,10],"7":[9,8]}
                val jsonObject = JSONObject(sizeStr)
                
                // Each key is a type ID holding an array of size IDs, e.g. {"5":[11,10]} gives
                // sizes 11 then 10 under type 5; a bad key or non-array value skips only that key.
                jsonObject.keys().forEach { typeIDStr ->
                    try {
                        val typeID = typeIDStr.toLong()
                        val sizeIDsArray = jsonObject.getJSONArray(typeIDStr)
                        
                        for (i in 0 until sizeIDsArray.length()) {
                            val sizeID = sizeIDsArray.getLong(i)
                            val tag = findTagModel(typeID, sizeID)
                            if (tag != null) {
                                selectedItems.add(SizeGridAdapter.SizeItem(tag, typeID, true))
                            }
                        }
                    } catch (e: Exception) {
                        // 忽略错误
                    }
                }
            }
        } catch (e: Exception) {
            // Malformed JSON fails in the constructor, so an empty list is returned.
            e.printStackTrace()
        }
        
        return selectedItems
    }
    
    /**
     * 格式化已选中的尺码项为字符串
     */
    fun formatSelectedItems(context: Context, selectedItems: Set<Any>): Pair<String, String> {
        // Elements that are not SizeItem are ignored.
        val selectedItemsList = selectedItems.filterIsInstance<SizeGridAdapter.SizeItem>()
        
        if (selectedItemsList.isEmpty()) {
            return Pair("", "")
        }
        
        // 按typeID和sizeIdx排序
        val sortedItems = selectedItemsList.sortedWith(
            compareBy<SizeGridAdapter.SizeItem> { it.typeID }
                .thenBy { it.tagModel.idx }
        )
        
        // 生成sizeStr
        val sizeStr = sortedItems.joinToString(",") { "${it.typeID}-${it.tagModel.ID}" }
        
        // 生成sizeTxt
        val sizeTxt = sortedItems.joinToString(",") { localizedSystemName(context, it.tagModel) }
        
        // Sorting by type then tag idx makes output independent of selection order, e.g. type 6
        // tag 1 and type 2 tag 5 give "2-5,6-1" with names in the same order.
        return Pair(sizeStr, sizeTxt)
    }
    
    /**
     * 根据typeID和sizeID查找TagModel
     */
    private fun findTagModel(typeID: Long, sizeID: Long): TagModel? {
        // A type missing from the cache gives null rather than an error.
        val tags = allTags[typeID] ?: return null
        return tags.find { it.ID == sizeID }
    }
    
    /**
     * 创建SizeItem的辅助函数
     */
    fun createSizeItem(tagModel: TagModel, typeID: Long): SizeGridAdapter.SizeItem {
        // New items start unselected, while parsed items are marked selected.
        return SizeGridAdapter.SizeItem(tagModel, typeID, false)
    }
    
    /**
     * 获取所有标签类型（用于UI展示）
     */
    fun getAvailableTagTypes(): List<TagTypeModel> {
        // Returns every type from the last load, even when a focus was applied.
        return allTagTypes
    }
    
    /**
     * 获取指定类型的标签列表
     */
    fun getTagsByType(typeID: Long): List<TagModel> {
        return allTags[typeID] ?: emptyList()
    }
}
