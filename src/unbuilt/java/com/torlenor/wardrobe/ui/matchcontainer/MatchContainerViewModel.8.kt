package com.torlenor.wardrobe.ui.matchcontainer

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.MatchItemModel
import com.torlenor.wardrobe.data.model.PinResultData
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.utils.Logger
import com.torlenor.wardrobe.utils.MatchDataConverter
import kotlinx.coroutines.launch

class MatchContainerViewModel(
    private val context: Context,
    private val matchDataConverter: MatchDataConverter
) : ViewModel() {

    private val _matchModels = MutableLiveData<List<MatchItemModel>>()

    private val _currentIndex = MutableLiveData(0)

    private val _errorMessage = MutableLiveData<String>()

    private val savedMatchImageNames = mutableListOf<String>()

    fun applyPinEditorResult(pinResultData: PinResultData) {
        // The index and list are read when the call is made, not inside the coroutine, so a later
        // change of current index cannot redirect the update to a different match.
        val targetIndex = _currentIndex.value ?: return
        val currentModels = _matchModels.value ?: return
        if (targetIndex !in currentModels.indices) return

        val existing = currentModels[targetIndex]
        val resultModel = pinResultData.matchModel
        // The editor's image name wins, then the result model's, then the existing one; all three
        // null leaves imgName null.
        val updatedImageName = pinResultData.imageName ?: (resultModel.imgName ?: existing.imgName)
        // copy keeps every field of the existing match except the five taken from the editor
        // result.
        val updatedMatch = existing.copy(
            type = resultModel.type,
            imgName = updatedImageName,
            itemsInfo = resultModel.itemsInfo,
            contentBgInfo = resultModel.contentBgInfo,
            relatedItemIDs = resultModel.relatedItemIDs
        )
        viewModelScope.launch {
            try {
                syncMatchAndDisplayData(updatedMatch, targetIndex)
                // Blank names are not recorded, and a name already in the list is not added twice.
                updatedImageName?.takeIf { it.isNotBlank() }?.let { imageName ->
                    if (imageName !in savedMatchImageNames) {
                        savedMatchImageNames.add(imageName)
                    }
                }
                // The converter cache is cleared only after a successful sync.
                matchDataConverter.clearCache()
            } catch (e: Exception) {
                Logger.e("MatchContainerViewModel", "应用拼图编辑结果失败", e)
                _errorMessage.value = context.localizedString(R.string.leftovers_save_failed)
            }
        }
    }

}
