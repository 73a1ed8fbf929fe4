/*
 * Loads the sizes of one size type in a wardrobe and renames single sizes, publishing repository
 * results through two LiveData streams. A load emits Loading before its result, while a rename
 * emits only its result, which clearEditResult resets to null.
 */
package com.torlenor.wardrobe.ui.optionsmanagement

import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.data.model.SizeStatistics
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.OptionsRepository
import com.torlenor.wardrobe.ui.base.BaseViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class SizeManagementViewModel @Inject constructor(
    private val  optionsRepository: OptionsRepository
) : BaseViewModel() {

    private val _sizeStatistics = MutableLiveData<DataResult<List<SizeStatistics>>>()
    val sizeStatistics: LiveData<DataResult<List<SizeStatistics>>> = _sizeStatistics

    private val _editResult = MutableLiveData<DataResult<Unit>>()
    val editResult: LiveData<DataResult<Unit>> = _editResult

    fun loadSizeManagementData(sizeTypeId: Long, wardrobeId: Long) {
        viewModelScope.launch {
            // Set before the suspending call so observers see Loading while the repository works;
            // viewModelScope runs on the main thread, so value can be set directly.
            _sizeStatistics.value = DataResult.Loading
            _sizeStatistics.value = optionsRepository.getSizeManagementList(sizeTypeId, wardrobeId)
        }
    }

    fun updateSizeName(sizeId: Long, newName: String) {
        viewModelScope.launch {
            _editResult.value = optionsRepository.updateSizeName(sizeId, newName)
        }
    }

    fun clearEditResult() {
        // LiveData replays its last value to new observers, so clearing it stops an old edit
        // result from being delivered again; observers get null.
        _editResult.value = null
    }
}
