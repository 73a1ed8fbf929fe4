/*
 * Brand management view model on the shared management base. loadBrandManagementData and
 * addNewBrand pass the wardrobe id into the base calls, and the overridden hooks read it back as
 * params[0]. The hooks hand the work to OptionsRepository or BrandRepository. In init, results
 * published by the base are copied into brand-typed LiveData, so screens observe brandStatistics,
 * brandEditResult and brandAddResult. Renaming differs: updateBrandName calls BrandRepository
 * itself and writes brandEditResult directly.
 */
package com.torlenor.wardrobe.ui.optionsmanagement

import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.torlenor.wardrobe.data.model.BrandStatistics
import com.torlenor.wardrobe.data.repository.BrandRepository
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.OptionsRepository
import com.torlenor.wardrobe.ui.optionsmanagement.base.BaseManagementViewModel

import javax.inject.Inject

import kotlinx.coroutines.launch

@HiltViewModel
class BrandManagementViewModel @Inject constructor(
    private val optionsRepository: OptionsRepository,
    val repository: BrandRepository
) : BaseManagementViewModel<BrandStatistics>() {

    // 品牌专用的统计数据
    private val _brandStatistics = MutableLiveData<DataResult<List<BrandStatistics>>>()
    val brandStatistics: LiveData<DataResult<List<BrandStatistics>>> = _brandStatistics

    // 品牌专用的事件
    private val _brandEditResult = MutableLiveData<DataResult<Unit>?>()
    val brandEditResult: LiveData<DataResult<Unit>?> = _brandEditResult

    private val _brandAddResult = MutableLiveData<DataResult<Long>?>()
    val brandAddResult: LiveData<DataResult<Long>?> = _brandAddResult

    /**
     * The forwarders use postValue, so the brand copies update on a later main-thread pass, not at
     * the moment the base value changes. Two posts before that pass deliver only the last one.
     */
    init {
        // 将基类的事件转发到品牌专用的事件
        listData.observeForever { result ->
            _brandStatistics.postValue(result as DataResult<List<BrandStatistics>>)
        }
        editResult.observeForever { result ->
            _brandEditResult.postValue(result as DataResult<Unit>?)
        }
        addResult.observeForever { result ->
            _brandAddResult.postValue(result as DataResult<Long>?)
        }
    }

    override suspend fun loadData(params: Array<out Any?>): DataResult<List<BrandStatistics>> {
        // The first parameter must be the wardrobe id as a Long. A missing or differently typed
        // value throws here.
        val wardrobeId = params[0] as Long
        return optionsRepository.getBrandManagementList(wardrobeId)
    }

    override suspend fun updateItemName(itemId: Long, newName: String): DataResult<*> {
        return optionsRepository.updateBrandName(itemId, newName)
    }

    override suspend fun addNewItem(name: String, params: Array<out Any?>): DataResult<*> {
        val wardrobeId = params[0] as Long
        return repository.createBrand(name, wardrobeId)
    }

    override suspend fun deleteItem(itemId: Long): DataResult<*> {
        return optionsRepository.deleteBrand(itemId)
    }

    override suspend fun updateItemOrder(reorderedList: List<BrandStatistics>): DataResult<*> {
        return DataResult.Success(Unit)
    }

    fun loadBrandManagementData(wardrobeId: Long) {
        loadManagementData(wardrobeId)
    }

    fun updateBrandName(brandId: Long, newName: String) {
        // Bypasses the base edit path and updateItemName, so only brandEditResult gets the
        // outcome. A thrown exception becomes DataResult.Error.
        viewModelScope.launch {
            try {
                val result = repository.updateBrandNameWithPinyin(brandId, newName)
                _brandEditResult.value = result as DataResult<Unit>
            } catch (e: Exception) {
                _brandEditResult.value = DataResult.Error(e)
            }
        }
    }

    fun addNewBrand(wardrobeId: Long, name: String) {
        addNew(name, wardrobeId)
    }

    fun clearBrandEditResult() {
        // Clears both the brand copy and the base event, because LiveData would otherwise hand the
        // consumed result to the next observer that attaches.
        _brandEditResult.value = null
        clearEditResult()
    }

    fun clearBrandAddResult() {
        _brandAddResult.value = null
        clearAddResult()
    }
}
