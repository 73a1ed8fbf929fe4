/*
 * Manages the body-data entries of one wardrobe, showing one type at a time, on top of a generic
 * management base class. The current type and wardrobe id are the shared state: loading and adding
 * use both, and renaming checks for duplicates within the wardrobe id only. Rename, delete and
 * value updates find their item in the list last loaded into `listData`, so they need a successful
 * load first. `setCurrentWardrobeId` does not reload, so call it before `switchType` or
 * `initializeDefaultDataIfNeeded`; otherwise wardrobe 1 is used.
 */
package com.torlenor.wardrobe.ui.bodydata

import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.BodyDataModel
import com.torlenor.wardrobe.data.repository.BodyDataRepository
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.ui.common.UiText
import com.torlenor.wardrobe.ui.optionsmanagement.base.BaseManagementViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

// 身体数据管理 ViewModel
@HiltViewModel
class BodyDataViewModel @Inject constructor(
    private val repository: BodyDataRepository
) : BaseManagementViewModel<BodyDataModel>() {

    /**
     * 当前身体数据类型
     */
    private val _currentType = MutableLiveData<Int>(0)
    /**
     * Starts at type 0, which `loadData` and `addNewItem` also fall back to when the value is
     * null.
     */
    val currentType: LiveData<Int> = _currentType

    /**
     * 当前衣橱ID
     */
    private var currentWardrobeId: Long = 1L

    /**
     * 切换当前类型
     */
    fun switchType(type: Int) {
        // Selecting the already active type does nothing, so `switchType(0)` on a fresh instance
        // triggers no reload.
        if (_currentType.value == type) return
        _currentType.value = type
        loadManagementData(currentWardrobeId)
    }

    /**
     * 设置当前衣橱ID
     */
    fun setCurrentWardrobeId(wardrobeId: Long) {
        // Only stores the id, with no reload; the next load or write picks it up.
        currentWardrobeId = wardrobeId
    }

    /**
     * 更新身体数据项的值
     * 
     * @param bodyDataId 数据项ID
     * @param newValue 新的值
     */
    fun updateValue(bodyDataId: Long, newValue: String) {
        viewModelScope.launch {
            try {
                // If the list is not loaded or the id is not found, the launch ends without any
                // error; exceptions from the update are swallowed as well.
                val currentData = (listData.value as? DataResult.Success)?.data ?: return@launch
                val item = currentData.find { it.ID == bodyDataId } ?: return@launch
                // Blank input clears the value: "  " is stored as null. The item in the cached
                // list is changed in place before the repository call.
                item.value = newValue.ifBlank { null }
                repository.update(item)
            } catch (e: Exception) {
                // 更新失败时忽略
            }
        }
    }

    /**
     * 当前类型下没有数据时插入默认数据
     */
    fun initializeDefaultDataIfNeeded() {
        viewModelScope.launch {
            val type = _currentType.value ?: 0
            val result = repository.getByWardrobeAndType(currentWardrobeId, type)
            // Defaults are inserted only when the query succeeds with an empty list, so a failed
            // query inserts nothing.
            if (result is DataResult.Success && result.data.isEmpty()) {
                val defaultFields = BodyDataRepository.getDefaultFields(type)
                repository.insertDefaultData(currentWardrobeId, type, defaultFields)
                loadManagementData(currentWardrobeId)
            }
        }
    }

    /**
     * 实现基类的数据加载方法
     * 
     * @param params 可选参数，params[0] 为 wardrobeId (Long)
     * @return DataResult 包含的数据模型列表 List<BodyDataModel>
     */
    override suspend fun loadData(params: Array<out Any?>): DataResult<List<BodyDataModel>> {
        // A first parameter that is null or not a Long makes the cast throw; with no parameters,
        // the stored wardrobe id is used.
        val wardrobeId = if (params.isNotEmpty()) params[0] as Long else currentWardrobeId
        val type = _currentType.value ?: 0
        return repository.getByWardrobeAndType(wardrobeId, type)
    }

    /**
     * 重写基类的顺序更新方法，调用 Repository 更新顺序
     */
    override suspend fun updateItemOrder(reorderedList: List<BodyDataModel>): DataResult<*> {
        // The repository result is returned as-is, so the base class sees any error it reports.
        return repository.updateItemsOrder(reorderedList)
    }

    /**
     * 重写基类的名称更新方法，查重并更新名称
     * @param itemId 要更新的数据项 ID
     * @param newName 新名称
     */
    override suspend fun updateItemName(itemId: Long, newName: String): DataResult<*> {
        // Unlike `addNewItem`, the item's own id is passed along with the name.
        val exists = repository.checkNameExists(currentWardrobeId, newName, itemId)
        if (exists is DataResult.Success && exists.data) {
            return DataResult.Error(
                LocalizedError(
                    UiText.StringResource(
                        R.string.item_flow_name_exists
                    )
                )
            )
        }
        // A repository error is returned unchanged; only a successful `true` is reported as a
        // duplicate name.
        if (exists is DataResult.Error) return exists

        // Renaming works on the cached list, so it fails with `data_missing` while the last load
        // is an error or still pending.
        val currentData = (listData.value as? DataResult.Success)?.data
            ?: return DataResult.Error(
                LocalizedError(
                    UiText.StringResource(
                        R.string.item_flow_data_missing
                    )
                )
            )
        val item = currentData.find { it.ID == itemId }
            ?: return DataResult.Error(
                LocalizedError(
                    UiText.StringResource(
                        R.string.item_flow_entry_missing
                    )
                )
            )
        // Changes the cached object before saving, so the list shows the new name even if `update`
        // fails.
        item.name = newName
        return repository.update(item)
    }

    /**
     * 重写基类的添加新项方法，创建 BodyDataModel 并插入数据库
     * @param name 新项名称
     * @param params 未使用
     */
    override suspend fun addNewItem(name: String, params: Array<out Any?>): DataResult<*> {
        val exists = repository.checkNameExists(currentWardrobeId, name)
        if (exists is DataResult.Success && exists.data) {
            return DataResult.Error(
                LocalizedError(
                    UiText.StringResource(
                        R.string.item_flow_name_exists
                    )
                )
            )
        }
        if (exists is DataResult.Error) return exists

        val type = _currentType.value ?: 0
        // A null id marks a new record, and the type comes from the currently shown tab.
        val bodyDataModel = BodyDataModel(null, type = type)
        bodyDataModel.wardrobeID = currentWardrobeId
        bodyDataModel.name = name

        return repository.insert(bodyDataModel)
    }

    /**
     * 重写基类的删除数据项方法，查找并删除指定 ID 的数据项
     * @param itemId 要删除的数据项 ID
     */
    override suspend fun deleteItem(itemId: Long): DataResult<*> {
        val currentData = (listData.value as? DataResult.Success)?.data
            ?: return DataResult.Error(
                LocalizedError(
                    UiText.StringResource(
                        R.string.item_flow_data_missing
                    )
                )
            )
        val item = currentData.find { it.ID == itemId }
            ?: return DataResult.Error(
                LocalizedError(
                    UiText.StringResource(
                        R.string.item_flow_entry_missing
                    )
                )
            )
        // Deletes the cached instance found by id rather than building a new model.
        return repository.delete(item)
    }

    /**
     * Wraps a `UiText` so that an error result carries a localizable string resource; no message
     * is passed to `Exception`.
     */
    class LocalizedError(val uiText: UiText) : Exception()
}
