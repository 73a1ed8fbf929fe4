/*
 * A generic base ViewModel for option management screens: subclasses supply suspend operations to
 * load, rename, add, delete and reorder items, and the public methods run them in viewModelScope.
 * Each public method catches exceptions as DataResult.Error and publishes the outcome to its own
 * LiveData. Edit, add, delete and batch-add results are nullable so the screen can reset them with
 * the matching clear method once it has handled them. listData is shared: loading and reordering
 * both overwrite it.
 */
package com.torlenor.wardrobe.ui.optionsmanagement.base

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.ui.base.BaseViewModel
import com.torlenor.wardrobe.ui.optionsmanagement.batch.BatchOptionSaveFailure
import com.torlenor.wardrobe.ui.optionsmanagement.batch.BatchOptionSaveResult
import kotlinx.coroutines.launch

/**
 * 选项管理基类 ViewModel
 * 提取了所有选项管理页面的通用逻辑
 * 
 * 使用方式:
 * 1. 继承此类: class CategoryManagementViewModel(...) : BaseManagementViewModel<Category>()
 * 2. 实现抽象方法: loadData()、updateItemName()、addNewItem() 和 deleteItem()
 * 3. 调用 loadManagementData(...) 加载数据
 */
abstract class BaseManagementViewModel<T> : BaseViewModel() {
    
    // 列表数据
    private val _listData = MutableLiveData<DataResult<List<T>>>()
    /**
     * Each load first emits Loading, then the subclass result or an Error, and updateOrder also
     * replaces it directly with the reordered list.
     */
    val listData: LiveData<DataResult<List<T>>> = _listData
    
    // 编辑结果
    private val _editResult = MutableLiveData<DataResult<*>?>()
    /**
     * Null means there is no pending result, which is the state after clearEditResult.
     */
    val editResult: LiveData<DataResult<*>?> = _editResult
    
    // 新增结果
    private val _addResult = MutableLiveData<DataResult<*>?>()
    val addResult: LiveData<DataResult<*>?> = _addResult
    
    // 删除结果
    private val _deleteResult = MutableLiveData<DataResult<*>?>()
    val deleteResult: LiveData<DataResult<*>?> = _deleteResult

    /**
     * Holds one summary per batch run rather than one result per item.
     */
    private val _batchAddResult = MutableLiveData<DataResult<BatchOptionSaveResult>?>()
    val batchAddResult: LiveData<DataResult<BatchOptionSaveResult>?> = _batchAddResult
    
    /**
     * 加载数据（子类必须实现）
     */
    abstract suspend fun loadData(params: Array<out Any?>): DataResult<List<T>>
    
    /**
     * 更新项目名称（子类必须实现）
     */
    abstract suspend fun updateItemName(itemId: Long, newName: String): DataResult<*>

    /**
     * 新增项目（子类必须实现）
     */
    abstract suspend fun addNewItem(name: String, params: Array<out Any?>): DataResult<*>

    /**
     * 删除项目（子类必须实现）
     */
    abstract suspend fun deleteItem(itemId: Long): DataResult<*>

    /**
     * 更新项目排序（可选实现，默认不支持排序）
     */
    protected open suspend fun updateItemOrder(reorderedList: List<T>): DataResult<*> {
        // Reports success without saving anything, so without an override a reorder only changes
        // the list shown in memory.
        return DataResult.Success(Unit) // 默认实现，不支持排序
    }

    
    /**
     * 加载管理数据
     */
    fun loadManagementData(vararg params: Any?) {
        viewModelScope.launch {
            try {
                _listData.value = DataResult.Loading
                // The subclass receives a copy of the vararg array, not the array the caller
                // passed.
                val result = loadData(params.copyOf())
                _listData.value = result
            } catch (e: Exception) {
                _listData.value = DataResult.Error(e)
            }
        }
    }
    
    /**
     * 更新项目名称
     */
    fun updateName(itemId: Long, newName: String) {
        viewModelScope.launch {
            try {
                val result = updateItemName(itemId, newName)
                _editResult.value = result
            } catch (e: Exception) {
                _editResult.value = DataResult.Error(e)
            }
        }
    }

    fun addNew(name: String, vararg params: Any?) {
        viewModelScope.launch {
            try {
                val result = addNewItem(name, params.copyOf())
                _addResult.value = result
            } catch (e: Exception) {
                _addResult.value = DataResult.Error(e)
            }
        }
    }

    /**
     * Names are saved one at a time, in order, each through addNewItem. skippedNames is only
     * passed through to the result. For example, names A, B, C where B returns Error give
     * successNames [A, C] and failedItems [B]. A result that is neither Success nor Error lands in
     * neither list. If an exception is thrown partway through, only an Error is published, and
     * names saved before it stay saved.
     */
    fun batchAddNew(names: List<String>, skippedNames: List<String>, vararg params: Any?) {
        viewModelScope.launch {
            try {
                val savedNames = mutableListOf<String>()
                val failedEntries = mutableListOf<BatchOptionSaveFailure>()
                names.forEach { name ->
                    when (val result = addNewItem(name, params.copyOf())) {
                        is DataResult.Success -> savedNames.add(name)
                        is DataResult.Error -> {
                            // The message is a fixed key and does not carry the error's details.
                            failedEntries.add(
                                BatchOptionSaveFailure(
                                    name = name,
                                    message = "save_failed"
                                )
                            )
                        }
                        else -> Unit
                    }
                }
                // Published as Success even when every name failed, so callers must check
                // failedItems.
                _batchAddResult.value = DataResult.Success(
                    BatchOptionSaveResult(
                        successNames = savedNames,
                        skippedNames = skippedNames,
                        failedItems = failedEntries
                    )
                )
            } catch (e: Exception) {
                _batchAddResult.value = DataResult.Error(e)
            }
        }
    }

    fun delete(itemId: Long) {
        viewModelScope.launch {
            try {
                val result = deleteItem(itemId)
                _deleteResult.value = result
            } catch (e: Exception) {
                _deleteResult.value = DataResult.Error(e)
            }
        }
    }
    
    /**
     * 清除编辑结果状态
     */
    fun clearEditResult() {
        // Resetting to null keeps an observer that re-attaches from handling the same result a
        // second time.
        _editResult.value = null
    }
    
    /**
     * 清除新增结果状态
     */
    fun clearAddResult() {
        _addResult.value = null
    }
    
    /**
     * 清除删除结果状态
     */
    fun clearDeleteResult() {
        _deleteResult.value = null
    }

    /**
     * 清除批量新增结果状态
     */
    fun clearBatchAddResult() {
        _batchAddResult.value = null
    }
    
    /**
     * 更新项目排序
     */
    fun updateOrder(reorderedList: List<T>) {
        // The new order is shown at once, before it is saved. The save's result and any exception
        // are not published, so listData keeps the new order even if saving does not succeed.
        viewModelScope.launch {
            try {
                // 立即更新UI
                _listData.value = DataResult.Success(reorderedList)
                
                // 保存到数据库
                val result = updateItemOrder(reorderedList)
                if (result is DataResult.Error) {
                    // 保存失败时不影响UI
                }
            } catch (e: Exception) {
                // 静默处理错误，不影响用户体验
            }
        }
    }
}
