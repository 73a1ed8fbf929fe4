/*
 * Renames one option record by choosing the OptionsRepository update that matches its OptionType
 * and publishing the returned DataResult through saveResult. The edit screen observes saveResult
 * and calls clearSaveResult after handling each value, so the field returns to null between saves.
 */
package com.torlenor.wardrobe.ui.optionsmanagement

import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.OptionsRepository
import com.torlenor.wardrobe.ui.base.BaseViewModel

import javax.inject.Inject

import kotlinx.coroutines.launch

/**
 * 选项编辑ViewModel
 * 负责处理选项编辑页面的保存逻辑
 */
@HiltViewModel
class OptionEditViewModel @Inject constructor(
    private val optionsRepository: OptionsRepository
) : BaseViewModel() {

    // 保存结果LiveData
    private val _saveResult = MutableLiveData<DataResult<Unit>?>()
    val saveResult: LiveData<DataResult<Unit>?> = _saveResult
    
    // 选项类型枚举
    enum class OptionType {
        /**
         * OptionEditFragment maps its arguments to these constants by ordinal, so reordering them
         * changes which type an incoming index selects.
         */
        CATEGORY, BRAND, LOCATION, OCCASION, TAG_TYPE, TAG, SIZE_TYPE, SIZE, COLOR
    }
    
    /**
     * 保存选项
     * @param optionType 选项类型
     * @param optionId 选项ID
     * @param newName 新名称
     */
    fun saveOption(optionType: OptionType, optionId: Long, newName: String) {
        // The repository call runs in viewModelScope and is cancelled with it when the ViewModel
        // is cleared.
        viewModelScope.launch {
            val result = when (optionType) {
                OptionType.CATEGORY -> optionsRepository.updateCategoryName(optionId, newName)
                OptionType.BRAND -> optionsRepository.updateBrandName(optionId, newName)
                OptionType.LOCATION -> optionsRepository.updateLocationName(optionId, newName)
                OptionType.OCCASION -> optionsRepository.updateOccasionName(optionId, newName)
                OptionType.TAG_TYPE -> optionsRepository.updateTagTypeName(optionId, newName)
                OptionType.TAG -> optionsRepository.updateTagName(optionId, newName)
                OptionType.SIZE_TYPE -> optionsRepository.updateSizeTypeName(optionId, newName)
                OptionType.SIZE -> optionsRepository.updateSizeName(optionId, newName)
                OptionType.COLOR -> optionsRepository.updateColorName(optionId, newName)
            }
            // Set with value rather than postValue, which works because viewModelScope runs on the
            // main thread.
            _saveResult.value = result
        }
    }
    
    /**
     * 清除保存结果
     */
    fun clearSaveResult() {
        _saveResult.value = null
    }
}
